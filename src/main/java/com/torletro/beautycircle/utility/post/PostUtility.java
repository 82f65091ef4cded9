/*
 * Builds the business ids that posts are reported under from their app name and post source, and
 * runs the comment like and reply actions on the comment bound to a text view. Each post pager
 * page is a PostItemView: the constructor inflates its page into the container and binds the post
 * it was given. load() then fetches the complete post from the server, replaces the held post and
 * binds it again. Vote and follow state are kept on the page itself, so rebinding keeps them.
 * Media goes to the host's player only while the page is both shown and loaded.
 */
package com.torletro.beautycircle.utility.post;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Contest;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkContest;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import app.appinfo.PfCommons;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui.ToastHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;

/**
 * Post page helpers: the business id a post is reported under, the comment like and reply actions,
 * and the view of one post in the post pager.
 */
public final class PostUtility {

    private PostUtility() {
    }

    /** A post carries an app source when it names the app it was made in. */
    public static boolean hasAppSource(Post post) {
        // A null post, or one with a null or empty appName, gives false.
        return post != null && !TextUtils.isEmpty(post.appName);
    }

    /** The app name, followed by the post source when there is one (YMK, YMK_contest). */
    public static String getAppSource(String appName, String postSource) {
        // For example "YMK" with "contest" gives "YMK_contest", while "YMK" with a null or empty
        // source gives "YMK" alone.
        if (TextUtils.isEmpty(postSource)) {
            return appName;
        }
        return appName + "_" + postSource;
    }

    /** Business id of the post's creator app, or null when the post names none. */
    public static String getCreatorSource(Post post) {
        return hasAppSource(post) ? getAppSource(post.appName, post.postSource) : null;
    }

    public static String getItemCreatorSource(PostItemView item) {
        return item != null ? getCreatorSource(item.getPost()) : null;
    }

    /** Business id of a post that sits in circles; null when it has no app source. */
    public static String getBusinessId(Post post) {
        // A post that has an app name but no circles, or an empty circles list, still gives null
        // here.
        if (post == null || post.circles == null || post.circles.isEmpty()) {
            return null;
        }
        return getCreatorSource(post);
    }

    /** Label of the like action: "Unlike" once liked, "Like" otherwise. */
    public static String getLikeText(Boolean isLiked, Long likeCount) {
        // A null isLiked counts as not liked. The label always ends with one appended space.
        return PfCommons.getAppContext().getString(Boolean.TRUE.equals(isLiked) ? StringResources.bc_post_comment_unlike : StringResources.bc_post_comment_like) + " ";
    }

    /** Toggles the like of the comment bound to the text view (its tag) and binds it again. */
    public static void toggleCommentLike(PostActionHost owner, PostViewHelper helper, TextView textView) {
        // The comment is read from the view's tag, so whoever binds the text view must have tagged
        // it with a Comment.
        if (owner == null || textView == null || !(textView.getTag() instanceof Comment)) {
            return;
        }
        // A signed-out user is only asked to sign in, and the comment is left as it was.
        if (!AccountManager.isSignedIn()) {
            AccountManager.requestAccountToken(owner.getActivity3(), null);
            return;
        }
        Comment comment = (Comment) textView.getTag();
        // Example: isLiked null and likeCount null gives liked true and count 0 + 1 = 1. Liked
        // with count 0 gives unliked and max(0, -1) = 0, so the count never goes negative.
        boolean liked = !Boolean.TRUE.equals(comment.isLiked);
        long count = comment.likeCount != null ? comment.likeCount : 0L;
        comment.isLiked = liked;
        comment.likeCount = Math.max(0L, count + (liked ? 1 : -1));
        helper.bindCommentView(textView, comment);
    }

    /** Starts a reply to the comment bound to the text view: "@name " in the comment box. */
    public static void replyToComment(PostActionHost owner, PostViewHelper helper, TextView textView) {
        // The box is fetched before the null checks, so helper itself must not be null.
        EditText box = helper.getCommentText();
        if (owner == null || box == null || textView == null || !(textView.getTag() instanceof Comment)) {
            return;
        }
        Comment comment = (Comment) textView.getTag();
        String name = comment.creator != null ? comment.creator.displayName : null;
        // With no creator name the box is cleared rather than getting a bare "@".
        box.setText(TextUtils.isEmpty(name) ? "" : "@" + name + " ");
        // The cursor is placed after the mention so the user's typing follows it.
        box.setSelection(box.getText().length());
        box.requestFocus();
    }

    /** Shows the item's circle-it state from its post's isCircled flag. */
    public static void refreshCircleState(PostItemView item, boolean circled) {
        if (item == null || item.view == null) {
            return;
        }
        View button = item.view.findViewById(ViewIds.issue_btn_circle_it);
        if (button != null) {
            // The button is selected when either the argument or the post's own isCircled flag is
            // true. getPost() is non-null here because the constructor needs a post and updatePost
            // never stores null.
            button.setSelected(circled || Boolean.TRUE.equals(item.getPost().isCircled));
        }
    }

