package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

/**
 * Stand-in for RxBinding 2's rxbinding-recyclerview-v7 (com.jakewharton.rxbinding2.support.v7.widget).
 * The published artifact is built against the old support library's android.support.v7.widget.RecyclerView,
 * while this app uses androidx.recyclerview, so it cannot be put on the class path. Only the member the
 * schedule page calls is written here: scroll events of an androidx RecyclerView.
 */
public final class RxRecyclerView {

    private RxRecyclerView() {
    }

    /**
     * Emits an event for every scroll of the view, while subscribed. The listener is removed on
     * dispose.
     */
    public static Observable<RecyclerViewScrollEvent> scrollEvents(final RecyclerView view) {
        return Observable.create(emitter -> {
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(new RecyclerViewScrollEvent(recyclerView, dx, dy));
                    }
                }
            };
            view.addOnScrollListener(listener);
            emitter.setCancellable(() -> view.removeOnScrollListener(listener));
        });
    }
}
