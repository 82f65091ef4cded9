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
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.LiveIntentUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraLiveAudienceActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;
import app.ui.GdprManager;
import localserver.LocalServer;
import ycl.daltarex.model.network.NetworkLive;

/**
 * Live shows' coins and coupons: on the show page a viewer sends a gift that costs more coins than
 * they have; the live server refuses it (420) and the page opens the coin page, which lists the
 * coin packs the community's credit service sells. Her coin balance page shows her coins and the
 * coupon groups; a group's page lists its coupons: one she can't pay offers coins, exchanging coins
 * for another opens her wallet with it, and her coin history lists the coins given and spent.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCoinTest {

    @Test
    public void showGiftLeadsToCoinPacksAndCoupons() throws Exception {
        LiveAudienceActivity show = openShowAs("amy@bc.example", "amy-pass");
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
        balance.findViewById(R.id.bc_coin_history_btn).performClick();
        Intent history = shadowOf(balance).getNextStartedActivity();
        RecyclerView coupons = exchange.findViewById(R.id.bc_list_view);
        CommunityServer.waitFor(() -> coupons.getChildCount() >= 2);
        assertEquals("10% off lipsticks", text(coupons, 0, R.id.coupon_title));
        assertEquals("40", text(coupons, 1, R.id.coupon_price));
        // The 40-coin one is more than she has: the server refuses (601) and she is offered coins.
        coupons.getChildAt(1).performClick();
        exchange.findViewById(R.id.coupon_exchange_bottom_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonPositive).performClick();
        CommunityServer.waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_text)).getText().toString()
                .equals(exchange.getString(R.string.bc_exchange_coupon_warning_message)));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonPositive).performClick();
        assertEquals(LiveCoinActivity.class.getName(), shadowOf(exchange).getNextStartedActivity().getComponent().getClassName());
        coupons.getChildAt(0).performClick();
        exchange.findViewById(R.id.coupon_exchange_bottom_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonPositive).performClick();
        CommunityServer.waitFor(() -> shadowOf(exchange).peekNextStartedActivity() != null);
        LiveMyCouponWalletActivity wallet = Robolectric.buildActivity(LiveMyCouponWalletActivity.class,
                shadowOf(exchange).getNextStartedActivity()).setup().get();
        RecyclerView walletList = wallet.findViewById(R.id.bc_list_view);
        CommunityServer.waitFor(() -> walletList.getChildCount() >= 1 && walletList.getChildAt(0).findViewById(R.id.coupon_title) != null);
        assertEquals("10% off lipsticks", text(walletList, 0, R.id.coupon_title));

        // Her coin history (the balance page's history button): the coins given, and the coupon bought.
        LiveCoinHistoryActivity historyPage = Robolectric.buildActivity(LiveCoinHistoryActivity.class, history).setup().get();
        RecyclerView logs = historyPage.findViewById(R.id.bc_list_view);
        CommunityServer.waitFor(() -> logs.getChildCount() >= 1 && logs.getChildAt(0).findViewById(R.id.coupon_price) != null);
        assertEquals("+20", text(logs, 0, R.id.coupon_price));
        historyPage.findViewById(R.id.bc_coin_used_btn).performClick();
        CommunityServer.waitFor(() -> logs.getChildCount() >= 1 && logs.getChildAt(0).findViewById(R.id.coupon_price) != null
                && text(logs, 0, R.id.coupon_price).equals("-15"));
        assertEquals("10% off lipsticks", text(logs, 0, R.id.coupon_title));
        CommunityServer.await(PfPagingArrayAdapter.LOADER.submit(() -> { }));
    }

    /** Each tap on a gift sends one gift: three taps on the 50-coin crown cost 150 of Ben's 200 coins. */
    @Test
    public void repeatedGiftTapsPayOneGiftEach() throws Exception {
        LiveAudienceActivity show = openShowAs("ben@bc.example", "ben-pass");
        GridView gifts = gifts(show);
        gifts.performItemClick(gifts.getChildAt(2), 2, gifts.getItemIdAtPosition(2));
        LocalServer server = LocalServer.start();
        for (int sent = 1; sent <= 3; sent++) {
            show.findViewById(R.id.send_btn).performClick();
            final int count = sent;
            CommunityServer.waitFor(() -> server.received("/live/api/gift/sendGift").size() == count);
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LiveIntentUtils.openCoinBalance(home);
        LiveCoinBalanceActivity balance = Robolectric.buildActivity(LiveCoinBalanceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView coinsLeft = balance.findViewById(R.id.bc_coin_balance_total);
        CommunityServer.waitFor(() -> coinsLeft.length() > 0);
        assertEquals("50", coinsLeft.getText().toString());
        // His coin history's Used tab keeps each crown.
        balance.findViewById(R.id.bc_coin_history_btn).performClick();
        LiveCoinHistoryActivity historyPage = Robolectric.buildActivity(LiveCoinHistoryActivity.class,
                shadowOf(balance).getNextStartedActivity()).setup().get();
        historyPage.findViewById(R.id.bc_coin_used_btn).performClick();
        RecyclerView list = historyPage.findViewById(R.id.bc_list_view);
        PfPagingArrayAdapter<?, ?> logs = (PfPagingArrayAdapter<?, ?>) list.getAdapter();
        CommunityServer.waitFor(() -> !logs.isLoading() && logs.getCount() > 1);
        assertEquals(3, logs.getCount());
        CommunityServer.await(PfPagingArrayAdapter.LOADER.submit(() -> { }));
    }

    /** The free rose, three a viewer: Cara sends three, the fourth is refused and the server has none left for her. */
    @Test
    public void freeGiftIsSentUpToItsLimit() throws Exception {
        LiveAudienceActivity show = openShowAs("cara@bc.example", "cara-pass");
        GridView gifts = gifts(show);
        int active = show.getResources().getColor(R.color.daltarex_text_style_l);
        // The rose is offered once the show's remaining free gifts are in.
        CommunityServer.waitFor(() -> ((TextView) gifts.getChildAt(0).findViewById(R.id.gift_point)).getCurrentTextColor() == active);
        gifts.performItemClick(gifts.getChildAt(0), 0, gifts.getItemIdAtPosition(0));
        LocalServer server = LocalServer.start();
        for (int sent = 1; sent <= 3; sent++) {
            show.findViewById(R.id.send_btn).performClick();
            final int count = sent;
            CommunityServer.waitFor(() -> server.received("/live/api/gift/sendGift").size() == count);
        }
        show.findViewById(R.id.send_btn).performClick();
        assertEquals("You can send up to 3 free gifts.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.received("/live/api/gift/sendGift").size());
        assertEquals(0, CommunityServer.await(NetworkLive.getStaticLiveInfo(301)).remainGifts.get(0).remain);
    }

    /**
     * Ben picks free shipping (30 coins), then taps the gift wrap, whose details name no discount:
     * the bar still offers free shipping, and free shipping is what he gets for his coins.
     */
    @Test
    public void theCouponTheBarOffersIsTheOneExchanged() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalServer server = CommunityServer.start();
        NetworkUser.SignInResult user = CommunityServer.await(NetworkUser.signIn("ben@bc.example", "ben-pass"));
        AccountManager.updateUserInfo(user.token, user.userInfo, true);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LiveIntentUtils.openCouponExchange(home, 72, "Free shipping");
        LiveCouponExchangeActivity exchange = Robolectric.buildActivity(LiveCouponExchangeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView coupons = exchange.findViewById(R.id.bc_list_view);
        CommunityServer.waitFor(() -> coupons.getChildCount() >= 2);
        assertEquals("Free shipping", text(coupons, 0, R.id.coupon_title));
        assertEquals("Gift wrap", text(coupons, 1, R.id.coupon_title));
        coupons.getChildAt(0).performClick();
        coupons.getChildAt(1).performClick();
        exchange.findViewById(R.id.coupon_exchange_bottom_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.alertDialog_buttonPositive).performClick();
        CommunityServer.waitFor(() -> server.received("/bc/api/coin/useRed").size() == 1);
        assertEquals("703", server.received("/bc/api/coin/useRed").get(0).param("couponId"));
        CommunityServer.await(PfPagingArrayAdapter.LOADER.submit(() -> { }));
    }

    /** Signs in and opens the show on air from its card on home (its link through the link screen, agreeing to its consent). */
    private static LiveAudienceActivity openShowAs(String email, String password) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(false);
        CommunityServer.start();
        NetworkUser.SignInResult user = CommunityServer.await(NetworkUser.signIn(email, password));
        AccountManager.updateUserInfo(user.token, user.userInfo, true);

        LauncherActivity home = AppStart.home();
        LiveShowTest.tapCard(((LauncherFragment2) home.getLauncherFragment()).binding.footerList, 0);
        CommunityServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent link = shadowOf(home).getNextStartedActivity();
        DeepLinkActivity linkScreen = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(link).setClass(home, DeepLinkActivity.class)).setup().get();
        // A first launch: the link screen asks for consent, and she agrees.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        CommunityServer.waitFor(() -> shadowOf(linkScreen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(linkScreen).getNextStartedActivity();
        assertEquals(CameraLiveAudienceActivity.class.getName(), opened.getComponent().getClassName());
        LiveAudienceActivity show = Robolectric.buildActivity(CameraLiveAudienceActivity.class, opened).setup().get();
        CommunityServer.waitFor(() -> gifts(show) != null && gifts(show).getChildCount() >= 3);
        return show;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static GridView gifts(Activity show) {
        View panel = show.findViewById(R.id.gift_fragment);
        return panel != null ? panel.findViewById(R.id.gridView) : null;
    }
}
