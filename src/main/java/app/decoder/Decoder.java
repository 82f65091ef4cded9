package app.decoder;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.decoder.DecoderException;

/**
 * A media decoder.
 *
 * @param <I> The type of input buffer to queue to the decoder.
 * @param <O> The type of output buffer to dequeue from the decoder.
 * @param <E> The type of exception that can be thrown by the decoder.
 */
public interface Decoder<I, O, E extends DecoderException> {

  /** Returns the next input buffer or null if the decoder is not ready. */
  @Nullable
  I dequeueInputBuffer() throws E;

  /** Queues an input buffer. */
  void queueInputBuffer(I inputBuffer) throws E;

  /** Returns the next output buffer or null if no buffer is available. */
  @Nullable
  O dequeueOutputBuffer() throws E;

  /** Flushes the decoder. */
  void flush();

  /** Releases the decoder. */
  void release();
}
