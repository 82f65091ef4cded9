/*
 * Scans a barcode with the camera view, looks up the product for that code over the network, and
 * on a match enters exclusive mode for the returned SKU, sends a success event and finishes the
 * activity. Detected codes arrive at scannerListener, whose lookupSku switches the screen to the
 * searching view and runs the request. Failures show a dialog whose dismissal restarts the scanner
 * through showHintAndStart. scanDisposable is the shared state marking a lookup in progress:
 * onResume and onCancelClicked read it through isScanning. initViews needs rootView, which is set
 * in onCreateView, so it runs from onActivityCreated.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExceptionHandlerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKBarcodeScanEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import schedulers.SchedulerProvider;
import app.appinfo.PfCommons;
import barcode.BarcodeDecoder;
import consent.BipaConsentManager;
import app.ids.ActivityHost;
import app.ids.YmkDatabase;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import network.NetworkTaskProvider;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import app.response.BarcodeResponse;
import schedulers.IoScheduler;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import w.LoadingCircleView;
import w.dialogs.AlertDialog;

public class BarcodeCamFragment extends Fragment {
    public View rootView;
    public View backButton;
    public View hintView;
    public View searchingView;
    public LoadingCircleView loadingCircle;
    public ScannerViewCamera scannerView;

    /**
     * Holds a TerminationHelper wrapping stopScanner, set in onActivityCreated and disarmed in
     * onDestroy.
     */
    public ExceptionHandlerActivity.TerminationHelper pendingTask;
    /**
     * Holds the dialog built by showNotFoundDialog (product not found, please try again);
     * dismissDialogs closes it in onResume.
     */
    public AlertDialog errorDialog;
    /**
     * Holds the dialog built in lookupSku's error handler, whose message depends on the failure
     * kind; dismissDialogs also closes it.
     */
    public AlertDialog notFoundDialog;
    /**
     * Stays null unless the activity implements ActivityHost; subscriptions for the lookup and for
     * exclusive mode entry are handed to it.
     */
    public ActivityHost host;
    /**
     * Subscription of the current barcode lookup; isScanning treats a non-null, undisposed value
     * as a lookup in progress.
     */
    public Disposable scanDisposable;
    /**
     * startScanner only starts the camera when shouldShow() on this returns false.
     */
    public BipaConsentManager modeChecker = new BipaConsentManager();

    /**
     * Receives scanner lifecycle and decode callbacks and holds the whole lookup-to-exclusive-mode
     * pipeline.
     */
    public final ScannerViewCamera.ScannerListener scannerListener = new ScannerViewCamera.ScannerListener() {
        @Override
        public void onScannerStarted(ScannerViewCamera scannerViewCamera) {
            Log.debug("BarcodeCamFragment", "onScannerStarted");
        }

        @Override
        public void onScannerStopped(ScannerViewCamera scannerViewCamera) {
            Log.debug("BarcodeCamFragment", "onScannerStopped");
        }

        @Override
        public void onScannerError(Throwable throwable) {
            Log.errorThrowable("BarcodeCamFragment", "onScannerError", throwable);
            if (scannerView != null) {
                scannerView.stopScanner();
            }
            // Retries one second after a failure, and only if the fragment is still resumed. If
            // starting fails again, the error comes back here, so retries repeat every second
            // while the fragment stays resumed.
            PfCommons.postDelayed(this::retryAfterDelay, 1000);
        }

        @Override
        public void onCodeScanned(final String data) {
            Log.debug("BarcodeCamFragment", "onCodeScanned data: " + data);
            // Each decoded code starts a new lookup. Results are handled inside lookupSku itself,
            // so the terminal callbacks only log.
            BarcodeCamFragment.this.scanDisposable = lookupSku(data)
                    .subscribe(BarcodeCamFragment::logSkuInfoComplete, BarcodeCamFragment::logSkuInfoError);
            host.addDisposable(scanDisposable);
        }

        private void retryAfterDelay() {
            // Skips the restart once the fragment has paused; onResume starts the scanner again
            // later.
            if (BarcodeCamFragment.this.isResumed()) {
                BarcodeCamFragment.this.startScanner();
            }
        }

        // Stops decoding so no further codes arrive while a lookup is in flight, and shows the
        // loading view.
        private void resetScanner() {
            BarcodeCamFragment.this.scannerView.stopScanner();
            showSearchingView();
        }

        private SingleSource<BarcodeResponse> buildSkuRequest(String data) throws Exception {
            // Requests templates for a one-element list holding the scanned code, passing the
            // CustomerID extra from the launching intent. If the fragment has no activity,
            // requireNonNull throws; under Single.defer that becomes an error for the error
            // handler below.
            return RequestBuilderHelper.fetchTemplatesByIds(
                    ImmutableList.of(data), Objects.requireNonNull(getActivity()).getIntent().getStringExtra("CustomerID")
            )
                    .submit(NetworkTaskProvider.getTaskManager(), IoScheduler.get());
        }

        public final Completable lookupSku(final String data) {
            // Order matters: the scanner is stopped before the request is built, and results are
            // observed on the main thread so the dialogs and view changes run there. A request
            // lasting over three minutes fails with a timeout and follows the error path.
            return Completable.fromAction(this::resetScanner)
                    .andThen(Single.defer(() -> buildSkuRequest(data)))
                    .timeout(3, TimeUnit.MINUTES)
                    .observeOn(SchedulerProvider.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.errorThrowable("BarcodeCamFragment", "getSkuFromBarcode error", throwable);
                            // Shows no dialog once the activity is gone. The error still reaches
                            // logSkuInfoError.
                            if (!HangupListeners.isActivityAlive(getActivity())) {
                                return;
                            }

                            int strId;
                            // Checks in order: offline first, then a message containing
                            // FileNotFoundException means not found, and anything else counts as
                            // unstable. For example, a timeout while online carries no such
                            // message and gives network_unstable.
                            if (!YMKNetworkAPI.isNetworkAvailable()) {
                                strId = R.string.network_not_available;
                            } else if (isFileNotFound(throwable)) {
                                strId = R.string.barcode_product_not_found;
                            } else {
                                strId = R.string.network_unstable;
                            }
                            BarcodeCamFragment.this.notFoundDialog = new AlertDialog.StyledBuilder(getActivity())
                                    .setNoTitle()
                                    .setMessageRes(strId)
                                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                                    .create();
                            // Dismissing the dialog shows the hint and restarts the scanner, which
                            // is the only way back to scanning after a failed request.
                            BarcodeCamFragment.this.notFoundDialog.setOnDismissListener(this::onErrorDialogDismissed);
                            BarcodeCamFragment.this.notFoundDialog.show();
                        }

                        public final boolean isFileNotFound(Throwable throwable) {
                            String message = throwable.getMessage();
                            return message != null && message.contains("FileNotFoundException");
                        }

                        private void onErrorDialogDismissed(DialogInterface dialog) {
                            BarcodeCamFragment.this.showHintAndStart();
                        }
                    })
                    .doOnSuccess(new Consumer<BarcodeResponse>() {
                        @Override
                        public void accept(BarcodeResponse response) throws Exception {
                            List<BarcodeResponse.Barcode> barcodes = response.getBarcodes();
                            Log.debug("BarcodeCamFragment", "getSkuFromBarcode success barcodes: " + barcodes);
                            // A response that succeeds but lacks the scanned code counts as a
                            // failure. Scanning "123" and getting back only "456" sends a FAILED
                            // event and shows the not-found dialog.
                            if (containsBarcode(barcodes)) {
                                findMatchingBarcode(barcodes);
                            } else {
                                new YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation.FAILED, data).send();
                                showNotFoundDialog();
                            }
                        }

                        public final boolean containsBarcode(Collection<BarcodeResponse.Barcode> barCodes) {
                            // A null or empty list returns false, so it goes down the not-found
                            // path.
                            if (CollectionUtils.isEmpty(barCodes)) {
                                return false;
                            }
                            for (BarcodeResponse.Barcode barCode : barCodes) {
                                if (data.equals(barCode.barcode)) {
                                    return true;
                                }
                            }
                            return false;
                        }

                        public final void showNotFoundDialog() {
                            if (!HangupListeners.isActivityAlive(getActivity())) {
                                return;
                            }
                            BarcodeCamFragment.this.errorDialog = new AlertDialog.StyledBuilder(getActivity())
                                    .setTitleRes(R.string.barcode_product_not_found)
                                    .setMessageRes(R.string.barcode_please_try_again)
                                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                                    .create();
                            BarcodeCamFragment.this.errorDialog.setOnDismissListener(this::onNotFoundDismissed);
                            BarcodeCamFragment.this.errorDialog.show();
                        }

                        // Only the first barcode equal to the scanned data is used; the loop
                        // breaks after one subscription. Nothing is started if the activity is no
                        // longer alive.
                        public final void findMatchingBarcode(Iterable<BarcodeResponse.Barcode> barCodes) {
                            // start exclusive mode for the first barcode matching the scanned data
                            for (BarcodeResponse.Barcode barCode : barCodes) {
                                if (barCode.barcode.equals(data) && HangupListeners.activityAlive(BarcodeCamFragment.this.getActivity()).isAlive()) {
                                    // Enters exclusive mode first, then reads the SKU metadata,
                                    // both on the database query scheduler, and delivers the
                                    // result on the main thread.
                                    Disposable disposable = ExclusiveModeUnit.enterFromBarcode(getActivity(), barCode)
                                            .subscribeOn(YmkDatabase.queryScheduler)
                                            .andThen(Single.fromCallable(() -> fetchSkuMetadata(barCode)).subscribeOn(YmkDatabase.queryScheduler))
                                            .observeOn(SchedulerProvider.mainThread())
                                            .subscribe(
                                                    (skuMetadata) -> handleStartSuccess(data, barCode, skuMetadata),
                                                    (throwable) -> handleStartError(data, throwable)
                                            );
                                    BarcodeCamFragment.this.host.addDisposable(disposable);
                                    break;
                                }
                            }
                        }

                        // Turns the SKU type into a BeautyMode, then the subtype into an
                        // ItemSubType and event feature. If either mapping gives UNDEFINED, it
                        // reports failure instead of success. If the activity is gone, nothing is
                        // sent or shown.
                        private void handleStartSuccess(String barcode, BarcodeResponse.Barcode barCode, SkuMetadata skuMetadata) throws Exception {
                            Log.debug("BarcodeCamFragment", "startExclusiveMode success");
                            if (HangupListeners.isActivityAlive(getActivity())) {
                                Log.debug("BarcodeCamFragment", "startExclusiveMode(): skuMetadata.getType() = " + skuMetadata.getType() + ", skuMetadata.getSubtype() = " + skuMetadata.getSubType());
                                BeautyMode beautyMode = BeautyMode.valueOfSkuType(skuMetadata.getType());
                                if (beautyMode == BeautyMode.UNDEFINED) {
                                    Log.error("BarcodeCamFragment", "startExclusiveMode(): skuMetadata.getType() = " + skuMetadata.getType() + " Cannot convert beauty mode!!");
                                    new YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation.FAILED, barcode).send();
                                    showNotFoundDialog();
                                } else {
                                    ItemSubType itemSubType = ItemSubType.fromName(beautyMode, skuMetadata.getSubType());
                                    YMKFeatures.EventFeature eventFeature = YMKFeatures.getEventFeature(beautyMode, itemSubType);
                                    if (eventFeature == YMKFeatures.EventFeature.UNDEFINED) {
                                        Log.error("BarcodeCamFragment", "startExclusiveMode(): beautyMode = " + beautyMode + ", itemSubType = " + itemSubType + " Cannot convert!!");
                                        new YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation.FAILED, barcode).send();
                                        showNotFoundDialog();
                                    } else {
                                        // The success event carries the CampaignID, CustomerID and
                                        // StoreID intent extras and the SKU item GUID, keyed by
                                        // the feature name. The activity finishes afterwards, so
                                        // the scanner is not restarted on success.
                                        new YMKBarcodeScanEvent.Builder(YMKBarcodeScanEvent.Operation.SUCCESS, barcode)
                                                .withCampaignId(Objects.requireNonNull(getActivity()).getIntent().getStringExtra("CampaignID"))
                                                .withCustomerId(Objects.requireNonNull(getActivity()).getIntent().getStringExtra("CustomerID"))
                                                .withItemGuid(eventFeature.getName(), barCode.skuItemGUID)
                                                .withStoreId(Objects.requireNonNull(getActivity()).getIntent().getStringExtra("StoreID"))
                                                .send();
                                        getActivity().finish();
                                    }
                                }
                            }
                        }

                        // Covers failures either entering exclusive mode or reading metadata,
                        // reporting them the same way as an unmatched code.
                        private void handleStartError(String barcode, Throwable throwable) throws Exception {
                            Log.errorThrowable("BarcodeCamFragment", "startExclusiveMode error", throwable);
                            new YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation.FAILED, barcode).send();
                            showNotFoundDialog();
                        }

                        private void onNotFoundDismissed(DialogInterface dialog) {
                            BarcodeCamFragment.this.showHintAndStart();
                        }
                    })
                    .ignoreElement();
        }

        // Looks up metadata by the response's skuGUID.
        public final SkuMetadata fetchSkuMetadata(BarcodeResponse.Barcode barCode) throws Exception {
            return SkuManager2.getSkuDao().getSkuMetadata(barCode.skuGUID, true);
        }
    };

    /**
     * Terminal callbacks of the lookup subscription. Dialogs and events were already handled
     * upstream, so these only log.
     */
    public static void logSkuInfoComplete() throws Exception {
        Log.debug("BarcodeCamFragment", "getSkuInfo complete");
    }

    public static void logSkuInfoError(Throwable throwable) throws Exception {
        Log.errorThrowable("BarcodeCamFragment", "getSkuInfo error", throwable);
    }

    private void stopScanner() {
        if (scannerView != null) {
            scannerView.stopScanner();
        }
    }

    /**
     * While a lookup is running, back cancels only that lookup and returns to scanning. Otherwise
     * it resets exclusive mode, opens LauncherActivity and finishes this activity.
     */
    public void onCancelClicked() {
        if (isScanning()) {
            // Disposing before the response arrives means neither its dialogs nor exclusive mode
            // entry run.
            scanDisposable.dispose();
            startScanner();
        } else if (HangupListeners.isActivityAlive(getActivity())) {
            ExclusiveModeUnit.reset();
            startActivity(new Intent(getActivity(), LauncherActivity.class));
            getActivity().finish();
        }
    }

    public final void showHint() {
        hintView.setVisibility(View.VISIBLE);
        searchingView.setVisibility(View.GONE);
    }

    public final void showSearchingView() {
        hintView.setVisibility(View.GONE);
        searchingView.setVisibility(View.VISIBLE);
        // Starts the loading animation each time the searching view appears.
        loadingCircle.startLoading();
    }

    /**
     * Restarts the existing scanner without resetting the listener or decoder, so it relies on
     * startScanner having configured them earlier. A start failure goes to onScannerError, which
     * schedules a retry.
     */
    public final void showHintAndStart() {
        showHint();
        try {
            scannerView.startScanner();
        } catch (Throwable throwable) {
            Log.errorThrowable("BarcodeCamFragment", "showHintAndStartScanner start scanner error", throwable);
            scannerListener.onScannerError(throwable);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // host stays null when the activity does not implement ActivityHost.
        if (getActivity() instanceof ActivityHost) {
            this.host = (ActivityHost) getActivity();
        }
        initViews();
        // Must follow initViews so the wrapped stopScanner finds scannerView set.
        setPendingTask(this::stopScanner);
    }

    @Override
    public void onDestroy() {
        // Disarms the pending stop task before the fragment is destroyed.
        cancelPendingTask();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The camera is stopped both here and in onPause, so it is released whichever callback
        // runs.
        if (scannerView != null) {
            scannerView.stopScanner();
        }
    }

    @Override
    public void onPause() {
        if (scannerView != null) {
            scannerView.stopScanner();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialogs left from before the pause are closed. Then the scanner restarts unless a lookup
        // is still running, in which case the searching view stays.
        dismissDialogs();
        if (!isScanning()) {
            startScanner();
        }
    }


    @MainThread
    public final void cancelPendingTask() {
        if (this.pendingTask != null) {
            this.pendingTask.disarm();
        }
    }

    @MainThread
    public final void setPendingTask(final Runnable task) {
        // Disarms any previous helper first, so only one task stays armed.
        cancelPendingTask();
        this.pendingTask = new ExceptionHandlerActivity.TerminationHelper(task);
    }

    public final void dismissDialogs() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (notFoundDialog != null && notFoundDialog.isShowing()) {
            notFoundDialog.dismiss();
        }
    }

    public final Iterable<String> getBarcodeFormats() {
        // With no activity or no "format" extra, an empty list is returned. The extra is split on
        // runs of commas and each piece is trimmed: "QR_CODE, EAN_13" gives QR_CODE and EAN_13,
        // and "a,,b" gives a and b.
        Iterable<String> formats = new ArrayList<>();
        if (HangupListeners.isActivityAlive(getActivity())) {
            String format = getActivity().getIntent().getStringExtra("format");
            if (!TextUtils.isEmpty(format)) {
                formats = Splitter.onPattern("[,]+")
                        .trimResults()
                        .split(format);
            }
        }
        return formats;
    }

    public final void startScanner() {
        // The hint is shown even when the scanner is not started.
        showHint();
        if (HangupListeners.activityAlive(getActivity()).isAlive()) {
            if (!modeChecker.shouldShow()) {
                if (scannerView != null) {
                    // The listener and a fresh decoder, built from the intent's formats, are
                    // installed on every start, before starting the camera.
                    scannerView.setScannerViewEventListener(scannerListener);
                    scannerView.setDecoder(new BarcodeDecoder.Builder()
                            .setFormats(BarcodeDecoder.toFormats(getBarcodeFormats()))
                            .setScanAreaPercent(1d)
                            .build());
                    try {
                        scannerView.startScanner();
                    } catch (Throwable throwable) {
                        Log.errorThrowable("BarcodeCamFragment", "scannerViewCamera start scanner error", throwable);
                        // Start failures are routed to onScannerError, which stops the view and
                        // retries after one second.
                        scannerListener.onScannerError(throwable);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because initViews looks up every child view from it later.
        this.rootView = inflater.inflate(R.layout.fragment_barcode_cam, container, false);
        return this.rootView;
    }

    public final void initViews() {
        this.scannerView = this.rootView.findViewById(R.id.barcode_cam_camera_view);
        // Hides the scanner view's HUD.
        this.scannerView.setHudVisible(false);
        this.backButton = this.rootView.findViewById(R.id.cameraBackButton);
        // The back button shares onCancelClicked, so it either cancels a running lookup or leaves
        // the screen.
        this.backButton.setOnClickListener(this::onBackClicked);
        this.hintView = this.rootView.findViewById(R.id.barcodeHint);
        this.searchingView = this.rootView.findViewById(R.id.barcodeSearching);
        // The loading circle is looked up inside searchingView, not rootView.
        this.loadingCircle = this.searchingView.findViewById(R.id.barcodeLoadingCircle);
    }

    private void onBackClicked(View view) {
        onCancelClicked();
    }

    public final boolean isScanning() {
        // A lookup counts as running while its subscription exists and is not disposed.
        // onCancelClicked disposes it explicitly.
        return this.scanDisposable != null && !this.scanDisposable.isDisposed();
    }
}
