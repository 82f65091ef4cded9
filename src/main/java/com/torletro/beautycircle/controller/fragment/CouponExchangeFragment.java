/*
 * Shows a paged list of coupons from one coupon group and lets the user redeem a chosen coupon
 * with coins. Tapping a coupon parses its info, stores it as selectedCoupon and fills a bottom bar
 * with its coin price. Tapping that bar asks for confirmation, and confirming sends a signed
 * redeem request. On success the user info is reloaded, the coupon wallet opens and wallet
 * listeners are notified, while error code 601 instead shows a dialog that offers to open the coin
 * screen.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.controller.adapter.CouponExchangeAdapter;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.LiveIntentUtils;
import com.torletro.beautycircle.utility.PointTaskHelper;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.PromisedTask.ResultTask;

import app.appinfo.PfCommons;
import app.resources.AnimIds;
import app.resources.DrawableIds;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import java.util.Locale;

import w.dialogs.AlertDialog;

public class CouponExchangeFragment extends BasePagingFragment {
    public TextView bottomText;
    /**
     * Read from the arguments in onCreateView; it is -1 when the key is absent and stays 0 when
     * there are no arguments at all.
     */
    public long couponGroupId;
    /**
     * Within this class it is set only by the coupon click handler, right before showCouponPrice
     * attaches the bar's click listener, so the confirm dialog redeems the last coupon whose price
     * is shown.
     */
    public CreditEx.ListCouponDetailResponse.Coupon selectedCoupon;
    /**
     * Built once on first use and then reused, so its icon keeps the text size measured at that
     * first call.
     */
    public DynamicDrawableSpan coinSpan;
    /**
     * The same instance as the inherited adapter, kept with its concrete type for the footer and
     * coupon-click calls.
     */
    public CouponExchangeAdapter adapter2;

    /**
     * Runs when the user confirms the exchange dialog and redeems selectedCoupon within
     * couponGroupId.
     */
    public final DialogInterface.OnClickListener exchangeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String authToken = AccountManager.getAccountToken();
            Long couponId = selectedCoupon.id;
            Long couponGroupId = CouponExchangeFragment.this.couponGroupId;
            // The timestamp is read once so the value that is signed and the value sent with the
            // request are the same.
            Long timestamp = System.currentTimeMillis();
            Long userId = AccountManager.getUserId();
            String sign = PointTaskHelper.buildCouponQuery(couponId, couponGroupId, timestamp, userId);

            NetworkCredit.redeemCoupon(authToken, couponId, couponGroupId, timestamp, sign).chainTo(new ResultTask<String>() {
                @Override
                public void onResult(String s) {
                    // Opening the wallet needs a live activity, but the wallet refresh below runs
                    // even after the user has left.
                    if (HangupListeners.activityAlive(getActivity()).isAlive()) {
                        refreshUserInfo();
                        LiveIntentUtils.openCouponWallet(getActivity(), new Bundle());
                    }
                    RefreshManager.couponWalletChange.refresh(null);
                }

                @Override
                public void onErrorCode(int errorCode) {
                    super.onErrorCode(errorCode);
                    // Only for this code is the dialog below shown; any other code gets just the
                    // base handling above.
                    if (errorCode == 601) {
                        // The dialog is built on the UI thread, and the activity is checked again
                        // inside because it may end before the runnable runs.
                        PfCommons.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!HangupListeners.isActivityAlive(getActivity())) {
                                    return;
                                }
                                new AlertDialog.StyledBuilder(getActivity())
                                        .setMessage(ResourceUtils.getString(StringResources.bc_exchange_coupon_warning_message))
                                        .setPositiveButton(ResourceUtils.getString(StringResources.bc_live_coin_balance_get_coins),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        LiveIntentUtils.openLiveCoin(getActivity());
                                                    }
                                                })
                                        .setNegativeButton(ResourceUtils.getString(StringResources.bc_dialog_button_cancel), null)
                                        .show();
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Reloads the signed-in user's own profile, passing the id as both arguments, and stores it.
     * It does nothing without a user id, and a null result leaves the stored info as it was.
     */
    public static void refreshUserInfo() {
        final Long userId = AccountManager.getUserId();
        if (userId == null) return;
        final String token = AccountManager.getAccountToken();
        NetworkUser.queryUserInfo(userId, userId, token).chainTo(new ResultTask<UserInfo>() {
            @Override
            public void onResult(UserInfo result) {
                if (result != null) {
                    AccountManager.updateUserInfo(token, result, false);
                }
            }
        });
    }

    /**
     * Shows couponPrice with a coin icon in the bottom bar and makes the bar open the confirm
     * dialog for this coupon.
     */
    public final void showCouponPrice(final String couponDescription, final String couponPrice) {
        if (coinSpan == null) {
            final int textSize = (int) bottomText.getTextSize();
            coinSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable d = ResourceUtils.getDrawable(DrawableIds.ico_ycl_coin_130);
                    if (d != null) {
                        // The icon is scaled to a square as tall as the text, so a text size of 42
                        // px gives a 42 by 42 icon.
                        d.setBounds(0, 0, textSize, textSize);
                    }
                    return d;
                }
            };
        }

        String format = ResourceUtils.getString(StringResources.bc_live_coin_exchange_for);
        // With a price of 50 the argument is " $ 50". The first '$' in the formatted text then
        // gets the span, which draws the coin icon in place of that one character.
        format = String.format(format, " $ " + couponPrice);
        // The inserted text always holds a '$', so the index is never -1, but a '$' earlier in the
        // localized text would take the icon instead.
        final int indexOfDollarSign = format.indexOf("$");
        SpannableString spannableStr = new SpannableString(format);
        spannableStr.setSpan(coinSpan, indexOfDollarSign, indexOfDollarSign + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        bottomText.setText(spannableStr);
        // The listener is replaced on every call, so its captured price and description always
        // match the text now shown.
        bottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;
                new AlertDialog.StyledBuilder(getActivity())
                        .setMessage(Html.fromHtml(String.format(ResourceUtils.getString(StringResources.bc_live_coin_exchange_coupon_message), couponPrice, couponDescription)))
                        .setPositiveButton(ResourceUtils.getString(StringResources.bc_dialog_button_yes), exchangeListener)
                        .setNegativeButton(ResourceUtils.getString(StringResources.bc_dialog_button_cancel), null)
                        .show();
            }
        });
        // The slide-up plays only when the bar first appears; later selections just update its
        // text and listener.
        if (bottomText.getVisibility() != View.VISIBLE) {
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), AnimIds.bc_slide_up);
            bottomText.setVisibility(View.VISIBLE);
            bottomText.startAnimation(slideUp);
        }
    }

    /**
     * Lets the base callback handle a footer action first, then passes the click on to the coupon
     * adapter once that adapter exists.
     */
    public class CouponFooterHolder extends AdapterCallback {
        @Override
        public void onActionClicked(View view) {
            super.onActionClicked(view);
            if (adapter2 != null) {
                adapter2.handleFooterClick(view);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            couponGroupId = bundle.getLong("COUPON_GROUP_ID", -1L);
        }

        View view = inflater.inflate(LayoutRes2.fragment_coupon_exchange, container, false);
        CouponFooterHolder adapterCallback = new CouponFooterHolder();
        setupViews(inflater, view, LayoutRes2.bc_view_header_coupon_exchange, LayoutRes2.bc_view_footer_coupon_exchange);
        setEmptyView(view, 0, true);
        bottomText = view.findViewById(ViewIds.coupon_exchange_bottom_text);
        // adapter and adapter2 are assigned the same new object, and the coupon click listener
        // must be set before any coupon can be selected.
        adapter = adapter2 = new CouponExchangeAdapter(getActivity(), getArguments(), listView, adapterCallback, true);
        adapter2.setHeaderView(headerView);
        adapter2.setOnCouponClickListener(new CouponExchangeAdapter.OnCouponClickListener() {
            @Override
            public void onCouponClick(CreditEx.ListCouponDetailResponse.Coupon coupon) {
                // A coupon whose info JSON does not parse is ignored, so nothing is selected and
                // the bar stays as it was.
                CreditEx.ListCouponDetailResponse.CouponInfo couponInfo = Model.parseFromJSON(CreditEx.ListCouponDetailResponse.CouponInfo.class, coupon.info);
                if (couponInfo == null) return;
                final String couponDiscount = couponInfo.discount;
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so an amount
                // of 120 becomes "120".
                final String couponPrice = String.format(Locale.ENGLISH, "%d", coupon.amount);
                // The coupon is selected and the price bar shown only when the coupon info parses
                // and has a discount.
                if (!TextUtils.isEmpty(couponDiscount) && !TextUtils.isEmpty(couponPrice)) {
                    selectedCoupon = coupon;
                    showCouponPrice(couponDiscount, couponPrice);
                }
            }
        });
        adapter.setFooterLayout(LayoutRes2.bc_view_footer_coupon_exchange);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onCreateView has run, and the list is reloaded only when the
        // adapter reports that it needs a refresh.
        if (adapter != null && adapter.needsRefresh()) {
            adapter.refresh();
        }
    }
}
