package editoptions;

/**
 * The options a perspective correction is applied with (TextureRectangle.setPerspectiveEffectFilter
 * takes them along with the correction).
 */
public final class PerspectiveOptions {
}
