// Stand-in for the MediaCodec video encoder of the WebRTC build the app used (no served release
// has it): it keeps the bit rates the client asked for; nothing is encoded.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaCodecPfVideoEncoder {
    public final List<Integer> bitrates = new ArrayList<>();

    public void setBitrate(int kbps) {
        bitrates.add(kbps);
    }

    public String getBitratesString() {
        return "bitrates(kbps): " + bitrates;
    }

    /** What the encoder is set to: nothing is encoded here, so only the last bit rate asked for. */
    public String getEncoderConfigString() {
        return "encoder: stand-in, bitrate(kbps): " + (bitrates.isEmpty() ? "-" : bitrates.get(bitrates.size() - 1));
    }
}
