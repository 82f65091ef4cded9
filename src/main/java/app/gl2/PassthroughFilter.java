package app.gl2;

/**
 * Declares nothing beyond what it inherits from EffectFilter (the library's pass-through filter).
 */
public class PassthroughFilter extends com.torletro.clgpuimage.EffectFilter {
}
