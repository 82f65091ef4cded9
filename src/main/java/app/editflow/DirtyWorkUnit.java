/*
 * Base for a unit of edit work that commits an image state. Subclasses supply the session, state,
 * mode and reapply flag. commit() checks them, adjusts the shared look settings, rebuilds the
 * state with the buffer's size and a fresh timestamp, then hands off to doCommit.
 */
package app.editflow;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import checks.Preconditions2;

public abstract class DirtyWorkUnit {
    public final EditViewActivity.EditActivityHost host;

    public DirtyWorkUnit(@NonNull EditViewActivity.EditActivityHost host) {
        // A host is required at construction, and commit uses it later to reach the edit activity.
        this.host = Preconditions2.checkNotNull(host);
    }

    public abstract SessionState sessionState();

    public abstract ImageStateInfo imageState();

    public abstract boolean isReapplyNeeded();

    public abstract BeautyMode beautyMode();

    /**
     * Called only from commit(), after the null checks pass, with a non-null buffer and the
     * rebuilt state.
     */
    public abstract boolean doCommit(ImageBufferWrapper sourceBuffer, ImageStateInfo state);

    public final boolean commit() {
        // Read first, and the rebuilt state carries this value.
        long secondsSinceBoot = StatusManager.getInstance().getCurrentTimestamp();
        SessionState sessionState = sessionState();
        if (null == sessionState) {
            return false;
        }

        ImageBufferWrapper sourceBuffer = sessionState.getImageBuffer();
        EditViewActivity activity = host.getEditViewActivity();
        // Each missing piece returns false before the look settings below are changed.
        if (null == activity || null == sourceBuffer) {
            return false;
        }

        if (null == activity.getMainFlowPanel()) {
            return false;
        }

        ImageStateInfo newState = imageState();

        MakeupLookSettings editor = Stylist.getInstance().getDataEditCenter().getLookSettings();
        // Reapply is cleared when this unit needs none and otherwise left as it was. Save-to-look,
        // once set, stays set.
        editor.setReapply(isReapplyNeeded() ? editor.shouldReapply() : false);
        editor.setSaveToLook(editor.isSaveToLook() || beautyMode().shouldBeSavedToLook());

        // This check comes after the settings change, so a null state still leaves the settings
        // updated.
        if (null == newState) {
            Log.debugThrowable("BaseDirtyWorkUnit", "commit, curState is null", new NotAnError());
            return false;
        }

        // copy of the current state with the buffer's size and the current timestamp
        newState = ImageStateInfo.builder()
                .timestamp(secondsSinceBoot)
                .width(sourceBuffer.getWidth())
                .height(sourceBuffer.getHeight())

                .orientation(newState.orientation)
                .faceList(newState.getFaceList())
                .faceIndex(newState.getFaceIndex())
                .faceRect(newState.getFaceRect())
                .featurePoints(newState.getFeaturePoints())
                .cropInfo(newState.cropInfo)
                .faceAlignment(newState.getFaceAlignment())
                .maskInfo(newState.getMaskInfo())
                .beautifierSettings(newState.getBeautifierSettings())
                .extraInfo(newState.getExtraInfo())
                .build();


        return doCommit(sourceBuffer, newState);
    }
}
