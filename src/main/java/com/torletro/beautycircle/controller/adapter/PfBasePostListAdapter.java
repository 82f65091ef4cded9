package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.network.response.BaseResponse;
import app.resources.ViewIds;

/**
 * A paged list of posts: each row shows the post's cover, title, maker and likes; a tap opens the
 * post (or hands it to the listener). Lists say which posts they show through loadPosts. The list
 * is also the source a post's page pages through (PostDataSource): opened from here, the post page
 * goes on with the posts after it.
 */
public abstract class PfBasePostListAdapter extends PfPagingArrayAdapter<Post, PfBasePostListAdapter.PostListViewHolder> implements PostDataSource {
    public static final int DEFAULT_PAGE_SIZE = 20;

    /** The views of a post row (the ones a row layout has; the others are null). */
    public static class PostListViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        @Nullable
        public final ImageView cover;
        @Nullable
        public final TextView title;
        @Nullable
        public final TextView creatorName;
        @Nullable
        public final ImageView avatar;
        @Nullable
        public final TextView likeCount;
        @Nullable
        public final View issue_btn_circle_it;

        public PostListViewHolder(View root) {
            super(root);
            this.root = root;
            cover = root.findViewById(ViewIds.post_cover);
            title = root.findViewById(ViewIds.post_title);
            creatorName = root.findViewById(ViewIds.post_author);
            avatar = root.findViewById(ViewIds.post_avatar);
            likeCount = root.findViewById(ViewIds.post_like_count);
            issue_btn_circle_it = root.findViewById(ViewIds.issue_btn_circle_it);
        }
    }

    public final Activity hostActivity;
    /** Where the list is shown, reported with the posts opened from it. */
    @Nullable
    public String sourceType;
    /** The page name the list's events carry. */
    @Nullable
    public String pageName;
    @Nullable
    public String itemSource;
    /** The server's key of the next page (seq), for lists that page by key. */
    @Nullable
    public String seq;
    public int requestedCount;
    public int selectCount;
    /** The first and last post ids loaded, 0 before a page came. */
    public long firstItemId;
    public long lastItemId;
    public boolean busy;
    /** Posts shown (id to the times they were bound), for impression events. */
    public final Map<Long, Integer> postImpressions = new HashMap<>();
    /** The follow state of the makers shown, changed by follow and unfollow in the list. */
    public final Map<Long, Boolean> followStates = new HashMap<>();
    public final Set<Long> followedUsers = new HashSet<>();

    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Post) {
                onPostSelected((Post) tag);
            }
        }
    };

    public PfBasePostListAdapter(Activity activity, @Nullable ViewGroup parentView, int layoutId, @Nullable String cacheKey,
                                 @Nullable PostAdapterListener listener, boolean sync) {
        super(activity, parentView, layoutId, DEFAULT_PAGE_SIZE, cacheKey, listener, sync);
        this.hostActivity = activity;
    }

    /** Whether the list's video posts may play by themselves (the launcher turns it off on low-memory devices). */
    public boolean autoPlayAllowed = true;

    /**
     * Lets the rows play their videos again (after the list was covered or slid in), when the list
     * allows it and the user's auto-play setting (on until switched off) is on. The rows show the
     * posts' covers, so the visible rows are bound again.
     */
    public void resumeAutoPlay() {
        if (autoPlayAllowed && com.torletro.beautycircle.controller.activity.EditNotificationActivity.isEnabled(
                com.torletro.beautycircle.model.PreferenceKey.PREF_KEY_AUTO_PLAY_SETTING)) {
            notifyDataSetChanged();
        }
    }

    /** Where the list's ads go (the first one's offset, how many): the init's waterfall setting unless a list says otherwise. */
    @Nullable
    public com.torletro.beautycircle.model.network.Key.Init.Response.FbAd createAdConfig() {
        return com.torletro.beautycircle.model.network.FeatureFlags.response != null && com.torletro.beautycircle.model.network.FeatureFlags.response.misc != null
                ? com.torletro.beautycircle.model.network.FeatureFlags.response.misc.fbAd : null;
    }

    /** A page of the list's posts; null when it could not be loaded. Runs off the UI thread. */
    @Nullable
    public abstract BaseResponse<Post> loadPosts(int offset, int limit, boolean refresh);

    @Nullable
    @Override
    public BaseResponse<Post> queryPage(int offset, int limit, boolean refresh) {
        if (refresh) {
            seq = null;
        }
        BaseResponse<Post> page = loadPosts(offset, limit, refresh);
        if (page != null && page.seq != null) {
            seq = page.seq;
        }
        return page;
    }

    @Override
    public void onPageLoaded(@Nullable BaseResponse<Post> page, boolean first) {
        super.onPageLoaded(page, first);
        if (!items.isEmpty()) {
            Post head = items.get(0);
            Post tail = items.get(items.size() - 1);
            firstItemId = head.postId != null ? head.postId : 0L;
            lastItemId = tail.postId != null ? tail.postId : 0L;
        }
    }

    @Override
    public PostListViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new PostListViewHolder(inflateItem(parent));
    }

    @Override
    public void onBindItemViewHolder(PostListViewHolder holder, Post post, int position) {
        onBindPostViewHolder(post, position, holder);
    }

    /** Fills a row with the post. */
    public void onBindPostViewHolder(Post post, int position, PostListViewHolder holder) {
        if (post.postId != null) {
            Integer seen = postImpressions.get(post.postId);
            postImpressions.put(post.postId, seen == null ? 1 : seen + 1);
        }
        holder.root.setTag(post);
        holder.root.setOnClickListener(itemClickListener);
        if (holder.title != null) {
            holder.title.setText(post.title);
        }
        if (holder.creatorName != null) {
            holder.creatorName.setText(post.creator != null ? post.creator.displayName : null);
        }
        if (holder.likeCount != null) {
            holder.likeCount.setText(String.valueOf(post.likeCount != null ? post.likeCount : 0L));
            holder.likeCount.setSelected(Boolean.TRUE.equals(post.isLiked));
        }
        if (holder.avatar != null) {
            Uri avatar = post.creator != null ? post.creator.avatar : null;
            Glide.with(holder.avatar).load(avatar).into(holder.avatar);
        }
        if (holder.cover != null) {
            Glide.with(holder.cover).load(coverUrl(post)).into(holder.cover);
        }
    }

    /** The row's comment count, on layouts that have one. */
    public void bindExtraViews(PostListViewHolder holder, Post post) {
        final TextView commentCount = holder.root.findViewById(ViewIds.post_comment_count);
        if (commentCount != null) {
            setCountText(commentCount, post.commentCount);
        }
    }

    /** The download URL of the post's first file, null when it has none. */
    @Nullable
    /** The like button shows whether the viewer likes the post (with a short pop when it changes). */
    public static void updateLikeButton(View button, boolean liked, boolean animate) {
        button.setSelected(liked);
        if (animate) {
            button.setScaleX(1.3f);
            button.setScaleY(1.3f);
            button.animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
        }
    }

    /** A count under a post; nothing for none. */
    public static void setCountText(TextView view, @Nullable Long count) {
        view.setText(count == null || count <= 0 ? "" : String.valueOf(count));
    }

    /** The viewer likes or unlikes the post (sign-in first); the button and count change at once and go back if the server refuses. */
    public static void onLikeClick(final Activity activity, final View button, final Post post) {
        final String token = AccountManager.getAccountToken();
        if (token == null) {
            AccountManager.requestAccountToken(activity, t -> onLikeClick(activity, button, post));
            return;
        }
        final boolean liked = !Boolean.TRUE.equals(post.isLiked);
        applyLike(button, post, liked);
        final PromisedTask<?, ?, Void> task = liked
                ? NetworkPost.likePost(token, String.valueOf(post.postId), post.creator != null && post.creator.userId != null ? post.creator.userId : 0L)
                : NetworkPost.unlikePost(token, String.valueOf(post.postId));
        task.chainTo(new PromisedTask.ResultTask<Void>() {
            @Override
            public void onResult(Void result) {
                RefreshManager.likeChange.refresh(null);
            }

            @Override
            public void onErrorCode(int errorCode) {
                activity.runOnUiThread(() -> applyLike(button, post, !liked));
            }
        });
    }

    private static void applyLike(View button, Post post, boolean liked) {
        post.isLiked = liked;
        long count = post.likeCount != null ? post.likeCount : 0L;
        post.likeCount = Math.max(0L, count + (liked ? 1 : -1));
        updateLikeButton(button, liked, liked);
    }

    public static void openComments(Activity activity, Post post) {
        Intents.openComments(activity, post, null, false, 0);
    }

    public static void circleIt(Activity activity, Post post) {
        Intents.openCircleIt(activity, post);
    }

    public static String coverUrl(Post post) {
        if (post.attachments != null && post.attachments.files != null) {
            for (PostBase.PostAttachmentFile file : post.attachments.files) {
                if (file.downloadUrl != null) {
                    return file.downloadUrl;
                }
            }
        }
        return null;
    }

    /**
     * A step for a list request's chain: passes the reply on, and fails the chain (a TaskError,
     * so get2 throws and the caller logs it) when there is no reply or the page is closing.
     */
    public static <T> PromisedTask<T, Object, T> createErrorCheckTask(@Nullable final Activity activity) {
        return new PromisedTask<T, Object, T>() {
            @Override
            public T doWork(T result) throws TaskError {
                if (activity == null || activity.isFinishing()) {
                    throw new TaskError().withMessage("page closed");
                }
                if (result == null) {
                    throw new TaskError().withMessage("no reply");
                }
                return result;
            }
        };
    }

    /** A row was tapped: the listener gets the post, or its page opens. */
    public void onPostSelected(Post post) {
        if (post == null || isBusy()) {
            return;
        }
        PostAdapterListener postListener = listener;
        if (postListener != null) {
            postListener.onPostSelected(post);
        } else {
            Intents.openPost(hostActivity, post, sourceType, null);
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** Records a maker's follow state, as the list shows it from now on. */
    public void updateFollowState(long userId, boolean followed) {
        followStates.put(userId, followed);
        if (followed) {
            followedUsers.add(userId);
        } else {
            followedUsers.remove(userId);
        }
        for (Post post : items) {
            if (post.creator != null && post.creator.userId != null && post.creator.userId == userId) {
                post.creator.isFollowed = followed;
            }
        }
        notifyChanged();
    }

    // ---- PostDataSource

    @Override
    public String getSourceTag() {
        return sourceType != null ? sourceType : getClass().getSimpleName();
    }

    /** A page for a post's page that goes on from this list (runs off the UI thread). */
    @Override
    public BaseResponse<Post> fetchPage(int pagePosition, int pageSize) {
        return loadPosts(pagePosition * pageSize, pageSize, pagePosition == 0);
    }

    @Override
    public ArrayList<Post> getAll() {
        return new ArrayList<>(items);
    }

    @Override
    public String getListKey() {
        return cacheKey;
    }

    @Override
    public String getGroupId() {
        return pageName;
    }

    /** The list's source (bsrc) that the events of posts opened from it carry; null when unset. */
    @Nullable
    public String bsrc;
    /** The list's page id (spid) that the events of posts opened from it carry; null when unset. */
    @Nullable
    public String spid;

    public void setBsrc(@Nullable String bsrc) {
        this.bsrc = bsrc;
    }

    public void setSpid(@Nullable String spid) {
        this.spid = spid;
    }

    @Override
    public String getBsrc() {
        return bsrc;
    }

    @Override
    public String getSpid() {
        return spid;
    }
}
