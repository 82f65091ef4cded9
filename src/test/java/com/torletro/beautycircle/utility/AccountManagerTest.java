/*
 * Drives AccountManager's static state through one ordered sequence: a token request while signed
 * out and then cancelled, a second request answered by signedIn, a request made while signed in,
 * and a sign-out. Every callback from recordTo appends to one shared list, so the list's final
 * order is what the test checks. The steps must run in this order because each one starts from the
 * state the previous one left.
 */
package com.torletro.beautycircle.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvivel.model.network.account.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login prompt screens use to get an account token: signed out, it opens the sign-in screen
 * and hands the token over once signed in (or tells of the cancel); signed in, it answers at once;
 * signing out clears the account and tells the user-info listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Turns each outcome into a string on the given list, "token " plus the token or "cancel", so
     * a whole run can be compared with one toString.
     */
    private static AccountManager.LoginCallback recordTo(List<String> events) {
        return new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(String accountToken) {
                events.add("token " + accountToken);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        };
    }

    @Test
    public void tokenRequestWaitsForSignIn_cancelAndSignOutAreTold() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        List<UserInfo> seen = new ArrayList<>();
        AccountManager.addUserInfoListener(seen::add);

        AccountManager.requestAccountToken(screen, "Comment", recordTo(events));
        // Ending the login this way makes the pending prompt report cancel, as the next assertion
        // shows.
        AccountManager.loginEnded(true, 0);
        assertEquals("[cancel]", events.toString());

        AccountManager.requestAccountToken(screen, "Comment", recordTo(events));
        // The cancelled first request also started a sign-in screen; taking it off the queue here
        // lets the next call return the second request's intent.
        shadowOf(screen).getNextStartedActivity(); // the cancelled prompt's sign-in screen
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountManager.LOGIN_ACTIVITY, login.getComponent().getClassName());
        // The title passed to requestAccountToken reaches the sign-in screen as an extra.
        assertEquals("Comment", login.getStringExtra(AccountManager.EXTRA_TITLE));

        UserInfo amy = new UserInfo();
        amy.id = 1001;
        amy.birthDay = "1995-05-20";
        AccountManager.signedIn("token-1", amy, AccountManager.AccountSource.EMAIL, "amy@bc.example");
        AccountManager.requestAccountToken(screen, recordTo(events));
        // The second request was still waiting when signedIn ran, so it gets token-1 then; the
        // request made while signed in gets the same token at once. That gives two token entries
        // after the earlier cancel.
        assertEquals("[cancel, token token-1, token token-1]", events.toString());
        assertEquals(Long.valueOf(1001), AccountManager.getUserId());

        // get() blocks until the sign-out has finished before anything is checked.
        AccountManager.clearAccount(true, false, "PRODUCTION").get();
        // Runs the work queued on the main thread, including the listener calls checked below,
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccountManager.getAccountToken());
        // The first listener call carries the signed-in user, id 1001.
        assertEquals(1001, seen.get(0).id);
        // After sign-out, the last call carries null rather than a user.
        assertNull(seen.get(seen.size() - 1));
    }
}
