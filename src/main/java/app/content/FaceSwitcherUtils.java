/*
 * Opens the face switcher dialog once the GL pan-zoom view has finished initialising. The dialog
 * is built and returned at once, but its image, callback and show() are applied later, on the main
 * thread, when the view's init future succeeds. That step is gated on the activity still being
 * alive. The image comes from the given preview bitmap when it is usable; otherwise the current
 * session's image is loaded, and a cancel, failure or null buffer is logged and sent to
 * StatusManager.dispatchNullPath instead of an image.
 */
package app.content;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.FaceSwitcherDialog;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.ids.ResultCallback;
import app.util.HangupListeners;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

public final class FaceSwitcherUtils {

    @Nullable
    public static FaceSwitcherDialog openSwitcher(final Activity activity, @Nullable final Bitmap previewBitmap, final FaceSwitcherDialog.Callback listener) {
        final GLPanZoomView panZoomView = (GLPanZoomView) activity.findViewById(R.id.glPanZoomViewer);
        // Without the view or its renderer there is no init future to wait on, so no dialog is
        // made and null is returned.
        if (panZoomView == null || panZoomView.getRenderer() == null) {
            return null;
        }
        final FaceSwitcherDialog dialog = new FaceSwitcherDialog(activity);
        // The callback is wrapped so it is held back by the activity-alive check, and it is
        // delivered on the main thread because it touches the dialog.
        FutureCallbacks.addCallbackOn(
                panZoomView.getInitFuture(),
                HangupListeners.filterFutureAction(
                        HangupListeners.activityAlive(activity),
                        new DefaultFutureCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                // A recycled bitmap can no longer be drawn, so it falls back to
                                // the session image the same way a null one does.
                                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                                    dialog.setImage(previewBitmap);
                                } else {
                                    // show() below runs right after this load is requested and
                                    // does not wait for its result, so the image may be set on a
                                    // dialog that is already visible.
                                    StatusManager.getDefault()
                                            .getCurrentSession()
                                            .getCurrentSessionState()
                                            .loadImage(new ResultCallback<ImageBufferWrapper, Void, Void>() {
                                                @Override
                                                public void onCancelled(Void aVoid) {
                                                    Log.wtf("FaceSwitcherUtils", "openSwitcher", new Throwable("get Session Buffer cancelled"));
                                                    StatusManager.getDefault().dispatchNullPath();
                                                }

                                                @Override
                                                public void onResult(final ImageBufferWrapper imgBufWrapper) {
                                                    // A wrapper without a buffer is handled like a
                                                    // failed load, because toBitmap needs the buffer.
                                                    if (imgBufWrapper == null || imgBufWrapper.getBuffer() == null) {
                                                        Log.wtf("FaceSwitcherUtils", "openSwitcher", new Throwable("get Session Buffer null"));
                                                        StatusManager.getDefault().dispatchNullPath();
                                                        return;
                                                    }
                                                    dialog.setImage(imgBufWrapper.toBitmap());
                                                }

                                                @Override
                                                public void onFailure(Void aVoid) {
                                                    Log.wtf("FaceSwitcherUtils", "openSwitcher", new Throwable("get Session Buffer failed"));
                                                    StatusManager.getDefault().dispatchNullPath();
                                                }
                                            });
                                }
                                dialog.setCallback(listener);
                                dialog.show();
                            }
                        }
                ),
                CallingThread.MAIN
        );
        // The caller receives the dialog before it is shown, and it is never shown if the init
        // future fails or the activity is gone.
        return dialog;
    }
}
