/*
 * Parses a raw closed-caption stream: an 8-byte header with an id and a version, then repeated
 * blocks that each hold a sample header and a number of 3-byte caption entries. read drives a
 * three-state machine, and each completed block goes to the single track as one sample. The stream
 * is unseekable, and seek only rewinds the state to the header.
 */
package app.media.rawcc;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.TrackOutput;

import extraction.MediaInput;
import extraction.MediaOutput;
import extraction.SeekMapping;
import extraction.SeekPosition;

import java.io.IOException;

import mediautil.Checks;
import mediautil.ScratchBuffer;

import org.checkerframework.checker.nullness.qual.RequiresNonNull;

public final class RawCcExtractor implements Extractor {
  /**
   * Four id bytes, one version byte, and three bytes that are read but not used.
   */
  private static final int HEADER_SIZE = 8;
  private static final int FLAG_TIMESTAMP_PTS = 1;
  private static final int CC_HEADER_SIZE = 3;
  /**
   * The first four bytes must match this in both sniff and readHeader.
   */
  private static final int HEADER_ID = 0x52434301;

  private static final int STATE_READING_HEADER = 0;
  private static final int STATE_READING_SAMPLE_HEADER = 1;
  private static final int STATE_READING_SAMPLE_DATA = 2;

  public final Format format;
  public final ScratchBuffer scratch;

  public int state;

  public TrackOutput trackOutput;
  public int version;
  public int samplesLeft;
  public long timestampUs;
  public int bytesWritten;

  public RawCcExtractor(final Format format) {
    this.format = format;
    // Nine bytes fits the largest single read, the version 1 sample header.
    scratch = new ScratchBuffer(HEADER_SIZE + 1);
    state = STATE_READING_HEADER;
  }

  @Override
  public boolean sniff(final MediaInput input) throws IOException {
    scratch.reset(HEADER_SIZE);
    // Peeking does not move the input, so read still starts at the header.
    input.peekFully(scratch.getData(), 0, HEADER_SIZE);
    return scratch.readInt() == HEADER_ID;
  }

  @Override
  public void init(final MediaOutput output) {
    output.setSeekMap(new SeekMapping.Unseekable(-9223372036854775807L));
    trackOutput = output.track(0, 3);
    trackOutput.format(format);
    output.endTracks();
  }

  @Override
  public int read(final MediaInput input, final SeekPosition seekPosition) throws IOException {
    Checks.checkStateNotNull(trackOutput);
    // The header states move on within the same call, and returning after each block means one
    // read call emits at most one sample.
    while (true) {
      switch (state) {
        case STATE_READING_HEADER:
          if (!readHeader(input)) {
            return RESULT_END_OF_INPUT;
          }
          state = STATE_READING_SAMPLE_HEADER;
          break;
        case STATE_READING_SAMPLE_HEADER:
          if (readSampleHeader(input)) {
            state = STATE_READING_SAMPLE_DATA;
          } else {
            // End of input at a block boundary also rewinds to the header state.
            state = STATE_READING_HEADER;
            return RESULT_END_OF_INPUT;
          }
          break;
        case STATE_READING_SAMPLE_DATA:
          writeSamples(input);
          state = STATE_READING_SAMPLE_HEADER;
          return RESULT_CONTINUE;
        default:
          throw new IllegalStateException();
      }
    }
  }

  @Override
  public void seek(final long seekPosition, final long seekTimeUs) {
    state = STATE_READING_HEADER;
  }

  @Override
  public void release() {
    // Do nothing.
  }

  public final boolean readHeader(final MediaInput input) throws IOException {
    scratch.reset(HEADER_SIZE);
    // A clean end of input before the header returns false instead of throwing.
    if (!input.tryReadFully(scratch.getData(), 0, HEADER_SIZE, true)) {
      return false;
    }
    if (scratch.readInt() != HEADER_ID) {
      throw new IOException("Input not RawCC");
    }
    version = scratch.readUnsignedByte();
    return true;
  }

  public final boolean readSampleHeader(final MediaInput input) throws IOException {
    if (version == 0) {
      scratch.reset(5);
      if (!input.tryReadFully(scratch.getData(), 0, 5, true)) {
        return false;
      }
      // Version 0 stores 45 kHz ticks, read unsigned and multiplied as long: 90 ticks give 2000
      // µs.
      timestampUs = (1000L * scratch.readUnsignedInt()) / 45;
    } else if (version == 1) {
      scratch.reset(9);
      if (!input.tryReadFully(scratch.getData(), 0, 9, true)) {
        return false;
      }
      // Version 1 already stores microseconds in 8 bytes.
      timestampUs = scratch.readLong();
    }
    else {
      throw ParserException.a(
          "Unsupported version number: " + version, /* cause= */ null);
    }
    // The last header byte is the entry count, 0 to 255.
    samplesLeft = scratch.readUnsignedByte();
    bytesWritten = 0;
    return true;
  }

  @RequiresNonNull("trackOutput")
  public final void writeSamples(final MediaInput input) throws IOException {
    while (samplesLeft > 0) {
      scratch.reset(CC_HEADER_SIZE);
      // readFully throws at end of input, unlike the header reads.
      input.readFully(scratch.getData(), 0, CC_HEADER_SIZE);
      trackOutput.sampleData(scratch, CC_HEADER_SIZE);
      bytesWritten += CC_HEADER_SIZE;
      samplesLeft--;
    }
    // A count of 0 writes no sample; a count of 2 writes 6 bytes as one sample at timestampUs.
    if (bytesWritten > 0) {
      trackOutput.sampleMetadata(timestampUs, FLAG_TIMESTAMP_PTS, bytesWritten, 0, null);
    }
  }
}
