package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;

import app.beauty.settings.LiveBaseFragment;
import app.preferences.OneOnOnePreferenceHelper;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import app.content.OneOnOnePreview;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraLipstickPanel;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.Logger;

import app.ids.ViewIds;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import consent.BipaConsentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.MeetingStates;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.PriraLinUI;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.OneOnOneUploadRecordService;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.history.SavedLookHeaderItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageBridge;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

/**
 * A one-on-one call: the brand's advisor goes online on her menu (BAChatMenuActivity), whose
 * CallPollingTask asks for waiting calls; then the customer taps "call now" on the brand's calling
 * wall (VideoConsultationUserActivity), agrees to the consent, and the call screen puts the new call
 * up for the brand; the menu's next poll finds it and the advisor's call screen answers it; both screens are in the call; one side hangs up and both
 * screens leave; the customer's recording of the call reaches the server. A shot the customer takes in the
 * call is saved as a look of its own kept for the advisor who answered. The advisor's preview of the call screen, apart.
 */
@RunWith(RobolectricTestRunner.class)
public class CallOfferTest {

    @After
    public void signOut() throws Exception {
        AccountManager.clearAccount(true, false, "PRODUCTION").get();
    }

    public static ActivityController<VideoConsultationActivity> openCallScreen(Intent intent) {
        ActivityController<VideoConsultationActivity> screen = Robolectric.buildActivity(VideoConsultationActivity.class, intent).setup();
        assertFalse(screen.get().isFinishing());
        assertTrue(VideoConsultationUtility.isInMeeting());
        return screen;
    }

    private static NetworkUser.SignInResult signIn(String email, String password) throws Exception {
        NetworkUser.SignInResult user = CommunityServer.await(NetworkUser.signIn(email, password));
        AccountManager.signedIn(user.token, user.userInfo, AccountManager.AccountSource.EMAIL, email);
        return user;
    }

    /** As CommunityServer.waitFor, while the clock runs: the call's states ask the server where the call stands each second. */
    public static void waitInCall(BooleanSupplier shown) throws Exception {
        CommunityServer.waitFor(() -> {
            SystemClock.sleep(100);
            return shown.getAsBoolean();
        });
    }

