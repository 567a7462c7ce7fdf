/*
 * Factory methods that hand out alert builders: snackbars attached to a view, or toasts tied to a
 * context.
 */
package com.selbero.azimov.util.alert;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

public class AlertUtil {

  public static IActionableAlertBuilder createSnackbarForActivity(Activity act) {
    // Prefers the view with R.id.a0 and falls back to the activity's content view; returns null
    // when neither exists, so callers must check the result.
    View view = act.findViewById(R.id.a0);
    if (view == null) {
      view = act.findViewById(android.R.id.content);
    }

    if (view == null) {
      return null;
    }

    return new SnackbarAlertBuilder(view);
  }

  public static IActionableAlertBuilder createSnackbarForView(View view) {
    return new SnackbarAlertBuilder(view);
  }

  public static IAlertBuilder createToast() {
    // Uses the application context from Controller, so no activity is needed.
    return new ToastAlertBuilder(Controller.getAppContext());
  }

  public static IAlertBuilder createToastForContext(Context context) {
    return new ToastAlertBuilder(context);
  }

}
