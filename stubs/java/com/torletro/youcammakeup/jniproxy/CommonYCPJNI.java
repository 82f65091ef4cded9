package com.torletro.youcammakeup.jniproxy;

/**
 * Stand-in for the native photo library's JNI binding class, for the pixel buffer helper: it
 * would copy the bound GL framebuffer into the given bitmap. There is no GL here, so the bitmap
 * is left as it is.
 */
public final class CommonYCPJNI {
    private CommonYCPJNI() {
    }

    public static void PixelBufferHelper_readPixel__SWIG_0(Object bitmap, boolean flipped) {
    }

    public static void PixelBufferHelper_readPixel__SWIG_1(Object bitmap) {
    }
}
