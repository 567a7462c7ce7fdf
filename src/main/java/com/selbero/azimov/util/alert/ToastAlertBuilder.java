/*
 * Builds a platform Toast from a stored message and duration and shows it on the main thread,
 * posting it there when show is called from another thread.
 */
package com.selbero.azimov.util.alert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selbero.azimov.util.Util;

public class ToastAlertBuilder implements IAlertBuilder {

  private String message;

  private Context context;

  /**
   * Stays 0 until setDuration is called, which equals Toast.LENGTH_SHORT.
   */
  int duration;

  ToastAlertBuilder(Context context) {
    this.context = context;
  }

  @Override
  public void show() {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Message and duration are read when the runnable runs, so for a posted toast, setter
        // calls made after show but before it runs still apply.
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
      }
    };

    // On the main thread the toast shows at once. From other threads it is posted to the main
    // looper, so show returns before it appears.
    if (Util.isMainThread()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }

  }

  @Override
  public IAlertBuilder setMessage(String message) {
    this.message = message;
    return this;
  }

  @Override
  public IAlertBuilder setDuration(Duration duration) {
    switch (duration) {
      case SHORT:
        this.duration = Toast.LENGTH_SHORT;
        break;
      // Toast has no indefinite length, so INDEFINITE also maps to LENGTH_LONG.
      default:
        this.duration = Toast.LENGTH_LONG;
        break;
    }
    return this;
  }

  @Override
  public IAlertBuilder setMessageResource(int resId) {
    this.message = context.getString(resId);
    return this;
  }
}
