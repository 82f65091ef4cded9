/*
 * Holds encode settings: a quality value and an orientation. getFormat always reports JPEG.
 * ImageCodec.saveBitmap reads only the format and quality.
 */
package app.imagecodec;

import com.torletro.youcammakeup.jniproxy.UIImageFormat;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

@Deprecated
public final class EncodeParams
{
    public final int quality;
    public final UIImageOrientation orientation;
    
    public EncodeParams(final int quality, final UIImageOrientation orientation) {
        this.quality = quality;
        this.orientation = orientation;
    }
    
    public int getQuality() {
        return this.quality;
    }
    
    public UIImageFormat getFormat() {
        return UIImageFormat.FORMAT_JPEG;
    }
}
