package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.LiveIntentUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraLiveAudienceActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;

/**
 * Live shows' coins: on the show page a viewer sends a gift that costs more coins than they have;
 * the live server refuses it (420) and the page opens the coin page, which lists the coin packs
 * the community's credit service sells.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCoinTest {

    @Test
    public void giftBeyondTheCoinsOpensTheCoinPacks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        CommunityServer.start();
        NetworkUser.SignInResult amy = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        AccountManager.updateUserInfo(amy.token, amy.userInfo, true);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LiveIntentUtils.newLiveIntentBuilder(home).setReplay(false).setLiveId(301L).start();
        CommunityServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The ymk://camera_live_audience link goes through the app's link screen (consent given).
        Intent link = shadowOf(home).getNextStartedActivity();
        DeepLinkActivity linkScreen = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(link).setClass(home, DeepLinkActivity.class)).setup().get();
        CommunityServer.waitFor(() -> shadowOf(linkScreen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(linkScreen).getNextStartedActivity();
        assertEquals(CameraLiveAudienceActivity.class.getName(), opened.getComponent().getClassName());
        LiveAudienceActivity show = Robolectric.buildActivity(CameraLiveAudienceActivity.class, opened).setup().get();

        CommunityServer.waitFor(() -> gifts(show) != null && gifts(show).getChildCount() >= 3);
        GridView gifts = gifts(show);
        gifts.performItemClick(gifts.getChildAt(2), 2, gifts.getItemIdAtPosition(2));
        show.findViewById(R.id.send_btn).performClick();
        CommunityServer.waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
        Intent coins = shadowOf(show).getNextStartedActivity();
        assertEquals(LiveCoinActivity.class.getName(), coins.getComponent().getClassName());

        LiveCoinActivity coinPage = Robolectric.buildActivity(LiveCoinActivity.class, coins).setup().get();
        CommunityServer.waitFor(() -> coinPage.findViewById(R.id.bc_footer_waiting_cursor).getVisibility() != View.VISIBLE);
        LinearLayout packs = coinPage.findViewById(R.id.live_coin_footer_list);
        assertEquals(2, packs.getChildCount());
        assertEquals("100", ((TextView) packs.getChildAt(0).findViewById(R.id.coin_count)).getText().toString());
        assertEquals("500", ((TextView) packs.getChildAt(1).findViewById(R.id.coin_count)).getText().toString());
    }

    private static GridView gifts(Activity show) {
        View panel = show.findViewById(R.id.gift_fragment);
        return panel != null ? panel.findViewById(R.id.gridView) : null;
    }
}
