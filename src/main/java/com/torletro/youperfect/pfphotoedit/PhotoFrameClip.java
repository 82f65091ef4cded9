package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

/** A frame laid over the photo as a layer; the layer page tells a selected frame apart from other clips. */
public class PhotoFrameClip extends PhotoClip {

    public PhotoFrameClip(Context context, RectF rect) {
        super(context, rect);
    }
}
