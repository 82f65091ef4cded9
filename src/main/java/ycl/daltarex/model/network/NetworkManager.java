package ycl.daltarex.model.network;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.pf.common.io.IO;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.CacheRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.daltarex.DaltaRexConfig;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import download.DownloadRequest;

/**
 * The live-show server: its init answer (the URL of every live request, loaded from
 * {@code <client id>/api/init}, the client id being the live domain the community server's init
 * names), the check every answer goes through, and the downloads of message and caption files.
 */
public final class NetworkManager {
    private static final String TAG = "NetworkManager";

    public static final NetworkManager INSTANCE = new NetworkManager();

    /** How long a request waits for the init answer, in ms. */
    public static final long readyTimeout = 30000L;

    /** The init answer, or null until it has loaded. */
    public static volatile Key.Init.Response initResponse;

    private static final Object initLock = new Object();
    /** The live server's requests as the connection history shows them, newest last. */
    private static final Map<Integer, CacheRequest> history = new LinkedHashMap<>();

    private final ExecutorService downloadExecutor = PfThreadPoolExecutor.newFixedThreadPool(4, ThreadFactories.named("LIVE_DOWNLOAD"));
    private final ExecutorService highPriorityExecutor = PfThreadPoolExecutor.newFixedThreadPool(2, ThreadFactories.named("LIVE_DOWNLOAD_HI"));
    private final List<Future<?>> downloads = new ArrayList<>();
    private final List<Future<?>> highPriorityDownloads = new ArrayList<>();

    private NetworkManager() {
    }

    /** Drops the init answer, so the next request loads it again from the current client id. */
    public static void refresh() {
        synchronized (initLock) {
            initResponse = null;
        }
    }

    /**
     * A started task that ends with the manager once the init answer is loaded (loading it on a
     * worker thread if need be), or fails with notInitialized when it can't be had within timeoutMs.
     */
    public static PromisedTask<?, ?, NetworkManager> whenReady(final long timeoutMs) {
        return new PromisedTask<Void, Void, NetworkManager>() {
            @Override
            public NetworkManager doWork(Void param) throws TaskError {
                final long deadline = System.currentTimeMillis() + timeoutMs;
                synchronized (initLock) {
                    if (initResponse == null) {
                        initResponse = fetchInit(deadline);
                    }
                }
                return INSTANCE;
            }
        }.execute2(null);
    }

