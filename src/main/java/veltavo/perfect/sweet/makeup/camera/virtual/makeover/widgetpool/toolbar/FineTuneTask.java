/*
 * Supplies the edit-flow work unit for a fine-tune step. Each query reads the current image id
 * from StatusManager and returns that image's fine-tune image state or session state. doCommit
 * copies the given image state into a new ImageStateInfo of type FINE_TUNE. It pushes that copy
 * with the render buffer onto the image's session, keeping the current session state's color
 * group, tags and name.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

import app.editflow.DirtyWorkUnit;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.ymk.model.BeautyMode;

/**
 * Commits the current image state to the session as a fine-tune step.
 */
public final class FineTuneTask extends DirtyWorkUnit {

    /**
     * The host is handed straight to DirtyWorkUnit; this class keeps no fields of its own.
     */
    public FineTuneTask(@NonNull EditViewActivity.EditActivityHost host) {
        super(host);
    }

    @Override
    public BeautyMode beautyMode() {
        // A fine-tune step is not tied to any one beauty mode, so UNDEFINED is reported.
        return BeautyMode.UNDEFINED;
    }

    @Override
    public ImageStateInfo imageState() {
        // The image id is read again on every call, so the state follows whichever image is
        // current when the call is made.
        long lastImageId = StatusManager.getInstance().getImageId();
        return StatusManager.getInstance().getFineTuneImageState(lastImageId);
    }

    @Override
    public boolean isReapplyNeeded() {
        // Always true, so a reapply is requested for every fine-tune commit.
        return true;
    }

    @Override
    public SessionState sessionState() {
        long lastImageId = StatusManager.getInstance().getImageId();
        return StatusManager.getInstance().getSessionState(lastImageId);
    }

    @Override
    public boolean doCommit(ImageBufferWrapper renderBuffer, ImageStateInfo imageState) {
        long lastImageId = StatusManager.getInstance().getImageId();
        // getOrCreateSession is used here rather than a plain lookup, so a session is obtained for
        // the current image id before the push.
        SessionManager sm = StatusManager.getInstance().getOrCreateSession(lastImageId);
        // Build an imageStateInfo from the current imageState
        ImageStateInfo imageStateInfo = ImageStateInfo.builder().setImageId(imageState.imageId).setWidth(imageState.width)
                .setHeight(imageState.height).setOrientation(imageState.orientation).setFaceIndex(imageState.getFaceIndex())
                .setFaces(imageState.getFaces()).setFaceAlignData(imageState.getFaceAlignData())
                .setMaskData(imageState.getMaskData()).setRoiInfo(imageState.roiInfo)
                .setEffectParams(imageState.getEffectParams()).setExtraInfo(imageState.getExtraInfo())
                .setFeaturePoints(imageState.getFeaturePoints()).setType(ImageStateInfo.Type.FINE_TUNE)
                .setPhotoInfo(imageState.getPhotoInfo()).build();
        // The current session state is read before the push so that its color group, tags and name
        // carry over to the new entry.
        SessionState state = sm.getCurrentSessionState();
        // The pushState result is returned unchanged; the tab type and RemoveType are both NONE
        // and the boolean argument is false.
        boolean updateResult = sm.pushState(imageStateInfo, renderBuffer, FineTuneToolBar.FineTuneTabType.NONE, StatusManager.STATE_COMPARATOR, state.getColorGroup(), state.getTags(), false, state.getName(), SessionManager.RemoveType.NONE);
        return updateResult;
    }
}
