/*
 * Signs one user in on the local community server, follows a second user by id through
 * PointTaskHelper, and reads that user's info as seen by the follower. It then unfollows and reads
 * again. Each network call is blocked on with CommunityServer.await, so the steps run strictly in
 * order.
 */
package com.torletro.beautycircle.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.renvivel.model.network.account.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A follow and an unfollow through PointTaskHelper, as the followed user's info then shows them. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Test
    public void followThenUnfollow() throws Exception {
        CommunityServer.start();
        NetworkUser.SignInResult ben = CommunityServer.await(NetworkUser.signIn("ben@bc.example", "ben-pass"));
        long amyId = 1001L;

        CommunityServer.await(PointTaskHelper.followUserWithPoints(ben.token, amyId, true));
        // The viewer's id and token are passed along with the target id, and isFollowed is checked
        // from the signed-in user's side.
        UserInfo amy = CommunityServer.await(NetworkUser.queryUserInfo(amyId, ben.userInfo.id, ben.token, false));
        assertTrue(amy.isFollowed);
        // A count of exactly 1, and 0 after the unfollow, requires that the followed user starts
        // with no followers in the server's data.
        assertEquals(Integer.valueOf(1), amy.followerCount);

        CommunityServer.await(PointTaskHelper.followUserWithPoints(ben.token, amyId, false));
        amy = CommunityServer.await(NetworkUser.queryUserInfo(amyId, ben.userInfo.id, ben.token, false));
        assertFalse(amy.isFollowed);
        assertEquals(Integer.valueOf(0), amy.followerCount);
    }
}
