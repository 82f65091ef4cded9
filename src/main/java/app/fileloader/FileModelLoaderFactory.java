/*
 * Glide model loader for File models that reports it handles every file and builds each request's
 * load data from a FileFetcher around that file.
 */
package app.fileloader;

import androidx.annotation.NonNull;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

public class FileModelLoaderFactory implements ModelLoader<File, File> {
    @Override
    public LoadData<File> buildLoadData(@NonNull File model, int width, int height, @NonNull Options options) {
        return new FileFetcher(model);
    }

    @Override
    public boolean handles(@NonNull File model) {
        return true;
    }
}
