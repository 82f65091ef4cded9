package camera.preview;

/**
 * The controller CameraFinder gives for the camera2 path. It opens the camera the descriptor
 * names through the same android.hardware.Camera calls as LegacyCameraController, so both paths
 * preview and take frames alike.
 */
public class Camera2Controller extends LegacyCameraController {
    public Camera2Controller(CameraDescriptor descriptor, CameraCallback callback) {
        super(descriptor, callback);
    }
}
