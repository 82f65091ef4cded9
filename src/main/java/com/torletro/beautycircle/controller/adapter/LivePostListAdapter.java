/*
 * Lists the live broadcasts of a set of brands as posts in a staggered grid. loadPosts fetches a
 * page of lives for the stored brand ids by offset and count, and toPost turns each live's info
 * into a Post that carries a LiveTag. The static fetchTrainingCircle builds a separate task chain:
 * it reads the brand list from the init response, fetches up to three lives, and condenses them
 * into a CircleDetail summary with thumbnails. The cache key is built from the brand ids, so each
 * brand set caches its own list.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.appinfo.PfCommons;
import app.recycler2.LiveUtils;
import app.resources.R_integer;
import app.resources.StringResources;
import app.network.response.BaseResponse;
import app.util.BooleanUtils;
import app.util.CollectionUtils;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FeatureUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.Key;
import ycl.daltarex.model.network.NetworkManager;

public class LivePostListAdapter extends PfBasePostListAdapter {
    /**
     * Brands whose lives are listed. When it is null or empty, loadPosts returns null.
     */
    public List<Long> brandIds;

    public LivePostListAdapter(Activity activity, ViewGroup parentView, int layoutId,
                               @NonNull List<Long> brandIds, PostAdapterListener listener) {
        // The cache key depends on the brand ids, so adapters for different brand sets keep
        // separate caches.
        super(activity, parentView, layoutId, buildCacheKey(brandIds), listener, true);
        itemSource = "circle";
        pageName = "MeCircles";
        this.brandIds = brandIds;
    }

    /**
     * Appends each id after an underscore, in iteration order. Example: ids 5 and 9 give the class
     * name followed by "_5_9"; null or empty input gives the class name alone.
     */
    public static String buildCacheKey(Iterable<Long> brandIds) {
        StringBuilder builder = new StringBuilder(LivePostListAdapter.class.getName());
        if (brandIds != null) {
            for (Long id : brandIds) {
                builder.append("_");
                builder.append(id);
            }
        }
        return builder.toString();
    }

    /**
     * Returns an unstarted task chain. Feature flags are initialized first, then brand banners are
     * read from the init response, then up to three lives starting at offset 0 are fetched. The
     * chain's result is null when any precondition or fetch fails.
     */
    public static PromisedTask<?, ?, CircleDetail> fetchTrainingCircle() {
        PromisedTask task = FeatureFlags.initTask().setNext(new PromisedTask<FeatureFlags, Void, Collection<Key.Init.Response.BrandBanner>>() {
            @Override
            public Collection<Key.Init.Response.BrandBanner> doWork(FeatureFlags featureFlags) throws PromisedTask.TaskError {
                // When brand banners are off, the step yields an empty list, and the next step
                // turns that into a null circle.
                if (FeatureUtils.hasBrandBanners()) {
                    return NetworkManager.initResponse.misc.brandList;
                }
                return Collections.emptyList();
            }
        }).setNext(new PromisedTask<Collection<Key.Init.Response.BrandBanner>, Void, CircleDetail>() {
            @Override
            public CircleDetail doWork(@NonNull Collection<Key.Init.Response.BrandBanner> brands) throws PromisedTask.TaskError {
                List<Long> brandIds = new ArrayList<>();
                for (Key.Init.Response.BrandBanner brand : brands) {
                    brandIds.add(brand.id);
                }

                String accountToken = AccountManager.getAccountToken();
                Long userId = AccountManager.getUserId();
                // Without a signed-in account, or without any brand ids, no circle is built.
                if (null == accountToken || null == userId ||
                        CollectionUtils.isEmpty(brandIds)) {
                    return null;
                }

                Live.ListBrandLiveResponse response = null;
                try {
                    // A failed fetch is logged and leaves response null, which ends the step with
                    // a null circle.
                    response = LiveUtils.fetchBrandLives(accountToken, userId, brandIds, 0, 3, null).get2();
                } catch (Exception e) {
                    Log.errorArgs();
                }
                if (response == null) {
                    return null;
                }

                CircleDetail circle = new CircleDetail();
                circle.id = -3L;
                circle.circleName = PfCommons.getAppContext().getString(StringResources.bc_circle_name_training);
                circle.lastModified = new Date();
                // postCount is the server's total across all lives, so it can exceed the three
                // lives fetched here.
                circle.postCount = response.totalSize;

                // At most three thumbnails, taken from the first snapshot of each live
                circle.postThumbnails = new ArrayList<>();
                if (response.results != null) {
                    for (final Live.BrandLiveInfo info : response.results) {
                        if (!CollectionUtils.isEmpty(info.snapshots)) {
                            String snap = info.snapshots.get(0);
                            if (!TextUtils.isEmpty(snap)) {
                                circle.postThumbnails.add(toThumbnailUri(snap));
                            }
                        }
                        // Checked after every live, so lives with no usable snapshot don't use up
                        // a slot; the loop stops once three thumbnails are collected.
                        if (circle.postThumbnails.size() >= 3) {
                            break;
                        }
                    }
                }
                return circle;
            }
        });
        return task;
    }

    /**
     * Builds a LIVE post from a live's info: the host becomes the creator, the host avatar becomes
     * a single Photo attachment, and the live-specific fields go into a LiveTag. Null input
     * returns null.
     */
    public static Post toPost(Live.BrandLiveInfo brandLiveInfo) {
        if (brandLiveInfo == null) {
            return null;
        }
        final FileMetadata fileMetadata = new FileMetadata();
        // Width and height are copied only when a size is given; otherwise they keep
        // FileMetadata's defaults.
        if (brandLiveInfo.hostAvatarSize != null) {
            fileMetadata.width = brandLiveInfo.hostAvatarSize.width;
            fileMetadata.height = brandLiveInfo.hostAvatarSize.height;
        }
        fileMetadata.originalUrl = parseUri(brandLiveInfo.hostAvatar);

        Post post = new Post();
        Creator creator = new Creator();
        creator.avatar = parseUri(brandLiveInfo.hostAvatarSmall);
        creator.displayName = brandLiveInfo.hostName;
        creator.userId = BooleanUtils.toLong(brandLiveInfo.hostId);
        PostBase.PostAttachments attachments = new PostBase.PostAttachments();
        attachments.files = new ArrayList<>();
        PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
        file.fileType = "Photo";
        // The attachment stores the metadata in its string form rather than as the object.
        file.metadata = fileMetadata.toString();
        attachments.files.add(file);

        Tags.LiveTag liveTag = new Tags.LiveTag();
        liveTag.endTime = brandLiveInfo.endTime;
        liveTag.hostName = brandLiveInfo.hostName;
        liveTag.liveId = brandLiveInfo.liveId;
        liveTag.remindMe = BooleanUtils.toBoolean(brandLiveInfo.remindMe);
        liveTag.replayUrl = parseUri(brandLiveInfo.replayUrl);
        liveTag.snapshots = brandLiveInfo.snapshots;
        liveTag.startTime = brandLiveInfo.startTime;
        liveTag.status = brandLiveInfo.status;
        liveTag.totalLikes = brandLiveInfo.totalHearts;
        liveTag.totalViewers = brandLiveInfo.totalViewers;
        liveTag.type = brandLiveInfo.type;
        liveTag.snapshotSize = brandLiveInfo.snapshotSize;

        post.creator = creator;
        post.attachments = attachments;
        post.tags = new Tags();
        post.tags.liveTag = liveTag;
        post.content = brandLiveInfo.description;
        // The epoch times are converted only when present, so missing times leave the Post fields
        // unset.
        if (brandLiveInfo.createdTime != null) {
            post.createdTime = new Date(brandLiveInfo.createdTime);
        }
        if (brandLiveInfo.lastModified != null) {
            post.lastModified = new Date(brandLiveInfo.lastModified);
        }
        post.postSource = "native_posting";
        post.postType = "LIVE";
        post.status = "Published";
        post.title = brandLiveInfo.title;
        post.postId = brandLiveInfo.postId;

        return post;
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int count, boolean pullFreshData) {
        try {
            String accountToken = AccountManager.getAccountToken();
            Long userId = AccountManager.getUserId();
            // Without a token, a user id, or brand ids, no request is sent and null is returned.
            if (null == accountToken || null == userId ||
                    CollectionUtils.isEmpty(brandIds)) {
                return null;
            }

            return LiveUtils.fetchBrandLives(accountToken, userId, brandIds, offset, count, null)
                    .setNext(new PromisedTask<Live.ListBrandLiveResponse, Void, BaseResponse<Post>>() {
                        @Override
                        public BaseResponse<Post> doWork(Live.ListBrandLiveResponse response) throws PromisedTask.TaskError {
                            BaseResponse<Post> r = new BaseResponse<>();
                            // A missing total stays null instead of becoming zero.
                            r.totalSize = response.totalSize != null ? response.totalSize.intValue() : null;
                            // When the server sends no results list, r.results stays unset;
                            // otherwise each live becomes one post, in order.
                            if (null != response.results) {
                                r.results = new ArrayList<>(response.results.size());
                                for (Live.BrandLiveInfo info : response.results) {
                                    r.results.add(toPost(info));
                                }
                            }
                            return r;
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            // Error codes go to the hosting activity only when it is a
                            // BaseActivity; other hosts get only the base handling.
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).handleErrorCode(errorCode);
                            }
                        }

                    })
                    .get2();
        } catch (Exception e) {
            // Any exception from the fetch or conversion is logged, and the page loads as null.
            Log.errorThrowable("PfLivePostListAdapter", "", e);
            return null;
        }
    }

    public static Uri toThumbnailUri(String thumbnailUrl) {
        return parseUri(thumbnailUrl);
    }

    /**
     * Null input gives a null Uri instead of being parsed.
     */
    public static Uri parseUri(String uri) {
        return uri != null ? Uri.parse(uri) : null;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The column count comes from the shared span-count resource.
        return new StaggeredGridLayoutManager(R_integer.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }
}
