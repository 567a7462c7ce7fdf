package com.pritelor.multievent;

import static org.junit.Assert.assertEquals;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;

import io.reactivex.Flowable;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The guide's rules (MEGComponent): public events are listed and found by title or city in any case;
 * a private event is listed nowhere and found only by its whole code.
 */
@RunWith(AppTestRunner.class)
public class EventGuideSearchRulesTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/EventGuideSearchRulesTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    /**
     * The component is looked up on every call, so each use gets whatever component the app holds
     * at that moment.
     */
    private static MEGComponent guide() {
        return Product.getInstance().getAppComponent(MEGComponent.class);
    }

    private static List<String> search(String query) {
        // compose applies the search transformer to a one-item stream, and blockingGet waits for
        // it to complete, so a query with no match yields an empty list that prints as "[]".
        return Flowable.just(query).compose(guide().getSearchUseCase()).map(event -> event.getTitle()).sorted().toList().blockingGet();
    }

    @Test
    public void theListHoldsOnlyThePublicEvents() {
        List<String> titles = guide().getEventUseCase().getEvents().map(event -> event.getTitle()).sorted().toList().blockingGet();
        assertEquals("[Azimov Build Day, Azimov Demo Summit, Azimov Spring Meetup]", titles.toString());
    }

    @Test
    public void publicEventsAreFoundByTitleOrCityInAnyCase() {
        assertEquals("[Azimov Build Day, Azimov Demo Summit, Azimov Spring Meetup]", search("AZIMOV").toString());
        assertEquals("[Azimov Spring Meetup]", search("lisbon").toString());
        assertEquals("[]", search("london").toString());
    }

    @Test
    public void aPrivateEventIsFoundOnlyByItsWholeCode() {
        // A partial code and a word from the private event's title both return nothing; only the
        // whole code returns the event.
        assertEquals("[]", search("vip").toString());
        assertEquals("[]", search("partner").toString());
        assertEquals("[Partner Summit]", search("vip27").toString());
    }
}
