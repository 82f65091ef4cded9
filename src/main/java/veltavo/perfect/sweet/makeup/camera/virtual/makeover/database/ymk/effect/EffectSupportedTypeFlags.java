/*
 * Marker annotation with no elements, kept only in source and absent from class files.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EffectSupportedTypeFlags {
}
