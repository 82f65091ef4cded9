package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutionException;

import app.history.HistoryHeaderItem;
import app.preferences.OneOnOnePreferenceHelper;
import app.ids.ViewIds;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.controller.activity.RegisterActivity;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import consent.BipaConsentManager;
import consultation.MakeupControlMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ShopCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraLipstickPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPaletteAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.BAChatMenuActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CallOfferTest;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CallingHistoryActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CustomerListActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.OpenOneOnOneActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationUserActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.MeetingStates;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.history.SavedLookHeaderItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

/**
 * The calling wall of a country with two brands (app/bridatix CallingBrandWallFragment, the
 * two-brand layout, a customer in GB where the do server lists two brands), opened from home's
 * 1-on-1 tile: both brands' cards show, and calling the second brand opens the call screen for that
 * brand (the country's default brand as its fallback), whose advisor answers it, until the customer
 * hangs up; the call then stands in the customer's recents and history and in the advisor's
 * customers. A guest's call goes on to its page, where signing in or signing up keeps it. A customer's recents
 * tab, and her calls with an advisor.
 */
@RunWith(RobolectricTestRunner.class)
public class CallingBrandWallTest {

    @After
    public void signOut() throws Exception {
        AccountManager.clearAccount(true, false, "PRODUCTION").get();
    }

    /**
     * Ben, who never called before, calls Glow Brand, whose advisor Gina answers; her lipstick panel lists
     * the products of the brand's SKUs, and her taps on them in teaching mode put each live on Ben's camera;
     * Ben saves a look in the call and hangs up. His wall then has the recents tab with Gina, his calls with
     * her list today's call with both lipsticks (each row with its name and price) and the look, and Gina's customers
     * list him, her calls with him listing both lipsticks likewise, her stats counting the call.
     */
    @Test
    @Config(qualifiers = "w480dp-h640dp") // a phone whose screen has the camera's 3:4 shape (the shot's frame)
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

        ActivityController<VideoConsultationUserActivity> wall = wallFromHome();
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
        assertEquals("7002", meeting.consultId);

        // the call screen puts the call up for the brand; its advisor (Gina, on her own device, in no meeting
        // there) goes online on her menu, whose poll finds the call and answers it; the customer hangs up
        ActivityController<VideoConsultationActivity> customer = CallOfferTest.openCallScreen(call[0]);
        CommunityServer.waitFor(() -> CallOfferTest.callUi(customer).state instanceof MeetingStates.WaitingState);
        VideoConsultationUtility.current = VideoConsultationUtility.NOP;
        NetworkUser.SignInResult gina = CommunityServer.await(NetworkUser.signIn("gina@bc.example", "gina-pass"));
        AccountManager.signedIn(gina.token, gina.userInfo, AccountManager.AccountSource.EMAIL, "gina@bc.example");
        ActivityController<BAChatMenuActivity> menu = Robolectric.buildActivity(BAChatMenuActivity.class).setup();
        TextView status = menu.get().findViewById(R.id.status);
        CommunityServer.waitFor(() -> menu.get().getString(R.string.offline).equals(status.getText().toString()));
        menu.get().findViewById(R.id.btnSwitchOnlineStatus).performClick();
        Intent[] taken = new Intent[1];
        CallOfferTest.waitInCall(() -> (taken[0] = shadowOf(menu.get()).getNextStartedActivity()) != null);
        OpenOneOnOneActivity open = Robolectric.buildActivity(OpenOneOnOneActivity.class, taken[0]).setup().get();
        ActivityController<VideoConsultationActivity> advisor = CallOfferTest.openCallScreen(shadowOf(open).getNextStartedActivity());
        assertEquals("7002", CallOfferTest.callUi(advisor).meetingInfo.consultId);
        CallOfferTest.waitInCall(() -> CallOfferTest.callUi(customer).state instanceof MeetingStates.InCallState
                && CallOfferTest.callUi(advisor).state instanceof MeetingStates.InCallState);

