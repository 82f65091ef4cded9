/*
 * Loads makeup data and images. Remote responses are wrapped either as Guava futures or as RxJava
 * Singles. The post mapping is read from a JSON cache while that cache is fresh and non-empty, and
 * otherwise is fetched with a high-priority network request. The effect tree and the category tree
 * are each loaded only after the beauty profile cache succeeds. The image helpers load through
 * Glide, and do nothing when the view is missing or its activity is no longer alive.
 */
package app.content;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.futures.ChainedFuture;

import com.bumptech.glide.request.RequestOptions;

import io.reactivex.annotations.NonNull;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.CancellationException;

import network.NetworkManager2;
import network.NetworkTaskProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.response.BeautyProfile;
import app.response.EffectTreeResponse;
import app.response.GetTreeResponse;
import response.HowToPostMappingResponse;

import io.reactivex.schedulers.Schedulers;

import app.util.HangupListeners;

public class MakeupImageLoader {

    public static ListenableFuture<HowToPostMappingResponse> fetchRemoteItems() {
        // Bridges the Rx request into a future: success sets the response and failure sets the
        // exception. The request runs on the io scheduler.
        final SettableFuture<HowToPostMappingResponse> future = SettableFuture.create();

        // Fetch data from network.
        RequestBuilderHelper.fetchAccount().setPriority(NetworkTaskManager.TaskPriority.HIGH)
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io())
        .subscribe(new Consumer<HowToPostMappingResponse>() {
            @Override
            public void accept(HowToPostMappingResponse response) throws Exception {
                future.set(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                future.setException(throwable);
            }
        });
        return future;
    }

    public static ListenableFuture<Map<String, HowToPostMappingResponse.Entry>> loadMakeupItemMap() {
        final CacheConfig cacheConfig = CacheConfig.howToPostMapping;

        // Use the cached mapping unless it has expired or is empty.
        if (!cacheConfig.isExpired()) {
            final SettableFuture<Map<String, HowToPostMappingResponse.Entry>> future = SettableFuture.create();
            // Even an unexpired cache is bypassed when its JSON parses to an empty map, falling
            // through to the network fetch.
            Map<String, HowToPostMappingResponse.Entry> result = HowToPostMappingResponse.fromJson(cacheConfig.getJsonObject());
            if (!result.isEmpty()) {
                future.set(result);
                return future;
            }
        }

        // The network response is converted to the map only after the fetch succeeds. A fetch
        // failure fails the returned future.
        return ChainedFuture.wrap(fetchRemoteItems())
                .transform(HowToPostMappingResponse::toMap);
    }

    /**
     * @return single of the effect tree response
     */
    public static Single<EffectTreeResponse> loadMakeupItems() {
        return new Factory.BeautyProfileCache().get()
                .flatMap(new Function<BeautyProfile, SingleSource<EffectTreeResponse>>() {
                    @Override
                    public SingleSource<EffectTreeResponse> apply(@NonNull BeautyProfile beautyProfile) throws Exception {
                        // The profile value itself is unused. The chain only makes the effect tree
                        // request wait for a successful profile load, and a profile error ends the
                        // Single.
                        return new Factory.EffectTreeCache().get();
                    }
                });
    }

    /**
     * Get the makeup category tree for the given display type.
     */
    public static Single<GetTreeResponse> loadCategoryTree(final MakeupItemTreeManager.DisplayMakeupType type) {
        return new Factory.BeautyProfileCache().get().flatMap(new Function<BeautyProfile, SingleSource<GetTreeResponse>>() {
            @Override
            public SingleSource<GetTreeResponse> apply(@NonNull BeautyProfile beautyProfile) throws Exception {
                // Passes -1L and the display type along with the brand id read from the
                // consultation preferences at the moment of the call.
                return new Factory.GetTreeCache(QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId(), -1L, type).get();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // Record the category update times unless the request was cancelled
                if(!(throwable instanceof CancellationException)) {
                    Map<Long, Long> categoryUpdateTimes = MakeupItemTreeManager.INSTANCE.getCategoryMaxIds();
                    NetworkManager2.getInstance().getNewBadgeState().update("MakeupCategory", categoryUpdateTimes);
                }
            }
        });
    }


    public static void loadImage(Uri uri, ImageView imageView, int placeholder) {
        if (imageView == null) {
            return;
        }

        Context context = imageView.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!HangupListeners.activityAlive(activity).check()) {
                return;
            }
        }

        RequestOptions options = new RequestOptions();
        // A placeholder of zero or below means none is applied.
        if (placeholder > 0) {
            options = options.placeholder(placeholder);
        }

        // Glide is bound to the view's context, so the request follows that context's lifecycle.
        com.bumptech.glide.Glide.with(context)
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    public static void loadMetadataImage(MakeupItemMetadata metadata,
                                         ImageView imageView,
                                         PanelDataCenter.ImageType imageType,
                                         int placeholder) {
        // The EMPTY sentinel is treated the same as null metadata.
        if (imageView == null || metadata == null || metadata == MakeupItemMetadata.EMPTY) {
            return;
        }

        Context context = imageView.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!HangupListeners.activityAlive(activity).check()) {
                return;
            }
        }

        URI imageUri;
        switch (imageType) {
            case THUMBNAIL:
                imageUri = metadata.getThumbnailUri();
                break;
            case INPLACE:
                // INPLACE falls back to the thumbnail when the in-place URL is empty.
                imageUri = !TextUtils.isEmpty(metadata.getInplaceUrl()) ?
                        URI.create(metadata.getInplaceUrl()) :
                        metadata.getThumbnailUri();
                break;

            default:
                imageUri = metadata.getImageUri();
                break;
        }
        // Converts java.net.URI to an Android Uri through its string form.
        loadImage(Uri.parse(imageUri.toString()), imageView, placeholder);
    }
}
