package app.decoder;

import com.google.android.exoplayer2.decoder.Buffer;

/**
 * Buffer for decoder output.
 */
public abstract class OutputBuffer extends Buffer {
  /**
   * SimpleDecoder never writes this field. Whatever fills an output buffer is expected to set it.
   */
  public long timeUs;

  /** The number of output buffers skipped before this one. */
  public int skippedOutputBufferCount;

  /** Clears the buffer. */
  public abstract void releaseOutputBuffer();

  /**
   * Callback invoked by output buffers when they are released.
   */
  public interface OutputBufferReleaser<S extends app.decoder.OutputBuffer> {
    /**
     * Invoked when the output buffer is released.
     *
     * @param outputBuffer The released output buffer.
     */
    void onOutputBufferReleased(S outputBuffer);
  }

}
