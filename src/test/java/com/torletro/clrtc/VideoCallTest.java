/*
 * Builds two PFRTCHandler instances in one process, each with its own recording listener, and
 * joins both to the same room id. It starts streaming on each side, then leaves from the user's
 * side. Callbacks arrive asynchronously, so waitForWorkers sleeps and drains the main looper
 * between steps before the event lists are read.
 */
package com.torletro.clrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A call between a user and an advisor through the app's RTC handler (PFRTCHandler over the
 * in-process client stand-in): both join the room the server gave the call, streaming starts once
 * both are in, and when the user hangs up the advisor's side is told.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /**
     * Records as strings only the callbacks the test checks; stats and QoS reports are ignored.
     */
    static final class Side implements PFRTCHandler.Listener {
        final List<String> events = new ArrayList<>();

        @Override public void onLowBandwidth() { events.add("lowBandwidth"); }
        @Override public void onStatInfo(Map<String, Integer> stats) { }
        @Override public void onQosInfo(Map<String, Integer> stats) { }
        @Override public void onRtcError(int err, String msg) { events.add("error:" + err); }
        @Override public void onStreamingReady() { events.add("streaming"); }
        @Override public void onRtcReady(String roomID, String userID) { events.add("ready:" + userID); }
    }

    @Test
    public void callIsJoinedStreamedAndEndedOnBothSides() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Side user = new Side();
        Side advisor = new Side();
        // Both sides use identical constructor arguments and differ only in their listener.
        PFRTCHandler userRtc = new PFRTCHandler(app, user, 16000, false, false);
        PFRTCHandler advisorRtc = new PFRTCHandler(app, advisor, 16000, false, false);

        // The shared room id puts both sides in one call. Each side passes its own user id, which
        // its onRtcReady reports back as "ready:" plus that id.
        userRtc.joinMeeting("call-42", new int[]{0}, "user-1", "Amy", 0);
        advisorRtc.joinMeeting("call-42", new int[]{0}, "ba-7", "Bea", 0);
        userRtc.startStreaming();
        advisorRtc.startStreaming();
        waitForWorkers();
        assertTrue(user.events.contains("ready:user-1") && user.events.contains("streaming"));
        assertTrue(advisor.events.contains("ready:ba-7") && advisor.events.contains("streaming"));

        userRtc.leaveMeeting();
        waitForWorkers();
        // The peer-left error must be the advisor's latest event, so it is the last thing that
        // side hears after the user hangs up.
        assertEquals("error:" + PfRtcNative.ERROR_PEER_LEFT, advisor.events.get(advisor.events.size() - 1));
    }

    /**
     * Twenty rounds of a 50 ms sleep followed by a main-looper drain give worker threads about one
     * second to post their callbacks.
     */
    private static void waitForWorkers() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it; the loop still goes on to
                // drain the looper.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
