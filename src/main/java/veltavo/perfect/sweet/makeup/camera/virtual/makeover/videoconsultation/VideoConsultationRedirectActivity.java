/*
 * Transparent entry point that prepares the video consultation feature and routes to a requested
 * page. It installs the module first; on success it initializes networking on an IO thread and
 * feature flags after it, then returns to the main thread. Both the success and the error of that
 * chain continue to redirectToPage, where a server support check decides between opening the page
 * from the "page" extra, an update-required dialog or an unsupported dialog.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import android.content.DialogInterface;
import android.os.Bundle;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import intents.ActivityLauncher;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SplashActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.pf.common.utility.Log;

import javax.annotation.Nonnull;

public class VideoConsultationRedirectActivity extends BaseFragmentActivity {

    /**
     * Overridden so every finish, including those from the redirect dialogs, uses the fast
     * fade-out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_faster);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);

        VideoConsultationComponents.startInstall(this, new VideoConsultationComponents.ModuleInstallCallback(this) {
            @Override
            public void onSucceed() {
                // The superclass handling runs before the network chain starts.
                super.onSucceed();
                VideoConsultationRedirectActivity.this.addDisposable(SplashActivity.initNetworkAsync()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .andThen(io.reactivex.Completable.fromAction(FeatureFlags::init))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::proceedToRedirect, this::onInitError));
            }

            // An init failure is logged but the redirect is still attempted, so the support check
            // makes the final decision.
            private void onInitError(Throwable e) throws Exception {
                Log.errorThrowable("VideoConsultationRedirectActivity", "setupVideoConsultation exception", e);
                redirectToPage(VideoConsultationRedirectActivity.this);
            }

            private void proceedToRedirect() throws Exception {
                redirectToPage(VideoConsultationRedirectActivity.this);
            }
        });
    }

    /**
     * The "page" extra holds a RedirectPage ordinal; when absent the UNDEFINE ordinal is used, and
     * go runs on the activity passed in.
     */
    public final void redirectToPage(BaseFragmentActivity baseFragmentActivity) {
        FutureCallbacks.addCallback(
                RedirectUtils.checkConsultationSupport(),
                new DefaultFutureCallback<DoNetworkManager>() {

                    @Override
                    public void onSuccess(@Nonnull DoNetworkManager result) {
                        RedirectUtils.RedirectPage.fromOrdinal(getIntent().getIntExtra("page", RedirectUtils.RedirectPage.UNDEFINE.ordinal())).go(baseFragmentActivity);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        VideoConsultationUtility.Logger2.logWarning("VideoConsultationRedirectActivity", "redirect failed." + t);
                        // Only a version exception gets the update dialog, whose OK opens the
                        // launcher and then finishes the given activity; any other failure shows
                        // the unsupported dialog.
                        if (t instanceof RedirectUtils.VersionNotSupportException) {
                            VideoConsultationUtility.showUpdateRequiredDialog(VideoConsultationRedirectActivity.this, this::onVersionDialogOk, true);
                        } else {
                            RedirectUtils.showUnsupportedDialog(VideoConsultationRedirectActivity.this);
                        }
                    }

                    private void onVersionDialogOk(DialogInterface dialog, int which) {
                        ActivityLauncher.startLauncher(VideoConsultationRedirectActivity.this);
                        baseFragmentActivity.finish();
                    }

                    // Only logs that the busy session is being closed after the redirect.
                    @Override
                    public void cleanup() {
                        DoNetworkManager.getLogger().onAdd("VideoConsultationRedirectActivity", "Close busy session in onFinish after redirect");
                    }
                }
        );
    }
}
