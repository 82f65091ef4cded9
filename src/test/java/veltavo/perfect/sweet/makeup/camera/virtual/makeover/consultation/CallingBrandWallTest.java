package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;

import consent.BipaConsentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationUserActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

/**
 * The calling wall of a country with two brands (app/bridatix CallingBrandWallFragment, the
 * two-brand layout, a customer in GB where the do server lists two brands): both brands' cards
 * show, and calling the second brand opens the call screen for that brand (the country's default
 * brand as its fallback).
 */
@RunWith(RobolectricTestRunner.class)
public class CallingBrandWallTest {

    @After
    public void signOut() throws Exception {
        AccountManager.clearAccount(true, false, "PRODUCTION").get();
    }

    @Test
    public void aCustomerCallsTheSecondBrandOfTheWall() throws Exception {
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        NetworkUser.SignInResult user = CommunityServer.await(NetworkUser.signIn("ben@bc.example", "ben-pass"));
        AccountManager.signedIn(user.token, user.userInfo, AccountManager.AccountSource.EMAIL, "ben@bc.example");
        new BipaConsentManager().setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VideoConsultationCameraCtrl.getCameraPermissions().toArray(new String[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ActivityController<VideoConsultationUserActivity> wall = Robolectric.buildActivity(VideoConsultationUserActivity.class).setup();
        CommunityServer.waitFor(() -> wall.get().findViewById(R.id.btnBrandCallSecondary) != null
                && wall.get().findViewById(R.id.btnBrandCallSecondary).hasOnClickListeners());
        assertEquals("Rosy Brand", ((TextView) wall.get().findViewById(R.id.mainBrandName)).getText().toString());
        assertEquals("Glow Brand", ((TextView) wall.get().findViewById(R.id.secondaryBrandName)).getText().toString());
        assertEquals(View.VISIBLE, wall.get().findViewById(R.id.secondaryCallNow).getVisibility());

        wall.get().findViewById(R.id.btnBrandCallSecondary).performClick();
        Intent[] call = new Intent[1];
        CommunityServer.waitFor(() -> (call[0] = shadowOf(wall.get()).getNextStartedActivity()) != null);
        MeetingInfo meeting = call[0].getParcelableExtra("MEETING_INFO");
        assertEquals(VideoConsultationActivity.class.getName(), call[0].getComponent().getClassName());
        assertEquals("7002", meeting.brandIds);
        assertEquals("7001", meeting.defaultBrandId);
        assertEquals("Glow Brand", meeting.avatarName);
    }
}
