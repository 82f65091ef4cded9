/*
 * Hosts a web page that talks to the app through a JavaScript bridge named "control" and, on
 * creation, builds collage images from stored templates in the background. The collage build is
 * one cached Completable kept in collageSource: subscribeImagePreparation starts it, and the
 * "setAllCollage" action waits on that same instance before sending the collages' image URLs or
 * data URIs to the page as a JSON array. The "ibonUpload" action decodes one collage into a JPEG
 * file, gets a URI for it from the share unit, and sends that URI back to the page as a QR code
 * event. Back navigation walks web history first, then fires a static dismiss listener, blanks the
 * web view and leaves by the finish, launcher or superclass route. onCreate must create
 * collagePagerAdapter before starting preparation, because building collages registers a listener
 * on it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.AnalyticsHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.CollageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationShareImageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.collage.CollagePagerAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.collageBasicView.CollageTemplateSource;

import com.torletro.beautycircle.utility.js.JSEventHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import app.content.IbonSupport;

import app.editflow.Session;

import rx.ErrorConsumers;

import io.reactivex.subjects.CompletableSubject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.beauty2.JsCommands;

import app.appinfo.PfCommons;

import app.util.CollectionUtils;
import app.util.FileUtils2;
import app.util.HangupListeners;
import app.util.ViewThrottler;

import w.dialogs.AlertDialog;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class IbonWebViewActivity extends WebViewerExActivity {
    public boolean finishOnBack; // set from intent extra R.string.BACK_TARGET_FINISH

    /**
     * Read from the "HideTopBar" extra in onCreate; when true, shouldHideTopBar returns true for
     * every URI.
     */
    public boolean hideTopBar;

    /**
     * Created in onCreate and released in onDestroy; its image paths feed both the JSON payload
     * and the upload chain.
     */
    public CollagePagerAdapter collagePagerAdapter;

    /**
     * Turns the saved upload JPEG into the URI that handleIbonUpload sends to the page as a QR
     * code.
     */
    public final ConsultationShareImageUnit shareImageUnit = ConsultationShareImageUnit.newInstance();

    /**
     * Written by the JS bridge's Rx chain in storeImageFile and read in onDestroy, which deletes
     * it; volatile so a write made off the main thread is visible there. Only the latest saved
     * file is kept.
     */
    public volatile File cachedImageFile;

    /**
     * Makes addCollages place new collages at the front of the adapter.
     */
    public final CollagePagerAdapter.AddDirection addDirection = CollagePagerAdapter.AddDirection.Front;

    /**
     * Null until subscribeImagePreparation runs in onCreate. Because the Completable is cached,
     * handleSetAllCollage chaining off it reuses the finished build instead of loading collages
     * again.
     */
    public io.reactivex.Completable collageSource;
    /**
     * Set by the "backToLauncher" action through setReturnToLauncher; handleBackPressed checks it
     * only after finishOnBack.
     */
    public boolean returnToLauncher;
    /**
     * Static, so it can be set through setDismissListener before an instance exists.
     * handleBackPressed calls it once with a null dialog and then clears it.
     */
    public static DialogInterface.OnDismissListener dismissListener;

    /**
     * Runs as the adapter's ready callback. If the activity is no longer alive the subject is left
     * pending, so the collage chain neither completes nor errors. Otherwise it completes when at
     * least one collage exists, and errors when there are none; that error reaches the dialog in
     * createCollageObservable.
     */
    private void completeWhenReady(CompletableSubject completeSubject) {
        if (!HangupListeners.activityAlive(this).isAlive()) {
            return;
        }

        if (collagePagerAdapter.getCollageCount() > 0) {
            completeSubject.onComplete();
        } else {
            completeSubject.onError(new RuntimeException("collagePagerAdapter return empty collage"));
        }
    }

    /**
     * Turns the adapter's ready callback into a Completable. The listener is registered before the
     * collages are added so the subject sees the ready signal for this batch.
     */
    public final io.reactivex.CompletableSource buildCollage(@NonNull List<CollageTemplateSource.CollageTemplate> templates) {
        CompletableSubject completeSubject = CompletableSubject.create();
        collagePagerAdapter.setOnReadyListener(() -> completeWhenReady(completeSubject));
        collagePagerAdapter.addCollages(addDirection, templates, false, .65f);
        return completeSubject;
    }

    /**
     * Builds the collage pipeline: set the image ids, load the templates stored in preferences,
     * build them into the adapter, and on failure show a "no collage" dialog on the main thread
     * whose OK button runs back handling. The trailing cache() makes every subscriber share one
     * run and its result.
     */
    public final io.reactivex.Completable createCollageObservable() {
        final io.reactivex.Completable setBuilderFlag = io.reactivex.Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                // andThen runs this runnable before the templates load, so the fixed ids are in
                // StatusManager before any collage is built.
                ImmutableList immutableList = ImmutableList.of(-10L, -11L);
                StatusManager.getDefault().setImageIds(immutableList);
            }
        });
        return setBuilderFlag
                .andThen(CollageUnit.loadCollages(PreferenceHelper.getIbonCollages()))
                .flatMapCompletable(new io.reactivex.functions.Function<List<CollageTemplateSource.CollageTemplate>, io.reactivex.CompletableSource>() {
                    @Override
                    public io.reactivex.CompletableSource apply(@io.reactivex.annotations.NonNull List<CollageTemplateSource.CollageTemplate> templates)
                            throws Exception {
                        return IbonWebViewActivity.buildCollageFor(IbonWebViewActivity.this, templates);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Skips the dialog once the activity is finishing or gone; the OK click is
                        // filtered through the same liveness check.
                        if (HangupListeners.activityAlive(IbonWebViewActivity.this).isAlive()) {
                            new AlertDialog.StyledBuilder(IbonWebViewActivity.this)
                                    .applyDefaultStyle()
                                    .setMessageRes(R.string.consultation_no_collage)
                                    .setPositiveButtonRes(R.string.dialog_Ok, HangupListeners.filterDialogClick(
                                            HangupListeners.activityAlive(IbonWebViewActivity.this),
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK leaves through the normal back path: web history
                                            // first, then the listener and exit logic.
                                            IbonWebViewActivity.this.handleBackPressed();
                                        }
                                    }))
                                    .show10();
                        }
                    }
                })
                .cache();
    }

    /**
     * Starts the cached collage build on the io scheduler and ties its subscription to the
     * activity through addDisposable. Errors are only logged here, because the user-facing dialog
     * is already shown in doOnError.
     */
    public final void subscribeImagePreparation() {
        // The session stays open for the whole preparation and is closed in doFinally.
        final Session session = startSession();
        // Assigned before subscribing so a later setAllCollage action chains onto this same cached
        // instance.
        collageSource = createCollageObservable();

        addDisposable(io.reactivex.Completable
                .mergeArrayDelayError(collageSource)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs on completion, error or disposal, so the session is
                        // closed on every path.
                        session.close();
                    }
                })
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.debugThrowable("IbonWebViewActivity", "prepare image failed", throwable);
                    }
                })
        );
    }

    @Override
    public void setupWebView(@NonNull WebView webView) {
        super.setupWebView(webView);
        webView.addJavascriptInterface(new JsBridge(), "control");
    }

    @Override
    public boolean handleBackPressed() {
        // While the page has history, back only navigates inside the WebView and nothing below
        // runs.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Cleared after the call so a later back press, from this or any other instance, does not
        // fire it again.
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
            dismissListener = null;
        }
        // Clears the cache and history and loads a blank page before every exit path below.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearView();
            webView.loadUrl("about:blank");
        }
        // finishOnBack takes priority over returnToLauncher when both are set.
        if (finishOnBack) {
            finish();
            return true;
        } else if (returnToLauncher) {
            // Starts LauncherActivity and then finishes this activity.
            Intent launcherIntent = new Intent(getApplicationContext(), LauncherActivity.class);
            startActivity(launcherIntent);
            finish();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            hideTopBar = intent.getBooleanExtra("HideTopBar", false);
            finishOnBack = intent.getBooleanExtra(getString(R.string.BACK_TARGET_FINISH), false);
        }

        if (webView != null) {
            // Pins the page's text zoom at 100 percent.
            webView.getSettings().setTextZoom(100);
        }
        // Must precede subscribeImagePreparation, since buildCollage calls setOnReadyListener and
        // addCollages on this adapter.
        collagePagerAdapter = new CollagePagerAdapter(this);
        subscribeImagePreparation();
        // Lets the window resize when the soft keyboard opens instead of covering the page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroy() {
        // Releases the adapter and deletes the last JPEG saved for an upload, if any.
        collagePagerAdapter.release();
        if (cachedImageFile != null) {
            FileUtils2.delete(cachedImageFile);
        }
        super.onDestroy();
    }

    @Override
    public String getLogTag() {
        return "SharePageWebViewActivity";
    }

    @Override
    public boolean shouldHideTopBar(Uri uri) {
        return hideTopBar || super.shouldHideTopBar(uri);
    }

    @Gsonlizable
    public static final class CollageUrlPayload {
        private List<CollageUrl> urls = new ArrayList<>();

        private CollageUrlPayload() {
        }

        @NonNull
        public static List<CollageUrl> collectUrls(@NonNull CollagePagerAdapter adapter) {
            List<CollageUrl> records = new ArrayList<>();
            for (int i = 0; i < adapter.getCollageCount(); ++i) {
                String path = adapter.getImagePath(i);
                if (!TextUtils.isEmpty(path)) {
                    CollageUrl urlRecord = new CollageUrl();
                    urlRecord.url = "file://" + path;
                    records.add(urlRecord);
                }
            }
            return records;
        }

        @NonNull
        public static String buildUrlJson(@NonNull CollagePagerAdapter adapter, @NonNull com.google.gson.Gson gson) {
            List<CollageUrl> records = collectUrls(adapter);
            if (CollectionUtils.isEmpty(records)) {
                return "";
            }
            CollageUrlPayload payload = new CollageUrlPayload();
            payload.urls = records;
            // Serializes the whole payload and then takes the "urls" element, so the result is a
            // bare JSON array.
            return gson.toJsonTree(payload).getAsJsonObject().get("urls").toString();
        }

        /**
         * Each array element is one zipped data URI string. Empty strings, which toDataUri returns
         * for unreadable files, are dropped, and "" is returned when none remain.
         */
        public static String buildUrlJsonFromArray(@NonNull Object[] array, @NonNull com.google.gson.Gson gson) {
            List<CollageUrl> records = new ArrayList<>();
            for (Object object : array) {
                // Single.zip hands over an Object[], so each element is cast back to the String
                // that toDataUri produced.
                String base64 = (String) object;
                if (!TextUtils.isEmpty(base64)) {
                    CollageUrl urlRecord = new CollageUrl();
                    urlRecord.url = base64;
                    records.add(urlRecord);
                }
            }
            if (CollectionUtils.isEmpty(records)) {
                return "";
            }
            CollageUrlPayload payload = new CollageUrlPayload();
            payload.urls = records;
            return gson.toJsonTree(payload).getAsJsonObject().get("urls").toString();
        }

        public static String loadDataUri(String path) throws Exception {
            return toDataUri(path);
        }

        /**
         * Each file read runs on the io scheduler when subscribed, off the thread that subscribes.
         */
        public static Single<String> loadDataUriAsync(String path) {
            return Single.fromCallable(() -> loadDataUri(path))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        /**
         * Builds one Single per non-empty path and zips them, so the JSON array follows adapter
         * order. An error from any source errors the zip.
         */
        public static Single<String> buildUrlsAsync(@NonNull CollagePagerAdapter adapter, @NonNull com.google.gson.Gson gson) {
            Collection<Single<String>> singles = new ArrayList<>();
            for (int i = 0; i < adapter.getCollageCount(); ++i) {
                String path = adapter.getImagePath(i);
                if (!TextUtils.isEmpty(path)) {
                    singles.add(loadDataUriAsync(path));
                }
            }

            return Single.zip(singles, objects -> buildUrlJsonFromArray(objects, gson));
        }

        public static Single<String> buildPayloadAsync(@NonNull CollagePagerAdapter adapter, @NonNull com.google.gson.Gson gson) {
            return Single.fromCallable(() -> buildUrlJson(adapter, gson));
        }

        public static Single<String> buildPayloadForMode(@NonNull CollagePagerAdapter adapter, @NonNull com.google.gson.Gson gson) {
            if (IbonSupport.hasHtmlUrl()) {
                return buildUrlsAsync(adapter, gson);
            } else {
                return buildPayloadAsync(adapter, gson);
            }
        }

        /**
         * Reads the file as text, not bytes, and treats that text as base64 already. File text T
         * becomes "data:image/jpeg;base64,T"; an empty or unreadable file gives "".
         */
        public static String toDataUri(String path) {
            File file = new File(path);
            String content = readFileText(file);
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return "data:image/jpeg;base64," + content;
        }

        @Gsonlizable
        public static final class CollageUrl {
            private String url = "";

            private CollageUrl() {
            }
        }
    }

    @Gsonlizable
    public static final class PhotoUploadRequest {
        @SerializedName("photonumber")
        private int photoNumber;
        @SerializedName("targetid")
        private String targetId = "";

        private PhotoUploadRequest() {
        }
    }

    @Gsonlizable
    public static final class TargetRequest {
        @SerializedName("targetid")
        private String targetId = "";

        private TargetRequest() {
        }
    }

    /**
     * Methods the page calls run on a WebView background thread, so UI work is posted through
     * PfCommons.runOnUiThread and fileCache is accessed only in synchronized methods.
     */
    public class JsBridge {
        public final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
        /**
         * Maps a photo number to its cached build, so repeated uploads of the same photo reuse one
         * encoded file. A failed build is removed so a later request tries again.
         */
        public final SparseArray<Single<File>> fileCache = new SparseArray<>();

        public JsBridge() {
        }

        private void storeImageFile(File file) throws Exception {
            // Records the saved file so onDestroy can delete it; each success overwrites the
            // previous record.
            cachedImageFile = file;
        }

        /**
         * Synchronized with getOrBuildImage so a lookup and an eviction cannot interleave.
         */
        public final synchronized void evictFromCache(int photoNumber) {
            fileCache.remove(photoNumber);
        }

        private void evictOnError(int photoNumber, Throwable throwable) throws Exception {
            evictFromCache(photoNumber);
        }

        public static String readFileContent(String filePath) throws Exception {
            File file = new File(filePath);
            String content = readFileText(file);
            return TextUtils.isEmpty(content) ? "" : content;
        }

        /**
         * BitmapFactory.decodeByteArray returns null for bytes that are not an image; RxJava 2 map
         * then errors on the null, and that error evicts the cache entry.
         */
        public static Bitmap decodeBitmap(String base64) throws Exception {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        /**
         * Writes the bitmap as a JPEG at quality 90 into cachedFile. Only when cachedFile is null
         * does it create the Exporter output folder and path, throwing if the folder cannot be
         * made; handleIbonUpload always passes a file from createOutputFile.
         */
        public static File saveBitmap(File cachedFile, Bitmap source) throws Exception {
            File file = cachedFile;
            if (file == null) {
                String outputFolderPath = Exporter.getOutputFolder();
                File outputFolder = new File(outputFolderPath);
                if (!Exporter.hasOutputFolder() && !Exporter.createFolder(null, outputFolder)) {
                    throw new RuntimeException("Create out put folder failed");
                }
                file = new File(Exporter.createOutputPath());
            }
            Bitmaps.BitmapCodec.JPEG_90.compressToFile(source, file);
            return file;
        }

        /**
         * Reads the collage file as text, base64-decodes it to a bitmap and saves it as a JPEG. An
         * empty path yields an error Single, which leads to eviction.
         */
        private SingleSource<File> buildCollageImage(int photoNumber, File cachedFile) throws Exception {
            String path = getCollagePagerAdapter(IbonWebViewActivity.this).getImagePath(photoNumber);
            if (TextUtils.isEmpty(path)) {
                return Single.error(new RuntimeException("collage image path is empty"));
            }

            return Single.fromCallable(() -> readFileContent(path))
                    .map(content -> decodeBitmap(content))
                    .map(bitmap -> saveBitmap(cachedFile, bitmap));
        }

        /**
         * defer postpones the adapter lookup until subscription; cache lets every subscriber share
         * one build, while doOnSuccess records the file and doOnError evicts the entry.
         */
        public final Single<File> buildCachedImage(int photoNumber, @Nullable File cachedFile) {
            return Single.defer(() -> buildCollageImage(photoNumber, cachedFile))
                    .doOnSuccess(file -> storeImageFile(file))
                    .doOnError(throwable -> evictOnError(photoNumber, throwable))
                    .cache();
        }

        /**
         * cachedFile is used only on the first request for a photo number; later calls return the
         * cached Single and ignore the new argument.
         */
        public final synchronized Single<File> getOrBuildImage(int photoNumber, @Nullable File cachedFile) {
            Single<File> imageSingle = fileCache.get(photoNumber);
            if (imageSingle == null) {
                imageSingle = buildCachedImage(photoNumber, cachedFile);
                fileCache.append(photoNumber, imageSingle);
            }
            return imageSingle;
        }

        /**
         * Gives each call a separate folder,
         * root/consultation_share_image/<nanoTime>/look_detail.jpg. mkdirs creates the folder
         * only; the file is written later by saveBitmap.
         */
        public final File createOutputFile() {
            String rootPath = DownloadFolderHelper.getStorageRoot();
            long timeStampInNanoSeconds = System.nanoTime();
            File outputFile = new File(rootPath + "/" + "consultation_share_image" + "/" +
                    timeStampInNanoSeconds + "/" + "look_detail.jpg");
            outputFile.getParentFile().mkdirs();
            return outputFile;
        }

        @JavascriptInterface
        public void action(String actionName, String parameterJson) {
            Log.debug("IbonWebViewActivity", "action command " + actionName + " params " + parameterJson);
            if ("setAllCollage".equalsIgnoreCase(actionName)) {
                handleSetAllCollage(parameterJson);
            } else if ("backToCamera".equalsIgnoreCase(actionName)) {
                navigateToCamera();
            } else if ("backToLauncher".equalsIgnoreCase(actionName)) {
                navigateToLauncher();
            } else if ("ibonUpload".equalsIgnoreCase(actionName)) {
                handleIbonUpload(parameterJson);
            }
        }

        /**
         * Waits for the cached collage build, which may already be done, then builds the payload
         * on the io scheduler and sends it. An error anywhere goes to the empty consumer, so no
         * event reaches the page.
         */
        public final void handleSetAllCollage(String parameterJson) {
            final TargetRequest request = gson.fromJson(parameterJson, TargetRequest.class);
            addDisposable(collageSource
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .andThen(Single.defer(this::buildCollagePayload))
                    .subscribe(s -> handleCollageSet(request, s), io.reactivex.internal.functions.Functions.emptyConsumer()));
        }

        /**
         * An empty payload skips the setAllCollage event, but showFreeDialog is sent in every
         * case.
         */
        private void handleCollageSet(TargetRequest request, String payloadJson) throws Exception {
            if (!TextUtils.isEmpty(payloadJson)) {
                sendJsEvent(() -> sendTargetRequest(payloadJson, request));
            }
            sendJsEvent(this::fetchTargetInfo);
        }

        public static JSEventHandler.JsEvent sendTargetRequest(String payloadJson, TargetRequest target)
                throws Exception {
            return JsCommands.setAllCollage(payloadJson, target.targetId);
        }

        /**
         * Sends showFreeDialog to the page with the activity's analytics parameters.
         */
        private JSEventHandler.JsEvent fetchTargetInfo() throws Exception {
            return JsCommands.showFreeDialog(AnalyticsHelper.getParams(IbonWebViewActivity.this));
        }

        private SingleSource<String> buildCollagePayload() throws Exception {
            return CollageUrlPayload.buildPayloadForMode(getCollagePagerAdapter(IbonWebViewActivity.this), gson);
        }

        /**
         * Posts back handling to the UI thread, since it touches the WebView and may finish the
         * activity.
         */
        public final void navigateToCamera() {
            PfCommons.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleBackPressed();
                }
            });
        }

        public final void navigateToLauncher() {
            // Back action returns to the launcher
            PfCommons.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before back handling. If the page still has history, back
                    // only navigates inside the WebView, and the flag stays set for a later exit.
                    setReturnToLauncher(IbonWebViewActivity.this, true);
                    handleBackPressed();
                }
            });
        }

        public final void handleIbonUpload(String parameterJson) {
            // The request is parsed first; a second tap within ViewThrottler.DEFAULT_DELAY_MS is
            // then dropped without starting another upload.
            PhotoUploadRequest request = gson.fromJson(parameterJson, PhotoUploadRequest.class);
            if (getThrottler().tryThrottle(ViewThrottler.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, null)) {
                return;
            }
            // Builds or reuses the JPEG for the photo number, asks shareImageUnit for a URI, and
            // sends it to the page; errors are logged by ErrorConsumers.errorLogger.
            addDisposable(getOrBuildImage(request.photoNumber, createOutputFile())
                    .flatMap(new io.reactivex.functions.Function<File, SingleSource<Uri>>() {
                        @Override
                        public SingleSource<Uri> apply(File file) throws Exception {
                            return shareImageUnit.getUri(file, 3);
                        }
                    })
                    .subscribe(new io.reactivex.functions.Consumer<Uri>() {
                        @Override
                        public void accept(final Uri qrCodeUri) throws Exception {
                            sendJsEvent(new Callable<JSEventHandler.JsEvent>() {
                                @Override
                                public JSEventHandler.JsEvent call() throws Exception {
                                    // The URI string is sent as a QR code value together with
                                    // analytics parameters.
                                    return JsCommands.setIbonQRCode(qrCodeUri.toString(),
                                            AnalyticsHelper.getParams(IbonWebViewActivity.this));
                                }
                            });
                        }
                    },
                    ErrorConsumers.errorLogger));
        }
    }

    /**
     * Any exception is logged and turned into "", so callers cannot tell an unreadable file from
     * an empty one.
     */
    public static String readFileOrEmpty(File file) {
        try {
            return readFile(file);
        } catch (Exception eat) {
            Log.debugThrowable("IbonWebViewActivity", "readFile", eat);
        }
        return "";
    }

    /**
     * Reads the whole file as characters in 8192-char chunks using FileReader's default charset;
     * read returns -1 at end of file, which ends the loop, and try-with-resources closes the
     * reader.
     */
    public static String readFile(File file) throws IOException {
        try (Reader reader = new FileReader(file)) {
            int bsize = 8192;
            char[] buffer = new char[bsize];
            StringBuilder stringBuilder = new StringBuilder();
            int qty;
            while ((qty = reader.read(buffer)) >= 0) {
                stringBuilder.append(buffer, 0, qty);
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Assigns the flag and returns the value assigned.
     */
    public static boolean setReturnToLauncher(IbonWebViewActivity activity, boolean returnToLauncher) {
        return activity.returnToLauncher = returnToLauncher;
    }

    public static ConsultationShareImageUnit getShareImageUnit(IbonWebViewActivity activity) {
        return activity.shareImageUnit;
    }

    public static File setCachedImageFile(IbonWebViewActivity activity, File cachedImageFile) {
        return activity.cachedImageFile = cachedImageFile;
    }

    public static CollagePagerAdapter getCollagePagerAdapter(IbonWebViewActivity activity) {
        return activity.collagePagerAdapter;
    }

    public static String readFileText(File file) {
        return readFileOrEmpty(file);
    }

    /**
     * Replaces any listener not yet consumed; the next handleBackPressed of any instance that
     * reaches it calls it.
     */
    public static void setDismissListener(DialogInterface.OnDismissListener aDismissListener) {
        dismissListener = aDismissListener;
    }

    /**
     * Takes a raw List and passes it unchecked to buildCollage.
     */
    public static io.reactivex.CompletableSource buildCollageFor(IbonWebViewActivity ibonWebViewActivity, List templates) {
        return ibonWebViewActivity.buildCollage(templates);
    }

    /**
     * Returns null if onCreate has not yet run subscribeImagePreparation.
     */
    public static io.reactivex.Completable getCollageSource(IbonWebViewActivity activity) {
        return activity.collageSource;
    }
}
