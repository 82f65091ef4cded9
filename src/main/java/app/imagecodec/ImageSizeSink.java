/*
 * Receives a decoded width and height; readImageSize calls setWidth before setHeight.
 */
package app.imagecodec;

@Deprecated
public interface ImageSizeSink
{
    void setHeight(final long height);
    
    void setWidth(final long width);
}
