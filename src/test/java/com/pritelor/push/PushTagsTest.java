package com.pritelor.push;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;
import com.urbanairship.UAirship;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Push tags: once push has started, the push channel carries the event's and the device's tags (PushTagManager). */
@RunWith(AppTestRunner.class)
public class PushTagsTest {

    @Test
    public void thePushChannelIsTaggedWithTheEventAndTheDevice() throws Exception {
        Screens.open("/richpush"); // the app as started: model and event database
        Set<String> tags = UAirship.shared().getChannel().getTags();
        for (int i = 0; i < 300 && !tags.contains("event_code/demo26"); i++) {
            Screens.idle(100);
            tags = UAirship.shared().getChannel().getTags();
        }
        assertTrue(tags.toString(), tags.contains("event_code/demo26"));
        assertTrue(tags.toString(), tags.contains("device/android"));
        assertTrue(tags.toString(), tags.stream().anyMatch(t -> t.startsWith("timezone/")));
    }
}
