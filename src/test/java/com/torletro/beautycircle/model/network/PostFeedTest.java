/*
 * Each test starts the local server and signs users in through NetworkUser, then passes their
 * tokens and ids to each call instead of storing them in AccountManager. The first test has ben
 * follow amy before amy posts. It then checks the new post id in amy's post list and in ben's and
 * official's follow feeds, using contains. The second test sends a bare Post and reads the error
 * code off the failed task.
 */
package com.torletro.beautycircle.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.SubPost;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import app.network.response.BaseResponse;
import app.network.response.FeedResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A post made shows in the feeds it belongs to: its maker's posts and the follow feed of a user
 * who follows the maker, not the feed of one who does not; a post without a type is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PostFeedTest {

    /**
     * This scans a single page of results only. A post that falls past the page size (20 below)
     * counts as absent.
     */
    private static boolean contains(BaseResponse<Post> page, long postId) {
        for (Post post : page.results) {
            if (post.postId == postId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void postShowsInMakersPostsAndFollowersFeed() throws Exception {
        CommunityServer.start();
        NetworkUser.SignInResult amy = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        NetworkUser.SignInResult ben = CommunityServer.await(NetworkUser.signIn("ben@bc.example", "ben-pass"));
        // Ben follows amy, so her post is expected in his feed. Official makes no such call and is
        // the contrasting feed.
        CommunityServer.await(NetworkUser.followUser(ben.token, amy.userInfo.id));

        Post look = new Post();
        // The type is the field the second test leaves unset to get a refusal.
        look.postType = "YCL_LOOK";
        SubPost photo = new SubPost();
        photo.content = "the photo";
        ArrayList<SubPost> subPosts = new ArrayList<>();
        subPosts.add(photo);
        // The id of the created main post is the value every later membership check looks for.
        long postId = CommunityServer.await(NetworkPost.createPosts("Spring look", "Soft pink #spring", amy.token, look, subPosts)).mainPost.postId;

        BaseResponse<Post> amysPosts = CommunityServer.await(NetworkPost.listUserPosts(amy.userInfo.id, null, null, amy.token, null, 20));
        assertTrue(contains(amysPosts, postId));
        // This asserts that the new post heads amy's list, not just that it is somewhere in it.
        assertEquals("Spring look", amysPosts.results.get(0).title);
        FeedResponse<Post> bensFeed = CommunityServer.await(FeedTasks.listMyFeeds(ben.userInfo.id, null, 20));
        assertTrue(contains(bensFeed, postId));
        // The creator's userId is a Long, so amy's id is boxed so that assertEquals compares like
        // with like.
        assertEquals(Long.valueOf(amy.userInfo.id), bensFeed.results.get(0).creator.userId);

        NetworkUser.SignInResult official = CommunityServer.await(NetworkUser.signIn("official@bc.example", "official-pass"));
        FeedResponse<Post> officialsFeed = CommunityServer.await(FeedTasks.listMyFeeds(official.userInfo.id, null, 20));
        assertFalse(contains(officialsFeed, postId));
    }

    @Test
    public void postWithoutTypeIsRefused() throws Exception {
        CommunityServer.start();
        NetworkUser.SignInResult amy = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        try {
            // A fresh Post has no postType and the sub-posts are null. The server replies 400, and
            // the cast expects the cause to be a PromisedTask.TaskError; any other cause fails the
            // test with a ClassCastException.
            CommunityServer.await(NetworkPost.createPosts("No type", "", amy.token, new Post(), null));
            fail("a post without a type was made");
        } catch (ExecutionException e) {
            assertEquals(400, ((PromisedTask.TaskError) e.getCause()).errorCode);
        }
    }
}
