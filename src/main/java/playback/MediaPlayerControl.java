package playback;

/**
 * What the live and replay pages steer a playing stream by (LivePlayer.getPlayerControl): the
 * position and how much is buffered (ms), the speed, start and pause.
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    long getBufferedPosition();

    float getPlaybackSpeed();

    void setPlaybackSpeed(float speed);

    void seekTo(int positionMs);

    /** How much of the stream is buffered, in percent of its duration (0 while unknown). */
    default int getBufferPercentage() {
        int duration = getDuration();
        return duration > 0 ? (int) Math.min(100, getBufferedPosition() * 100 / duration) : 0;
    }

    /** The position the controller shows: the current one. */
    default int getPlaybackPosition() {
        return getCurrentPosition();
    }

    default boolean canPause() {
        return true;
    }

    default boolean canSeekBackward() {
        return getDuration() > 0;
    }

    default boolean canSeekForward() {
        return getDuration() > 0;
    }
}
