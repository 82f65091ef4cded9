/*
 * Owns a looper thread on which frame processing runs. run() creates the FrameProcessHandler and
 * then releases the latch. Callers reach the handler through getHandler, which blocks until then,
 * so start() must be called first or senders wait forever.
 */
package camera.preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pf.cameraview.CameraMessages;

import java.util.concurrent.CountDownLatch;

public class FrameProcessThread extends Thread {
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public Handler handler;
    public Handler resultHandler;
    public FrameProcessor processor;

    public FrameProcessThread(Handler resultHandler, FrameProcessor processor) {
        this.resultHandler = resultHandler;
        this.processor = processor;
    }

    public Handler getHandler()
    {
        try {
            readyLatch.await();
        } catch (InterruptedException ignore) {
        }
        // Can be null if the wait was interrupted before run() set the handler.
        return handler;
    }
    public void sendQuit(){
        Message msg = Message.obtain(getHandler(),CameraMessages.camview_core_msg_livedataprocess_quit);
        if(msg!=null){
            msg.sendToTarget();
        }
    }

    public void sendFrame(byte[] data, int frameWidth, int frameHeight) {
        // Unprocessed requests are discarded, so only the newest frame waits; older buffers are
        // dropped without notice.
        getHandler().removeMessages(CameraMessages.camview_core_msg_livedataprocess_request);
        Message msg =Message.obtain(getHandler(),CameraMessages.camview_core_msg_livedataprocess_request,frameWidth,frameHeight,data);
        if(msg!=null){
            msg.sendToTarget();
        }
    }
    @Override
    public void run()
    {
        Looper.prepare();
        handler = new FrameProcessHandler(resultHandler, processor);
        readyLatch.countDown();
        Looper.loop();
    }
}
