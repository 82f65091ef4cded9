package app.editflow;

import android.os.Build;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.RequestMethod;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.renvivel.model.Model;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import io.reactivex.schedulers.Schedulers;
import network.NetworkTaskProvider;

/**
 * The camera benchmark the server keeps for this device model, so a device the server knows
 * skips the local GPU benchmark. Fetched once per process (the splash starts it); the camera
 * screens read the result when it has arrived, and get null while it has not or when the server
 * knows no such model.
 */
public final class CloudBenchmark {
    private static final String TAG = "CloudBenchmark";
    /** What the benchmark preferences record as the source of a result from the server. */
    public static final String SOURCE_CLOUD = "from_cloud";

    private static volatile SettableFuture<BenchmarkResult> future;

    private CloudBenchmark() {
    }

    /** The measured rates of one model: preview size, GPU and CPU frames per second. */
    public static class ModelBenchmark {
        public int res_width;
        public int res_height;
        public float fps;
        public float cpu_fps;
    }

    // The callers name the same record by several names; each name is a subtype of the one
    // before, so the one object the server sends fits every caller.
    public static class Info extends ModelBenchmark {
    }

    public static class CameraBenchmark extends Info {
    }

    public static class BenchmarkUploadData extends CameraBenchmark {
    }

    /** One answer: the source recorded with it, the server's data version and the model's rates. */
    public static class Result {
        public String source = SOURCE_CLOUD;
        public String version;
        public BenchmarkUploadData model;
        public BenchmarkUploadData info;
        public BenchmarkUploadData camera;
    }

    public static class BenchmarkResult extends Result {
    }

    public static class BenchmarkItem extends BenchmarkResult {
    }

    /** The server's answer: status and, when the model is known, its benchmark. */
    public static final class Response {
        public String status;
        public String version;
        public BenchmarkUploadData benchmark;
    }

    /** Starts the request on the first call; later calls return the same future. */
    public static ListenableFuture<BenchmarkResult> getFuture() {
        SettableFuture<BenchmarkResult> f = future;
        if (f != null) {
            return f;
        }
        synchronized (CloudBenchmark.class) {
            if (future == null) {
                future = SettableFuture.create();
                request(future);
            }
            return future;
        }
    }

    /** The result when it has arrived, else null (the request is started if it was not). */
    @Nullable
    public static BenchmarkItem getResult() {
        ListenableFuture<BenchmarkResult> f = getFuture();
        if (!f.isDone()) {
            return null;
        }
        try {
            return (BenchmarkItem) f.get();
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static BenchmarkItem fetch() {
        return getResult();
    }

    public static ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.serviceUrl("getBenchmark"));
        YMKNetworkAPI.addCommonParameters(request);
        request.addParameter("model", Build.MODEL);
        request.addParameter("manufacturer", Build.MANUFACTURER);
        return request;
    }

    /**
     * The benchmark of the answer. An answer that is not OK, one without a benchmark (the server
     * knows no such model), or a benchmark without a size or rate, is an error.
     */
    public static BenchmarkItem parse(String body) {
        Response response = Model.parseFromJSON(Response.class, body);
        if (response == null || !"OK".equalsIgnoreCase(response.status)) {
            throw new IllegalStateException("The status is not OK.");
        }
        BenchmarkUploadData data = response.benchmark;
        if (data == null) {
            throw new java.util.NoSuchElementException("No benchmark for " + Build.MODEL);
        }
        if (data.res_width <= 0 || data.res_height <= 0 || data.fps <= 0) {
            throw new IllegalStateException("Invalid benchmark " + body);
        }
        BenchmarkItem item = new BenchmarkItem();
        item.version = response.version;
        item.model = data;
        item.info = data;
        item.camera = data;
        return item;
    }

    private static void request(final SettableFuture<BenchmarkResult> f) {
        try {
            new RequestTask.Builder<>(new NetworkRequestProvider(CloudBenchmark::buildRequest), CloudBenchmark::parse)
                    .setRequestMethod(RequestMethod.GET)
                    .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io())
                    .subscribe(f::set, t -> {
                        Log.warn(TAG, "no cloud benchmark: " + t);
                        f.setException(t);
                    });
        } catch (Throwable t) {
            f.setException(t);
        }
    }
}
