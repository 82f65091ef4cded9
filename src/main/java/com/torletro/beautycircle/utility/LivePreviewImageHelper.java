/*
 * Hands display of a live's preview image in an ImageView to LivePreviewImageManager.
 */
package com.torletro.beautycircle.utility;

import android.widget.ImageView;

import ycl.daltarex.utility.LivePreviewImageManager;

public class LivePreviewImageHelper {

    public static void showPreviewImage(Long liveId, ImageView imageView) {
        LivePreviewImageManager.display(liveId, imageView);
    }
}