    /**
     * One page of the post pager: the post's view inside the pager, loaded from the server on
     * demand, with the comment, add-comment and circle-it buttons and the contest vote state.
     */
    public static class PostItemView {
        public final View view;
        public final Long postId;
        private final PostActionHost owner;
        private final PostViewHelper helper;
        private final PostPlayerHost callbacks;
        /**
         * Replaced only by a non-null post from a successful fetch.
         */
        private Post post;
        private Contest.ContestInfo contestInfo;
        /**
         * Set only once a fetch succeeds. reload() clears it.
         */
        private boolean loaded;
        /**
         * Stops a second fetch from starting while one is in flight.
         */
        private boolean loading;
        /**
         * Tracks whether the page is visible, so a fetch that finishes later knows whether to
         * start playback.
         */
        private boolean shown;
        private boolean voted;
        private long voteCount;
        /**
         * When true, it marks the author as followed whatever the creator record says.
         */
        private boolean followFlag;
        private final boolean fromPostList;

        /**
         * post must be non-null because its postId is read here. The view is tagged with this page
         * and added to the container before anything is bound.
         */
        public PostItemView(PostActionHost owner, PostViewHelper helper, PostPlayerHost callbacks, ViewGroup container, Post post, boolean initLoad) {
            this.owner = owner;
            this.helper = helper;
            this.callbacks = callbacks;
            this.post = post;
            this.postId = post.postId;
            this.fromPostList = helper.intentParams.inheritRelatedPost;
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.bc_view_post_page, container, false);
            view.setTag(this);
            container.addView(view);
            bindPost(post);
            if (initLoad) {
                load();
            }
        }

