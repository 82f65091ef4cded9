/*
 * Runs a FrameProcessor on each queued frame request and posts the result to a result handler,
 * keeping only the newest unread result there. A quit message stops the looper even while
 * processing is disabled.
 */
package camera.preview;

import android.os.Handler;
import android.os.Message;

import com.pf.cameraview.CameraMessages;

public class FrameProcessHandler extends Handler {
    public Handler resultHandler;
    public FrameProcessor processor;
    public boolean enabled = true;

    /**
     * Uses the no-looper Handler constructor, so it binds to the calling thread's Looper and must
     * be created on a thread that has one.
     */
    public FrameProcessHandler(Handler resultHandler, final FrameProcessor processor) {
        this.resultHandler = resultHandler;
        this.processor = processor;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CameraMessages.camview_core_msg_livedataprocess_quit) {
            getLooper().quit();
            return;
        }
        if (!enabled)
            return;
        if (msg.what == CameraMessages.camview_core_msg_livedataprocess_request) {
            final byte[] data = ((byte[])msg.obj);
            processAndSend(data,msg.arg1, msg.arg2);
        }
    }



    public final void processAndSend(final byte[] data, int frameWidth, int frameHeight) {
        try {
            // Drops any result not yet consumed, so a slow reader sees only the latest; a
            // processing failure sends nothing.
            resultHandler.removeMessages(CameraMessages.camview_core_msg_livedataprocess_ok);
            Object result = processor.processFrame(data, frameWidth, frameHeight);
            Message.obtain(resultHandler,CameraMessages.camview_core_msg_livedataprocess_ok,result).sendToTarget();
        } catch (Throwable e) {
        }
    }
}
