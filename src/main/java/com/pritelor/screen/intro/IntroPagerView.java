/*
 * Lets the pager presenter select a page, show intros, ask whether the current page is last, and
 * finish.
 */
package com.pritelor.screen.intro;

import androidx.annotation.NonNull;

import com.pritelor.core.interfaces.IMvpView;
import com.selbero.azimov.model.Intro;

import java.util.List;

public interface IntroPagerView extends IMvpView {

    void setCurrentPage(final int position);

    void finishWithResult();

    boolean isLastPage();

    void showIntros(final @NonNull List<Intro> models);
}
