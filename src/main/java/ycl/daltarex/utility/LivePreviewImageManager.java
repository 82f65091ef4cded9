package ycl.daltarex.utility;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.PromisedTask;

import java.util.List;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;

/**
 * The preview picture of a live on its banner: the live's latest snapshot (snapshotsV2 before the
 * older snapshots list) from its live info, loaded into the banner's image view, whose height is
 * set from its width and the given aspect ratio (width / height). The future tells whether a
 * picture was shown: false when the live has no snapshot, failure when the info or image fails.
 */
public final class LivePreviewImageManager {
    private LivePreviewImageManager() {
    }

    public static ListenableFuture<Boolean> loadInto(long liveId, @NonNull final ImageView imageView, final double aspectRatio) {
        final SettableFuture<Boolean> future = SettableFuture.create();
        NetworkLive.getLiveInfo(liveId).chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
            @Override
            public void onResult(Live.GetLiveInfoResponse info) {
                String url = info == null ? null : latest(info.snapshotsV2);
                if (url == null && info != null) {
                    url = latest(info.snapshots);
                }
                if (url == null) {
                    future.set(false);
                    return;
                }
                fitHeight(imageView, aspectRatio);
                Glide.with(imageView.getContext()).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        future.setException(e != null ? e : new RuntimeException("preview load failed"));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        future.set(true);
                        return false;
                    }
                }).into(imageView);
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                future.setException(new RuntimeException("live info failed: " + error));
            }
        });
        return future;
    }

    /** The live's latest snapshot into the view, at the view's own size. */
    public static ListenableFuture<Boolean> display(long liveId, @NonNull ImageView imageView) {
        return loadInto(liveId, imageView, 0);
    }

    @Nullable
    static String latest(@Nullable List<String> snapshots) {
        if (snapshots == null) {
            return null;
        }
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            String s = snapshots.get(i);
            if (s != null && !s.isEmpty()) {
                return s;
            }
        }
        return null;
    }

    static void fitHeight(ImageView imageView, double aspectRatio) {
        int width = imageView.getWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (width > 0 && aspectRatio > 0 && params != null) {
            params.height = (int) Math.round(width / aspectRatio);
            imageView.setLayoutParams(params);
        }
    }
}
