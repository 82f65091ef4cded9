/*
 * Owns a single ImageMeta, created with the holder, that parseImageMeta2 fills in place.
 */
package app.imagecodec;

@Deprecated
public final class ImageMetaHolder
{
    public final ImageMeta meta;
    
    public ImageMetaHolder() {
        this.meta = new ImageMeta();
    }
    
    public ImageMeta getMeta() {
        return this.meta;
    }
}