        // Gina puts the brand's Velvet Rose live on Ben's camera
        CameraLipstickPanel panel = velvetRoseLive(customer, advisor);
        CameraPaletteAdapter palettes = panel.getPaletteAdapter();
        LiveMakeupCtrl live = VideoConsultationActivity.getCameraCtrl(customer.get()).getMakeupCamCtrl().getLiveMakeupCtrl();
        Camera.Size size = live.camera.getParameters().getPreviewSize();

        // then she taps the brand's other lipstick, Velvet Matte: it goes live on Ben's camera in its place, acked
        int[] acks = new int[1];
        CallOfferTest.callUi(advisor).addMessageListener(MakeupControlMessage.class, new MessageHelper.MessageListener<MakeupControlMessage>() {
            @Override
            public void onAckReceive(MakeupControlMessage message) {
                acks[0]++;
            }

            @Override
            public void onMessageReceive(MakeupControlMessage message) {
            }
        });
        int velvetMatte = palettes.indexOfGuid("demo_lipstick_red");
        panel.getPaletteListView().scrollToPosition(velvetMatte);
        CallOfferTest.waitInCall(() -> panel.getPaletteListView().findViewHolderForAdapterPosition(velvetMatte) != null);
        View matteRow = panel.getPaletteListView().findViewHolderForAdapterPosition(velvetMatte).itemView;
        assertTrue(matteRow.isShown());
        matteRow.performClick();
        CallOfferTest.waitInCall(() -> acks[0] == 1 && panel.doServerMessage.isReady());
        assertEquals("demo_lipstick_red", LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK));

        // Ben takes a shot: it is saved as a look of his, kept for the advisor who answered
        AccountManager.signedIn(user.token, user.userInfo, AccountManager.AccountSource.EMAIL, "ben@bc.example");
        shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        customer.get().findViewById(R.id.capture_button).performClick();
        CallOfferTest.waitInCall(() -> CallOfferTest.callUi(customer).savedLookPaths.size() == 1);
        String look = CallOfferTest.callUi(customer).savedLookPaths.get(0);

        customer.get().findViewById(R.id.hangup_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonNegative).performClick();
        CallOfferTest.waitInCall(() -> customer.get().isFinishing() && advisor.get().isFinishing());
        customer.pause().stop().destroy();
        advisor.pause().stop().destroy();
        menu.pause().stop().destroy();

        // Ben's wall now has the recents tab with Gina; his calls with her: today's call with the two lipsticks put
        // live in it (brand, name and price, as the store's catalog gives them), and the look he saved in it, which a
        // tap opens in the shop camera
        CallingHistoryActivity calls = Robolectric.buildActivity(CallingHistoryActivity.class, callsWithTheAdvisor("Gina (Glow Brand)")).setup().get();
        RecyclerView callRows = calls.findViewById(R.id.bc_flexible_recyclerview);
        eu.davidea.flexibleadapter.FlexibleAdapter<?> rows = (eu.davidea.flexibleadapter.FlexibleAdapter<?>) callRows.getAdapter();
        CommunityServer.waitFor(() -> rows.getCurrentItems().stream().filter(item -> item.getClass() == HistoryHeaderItem.class).count() == 1
                && rows.getCurrentItems().stream().anyMatch(SavedLookHeaderItem.class::isInstance) && rowsReading(callRows, "Demo Cosmetics") == 2);
        assertEquals(BOTH_LIPSTICKS, productRows(callRows));
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getItem(i) instanceof SavedLookHeaderItem) callRows.scrollToPosition(i + 1);
        }
        CommunityServer.waitFor(() -> {
            RecyclerView looks = calls.findViewById(R.id.saved_looks_recycler_view);
            return looks != null && looks.getChildCount() == 1 && looks.getChildAt(0).isShown();
        });
        ((RecyclerView) calls.findViewById(R.id.saved_looks_recycler_view)).getChildAt(0).performClick();
        Intent opened = shadowOf(calls).getNextStartedActivity();
        assertEquals(ShopCameraActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(look, opened.getStringExtra("Guid"));

        // Gina's customers list Ben, her calls with him list the two lipsticks, and her stats count the call
        AccountManager.signedIn(gina.token, gina.userInfo, AccountManager.AccountSource.EMAIL, "gina@bc.example");
        ActivityController<BAChatMenuActivity> ginasMenu = Robolectric.buildActivity(BAChatMenuActivity.class).setup();
        View customersButton = ginasMenu.get().findViewById(R.id.btnCustomerList);
        CommunityServer.waitFor(() -> customersButton.getVisibility() == View.VISIBLE);
        customersButton.performClick();
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class, shadowOf(ginasMenu.get()).getNextStartedActivity()).setup().get();
        CommunityServer.waitFor(() -> AdvisorConsoleTest.rowShowing(customers.findViewById(R.id.bc_flexible_recyclerview), "Ben") != null);
        AdvisorConsoleTest.rowShowing(customers.findViewById(R.id.bc_flexible_recyclerview), "Ben").performClick();
        CallingHistoryActivity ginasCalls = Robolectric.buildActivity(CallingHistoryActivity.class, shadowOf(customers).getNextStartedActivity()).setup().get();
        CommunityServer.waitFor(() -> rowsReading(ginasCalls.findViewById(R.id.bc_flexible_recyclerview), "Demo Cosmetics") == 2);
        assertEquals(BOTH_LIPSTICKS, productRows(ginasCalls.findViewById(R.id.bc_flexible_recyclerview)));
        assertEquals(Long.valueOf(1), CommunityServer.await(DoNetworkUser.getStats(gina.userInfo.id)).getResult().getCallCount());
        ginasMenu.pause().stop().destroy();
    }

    /**
     * A customer who is not signed in (in GB) calls the second brand of his wall from home's 1-on-1 tile: past the age
     * prompt, the call goes up as a guest's (the account the server gave for the call), the brand's advisor answers it and
     * puts Velvet Rose live, and he hangs up: his screen goes on to the call's page, with the advisor, the product and the
     * register panel. Signing in there with his own account keeps the call for him: his calls with the advisor list it. The
     * server gives the call to no one with a wrong guest token.
     */
    @Test
    @Config(qualifiers = "en-rGB-w360dp-h640dp-xhdpi") // the README's phone (RunApp's)
    public void aGuestCallsTheBrandOfTheWall() throws Exception {
        ActivityController<CallingHistoryActivity> page = guestCallEnds(true);
        // the register panel's "have an account": he signs in as Ben, and the call is his; a wrong guest token is refused the call
        keepsTheCall(page, R.id.bc_have_an_account, "ben@bc.example", "ben-pass", null);
        ExecutionException refused = assertThrows(ExecutionException.class, () -> CommunityServer.await(DoNetworkCall.bindGuestCall(
                AccountManager.getAccountToken(), "not-the-guest-token", page.get().getIntent().getStringExtra("GuestCallId"))));
        assertEquals(401, ((PromisedTask.TaskError) refused.getCause()).errorCode);
    }

    /**
     * As a guest's call above, ended by the advisor: his screen goes on to the call's page all the same. There he signs up
     * with e-mail (a new address, a password and his birthday), and the call is kept for his new account.
     */
    @Test
    @Config(qualifiers = "en-rGB-w360dp-h640dp-xhdpi") // the README's phone (RunApp's)
    public void anAdvisorEndsAGuestsCallAndHeSignsUp() throws Exception {
        keepsTheCall(guestCallEnds(false), R.id.bc_email_login, "dan@bc.example", "dan-pass", "1993-02-11");
    }

    /**
     * On a guest's call page, the register panel's button opens the form; filled in (the birthday when signing up), it signs
     * him in and the call is bound to him (the panel goes): his recents tab lists Gina, and his calls with her the call with
     * Velvet Rose.
     */
    private static void keepsTheCall(ActivityController<CallingHistoryActivity> page, int button, String email, String password,
                                     String birthDay) throws Exception {
        View panelButton = page.get().findViewById(button);
        assertTrue(panelButton.isShown());
        panelButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(page.get()).getNextStartedActivityForResult();
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        form.emailView.setText(email);
        form.passwordView.setText(password);
        if (birthDay != null) form.birthdayView.setText(birthDay);
        form.findViewById(R.id.register_accept_btn).performClick();
        CommunityServer.waitFor(form::isFinishing);
        shadowOf(page.get()).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        CommunityServer.waitFor(() -> !page.get().findViewById(R.id.register_bc_panel).isShown());

        CallingHistoryActivity calls = Robolectric.buildActivity(CallingHistoryActivity.class, callsWithTheAdvisor("Gina (Glow Brand)")).setup().get();
        CommunityServer.waitFor(() -> rowsReading(calls.findViewById(R.id.bc_flexible_recyclerview), "Demo Cosmetics") == 1);
    }

    /**
     * A guest's call with the wall's second brand (Glow Brand), which Gina answers and where she puts Velvet Rose live, ended
     * by the guest (guestHangsUp) or by her; on his device (no one signed in), the page his call screen went on to.
     */
    private static ActivityController<CallingHistoryActivity> guestCallEnds(boolean guestHangsUp) throws Exception {
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        new BipaConsentManager().setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VideoConsultationCameraCtrl.getCameraPermissions().toArray(new String[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        ActivityController<VideoConsultationUserActivity> wall = wallFromHome();
        View[] callNow = new View[1];
        CommunityServer.waitFor(() -> (callNow[0] = wall.get().findViewById(R.id.btnBrandCallSecondary)) != null && callNow[0].isShown() && callNow[0].hasOnClickListeners());
        callNow[0].performClick();
        // the age prompt: he is of age
        android.app.Dialog age = ShadowDialog.getLatestDialog();
        age.findViewById(R.id.check_yes).performClick();
        age.findViewById(R.id.agree_btn).performClick();
        Intent[] call = new Intent[1];
        CommunityServer.waitFor(() -> (call[0] = shadowOf(wall.get()).getNextStartedActivity()) != null);
        MeetingInfo meeting = call[0].getParcelableExtra("MEETING_INFO");
        assertTrue(meeting.isGuest);
        assertEquals("7002", meeting.consultId);
        ActivityController<VideoConsultationActivity> guest = CallOfferTest.openCallScreen(call[0]);
        CommunityServer.waitFor(() -> CallOfferTest.callUi(guest).state instanceof MeetingStates.WaitingState);

        // the brand's advisor, on her own device, goes online on her menu, whose poll finds the call and answers it
        VideoConsultationUtility.current = VideoConsultationUtility.NOP;
        NetworkUser.SignInResult gina = CommunityServer.await(NetworkUser.signIn("gina@bc.example", "gina-pass"));
        AccountManager.signedIn(gina.token, gina.userInfo, AccountManager.AccountSource.EMAIL, "gina@bc.example");
        ActivityController<BAChatMenuActivity> menu = Robolectric.buildActivity(BAChatMenuActivity.class).setup();
        TextView status = menu.get().findViewById(R.id.status);
        CommunityServer.waitFor(() -> menu.get().getString(R.string.offline).equals(status.getText().toString()));
        menu.get().findViewById(R.id.btnSwitchOnlineStatus).performClick();
        Intent[] taken = new Intent[1];
        CallOfferTest.waitInCall(() -> (taken[0] = shadowOf(menu.get()).getNextStartedActivity()) != null);
        OpenOneOnOneActivity open = Robolectric.buildActivity(OpenOneOnOneActivity.class, taken[0]).setup().get();
        ActivityController<VideoConsultationActivity> advisor = CallOfferTest.openCallScreen(shadowOf(open).getNextStartedActivity());
        CallOfferTest.waitInCall(() -> CallOfferTest.callUi(guest).state instanceof MeetingStates.InCallState
                && CallOfferTest.callUi(advisor).state instanceof MeetingStates.InCallState);
        assertEquals(View.VISIBLE, guest.get().findViewById(R.id.call_duration).getVisibility());

        velvetRoseLive(guest, advisor);
        (guestHangsUp ? guest : advisor).get().findViewById(R.id.hangup_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonNegative).performClick();
        CallOfferTest.waitInCall(() -> guest.get().isFinishing() && advisor.get().isFinishing());
        Intent next = shadowOf(guest.get()).getNextStartedActivity();
        guest.pause().stop().destroy();
        advisor.pause().stop().destroy();
        menu.pause().stop().destroy();

        AccountManager.clearAccount(true, false, "PRODUCTION").get();
        assertEquals(CallingHistoryActivity.class.getName(), next.getComponent().getClassName());
        // the store answers the product's details late: only once the page's register panel is up
        java.util.Map<String, localserver.Handler> routes = localserver.LocalServer.start().routes;
        localserver.Handler details = routes.get("/service/V2/getProductsByGuids");
        java.util.concurrent.CountDownLatch panelUp = new java.util.concurrent.CountDownLatch(1);
        routes.put("/service/V2/getProductsByGuids", (request, server) -> {
            panelUp.await(30, java.util.concurrent.TimeUnit.SECONDS);
            return details.handle(request, server);
        });
        ActivityController<CallingHistoryActivity> page = Robolectric.buildActivity(CallingHistoryActivity.class, next).setup();
        RecyclerView rows = page.get().findViewById(R.id.bc_flexible_recyclerview);
        try {
            CallOfferTest.waitInCall(() -> page.get().findViewById(R.id.register_bc_panel).isShown());
            panelUp.countDown();
            // as the page lays itself out, the product's row shows in the list, with its name and price
            CallOfferTest.waitInCall(() -> java.util.stream.IntStream.range(0, rows.getChildCount()).mapToObj(rows::getChildAt).anyMatch(row ->
                    row.getHeight() > 0 && row.getBottom() <= rows.getHeight() && java.util.stream.IntStream.of(R.id.shopping_description, R.id.shopping_price)
                            .allMatch(id -> row.findViewById(id) != null && row.findViewById(id).isShown() && ((TextView) row.findViewById(id)).length() > 0)));
        } finally {
            routes.put("/service/V2/getProductsByGuids", details);
        }
        CallOfferTest.waitInCall(() -> rowsReading(rows, "Gina") == 1 && rowsReading(rows, "Demo Cosmetics") == 1
                && page.get().findViewById(R.id.register_bc_panel).isShown());
        // the dollar's symbol is the stored locale's (US$ on a fresh GB install, $ once a US one is kept)
        assertEquals(1, productRows(rows).size());
        assertTrue(productRows(rows).get(0).matches("Demo Cosmetics \\| Velvet Rose Lipstick \\| USD(US)?\\$18\\.00 \\| (US)?\\$22\\.00"));
        return page;
    }

    /**
     * In the call, the customer's camera is on; once the brand's products are in, the advisor's category strip shows, and its
     * lip colour opens her lipstick panel, which lists the products of the brand's SKUs (the store catalog's Velvet Rose, its
     * price asked by its SKU item); in teaching mode (her panel's switch, acked by the customer's screen) she taps Velvet Rose:
     * it goes live on the customer's camera, whose screen acks it. Her panel.
     */
    private static CameraLipstickPanel velvetRoseLive(ActivityController<VideoConsultationActivity> customer,
                                                      ActivityController<VideoConsultationActivity> advisor) throws Exception {
        VideoConsultationCameraCtrl camera = VideoConsultationActivity.getCameraCtrl(customer.get());
        camera.surfaceCreated(((SurfaceView) customer.get().findViewById(R.id.cameraGLSurfaceView)).getHolder());
        LiveMakeupCtrl live = camera.getMakeupCamCtrl().getLiveMakeupCtrl();
        CallOfferTest.waitInCall(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);

        LiveCategoryCtrl strip = VideoConsultationActivity.getCameraCtrl(advisor.get()).categoryCtrl;
        int lipColor = strip.categoryAdapter.indexOfCategory(LiveCategoryCtrl.LiveCategory.LIP_COLOR);
        CallOfferTest.waitInCall(() -> {
            strip.categoryRecyclerView.scrollToPosition(lipColor);
            RecyclerView.ViewHolder row = strip.categoryRecyclerView.findViewHolderForAdapterPosition(lipColor);
            return row != null && row.itemView.isShown() && VideoConsultationUtility.getCurrentInstance().getLiveCategorySet().contains(LiveCategoryCtrl.LiveCategory.LIP_COLOR);
        });
        strip.categoryRecyclerView.findViewHolderForAdapterPosition(lipColor).itemView.performClick();
        CameraLipstickPanel[] panel = new CameraLipstickPanel[1];
        CallOfferTest.waitInCall(() -> advisor.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CameraLipstickPanel
                && (panel[0] = (CameraLipstickPanel) f).getPaletteAdapter() != null && panel[0].getPaletteAdapter().indexOfGuid("sku_lipstick_velvet_rose_01") > 0
                && panel[0].getPaletteAdapter().indexOfGuid("demo_lipstick_red") > 0));
        CameraPaletteAdapter palettes = panel[0].getPaletteAdapter();
        int velvetRose = palettes.indexOfGuid("sku_lipstick_velvet_rose_01");
        assertEquals("sku_lipstick_velvet_rose", palettes.getItem(velvetRose).getPaletteItem().getSkuGuid());
        CallOfferTest.waitInCall(() -> palettes.productMap != null && palettes.productMap.containsKey("sku_lipstick_velvet_rose_01"));
        assertEquals("Velvet Rose Lipstick", palettes.productMap.get("sku_lipstick_velvet_rose_01").productName);

        View teachingSwitch = advisor.get().findViewById(R.id.teaching_mode_switch_button);
        teachingSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonPositive).performClick();
        CallOfferTest.waitInCall(() -> teachingSwitch.isEnabled() && teachingSwitch.isActivated());
        assertFalse(live.getFilter().isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK));
        View row = panel[0].getPaletteListView().findViewHolderForAdapterPosition(velvetRose).itemView;
        assertTrue(row.isShown());
        row.performClick();
        CallOfferTest.waitInCall(() -> live.getFilter().isFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK)
                && panel[0].doServerMessage.isReady());
        assertEquals("sku_lipstick_velvet_rose_01", LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK));
        return panel[0];
    }

    /** Home's 1-on-1 tile (the customer's) opens the calling wall. */
    private static ActivityController<VideoConsultationUserActivity> wallFromHome() throws Exception {
        LauncherActivity home = AppStart.home();
        View tile = home.findViewById(R.id.oneOnOne);
        CommunityServer.waitFor(() -> tile.isShown() && tile.hasOnClickListeners());
        tile.performClick();
        ActivityController<VideoConsultationUserActivity>[] shown = new ActivityController[1];
        CommunityServer.waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) {
                assertEquals(VideoConsultationUserActivity.class.getName(), next.getComponent().getClassName());
                shown[0] = Robolectric.buildActivity(VideoConsultationUserActivity.class, next).setup();
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /**
     * Amy, who called the brand's advisor before, gets the recents tab; it lists the advisor, and
     * tapping him opens her calls with him (CallingHistoryActivity: one dated entry a past call),
     * and the two looks she saved with him in a row; a tap on one opens it live in the shop camera.
     */
    @Test
    public void aCustomerOpensHerCallsWithAnAdvisorFromTheRecentsTab() throws Exception {
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        NetworkUser.SignInResult user = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        AccountManager.signedIn(user.token, user.userInfo, AccountManager.AccountSource.EMAIL, "amy@bc.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // her looks saved with the advisor (1003), kept as the history reads them (SavedLookStore)
        String[] saved = {savedLook("Rose", "lip-rose"), savedLook("Plum", "lip-plum")};
        CommunityServer.await(java.util.concurrent.ForkJoinPool.commonPool().submit(() -> {
            for (String look : saved) OneOnOnePreferenceHelper.SavedLookStore.addSavedLook(1003, look);
        }));

        Intent history = callsWithTheAdvisor("Rosy Brand (Rosy Brand)");

        java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(thrown::add);
        CallingHistoryActivity calls = Robolectric.buildActivity(CallingHistoryActivity.class, history).setup().get();
        RecyclerView callRows = calls.findViewById(R.id.bc_flexible_recyclerview);
        CommunityServer.waitFor(() -> {
            int dated = 0;
            for (Object item : ((eu.davidea.flexibleadapter.FlexibleAdapter<?>) callRows.getAdapter()).getCurrentItems()) {
                dated += item.getClass() == HistoryHeaderItem.class ? 1 : 0;
            }
            return dated == 2;
        });
        // the saved looks section (SavedLookHeaderItem) holds the page's barrier
        assertTrue(calls.findViewById(R.id.barrierView) instanceof w.BarrierView);
        // its saved looks were loaded and the list told of them on the main thread: nothing thrown
        io.reactivex.plugins.RxJavaPlugins.reset();
        assertTrue(String.valueOf(thrown), thrown.isEmpty());
        // scrolled down to the section (below the advisor's card), both saved looks show in its row, the last saved first
        eu.davidea.flexibleadapter.FlexibleAdapter<?> rows = (eu.davidea.flexibleadapter.FlexibleAdapter<?>) callRows.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getItem(i) instanceof SavedLookHeaderItem) callRows.scrollToPosition(i + 1);
        }
        CommunityServer.waitFor(() -> {
            RecyclerView looks = calls.findViewById(R.id.saved_looks_recycler_view);
            return looks != null && looks.getChildCount() == 2 && looks.getChildAt(0).isShown() && looks.getChildAt(1).isShown();
        });
        RecyclerView looks = calls.findViewById(R.id.saved_looks_recycler_view);
        looks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // a tap on it opens it in the shop camera, live
        Intent opened = shadowOf(calls).getNextStartedActivity();
        assertEquals(ShopCameraActivity.class.getName(), opened.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(ShopCameraActivity.class, opened).setup().get();
        camera.cameraCtrl.surfaceCreated(((SurfaceView) camera.findViewById(R.id.cameraGLSurfaceView)).getHolder());
        CommunityServer.waitFor(() -> "lip-plum".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)));
    }

    /** Her recents tab on the calling wall lists the advisor she called (as "name (brand)"); tapping him opens her calls with him. */
    public static Intent callsWithTheAdvisor(String advisorAndBrand) throws Exception {
        ActivityController<VideoConsultationUserActivity> wall = Robolectric.buildActivity(VideoConsultationUserActivity.class).setup();
        CommunityServer.waitFor(() -> wall.get().tabLayout.getTabCount() == 2 && wall.get().tabLayout.getTabAt(1).view.isShown());
        wall.get().tabLayout.getTabAt(1).view.performClick();
        View[] advisor = new View[1];
        CommunityServer.waitFor(() -> {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            wall.get().findViewById(R.id.userPageViewPager).findViewsWithText(found, advisorAndBrand, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty() && (advisor[0] = found.get(0)).isShown();
        });
        advisor[0].performClick();
        Intent history = shadowOf(wall.get()).getNextStartedActivity();
        assertEquals(CallingHistoryActivity.class.getName(), history.getComponent().getClassName());
        wall.pause().stop().destroy();
        return history;
    }

    /** How many rows of the list (laid out on a phone's screen) read the text. */
    private static int rowsReading(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            rows += found.isEmpty() ? 0 : 1;
        }
        return rows;
    }

    /** The rows of the two lipsticks put live in the call, as a history shows them: brand, name, price and list price. */
    private static final java.util.List<String> BOTH_LIPSTICKS = java.util.Arrays.asList(
            "Demo Cosmetics | Velvet Rose Lipstick | USD$18.00 | $22.00", "Demo Cosmetics | Velvet Matte Lipstick | USD$16.00");

    /** The texts each product row of the list (laid out on a phone's screen) shows, joined by " | ". */
    private static java.util.List<String> productRows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.StringJoiner shown = new java.util.StringJoiner(" | ");
            for (int id : new int[]{R.id.shopping_title, R.id.shopping_description, R.id.shopping_price, R.id.shopping_price_strikethrough}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null && text.isShown() && text.length() > 0) shown.add(text.getText());
            }
            if (list.getChildAt(i).findViewById(R.id.shopping_title) != null) rows.add(shown.toString());
        }
        return rows;
    }

    /** A look saved as the call's save button leaves it (a lipstick in the palette given). */
    private static String savedLook(String name, String palette) throws Exception {
        MakeupLookSettings look = new MakeupLookSettings();
        look.setLipstickSetting(new MakeupLookSettings.LipColorSetting(null, "lip-pattern", palette, null,
                java.util.Collections.singletonList(new YMKPrimitiveData.ColorData(android.graphics.Color.RED, 60)), 60, 0, null));
        return new java.io.File(TemplateUtils.saveLookTemplate(look, PanelDataCenter.SupportMode.ALL, "", name, null,
                NetworkTaskHelper.INSTANCE.createContext(), "")).getName().replace(".zip", "");
    }
}
