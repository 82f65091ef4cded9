package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import java.util.ArrayList;
import java.util.List;

import face.FaceData;

/**
 * One edit of a photo, to save as a look: the photo's id, the makeup made on it and the faces
 * found on it (editor.EditorHelper makes the current one).
 */
public final class EditSession {
    public final long imageId;
    private final MakeupLookSettings lookSettings;
    private final List<FaceData> faces;

    public EditSession(long imageId, MakeupLookSettings lookSettings, List<FaceData> faces) {
        this.imageId = imageId;
        this.lookSettings = new MakeupLookSettings(lookSettings);
        this.faces = new ArrayList<>(faces);
    }

    public MakeupLookSettings getLookSettings() {
        return lookSettings;
    }

    public List<FaceData> getFaces() {
        return faces;
    }
}
