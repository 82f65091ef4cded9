package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;

import localserver.endpoints.DoServerEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

/**
 * A customer's call waiting for a brand is offered to the brand's advisor: BAChatMenuActivity's
 * CallPollingTask finds it on the consultation server and takes it, the advisor's call screen
 * opens in that call, and closing the screen leaves the meeting. (The caller's side that puts the
 * call up, and the in-call screen that hangs up, are not in the first commit: see the README.)
 */
@RunWith(RobolectricTestRunner.class)
public class CallOfferTest {

    @After
    public void signOut() throws Exception {
        AccountManager.clearAccount(true, false, "PRODUCTION").get();
    }

    @Test
    public void waitingCallIsTakenByTheAdvisor() throws Exception {
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        String callId = CommunityServer.await(DoNetworkCall.requestCallId()).getCallId();
        DoServerEndpoints.offerCall(callId, 7001);
        NetworkUser.SignInResult advisor = CommunityServer.await(NetworkUser.signIn("brand@bc.example", "brand-pass"));
        AccountManager.signedIn(advisor.token, advisor.userInfo, AccountManager.AccountSource.EMAIL, "brand@bc.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        ActivityController<BAChatMenuActivity> menu = Robolectric.buildActivity(BAChatMenuActivity.class).setup();
        Intent[] taken = new Intent[1];
        CommunityServer.waitFor(() -> (taken[0] = shadowOf(menu.get()).getNextStartedActivity()) != null);
        MeetingInfo meeting = taken[0].getParcelableExtra("MEETING_INFO");
        assertEquals(callId, meeting.callId);
        assertTrue(meeting.isBA);

        OpenOneOnOneActivity open = Robolectric.buildActivity(OpenOneOnOneActivity.class, taken[0]).setup().get();
        ActivityController<VideoConsultationActivity> screen =
                Robolectric.buildActivity(VideoConsultationActivity.class, shadowOf(open).getNextStartedActivity()).setup();
        assertFalse(screen.get().isFinishing());
        assertTrue(VideoConsultationUtility.isInMeeting());

        screen.pause().stop().destroy();
        menu.pause().stop().destroy();
        assertFalse(VideoConsultationUtility.isInMeeting());
    }
}
