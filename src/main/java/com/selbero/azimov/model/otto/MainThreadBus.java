package com.selbero.azimov.model.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * A wrapper for Bus that guarantees that events are dispatched on the main thread.
 */
public class MainThreadBus extends Bus {

  private final Handler handler = new Handler(Looper.getMainLooper());

  @Override public void post(final Object event) {
    // Posts from the main thread are dispatched right away. Posts from other threads are queued on
    // the main looper and delivered after the caller has returned.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      super.post(event);
    } else {
      handler.post(new Runnable() {
        @Override public void run() {
          MainThreadBus.super.post(event);
        }
      });
    }
  }
}
