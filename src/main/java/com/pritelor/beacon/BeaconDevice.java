/*
 * Declares a beacon device's serial, its original serial and its actions.
 */
package com.pritelor.beacon;

import java.util.Set;

public interface BeaconDevice {

    Set<BeaconAction> getActions();

    String getOriginalSerial();

    String getSerial();

}
