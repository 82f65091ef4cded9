package photo;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where a photo the camera is about to take (such as a new avatar) is written. */
public final class PhotoPaths {
    private PhotoPaths() {
    }

    /** A new file path under the app's pictures folder (its files folder when there is no such one). */
    public static String createPhotoPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
