/*
 * Feeds the intro list to a ViewPager and creates a fresh IntroFragment for each position. Until
 * setIntros supplies a list, the pager has zero pages. Because getItemPosition reports every page
 * as gone, each data change makes the pager rebuild its fragments instead of keeping stale ones.
 */
package com.pritelor.screen.intro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.model.Intro;

import java.util.List;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    // Keep null until loaded, then they will be shown
    private List<Intro> intros;

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return intros == null ? 0 : intros.size();
    }

    @Override
    public Fragment getItem(final int position) {
        return intros != null ? IntroFragment.newInstance(intros.get(position)) : null;
    }

    @Nullable
    public Intro getIntro(final int index) {
        // Returns null for an index past the end, which IntroPagerFragment treats as the end of
        // the intros.
        return intros != null && index < intros.size() ? intros.get(index) : null;
    }

    public void setIntros(@NonNull List<Intro> intros) {
        this.intros = intros;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Always recreate fragments when the data changes
        return POSITION_NONE;
    }
}
