package com.torletro.beautycircle;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.Post;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A community page with posts: opens a post that is picked from its lists and keeps what the user
 * did with posts (viewed, commented, circled) while the page is open, newest last.
 */
public class BaseArcMenuActivity extends BaseFbActivity {
    private static final String TAG = "BaseArcMenuActivity";

    /** What a user does with a post. */
    public enum PostAction {
        POSTVIEW, COMMENT, CIRCLE_IT, LIKE, SHARE
    }

    /** One thing done with a post: the post, where (source) and in which list (group). */
    public static final class PostActionRecord {
        public final PostAction action;
        public final long postId;
        public final String source;
        @Nullable
        public final String group;

        PostActionRecord(PostAction action, long postId, String source, @Nullable String group) {
            this.action = action;
            this.postId = postId;
            this.source = source;
            this.group = group;
        }
    }

    public final List<PostActionRecord> postActions = new ArrayList<>();

    public void performPostAction(PostAction action, @Nullable Long postId, String source) {
        sendPostAction(action, postId, source, null);
    }

    public void sendPostAction(PostAction action, @Nullable Long postId, String source, @Nullable String group) {
        if (postId == null) {
            return;
        }
        Log.info(TAG, action + " post " + postId + " from " + source + (group != null ? " in " + group : ""));
        postActions.add(new PostActionRecord(action, postId, source, group));
    }

    /** A post picked in one of this page's lists: its own page opens. */
    public void handlePostSelected(@Nullable Post post) {
        if (post == null || post.postId == null) {
            return;
        }
        Intents.openPost(this, post, getClass().getSimpleName(), null);
    }
}
