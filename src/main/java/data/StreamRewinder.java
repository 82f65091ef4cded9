/*
 * Lets Glide read an InputStream more than once. The constructor wraps it in a pooled
 * RecyclableBufferedInputStream and marks the start, rewindAndGet resets to that mark, and cleanup
 * returns the buffer through release. Factory builds one rewinder per stream, all sharing its
 * ArrayPool.
 */
package data;

import androidx.annotation.NonNull;
import com.bumptech.glide.load.data.DataRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/** Rewinds {@link java.io.InputStream}s using {@link java.io.InputStream#mark(int)}. */
public final class StreamRewinder implements DataRewinder<InputStream> {
  public final RecyclableBufferedInputStream bufferedStream;

  public StreamRewinder(InputStream is, ArrayPool byteArrayPool) {
    bufferedStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    // Allow rewinding within the first 5 MB.
    bufferedStream.mark(5242880);
  }

  @NonNull
  @Override
  public InputStream rewindAndGet() throws IOException {
    // Under the InputStream contract, reset can throw IOException once more than the mark limit
    // has been read past the mark.
    bufferedStream.reset();
    return bufferedStream;
  }

  @Override
  public void cleanup() {
    bufferedStream.release();
  }

  public void release() {
    // Unlike cleanup, this calls fixMarkLimit and does not release the buffer.
    bufferedStream.fixMarkLimit();
  }

  public static final class Factory implements DataRewinder.Factory<InputStream> {
    public final ArrayPool byteArrayPool;

    public Factory(ArrayPool byteArrayPool) {
      this.byteArrayPool = byteArrayPool;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
      return InputStream.class;
    }

    @NonNull
    @Override
    public DataRewinder<InputStream> build(InputStream data) {
      return new StreamRewinder(data, byteArrayPool);
    }
  }
}
