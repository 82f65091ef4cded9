/*
 * Uploads recorded .opus audio files from the logger's record directory one at a time.
 * ServiceConnector listens for network broadcasts: with connectivity it binds to this service, and
 * on connection the service rescans the directory into a static queue and starts uploading; losing
 * connectivity cancels and unbinds. Each upload takes the queue head, uses an upload URL cached in
 * OneOnOnePreferenceHelper under the file name or requests a new one, and after either outcome
 * moves on to the next file. A successful upload deletes the file and its cached entry, while a
 * failed upload deletes the file only once it is older than 30 days.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.preferences.OneOnOnePreferenceHelper;
import app.util.FileUtils2;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.google.gson.Gson;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkFile;
import com.torletro.beautycircle.utility.doserver.Logger;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.NetworkUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import rx.ListenableFutures;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Bound-only service: it defines no start command, and its work is driven through the static
 * helpers called from ServiceConnector.
 */
public class OneOnOneUploadRecordService extends Service {

    /**
     * A static queue shared by every instance. Each scan replaces its contents.
     */
    public final static List<NetworkFile.AttachmentFile> uploadQueue = new LinkedList<>();
    /**
     * Holds the in-flight upload's future so cancelUpload can stop it. Each new upload replaces
     * it.
     */
    public static ListenableFuture<NetTask.HttpResponse> uploadFuture;
    public final IBinder binder = new LocalBinder();

    /**
     * Owns the binding to the upload service. setBound(true) must be called before start, because
     * registerReceiver, start and release all do nothing while bound is false.
     */
    public static class ServiceConnector {
        public final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Accepts only this service's LocalBinder and starts uploading as soon as the
                // connection is up. Exceptions from the upload kickoff are logged, not rethrown.
                if (service instanceof LocalBinder) {
                    try {
                        ServiceConnector.this.service = ((LocalBinder) service).getService();
                        OneOnOneUploadRecordService.uploadRecordsOf(ServiceConnector.this.service);
                    } catch (Throwable e) {
                        Log.wtfThrowable(TAG, e);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Only clears the reference. It does not unbind, so a later unbindFromService call
                // finds service null and skips unbinding.
                ServiceConnector.this.service = null;
            }
        };

