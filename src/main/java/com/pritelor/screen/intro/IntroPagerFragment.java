/*
 * Hosts the intro sequence for one page: a ViewPager of intros, a dot indicator, a skip-all link
 * and a bottom-bar next control. The presenter, built from the page in the arguments, loads intros
 * in the background and hands them to showIntros, which fills the adapter and selects the current
 * index. Every page change goes through setCurrentPage, which moves the dots and sets the next and
 * skip-all controls. Reaching a position with no intro finishes the hosting LoaderIntroActivity
 * with a result code. The current index survives recreation through the presenter's saved state.
 */
package com.pritelor.screen.intro;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpView;
import com.pritelor.core.view.DotIndicatorView;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

import java.util.List;

public class IntroPagerFragment extends MVPAzimovFragmentImpl
        implements IntroPagerView {

    private ViewPager viewPager;
    private IntroPagerAdapter adapter;
    private DotIndicatorView dotIndicator;
    private TextView prevText;
    private TextView nextText;
    private ImageView nextImage;

    /**
     * Stores the page under the key that createPresenter reads back.
     */
    public static IntroPagerFragment newInstance(final Intro.IntroPage page) {
        final Bundle args = new Bundle();
        args.putSerializable("ARG_PAGE", page);

        final IntroPagerFragment fragment = new IntroPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    protected IMvpView createView() {
        return asView();
    }

    @NonNull
    @Override
    protected IntroPagerPresenter createPresenter() {
        final Intro.IntroPage page;
        // Any argument that is not an IntroPage gives a null page. loadAsync then starts no load,
        // and the pager stays empty.
        final Object param = getArguments().getSerializable("ARG_PAGE");
        if (param instanceof Intro.IntroPage) {
            page = (Intro.IntroPage) param;
        } else {
            page = null;
        }
        return new IntroPagerPresenter(page);
    }

    @Override
    protected boolean isThemed() {
        return false;
    }

    protected IntroPagerView asView() {
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are found here so that onActivityCreated can set listeners and the adapter on
        // them.
        prevText = view.findViewById(R.id.intro_skip_all);
        nextText = view.findViewById(R.id.intro_next_text);
        nextImage = view.findViewById(R.id.intro_next_image);
        dotIndicator = view.findViewById(R.id.intro_dot_indicator);
        viewPager = view.findViewById(R.id.intro_view_pager);
    }

    /**
     * The image becomes invisible and keeps its space, while the text is removed from the layout.
     */
    private void hideNext() {
        nextImage.setVisibility(View.INVISIBLE);
        nextText.setVisibility(View.GONE);
    }

    /**
     * Skip-all appears only when CONFIG enables it; otherwise its visibility is left unchanged.
     */
    private void showPrevious() {
        if (CONFIG.isIntroEnableSkipAll()) {
            prevText.setVisibility(View.VISIBLE);
        }
    }

    private void hidePrevious() {
        prevText.setVisibility(View.INVISIBLE);
    }

    /**
     * Skip-all asks the presenter to show the last visible intro.
     */
    private void onPrevClick(final View v) {
        final IntroPagerPresenter presenter = (IntroPagerPresenter) getPresenter();
        presenter.goToLast();
    }

    /**
     * Next refreshes the intro list, which marks the current intro shown and moves past it, or
     * finishes after the last one.
     */
    private void onNextClick(final View v) {
        final IntroPagerPresenter presenter = (IntroPagerPresenter) getPresenter();
        presenter.refreshIntros();
    }

    /**
     * Starts loading the intros for this page.
     */
    private void loadIntros() {
        final IntroPagerPresenter presenter = (IntroPagerPresenter) getPresenter();
        presenter.loadAsync();
    }

    /**
     * Ends the sequence through finishWithResult when the adapter has no intro at the position,
     * for example position 3 of a three-item list.
     */
    private void updateNavigation(int position) {
        final Intro model = adapter.getIntro(position);
        if (model != null) {
            final String text = model.getActionSkip();
            // The next control shows only for non-plain, non-mandatory intros when the bottom-bar
            // button is enabled. In that case the intro's skip text is preferred over the image
            // when the text is present.
            if (model.getType() != Intro.IntroType.PLAIN
                    && CONFIG.isIntroEnableBottomBarNegativeButton() && !model.isMandatory()) {
                if (!TextUtils.isEmpty(text) && Intro.IntroType.PLAIN != model.getType()) {
                    // Show text if exists and intro type allows
                    nextImage.setVisibility(View.GONE);
                    nextText.setVisibility(View.VISIBLE);
                    nextText.setText(text);
                } else {
                    // Default case - when either no text is defined, or intro type does not allow
                    nextImage.setVisibility(View.VISIBLE);
                    nextText.setVisibility(View.GONE);
                }
            } else {
                hideNext();
            }
        } else {
            // No model for given position, we are done, terminate
            finishWithResult();
        }
    }

    /**
     * Skip-all shows unless the current intro is mandatory or the position is the last index; with
     * four intros, position 3 hides it.
     */
    private void updatePreviousVisibility(int position) {
        final IntroPagerPresenter presenter = (IntroPagerPresenter) getPresenter();
        if (!presenter.isLastPage() && position != presenter.getLastIndex()) {
            showPrevious();
        } else {
            hidePrevious();
        }
    }

    /**
     * Stores the index in the presenter first, so that updatePreviousVisibility sees the new page
     * when it reads isLastPage from the presenter's current index.
     */
    private void onPageSelected(int position) {
        final IntroPagerPresenter presenter = (IntroPagerPresenter) getPresenter();
        presenter.setCurrentIndex(position);
        setCurrentPage(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getContext());
        builder.setResource(R.color.intro_pager_background);
        Reflect.setBackground(view, builder.build());

        // Listeners are set only on controls that CONFIG enables, and the next controls are hidden
        // outright when disabled.
        if (CONFIG.isIntroEnableSkipAll()) {
            prevText.setOnClickListener(this::onPrevClick);
        }

        if (CONFIG.isIntroEnableBottomBarNegativeButton()) {
            nextText.setOnClickListener(this::onNextClick);
            nextImage.setOnClickListener(this::onNextClick);
        } else {
            hideNext();
        }

        // The adapter must exist before loadIntros runs, since showIntros and updateNavigation
        // both read it. The child fragment manager ties the page fragments to this fragment.
        adapter = new IntroPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        dotIndicator.setViewPager(viewPager);
        // Listen for page changes and update the navigation for the selected page
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                IntroPagerFragment.this.onPageSelected(position);
            }
        });

        // Load items in the background
        loadIntros();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the saved index before any intros load, so showIntros reopens on the same page.
        final IntroPagerPresenter presenter = (IntroPagerPresenter) getPresenter();
        presenter.restoreState(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_pager, container, false);
    }

    @Override
    public void setCurrentPage(int position) {
        // updateNavigation may finish the activity when the position has no intro, after the dots
        // have already moved.
        dotIndicator.setCurrentItem(position);
        updateNavigation(position);
        updatePreviousVisibility(position);
    }

    @Override
    public boolean isLastPage() {
        final IntroPagerPresenter presenter = (IntroPagerPresenter) getPresenter();
        return presenter.isLastPage();
    }

    @Override
    public void finishWithResult() {
        // Only a LoaderIntroActivity host is finished, with result code 342; any other host stays
        // open.
        final Activity activity = getActivity();
        if (activity instanceof LoaderIntroActivity) {
            activity.setResult(342);
            activity.finish();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        final IntroPagerPresenter presenter = (IntroPagerPresenter) getPresenter();
        // Saves the presenter's current index under ARG_POSITION, which restoreState reads back in
        // onCreate.
        presenter.saveState(outState);
    }

    @Override
    public void showIntros(@NonNull List<Intro> models) {
        adapter.setIntros(models);
        // getCurrentIndex clamps a restored index to the last visible intro, so a saved 5 with
        // three intros shows page 2.
        setCurrentPage(((IntroPagerPresenter) getPresenter()).getCurrentIndex());
    }
}
