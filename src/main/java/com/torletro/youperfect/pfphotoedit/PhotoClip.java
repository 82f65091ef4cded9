package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

/**
 * A photo layer of the editor: a TextureRectangle holding a still image, or (MaskedPhotoClip and
 * its subclasses) an animated sticker or effect.
 */
public class PhotoClip extends TextureRectangle {

    /** What an applied clip is; animation stickers and effects go to different fragments. */
    public enum Type {
        animation_sticker,
        animation_effect
    }

    public PhotoClip(Context context, RectF rect) {
        super(context, rect);
    }

    /** True once an image has been loaded into the clip's texture. */
    public boolean isContentReady() {
        return getBorderTextureId() != 0;
    }

    /** True when the clip can be drawn into an exported scene; clips with own textures override it. */
    public boolean isSceneReady() {
        return true;
    }

    public boolean isAnimated() {
        return mIsAnimation;
    }
}
