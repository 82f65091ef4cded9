/*
 * Starts the local community server and enables DoNetworkManager. It then asks the BA check about
 * two user ids and fetches the server's settings, blocking on each call.
 */
package com.torletro.beautycircle.utility.doserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torletro.beautycircle.CommunityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The consultation server's BA check: a brand's advisor gets their brand, another user none. */
@RunWith(RobolectricTestRunner.class)
public class DoNetworkBATest {

    @Test
    public void advisorHasBrand_otherUserIsNoAdvisor() throws Exception {
        CommunityServer.start();
        DoNetworkManager.setEnabled(true);
        assertEquals(Long.valueOf(7001), CommunityServer.await(DoNetworkBA.isBA(1003L)).getResult().getBrandId());
        // A user who is not an advisor gives a null result rather than an error.
        assertNull(CommunityServer.await(DoNetworkBA.isBA(1001L, true)).getResult());
        // The fetched misc settings carry a minimum age of 13 from the server's data.
        assertEquals(13, CommunityServer.await(DoNetworkManager.fetch()).response.misc.minAge);
    }
}
