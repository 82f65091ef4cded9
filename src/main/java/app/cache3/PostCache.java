/*
 * Converts posts to and from cache rows held by the store that CacheManager.getStore() returns.
 * Reads look up a post's cache id and parse the stored JSON back into a Post. The like and
 * comment-count setters change the caller's Post in place, then write it back with cachePost,
 * which only updates an existing row.
 */
package app.cache3;

import com.torletro.beautycircle.model.Post;
import com.renvivel.model.Cache;
import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;


/**
 * Contains methods that aim to read and write cached data of a post.
 */
public class PostCache {

    public Post getPost(long localId) {
        Cache cache = CacheManager.getStore().getCache(
                Post.getCacheId(localId));

        Post post = null;
        // A missing row, null data or empty data all give null instead of a parse.
        if (cache != null && cache.data != null && !cache.data.isEmpty()) {
            post = Model.parseFromJSON(Post.class, cache.data);
        }

        return post;
    }

    public void cachePosts(Post[] posts) {
        List<Cache> caches = new ArrayList<>();
        for (Post post : posts) {
            Cache cache = post.toCache();
            caches.add(cache);
        }

        CacheStore store = CacheManager.getStore();
        store.insertCaches(caches.toArray(new Cache[caches.size()]));
    }

    /**
     * The caller's post object is changed too, not only the cached copy.
     */
    public void setCommentCount(Post post, Long newCount) {
        if (post == null || newCount == null) {
            return;
        }
        post.commentCount = newCount;
        cachePost(post);
    }

    public void updateLike(Post post, boolean isLiked) {
        if (post == null) {
            return;
        }

        post.isLiked = isLiked;

        // A null likeCount stays null, so only isLiked changes; otherwise 5 liked becomes 6, and 5
        // unliked becomes 4.
        if (post.likeCount != null) {
            long newCount = post.likeCount + (isLiked ? 1 : -1);
            post.likeCount = newCount;
        }

        cachePost(post);
    }

    /**
     * Uses update, so a post with no cached row yet is not stored; cachePosts inserts new ones.
     */
    public void cachePost(Post post) {
        Cache c = post.toCache();
        CacheStore store = CacheManager.getStore();
        store.updateCache(c);
    }

}
