/*
 * Checks, under AppTestRunner, that the running Application is a Controller and that Controller's
 * static getInstance and getAppContext return that same object and its application context.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ControllerTest {

    @Test
    public void theManifestsApplicationStartsAndHandsOutItsContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Controller);
        assertSame(app, Controller.getInstance());
        assertSame(app.getApplicationContext(), Controller.getAppContext());
    }
}
