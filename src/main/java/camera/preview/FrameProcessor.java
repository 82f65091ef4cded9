/*
 * Computes a result from one raw frame and accepts processed results.
 */
package camera.preview;

public interface FrameProcessor {
    Object processFrame(byte[] frame, int frameWidth, int frameHeight);
    void onFrameProcessed(Object result);
}
