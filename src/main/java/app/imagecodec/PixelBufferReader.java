/*
 * Static forwarders to the native readPixel functions. readPixel calls the overload without a
 * flag, and readPixelFlagged passes its boolean to the other overload.
 */
package app.imagecodec;

import com.torletro.youcammakeup.jniproxy.CommonYCPJNI;

public class PixelBufferReader
{
    public static void readPixel(final Object o) {
        CommonYCPJNI.PixelBufferHelper_readPixel__SWIG_1(o);
    }
    
    public static void readPixelFlagged(final Object o, final boolean b) {
        CommonYCPJNI.PixelBufferHelper_readPixel__SWIG_0(o, b);
    }
}
