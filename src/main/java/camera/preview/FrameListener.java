/*
 * Notified of each delivered or dropped frame buffer and of stream end.
 */
package camera.preview;

public interface FrameListener {
    void onFrameReceived(byte[] data);
    void onFrameDropped(byte[] data);
    void onStreamClosed();
}
