/*
 * Common fluent builder for short-lived alerts: set a message and duration, then call show.
 */
package com.selbero.azimov.util.alert;

public interface IAlertBuilder {
  public enum Duration {
    SHORT,
    LONG,
    INDEFINITE
  }

  void show();

  IAlertBuilder setMessage(String message);

  IAlertBuilder setDuration(Duration duration);

  IAlertBuilder setMessageResource(int resId);

}
