/*
 * Wraps a byte array as a Glide resource whose reported size is the array's length.
 */
package data2;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * Holds a byte array as a resource.
 */
public class ByteArrayFetcher implements Resource<byte[]> {

    public final byte[] bytes;

    public ByteArrayFetcher(byte[] bytes) {
        // Rejects null at construction so get and getSize can rely on the array.
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    /**
     * Nothing is released; the array stays reachable through get.
     */
    @Override public void recycle() {
        // Do nothing.
    }

    @NonNull @Override public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @NonNull @Override public byte[] get() {
        return bytes;
    }

    @Override public int getSize() {
        return bytes.length;
    }
}