    private static Key.Init.Response fetchInit(long deadline) throws PromisedTask.TaskError {
        if (TextUtils.isEmpty(DaltaRexConfig.getClientId())) {
            // The live domain comes with the community server's init answer.
            FeatureFlags.getInstance().waitForInit();
        }
        final String domain = DaltaRexConfig.getClientId();
        if (TextUtils.isEmpty(domain)) {
            throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.notInitialized.getCode()).withMessage("no live server");
        }
        final ApiRequest request = new ApiRequest(domain + "/api/init");
        request.addParam("lang", LiveApiEndpoints.getLang());
        request.addParam("country", LiveApiEndpoints.getCountry());
        request.addParam("appVersion", LiveApiEndpoints.appVersion);
        final NetTask.HttpResponse response;
        try {
            // One plain task, read on this thread (the retry wrapper's get answers null).
            final NetTask.RequestOptions options = new NetTask.RequestOptions(NetTask.RequestOptions.defaultOptions);
            options.connectTimeoutMs = options.readTimeoutMs = (int) Math.max(1L, deadline - System.currentTimeMillis());
            response = NetTask.newGetTask(options).doWork(request);
        } catch (Exception e) {
            throw new PromisedTask.TaskError(e).withCode(NetTask.ErrorCode.notInitialized.getCode());
        }
        final Key.Init.Response init = response != null && response.statusCode == 200
                ? Model.parseFromJSON(Key.Init.Response.class, response.body) : null;
        if (init == null || init.live == null) {
            throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.notInitialized.getCode())
                    .withMessage("live init failed: " + (response != null ? response.statusCode : -1));
        }
        return init;
    }

    /**
     * Passes on the body of a 200 answer whose _status is OK (or absent); fails the chain with the
     * HTTP status, or with the answer's errorCode when the server refused the request.
     */
    public static PromisedTask<NetTask.HttpResponse, Void, String> responseChecker() {
        return new PromisedTask<NetTask.HttpResponse, Void, String>() {
            @Override
            public String doWork(NetTask.HttpResponse httpResponse) throws TaskError {
                if (httpResponse == null) {
                    throw new TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                }
                if (httpResponse.statusCode != 200) {
                    throw new TaskError().withCode(httpResponse.statusCode).withMessage(httpResponse.body);
                }
                final ycl.daltarex.model.Live.BaseResponse base = Model.parseFromJSON(ycl.daltarex.model.Live.BaseResponse.class, httpResponse.body);
                if (base != null && base._status != null && !"OK".equalsIgnoreCase(base._status)) {
                    int code = NetTask.ErrorCode.badRequest.getCode();
                    try {
                        code = Integer.parseInt(base.errorCode);
                    } catch (NumberFormatException ignored) {
                    }
                    throw new TaskError().withCode(code).withMessage(base._status);
                }
                return httpResponse.body;
            }
        };
    }

    /** The live server's requests so far (downloads included), for the connection history. */
    public static ArrayList<CacheRequest> listServers() {
        synchronized (history) {
            return new ArrayList<>(history.values());
        }
    }

    /** Where message and caption files are downloaded to. */
    public static String getCacheDirPath() {
        // getCacheDirectory reads the module's context, which getAppContext sets up on first use
        DaltaRexConfig.getAppContext();
        return DaltaRexConfig.getCacheDirectory("live");
    }

    /** Fetches the request's file on the download threads; the future gives the written file. */
    public ListenableFuture<File> download(DownloadRequest request) {
        return submit(request, downloadExecutor, downloads);
    }

    /** As download, on threads that message files of high priority have to themselves. */
    public ListenableFuture<File> downloadHighPriority(DownloadRequest request) {
        return submit(request, highPriorityExecutor, highPriorityDownloads);
    }

    public void cancelAllDownloads() {
        cancel(downloads);
    }

    public void cancelHighPriorityDownloads() {
        cancel(highPriorityDownloads);
    }

    private static void cancel(List<Future<?>> futures) {
        synchronized (futures) {
            // a copy: a cancelled download's listener takes it off the list
            for (Future<?> f : new ArrayList<>(futures)) {
                f.cancel(true);
            }
            futures.clear();
        }
    }

    private static ListenableFuture<File> submit(final DownloadRequest request, ExecutorService executor, final List<Future<?>> running) {
        final SettableFuture<File> result = SettableFuture.create();
        final Future<?> work = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(fetch(request));
                } catch (Throwable t) {
                    result.setException(t);
                }
            }
        });
        synchronized (running) {
            running.add(work);
            running.add(result);
        }
        result.addListener(new Runnable() {
            @Override
            public void run() {
                synchronized (running) {
                    running.remove(work);
                    running.remove(result);
                }
            }
        }, com.google.common.util.concurrent.MoreExecutors.directExecutor());
        return result;
    }

    private static File fetch(DownloadRequest request) throws IOException {
        final int id = CacheRequest.nextId();
        final CacheRequest.CacheRequestBuilder record = new CacheRequest.CacheRequestBuilder(id)
                .setUri(Uri.parse(request.uri.toString())).markStart();
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) request.uri.toURL().openConnection();
            connection.setConnectTimeout(request.connectTimeoutMs);
            connection.setReadTimeout(request.readTimeoutMs);
            final int code = connection.getResponseCode();
            record.setResponseCode(code);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + request.uri);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(request.file);
            IO.copy(in, out);
            return request.file;
        } finally {
            IO.closeQuietly(in, out);
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (history) {
                history.put(id, new CacheRequest(record));
            }
            Log.debug(TAG, "download " + request);
        }
    }
}
