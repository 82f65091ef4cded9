package com.torletro.clrtc.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The call's audio route (speaker, earpiece, headset) and the call volume. The stream volume is
 * reported to the listener when the route or the volume changes.
 */
public class RTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }

    public interface AudioManagerEvents {
        void onVolumeChanged(int volume);
    }

    public final Context context;
    public final Handler handler;
    public final AudioManagerEvents events;
    @Nullable
    public final AudioManager audioManager;
    public AudioDevice selectedDevice = AudioDevice.SPEAKER_PHONE;
    public boolean released;
    private boolean callAudioStarted;
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;

    public RTCAudioManager(@NonNull Context context, @NonNull Handler handler, @NonNull AudioManagerEvents events) {
        this.context = context;
        this.handler = handler;
        this.events = events;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The phone's ringer mode (AudioManager.RINGER_MODE_*); normal when there is no audio service. */
    public final int getRingerMode() {
        return audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
    }

    public final int getCallVolume() {
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    public void onAudioDeviceChanged(@NonNull AudioDevice device) {
        if (released) {
            return;
        }
        selectedDevice = device;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        }
        onChange(true);
    }

    /**
     * The volume may have changed; the listener gets the current call volume on the handler.
     */
    public void onChange(boolean selfChange) {
        if (released) {
            return;
        }
        final int volume = getCallVolume();
        handler.post(() -> events.onVolumeChanged(volume));
    }

    /** The device's audio goes into call mode, out of the selected device (the speaker, or the earpiece). */
    public void startCallAudio() {
        if (!callAudioStarted) {
            savedAudioMode = audioManager.getMode();
            savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            callAudioStarted = true;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(selectedDevice == AudioDevice.SPEAKER_PHONE);
    }

    public void release() {
        released = true;
        if (callAudioStarted && audioManager != null) {
            callAudioStarted = false;
            audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
            audioManager.setMode(savedAudioMode);
        }
    }
}
