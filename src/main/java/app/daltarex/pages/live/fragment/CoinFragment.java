/*
 * Shows the purchasable coin packages in a grid. Each tile shows the coin amount and, when a
 * matching CoinDetail exists, its price. loadCoinDetails queries creditService, replaces the
 * contents of payTypes and coinDetails (keyed by product id) on a non-empty answer, and builds a
 * CoinAdapter over payTypes. The fragment loads once the activity is created, and loads again on
 * becoming visible while coinDetails is still empty. Each time it becomes visible it also asks the
 * host's LiveRefreshListener to refresh. The back button lives in the activity's coin_fragment
 * view and calls actionHandler.onBackClicked.
 */
package app.daltarex.pages.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.network.iap.credit.IAPCredit.CoinDetail;
import com.renvivel.model.network.iap.credit.IAPCredit.IAPCreditResponse;
import com.renvivel.model.network.iap.credit.IAPCredit.PayType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.futures.FutureCallbacks;
import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;
import app.util.CollectionUtils;

@SuppressWarnings("WeakerAccess")
public class CoinFragment extends BaseProductFragment {
    /**
     * Shared with the adapter by reference, so clearing and refilling this list changes what the
     * grid shows.
     */
    public final List<PayType> payTypes = new ArrayList<>();
    /**
     * Prices keyed by product id. An empty map also serves as the signal that setUserVisibleHint
     * should load again.
     */
    public final Map<String, CoinDetail> coinDetails = new HashMap<>();
    public CoinAdapter adapter;
    public GridView gridView;
    public Activity hostActivity;
    public View rootView;
    public View backView;

    public LiveProductFragment.LiveRefreshListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.daltarex_coin_gridview, container, false);
        // Consuming the click keeps taps on empty panel space from reaching views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow clicks on the panel.
            }
        });

        gridView = view.findViewById(ViewIds.gridView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = getActivity();
        if (hostActivity == null) {
            return;
        }
        // Looked up in the host activity, not in this fragment's own view, because the back button
        // is found there.
        rootView = hostActivity.findViewById(ViewIds.coin_fragment);
        loadCoinDetails();
        bindBackButton();
    }

    private void loadCoinDetails() {
        FutureCallbacks.addCallback(creditService.queryCredit(),
                new FutureCallback<IAPCreditResponse>() {
                    @Override
                    public void onSuccess(IAPCreditResponse result) {

                        // A null answer, an answer without pay types, or a failure leaves the
                        // earlier lists and adapter untouched.
                        if (result != null && !CollectionUtils.isEmpty(result.payTypes)) {

                            if (!coinDetails.isEmpty()) {
                                coinDetails.clear();
                            }
                            // If the answer has no coinDetails, the map stays empty, so every
                            // later visibility change loads again.
                            if (result.coinDetails != null) {
                                coinDetails.putAll(result.coinDetails);
                            }

                            if (!payTypes.isEmpty()) {
                                payTypes.clear();
                            }
                            payTypes.addAll(result.payTypes);
                            // A new adapter is built on each successful load, and it reads the
                            // same payTypes list that was just refilled.
                            adapter = new CoinAdapter(hostActivity, payTypes);
                            // gridView is set only once the view has been created.
                            if (gridView != null) {
                                gridView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LiveProductFragment.LiveRefreshListener) {
            listener = (LiveProductFragment.LiveRefreshListener) context;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && listener != null) {
            listener.requestRefresh();
        }

        if (isAdded() && isVisibleToUser && coinDetails.isEmpty()) {
            loadCoinDetails();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void bindBackButton() {
        if (rootView != null) {
            backView = rootView.findViewById(ViewIds.coin_back);
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionHandler.onBackClicked();
                    }
                });
            }
        }

    }

    public class CoinAdapter extends BaseAdapter {

        public final List<PayType> payTypes;
        public final LayoutInflater inflater;

        public CoinAdapter(final Context context, final List<PayType> payTypes) {
            this.payTypes = payTypes;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return payTypes.size();
        }

        @Override
        public PayType getItem(int position) {
            return payTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CoinViewHolder holder;
            // View-holder pattern: the child views are looked up once per inflated row, then taken
            // back from the tag when the row is recycled.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.daltarex_view_item_coin, parent, false);
                holder = new CoinViewHolder();
                holder.setCurrencyContainer(convertView.findViewById(ViewIds.coin_currency_container));
                holder.setCurrencyView((TextView) convertView.findViewById(ViewIds.coin_currency));
                holder.setCountView((TextView) convertView.findViewById(ViewIds.coin_count));
                convertView.setTag(holder);
            } else {
                holder = (CoinViewHolder) convertView.getTag();
            }

            if (!CollectionUtils.isEmpty(payTypes)) {
                final PayType payType = payTypes.get(position);
                // The amount is shown through intValue(), so any fractional part is dropped.
                if (payType.info != null && payType.info.amount != null) {
                    holder.getCountView().setText(Integer.toString(payType.info.amount.intValue()));

                    // With no CoinDetail for this product id the price area is hidden. Otherwise
                    // it is shown with that detail's price text.
                    if (coinDetails == null || coinDetails.get(payType.productId) == null) {
                        holder.getCurrencyContainer().setVisibility(View.GONE);
                    } else {
                        holder.getCurrencyContainer().setVisibility(View.VISIBLE);
                        final CoinDetail coinDetail = coinDetails.get(payType.productId);
                        if (coinDetail != null) {
                            holder.getCurrencyView().setText(coinDetail.price);
                        }

                    }
                }
            }
            return convertView;
        }

        /**
         * Holds a row's three child views. Each setter stores its view and returns the same view.
         */
        public class CoinViewHolder {
            public TextView currencyView;
            public TextView countView;
            public View currencyContainer;

            public View getCurrencyContainer() {
                return currencyContainer;
            }

            public View setCurrencyContainer(View currencyContainer) {
                this.currencyContainer = currencyContainer;
                return currencyContainer;
            }

            public TextView getCurrencyView() {
                return currencyView;
            }

            public TextView setCurrencyView(TextView currencyView) {
                this.currencyView = currencyView;
                return currencyView;
            }

            public TextView getCountView() {
                return countView;
            }

            public TextView setCountView(TextView countView) {
                this.countView = countView;
                return countView;
            }

        }
    }
}
