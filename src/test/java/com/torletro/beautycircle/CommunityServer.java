package com.torletro.beautycircle;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.model.network.FeatureFlags;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import localserver.LocalServer;

/**
 * Starts the local content server and points the community at it through the setting the app
 * already reads: the BC server mode TEST_ENV and the test-environment domain (the server's "bc"
 * service), then loads the community init answer from it. The server lives across tests: start()
 * clears what it received, so a test counts only the requests of its own job.
 */
public final class CommunityServer {
    private static final long TIMEOUT_MS = 30_000;

    private CommunityServer() {
    }

    public static LocalServer start() throws Exception {
        LocalServer server = LocalServer.start();
        server.clearReceived();
        localserver.endpoints.CommunityEndpoints.reset();
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup.pointAppAt(server);
        BcLib.saveServerMode(FeatureFlags.ServerModeList.TEST_ENV);
        BcLib.setTestEnvironmentDomain(server.baseUrl() + "/bc");
        FeatureFlags.initTask(true).get2();
        return server;
    }

    /**
     * The answer of the last task of a chain. The chain steps from task to task in onPostExecute on
     * the main looper (the test's own thread), so this runs that looper until the task has ended;
     * a chain that failed throws ExecutionException with the error it passed down.
     */
    public static <T> T await(PromisedTask<?, ?, T> task) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (task.asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            idleUntil(end);
        }
        if (task.isCancelled() && task.taskError != null) {
            throw new ExecutionException(task.taskError);
        }
        return task.get2();
    }

    /** As await(task), for a future that a task chain sets. */
    public static <T> T await(Future<T> future) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!future.isDone()) {
            idleUntil(end);
        }
        return future.get();
    }

    /** Runs the main looper until the screen shows what the test waits for (what a task chain ends in). */
    public static void waitFor(java.util.function.BooleanSupplier shown) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!shown.getAsBoolean()) {
            idleUntil(end);
        }
    }

    private static void idleUntil(long end) throws Exception {
        if (System.currentTimeMillis() > end) {
            throw new TimeoutException("the task chain did not end");
        }
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }
}
