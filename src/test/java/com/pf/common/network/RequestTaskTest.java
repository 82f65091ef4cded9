/*
 * Exercises RequestTask and NetworkTaskManager against a LocalServer that every test instance
 * starts for itself. init(...) builds a task that POSTs name/value pairs to /service/V2/init and
 * converts the answer with Gson into a JsonObject. Before each test the server's record of
 * requests is cleared. After each test the static DEFAULT_LISTENER is reset, because the error
 * test replaces it and the change would otherwise carry into later tests.
 */
package com.pf.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pf.common.utility.ApiRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;
import localserver.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network tasks against the local content server (stubs/server): a form POST and its parsed
 * answer, and an error answer taking the retry and failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private final LocalServer server = LocalServer.start();
    private final NetworkTaskManager manager = new NetworkTaskManager();
    private final List<Throwable> reported = new CopyOnWriteArrayList<>();

    /**
     * Parameters are read in name/value pairs; an odd count makes params[i + 1] run past the end
     * of the array on the last name.
     */
    private RequestTask.Builder<JsonObject> init(String... params) {
        return new RequestTask.Builder<>(() -> {
            ApiRequest request = new ApiRequest(server.baseUrl() + "/service/V2/init");
            for (int i = 0; i < params.length; i += 2) {
                request.addParameter(params[i], params[i + 1]);
            }
            return request;
        }, new ResponseConverter.GsonResponseConverter<>(new Gson(), new TypeToken<JsonObject>() {
        }));
    }

    @Before
    public void forgetEarlierRequests() {
        server.clearReceived();
    }

    @After
    public void restoreListener() {
        NetworkTask.DEFAULT_LISTENER = NetworkTask.RequestListener.NOOP;
    }

    @Test
    public void postSendsParametersInTheBodyAndConvertsTheAnswer() {
        // Both the sent request and the converted answer are checked, so this test fails if the
        // form body or the Gson conversion breaks.
        JsonObject init = init("appversion", "61.0", "lang", "en_GB", "timezone", "Asia/Taipei")
                .submit(manager, null).blockingGet();

        Request sent = server.received("/service/V2/init").get(0);
        assertEquals("POST", sent.method);
        assertTrue(new String(sent.body).contains("lang=en_GB"));
        assertEquals("GB", init.get("countryCode").getAsString());
        assertTrue(init.getAsJsonObject("upgradeInfo").get("hasNewVersion").getAsBoolean());
    }

    @Test
    public void errorAnswerIsRetriedThenFailsWithItsStatus() {
        // Only onError records anything, so the count at the end shows how many failures were
        // reported to the listener.
        NetworkTask.DEFAULT_LISTENER = new NetworkTask.RequestListener() {
            @Override
            public void onStatus(int code, ApiRequest request, RequestMethod method, List<Pair<String, String>> headers) {
            }

            @Override
            public void onError(Throwable t, ApiRequest request, RequestMethod method, List<Pair<String, String>> headers) {
                reported.add(t);
            }
        };
        // The count taken before the call lets the last checks count only this submit's requests,
        // whatever was sent earlier.
        int before = server.received("/service/V2/init").size();
        try {
            init("lang", "en_GB").submit(manager, null).blockingGet();
            fail("an init without appversion must fail");
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The RequestTaskException may be wrapped by blockingGet, so the loop walks down the
            // causes until it finds it; its errorCode is the 400 the server answers.
            while (!(cause instanceof RequestTask.RequestTaskException)) {
                cause = cause.getCause();
            }
            assertEquals(400, ((RequestTask.RequestTaskException) cause).errorCode);
        }
        // One submit reaches the server three times, yet the listener hears of the failure only
        // once.
        assertEquals(3, server.received("/service/V2/init").size() - before);
        assertEquals(1, reported.size());
    }
}