        public Post getPost() {
            return post;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public boolean isFromPostList() {
            return fromPostList;
        }

        public boolean isFromPostView() {
            return helper.intentParams.sourceType != null;
        }

        public String getSourceInfo() {
            return post != null ? post.getLocale() : null;
        }

        public Contest.ContestInfo getContestInfo() {
            return contestInfo;
        }

        public long getCommentCount() {
            return post != null && post.commentCount != null ? post.commentCount : 0L;
        }

        /** Fetches the whole post (and, for a contest post, the contest) and binds it. */
        public void load() {
            if (loading || postId == null) {
                return;
            }
            loading = true;
            NetworkPost.queryCompletePost(AccountManager.getUserId(), postId, AccountManager.getAccountToken()).chainTo(new PromisedTask.ResultTask<CompletePost>() {
                @Override
                public void onResult(CompletePost result) {
                    loading = false;
                    // An empty reply, or one without a main post, goes through the failure path
                    // and shows the empty layout.
                    if (result == null || result.mainPost == null) {
                        onErrorCode(-2147483647);
                        return;
                    }
                    loaded = true;
                    updatePost(result.mainPost);
                    bindPost(post);
                    helper.updateTutorial(post);
                    // If the page was shown while the fetch ran, playback starts now. Otherwise
                    // onResume starts it later.
                    if (shown) {
                        play();
                    }
                }

                @Override
                public void onErrorCode(int errorCode) {
                    loading = false;
                    Log.warnArgs("load post ", postId, ", code=", errorCode);
                    showEmpty(true);
                    super.onErrorCode(errorCode);
                }
            });
            // Runs alongside the post fetch and uses the post held before that fetch returns.
            loadContestInfo();
        }

        private void loadContestInfo() {
            Activity activity = owner != null ? owner.getActivity3() : null;
            // Only contest posts look this up, and the contest id comes from the event info in the
            // activity's intent.
            if (!"contest".equals(post.postSource) || activity == null) {
                return;
            }
            String contestId = EventUnit.getEventInfo(activity.getIntent()).getFirstShareTo().getContestId();
            // Checking for digits only keeps Long.parseLong from throwing on ids with letters or
            // signs.
            if (TextUtils.isEmpty(contestId) || !TextUtils.isDigitsOnly(contestId)) {
                return;
            }
            NetworkContest.getContestInfo(Long.parseLong(contestId)).chainTo(new PromisedTask.ResultTask<Contest.ContestInfoResult>() {
                @Override
                public void onResult(Contest.ContestInfoResult result) {
                    contestInfo = result != null ? result.result : null;
                }
            });
        }

        public void reload() {
            // If a fetch is already running, load() returns at once, so this call only clears
            // loaded.
            loaded = false;
            load();
        }

        public void updatePost(Post newPost) {
            if (newPost != null) {
                post = newPost;
            }
        }

        /** Shows the post's author, cover, title, text and counts. */
        public void bindPost(Post p) {
            if (p == null) {
                return;
            }
            // Binding hides the empty layout, so a post that binds after a failure removes the
            // retry screen.
            showEmpty(false);
            setText(ViewIds.post_author, p.creator != null ? p.creator.displayName : null);
            setText(ViewIds.post_title, p.title);
            setText(ViewIds.post_description, p.content);
            setText(ViewIds.post_like_count, p.likeCount != null ? String.valueOf(p.likeCount) : null);
            setText(ViewIds.post_comment_count, p.commentCount != null ? String.valueOf(p.commentCount) : null);
            // The vote count stays blank until the user has voted or the count is above zero.
            setText(ViewIds.vote_text, voted || voteCount > 0 ? String.valueOf(voteCount) : null);
            ImageView cover = view.findViewById(ViewIds.post_cover);
            if (cover != null && p.getMediaUri() != null) {
                Glide.with(cover.getContext()).load(p.getMediaUri()).into(cover);
            }
            View follow = view.findViewById(ViewIds.post_author);
            if (follow != null) {
                follow.setSelected(followFlag || p.creator != null && Boolean.TRUE.equals(p.creator.isFollowed));
            }
            refreshCircleState(this, Boolean.TRUE.equals(p.isCircled));
        }

        private void setText(int id, CharSequence text) {
            TextView tv = view.findViewById(id);
            if (tv != null) {
                // Null text is shown as an empty string, so text from an earlier bind does not
                // stay behind.
                tv.setText(text != null ? text : "");
            }
        }

        private void showEmpty(boolean empty) {
            View retry = view.findViewById(ViewIds.empty_layout);
            if (retry != null) {
                retry.setVisibility(empty ? View.VISIBLE : View.GONE);
                // The retry listener is attached only while the empty layout is visible, and
                // removed when it hides.
                retry.setOnClickListener(empty ? helper.retryListener : null);
            }
        }

        public void setCommentClickListener(View.OnClickListener listener) {
            setClick(ViewIds.post_comment_count, listener);
        }

        public void setAddCommentClickListener(View.OnClickListener listener) {
            setClick(ViewIds.more_comment_btn, listener);
        }

        public void setCircleItClickListener(View.OnClickListener listener) {
            setClick(ViewIds.issue_btn_circle_it, listener);
        }

        private void setClick(int id, View.OnClickListener listener) {
            View v = view.findViewById(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }

        public void setVoted(boolean voted) {
            this.voted = voted;
            View v = view.findViewById(ViewIds.vote_text);
            if (v != null) {
                v.setSelected(voted);
            }
        }

        public void updateVoteCount(int delta) {
            // Clamped at zero, so a count of 0 with a delta of -1 stays 0.
            voteCount = Math.max(0L, voteCount + delta);
            // Unlike bindPost, this always shows the number, even 0.
            setText(ViewIds.vote_text, String.valueOf(voteCount));
        }

        public void setFollowFlag(boolean followFlag) {
            this.followFlag = followFlag;
            if (post != null && post.creator != null) {
                // Also written into the creator record so later binds of the same post agree with
                // the flag.
                post.creator.isFollowed = followFlag;
            }
        }

        /** Sends the text of the comment box as a comment on this post, then reloads the post. */
        public void sendComment() {
            final EditText box = helper.getCommentText();
            final String text = box != null ? box.getText().toString() : "";
            Long userId = AccountManager.getUserId();
            String token = AccountManager.getAccountToken();
            // Nothing is sent for an empty box or a page without a post id.
            if (text.isEmpty() || postId == null) {
                return;
            }
            if (userId == null || token == null) {
                // A signed-out user is asked to sign in, and the typed text stays in the box.
                if (owner != null && owner.getActivity3() != null) {
                    AccountManager.requestAccountToken(owner.getActivity3(), null);
                }
                return;
            }
            // The box is cleared before the request. On failure the text comes back only if the
            // user has not typed anything since.
            box.setText("");
            NetworkPost.createComment(token, String.valueOf(postId), userId, text, null, null).chainTo(new PromisedTask.ResultTask<Comment>() {
                @Override
                public void onResult(Comment comment) {
                    // The count is raised locally instead of fetching the post again. A null count
                    // counts as 0, so it becomes 1.
                    post.commentCount = getCommentCount() + 1;
                    bindPost(post);
                }

                @Override
                public void onErrorCode(int errorCode) {
                    ToastHelper.show5("Comment Fail: code=" + errorCode);
                    if (box.getText().length() == 0) {
                        box.setText(text);
                        box.setSelection(box.getText().length());
                    }
                    super.onErrorCode(errorCode);
                }
            });
        }

        public void onShow() {
            shown = true;
        }

        public void onHide() {
            shown = false;
        }

        public void onResume() {
            // Both flags are needed, because a page that is not loaded has no complete post to
            // play yet.
            if (shown && loaded) {
                play();
            }
        }

        public void onPause() {
            if (callbacks != null) {
                // Pausing clears the host's post, so nothing from this page keeps playing in the
                // background.
                callbacks.setPostBase(null);
            }
        }

        /** Hands a post with media to the host's player. */
        public void play() {
            // A post without a media URI is never handed to the player.
            if (callbacks != null && post != null && post.getMediaUri() != null) {
                callbacks.setPostBase(post);
            }
        }

        public void onEdited() {
            // Editing and updating both fetch the post again through reload().
            reload();
        }

        public void onUpdated() {
            reload();
        }
    }
}
