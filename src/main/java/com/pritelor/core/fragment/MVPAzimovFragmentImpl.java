package com.pritelor.core.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pritelor.core.interfaces.IMvpPresenter;
import com.pritelor.core.interfaces.IMvpView;
import com.selbero.azimov.fragments.AzimovFragmentImpl;

/**
 * A view that integrates MVP into the fragment. Wrap your MVP view in this class and the {@link
 * #createPresenter()} methods handle loading and unloading the MVP classes to and from the
 * lifecycle.
 *
 * @param <V> the view that we attach
 * @param <P> the presenter on this view
 */
public abstract class MVPAzimovFragmentImpl<V extends IMvpView, P extends IMvpPresenter<V>> extends AzimovFragmentImpl {

    /** The presenter, gets set up */
    protected P presenter;

    // =================================================================================================================
    // Overrides
    // =================================================================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.attachView(createView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((presenter = createPresenter()) == null) {
            throw new EmptyPresenterException();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    protected P getPresenter() {
        if (presenter != null) {
            return presenter;
        }
        throw new EmptyPresenterException();
    }

    // =================================================================================================================
    // Delegates
    // =================================================================================================================

    /**
     * Create the view. Delegated.
     *
     * @return the view that we use.
     */
    protected abstract V createView();

    /**
     * Create a presenter when created
     *
     * @return the presenter to be used in the lifecycle. If null, exception
     */
    protected abstract P createPresenter();

    // =================================================================================================================
    // Class
    // =================================================================================================================

    /**
     * This class has a nullable presenter, which is a problem. If the presenter is null we should
     * throw this exception instead
     */
    public static class EmptyPresenterException extends RuntimeException {

        /**
         * Default constructor
         */
        public EmptyPresenterException() {
            super("Presenter not implemented");
        }
    }
}
