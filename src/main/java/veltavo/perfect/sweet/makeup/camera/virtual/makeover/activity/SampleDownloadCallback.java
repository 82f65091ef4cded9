package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.AsyncTask;

import app.content.SampleImageHelper;

import com.pf.common.utility.Log;

import io.reactivex.CompletableEmitter;

/**
 * Listener for a sample download. Success, cancel and failure complete the emitter; progress and
 * status leave it untouched.
 */
public class SampleDownloadCallback implements SampleImageHelper.SampleDownloadListener {

    private final CompletableEmitter emitter;

    private final SamplePhotoLoader loader;

    private void loadAndComplete(CompletableEmitter completionEmitter) {
        this.loader.updateSamples();
        completionEmitter.onComplete();
    }

    public SampleDownloadCallback(SamplePhotoLoader samplePhotoLoader, CompletableEmitter completionEmitter) {
        this.emitter = completionEmitter;
        this.loader = samplePhotoLoader;
    }

    @Override
    public void onProgress(int i) {
    }

    @Override
    public void onStatusChanged(int i) {
    }

    @Override
    public void onCancel() {
        emitter.onComplete();
    }

    @Override
    public void onFailure(String str) {
        // A failure is logged and the emitter is completed without reloading the samples.
        Log.error("activity.LibraryPickerActivity", "Sample photos download failed.");
        emitter.onComplete();
    }

    @Override
    public void onSuccess() {
        // Reload the sample photos off the main thread once the download is done
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                loadAndComplete(emitter);
            }
        });
    }
}
