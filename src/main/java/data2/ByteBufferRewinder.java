/*
 * Lets Glide read a ByteBuffer again by moving its position back to zero and handing back the same
 * buffer; the nested factory wraps each buffer it is given in a new rewinder.
 */
package data2;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

/**
 * Returns the same {@link ByteBuffer} with {@link #rewind()}
 */
public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {

    public final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @NonNull @Override public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Nothing is released here; the buffer stays usable after cleanup.
     */
    @Override public void cleanup() {
        // Do nothing.
    }

    public static class Factory2 implements DataRewinder.Factory<ByteBuffer> {

        /**
         * Each call wraps the given buffer in a new rewinder without copying it.
         */
        @NonNull @Override public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @NonNull @Override public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
