package com.dorralio.analytics;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Single;

/**
 * Retrofit interface for the Google Analytics collect endpoint, relative to URL_BASE. GET sends
 * the hit as query parameters and POST sends it as the body.
 */
public interface GoogleAnalyticsService {
   String URL_BASE = "https://www.google-analytics.com";

   // This is the field to indicate which version of the analytics we are talking to.
   String versionConstant = "1";
   //hit delivery type. Valid values are "event", "screenview"
   String eventConstant = "event";
   String screenviewConstant = "screenview";
   //Constant for the application name.
   String appNameConstant = "ExampleApp";

   //Google Tracking ID, used to tell which google analytics profile should be associated.
   String trackingId = "tid";
   //Indicates which version of the protocol is being used.
   String version = "v";
   //The client (i.e. device) that generated the hit.
   String clientId = "cid";
   //The analytics hit type.
   String type = "t";

   //The category of the event.
   String eventCategory = "ec";
   //The action of the event, what was done.
   String eventAction = "ea";
   //The label associated with the event.
   String eventLabel = "el";

   //The name of the screen we are currently on.
   String screenname = "cd";
   //The name of the application that generated the hit.
   String appName = "an";

   /**
    * Custom dimension keys. The number after "cd" must match the dimension index set up in the
    * analytics property.
    */
   String bundleId = "cd5";
   String cartelId = "cd3";
   String cartelName = "cd4";
   String leafId = "cd1";
   String leafName = "cd2";
   String sdkVersion = "cd6";

   /**
    * With encoded = true, keys and values go into the URL as given, so callers must percent-encode
    * them first.
    */
   @GET("collect")
   Single<ResponseBody> sendAnalytics(@QueryMap(encoded = true) Map<String, String> customParameters);

   @POST("collect")
   Single<ResponseBody> sendAnalytics(@Body String customParameters);
}
