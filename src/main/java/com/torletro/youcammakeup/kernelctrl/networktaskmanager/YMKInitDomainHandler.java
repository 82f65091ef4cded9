/*
 * Runs init once and lets every caller share the result. resolve hands back the same pending
 * future while init is running or after it has succeeded, and starts a new init only when there is
 * none or the last one failed. A new init tries the primary server and then each fallback in
 * order, and the first one to answer wins. On success the response and domain go into static
 * fields that the getters read from any thread. invalidate drops the pending future so that the
 * next resolve starts over.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.editflow.UpgradePromotion;
import app.network.request.InitRequest;
import app.response.InitResponse;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.KeyResolver;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import io.reactivex.Single;

import java.util.List;

/**
 * Runs the app's init before any other request: asks the server (then each fallback server) for
 * init, keeps the response, hands its upgrade notice and latest version on, and resolves to the
 * domain the other services are on. A failed init is tried again by the next request.
 */
public final class YMKInitDomainHandler implements KeyResolver {
    /**
     * Guards pending. The check-and-replace in resolve and the clear in invalidate must both hold
     * it, or two callers could each start their own init.
     */
    public static final Object LOCK = new Object();

    /**
     * Volatile because it is written on whichever thread delivers the init response and read
     * without the lock. A failed or invalidated init leaves the last successful value in place.
     */
    @Nullable
    public static volatile InitResponse initResponse;
    @Nullable
    public static volatile String domain;
    /**
     * Not volatile: it is read and written only inside synchronized (LOCK).
     */
    @Nullable
    public static SettableFuture<String> pending;

    @Nullable
    public static InitResponse getInitResponse() {
        return initResponse;
    }

    @Nullable
    public static String getDomain() {
        return domain;
    }

    /**
     * The next request runs init again.
     */
    public static void invalidate() {
        synchronized (LOCK) {
            pending = null;
        }
    }

    @Override
    public ListenableFuture<String> resolve(@NonNull NetworkTaskManager.TaskSubmitter submitter) {
        final SettableFuture<String> future;
        synchronized (LOCK) {
            // A future that is still running, or that finished successfully, is reused. Only one
            // that is done and failed gets replaced. isDone is checked first, so the get() inside
            // failed() cannot block here.
            if (pending != null && !(pending.isDone() && failed(pending))) {
                return pending;
            }
            // The new future is published before init starts, so callers that arrive meanwhile
            // wait on it instead of starting another init. The network work itself runs outside
            // the lock.
            future = SettableFuture.create();
            pending = future;
        }
        List<String> servers = ImmutableList.<String>builder()
                .add(YMKNetworkAPI.getServerUrl())
                .addAll(YMKNetworkAPI.getFallbackServerUrls())
                .build();
        // Each step wraps the chain built so far. With primary A and fallbacks [B, C] this gives
        // A, then B if A fails, then C if B fails. Only when C also fails does the future fail,
        // and it fails with C's error.
        Single<String> init = init(submitter, servers.get(0));
        for (final String fallback : servers.subList(1, servers.size())) {
            init = init.onErrorResumeNext(e -> init(submitter, fallback));
        }
        init.subscribe(future::set, e -> {
            Log.errorThrowable("YMKInitDomainHandler", "init failed", e);
            future.setException(e);
        });
        return future;
    }

    /**
     * On a done future, get() returns at once. Any exception it throws (execution failure,
     * cancellation, interruption) counts as a failure.
     */
    public static boolean failed(ListenableFuture<String> future) {
        try {
            future.get();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public static Single<String> init(NetworkTaskManager.TaskSubmitter submitter, final String server) {
        RequestTask<InitResponse> task = new RequestTask.Builder<>(InitRequest.createInitTask(server), InitRequest.initResponseParser()).build();
        // These side effects run only when the request succeeds. initResponse is assigned before
        // domain, so a reader may briefly see the new response together with the old domain.
        return submitter.submit(task).map(response -> {
            initResponse = response;
            app.content.AppGuard.setFaqOnly(response.getFaqInfo().faqOnly);
            UpgradePromotion.setUpgradeInfo(response.getUpgradeInfo());
            QuickLaunchPreferenceHelper.setAboutLatestVersion(response.getUpgradeInfo().latestVersion);
            // A null or empty domain URL falls back to the server that answered. For example, a
            // fallback B answering with an empty domain makes B the domain.
            domain = TextUtils.isEmpty(response.getDomainUrl()) ? server : response.getDomainUrl();
            return domain;
        });
    }
}
