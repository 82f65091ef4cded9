package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge;

/**
 * Stand-in for the native image codec's buffer operations (the engine library is not here). The
 * work is done on bitmaps: rotate by an EXIF orientation, copy with format conversion, and scale
 * to the destination's size.
 */
public class ObsoleteImageCodec {

    public boolean rotate(CImageBuffer src, CImageBuffer dst, UIImageOrientation orientation) {
        final Bitmap source = ImageBufferBridge.toBitmap(src);
        final Matrix matrix = new Matrix();
        switch (orientation) {
            case ImageRotate0Mirror: matrix.postScale(-1, 1); break;
            case ImageRotate180: matrix.postRotate(180); break;
            case ImageRotate180Mirror: matrix.postScale(1, -1); break;
            case ImageRotate90Mirror: matrix.postScale(-1, 1); matrix.postRotate(90); break;
            case ImageRotate90: matrix.postRotate(90); break;
            case ImageRotate270Mirror: matrix.postScale(-1, 1); matrix.postRotate(270); break;
            case ImageRotate270: matrix.postRotate(270); break;
            default: break;
        }
        final Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return copyInto(rotated, dst, source);
    }

    public boolean convert(CImageBuffer src, CImageBuffer dst) {
        final Bitmap source = ImageBufferBridge.toBitmap(src);
        return copyInto(source, dst, source);
    }

    public boolean scale(CImageBuffer src, CImageBuffer dst, UIInterpolation interpolation) {
        final Bitmap source = ImageBufferBridge.toBitmap(src);
        final Bitmap scaled = Bitmap.createScaledBitmap(source, (int) dst.getWidth(), (int) dst.getHeight(),
                interpolation != UIInterpolation.NEAREST);
        return copyInto(scaled, dst, source);
    }

    private static boolean copyInto(Bitmap result, CImageBuffer dst, Bitmap source) {
        try {
            ImageBufferBridge.copyBitmapToBuffer(result, dst);
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (result != source) {
                result.recycle();
            }
            source.recycle();
        }
    }
}
