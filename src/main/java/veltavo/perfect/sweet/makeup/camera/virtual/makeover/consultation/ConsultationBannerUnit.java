/*
 * Wraps the launcher banner library in RxJava types for consultation mode. deleteBanners and
 * downloadBanners both check the current brand id when they are called, not on subscription, and
 * return an error Completable if it is empty. downloadBanners routes the library's callbacks into
 * a serialized subject through DownloadObserver. The returned Completable therefore ends when the
 * library reports completion or error, with a logging hook on each outcome.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.banner.LauncherBannerRequest;

import io.reactivex.subjects.PublishSubject;

import java.util.Objects;

import io.reactivex.Single;

/**
 * Manages download and deletion of launcher banners.
 */
public final class ConsultationBannerUnit {

    public static io.reactivex.Completable deleteBanners() {
        if (TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getBrandId())) {
            return io.reactivex.Completable.error(new RuntimeException("deleteBanners brand id should not be empty"));
        }
        // The release runs only when the Completable is subscribed, and runs again on each
        // subscription.
        return io.reactivex.Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                LauncherBannerRequest.releaseBannerResources();
            }
        });
    }

    public static Single<Integer> getBannerDownloadCount() {
        // The query is subscribed on the IO scheduler; where its result is observed is left to the
        // caller.
        return LauncherBannerRequest.queryDownloadCount().subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public static io.reactivex.Completable downloadBanners(ConsultationModeUnit.CompletionCallback listener) {
        ConsultationModeUnit.logInfo("Test_Log", "start download banner");
        if (TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getBrandId())) {
            ConsultationModeUnit.logInfo("Test_Log", "download banner error, brand id is empty");
            return io.reactivex.Completable.error(new RuntimeException("downloadLauncherBanners brand id should not be empty"));
        }
        // Serialized so that onComplete and onError reaching the subject from any thread are
        // delivered one at a time.
        io.reactivex.subjects.Subject subject = PublishSubject.create().toSerialized();
        // The request starts here, when the method is called, before anything subscribes to the
        // returned Completable.
        LauncherBannerRequest.requestBanners(null, new DownloadObserver(subject, listener), LauncherBannerRequest.ResultCallback.NO_OP_RESULT);
        // fromObservable reacts only to the subject's terminal events. On success
        // listener.onProgress runs a second time, after the call DownloadObserver.onStart made.
        return io.reactivex.Completable.fromObservable(subject)
                .doOnComplete(() -> listener.onProgress())
                .doOnError(e -> onBannerDownloadFailed(e))
                .doFinally(() -> onBannerDownloadFinished());
    }

    /**
     * Forwards library callbacks: start becomes a progress tick, and completion and error become
     * the subject's terminal events.
     */
    public static final class DownloadObserver implements LauncherBannerRequest.CompletionCallback {
        public final io.reactivex.subjects.Subject<Integer> subject;
        public final ConsultationModeUnit.CompletionCallback listener;

        public DownloadObserver(@NonNull io.reactivex.subjects.Subject<Integer> subject,
                                @NonNull ConsultationModeUnit.CompletionCallback listener) {
            this.subject = Objects.requireNonNull(subject);
            this.listener = Objects.requireNonNull(listener);
        }

        @Override
        public void onStart() {
            listener.onProgress();
        }

        @Override
        public void onCompleted() {
            subject.onComplete();
        }

        @Override
        public void onError(@NonNull Throwable exception) {
            subject.onError(exception);
        }
    }

    public static void onBannerDownloadFailed(Throwable t) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "download banner failed", t);
    }


    public static void onBannerDownloadFinished() throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "download banner finish");
    }
}
