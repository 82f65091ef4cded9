/*
 * Handles the face list that StatusManager hands back during a camera redirect. With at least one
 * face, it clears cached face data and resets the stylist's faces. It then loads the selected face
 * into the beautifier edit center and starts the live look through
 * CameraRedirectPageUnit.applyLook, with FinishCallback taking over when that ends. With no faces,
 * it closes the session and shows the page's no-face dialog. finish closes the Session and runs on
 * the no-face path, on cancel, and from FinishCallback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import android.app.Activity;

import app.editflow.Session;
import app.futures.FutureCallbacks;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;

import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;

import face.FaceData;

import java.util.List;

public class ApplyLookCallback implements VenusHelper.Callback {
    public final Activity activity;
    public final CameraRedirectPageUnit.Page page;
    public final Session handle;

    public ApplyLookCallback(Activity activity, CameraRedirectPageUnit.Page page, Session handle) {
        this.activity = activity;
        this.page = page;
        this.handle = handle;
    }

    @Override
    public void onResult(List<FaceData> faceDataList) {
        if (!faceDataList.isEmpty()) {
            FaceDataUnit.Cache.clear();
            Stylist.getInstance().resetFaces();
            // getSelectedFaceIndex must be a valid index into this non-empty list, or get throws
            // before the edit center is touched.
            final FaceData faceData = faceDataList.get(FaceDataUnit.getSelectedFaceIndex());
            // The center is marked not ready before its face rect, alignment, attributes, angles
            // and contour points are replaced.
            BeautifierEditCenter.getInstance().setReady(false);
            BeautifierEditCenter.getInstance().setFaceInfo(faceData.getFaceRect(), faceData.getAlignData(), faceData.getAttributes(), faceData.getAngles(), faceData.getContour().getPoints());
            // The callback passes through the activity-alive filter; FinishCallback's cleanup then
            // closes the handle and runs the page redirect.
            FutureCallbacks.addCallback(CameraRedirectPageUnit.applyLook(activity), HangupListeners.filterFutureCallback(HangupListeners.activityAlive(activity), new FinishCallback(ApplyLookCallback.this)));
        } else {
            // The handle is closed before the dialog appears, so the busy action ends even if the
            // dialog is never dismissed.
            finish();
            page.showNoFaceDialog(activity);
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    public final void finish() {
        handle.close();
    }
}
