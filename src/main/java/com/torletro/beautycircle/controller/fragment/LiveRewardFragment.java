/*
 * Shows the user's redeem logs as a list under an HTML instruction block, and claims a log when
 * its row is tapped. onActivityCreated creates the adapter, starts the log request and attaches
 * the adapter to the RecyclerView, so the list stays empty until the request completes. Both the
 * log request and the claim first fetch server time, then send that timestamp with the account
 * token. The log request also sends a query built from the timestamp and the user id. redeemLogs
 * holds the raw logs by row position and is updated as soon as a claim succeeds, while the
 * adapter's row item changes only when the dialog's OK is pressed.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.futures.FutureCallbacks;
import app.recycler2.ItemClickHelper;
import app.util.BooleanUtils;
import app.util.HangupListeners;

import analytics.RedeemListEvent;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.adapter.LiveRewardAdapter;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.model.network.NetworkMisc;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.PointTaskHelper;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.account.Credit;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import w.dialogs.AlertDialog;

public class LiveRewardFragment extends BasePagingFragment {
    /**
     * Package-private adapter created in initAdapter. loadRewardPage's callback fills it and
     * setupRecyclerView attaches it to the list.
     */
    LiveRewardAdapter rewardAdapter;
    /**
     * Raw logs from the last response, indexed like the adapter rows. A click reads and replaces
     * entries by position.
     */
    private List<Credit.RedeemLog> redeemLogs;
    /**
     * Receives the HTML description from the response, when the response carries one.
     */
    private PostContentTextView instructionView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daltarex_fragment_reward, container, false);
        instructionView = (PostContentTextView) view.findViewById(R.id.live_reward_instruction);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            TopBarFragment topBarFragment = baseActivity.getTopBarFragment();
            topBarFragment.setButtonStyles(Integer.MIN_VALUE, TopBarFragment.ButtonStyle.DEFAULT, 0, 0);
            baseActivity.setTopBarTitle(R.string.bc_live_reward_title);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the request can deliver rows into it. setupRecyclerView
        // then finds the list through the activity rather than through this fragment's view.
        initAdapter();
        loadRewardPage();
        setupRecyclerView();
    }


    /**
     * Fails at once with a NullPointerException when the token or user id is missing. Otherwise it
     * fetches server time, then the logs. The future is set only for a non-null response; any
     * other outcome fails it and the callback in loadRewardPage reports the failure.
     */
    private final ListenableFuture<Credit.RedeemLogResponse> requestRedeemLogs() {
        // Raw SettableFuture shared by the callbacks below. Each one either sets it or fails it
        // with a message carrying the step and error code.
        final SettableFuture future = SettableFuture.create();
        final String token = AccountManager.getAccountToken();
        final Long userId = AccountManager.getUserId();
        if (token == null || userId == null) {
            future.setException(new NullPointerException("token/userId"));
        } else {
            NetworkMisc.getServerTime().chainTo(new PromisedTask.ResultTask<String>() {
                @Override
                public void onResult(String s) {
                    // The server time arrives as a string and is parsed as a long. The same value
                    // is sent as the timestamp and used, together with the user id, to build the
                    // query.
                    final long serverTimeStamp = Long.parseLong(s);
                    String timestampQuery = PointTaskHelper.buildTimestampQuery(serverTimeStamp, userId);
                    NetworkCredit.listRedeemLogs(token, serverTimeStamp, timestampQuery)
                            .chainTo(new PromisedTask.ResultTask<Credit.RedeemLogResponse>() {
                                @Override
                                public void onResult(Credit.RedeemLogResponse result) {
                                    if (result != null) {
                                        future.set(result);
                                    } else {
                                        future.setException(new RuntimeException("empty redeem log response"));
                                    }
                                }

                                @Override
                                public void onErrorCode(final int code) {
                                    super.onErrorCode(code);
                                    future.setException(new RuntimeException("listRedeemLogs errorCode:" + code));
                                }
                            });
                }

                @Override
                public void onErrorCode(final int code) {
                    super.onErrorCode(code);
                    future.setException(new RuntimeException("getServerTime errorCode:" + code));
                }
            });

        }
        return future;
    }

    /**
     * Turns the response into row items and hands them to the adapter. Failures are only logged at
     * debug level, so the list stays empty.
     */
    private void loadRewardPage() {
        FutureCallback<Credit.RedeemLogResponse> callback = new FutureCallback<Credit.RedeemLogResponse>() {
            @Override
            public void onSuccess(Credit.RedeemLogResponse result) {
                if (result == null) {
                   return;
                }
                // The instruction text is replaced only when the response carries one. Otherwise
                // the view keeps what it already shows.
                if (result.descPage != null) {
                   instructionView.setTextViewHTML(result.descPage);
                }
                // Kept so that a row click can map its position back to the raw log.
                redeemLogs = result.logs;
                List<LiveRewardAdapter.RewardItem> rewardItems = new ArrayList<>();
                for (Credit.RedeemLog log : redeemLogs) {
                    LiveRewardAdapter.RewardItem item = new LiveRewardAdapter.RewardItem(log);
                    // Each log gets the first logType whose codeName equals its type. With no
                    // match, or a null type or null list, the item keeps no log type.
                    if (log.type != null && result.logType != null) {
                        for (Credit.LogType logType : result.logType) {
                            if (log.type.equals(logType.codeName)) {
                                item.setLogType(logType);
                                break;
                            }
                        }
                    }
                    rewardItems.add(item);
                }
                rewardAdapter.setItems(rewardItems);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.debugThrowable("LiveRewardFragment", "", t);
            }
        };
        FutureCallbacks.addCallback(
                requestRedeemLogs(),
                callback);
    }

    private void setupRecyclerView() {
        // When the fragment is detached this returns early, and the page gets neither a list
        // adapter nor click handling.
        if (getActivity() == null) {
            return;
        }
        RecyclerView rewardRecycler = getActivity().findViewById(R.id.live_reward_recyclerview);
        rewardRecycler.setNestedScrollingEnabled(false);
        rewardRecycler.setAdapter(rewardAdapter);

        ItemClickHelper itemClickHelper = new ItemClickHelper(rewardRecycler);
        itemClickHelper.setClickCallback(new ItemClickHelper.ClickCallback() {
            @Override
            public void onItemClick(RecyclerView parent, final int position, View v) {
                // The event is created on every tap, before the account check, even when no claim
                // follows.
                new RedeemListEvent("gift_card");
                final String token = AccountManager.getAccountToken();
                final Long userId = AccountManager.getUserId();
                // Without both a token and a user id, a tap does nothing beyond creating the
                // event.
                if (token != null && userId != null) {
                    // The log is read by row position, so redeemLogs must line up with the adapter
                    // rows built in loadRewardPage.
                    final Credit.RedeemLog redeemLog = redeemLogs.get(position);
                    NetworkMisc.getServerTime().chainTo(new PromisedTask.ResultTask<String>() {
                        @Override
                        public void onResult(String s) {
                            final long serverTimeStamp = Long.parseLong(s);
                            // A null logId is sent as 0.
                            NetworkCredit.claimRedeemLog(
                                    token,
                                    BooleanUtils.longValueOrZero(redeemLog.logId),
                                    serverTimeStamp, userId).
                                    chainTo(new PromisedTask.ResultTask<Credit.RedeemLog>() {
                                        @Override
                                        public void onResult(final Credit.RedeemLog result) {
                                            // A missing result or missing redeem info goes to the
                                            // task's failure path with the empty-response code,
                                            // and no dialog is shown.
                                            if (result == null || result.redeemInfo == null) {
                                                fail(NetTask.ErrorCode.emptyResponse.getCode());
                                                return;
                                            }
                                            // The raw log is replaced at once, even when the
                                            // activity is gone and no dialog appears.
                                            redeemLogs.set(position, result);
                                            if (HangupListeners.isActivityAlive(getActivity())) {
                                                final String label = getString(R.string.bc_live_reward_offer_claimed);
                                                // The coupon code from the claimed log fills the
                                                // message.
                                                final String message = getString(R.string.bc_live_reward_your_coupon_is, result.redeemInfo.code);
                                                new AlertDialog.StyledBuilder(getActivity()).
                                                        setTitle(label).
                                                        setPositiveButtonRes(R.string.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The adapter row takes the new log only when OK is
                                                                // pressed, and then the whole list redraws.
                                                                rewardAdapter.getItem(position).setRedeemLog(result);
                                                                rewardAdapter.notifyDataSetChanged();
                                                            }
                                                        }).
                                                        setMessage(message).show();
                                            }
                                        }

                                        @Override
                                        public void onErrorCode(final int code) {
                                            super.onErrorCode(code);
                                            // Claim errors are only logged, so the user sees no
                                            // message.
                                            Log.error("LiveRewardFragment", "Credit.claimRedLog errorCode:" + code);
                                        }
                                    });
                        }
                    });
                }
            }
        });
    }

    private void initAdapter() {
        rewardAdapter = new LiveRewardAdapter(getActivity());
    }

    /**
     * Refresh does nothing here. The page loads once, each time onActivityCreated runs.
     */
    @Override
    public void onRefresh() {

    }
}
