package app.imagecodec;

/**
 * readImageSize calls setWidth then setHeight, and only when both values are positive.
 */
@Deprecated
public interface ImageSizeSink
{
    void setHeight(final long p0);
    
    void setWidth(final long p0);
}
