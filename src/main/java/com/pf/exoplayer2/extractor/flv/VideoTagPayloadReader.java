package com.pf.exoplayer2.extractor.flv;

import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.video.AvcConfig;
import extractor.TrackOutput2;

/**
 * Parses video tags from an FLV stream and extracts H.264 nal units.
 */
public final class VideoTagPayloadReader extends TagPayloadReader {

    // Video codec.
    private static final int VIDEO_CODEC_AVC = 7;

    // H264 packet type.
    private static final int AVC_PACKET_TYPE_SEQUENCE_HEADER = 0;
    private static final int AVC_PACKET_TYPE_AVC_NALU = 1;

    // Frame types.
    private static final int VIDEO_FRAME_KEYFRAME = 1;
    private static final int VIDEO_FRAME_VIDEO_INFO = 5;

    // Member variables.
    public final ParsableByteArray nalStartCode;
    public final ParsableByteArray nalLengthBuffer;

    public int nalUnitLengthSize;
    public int frameType;


    public boolean seenSequenceHeader;

    /**
     * @param output A {@link TrackOutput2} to which samples should be written.
     */
    public VideoTagPayloadReader(TrackOutput2 output) {
        super(output);
        nalStartCode = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);
        nalLengthBuffer = new ParsableByteArray(4);
    }

    @Override
    public boolean acceptsHeader(ParsableByteArray data)
            throws UnsupportedFormatException {
        int header = data.readUnsignedByte();
        int frameType = (header >> 4) & 0x0F;
        int videoCodecId = (header & 0x0F);
        if (videoCodecId != VIDEO_CODEC_AVC) {
            throw new UnsupportedFormatException("Video format not supported: " + videoCodecId);
        }

        this.frameType = frameType;
        return frameType != VIDEO_FRAME_VIDEO_INFO;
    }

    @Override
    public void consumePayload(ParsableByteArray data, long timeUs) throws ParserException {
        int packetType = data.readUnsignedByte();
        timeUs += data.readInt24() * 1000L;

        if (packetType == AVC_PACKET_TYPE_SEQUENCE_HEADER && !seenSequenceHeader) {

            ParsableByteArray videoSequence = new ParsableByteArray(new byte[data.bytesLeft()]);
            data.readBytes(videoSequence.data, 0, data.bytesLeft());
            AvcConfig avcConfig = AvcConfig.parse(videoSequence);
            nalUnitLengthSize = avcConfig.nalUnitLengthFieldLength;
            Format format = Format.createVideoSampleFormat(null, "video/avc", null, Format.NO_VALUE,
                    Format.NO_VALUE, avcConfig.width, avcConfig.height, Format.NO_VALUE, avcConfig.initializationData, Format.NO_VALUE,
                    avcConfig.pixelWidthAspectRatio, null);
            output.format(format);
            seenSequenceHeader = true;
        } else if (packetType == AVC_PACKET_TYPE_AVC_NALU && seenSequenceHeader) {
            byte[] nalLengthData = nalLengthBuffer.data;

            // NAL units are length delimited, but the decoder requires start code delimited units.
            // Loop until we've written the sample to the track output, replacing length delimiters with
            // start codes as we encounter them.
            nalLengthData[0] = 0;
            nalLengthData[1] = 0;
            nalLengthData[2] = 0;
            int nalUnitLengthFieldLength = 4 - nalUnitLengthSize;
            // Zero the top three bytes of the array that we'll use to parse nal unit lengths, in case
            // they're only 1 or 2 bytes long.
            int bytesWritten = 0;
            while (data.bytesLeft() > 0) {
                // Read the length of the nal unit into a separate array.
                data.readBytes(nalLengthBuffer.data, nalUnitLengthFieldLength, nalUnitLengthSize);
                nalLengthBuffer.setPosition(0);
                // Write a start code to the track output.
                int nalUnitLength = nalLengthBuffer.readUnsignedIntToInt();

                nalStartCode.setPosition(0);
                output.sampleData(nalStartCode, 4);
                bytesWritten += 4;


                // Write the payload to the track output.
                output.sampleData(data, nalUnitLength);

                bytesWritten += nalUnitLength;
            }

            output.sampleMetadata(timeUs, frameType == VIDEO_FRAME_KEYFRAME ? 1
                    : 0, bytesWritten, 0, null);
        }
    }

}
