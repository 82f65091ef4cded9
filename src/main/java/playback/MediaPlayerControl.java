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
}
