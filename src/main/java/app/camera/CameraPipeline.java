package app.camera;

/**
 * The camera pipeline an overlay is drawn over (handed to {@link app.draw.OverlayRenderer}).
 */
public interface CameraPipeline {
}
