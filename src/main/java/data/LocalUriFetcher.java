package data;

import com.bumptech.glide.load.data.DataFetcher;
import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An abstract {@link DataFetcher} that fetches from a {@link ContentResolver} using a file {@link
 * Uri}.
 *
 * @param <T> The type of data that will be loaded from the Content Provider.
 */
public abstract class LocalUriFetcher<T> implements DataFetcher<T> {

  public final Uri uri;

  public final ContentResolver contentResolver;

  public T data;

  public LocalUriFetcher(ContentResolver contentResolver, Uri uri) {
    this.contentResolver = contentResolver;
    this.uri = uri;
  }

  /**
   * Opens on the calling thread and reports exactly once: onLoadFailed for a missing file,
   * otherwise onDataReady with the opened data. Only FileNotFoundException is caught; anything
   * else thrown by openData reaches the caller.
   */
  @Override
  public final void loadData(@NonNull Priority priority, @NonNull DataCallback<? super T> callback) {
    try {
      // Kept in a field so cleanup can close it later.
      data = openData(uri, contentResolver);
    } catch (FileNotFoundException e) {
      if (Log.isLoggable("LocalUriFetcher", Log.DEBUG)) {
        Log.d("LocalUriFetcher", "Failed to open Uri", e);
      }
      callback.onLoadFailed(e);
      return;
    }
    callback.onDataReady(data);
  }

  @Override
  public void cleanup() {
    // Data is null when openData failed or loadData never ran, so there is nothing to close. Close
    // errors are dropped because the data is being discarded.
    if (data != null) {
      try {
        close(data);
      } catch (IOException e) {
        // Ignored.
      }
    }
  }

  /**
   * Nothing to interrupt: the open finishes inside loadData.
   */
  @Override
  public void cancel() {
    // Do nothing.
  }

  @Override
  @NonNull
  public DataSource getDataSource() {
    return DataSource.LOCAL;
  }

  /**
   * Returns the opened data from the {@link ContentProvider}.
   *
   * @param uri    The {@link Uri} to be used for loading.
   * @param resolver The {@link ContentResolver} for loading the {@link Uri}.
   */
  public abstract T openData(Uri uri, ContentResolver resolver) throws FileNotFoundException;

  /**
   * Close the resources opened for reading the file (eg. InputStream, FileDescriptor)
   *
   * @param data The previously loaded data in {@link #openData(Uri, ContentResolver)}.
   * @throws IOException
   */
  public abstract void close(T data) throws IOException;
}
