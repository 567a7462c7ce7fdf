package com.pritelor.core.interfaces;

/**
 * Interface that every MVP presenter needs to implement
 */
public interface IMvpPresenter<V extends IMvpView> {

    /**
     * Attach the IMvpView to the Presenter
     */
    void attachView(V mvpView);

    /**
     * detach the IMvpView from the Presenter
     */
    void detachView();
}
