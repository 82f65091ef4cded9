package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.RegisterActivity;
import com.torletro.beautycircle.utility.AccountManager;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in with the e-mail left empty (privacy box ticked) takes the screen's own error path:
 * the failure message shows, nothing is sent to the server and no one is signed in. Signing up
 * with e-mail from the join screen (BCRegisterActivity), and its refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class ChinaBcLoginActivityTest {

    @After
    public void signOut() throws Exception {
        AccountManager.clearAccount(true, false, "PRODUCTION").get();
    }

    @Test
    public void emptyEmailShowsLoginFailed() throws Exception {
        LocalServer server = CommunityServer.start();
        ChinaBcLoginActivity screen = Robolectric.buildActivity(ChinaBcLoginActivity.class).setup().get();
        screen.findViewById(R.id.checkbox).performClick();
        ((EditText) screen.findViewById(R.id.register_password)).setText("amy-pass");
        screen.findViewById(R.id.register_accept_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginFailed).getVisibility());
        assertTrue(server.received("/bc/api/user/signIn").isEmpty());
        assertNull(AccountManager.getAccountToken());
    }

    /**
     * A new user's "Sign up with e-mail" on the join screen: the form asks for a birthday and reads "Sign up"; a new
     * address, a password and a birthday make the account, signed in (RESULT_LOGIN, isUser) with that birthday. Signed
     * out, the join screen's "I have an account" signs in with that password again.
     */
    @Test
    public void aNewUserSignsUpWithEmail() throws Exception {
        CommunityServer.start();
        RegisterActivity form = formFrom(R.id.bc_email_login);
        TextView accept = form.findViewById(R.id.register_accept_btn);
        assertEquals("Sign up", accept.getText().toString());
        assertTrue(form.birthdayView.isShown());
        form.emailView.setText("dora@bc.example");
        form.passwordView.setText("dora-pass");
        form.birthdayView.setText("1994-08-30");
        accept.performClick();
        CommunityServer.waitFor(form::isFinishing);
        assertEquals(Intents.RESULT_LOGIN, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("isUser", false));
        assertEquals("1994-08-30", AccountManager.getUserInfo().birthDay);

        AccountManager.clearAccount(true, false, "PRODUCTION").get();
        RegisterActivity signIn = formFrom(R.id.bc_have_an_account);
        assertFalse(signIn.birthdayView.isShown());
        signIn.emailView.setText("dora@bc.example");
        signIn.passwordView.setText("dora-pass");
        signIn.findViewById(R.id.register_accept_btn).performClick();
        CommunityServer.waitFor(signIn::isFinishing);
        assertEquals(Intents.RESULT_LOGIN, shadowOf(signIn).getResultCode());
        assertEquals("1994-08-30", AccountManager.getUserInfo().birthDay);
    }

    /** Sign up with an address already used is refused by the server, and with an empty birthday by the form: no one is signed in. */
    @Test
    public void signUpRefusesAUsedAddressAndAnEmptyBirthday() throws Exception {
        LocalServer server = CommunityServer.start();
        RegisterActivity form = formFrom(R.id.bc_email_login);
        TextView error = form.findViewById(R.id.register_error);
        form.emailView.setText("amy@bc.example");
        form.passwordView.setText("other-pass");
        form.birthdayView.setText("1994-08-30");
        form.findViewById(R.id.register_accept_btn).performClick();
        CommunityServer.waitFor(error::isShown);
        assertEquals(form.getString(R.string.bc_register_error_account_be_registered_before), error.getText().toString());

        form.emailView.setText("eve@bc.example");
        form.birthdayView.setText("");
        form.findViewById(R.id.register_accept_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.bc_register_invalid_sign_up), error.getText().toString());
        assertEquals(1, server.received("/bc/api/user/createCLAccount").size());
        assertTrue(server.received("/bc/api/user/signIn").isEmpty());
        assertNull(AccountManager.getAccountToken());
    }

    /** The join screen's button opens the registration form it asks for. */
    private static RegisterActivity formFrom(int button) {
        BCRegisterActivity join = Robolectric.buildActivity(BCRegisterActivity.class).setup().get();
        assertTrue(join.findViewById(button).isShown());
        join.findViewById(button).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(join).getNextStartedActivityForResult().intent).setup().get();
    }
}
