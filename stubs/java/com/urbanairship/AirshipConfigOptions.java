/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship;

public class AirshipConfigOptions {

    public final String appKey;
    public final String appSecret;
    public final boolean inProduction;
    public final boolean analyticsEnabled;
    public final boolean dataCollectionOptInEnabled;
    public final String[] allowedTransports;
    public final String fcmSenderId;
    public final String notificationChannel;
    public final int notificationIcon;
    public final int notificationLargeIcon;
    public final String[] urlAllowList;

    private AirshipConfigOptions(Builder builder, String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.inProduction = builder.inProduction;
        this.analyticsEnabled = builder.analyticsEnabled;
        this.dataCollectionOptInEnabled = builder.dataCollectionOptInEnabled;
        this.allowedTransports = builder.allowedTransports;
        this.fcmSenderId = builder.productionFcmSenderId;
        this.notificationChannel = builder.notificationChannel;
        this.notificationIcon = builder.notificationIcon;
        this.notificationLargeIcon = builder.notificationLargeIcon;
        this.urlAllowList = builder.urlAllowList;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String productionAppKey;
        private String productionAppSecret;
        private String productionFcmSenderId;
        private boolean inProduction;
        private boolean analyticsEnabled = true;
        private boolean dataCollectionOptInEnabled;
        /**
         * The default is an empty array here, while the SDK's builder by default allows its push
         * providers (ADM, FCM and HMS), so a config that never calls setAllowedTransports allows
         * none in this stub.
         */
        private String[] allowedTransports = new String[0];
        private String notificationChannel;
        private int notificationIcon;
        private int notificationLargeIcon;
        private String[] urlAllowList = new String[0];

        public Builder setAppKey(String appKey) { this.appKey = appKey; return this; }
        public Builder setAppSecret(String appSecret) { this.appSecret = appSecret; return this; }
        public Builder setProductionAppKey(String key) { this.productionAppKey = key; return this; }
        public Builder setProductionAppSecret(String secret) { this.productionAppSecret = secret; return this; }
        public Builder setProductionFcmSenderId(String senderId) { this.productionFcmSenderId = senderId; return this; }
        public Builder setInProduction(boolean inProduction) { this.inProduction = inProduction; return this; }
        public Builder setAnalyticsEnabled(boolean enabled) { this.analyticsEnabled = enabled; return this; }
        public Builder setDataCollectionOptInEnabled(boolean enabled) { this.dataCollectionOptInEnabled = enabled; return this; }
        public Builder setAllowedTransports(String[] transports) { this.allowedTransports = transports; return this; }
        public Builder setNotificationChannel(String channel) { this.notificationChannel = channel; return this; }
        public Builder setNotificationIcon(int icon) { this.notificationIcon = icon; return this; }
        public Builder setNotificationLargeIcon(int icon) { this.notificationLargeIcon = icon; return this; }
        public Builder setUrlAllowList(String[] urls) { this.urlAllowList = urls; return this; }

        /**
         * Production credentials win when in production; a missing or blank key or secret is
         * rejected with IllegalArgumentException.
         */
        public AirshipConfigOptions build() {
            String key = inProduction && productionAppKey != null ? productionAppKey : appKey;
            String secret = inProduction && productionAppSecret != null ? productionAppSecret : appSecret;
            if (key == null || key.trim().isEmpty()) {
                throw new IllegalArgumentException("Missing app key");
            }
            if (secret == null || secret.trim().isEmpty()) {
                throw new IllegalArgumentException("Missing app secret");
            }
            return new AirshipConfigOptions(this, key, secret);
        }
    }
}
