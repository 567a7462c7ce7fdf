package com.pritelor.proxy;

import com.pritelor.core.model.Product;
import com.pritelor.virtualevents.EBVirtualEventsAttendeeApi;
import com.selbero.azimov.fragments.Screens;

/** Not a test: logs in through the proxy (/v1/auth/<event>) as the app's proxy attendee API does, and waits for it. */
public final class ProxyLogin {
    private ProxyLogin() {
    }

    public static boolean as(String user, String password) throws Exception {
        Boolean[] result = {null};
        new EBVirtualEventsAttendeeApi(Product.getInstance()).login(user, password).subscribe(ok -> result[0] = ok);
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Screens.idle(100);
        }
        return Boolean.TRUE.equals(result[0]);
    }
}
