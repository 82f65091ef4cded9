package com.torletro.youcammakeup.jniproxy;

/**
 * Stand-in for the native engine's pixel format enum (SWIG proxy of the native image library).
 */
public enum PixelFormat {
    Format8bppGray(1),
    Format24bppRGB(3),
    Format32bppBGRA(4),
    Format32bppRGBA(4);

    private final int bytesPerPixel;

    PixelFormat(int bytesPerPixel) {
        this.bytesPerPixel = bytesPerPixel;
    }

    public int bytesPerPixel() {
        return bytesPerPixel;
    }

    public static PixelFormat forBytesPerPixel(long bytesPerPixel) {
        if (bytesPerPixel == 1) return Format8bppGray;
        if (bytesPerPixel == 3) return Format24bppRGB;
        return Format32bppBGRA;
    }
}
