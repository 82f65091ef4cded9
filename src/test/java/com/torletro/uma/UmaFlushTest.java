/*
 * Logs one banner event, points UMA at a path the local server does not serve, and flushes. It
 * then points UMA at the events endpoint and flushes twice. The server's stored events are
 * filtered to banner events and counted against a baseline taken before logging, so events left by
 * earlier runs don't change the check.
 */
package com.torletro.uma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.BannerEvent;
import analytics.Landmark;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.endpoints.AnalyticsEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rule the analytics job rests on: an event the app logs is kept until the analytics service
 * has taken it, and is sent once.
 */
@RunWith(RobolectricTestRunner.class)
public class UmaFlushTest {

    /**
     * Re-initialises UMA with a fresh config on each call; the app name set here is what the sent
     * event's app_name is compared with.
     */
    private static void pointAt(String url) {
        ServiceConfig.ServiceConfigBuilder config = new ServiceConfig.ServiceConfigBuilder();
        config.url = url;
        config.appName = "YMK";
        UMA.init(RuntimeEnvironment.getApplication(), config.build());
    }

    private static List<JsonObject> banners(LocalServer server) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : AnalyticsEndpoints.events(server)) {
            if ("BC_enable_banner".equals(e.get("name").getAsString())) {
                found.add(e);
            }
        }
        return found;
    }

    @Test
    public void eventIsKeptWhileTheServiceFailsAndSentOnceItAnswers() {
        LocalServer server = LocalServer.start();
        int before = banners(server).size();

        // Constructing the event is all it takes to log it.
        new BannerEvent("show_unsent");
        pointAt(server.baseUrl() + "/uma/no-such-service");
        // A failed upload makes flush return false, and the event stays pending.
        assertFalse(UMA.flush());
        assertTrue(Landmark.hasPendingEvents());

        pointAt(server.baseUrl() + "/uma/events");
        assertTrue(UMA.flush());
        // A second successful flush must not send the event again; the count check below proves
        // only one copy arrived.
        assertTrue(UMA.flush());
        assertFalse(Landmark.hasPendingEvents());

        List<JsonObject> sent = banners(server);
        assertEquals(before + 1, sent.size());
        // The newest matching event is taken to be the one just sent.
        JsonObject event = sent.get(sent.size() - 1);
        assertEquals("show_unsent", event.getAsJsonObject("params").get("operation").getAsString());
        assertEquals("YMK", event.get("app_name").getAsString());
    }
}
