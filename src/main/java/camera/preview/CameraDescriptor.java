/*
 * Identifies one camera by its system id and whether it is front-facing; built by CameraFinder.
 */
package camera.preview;

public class CameraDescriptor {
    public String id;
    public boolean frontFacing;

    public CameraDescriptor(String id, boolean frontFacing) {
        this.id = id;
        this.frontFacing = frontFacing;
    }

    public String getId() {
        return id;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }
}
