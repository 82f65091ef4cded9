/*
 * Drives a data-only push message through FirebaseMessagingServicePf and reads back the
 * notification that Robolectric's NotificationManager shadow recorded. It then replays that
 * notification's tap intent into DeepLinkActivity and checks that NoticeActivity is the screen
 * started. The notification's content intent is the only link between the service half and the
 * activity half of the test.
 */
package com.pf.common.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.NoticeActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.GdprManager;

/** Push: a received message shows its notification, and tapping it opens the screen its link names. */
@RunWith(RobolectricTestRunner.class)
public class PushOpensScreenTest {

    @Test
    public void messageNotificationOpensTheNoticeScreen() {
        // The title asserted below comes from the "Title" entry, and "Link" picks the screen the
        // tap opens.
        Map<String, String> data = new HashMap<>();
        data.put("Title", "News");
        data.put("Msg", "See what is new");
        data.put("Link", "ymk://notice");
        data.put("Nid", "n-1");
        RemoteMessage message = new RemoteMessage.Builder("app@fcm.googleapis.com").setMessageId("m-1").setData(data).build();

        // The notification has to be posted by the time this call returns, because the next lines
        // read it at once without running any looper.
        Robolectric.setupService(FirebaseMessagingServicePf.class).onMessageReceived(message);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification posted in this test; an empty list would throw
        // IndexOutOfBoundsException rather than fail an assertion.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent returns the intent the PendingIntent wraps, so starting DeepLinkActivity
        // with it does what a tap on the notification does.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, tap).setup().get();
        // Not agreed yet in a regulated region (the test's US locale): the consent dialog comes first.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Clicking agree lets DeepLinkActivity go on to its link; when no consent dialog is
            // shown the loop clicks nothing.
            if (dialog instanceof GdprManager.GdprDialog) dialog.findViewById(R.id.agree_btn).performClick();
        }
        // getNextStartedActivity gives null if nothing was started, so the next line would then
        // throw NullPointerException.
        Intent opened = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), opened.getComponent().getClassName());
    }
}
