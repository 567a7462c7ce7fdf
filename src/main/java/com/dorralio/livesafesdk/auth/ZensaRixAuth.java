/*
 * Holds the credentials for a single SDK access key and derives the service base URL from the
 * key's prefix. The constructor rejects an empty key or token, strips the live, test or mock
 * prefix (recording which one it saw), and Base64-encodes the stripped key for getHashedKey.
 * getUrl then picks the production, staging or mock base URL from the recorded prefix. For a mock
 * key, setMockUrl must be called before getUrl; otherwise getUrl returns null.
 */
package com.dorralio.livesafesdk.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.utils.Validate;

import java.io.UnsupportedEncodingException;

public final class ZensaRixAuth {

   private static final int API_VERSION = 3;
   private final transient String LIVE_SDK_INDICATOR = "key_live_";
   private final transient String TEST_SDK_INDICATOR = "key_test_";
   private final transient String MOCK_SDK_INDICATOR = "key_mock_";
   private final String key;
   private final String token;

   private String hashedKey;
   private String environmentIndicator;

   private boolean production = false;
   private String mockUrl;
   private String url;

   public ZensaRixAuth(String accessKey, String accessToken) {
      Validate.bool(!TextUtils.isEmpty(accessKey), "must provide a value for accessKey!");
      Validate.bool(!TextUtils.isEmpty(accessToken), "must provide a value for accessToken!");

      this.key = cleanAccessKey(accessKey);
      this.token = accessToken;

      try {
         // Encodes the stripped key, not the raw one, with NO_WRAP so the result has no line
         // breaks.
         hashedKey = Base64.encodeToString(key.getBytes("UTF-8"), Base64.NO_WRAP);
      } catch (UnsupportedEncodingException uee) {
         uee.printStackTrace();
      }

   }

   /**
    * Runs from the constructor and sets environmentIndicator and production as side effects. For
    * example, "key_test_abc" returns "abc", leaves production false and makes getUrl use the
    * staging URL. Any other prefix throws, so no instance is created. String.replace removes every
    * occurrence of the prefix, not only the leading one.
    */
   private String cleanAccessKey(String token) {
      if (token.startsWith(LIVE_SDK_INDICATOR)) {
         environmentIndicator = LIVE_SDK_INDICATOR;
         production = true;
         return token.replace(LIVE_SDK_INDICATOR, "");

      } else if (token.startsWith(TEST_SDK_INDICATOR)) {
         environmentIndicator = TEST_SDK_INDICATOR;
         return token.replace(TEST_SDK_INDICATOR, "");

      } else if (token.startsWith(MOCK_SDK_INDICATOR)) {
         environmentIndicator = MOCK_SDK_INDICATOR;
         return token.replace(MOCK_SDK_INDICATOR, "");

      } else {
         throw new IllegalArgumentException("Unrecognized Access Key");
      }

   }

   public String getHashedKey() {
      return hashedKey;
   }

   public String getKey() {
      return key;
   }

   public String getToken() {
      return token;
   }

   /**
    * Both URL formats are string resources that receive API_VERSION, which is 3. The default
    * branch is never reached, because the constructor always sets a known indicator.
    */
   public String getUrl(Context context) {
      switch (environmentIndicator) {
         case LIVE_SDK_INDICATOR:
            return String.format(context.getString(R.string.base_url_format_prod), API_VERSION);
         case MOCK_SDK_INDICATOR:
            return mockUrl;
         case TEST_SDK_INDICATOR:
         default:
            return String.format(context.getString(R.string.base_url_format_stg), API_VERSION);
      }
   }

   public boolean isProduction() {
      return production;
   }

   public void setMockUrl(String mockUrl) {
      this.mockUrl = mockUrl;
   }
}
