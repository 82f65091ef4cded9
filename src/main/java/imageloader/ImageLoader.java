package imageloader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

import java.io.File;

/** Shows a photo file's thumbnail in the import pickers (Glide), the placeholder until it loads. */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** The file at path, at most size pixels a side, cropped to fill the view. */
    public static void load(Context context, ImageView view, String path, @DrawableRes int placeholder, int size) {
        Glide.with(context).load(path != null ? new File(path) : null).placeholder(placeholder)
                .override(size).centerCrop().into(view);
    }
}
