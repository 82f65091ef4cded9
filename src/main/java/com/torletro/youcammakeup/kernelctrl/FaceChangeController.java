package com.torletro.youcammakeup.kernelctrl;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

/**
 * Carries a change of the face being edited to the editor: the photo's current state (its picture
 * and its makeup) becomes the one edited, the beautifier renders on the state's selected face, and
 * the open panels hear of it (the editor's face change stream).
 */
public final class FaceChangeController {
    /** Where the face was changed. */
    public enum Source {
        SWITCH_FACE_BUTTON
    }

    private final EditViewActivity activity;

    public FaceChangeController(EditViewActivity activity) {
        this.activity = activity;
    }

    public void onFaceChanged(Source source) {
        com.pf.common.utility.Log.debug("FaceChangeController", "face changed by " + source);
        activity.applyHistoryState(com.torletro.youcammakeup.kernelctrl.status.StatusManager.getDefault().getCurrentSession().getCurrentSessionState(), false);
        EditViewActivity.renderOnSelectedFace();
        activity.notifyFaceChanged();
    }
}
