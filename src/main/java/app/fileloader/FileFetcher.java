/*
 * Wraps one File as Glide load data. The cache key is the file, and the fetcher passes that same
 * File object straight to the callback without opening or reading it.
 */
package app.fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * The load of one File model: keyed by the file, its data is the file itself, handed over as it is.
 */
public class FileFetcher extends ModelLoader.LoadData<File> {

    public FileFetcher(@NonNull File file) {
        // ObjectKey compares by the file's equals and hashCode, so two loads of the same path
        // share one key.
        super(new ObjectKey(file), new Fetcher(file));
    }

    public static final class Fetcher implements DataFetcher<File> {
        private final File file;

        public Fetcher(File file) {
            this.file = file;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super File> callback) {
            // The file is delivered at once on the calling thread; no I/O is started, so cleanup
            // and cancel have nothing to release or stop.
            callback.onDataReady(file);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<File> getDataClass() {
            return File.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
