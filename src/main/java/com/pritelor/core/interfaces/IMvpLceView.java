package com.pritelor.core.interfaces;

/**
 * Interface that defines an MVP (Model-View-Presenter) view (e.g. Activity or Fragment) for loading-content-error UIs.
 */
public interface IMvpLceView<M> extends IMvpView {

    /**
     * called when the loading should be shown
     */
    void showLoading();

    /**
     * called when the error should be shown
     *
     * @param e the error that occurred while loading the data
     */
    void showError(Throwable e);

    /**
     * called when the content view should be shown
     *
     * @param data the data which should be displayed
     */
    void showContent(M data);


    /**
     *  Called when there is no data to show
     */
    void showEmpty();
}
