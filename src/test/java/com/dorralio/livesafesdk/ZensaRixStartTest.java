package com.dorralio.livesafesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.pritelor.core.model.Product;
import com.pritelor.evblivesafe.component.ZensaRixAppComponent;
import com.selbero.azimov.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The safety SDK's module at the start: ProductCustom registers it and its component is started
 * with the others; without the app's access key and secret (blank in this build) no SDK is created
 * and no session is started.
 */
@RunWith(AppTestRunner.class)
public class ZensaRixStartTest {

    @Test
    public void theSafetyModuleStartsWithoutAnSdkWhileTheAccessKeysAreBlank() {
        assertNotNull(Product.getInstance().getAppComponent(ZensaRixAppComponent.class));
        assertNull(ZensaRixSDK.getInstance());
    }
}
