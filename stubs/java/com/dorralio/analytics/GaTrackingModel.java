/*
 * Stand-in for the ZensaRix safety SDK's Google Analytics tracking model (com.dorralio.analytics),
 * which no registry serves: only the members the project calls, filled from the SDK's state.
 */
package com.dorralio.analytics;

import com.dorralio.livesafesdk.base.Organization;
import com.dorralio.livesafesdk.base.ZensaRixSDK;

public class GaTrackingModel {

    private static final String GA_TRACKING_ID = "";

    public String getGaTrackingId() {
        return GA_TRACKING_ID;
    }

    public long getUserId() {
        return 0;
    }

    public String getVersionNumber() {
        return "5.0.0";
    }

    public Long getLeafId() {
        Organization organization = organization();
        return organization == null ? null : organization.getId();
    }

    public String getLeafName() {
        Organization organization = organization();
        return organization == null ? null : organization.getName();
    }

    public Long getCartelId() {
        Organization organization = organization();
        return organization == null || organization.getCartel() == null ? null : organization.getCartel().getId();
    }

    public String getCartelName() {
        Organization organization = organization();
        return organization == null || organization.getCartel() == null ? null : organization.getCartel().getName();
    }

    public String getBundleId() {
        return PackageHelper.getPackageName();
    }

    private static Organization organization() {
        ZensaRixSDK sdk = ZensaRixSDK.getInstance();
        return sdk == null ? null : sdk.getOrganization();
    }
}
