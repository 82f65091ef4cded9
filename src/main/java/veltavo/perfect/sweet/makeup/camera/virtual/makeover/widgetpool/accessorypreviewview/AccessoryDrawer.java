package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.accessorypreviewview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UITransform;

import effect.EffectSettings;

/**
 * Draws an accessory layer's image over a photo: the image is centred on the layer's anchor point
 * (the photo's centre when it has none), mirrored when the layer is flipped, then scaled, turned
 * (degrees) and shifted by the layer's transform.
 */
public final class AccessoryDrawer {
    private AccessoryDrawer() {
    }

    public static void draw(Bitmap target, @Nullable Bitmap image, EffectSettings.EffectLayer layer) {
        final UITransform transform = layer.transform;
        if (target == null || image == null || transform == null || !target.isMutable()) {
            return;
        }
        final Matrix matrix = new Matrix();
        matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        if (layer.flipped) {
            matrix.postScale(-1f, 1f);
        }
        matrix.postScale(transform.getScale(), transform.getScale());
        matrix.postRotate(transform.getRotation());
        final float centerX = layer.anchorPoint != null ? layer.anchorPoint.x : target.getWidth() / 2f;
        final float centerY = layer.anchorPoint != null ? layer.anchorPoint.y : target.getHeight() / 2f;
        matrix.postTranslate(centerX + transform.getShiftX(), centerY + transform.getShiftY());
        new Canvas(target).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
    }
}
