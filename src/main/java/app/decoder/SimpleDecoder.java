/*
 * Runs decoding on its own background thread, which trades fixed pools of input and output buffers
 * with the caller under one shared lock. The caller dequeues a free input buffer, fills it and
 * queues it. The loop waits until a queued input and a free output both exist, decodes outside the
 * lock, then queues the output for dequeueOutputBuffer or drops it. flush discards pending buffers
 * and requests a reset, release stops the thread, and a stored decode error is rethrown by the
 * next dequeue or queue call.
 */
package app.decoder;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Assertions;

import com.google.android.exoplayer2.decoder.DecoderException;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

import java.util.ArrayDeque;

/**
 * A base class for {@link Decoder}s that use their own decoding thread.
 */
public abstract class SimpleDecoder<I extends DecoderInputBuffer, O extends app.decoder.OutputBuffer, E extends DecoderException>
    implements Decoder<I, O, E> {

  public final Thread decodingThread;
  public final Object lock;
  public final ArrayDeque<I> queuedInputBuffers;
  public final ArrayDeque<O> queuedOutputBuffers;
  /**
   * Free buffers are kept as a stack: the entries below the matching count are available. Taking a
   * buffer decrements the count, and returning one stores it at the count and then increments it.
   */
  public final I[] availableInputBuffers;
  public final O[] availableOutputBuffers;
  public int availableInputBufferCount;
  public int availableOutputBufferCount;
  /**
   * The caller holds at most one input buffer at a time. It is tracked here so that flush can
   * return it to the pool.
   */
  public I dequeuedInputBuffer;

  public E exception;
  /**
   * Set by flush. decode reads and clears it before decoding, to request a reset. If it is set
   * again while a buffer is being decoded, that output is discarded.
   */
  public boolean flushed;
  public boolean released;
  /**
   * Counts decode-only outputs dropped since the last queued output. The count is handed to the
   * next queued output and then reset.
   */
  public int skippedOutputBufferCount;

  public SimpleDecoder(I[] inputBuffers, O[] outputBuffers) {
    lock = new Object();
    queuedInputBuffers = new ArrayDeque<>();
    queuedOutputBuffers = new ArrayDeque<>();
    availableInputBuffers = inputBuffers;
    availableInputBufferCount = inputBuffers.length;
    for (int i = 0; i < availableInputBufferCount; i++) {
      availableInputBuffers[i] = createInputBuffer();
    }
    this.availableOutputBuffers = outputBuffers;
    availableOutputBufferCount = outputBuffers.length;
    for (int i = 0; i < availableOutputBufferCount; i++) {
      availableOutputBuffers[i] = createOutputBuffer();
    }

    decodingThread =
        new Thread("ExoPlayer:SimpleDecoder") {
          @Override
          public void run() {
            runDecodeLoop();
          }
        };
    decodingThread.start();
  }

  @Override
  public final void flush() {
    synchronized (lock) {
      flushed = true;
      skippedOutputBufferCount = 0;
      if (dequeuedInputBuffer != null) {
        // The dequeued buffer must be one of the available buffers of this decoder.
        releaseInputBuffer(dequeuedInputBuffer);
        dequeuedInputBuffer = null;
      }
      while (!queuedInputBuffers.isEmpty()) {
        releaseInputBuffer(queuedInputBuffers.removeFirst());
      }
      while (!queuedOutputBuffers.isEmpty()) {
        queuedOutputBuffers.removeFirst().releaseOutputBuffer();
      }
    }
  }

  @Override
  @CallSuper
  public void release() {
    synchronized (lock) {
      released = true;
      // Wakes the loop if it is waiting, so it sees released and exits. join then blocks until the
      // thread ends.
      lock.notify();
    }
    try {
      decodingThread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  @Nullable
  public final I dequeueInputBuffer() throws E {
    synchronized (lock) {
      maybeThrowException();
      Assertions.checkState(dequeuedInputBuffer == null);
      if (availableInputBufferCount == 0) {
        return null;
      }
      I inputBuffer = availableInputBuffers[--availableInputBufferCount];
      dequeuedInputBuffer = inputBuffer;
      return inputBuffer;
    }
  }

  @Override
  public final void queueInputBuffer(I inputBuffer) throws E {
    synchronized (lock) {
      maybeThrowException();
      Assertions.checkArgument(inputBuffer == dequeuedInputBuffer);
      queuedInputBuffers.addLast(inputBuffer);
      maybeNotifyDecodeLoop();
      dequeuedInputBuffer = null;
    }
  }

  @Override
  @Nullable
  public final O dequeueOutputBuffer() throws E {
    synchronized (lock) {
      maybeThrowException();
      if (queuedOutputBuffers.isEmpty()) {
        return null;
      }
      return queuedOutputBuffers.removeFirst();
    }
  }

  /**
   * Releases an output buffer and makes it available to the decoder for reuse.
   *
   * @param outputBuffer The output buffer to release.
   */
  @CallSuper
  public void releaseOutputBuffer(O outputBuffer) {
    synchronized (lock) {
      recycleOutputBuffer(outputBuffer);
      maybeNotifyDecodeLoop();
    }
  }

  public final void setInitialInputBufferSize(int size) {
    Assertions.checkState(availableInputBufferCount == availableInputBuffers.length);
    for (I inputBuffer : availableInputBuffers) {
      inputBuffer.ensureSpaceForWrite(size);
    }
  }

  public abstract I createInputBuffer();

  public abstract O createOutputBuffer();

  @Nullable
  public abstract E decode(I inputBuffer, O outputBuffer, boolean reset);

  public abstract E createUnexpectedDecodeException(Throwable error);

  public final boolean canDecode() {
    return !queuedInputBuffers.isEmpty() && availableOutputBufferCount > 0;
  }

  public final boolean decode() throws InterruptedException {
    I inputBuffer;
    O outputBuffer;
    boolean resetDecoder;
    synchronized (lock) {
      // The condition is checked again after each wake-up, because notify comes both from release
      // and from newly ready buffers.
      while (!released && !canDecode()) {
        lock.wait();
      }
      if (released) {
        return false;
      }
      inputBuffer = queuedInputBuffers.removeFirst();
      outputBuffer = availableOutputBuffers[--availableOutputBufferCount];
      resetDecoder = flushed;
      flushed = false;
    }

    if (inputBuffer.isEndOfStream()) {
      outputBuffer.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
    } else {
      if (inputBuffer.isDecodeOnly()) {
        outputBuffer.addFlag(C.BUFFER_FLAG_DECODE_ONLY);
      }
      E decodeError;
      try {
        // Decoding runs outside the lock, so the caller can keep queuing and dequeuing in the
        // meantime. Runtime exceptions and out-of-memory errors become decoder exceptions.
        decodeError = decode(inputBuffer, outputBuffer, resetDecoder);
      } catch (RuntimeException e) {
        decodeError = createUnexpectedDecodeException(e);
      } catch (OutOfMemoryError e) {
        decodeError = createUnexpectedDecodeException(e);
      }

      if (decodeError != null) {
        synchronized (lock) {
          exception = decodeError;
        }
        // Returning false ends the decode loop. The stored exception reaches the caller on its
        // next dequeue or queue call.
        return false;
      }
    }

    synchronized (lock) {
      // Output finished during a flush is dropped. Decode-only output is dropped and counted.
      // Anything else is queued for the caller. For example, two decode-only frames followed by a
      // normal one queue that one with skippedOutputBufferCount 2.
      if (flushed) {
        outputBuffer.releaseOutputBuffer();
      } else if (outputBuffer.isDecodeOnly()) {
        skippedOutputBufferCount++;
        outputBuffer.releaseOutputBuffer();
      } else {
        outputBuffer.skippedOutputBufferCount = skippedOutputBufferCount;
        skippedOutputBufferCount = 0;
        queuedOutputBuffers.addLast(outputBuffer);
      }
      releaseInputBuffer(inputBuffer);
    }
    return true;
  }

  /** Decodes buffers until the decoder is released or a decode error occurs. */
  public final void runDecodeLoop() {
    while (true) {
      try {
        if (!decode()) {
          break;
        }
      } catch (InterruptedException e) {
        // An interrupt while waiting on the lock ends the thread, rethrown as an
        // IllegalStateException.
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Must run while holding lock, as notify requires. It wakes the thread only when an input and an
   * output buffer are both ready.
   */
  public final void maybeNotifyDecodeLoop() {
    if (canDecode()) {
      lock.notify();
    }
  }

  public final void releaseInputBuffer(I inputBuffer) {
    inputBuffer.clear();
    availableInputBuffers[availableInputBufferCount++] = inputBuffer;
  }

  public final void recycleOutputBuffer(O outputBuffer) {
    outputBuffer.clear();
    availableOutputBuffers[availableOutputBufferCount++] = outputBuffer;
  }

  public final void maybeThrowException() throws E {
    if (exception != null) {
      throw exception;
    }
  }

}
