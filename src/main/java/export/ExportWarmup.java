package export;

import app.network.request.WarmUpRequest;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.schedulers.Schedulers;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

/**
 * Before the first save or share of a collage the server is woken (the warm-up request), so the
 * upload and QR code requests that follow do not wait for a cold start. Once per app run; a failed
 * warm-up is only logged.
 */
public final class ExportWarmup {
    private static final String TAG = "ExportWarmup";
    private static final AtomicBoolean started = new AtomicBoolean();

    private ExportWarmup() {
    }

    public static void start() {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        Factory.submit(Factory.create(WarmUpRequest.createRequest(), new ResponseConverter.StringConverter()))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> Log.debug(TAG, "server warmed up"),
                        e -> {
                            Log.warnThrowable(TAG, "warm-up failed", e);
                            started.set(false);
                        });
    }
}
