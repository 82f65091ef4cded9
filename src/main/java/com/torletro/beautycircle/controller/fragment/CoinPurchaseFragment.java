/*
 * Loads the pay type list from the server, queries the billing inventory, then adds one clickable
 * row per pay type showing its coin amount and store price. Steps run in order: onCreateView sets
 * up the views and billing helper, then onActivityCreated calls loadPayTypes. A successful load
 * calls populateCoinItems, which fills footerList and hides the waiting cursor. A network error or
 * a failed inventory query instead hides the cursor and shows the empty view with a matching
 * message. Tapping a row starts a purchase, and when the host is a LiveCoinActivity its coin
 * balance is refreshed afterwards.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.torletro.beautycircle.controller.activity.LiveCoinActivity;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.iab.IAPUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.network.account.Credit;
import com.pf.common.utility.PromisedTask;

import app.appinfo.PfCommons;
import app.futures.FutureCallbacks;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import inapp.billing.PurchaseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to list coin counts and prices for In-App Purchase.
 * It is added to the footer container of the coin fragment.
 * Results arriving in onActivityResult() are handed to IAPUtils first.
 */
public class CoinPurchaseFragment extends Fragment {
    /**
     * Appended to on each successful load, and a row is considered for every entry here.
     */
    private final List<Credit.PayType> payTypes = new ArrayList<>();
    /**
     * Store details keyed by product id. Once an id is stored, later passes keep that first value.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Created in onCreateView, which runs before onActivityCreated starts loading, so the
     * callbacks below can use it.
     */
    private IAPUtils iapUtils;
    /**
     * Visible from view creation until the rows are built or an error is shown.
     */
    private View waitingCursor;
    private LinearLayout footerList;
    private View emptyView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the views exist, because the callbacks write to footerList,
        // waitingCursor and emptyView.
        loadPayTypes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not claim fall through to the default handling.
        if (!iapUtils.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.daltarex_unit_coin_footer, container, false);
        footerList = (LinearLayout) rootView.findViewById(ViewIds.live_coin_footer_list);
        iapUtils = new IAPUtils(getActivity(), false, false);

        waitingCursor = rootView.findViewById(ViewIds.bc_footer_waiting_cursor);
        waitingCursor.setVisibility(View.VISIBLE);
        emptyView = rootView.findViewById(ViewIds.empty_layout);
        return rootView;
    }

    private void loadPayTypes() {
        // Requests the "PayType" credit list, with both remaining arguments null.
        NetworkCredit.fetchCreditList("PayType", null, null).chainTo(new PromisedTask.ResultTask<Credit.CreditResponse>() {
            @Override
            public void onResult(Credit.CreditResponse result) {
                if (null != result) {
                    // A missing or empty list skips the inventory query, so no rows are added.
                    if (!CollectionUtils.isEmpty(result.payTypes)) {
                        payTypes.addAll(result.payTypes);
                        populateCoinItems();
                    }
                }

                // The empty view is hidden after any successful response, whatever the list held.
                if (null != emptyView) {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                // Error path: the cursor is hidden and the network-off message takes the list's
                // place.
                PfCommons.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != waitingCursor) {
                            waitingCursor.setVisibility(View.GONE);
                        }
                        if (null != emptyView) {
                            DialogUtils.updateEmptyMessage(emptyView, StringResources.bc_error_network_off);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    private void populateCoinItems() {
        FutureCallbacks.addCallback(iapUtils.queryInventory(), new FutureCallback<Inventory>() {
            @Override
            public void onSuccess(@NonNull Inventory result) {
                // If the hosting activity is gone, nothing is built and the cursor is left as it
                // is.
                if (!HangupListeners.activityAlive(getActivity()).isAlive()) {
                    return;
                }

                // The inflater comes from the application context, not from this fragment.
                LayoutInflater inflater = (LayoutInflater) PfCommons.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (null == inflater) {
                    return;
                }

                for (final Credit.PayType payType : payTypes) {
                    // Details are looked up once per product id. A pay type without an id gets no
                    // details and falls back to the generic buy label below.
                    if (null != payType.productId) {
                        if (!skuDetailsMap.containsKey(payType.productId)) {
                            skuDetailsMap.put(payType.productId, result.getSkuDetails(payType.productId));
                        }
                    }

                    if (payType.info == null ||
                        payType.info.amount == null) {
                        // In-App item cannot be added to UI if its amount is not specified.
                        continue;
                    }

                    // attachToRoot is false, so the row gets footerList's layout params but is
                    // added explicitly further down.
                    final View itemView = inflater.inflate(LayoutRes2.live_view_item_coin, footerList, false);
                    if (null != itemView) {
                        final TextView coinCurrency = itemView.findViewById(ViewIds.coin_currency);
                        final TextView coinCount = itemView.findViewById(ViewIds.coin_count);
                        coinCount.setText(String.valueOf(payType.info.amount));

                        // Example: amount 100 with store details for its product id shows "100"
                        // and the store's price string. Without details or a price, the
                        // bc_live_buy text is shown instead.
                        final SkuDetails skuDetail = skuDetailsMap.get(payType.productId);
                        String priceText = skuDetail != null ? skuDetail.getPrice() : null;
                        if (priceText == null) {
                            priceText = getString(StringResources.bc_live_buy);
                        }
                        coinCurrency.setText(priceText);

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The activity is captured at click time and used later for the
                                // balance refresh.
                                final Activity activity = getActivity();
                                // A row without a product id is still shown but does nothing when
                                // tapped.
                                if (null == payType.productId) {
                                    return;
                                }
                                iapUtils.purchase(getActivity(), payType.productId, new PurchaseListener() {
                                    @Override
                                    public void onPurchased(Purchase result) {
                                        // Only a LiveCoinActivity host gets its balance refreshed;
                                        // any other host sees no change.
                                        if (null != activity && activity instanceof LiveCoinActivity) {
                                            ((LiveCoinActivity) activity).refreshCoinBalance();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int failureCode) {
                                        // Purchase failures are ignored.
                                    }
                                });
                            }
                        });


                        // Rows are appended in the same order as payTypes.
                        footerList.addView(itemView);
                    }
                }

                // The cursor is hidden once the loop ends, even if no pay type produced a row.
                PfCommons.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != waitingCursor) {
                            waitingCursor.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Example: when the inventory query fails, no rows are added and the
            // billing-not-supported message is shown.
            @Override
            public void onFailure(Throwable t) {
                // Notify user if fail to query in-app billing items.
                PfCommons.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != waitingCursor) {
                            waitingCursor.setVisibility(View.GONE);
                        }
                        if (null != emptyView) {
                            DialogUtils.updateEmptyMessage(emptyView, StringResources.bc_live_coin_billing_not_support);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }
}
