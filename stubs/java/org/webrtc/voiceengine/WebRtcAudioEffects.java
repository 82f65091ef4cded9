// Stand-in for WebRTC's voice engine audio effects (not served): this machine has no built-in
// echo canceller, so only the WebRTC one can be used.
package org.webrtc.voiceengine;

public final class WebRtcAudioEffects {
    private WebRtcAudioEffects() {
    }

    public static boolean canUseAcousticEchoCanceler() {
        return isAcousticEchoCancelerSupported() && !WebRtcAudioUtils.useWebRtcBasedAcousticEchoCanceler();
    }

    public static boolean isAcousticEchoCancelerExcludedByUUID() {
        return false;
    }

    public static boolean isAcousticEchoCancelerSupported() {
        return false;
    }
}
