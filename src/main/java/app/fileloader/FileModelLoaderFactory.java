package app.fileloader;

import androidx.annotation.NonNull;

import java.io.File;

import n3.d_2;
import n3.e_2;

import q3.j_2;

/**
 * Serves every File model as-is through a FileFetcher; width, height and options are ignored, and
 * every model is accepted.
 */
public class FileModelLoaderFactory implements e_2<File, File> {
    @Override
    public j_2<File> a(@NonNull File model, int width, int height, @NonNull d_2 options) {
        return new FileFetcher(model);
    }

    @Override
    public boolean b(@NonNull File model, @NonNull d_2 options) {
        return true;
    }
}
