/*
 * Turns a Nav into an app action. dispatchNav first registers any push tags the nav carries and
 * stops early for navs that only carry tags or an empty alert. It then picks a single action by
 * path and fields: email, feedback, favorite, alert, login redirect, tabs, video, or general
 * navigation. General navigation in navigateInternal either posts a ReplaceInfo on the event bus
 * for navs that name a screen class or hands the nav's URL to the router.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.core.notifications.BackgroundNotificationHelper;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.messages.tags.PushTagService;
import com.pritelor.router.RouterComponent;
import com.pritelor.router.data.RoutingState;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.About_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.FavoriteNavParser;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.AlertInfo;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReplaceInfoUtil {

  public static void navigateObject(DataObject data) {
    data.postNavigation();
  }

  public static void openNav(Nav nav) {
    dispatchNav(nav, false);
  }

  /**
   * Push tags are applied before any other check, so even navs that end in an early return still
   * register their tags.
   */
  public static void dispatchNav(Nav nav, boolean reset) {
    Log.info("ReplaceInfoUtil", "Posting " + nav.toString());

    String uaTags = nav.getUaTags();
    // "a,b,a" becomes the set {a, b}; tags are added only when the push tag service is available.
    if (!TextUtils.isEmpty(uaTags)) {
      PushTagService tagService = Product.getInstance().getAppComponent(PushAppComponent.class).getTagService();

      if (tagService != null) {
        Set<String> tags = new HashSet<>(Arrays.asList(uaTags.split(",")));
        if (!tags.isEmpty()) {
          tagService.addTags(tags);
        }
      }
    }

    // Tag-only navs, directly or through their alert nav, and "/alert" navs without a message
    // produce no further action beyond the tags added above.
    if ("/tag_urban_airship".equals(nav.getPath()) ||
        (nav.getAlertNav() != null && "/tag_urban_airship".equals(nav.getAlertNav().getPath())) ||
        ("/alert".equals(nav.getPath()) && TextUtils.isEmpty(nav.getAlertMessage()))
        ) {
      return;
    }

    if ("/email".equals(nav.getPath())) {
      Context ctx = Controller.getAppContext();
      Util.sendEmail(
          ctx,
          new String[]{nav.getEmailRecipient()},
          nav.getEmailSubject(),
          nav.getEmailBody(),
          null,
          ctx.getString(R.string.i3));
    } else if ("/feedback_eventbase".equals(nav.getPath())) {
      About_Fragment.sendFeedback(Controller.getAppContext());
    } else if ("/favorite".equals(nav.getPath())) {
      (new FavoriteNavParser()).openFromNav(nav);
    } else if (!TextUtils.isEmpty(nav.getAlertMessage())) {
      // A nav with an alert message takes this branch before the login check, so the alert is
      // shown even when a login would be required.
      AlertInfo info = new AlertInfo(nav);
      // In the foreground the alert goes to the event bus; otherwise it is shown as a system
      // notification.
      if (Util.isAppInForeground()) {
        BusProvider.post(info);
      } else {
        BackgroundNotificationHelper helper = new BackgroundNotificationHelper();
        helper.showNotification(nav);
      }
    } else if (nav.isForceLogin() && !AttendeeApi.getInstance().isLoggedIn()) {
      // The original nav is passed as the redirect, so it can be resumed after login.
      Nav navigateTo = new Nav("/login");
      navigateTo.setRedirect(nav.toUriObject());
      BusProvider.post(new ReplaceInfo(navigateTo));
    } else if ("/tabs".equals(nav.getPath())) {
      ReplaceInfo info = new ReplaceInfo(nav);
      // Tab navs are never added to the back stack; reset additionally clears the existing
      // navigation.
      info.setAddToBackStack(false);

      if (reset) {
        info.setReset();
      }

      BusProvider.post(info);
    } else if ("/video".equals(nav.getPath()) && !TextUtils.isEmpty(nav.getTargetUrl())) {

      String targetUrl = nav.getTargetUrl();
      // targetUrl is looked up as the name of a raw resource in the app package, and getIdentifier
      // returns 0 when none exists.
      int video = Controller.getAppContext().getResources().getIdentifier(targetUrl, "raw",
          Controller.getAppContext().getPackageName());

      // If there is no such raw resource, the same target URL is opened as a /web nav instead.
      if (video == 0) {
        // This url does not exists...
        Nav navigateTo = new Nav("/web");
        navigateTo.setTargetUrl(targetUrl);
        navigateInternal(navigateTo, reset);
      } else {
        navigateInternal(nav, reset);
      }

    } else {
      navigateInternal(nav, reset);
    }
  }

  /**
   * Navs naming a screen class are posted as a ReplaceInfo; the others are routed by URL, with an
   * empty parameter map.
   */
  private static void navigateInternal(Nav nav, boolean reset) {
    if (nav.hasClassName()) {
      ReplaceInfo info = new ReplaceInfo(nav);

      if (reset) {
        info.setReset();
      }
      // Both interstitial paths get the interstitial flag in addition to the optional reset.
      if ("/interstitial_image".equals(nav.getPath()) || "/interstitial_video".equals(nav.getPath())) {
        info.setInterstitial();
      }

      BusProvider.post(info);
    } else {
      Map<String, String> params = new HashMap<>();
      RouterComponent router = Product.getInstance().getAppComponent(RouterComponent.class);

      // The callback shows a long toast only when the routing state is Finished and returns null
      // in every case.
      router.navigate(nav.buildUrl(true), params, ctx -> {
        if (ctx.getState() == RoutingState.Finished.INSTANCE) {
          AlertUtil.createToast().setMessageResource(R.string.k7).setDuration(IAlertBuilder.Duration.LONG)
              .show();
        }
        return null;
      });
    }
  }

  /**
   * Instance method that delegates to the static dispatchNav with the same arguments.
   */
  public void dispatchNavInstance(Nav nav, boolean reset) {
    dispatchNav(nav, reset);
  }
}