    public static PriraLinUI callUi(ActivityController<VideoConsultationActivity> screen) {
        return (PriraLinUI) VideoConsultationActivity.getCameraCtrl(screen.get()).ui;
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp") // a phone whose screen has the camera's 3:4 shape (the shot's frame)
    public void callIsOfferedAcceptedAndEndedOnBothScreens() throws Exception {
        localserver.LocalServer server = CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VideoConsultationCameraCtrl.getCameraPermissions().toArray(new String[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // the advisor, on one device: the menu's switch puts her online, and its polling asks the server for
        // waiting calls, each second as the server says, while no call is up yet
        NetworkUser.SignInResult advisorAccount = signIn("brand@bc.example", "brand-pass");
        new BipaConsentManager().setAgreed(true);
        ActivityController<BAChatMenuActivity> menu = Robolectric.buildActivity(BAChatMenuActivity.class).setup();
        android.widget.TextView status = menu.get().findViewById(R.id.status);
        String online = menu.get().getString(R.string.online);
        CommunityServer.waitFor(() -> menu.get().getString(R.string.offline).equals(status.getText().toString()));
        menu.get().findViewById(R.id.btnSwitchOnlineStatus).performClick();
        CommunityServer.waitFor(() -> online.equals(status.getText().toString()));
        server.clearReceived();
        waitInCall(() -> server.received("/bc/do/api/isClientExist").size() >= 3);
        assertEquals(null, shadowOf(menu.get()).getNextStartedActivity());

        // the customer, on another device (the face-scan consent not agreed there yet): "call now" on the
        // brand's wall, the consent agreed, and the call screen puts the call up
        new BipaConsentManager().setAgreed(false);
        NetworkUser.SignInResult customerAccount = signIn("amy@bc.example", "amy-pass");
        ActivityController<VideoConsultationUserActivity> wall = Robolectric.buildActivity(VideoConsultationUserActivity.class).setup();
        CommunityServer.waitFor(() -> wall.get().findViewById(R.id.btnCall) != null && wall.get().findViewById(R.id.btnCall).isShown()
                && wall.get().findViewById(R.id.btnCall).hasOnClickListeners());
        wall.get().findViewById(R.id.btnCall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        Intent[] call = new Intent[1];
        CommunityServer.waitFor(() -> (call[0] = shadowOf(wall.get()).getNextStartedActivity()) != null);
        MeetingInfo meeting = call[0].getParcelableExtra("MEETING_INFO");
        assertEquals("7001", meeting.consultId);
        assertFalse(meeting.isBA);
        ActivityController<VideoConsultationActivity> customer = openCallScreen(call[0]);
        CommunityServer.waitFor(() -> callUi(customer).state instanceof MeetingStates.WaitingState);

        // back on the advisor's device (in no meeting there): the open menu's next poll finds the call and takes it
        VideoConsultationUtility.current = VideoConsultationUtility.NOP;
        AccountManager.signedIn(advisorAccount.token, advisorAccount.userInfo, AccountManager.AccountSource.EMAIL, "brand@bc.example");
        Intent[] taken = new Intent[1];
        waitInCall(() -> (taken[0] = shadowOf(menu.get()).getNextStartedActivity()) != null);
        assertEquals(meeting.callId, ((MeetingInfo) taken[0].getParcelableExtra("MEETING_INFO")).callId);
        OpenOneOnOneActivity open = Robolectric.buildActivity(OpenOneOnOneActivity.class, taken[0]).setup().get();
        ActivityController<VideoConsultationActivity> advisor = openCallScreen(shadowOf(open).getNextStartedActivity());

        // both screens are in the call
        waitInCall(() -> callUi(customer).state instanceof MeetingStates.InCallState
                && callUi(advisor).state instanceof MeetingStates.InCallState);
        assertEquals(View.VISIBLE, customer.get().findViewById(R.id.call_duration).getVisibility());
        assertEquals(View.VISIBLE, advisor.get().findViewById(R.id.bottomContainer).getVisibility());

        // the customer takes two shots in the call (her camera's live makeup on): each is saved as a look of hers and
        // kept among the advisor's saved looks, the store her calling history with him lists (on her device)
        AccountManager.signedIn(customerAccount.token, customerAccount.userInfo, AccountManager.AccountSource.EMAIL, "amy@bc.example");
        VideoConsultationCameraCtrl camera = VideoConsultationActivity.getCameraCtrl(customer.get());
        camera.surfaceCreated(((SurfaceView) customer.get().findViewById(R.id.cameraGLSurfaceView)).getHolder());
        LiveMakeupCtrl live = camera.getMakeupCamCtrl().getLiveMakeupCtrl();
        waitInCall(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        View shutter = customer.get().findViewById(R.id.capture_button);
        for (int shots = 1; shots <= 2; shots++) {
            shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            assertTrue(shutter.isShown());
            shutter.performClick();
            int saved = shots;
            waitInCall(() -> callUi(customer).savedLookPaths.size() == saved);
        }
        assertEquals(2, new java.util.HashSet<>(callUi(customer).savedLookPaths).size());
        assertEquals(callUi(customer).savedLookPaths, Executors.newSingleThreadExecutor().submit(
                () -> OneOnOnePreferenceHelper.SavedLookStore.getSavedLooks(advisorAccount.userInfo.id)).get());
        AccountManager.signedIn(advisorAccount.token, advisorAccount.userInfo, AccountManager.AccountSource.EMAIL, "brand@bc.example");

        // in the call, the advisor opens the lipstick panel (the brand has no lipstick SKU, so the category strip
        // keeps it closed; the camera controller opens it as for a tab or an intent): its palette list lays out its
        // rows (the none row); its teaching-mode switch shows to the advisor of this non-private call; the advisor
        // taps it and confirms: the message goes through the panel's channel and the do server to the customer's
        // screen, which shows the teaching mode and acks it; the ack turns the advisor's switch on and the channel is
        // ready for the next message
        VideoConsultationActivity.getCameraCtrl(advisor.get()).openPanelFragment(LiveCategoryCtrl.LiveCategory.LIP_COLOR, null);
        waitInCall(() -> advisor.get().getSupportFragmentManager().getFragments().stream().anyMatch(CameraLipstickPanel.class::isInstance));
        View palettes = advisor.get().getSupportFragmentManager().getFragments().stream().filter(CameraLipstickPanel.class::isInstance)
                .findFirst().get().requireView().findViewById(R.id.livePanelMainMenuRecyclerView);
        waitInCall(() -> palettes.isShown() && ((android.view.ViewGroup) palettes).getChildCount() > 0);
        MessageBridge channel = advisor.get().getSupportFragmentManager().getFragments().stream()
                .filter(CameraLipstickPanel.class::isInstance).map(f -> ((LiveBaseFragment) f).doServerMessage).findFirst().get();
        View teachingSwitch = advisor.get().findViewById(R.id.teaching_mode_switch_button);
        assertTrue(teachingSwitch.isShown());
        assertTrue(channel.isReady());
        teachingSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonPositive).performClick();
        assertTrue(channel.hasPendingMessage());
        assertFalse(teachingSwitch.isEnabled());
        waitInCall(() -> customer.get().findViewById(R.id.teaching_mode_message_text).getVisibility() == View.VISIBLE);
        waitInCall(teachingSwitch::isEnabled);
        assertTrue(teachingSwitch.isActivated());
        assertTrue(channel.isReady());
        assertEquals(View.GONE, advisor.get().findViewById(R.id.teaching_mode_message_text).getVisibility());

        // the customer hangs up: both screens leave, and the customer's recording of the call is uploaded
        // (the device binds the upload service, as Android does; Robolectric binds a service only to a binder named for it)
        OneOnOneUploadRecordService uploads = Robolectric.setupService(OneOnOneUploadRecordService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OneOnOneUploadRecordService.class), uploads.onBind(null));
        customer.get().findViewById(R.id.hangup_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonNegative).performClick();
        waitInCall(() -> customer.get().isFinishing() && advisor.get().isFinishing());
        assertTrue(callUi(advisor).isCallEnded());
        String recording = meeting.callId + "-" + meeting.accountId + ".opus";
        waitInCall(() -> server.received().stream().anyMatch(r -> "PUT".equals(r.method) && r.path.endsWith("/" + recording)
                && new String(r.body, 0, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("OggS")));
        waitInCall(() -> !new java.io.File(Logger.getRecordDir(), recording).exists());
        customer.pause().stop().destroy();
        advisor.pause().stop().destroy();
        menu.pause().stop().destroy();
        assertFalse(VideoConsultationUtility.isInMeeting());

        // on her device, her calls with the advisor (her recents tab's row) hold the two looks she saved in the call
        AccountManager.signedIn(customerAccount.token, customerAccount.userInfo, AccountManager.AccountSource.EMAIL, "amy@bc.example");
        CallingHistoryActivity calls = Robolectric.buildActivity(CallingHistoryActivity.class,
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.CallingBrandWallTest.callsWithTheAdvisor("Rosy Brand (Rosy Brand)")).setup().get();
        eu.davidea.flexibleadapter.FlexibleAdapter<?> rows = (eu.davidea.flexibleadapter.FlexibleAdapter<?>)
                ((androidx.recyclerview.widget.RecyclerView) calls.findViewById(R.id.bc_flexible_recyclerview)).getAdapter();
        SavedLookHeaderItem[] savedLooks = new SavedLookHeaderItem[1];
        CommunityServer.waitFor(() -> rows.getCurrentItems().stream().anyMatch(item -> item instanceof SavedLookHeaderItem && (savedLooks[0] = (SavedLookHeaderItem) item) != null));
        int[] held = {-1};
        savedLooks[0].refresh().subscribe(adapter -> held[0] = adapter.getItemCount());
        CommunityServer.waitFor(() -> held[0] >= 0);
        assertEquals(2, held[0]);
    }

    @Test
    public void advisorPreviewsTheCallScreen() throws Exception {
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VideoConsultationCameraCtrl.getCameraPermissions().toArray(new String[0]));
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OneOnOnePreview.startMeetingPreview(from, "7001");

        ActivityController<VideoConsultationActivity> screen = openCallScreen(shadowOf(from).getNextStartedActivity());
        String previewMessage = screen.get().getString(R.string.enter_preview_mode_message);
        CommunityServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof w.dialogs.AlertDialog
                && previewMessage.equals(String.valueOf(((w.dialogs.AlertDialog) ShadowDialog.getLatestDialog()).messageParams.text)));
        assertEquals(View.GONE, screen.get().findViewById(R.id.hangup_button).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.bottomContainer).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        screen.get().findViewById(R.id.back_button).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertFalse(VideoConsultationUtility.isInMeeting());
    }
}
