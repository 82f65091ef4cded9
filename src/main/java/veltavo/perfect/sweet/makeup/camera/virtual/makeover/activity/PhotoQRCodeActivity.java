/*
 * Shows a photo with a QR code for it. The QR code uri is taken from an intent extra, from a
 * static cache keyed by image uri, or else made by uploading the image file and asking for a QR
 * code for the upload. A missing image uri or a failed upload or creation switches to an error
 * layout after a one-second delay, and tapping that layout restores the content and retries.
 * initViews runs on every resume, so listeners are rebound and the load repeats each time.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPhoto_QrcodeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import w.LoadingCircleView;

public class PhotoQRCodeActivity extends BaseFragmentActivity {
    // image uri -> generated QR code uri
    public static final Map<Uri, Uri> qrCodeCache = new HashMap<>();
    public View contentLayout;
    public View errorLayout;
    public LoadingCircleView loadingView;

    public final void initViews() {
        errorLayout = findViewById(R.id.photoQRCodeErrorLayout);
        contentLayout = findViewById(R.id.photoQRCodeContentLayout);
        loadingView = (LoadingCircleView) findViewById(R.id.photoQRCodeLoadingLayout);

        findViewById(R.id.photoQRCodeBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this activity is the only one in its task, the launcher is started first so
                // closing this screen does not leave the app.
                if (isTaskRoot()) {
                    Intent intent = new Intent(PhotoQRCodeActivity.this, LauncherActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        Uri imageUri = getIntent().getParcelableExtra("KEY_IMAGE_URI");
        showImage(imageUri);
        loadQrCode();
    }

    public final void logShowEvent() {
        YMKPhoto_QrcodeEvent.Source source = YMKPhoto_QrcodeEvent.Source.fromIntent(getIntent());
        // The show event is sent only when the intent identifies a source.
        if (source != null) {
            new YMKPhoto_QrcodeEvent.QrcodeBuilder(YMKPhoto_QrcodeEvent.Operation.SHOW, source).send();
        }
    }

    public final void showQrCode(Uri qrCodeUri) {
        ((ImageView) findViewById(R.id.photoQRCodeContentImage)).setImageURI(qrCodeUri);
        loadingView.setVisibility(View.GONE);
        logShowEvent();
    }

    public final void showImage(Uri imageUri) {
        if (imageUri == null) {
            Log.error("PhotoQRCodeActivity", "image uri should not be null");
            return;
        }
        ((ImageView) findViewById(R.id.photoQRCodeImage)).setImageURI(imageUri);
    }

    public final void loadQrCode() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
        Uri qrCodeUri = getIntent().getParcelableExtra("KEY_QR_CODE_URI");
        // A QR code uri passed in the intent takes precedence; the cache and the upload are used
        // only when it is absent.
        if (qrCodeUri == null) {
            Uri imageUri = (Uri) getIntent().getParcelableExtra("KEY_IMAGE_URI");
            // HashMap accepts a null key, so a missing image uri is looked up without error. It is
            // never cached, because only generateQrCode's non-null path stores entries, so it
            // falls through to generateQrCode and the retry state.
            if (qrCodeCache.containsKey(imageUri)) {
                showQrCode(qrCodeCache.get(imageUri));
            } else {
                generateQrCode(imageUri);
            }
            return;
        }
        showQrCode(qrCodeUri);
    }

    public final void showRetryState() {
        // Delayed by TimeUnit.SECONDS.toMillis(1), which is 1000 ms, before the error layout
        // appears.
        Globals.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        // The listener is removed so further taps do nothing until another failure
                        // installs it again.
                        errorLayout.setOnClickListener(null);
                        loadQrCode();
                    }
                });
            }
        }, TimeUnit.SECONDS.toMillis(1));
    }

    public final void createQrCode(final Uri imageUri, Uri fileUri) {
        // Runs only after the upload succeeds; the current time in milliseconds is passed along
        // with the uploaded file's uri.
        FutureCallbacks.addCallback(ConsultationModeUnit.createQrCodeFuture(System.currentTimeMillis(), fileUri), new DefaultFutureCallback<Uri>() {
            @Override
            public void onSuccess(Uri qrCodeUri) {
                // Cached before display, so later loads for the same image uri skip both the
                // upload and the creation step.
                qrCodeCache.put(imageUri, qrCodeUri);
                showQrCode(qrCodeUri);
            }

            @Override
            public void onFailure(Throwable t) {
                showRetryState();
            }
        });
    }

    public final void generateQrCode(final Uri imageUri) {
        if (imageUri != null) {
            // The uri's path component is passed to the upload as a file path.
            FutureCallbacks.addCallback(ConsultationModeUnit.uploadFile(imageUri.getPath()), new DefaultFutureCallback<Uri>() {
                @Override
                public void onSuccess(Uri fileUri) {
                    createQrCode(imageUri, fileUri);
                }

                @Override
                public void onFailure(Throwable t) {
                    showRetryState();
                }
            });
        } else {
            showRetryState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_qr_code);
    }

    @Override
    public void onPause() {
        Globals.getInstance().setPreviousPage("photoQRCode");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusManager.getDefault().setImagePath("photoQRCode");
        Globals.getInstance().setPreviousPage(null);
        // Views are set up in onResume rather than onCreate, so every return to this screen
        // reloads the QR code.
        initViews();
    }

    /**
     * The cache is static and shared by all instances; entries stay until this method is called.
     */
    public static void clearQrCodeCache() {
        qrCodeCache.clear();
    }
}
