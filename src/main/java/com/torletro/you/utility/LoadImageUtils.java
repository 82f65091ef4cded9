package com.torletro.you.utility;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torletro.you.database.StickerPackObj;
import com.torletro.you.sticker.StickerObj;

import java.io.File;

/** Loads the chat's images (sticker pack icons, stickers, a picked photo) into their views. */
public final class LoadImageUtils {
    private LoadImageUtils() {
    }

    /** The pack's thumbnail; a pack without one ("_") clears the view. A thumbnail is cropped to the view, else fitted. */
    public static void loadPackImage(Context context, StickerPackObj pack, ImageView view, boolean thumbnail, boolean fitCenter) {
        String path = pack.getMetadata().thumbnailPath;
        if (path == null || path.equals("_")) {
            view.setImageDrawable(null);
            return;
        }
        load(Glide.with(context).load(new File(path)), thumbnail, fitCenter).into(view);
    }

    /** The sticker's image from its pack's folder; a sticker not on the device clears the view. */
    public static void loadStickerImage(Context context, StickerObj sticker, boolean thumbnail, ImageView view, boolean fitCenter) {
        File file = StickerFileUtils.getStickerFile(sticker.getId());
        if (file == null) {
            view.setImageDrawable(null);
            return;
        }
        load(Glide.with(context).load(file), thumbnail, fitCenter).into(view);
    }

    public static void loadImageInto(String imageUri, ImageView view) {
        Glide.with(view).load(Uri.parse(imageUri)).into(view);
    }

    private static <T> RequestBuilder<T> load(RequestBuilder<T> request, boolean thumbnail, boolean fitCenter) {
        if (fitCenter) {
            return request.fitCenter();
        }
        return thumbnail ? request.centerCrop() : request;
    }
}
