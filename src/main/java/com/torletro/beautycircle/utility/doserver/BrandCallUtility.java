/*
 * Builds an ApiRequest for a consultation-call deep link aimed at one user, and fills it from two
 * server lookups: first whether the user is a BA, then the info for that BA's brand. The optional
 * name, avatar and previous page are added before any lookup starts. The caller gets a
 * SettableFuture that fails if the BA lookup yields no result. Otherwise it is completed with the
 * request: FeePerMin is added when brand info arrives, and BAIsActive is set to false when the
 * brand step fails or is empty. The two other entry points unpack BAInfo or UserInfo into the same
 * call, and return an already failed future when given null.
 */
package com.torletro.beautycircle.utility.doserver;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.IOException;

public final class BrandCallUtility {
    public static ListenableFuture<ApiRequest> brandCallFromBa(final long baId,
                                            final String baName,
                                            final Uri baAvatar,
                                            final String previousPage) {
        // The future is completed from the network callbacks below, so it is returned to the
        // caller before either lookup has finished.
        final SettableFuture<ApiRequest> future = SettableFuture.create();
        final ApiRequest request = new ApiRequest("ymk://action_consult/brand_call_from_bc_ba?");

        // BAId is always sent, while the three parameters below are added only when non-empty or
        // non-null.
        request.addParameter("BAId", baId);

        if (!TextUtils.isEmpty(baName)) {
            request.addParameter("BAName", baName);
        }

        if (baAvatar != null) {
            request.addParameter("BAAvatar", baAvatar);
        }

        if (!TextUtils.isEmpty(previousPage)) {
            request.addParameter("PreviousPage", previousPage);
        }

        DoNetworkBA.isBA(baId)
        .setNext(new PromisedTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>, Object, DoNetworkBrand.Result<DoNetworkBrand.BrandResult>>() {
            @Override
            public DoNetworkBrand.Result<DoNetworkBrand.BrandResult> doWork(final DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) throws TaskError {
                // A missing result counts as "not a BA": onError turns it into a failed future
                // instead of a partly filled request.
                if (result == null || result.getResult() == null) {
                    onError(new TaskError().withMessage("User is not a BA!"));
                    return null;
                }
                // BrandId and BAIsActive come from the BA lookup and are set before the brand
                // request, so they are present however the brand step ends.
                request.addParameter("BrandId", result.getResult().getBrandId());
                request.addParameter("BAIsActive", result.getResult().isActive());

                try {
                    // The brand result returned here is what the chained ResultTask's onResult
                    // receives.
                    return (DoNetworkBrand.Result<DoNetworkBrand.BrandResult>)DoNetworkBrand.getBrandInfo(result.getResult().getBrandId()).get2();
                } catch (Throwable throwable) {
                    // Brand lookup failed: still complete the request, with the BA marked as inactive
                    request.removeParameter("BAIsActive");
                    request.addParameter("BAIsActive", Boolean.FALSE);

                    future.set(request);
                    return null;
                }
            }

            @Override
            public void onError(TaskError e) {
                super.onError(e);
                // This forwards the task error to the caller's future, which would otherwise never
                // complete on this path.
                future.setException(e);
            }
        }).chainTo(new PromisedTask.ResultTask<DoNetworkBrand.Result<DoNetworkBrand.BrandResult>>() {
            @Override
            public void onResult(DoNetworkBrand.Result<DoNetworkBrand.BrandResult> result) {
                if (result == null || result.getResult() == null) {
                    // The earlier BAIsActive value is removed before false is added, so the
                    // request carries only the inactive flag.
                    request.removeParameter("BAIsActive");
                    request.addParameter("BAIsActive", Boolean.FALSE);

                    future.set(request);
                    return;
                }

                // FeePerMin is only added when the brand info came back complete.
                request.addParameter("FeePerMin", result.getResult().getFeePerMin());
                future.set(request);
            }

            @Override
            public void onError(PromisedTask.TaskError e) {
                // Errors in the brand step are only logged: the future still succeeds, with the BA
                // marked inactive.
                Log.debugThrowable("DoNetworkUtility", "", e);
                request.removeParameter("BAIsActive");
                request.addParameter("BAIsActive", Boolean.FALSE);

                future.set(request);
            }
        });

        return future;
    }

    public static ListenableFuture<ApiRequest> brandCallFromBaInfo(@NonNull DoNetworkUser.BAInfo baInfo,
                                                   String previousPage) {
        // Even though the parameter is marked @NonNull, null input gives a failed future with an
        // IOException instead of a NullPointerException.
        if(baInfo == null || baInfo.getUserInfo() == null) {
            return Futures.immediateFailedFuture(new IOException("ba info is null"));
        }

        return brandCallFromBa(baInfo.getUserInfo().getUserId(),
                baInfo.getUserInfo().getDisplayName(),
                TextUtils.isEmpty(baInfo.getUserInfo().getAvatarUrl()) ? null : Uri.parse(baInfo.getUserInfo().getAvatarUrl()),
                previousPage);
    }

    public static ListenableFuture<ApiRequest> brandCallFromUserInfo(@NonNull UserInfo userInfo,
                                                     String previousPage) {
        // Null input gives a failed future instead of a NullPointerException.
        if (userInfo == null) {
            return Futures.immediateFailedFuture(new IOException("user info is null"));
        }

        return brandCallFromBa(userInfo.id,
                userInfo.displayName,
                userInfo.avatarUrl,
                previousPage);
    }
}
