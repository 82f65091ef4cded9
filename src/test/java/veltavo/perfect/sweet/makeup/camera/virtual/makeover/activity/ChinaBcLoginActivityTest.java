package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.utility.AccountManager;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in with the e-mail left empty (privacy box ticked) takes the screen's own error path:
 * the failure message shows, nothing is sent to the server and no one is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChinaBcLoginActivityTest {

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
}
