/*
 * Signs an advisor in against the community server and drives her console through real activities,
 * following each started intent by building the next activity from it. The signed-in account in
 * AccountManager is the shared state: signInTheAdvisor must run before any activity is built, and
 * signOut clears it after every test. Asynchronous results are awaited by CommunityServer.waitFor
 * polling a condition on view state, never by fixed delays. rowShowing is package-visible because
 * the brand wall test reuses it to find rows by text.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryHeaderItem;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;

import consent.BipaConsentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.BAChatMenuActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CallingHistoryActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CustomerListActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;

/**
 * The advisor's console: the advisor's menu (BAChatMenuActivity) switches the advisor online and
 * offline for calls; its customer list button shows
 * once the consultation server lists customers; it opens the customer list (CustomerListActivity),
 * and tapping a customer opens the calls with that customer (CallingHistoryActivity), one dated
 * entry a call, from the server's call history.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvisorConsoleTest {

    /**
     * Runs after each test, failing ones too; get() blocks until the account is cleared so the
     * next test starts signed out.
     */
    @After
    public void signOut() throws Exception {
        AccountManager.clearAccount(true, false, "PRODUCTION").get();
    }

    /**
     * Order matters: the server must be up and networking enabled before signing in, and the
     * returned token must reach AccountManager before any activity reads the account.
     */
    private static void signInTheAdvisor() throws Exception {
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        // await blocks until the sign-in task completes and returns its result.
        NetworkUser.SignInResult user = CommunityServer.await(NetworkUser.signIn("brand@bc.example", "brand-pass"));
        AccountManager.signedIn(user.token, user.userInfo, AccountManager.AccountSource.EMAIL, "brand@bc.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The menu greets the advisor by name with her brand, its hint true offline and online; its switch puts her online (taking calls) at the server, and offline again. */
    @Test
    public void advisorGoesOnlineAndOffline() throws Exception {
        signInTheAdvisor();
        // Only this test agrees to BIPA consent and grants the call camera's permissions before
        // the menu is built.
        new BipaConsentManager().setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VideoConsultationCameraCtrl.getCameraPermissions().toArray(new String[0]));
        ActivityController<BAChatMenuActivity> menu = Robolectric.buildActivity(BAChatMenuActivity.class).setup();
        TextView status = menu.get().findViewById(R.id.status);
        // Status strings are read from resources so the comparisons follow the running locale.
        String online = menu.get().getString(R.string.online);
        String offline = menu.get().getString(R.string.offline);
        // The status is polled until it reads offline, the starting state the toggle below is
        // checked from.
        CommunityServer.waitFor(() -> offline.equals(status.getText().toString()));
        assertEquals("Hi Rosy Brand", ((TextView) menu.get().findViewById(R.id.greeting)).getText().toString());
        assertEquals("Beauty adviser of Rosy Brand", ((TextView) menu.get().findViewById(R.id.hostName)).getText().toString());
        TextView hint = menu.get().findViewById(R.id.chatMenuHint);
        String prompt = "Customers can call you while you are online.";
        assertEquals(prompt, hint.getText().toString());

        // The first click should turn her online; besides the status text, the server is asked
        // directly through isBA for id 1003 so the UI alone cannot pass the check.
        menu.get().findViewById(R.id.btnSwitchOnlineStatus).performClick();
        CommunityServer.waitFor(() -> online.equals(status.getText().toString()));
        assertTrue(CommunityServer.await(DoNetworkBA.isBA(1003L, true)).getResult().isActive());
        assertEquals(prompt, hint.getText().toString());

        // A second click toggles back, and the server must then report her inactive.
        menu.get().findViewById(R.id.btnSwitchOnlineStatus).performClick();
        CommunityServer.waitFor(() -> offline.equals(status.getText().toString()));
        assertFalse(CommunityServer.await(DoNetworkBA.isBA(1003L, true)).getResult().isActive());
        // Tearing down the menu ends its lifecycle-bound work before the account is cleared in
        // signOut.
        menu.pause().stop().destroy();
    }

    @Test
    public void advisorOpensACustomersCallHistory() throws Exception {
        signInTheAdvisor();
        ActivityController<BAChatMenuActivity> menu = Robolectric.buildActivity(BAChatMenuActivity.class).setup();
        View customersButton = menu.get().findViewById(R.id.btnCustomerList);
        CommunityServer.waitFor(() -> customersButton.getVisibility() == View.VISIBLE);
        customersButton.performClick();
        Intent list = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(CustomerListActivity.class.getName(), list.getComponent().getClassName());

        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class, list).setup().get();
        RecyclerView customerRows = customers.findViewById(R.id.bc_flexible_recyclerview);
        // A one-element array lets the lambda store the row it found, since a lambda cannot assign
        // a local; the condition waits until both customers' rows are laid out and keeps the
        // second one to tap.
        View[] amy = new View[1];
        CommunityServer.waitFor(() -> rowShowing(customerRows, "Cara") != null && (amy[0] = rowShowing(customerRows, "Amy")) != null);
        amy[0].performClick();
        Intent history = shadowOf(customers).getNextStartedActivity();
        assertEquals(CallingHistoryActivity.class.getName(), history.getComponent().getClassName());

        CallingHistoryActivity calls = Robolectric.buildActivity(CallingHistoryActivity.class, history).setup().get();
        RecyclerView callRows = calls.findViewById(R.id.bc_flexible_recyclerview);
        // The call history must show the customer's row and exactly two HistoryHeaderItem entries.
        CommunityServer.waitFor(() -> rowShowing(callRows, "Amy") != null && headers(callRows) == 2);
        menu.pause().stop().destroy();
    }

    /** The list row (a customer, or the history's header) whose text reads the name. */
    static View rowShowing(RecyclerView list, String name) {
        // Measuring and laying out at an exact 1080 by 1920 makes the RecyclerView create child
        // views for the rows that fit; only those children are searched, so a row beyond that
        // height yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // TextView matching in findViewsWithText is case-insensitive containment, so a longer
            // text that includes the name also matches.
            row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return row;
            }
        }
        // Null means no laid-out row has the text yet, which waitFor callers treat as keep
        // polling.
        return null;
    }

    /** How many dated call entries the history shows. */
    private static int headers(RecyclerView list) {
        // Unlike rowShowing, this counts over all the adapter's current items, laid out or not;
        // the cast assumes the list uses a FlexibleAdapter.
        eu.davidea.flexibleadapter.FlexibleAdapter<?> adapter = (eu.davidea.flexibleadapter.FlexibleAdapter<?>) list.getAdapter();
        int count = 0;
        for (Object item : adapter.getCurrentItems()) {
            if (item instanceof HistoryHeaderItem) {
                count++;
            }
        }
        return count;
    }
}
