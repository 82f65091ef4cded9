package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.util.Collections;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * "Remind me" for a brand (the call the brand wall's button makes): the reminder is booked for the
 * brand's next service time from the consultation server's hours and clock; when the alarm fires,
 * the receiver posts the reminder notification tagged with the brand.
 */
@RunWith(RobolectricTestRunner.class)
public class OneOnOneRemindTest {

    @After
    public void clearReminders() {
        QuickLaunchPreferenceHelper.setOneOnOneRemindBrands(Collections.emptySet());
    }

    @Test
    public void bookedReminderFiresNotification() throws Exception {
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(CommunityServer.await(OneOnOneRemindService.registerReminderAsync("7001").toFuture()));
        assertTrue(OneOnOneRemindService.isReminded("7001"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        alarms.fireAlarm(alarm);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        CommunityServer.waitFor(() -> notifications.size() == 1);
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals("7001", manager.getActiveNotifications()[0].getTag());
        assertEquals(context.getString(R.string.new_remind_me_notification_content), shadowOf(reminder).getContentText().toString());
    }
}
