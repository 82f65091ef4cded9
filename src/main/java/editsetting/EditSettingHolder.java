package editsetting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import face.FaceData;

/**
 * The photo editor's committed makeup settings (StatusManager's data edit center) and the face
 * they apply to (the selected face of the current image state).
 */
public final class EditSettingHolder {

    public static final EditSettingHolder CURRENT = new EditSettingHolder();

    private EditSettingHolder() {
    }

    /** The committed settings; empty settings before the editor has any. */
    @NonNull
    public static MakeupLookSettings getSetting() {
        MakeupLookSettings settings = StatusManager.getInstance().getDataEditCenter();
        return settings != null ? settings : new MakeupLookSettings();
    }

    /** Whether the editor has committed settings yet. */
    public static boolean hasSetting() {
        return StatusManager.getInstance().getDataEditCenter() != null;
    }

    /** Commits a copy of the settings. */
    public void update(@NonNull MakeupLookSettings settings) {
        StatusManager.getInstance().setDataEditCenter(new MakeupLookSettings(settings));
    }

    /** The selected face of the current image, or null when no face is selected. */
    @Nullable
    public FaceData getFaceInfo() {
        SessionManager session = StatusManager.getInstance().getCurrentSession();
        ImageStateInfo state = session != null ? session.getCurrentState() : null;
        if (state == null || state.faceList == null || state.selectedFaceIndex < 0
                || state.selectedFaceIndex >= state.faceList.size()) {
            return null;
        }
        return state.faceList.get(state.selectedFaceIndex);
    }
}