        public final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on every network change: any Wi-Fi or mobile connection binds, with
                // BIND_AUTO_CREATE creating the service if needed. No connection cancels uploads
                // and unbinds.
                if (NetworkUtils.isWifiConnected() || NetworkUtils.isMobileConnected()) {
                    bindToService();
                } else {
                    unbindFromService();
                }
            }
        };

        public OneOnOneUploadRecordService service;
        public boolean bound;

        /**
         * Unbinds, then unregisters the network receiver. An exception from unregistering a
         * receiver that was never registered is ignored.
         */
        public void release() {
            if (bound) {
                unbindFromService();
                try {
                    NetworkUtils.unregisterNetworkReceiver(PfCommons.getAppContext(), receiver);
                } catch (Exception ignored) {
                }
            }
        }

        public void registerReceiver() {
            if (bound) {
                try {
                    // Unregistering first means repeated calls leave a single registration of the
                    // receiver.
                    NetworkUtils.unregisterNetworkReceiver(PfCommons.getAppContext(), receiver);
                } catch (Exception ignored) {
                }
                NetworkUtils.registerNetworkReceiver(PfCommons.getAppContext(), receiver);
            }
        }

        public final void bindToService() {
            VideoConsultationUtility.Logger2.logInfo(TAG, "Start Service");
            PfCommons.getAppContext().bindService(new Intent(PfCommons.getAppContext(), OneOnOneUploadRecordService.class), connection, Context.BIND_AUTO_CREATE);
        }

        public void unbindFromService() {
            VideoConsultationUtility.Logger2.logInfo(TAG, "Stop Service");
            // Only a connected service is cancelled and unbound. The queue is cleared and the
            // reference dropped before unbindService.
            if (service != null) {
                OneOnOneUploadRecordService.cancelUploadOf(service);
                service = null;
                PfCommons.getAppContext().unbindService(connection);
            }
        }

        /** Watches the network and binds to the upload service now when a network is up. */
        public void start() {
            registerReceiver();
            if (bound && (NetworkUtils.isWifiConnected() || NetworkUtils.isMobileConnected())) {
                bindToService();
            }
        }

        /**
         * Returns this so it can be chained, e.g. new ServiceConnector().setBound(true).start().
         */
        public ServiceConnector setBound(boolean bound) {
            this.bound = bound;
            return this;
        }
    }

    private static final String TAG = OneOnOneUploadRecordService.class.getSimpleName();

    public class LocalBinder extends Binder {
        public OneOnOneUploadRecordService getService() {
            // Return this instance so clients can call public methods
            return OneOnOneUploadRecordService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public final void cancelUpload() {
        // Clears the queue before cancelling. The cancelled upload's doFinally then calls
        // startUpload, finds the queue empty and stops the chain.
        uploadQueue.clear();
        if (uploadFuture != null && !uploadFuture.isCancelled()) {
            uploadFuture.cancel(true);
        }
    }

    //upload audio
    public final void uploadAudioRecords() {
        VideoConsultationUtility.Logger2.logInfo(TAG, "[uploadAudioRecords]");
        // Each call rescans from scratch, so files that already failed this session are queued
        // again.
        scanAudioRecords();
        startUpload();
    }

    public static void cancelUploadOf(OneOnOneUploadRecordService service) {
        service.cancelUpload();
    }

    public static void uploadRecordsOf(OneOnOneUploadRecordService service) {
        service.uploadAudioRecords();
    }

    public static void scanAudioRecords() {
        uploadQueue.clear();
        try {
            // listFiles returns null if the directory is missing. The resulting exception is
            // caught and logged, leaving the queue empty. The extension check is case-sensitive.
            for (File file : Logger.getRecordDir().listFiles()) {
                if (file != null && file.exists() && !file.isDirectory()) {
                    if (FileUtils2.getExtension(file).equals("opus")) {
                        NetworkFile.AttachmentFile record = NetworkFile.createAttachment(file.getAbsolutePath());
                        uploadQueue.add(record);
                    }
                }
            }
        } catch (Throwable e) {
            VideoConsultationUtility.Logger2.logInfo(TAG, "[scanAudioRecords] throw:" + e);
        }
    }

    public static void startUpload() {
        // An empty queue ends the upload chain.
        if (!uploadQueue.isEmpty()) {
            VideoConsultationUtility.Logger2.logInfo(TAG, "[startUpload] uploadQueue.size = " + uploadQueue.size());
            // Removes the head before uploading, so each scanned file is attempted at most once
            // per scan.
            final NetworkFile.AttachmentFile audioFile = uploadQueue.remove(0);
            if (audioFile != null && audioFile.name != null) {
                // The cached-URL lookup and upload start on an IO thread, and results arrive on
                // the main thread. doFinally calls startNextUpload after success or failure, so
                // the queue drains one file at a time.
                Single.fromCallable(()->loadCachedUploadUrl(audioFile))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((getUploadUrlResult)->(SingleSource<NetTask.HttpResponse>) uploadFileWithUrl(audioFile, getUploadUrlResult))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(OneOnOneUploadRecordService::startNextUpload)
                .subscribe((NetTask.HttpResponse response)->onUploadSuccess(audioFile, response), (Throwable throwable)->onUploadFailure(audioFile, throwable));
            }
        } else {
            VideoConsultationUtility.Logger2.logInfo(TAG, "[startUpload] uploadQueue is empty");
        }
    }

    public static void startNextUpload() throws Exception {
        startUpload();
    }

    public static void onUploadFailure(NetworkFile.AttachmentFile audioFile, Throwable throwable) throws Exception {
        try {
            // Rebuilds the path from the record directory and file name and measures age by
            // lastModified. The threshold 30L*24*60*60*1000 = 2,592,000,000 ms exceeds the int
            // range, hence the long literal.
            File file = new File(Logger.getRecordDir().getAbsolutePath() + File.separator + audioFile.name);
            if (file.exists()) {
                long diff = System.currentTimeMillis() - file.lastModified();
                if (diff > 30L * 24 * 60 * 60 * 1000 ) {
                    VideoConsultationUtility.Logger2.logInfo(TAG, "File " + file.getName() + " upload failed and older than 30 days. Remove it!");
                    file.delete();
                }
            }
        } catch (Throwable e) {}
    }

    public static void onUploadSuccess(NetworkFile.AttachmentFile audioFile, NetTask.HttpResponse value) throws Exception {
        VideoConsultationUtility.Logger2.logInfo(TAG, "upload success: " + audioFile.name);
        //Delete audioRecord after uploading audio to server
        deleteFileNamed(Logger.getRecordDir(), audioFile.name);
        OneOnOnePreferenceHelper.removeSetting(audioFile.name);
    }

    /**
     * With no cached URL, it requests one synchronously through get2 on the IO thread. A response
     * without a result becomes a failed Single. Either way the upload future is stored in
     * uploadFuture so cancelUpload can reach it.
     */
    public static SingleSource uploadFileWithUrl(final NetworkFile.AttachmentFile audioFile, DoNetworkFile.GetUploadUrlResult getUploadUrlResult) throws Exception {
        if (getUploadUrlResult == null) {
            DoNetworkFile.Result gpr =
                    (DoNetworkFile.Result) DoNetworkFile.getUploadUrl("", false, AccountManager.getAccountToken(), "AUD_OGG", "audio/ogg", audioFile.name)
                            .get2();

            DoNetworkFile.GetUploadUrlResult gp = (DoNetworkFile.GetUploadUrlResult) gpr.getResult();

            if (gp == null) {
                 return Single.fromFuture(Futures.immediateFailedFuture(new RuntimeException("no upload url")));
            }
            VideoConsultationUtility.Logger2.logInfo(TAG, "getUploadUrl(preference) download: " + gp.getDownloadUrl() + " upload: " + gp.getUploadUrl());
            uploadFuture = DoNetworkFile.upload(gp, audioFile);
        } else {
            VideoConsultationUtility.Logger2.logInfo(TAG, "getUploadUrl(network) download: " + getUploadUrlResult.getDownloadUrl() + " upload: " + getUploadUrlResult.getUploadUrl());
            uploadFuture = DoNetworkFile.upload(getUploadUrlResult, audioFile);
        }

        // Adapts the Guava future into an Rx Single that emits the HTTP response or its failure.
        return ListenableFutures.fromListenable(uploadFuture, CallingThread.ANY);
    }

    public static DoNetworkFile.GetUploadUrlResult loadCachedUploadUrl(NetworkFile.AttachmentFile audioFile) throws Exception {
        // Keyed by file name with "" as the default. A missing or empty entry returns null, which
        // makes uploadFileWithUrl request a fresh URL.
        String json = OneOnOnePreferenceHelper.getStringSetting(audioFile.name, "");
        if (StringUtils2.isNullOrEmpty(json)) {
            return null;
        } else {
            // Deserializes the cached JSON back into a GetUploadUrlResult.
            return new Gson().fromJson(json,  DoNetworkFile.GetUploadUrlResult.class);
        }
    }

    public static void deleteFileNamed(@NonNull File dir, String fileName) {
        try {
            // Deletes only regular files whose name matches exactly. A missing directory or any
            // error is ignored.
            for (File file : dir.listFiles()) {
                if (file != null && file.exists() && !file.isDirectory() && file.getName().equals(fileName)) {
                    file.delete();
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
