/*
 * Polls numbered caption segments from a server and releases them as CaptionMessage objects in
 * video-time order as playback reaches them. downloadCaption fetches one segment into a cache
 * file. On success, readCaption parses it in a background task, adjusts its time and queues it,
 * and the offset advances so the next download is posted to the Handler 100 ms later. On failure,
 * the same offset is retried after 500 ms. The queue is shared between the read task and the
 * single "cc_polling" executor, so every access to it is synchronized on the queue.
 */
package ycl.daltarex.pages.live.message;

import android.os.Handler;

import androidx.annotation.NonNull;

import app.cpu.DebugFlags;
import app.futures.FutureCallbacks;
import app.daltarex.DaltaRexPrefs;
import app.daltarex.LoggerFactory;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import app.util.FileUtils2;


import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.Model;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import download.DownloadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.concurrent.ThreadPoolExecutor;

import app.logging.LogWriter;

import messaging.Messenger;

import com.google.android.exoplayer2.Player;

import io.reactivex.Scheduler;

import ycl.daltarex.model.network.NetworkManager;
import app.daltarex.pages.live.fragment.LiveInteractiveFragment;
import ycl.socket.msg.CaptionMessage;

public class CameraBasePanel extends Messenger {
    public final String captionDownloadUrl;
    public final String language;
    public String captionOffset;
    /**
     * Single-thread executor behind scheduler, so dispatchMessages calls triggered by successive
     * segments run one at a time and in submission order.
     */
    private final PfThreadPoolExecutor captionExecutor = PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.named("cc_polling"));
    public final Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(captionExecutor);
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one; every retry download starts on that thread.
     */
    public final Handler handler = new Handler();
    public boolean running = true;
    public Player listener;
    /**
     * Min-heap keyed on videoTime, so peek and poll always give the earliest caption; 3 is only
     * the starting capacity. dispatchMessages casts this back to PriorityQueue, so the concrete
     * type must stay.
     */
    public final Collection<CaptionMessage> messages = new PriorityQueue<>(3, new Comparator<CaptionMessage>() {
        @Override
        public int compare(CaptionMessage a, CaptionMessage b){
            return a.videoTime.compareTo(b.videoTime);
        }
    });
    public Runnable pendingRunnable;
    public String lastText = null;
    /**
     * -1 means no segment has been read yet, so the first segment always takes the reset branch in
     * readCaption.
     */
    public long lastVideoTime = -1;
    public final int captionFuzzyMode;
    public final long captionFuzzyThreshold;
    /**
     * Seconds added to a segment's videoTime when consecutive segments report the same time; reset
     * to zero whenever the time changes.
     */
    public long timeOffset = 0L;

    public final LogWriter logWriter = LoggerFactory.createCcLogger();
    public LiveInteractiveFragment.CaptionMessageListener captionListener;




    public CameraBasePanel(String captionDownloadUrl, String language, String captionOffset) {
        this.captionDownloadUrl = captionDownloadUrl;
        this.language = language;
        this.captionOffset = captionOffset;

        captionFuzzyMode = DaltaRexPrefs.getCaptionFuzzyMode();
        captionFuzzyThreshold = DaltaRexPrefs.getCaptionFuzzyThreshold();

        // Polling starts at construction: the first download uses the given offset, and each
        // success or failure schedules the next one.
        downloadCaption(this.captionOffset);

        logWriter.write("captionDownloadUrl:"+captionDownloadUrl);
        logWriter.write("lang:"+language);
        logWriter.write("captionOffset:"+this.captionOffset);
    }




    public final void downloadCaption(final String captionOffset) {
        final String tmpDirPath = NetworkManager.getCacheDirPath() + File.separator + "CaptionPollingMessenger";
        // The cache file is named after the offset, and createNewFile leaves an existing file with
        // that name untouched.
        final File tmpFile = new File(tmpDirPath + File.separator + captionOffset);
        final File parent = new File(tmpFile.getParent());
        parent.mkdirs();
        try {
            tmpFile.createNewFile();
        } catch (IOException e) {
            Log.debugThrowable("CaptionPollingMessenger", "", e);
        }

        // The URL is built from the field, not the parameter; they agree because the constructor
        // and both callbacks pass the field's current value.
        final String captionUrl = captionDownloadUrl +
                File.separator + language +
                File.separator + this.captionOffset;
        final DownloadRequest req
                = new DownloadRequest(URI.create(captionUrl), tmpFile, 10000, 10000);
        final ListenableFuture<File> future
                = NetworkManager.INSTANCE.download(req);
        FutureCallbacks.addCallback(future, new FutureCallback<File>() {
            @Override
            public void onSuccess(@NonNull File result) {
                if(running) {
                    logWriter.write("success offset: " + CameraBasePanel.this.captionOffset);
                    readCaption(result);

                    // advance the segment number of the offset
                    String[] s2 = CameraBasePanel.this.captionOffset.split("_");
                    if(s2.length > 1){
                        Integer i = Integer.valueOf(s2[1]);
                        i++;
                        CameraBasePanel.this.captionOffset = s2[0] + "_" + i;
                    }else{
                        Integer i = Integer.valueOf(s2[0]);
                        i++;
                        CameraBasePanel.this.captionOffset = String.valueOf(i);
                    }

                    // The next segment is requested 100 ms after a success, while failures wait
                    // 500 ms, so a missing segment is polled less aggressively.
                    scheduleRetry(CameraBasePanel.this.captionOffset, 100L);
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                // The file is deleted before the running check, so a failed download never leaves
                // a cached file even after stopPolling.
                FileUtils2.delete(tmpFile);
                if(running) {
                    logWriter.write("fail offset: " + CameraBasePanel.this.captionOffset + ", error:" + t.getMessage());
                    scheduleRetry(CameraBasePanel.this.captionOffset, 500L);
                }
            }
        });
    }




    public final int   compareText(String text1, String text2){

        return 0;
    }




    public final void readCaption(final File tmpFile) {
        final PromisedTask<Void,Void,Void> readTask = new PromisedTask<Void,Void,Void>() {
            @Override
            public Void doWork( Void aVoid) throws TaskError {
                InputStream is = null;
                try {
                    is = new FileInputStream(tmpFile);
                    final byte[] bytes = new byte[is.available()];
                    is.read(bytes);
                    final String json = new String(bytes, "UTF-8");
                    final CaptionMessage.CaptionTransformer captionTransformer = Model.parseFromJSON(CaptionMessage.CaptionTransformer.class, json);
                    if (captionTransformer == null || captionTransformer.videoTime == null) {
                        return null;
                    }

                    // With fuzzy mode on, segments repeating the previous videoTime are spread
                    // over later seconds: three segments all at 40 become 40, 41 and 42 when each
                    // compareText score is below the threshold, because lastVideoTime stores the
                    // unadjusted time.
                    if (lastVideoTime == captionTransformer.videoTime && captionFuzzyMode != 0) {
                        int compareResult = compareText(captionTransformer.text, lastText);
                        if (compareResult < captionFuzzyThreshold) {
                            timeOffset++;
                        }
                    } else {
                        timeOffset = 0L;
                    }
                    lastText = captionTransformer.text;
                    lastVideoTime = captionTransformer.videoTime;
                    if (DebugFlags.isEnabled()) {
                        // In debug builds the shown text is prefixed with the adjusted second,
                        // making the offset visible on screen.
                        captionTransformer.text = String.format(Locale.US, "S: %d sec %s%s", captionTransformer.videoTime + timeOffset, " ||| ", captionTransformer.text);
                    }
                    captionTransformer.videoTime = captionTransformer.videoTime + (int) timeOffset;
                    // The adjusted transformer is serialized and parsed again to build the
                    // CaptionMessage that is queued; a parse without videoTime drops the segment.
                    final CaptionMessage concealerConfig = CaptionMessage.parse(captionTransformer.toJson());
                    if (null == concealerConfig || null == concealerConfig.videoTime) {
                        return null;
                    }
                    // Locked because dispatchMessages reads and polls this queue on the caption
                    // executor thread.
                    synchronized (CameraBasePanel.this.messages) {
                        CameraBasePanel.this.messages.add(concealerConfig);
                    }
                    if (listener == null) {
                        return null;
                    }
                    // A queued caption is dispatched only when a player is attached, and the check
                    // repeats on the executor because the player may be cleared in between.
                    io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            if (listener == null) {
                                return;
                            }
                            long videoTime = listener.getCurrentPosition();
                            // A 500 ms lead releases captions slightly early: at position 41,600
                            // ms the value becomes 42,100, which dispatchMessages turns into
                            // second 42, releasing a caption stamped 42.
                            videoTime = videoTime + 500;
                            dispatchMessages(videoTime);
                        }
                    })
                            .subscribeOn(scheduler)
                            .subscribe(rx.CompletableObservers.empty());
                } catch (IOException e) {
                    Log.debugThrowable("CaptionPollingMessenger", "", e);
                } finally {
                    IO.closeQuietly(is);
                }
                return null;
            }
        };
        readTask.execute2((Void) null);
    }




    /**
     * Only the latest runnable is kept in pendingRunnable; stopPolling also calls
     * removeCallbacksAndMessages(null), which clears any earlier posted retries.
     */
    public final synchronized void scheduleRetry(final String captionOffset, long delay) {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                CameraBasePanel.this.downloadCaption(captionOffset);
            }
        };
        handler.postDelayed(pendingRunnable, delay);
    }

    public final synchronized void stopPolling() {
        // Clearing running makes in-flight download callbacks skip reading and rescheduling, so no
        // new retry is posted after the callbacks are removed.
        running = false;
        handler.removeCallbacks(pendingRunnable);
        handler.removeCallbacksAndMessages(null/* Cancel all messages */);
    }

    public void dispatchMessages(long currentVideoTime) {
        // Caption videoTime values are whole seconds, so the millisecond position is truncated
        // before comparing.
        final long currentVideoTimeInSecond = currentVideoTime / 1000;
        synchronized (messages) {
            final PriorityQueue<CaptionMessage> queue = (PriorityQueue<CaptionMessage>) messages;
            // Pops every caption whose second has been reached, earliest first, so a burst of late
            // segments is released together in order.
            while (!queue.isEmpty() && queue.peek().videoTime <= currentVideoTimeInSecond) {
                dispatch(queue.poll());
            }
            // onCaptionResumed is called once for each caption still waiting, e.g. twice when two
            // future captions remain, and not at all when the queue is empty.
            for (final CaptionMessage config : queue) {
                // the message video time is after current video time
                if(captionListener != null){
                    captionListener.onCaptionResumed();
                }
            }
        }
    }

    @Override
    public void release(){
        if (logWriter != null) {
            logWriter.close();
        }
        stopPolling();
        // A read task still in flight may schedule a dispatch after this; it is dropped silently.
        captionExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        captionExecutor.shutdown();
        super.release();
    }

    /**
     * Until a player is set, parsed captions are only queued; readCaption schedules a dispatch
     * only while this is non-null.
     */
    public void setListener(Player listener) {
        this.listener = listener;
    }

    public void setCaptionListener(LiveInteractiveFragment.CaptionMessageListener listener) {
        this.captionListener = listener;
    }
}
