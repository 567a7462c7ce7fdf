/*
 * Collects message, duration, action and dismiss settings, then builds and shows a Material
 * Snackbar on the given view. Setters only store values; buildSnackbar turns them into a Snackbar,
 * adding the action only when both text and listener are set and a dismiss callback only when a
 * listener is set. show checks for a view and a message before building.
 */
package com.selbero.azimov.util.alert;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

public class SnackbarAlertBuilder implements IActionableAlertBuilder {
  private final View view;
  private String actionText;
  private String message;
  private int actionColor;
  private IActionableAlertBuilder.OnDismissListener dismissListener;
  private View.OnClickListener actionListener;
  /**
   * Stays 0 until setDuration is called, which is Snackbar.LENGTH_LONG.
   */
  int duration;

  SnackbarAlertBuilder(View view) {
    this.view = view;
    // Default action colour taken from the theme; setActionColor overrides it.
    this.actionColor = Theme.getColor(Controller.getAppContext(), R.color.a);
  }

  @Override
  public void show() {
    // Nothing is shown, and no error is raised, when there is no view or the message is null or
    // empty.
    if (view == null || TextUtils.isEmpty(message)) {
      return;
    }
    buildSnackbar().show();
  }

  @Override
  public IActionableAlertBuilder setMessage(String message) {
    this.message = message;
    return this;
  }

  @Override
  public IActionableAlertBuilder setDuration(Duration duration) {
    switch (duration) {
      case SHORT:
        this.duration = Snackbar.LENGTH_SHORT;
        break;
      case INDEFINITE:
        this.duration = Snackbar.LENGTH_INDEFINITE;
        break;
      default:
        this.duration = Snackbar.LENGTH_LONG;
        break;
    }
    return this;
  }

  @Override
  public IActionableAlertBuilder setMessageResource(int resId) {
    // This needs a non-null view, although show tolerates a null one.
    message = view.getContext().getString(resId);
    return this;
  }

  @Override
  public IActionableAlertBuilder setActionResource(int resId, View.OnClickListener listener) {
    this.actionText = view.getContext().getString(resId);
    this.actionListener = listener;
    return this;
  }

  @Override
  public IActionableAlertBuilder setActionColor(int color) {
    this.actionColor = color;
    return this;
  }

  @Override
  public IActionableAlertBuilder setOnDismissListener(OnDismissListener listener) {
    this.dismissListener = listener;
    return this;
  }

  @Override
  public IActionableAlertBuilder setActionText(String actionText, View.OnClickListener listener) {
    this.actionText = actionText;
    this.actionListener = listener;
    return this;
  }

  /**
   * Public so callers can adjust the Snackbar before showing it; unlike show, it does not check
   * the view or the message.
   */
  public Snackbar buildSnackbar() {
    Snackbar snackbar = Snackbar.make(view, this.message, duration);
    // The action text colour is applied only together with the action, so setting actionColor
    // alone has no visible effect.
    if (this.actionListener != null && !TextUtils.isEmpty(this.actionText)) {
      snackbar.setAction(this.actionText, actionListener);
      snackbar.setActionTextColor(this.actionColor);
    }

    if (this.dismissListener != null) {
      snackbar.addCallback(new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snack, int event) {
          super.onDismissed(snack, event);
          // Only a swipe counts as a user dismissal; timeout, action clicks and programmatic
          // dismissal all map to System.
          IActionableAlertBuilder.Reason reason = event == Snackbar.Callback.DISMISS_EVENT_SWIPE ? Reason.User : Reason.System;
          dismissListener.onDismiss(reason);
        }
      });
    }
    return snackbar;
  }
}
