/*
 * Plays one of three camera sounds through a SoundPool on the system stream, loading each sample
 * the first time it is requested. The first play call for a sound only starts the load and records
 * its sample ID. The load-complete listener plays the sample if that ID is still the latest one
 * requested, and later calls play the cached sample directly at the current system volume. play
 * and release are synchronized, and release cannot be undone.
 */
package app.makeup.background;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pf.common.utility.Log;

import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class SoundPlayer {
    public static final int[] SOUND_RES_IDS = {
            R.raw.camera_focus, R.raw.camera_countdown_pre, R.raw.camera_shot
    };
    /**
     * Sample ID per SOUND_RES_IDS index, as returned by load, or -1 until loaded.
     */
    public final int[] streamIds;

    public boolean released;
    public volatile boolean ready = true;
    /**
     * Sample ID of the most recent load. The listener plays only that sample and then resets this
     * to -1, so an earlier pending load finishes without playing.
     */
    public volatile int lastStreamId;
    public final AudioManager audioManager;
    public final SoundPool soundPool;

    /**
     * System stream volume as a fraction: level 7 of a maximum of 15 gives about 0.47.
     */
    public final float getVolume() {
        return (float) this.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
                / this.audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    public SoundPlayer(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Allows up to three simultaneous streams, one per sound resource.
        this.soundPool = new SoundPool(SOUND_RES_IDS.length, AudioManager.STREAM_SYSTEM, 0);
        this.soundPool.setOnLoadCompleteListener(
                new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        if ((status == 0) && (SoundPlayer.this.lastStreamId == sampleId)) {
                            float volume = SoundPlayer.this.getVolume();
                            pool.play(sampleId, volume, volume, 1, 0, 1.0F);
                            SoundPlayer.this.lastStreamId = -1;
                        }
                    }
                });
        this.streamIds = new int[SOUND_RES_IDS.length];
        for (int i = 0; i < this.streamIds.length; ++i) {
            this.streamIds[i] = -1;
        }
        this.lastStreamId = -1;
    }

    /**
     * Out-of-range numbers throw. A failed load is logged and leaves the entry at -1, so the next
     * call retries the load.
     */
    public synchronized void play(int number) {
        if (this.released || !this.ready)
        {
            return;
        }
        if (0 <= number && number < SOUND_RES_IDS.length) {
            if (this.streamIds[number] == -1) {
                try {
                    this.lastStreamId = this.soundPool.load(PfCommons.getAppContext(), SOUND_RES_IDS[number], 1);
                    this.streamIds[number] = this.lastStreamId;
                    return;
                } catch (Exception e) {
                    Log.wtfThrowable("SoundPlayer", e);
                    return;
                }
            }
            float volume = this.getVolume();
            this.soundPool.play(this.streamIds[number], volume, volume, 1, 0, 1.0F);
            return;
        } else {
            throw new RuntimeException("Unknown sound requested: " + number);
        }
    }

    public synchronized void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        this.soundPool.release();
    }
}
