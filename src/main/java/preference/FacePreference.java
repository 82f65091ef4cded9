package preference;

/** The face view's drawing settings of the face engine (FaceView.setFaceMePreference). */
public class FacePreference {
}
