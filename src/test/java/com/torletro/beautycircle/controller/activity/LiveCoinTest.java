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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;
import app.ui.GdprManager;

/**
 * Live shows' coins and coupons: on the show page a viewer sends a gift that costs more coins than
 * they have; the live server refuses it (420) and the page opens the coin page, which lists the
 * coin packs the community's credit service sells. Her coin balance page shows her coins and the
 * coupon groups; a group's page lists its coupons, and exchanging coins for one opens her wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCoinTest {

    @Test
    public void showGiftLeadsToCoinPacksAndCoupons() throws Exception {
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
        // The crown costs 50 coins; she has 20.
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

        // The coin balance (as the "see coins" dialog opens it): her 20 coins and the coupon groups.
        LiveIntentUtils.openCoinBalance(coinPage);
        LiveCoinBalanceActivity balance = Robolectric.buildActivity(LiveCoinBalanceActivity.class,
                shadowOf(coinPage).getNextStartedActivity()).setup().get();
        RecyclerView groups = balance.findViewById(R.id.bc_list_view);
        TextView coinsLeft = balance.findViewById(R.id.bc_coin_balance_total);
        CommunityServer.waitFor(() -> groups.getChildCount() >= 2 && coinsLeft.length() > 0);
        assertEquals("20", coinsLeft.getText().toString());
        assertEquals("Rosy Brand coupons", text(groups, 0, R.id.coin_group_title));
        groups.getChildAt(0).performClick();

        // The group's coupons; the 15-coin one is exchanged, and her coupon wallet opens.
        LiveCouponExchangeActivity exchange = Robolectric.buildActivity(LiveCouponExchangeActivity.class,
                shadowOf(balance).getNextStartedActivity()).setup().get();
        RecyclerView coupons = exchange.findViewById(R.id.bc_list_view);
        CommunityServer.waitFor(() -> coupons.getChildCount() >= 2);
        assertEquals("10% off lipsticks", text(coupons, 0, R.id.coupon_title));
        assertEquals("40", text(coupons, 1, R.id.coupon_price));
        coupons.getChildAt(0).performClick();
        exchange.findViewById(R.id.coupon_exchange_bottom_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonPositive).performClick();
        CommunityServer.waitFor(() -> shadowOf(exchange).peekNextStartedActivity() != null);
        assertEquals(LiveMyCouponWalletActivity.class.getName(),
                shadowOf(exchange).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static GridView gifts(Activity show) {
        View panel = show.findViewById(R.id.gift_fragment);
        return panel != null ? panel.findViewById(R.id.gridView) : null;
    }
}
