/*
 * Base presenter that holds its view only through a weak reference. getView returns null before
 * attachView, after detachView, or once the view has been garbage collected, so callers must check
 * for null.
 */
package com.pritelor.core.presenter;

import com.pritelor.core.interfaces.IMvpPresenter;
import com.pritelor.core.interfaces.IMvpView;

import java.lang.ref.WeakReference;

/**
 * Base Presenter implementation
 *
 * @param <V> The type of view this presenter attach to
 */
public abstract class MvpPresenter<V extends IMvpView> implements IMvpPresenter<V> {

    private WeakReference<V> view;

    @Override
    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }

    public V getView() {
        return view == null ? null : view.get();
    }

}
