/*
 * Extends the basic alert builder with an action button, its colour and a dismiss callback; the
 * overridden setters narrow their return type so chained calls keep these extra methods.
 */
package com.selbero.azimov.util.alert;

import android.view.View;

public interface IActionableAlertBuilder extends IAlertBuilder {
  /**
   * SnackbarAlertBuilder reports User only for a swipe; every other dismissal is System.
   */
  enum Reason {
    User, System
  }

  interface OnDismissListener {
    void onDismiss(Reason reason);
  }

  IActionableAlertBuilder setActionResource(int resId, View.OnClickListener listener);

  IActionableAlertBuilder setActionColor(int color);

  IActionableAlertBuilder setOnDismissListener(OnDismissListener listener);

  IActionableAlertBuilder setActionText(String actionText, View.OnClickListener listener);

  @Override
  public IActionableAlertBuilder setMessage(String message);

  @Override
  public IActionableAlertBuilder setDuration(Duration duration);

  @Override
  public IActionableAlertBuilder setMessageResource(int resId);

}
