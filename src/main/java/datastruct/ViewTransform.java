package datastruct;

/**
 * The transform of a layer's rectangle: translation, scale, rotation in degrees and mirroring
 * (mirrorX / mirrorY are 1 or -1).
 */
public class ViewTransform {
    public float translateX;
    public float translateY;
    public float scale = 1f;
    public float rotation;
    public float mirrorX = 1f;
    public float mirrorY = 1f;

    public ViewTransform() {
    }

    public ViewTransform(ViewTransform other) {
        copyFrom(other);
    }

    public void copyFrom(ViewTransform other) {
        translateX = other.translateX;
        translateY = other.translateY;
        scale = other.scale;
        rotation = other.rotation;
        mirrorX = other.mirrorX;
        mirrorY = other.mirrorY;
    }
}
