package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

/**
 * The cover (base photo or colour) of the photo edit view: the first rectangle the view adds, found
 * again by its type (PFGLPhotoEditLiteView.coverClip).
 */
public class CoverRectangle extends PhotoClip {

    public CoverRectangle(Context context, RectF rect) {
        super(context, rect);
    }
}
