/*
 * Lets Glide reread a ParcelFileDescriptor from its start. rewindAndGet has InternalRewinder seek
 * the descriptor to offset 0 with lseek and returns the same descriptor, and Factory builds one
 * rewinder per descriptor.
 */
package data;

import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import androidx.annotation.NonNull;
import com.bumptech.glide.load.data.DataRewinder;
import androidx.annotation.RequiresApi;

import java.io.IOException;

/** Rewinds {@link android.os.ParcelFileDescriptor}s using standard system lseek calls. */
public final class DescriptorRewinder implements DataRewinder<ParcelFileDescriptor> {
  public final InternalRewinder rewinder;

  /**
   * Always true. The Lollipop requirement is carried only by the annotations on the constructor
   * and the nested classes.
   */
  public static boolean isSupported() {
    return true;
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  public DescriptorRewinder(ParcelFileDescriptor fileDescriptor) {
    rewinder = new InternalRewinder(fileDescriptor);
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  @NonNull
  @Override
  public ParcelFileDescriptor rewindAndGet() throws IOException {
    return rewinder.rewind();
  }

  /**
   * The descriptor is not closed here.
   */
  @Override
  public void cleanup() {
    // Do nothing.
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static final class InternalRewinder {
    public final ParcelFileDescriptor descriptor;

    public InternalRewinder(ParcelFileDescriptor descriptor) {
      this.descriptor = descriptor;
    }

    public ParcelFileDescriptor rewind() throws IOException {
      try {
        // SEEK_SET with offset 0 moves to the absolute start, however far earlier reads got.
        // ErrnoException is wrapped because the interface only allows IOException.
        Os.lseek(descriptor.getFileDescriptor(), /* offset= */ 0, OsConstants.SEEK_SET);
      } catch (ErrnoException e) {
        throw new IOException(e);
      }
      // The same descriptor object is returned each time, so every caller shares its file
      // position.
      return descriptor;
    }
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  public static final class Factory implements DataRewinder.Factory<ParcelFileDescriptor> {

    @NonNull
    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
      return ParcelFileDescriptor.class;
    }

    @NonNull
    @Override
    public DataRewinder<ParcelFileDescriptor> build(@NonNull ParcelFileDescriptor data) {
      return new DescriptorRewinder(data);
    }
  }
}
