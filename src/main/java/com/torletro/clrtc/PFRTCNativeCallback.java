package com.torletro.clrtc;

import java.util.Map;

/**
 * What the PFRTC client reports from its own threads: the room joined, the media streaming, and
 * link quality and errors.
 */
public interface PFRTCNativeCallback {
    void OnLowBandwidth();

    void OnRtcError(int err, String msg);

    void OnQosInfo(Map<String, Integer> stats);

    void OnRtcReady(String roomId, String userId);

    void OnStatInfo(Map<String, Integer> stats);

    void OnStreamingReady();
}
