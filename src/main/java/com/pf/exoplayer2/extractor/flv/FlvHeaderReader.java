package com.pf.exoplayer2.extractor.flv;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.SeekMap;

/**
 * Extracts data from the FLV container format.
 */
public final class FlvHeaderReader extends FlvExtractor {

    public boolean seekable ;

    public FlvHeaderReader(boolean seekable) {
        this.seekable = seekable;
    }


    @Override
    public void prepareOutput() {
        if (!seekMapWritten) {
            output.seekMap(new SeekMap.Unseekable(-9223372036854775807L));
            seekMapWritten = true;
        }
        if (firstTimestampUs == -9223372036854775807L) {
            // Only an unseekable stream without a known duration keeps the negated offset.
            firstTimestampUs = (!seekable && metadataReader.getDurationUs() == -9223372036854775807L)
                    ? -timestampOffsetUs : 0;
        }

    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        if (!input.readFully(scratch.data, 0, 9, true)) {
            return false;
        }
        scratch.setPosition(0);
        scratch.skipBytes(4); // Ignore signature and version.
        // The flags byte is read but not used.
        scratch.readUnsignedByte();

        // Tag types 8, 9 and 18 carry audio, video and script data.
        if (audioReader == null) {
            audioReader = new AudioTagPayloadReader(output.track(8, 1));
        }

        if (videoReader == null) {
            videoReader = new VideoTagPayloadReader(output.track(9, 2));
        }

        metadataReader = new ScriptTagPayloadReader(output.track(18, 4));

        output.endTracks();

        dataOffset = scratch.readInt() - 9 /* strip header */+ 4 /* skip first prev tag */;

        // Skip to the next tag header.
        state = 2;
        return true;
    }
}
