/*
 * Mutable record of an image's width, height, orientation and format, filled by
 * ImageCodec.parseImageMeta2. readImageSize writes the size through the ImageSizeSink setters, and
 * then the format and orientation are set directly. Defaults are ImageRotate0 and FORMAT_UNKNOWN,
 * and the size stays 0 until it is set.
 */
package app.imagecodec;

import com.torletro.youcammakeup.jniproxy.UIImageFormat;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

@Deprecated
public final class ImageMeta implements ImageSizeSink
{
    public long width;
    public long height;
    public UIImageOrientation orientation;
    public UIImageFormat format;
    
    public ImageMeta() {
        this.orientation = UIImageOrientation.ImageRotate0;
        this.format = UIImageFormat.FORMAT_UNKNOWN;
    }
    
    public long getWidth() {
        return this.width;
    }
    
    @Override
    public void setWidth(final long width) {
        this.width = width;
    }
    
    public long getHeight() {
        return this.height;
    }
    
    @Override
    public void setHeight(final long height) {
        this.height = height;
    }
    
    public UIImageOrientation getOrientation() {
        return this.orientation;
    }
    
    public UIImageFormat getFormat() {
        return this.format;
    }
}
