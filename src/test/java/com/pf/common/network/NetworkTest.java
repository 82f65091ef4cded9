/*
 * Every test first starts the local server through LocalServerSetup.start(), builds a request with
 * the app's own request classes, and waits on it with blockingGet. It then checks both the parsed
 * answer and what the server recorded. State shared through static holders is read afterwards: the
 * init response and API domain in YMKInitDomainHandler and YMKNetworkAPI, and the stored country
 * code and ad cache hours in QuickLaunchPreferenceHelper. Only the first test submits a request
 * before any init, and it checks that init ran first.
 */
package com.pf.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ads3.AdUtils;

import app.network.request.EnvsRequests;
import app.response.EnvListResponse;
import app.response.InitResponse;
import app.response.MakeupItemListResponse;
import app.response.TreeResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.CacheStrategies;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import localserver.LocalServer;
import localserver.Request;
import network.NetworkManager2;
import network.NetworkTaskProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

/**
 * Requests made through the app's own request classes and task manager, answered by the local
 * content server (stubs/server); the app keeps the country init gives, which decides its ad region.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void firstRequestRunsInitThenIsAnsweredFromTheDomainInitGave() {
        // The default locale is set before the server starts and before anything is sent, because
        // the lang parameter checked below must read en_GB; it stays set for the rest of the JVM.
        Locale.setDefault(Locale.UK);
        LocalServer server = LocalServerSetup.start();

        // Only getEnvs is submitted here, so the single init the server records must have been
        // sent by the task manager on the way to answering it.
        EnvListResponse envs = new RequestTask.Builder<>(EnvsRequests.createRequest(), EnvsRequests.responseType())
                .submit(NetworkTaskProvider.getTaskManager(), null)
                .blockingGet();

        List<Request> inits = server.received("/service/V2/init");
        assertEquals(1, inits.size());
        assertEquals("en_GB", inits.get(0).param("lang"));
        InitResponse init = YMKInitDomainHandler.getInitResponse();
        assertNotNull(init);
        assertEquals("GB", init.getCountryCode());
        // The API domain equals the local server's base url, so later requests go to the domain
        // init returned.
        assertEquals(server.baseUrl(), YMKNetworkAPI.getApiDomain());
        assertEquals("local", envs.getEnvs().get(0).getName());
        assertEquals(server.baseUrl(), envs.getEnvs().get(0).getServices().get(0).getDomain());
        assertTrue(server.received("/service/V2/getEnvs").size() == 1);
    }

    @Test
    public void liveLookTreeHoldsOnlyTheLiveCategoriesAndLooks() {
        LocalServerSetup.start();

        // ALWAYS_NETWORK is chosen so the tree is asked of the server; the test expects exactly
        // two categories, each flagged live, with every look inside them live as well.
        TreeResponse tree = new Factory.GetLookTreeBuilder(LookCategoryUnit.LookTreeType.LIVE)
                .cacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .blockingGet();

        assertEquals(2, tree.getTree().size());
        for (TreeResponse.TreeCategory category : tree.getTree()) {
            assertTrue(category.getLiveMode());
            for (TreeResponse.TreeItem look : category.getMakeupItems()) {
                assertTrue(look.getLiveMode());
            }
        }
    }

    @Test
    public void unknownLookIsAnsweredNotFoundAndLeavesNoItems() {
        LocalServerSetup.start();

        // An id the server does not know: the answer carries status NOTFOUND and a null item list,
        // not an empty one.
        MakeupItemListResponse response = new Factory.ItemsByGuidRequest(
                Collections.singletonList("no-such-look"), NetworkTaskHelper.getDefaultContext())
                .build()
                .blockingGet();

        assertEquals(YMKNetworkAPI.ResponseStatus.NOTFOUND, response.getStatus());
        assertNull(response.getItems());
    }

    @Test
    public void initCountryIsKeptAndDecidesTheAdRegion() throws Exception {
        // Checked before the server starts and before NetworkManager2 exists, while no init
        // country is stored; the same call must return false once init has run.
        assertTrue(AdUtils.isRestrictedRegion());
        LocalServerSetup.start();

        // getInstance is called only for what it starts. The loop then polls at most 300 times,
        // idling the main looper and sleeping 10 ms each time (about 3 s), until a country code is
        // stored.
        NetworkManager2.getInstance();
        for (int i = 0; i < 300 && QuickLaunchPreferenceHelper.getInitResponseCountryCode().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The stored country must match the one in the init response, and the native ad cache
        // hours read 24 after init.
        assertEquals(YMKInitDomainHandler.getInitResponse().getCountryCode(), QuickLaunchPreferenceHelper.getInitResponseCountryCode());
        assertEquals(24, QuickLaunchPreferenceHelper.getNativeAdCacheHours());
        assertFalse(AdUtils.isRestrictedRegion());
    }
}
