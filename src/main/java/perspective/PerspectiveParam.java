package perspective;

import com.torletro.clgpuimage.EffectFilter;

/**
 * A perspective correction of a photo layer, kept as the effect filter the layer draws with
 * (TextureRectangle.setPerspectiveEffectFilter).
 */
public class PerspectiveParam extends EffectFilter {
}
