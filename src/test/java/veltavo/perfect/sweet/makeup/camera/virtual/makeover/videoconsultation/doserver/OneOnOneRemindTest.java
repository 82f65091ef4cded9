/*
 * Drives the whole reminder path in one test. It signs Cara in against the local community server
 * and opens the calling wall. It taps remind me, then fires the alarm that the booking left in
 * Robolectric's alarm manager and reads the posted notification. The After hook empties the booked
 * brands and the account so the next test starts with nothing booked.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.util.Collections;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * "Remind me" on the calling wall of a brand out of its service hours (Cara in CA, whose one brand
 * opens one minute a day, twelve hours from whenever it is asked): the reminder is booked for the brand's next service time from the
 * consultation server's hours and clock; when the alarm fires, the receiver posts the reminder
 * notification tagged with the brand.
 */
@RunWith(RobolectricTestRunner.class)
public class OneOnOneRemindTest {

    /**
     * Both resets are needed because the booked brands and the signed-in account outlive the test,
     * so a later test would otherwise find brand 7003 already reminded.
     */
    @After
    public void clearReminders() throws Exception {
        QuickLaunchPreferenceHelper.setOneOnOneRemindBrands(Collections.emptySet());
        // get() blocks until the sign-out has finished, so the next test cannot start while the
        // account is still being cleared.
        AccountManager.clearAccount(true, false, "PRODUCTION").get();
    }

    @Test
    public void remindMeOnTheWallBooksTheReminderThatFiresANotification() throws Exception {
        // The server is started before signing in because both the sign-in and the wall's service
        // hours are answered by it.
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        Context context = RuntimeEnvironment.getApplication();
        NetworkUser.SignInResult user = CommunityServer.await(NetworkUser.signIn("cara@bc.example", "cara-pass"));
        AccountManager.signedIn(user.token, user.userInfo, AccountManager.AccountSource.EMAIL, "cara@bc.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        // setup() runs the activity through create, start and resume, after the permission and the
        // camera above are in place.
        ActivityController<VideoConsultationUserActivity> wall = Robolectric.buildActivity(VideoConsultationUserActivity.class).setup();
        String remind = context.getString(R.string.remind_me_when_service_hours_begin);
        // Waits for the server's hours to arrive: only then is the remind button shown with the
        // service-hours label, and the call button is gone because the brand is closed.
        CommunityServer.waitFor(() -> wall.get().findViewById(R.id.btnRemindMe) != null && wall.get().findViewById(R.id.btnRemindMe).isShown()
                && remind.equals(((TextView) wall.get().findViewById(R.id.textRemindMe)).getText().toString()));
        View remindMe = wall.get().findViewById(R.id.btnRemindMe);
        TextView remindText = wall.get().findViewById(R.id.textRemindMe);
        assertEquals(View.GONE, wall.get().findViewById(R.id.btnCall).getVisibility());

        // The tap makes the service record brand 7003 and the label switch to the confirmation
        // text; the dialog that follows is then closed with its positive button.
        remindMe.performClick();
        CommunityServer.waitFor(() -> OneOnOneRemindService.isReminded("7003"));
        CommunityServer.waitFor(() -> context.getString(R.string.you_have_set_up_a_reminder).equals(remindText.getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(app.ids.ViewIds.alertDialog_buttonPositive).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // PendingIntent equality compares target and intent, so a freshly built intent for 7003
        // picks out only that brand's alarm among any others scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> OneOnOneRemindService.createAlarmIntent("7003").equals(a.operation)).findFirst().get();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // Firing sends the pending intent to the receiver that posts the notification, which may
        // happen on a later looper turn, hence the wait below.
        alarms.fireAlarm(alarm);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        CommunityServer.waitFor(() -> notifications.size() == 1);
        Notification reminder = notifications.getAllNotifications().get(0);
        // The tag is the brand id, so each brand's reminder is its own notification.
        assertEquals("7003", manager.getActiveNotifications()[0].getTag());
        assertEquals(context.getString(R.string.new_remind_me_notification_content), shadowOf(reminder).getContentText().toString());
        // The wall is torn down so its activity does not outlive the test.
        wall.pause().stop().destroy();
    }
}
