/*
 * Checks interests for session 3 end to end. The InterestUseCase moves an interest to its next
 * status, the repository reads the stored status back, and the push channel's tags must reflect
 * the pick. Suspend calls run blocking through ProxyUser.await, and next takes the first value of
 * the use case's flow. A second test builds the interest action's view adapter and compares its
 * labels for Interested and Locked with the config's messages.
 */
package com.pritelor.interests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.core.model.Product;
import com.pritelor.integration.ProxyUser;
import com.pritelor.actions.api.view.ViewDefinitionFactory;
import com.pritelor.interests.action.InterestActionState;
import com.pritelor.interests.action.data.InterestActionModel;
import com.pritelor.interests.action.domain.InterestActionConfig;
import com.pritelor.interests.action.view.InterestActionViewAdapter;
import com.pritelor.interests.feature.data.Interest;
import com.pritelor.interests.feature.data.InterestStatus;
import com.pritelor.interests.feature.domain.InterestUseCase;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import com.urbanairship.UAirship;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Interests: picking a session as an interest saves it; the next read of the session says so, and picking again takes it back. */
@RunWith(AppTestRunner.class)
public class InterestPickTest {

    @Test
    public void aPickedSessionIsSavedAsAnInterest() throws Exception {
        Screens.open("/richpush"); // the app as started: model and event database
        InterestsComponent interests = Product.getInstance().getAppComponent(InterestsComponent.class);
        ObjectIdentifier session = new ObjectIdentifier(new ObjectType("session", null), "3");
        // Session 3 must not be picked yet, because next moves exactly one step from the status it
        // is given.
        assertEquals(InterestStatus.NotInterested, find(interests, session).getStatus());

        InterestUseCase pick = interests.createInterestUseCase();
        // The Interest passed in is the starting point, and from NotInterested the next value is
        // Interested.
        Interest picked = next(pick, new Interest(session, InterestStatus.NotInterested));
        assertEquals(InterestStatus.Interested, picked.getStatus());
        // Reading back through the repository shows the pick was stored, not only returned by the
        // use case.
        assertEquals(InterestStatus.Interested, find(interests, session).getStatus());
        // the push channel is tagged with the interest, and the choice stays when the app is opened again
        Set<String> tags = UAirship.shared().getChannel().getTags();
        // The tags are re-read every 100 ms, up to 300 times (about 30 s), until their text
        // contains /internal/3.
        for (int i = 0; i < 300 && !tags.toString().contains("/internal/3"); i++) {
            Screens.idle(100);
            tags = UAirship.shared().getChannel().getTags();
        }
        // The tag must start with interest/ and end with /internal/3; the part between them is not
        // checked.
        assertTrue(tags.toString(), tags.stream().anyMatch(t -> t.startsWith("interest/") && t.endsWith("/internal/3")));
        // Opening the route again runs the app's start once more, and the repository must still
        // report Interested afterwards.
        Screens.open("/richpush");
        assertEquals(InterestStatus.Interested, find(interests, session).getStatus());

        // Starting from the Interested value, the next status is NotInterested.
        next(pick, picked);
        assertEquals(InterestStatus.NotInterested, find(interests, session).getStatus());
    }

    @Test
    public void aSessionsInterestLabelSaysWhetherItIsSavedOrLocked() throws Exception {
        Screens.open("/richpush");
        InterestsComponent interests = Product.getInstance().getAppComponent(InterestsComponent.class);
        ObjectIdentifier session = new ObjectIdentifier(new ObjectType("session", null), "3");
        // Labels exposes the adapter's createStyle, so the labels compared are the ones the
        // adapter itself builds from this config.
        Labels labels = new Labels(interests.getInterestActionConfig());
        assertEquals(interests.getInterestActionConfig().getSaveMessage("session"),
                labels.label(new Interest(session, InterestStatus.Interested)));
        assertEquals(interests.getInterestActionConfig().getLockedMessage("session"),
                labels.label(new Interest(session, InterestStatus.Locked)));
    }

    /** The interest action's label for a session in a status. */
    private static class Labels extends InterestActionViewAdapter {
        Labels(InterestActionConfig config) {
            super(RuntimeEnvironment.getApplication(), config, ViewDefinitionFactory.Companion.getFactory());
        }

        String label(Interest interest) {
            // The action state is Toggle for every call, so only the interest's status can change
            // the label.
            return createStyle(new InterestActionModel(interest, InterestActionState.Toggle.INSTANCE)).getLabel();
        }
    }

    /**
     * Takes two blocking steps: updateToNextValue suspends and returns a flow, then FlowKt.first
     * waits for that flow's first value, the updated interest.
     */
    private static Interest next(InterestUseCase useCase, Interest interest) throws InterruptedException {
        Flow<Interest> flow = ProxyUser.await(c -> useCase.updateToNextValue(interest, c));
        return ProxyUser.await(c -> FlowKt.first(flow, c));
    }

    private static Interest find(InterestsComponent interests, ObjectIdentifier id) throws InterruptedException {
        // Blocks until the repository's suspend lookup returns the interest stored for the id.
        return ProxyUser.await(c -> interests.createInterestsRepository().findInterest(id, c));
    }
}
