package com.pf.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.network.request.EnvsRequests;
import app.response.EnvListResponse;
import app.response.InitResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.List;
import java.util.Locale;

import localserver.LocalServer;
import localserver.Request;
import network.NetworkTaskProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;

/**
 * Requests made through the app's own request classes and task manager, answered by the local
 * content server (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void firstRequestRunsInitThenIsAnsweredFromTheDomainInitGave() {
        Locale.setDefault(Locale.UK);
        LocalServer server = LocalServerSetup.start();

        EnvListResponse envs = new RequestTask.Builder<>(EnvsRequests.createRequest(), EnvsRequests.responseType())
                .submit(NetworkTaskProvider.getTaskManager(), null)
                .blockingGet();

        List<Request> inits = server.received("/service/V2/init");
        assertEquals(1, inits.size());
        assertEquals("en_GB", inits.get(0).param("lang"));
        InitResponse init = YMKInitDomainHandler.getInitResponse();
        assertNotNull(init);
        assertEquals("GB", init.getCountryCode());
        assertEquals(server.baseUrl(), YMKNetworkAPI.getApiDomain());
        assertEquals("local", envs.getEnvs().get(0).getName());
        assertEquals(server.baseUrl(), envs.getEnvs().get(0).getServices().get(0).getDomain());
        assertTrue(server.received("/service/V2/getEnvs").size() == 1);
    }
}
