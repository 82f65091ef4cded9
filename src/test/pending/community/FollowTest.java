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
        NetworkUser.SignInResult ben = NetworkUser.signIn("ben@bc.example", "ben-pass").get2();
        long amyId = 1001L;

        PointTaskHelper.followUserWithPoints(ben.token, amyId, true).get2();
        UserInfo amy = NetworkUser.queryUserInfo(amyId, ben.userInfo.id, ben.token, false).get2();
        assertTrue(amy.isFollowed);
        assertEquals(Integer.valueOf(1), amy.followerCount);

        PointTaskHelper.followUserWithPoints(ben.token, amyId, false).get2();
        amy = NetworkUser.queryUserInfo(amyId, ben.userInfo.id, ben.token, false).get2();
        assertFalse(amy.isFollowed);
        assertEquals(Integer.valueOf(0), amy.followerCount);
    }
}
