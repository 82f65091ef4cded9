package app.cpu;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads files bundled in the app's assets.
 */
public final class AssetUtils2 {

    private AssetUtils2() {
    }

    public static InputStream open(Context context, String assetPath) throws IOException {
        return context.getAssets().open(assetPath);
    }

    /**
     * Copies the asset to the file, replacing what is there. A failed copy deletes the partial
     * file and throws.
     */
    public static void copyAsset(Context context, String assetPath, File to) throws IOException {
        try (InputStream in = open(context, assetPath); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            to.delete();
            throw e;
        }
    }
}
