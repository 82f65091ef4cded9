/*
 * Starts the local server and brings NoticeActivity to the front, which starts a session, then
 * waits for the alarm that session schedules. Next it fires the alarm's PendingIntent, runs the
 * queued job's work by hand, and opens the resulting notification's content intent in
 * DeepLinkActivity. The intent saved in the alarm is the same one passed to the job, and the
 * notification's saved intent is the one that launches the deep link activity. Polling loops give
 * background work time to post back to the main looper.
 */
package app.dau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.NoticeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.dau.DauPromoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import app.ui.GdprManager;

/** Re-engagement: a session's start asks the server for the local notifications and sets the alarm whose notification opens its link. */
@RunWith(RobolectricTestRunner.class)
public class DauPromoteTest {

    @Test
    public void sessionStartSchedulesTheNotificationThatOpensItsScreen() throws Exception {
        LocalServerSetup.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The device grants the exact alarms the manifest asks for (SCHEDULE_EXACT_ALARM), as a phone does.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        // A screen comes to the front: the session starts and the query runs in the background.
        Robolectric.buildActivity(NoticeActivity.class).setup();
        // Up to 100 passes of 50 ms each, about five seconds. Each pass idles the main looper so
        // results posted back from the background query are handled.
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The saved intent is read from the shadow PendingIntent; it is reused below as the work
        // handed to the job.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("dau-come-back", fired.getStringExtra("INTENT_DAU_ID"));

        // The alarm goes off: the receiver queues the job, and the job posts the notification.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // A pending job with id 1004 shows the receiver queued the work when the alarm fired.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1004));
        DauPromoteService job = Robolectric.buildService(DauPromoteService.class).create().get();
        // onHandleWork runs on its own thread and is joined, so it runs off the main thread and
        // has returned before the notifications are checked.
        Thread worker = new Thread(() -> job.onHandleWork(fired));
        worker.start();
        worker.join();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Posting the notification may still pass through the main looper, so this waits the same
        // way as the alarm loop.
        for (int i = 0; i < 100 && notifications.size() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("New looks are waiting", shown.extras.getString(Notification.EXTRA_TITLE));

        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // Any GDPR dialog the deep link screen shows is accepted through its agree button, and
        // only then is the next screen started.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GdprManager.GdprDialog) dialog.findViewById(R.id.agree_btn).performClick();
        }
        // The notification's intent leads DeepLinkActivity on to NoticeActivity.
        assertEquals(NoticeActivity.class.getName(), shadowOf(deepLink).getNextStartedActivity().getComponent().getClassName());
    }
}
