package editor;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditSession;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import app.beauty.settings.BeautyEffectBuilder;

/**
 * The edit being made now, as a session to save.
 */
public final class EditorHelper {
    private EditorHelper() {
    }

    /**
     * StatusManager's photo with the live camera's makeup (BeautyEffectBuilder reads it from
     * LiveSettings) and the photo's faces.
     */
    public static EditSession getCurrentSession() {
        final StatusManager status = StatusManager.getDefault();
        return new EditSession(status.getImageId(), BeautyEffectBuilder.buildEffectSettings(false), status.getFaceDataList());
    }
}
