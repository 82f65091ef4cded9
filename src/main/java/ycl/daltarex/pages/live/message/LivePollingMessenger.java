/*
 * Receives a live session's chat by downloading numbered message files for three priorities, HI,
 * ME and LO, and sends outgoing chat messages. The join response supplies the download base URL
 * and the starting offsets. From then on, each priority runs two download chains. Each chain
 * fetches the next offset after a success, and after a failure it either retries the same offset
 * or skips ahead, waiting 500 ms. LO also waits 500 ms after each success. Downloaded files are
 * parsed on a thread pool. ME and HI messages are buffered by offset so they are published in
 * offset order, and an offset is given up after enough later arrivals. Outgoing messages are
 * queued until the join response has been handled, then sent one at a time; close stops all
 * polling.
 */
package ycl.daltarex.pages.live.message;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import chat.IncomingMessage;
import chat.message.Message2;
import chat.message.MessageTypes;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import download.DownloadRequest;

import app.futures.FutureCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import app.daltarex.DaltaRexConfig;
import app.daltarex.DaltaRexPrefs;
import app.daltarex.LoggerFactory;
import app.daltarex.ViewIds;

import app.logging.LogWriter;

import messaging.BaseMessenger;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import app.util.FileUtils2;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.Message;
import ycl.daltarex.model.network.NetworkManager;
import ycl.daltarex.model.network.NetworkMessage;

public class LivePollingMessenger extends BaseMessenger {
    /**
     * File parsing runs here, up to 20 at once, so parsed messages can reach onMessageReceived in
     * a different order than their offsets.
     */
    private static final Executor pollingExecutor = PfThreadPoolExecutor.newFixedThreadPool(20, ThreadFactories.named("LIVE_POLLING_DEFAULT_EXECUTOR"));
    /**
     * A single thread, so outgoing messages are sent one after another in the order sendMessage
     * was called.
     */
    private static final Executor sendExecutor = PfThreadPoolExecutor.newFixedThreadPool(1, ThreadFactories.named("LIVE_POLLING_SEND_MSG_EXECUTOR"));
    private final long liveId;
    private TextView debugTextView;
    private ScrollView debugScrollView;
    private WeakReference<Activity> activityRef;
    /**
     * Holds the last offset requested for each priority. Success and skip paths pre-increment it,
     * so the two chains started at join each claim a distinct next offset.
     */
    private volatile Live.MessageOffset currentOffset;
    /**
     * Holds the next offset to publish for ME and HI. Messages above it wait in the maps until the
     * gap before them is filled or given up.
     */
    private volatile Live.MessageOffset firstMsgOffset;
    private String downloadUrl;
    /**
     * Holds the highest offset onMessageReceived has given up on. A failed download at or below it
     * moves on instead of retrying. At -1 every failed offset from 0 upward is retried.
     */
    private volatile long loMaxOffset = -1;
    private volatile long meMaxOffset = -1;
    private volatile long hiMaxOffset = -1;
    /**
     * Becomes true once the join response is handled and false in stopPolling. Download callbacks
     * check it before requesting more, and log drops lines while it is false.
     */
    private volatile boolean canPolling;
    private static int loRetryCount;
    /**
     * Counts ME arrivals ahead of the expected offset. It is reset when the expected offset
     * arrives or when a failed download moves past a given-up offset.
     */
    private static int meGapCount;
    private static int hiGapCount;
    private Runnable loPollTask;
    private Runnable mePollTask;
    private Runnable hiPollTask;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the messenger, so
     * delayed polls run on that thread.
     */
    private final Handler handler = new Handler();
    private volatile boolean ready;
    private final Queue<Message2> pendingQueue = new ArrayDeque<Message2>();
    private final SortedMap<Long, IncomingMessage> loMessages = Collections.synchronizedSortedMap(new TreeMap<Long, IncomingMessage>());
    private final SortedMap<Long, IncomingMessage> meMessages = Collections.synchronizedSortedMap(new TreeMap<Long, IncomingMessage>());
    private final SortedMap<Long, IncomingMessage> hiMessages = Collections.synchronizedSortedMap(new TreeMap<Long, IncomingMessage>());
    private final LogWriter logger = LoggerFactory.createMessageLogger();
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US);

    public LivePollingMessenger(long liveId, Live.JoinLiveResponse response) {
        this.liveId = liveId;
        initFromJoinResponse(response);
        logger.write("start LivePollingMessenger:" + liveId);
    }

    /**
     * Synchronized on this, the same monitor as schedulePolling and stopPolling. Nothing is
     * written before the join response is handled or after stopPolling.
     */
    private synchronized void log(String msg) {
        if (!canPolling) {
            return;
        }

        if (logger != null) {
            logger.write(msg);
        }
    }

    private void fetchMessage(final NetworkMessage.Priority priority, final long offset) {
        // Each priority and offset gets its own cache file, for example offset 42 ends in
        // LivePollingMessenger/<priority value>/42, so concurrent downloads never share a target
        // file.
        final String mFilePath = NetworkManager.getCacheDirPath() + File.separator
                + "LivePollingMessenger" + File.separator
                + priority.value() + File.separator
                + offset;
        final File file = new File(mFilePath);
        final File dir = new File(file.getParent());
        // Creates the directory and target file before the download starts; a failure to create
        // the file is only logged.
        dir.mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.debugThrowable("LivePollingMessenger", "", e);
        }

        log("fetchMessage start! " + priority.value() + " " + offset);
        NetworkManager manager = NetworkManager.INSTANCE;
        // The remote path mirrors the cache path: downloadUrl, then priority value, then offset.
        final DownloadRequest networkRequest = new DownloadRequest(URI.create(downloadUrl + File.separator + priority.value() + File.separator + offset), file, 10*1000, 10*1000);
        FutureCallback<File> callback = new FutureCallback<File>() {

            @Override
            public void onSuccess(final File f) {
                log("fetchMessage got: " + f.getAbsolutePath());
                // parseMessageFile returns at once and parses on pollingExecutor, so the next
                // download below starts while this file is still being read.
                parseMessageFile(priority, offset, f);
                if (canPolling) {
                    // HI and ME fetch the following offset at once, while LO waits 500 ms. With
                    // two chains from offset 10, success at 10 requests 12 and success at 11
                    // requests 13.
                    switch (priority) {
                        case HI:
                            fetchMessage(priority, ++(currentOffset.hi));
                            break;
                        case ME:
                            fetchMessage(priority, ++(currentOffset.me));
                            break;
                        case LO:
                            schedulePolling(priority, ++(currentOffset.lo));
                            break;
                    }
                }

            }

            @Override
            public void onFailure(final Throwable t) {
                // The file is deleted so a retry downloads into a fresh one.
                FileUtils2.delete(file);

                log("Download failure: " + priority.value() + " " + offset + " " + t.getMessage());

                if (canPolling) {
                    switch (priority) {
                        case HI:
                            // An offset at or below hiMaxOffset has already been given up by
                            // onMessageReceived, so the chain takes a new offset. Otherwise the
                            // same offset is tried again after 500 ms.
                            if (offset <= hiMaxOffset) {
                                schedulePolling(priority, ++(currentOffset.hi));
                                hiGapCount = 0; /*hi no retry , just turn to next offset*/
                            } else {
                                schedulePolling(priority, offset);
                            }
                            break;
                        case ME:
                            if (offset <= meMaxOffset) {
                                schedulePolling(priority, ++(currentOffset.me));
                                meGapCount = 0; /*me no retry, just turn to next offset*/
                            } else {
                                schedulePolling(priority, offset);
                            }
                            break;
                        case LO:
                            if (offset <= loMaxOffset) {
                                schedulePolling(priority, ++(currentOffset.lo));
                                loRetryCount = 0; /*lo no retry, just turn to next offset*/
                            } else {
                                schedulePolling(priority, offset);
                            }
                            break;
                    }
                }
            }
        };

        ListenableFuture<File> f;
        // Only HI uses the high-priority download path.
        if (priority == NetworkMessage.Priority.HI) {
            f = manager.downloadHighPriority(networkRequest);
        } else {
            f = manager.download(networkRequest);
        }
        FutureCallbacks.addCallback(f, callback);
    }


    private void initFromJoinResponse(Live.JoinLiveResponse response) {
        // The response is already at hand, so it is wrapped in a completed future to run through a
        // FutureCallback.
        ListenableFuture<Live.JoinLiveResponse> f = Futures.immediateFuture(response);
        // 1. JoinLiveResponse will get message offset
        // 匿名类, callback 就是一個包含了 FutureCallback 本身的 閉包
        FutureCallback<Live.JoinLiveResponse> callback = new FutureCallback<Live.JoinLiveResponse>() {
            @Override
            public void onSuccess(Live.JoinLiveResponse result) {
                // 2. after receive JoinLiveResponse, start poll via Futures

                // send the messages queued before polling was ready
                drainPendingQueue();

                LivePollingMessenger.this.downloadUrl = result.downloadUrl;
                currentOffset = result.msgOffset;
                log("initJoinRoomPolling onSuccess! Set mCanPolling true");
                // From here, download callbacks keep polling and log writes its lines.
                LivePollingMessenger.this.canPolling = true;

                // init firstMsgOffset
                firstMsgOffset = new Live.MessageOffset();
                // firstMsgOffset is a separate copy: currentOffset advances as downloads are
                // requested, while firstMsgOffset advances only as messages are published.
                firstMsgOffset.lo = currentOffset.lo;
                firstMsgOffset.me = currentOffset.me;
                firstMsgOffset.hi = currentOffset.hi;

                // Two passes start two chains per priority. Starting at hi 10, offsets 10 and 11
                // are requested and currentOffset.hi ends at 12.
                for (int i = 0; i < 2; i++) {
                    fetchMessage(NetworkMessage.Priority.HI, currentOffset.hi++);
                    fetchMessage(NetworkMessage.Priority.ME, currentOffset.me++);
                    fetchMessage(NetworkMessage.Priority.LO, currentOffset.lo++);
                }

                // 3. init offset - 1
                currentOffset.hi--;
                // After these decrements currentOffset holds the last requested offset, 11 in the
                // example, so the first success requests 12.
                currentOffset.me--;
                currentOffset.lo--;
            }

            @Override
            public void onFailure(Throwable t) {
                // Only logged: polling never starts, ready stays false and queueOrSend keeps
                // queueing.
                Log.debug("LivePollingMessenger", t.getMessage());
            }
        };

        FutureCallbacks.addCallback(f, callback);
    }

    private void onMessageReceived(NetworkMessage.Priority priority, long offset, IncomingMessage message) {
        if (message == null) {
            return;
        }

        switch (priority) {
            case LO:

                // LO messages are published as soon as each is parsed, with no ordering by offset.
                publish(message);

                break;

            case ME:
                // Locking the map keeps the counter, firstMsgOffset.me and the drain loop
                // consistent across parser threads.
                synchronized (meMessages) {
                    // Example: expected 5, then 6 arrives (count 1, held), then 7 arrives (count
                    // 2). Offset 5 is given up: meMaxOffset becomes 5, and the loop below
                    // publishes 6 and 7, leaving 8 expected.
                    if (offset > firstMsgOffset.me) {
                        meGapCount++;

                        if (meGapCount > 1) {
                            meMaxOffset = firstMsgOffset.me;
                            firstMsgOffset.me++;
                        }
                    } else if (offset == firstMsgOffset.me) {
                        meGapCount = 0;
                    }

                    // The message is held until every lower offset has been published or given up.
                    meMessages.put(offset, message);

                    log("onMessageReceived: put ME " + offset + " mFirstMsgOffset.me: " + firstMsgOffset.me);
                    // Publishes the contiguous run starting at the expected offset and stops at
                    // the first missing one.
                    while (meMessages.containsKey(firstMsgOffset.me)) {
                        message = meMessages.remove(firstMsgOffset.me);
                        if (message != null) {
                            log("onMessageReceived: publish ME " + firstMsgOffset.me);

                            publish(message);
                            firstMsgOffset.me++;
                        }
                    }
                }
                break;

            case HI:
                synchronized (hiMessages) {
                    // Same rules as ME, but an offset is given up only on the fourth early arrival
                    // since the last reset. Example: with 20 expected, arrivals 21, 22, 23, 24
                    // give up 20 when 24 comes, then 21 to 24 are published.
                    if (offset > firstMsgOffset.hi) {
                        hiGapCount++;
                        if (hiGapCount > 3) {
                            hiMaxOffset = firstMsgOffset.hi;
                            firstMsgOffset.hi++;
                        }
                    } else if (offset == firstMsgOffset.hi) {
                        hiGapCount = 0;
                    }

                    hiMessages.put(offset, message);

                    log("onMessageReceived: put HI " + offset + " mFirstMsgOffset.hi: " + firstMsgOffset.hi);
                    while (hiMessages.containsKey(firstMsgOffset.hi)) {
                        message = hiMessages.remove(firstMsgOffset.hi);
                        if (message != null) {
                            log("onMessageReceived: publish HI " + firstMsgOffset.hi);

                            publish(message);
                            firstMsgOffset.hi++;
                        }
                    }
                }
                break;
        }
    }

    private void drainPendingQueue() {
        // The drain and the ready flag share the lock that queueOrSend uses, so no message can be
        // queued after the drain ends but before ready turns true.
        synchronized (pendingQueue) {
            Message2 msg;
            while ((msg = pendingQueue.poll()) != null) {
                sendMessage(msg);
            }

            ready = true;
        }
    }

    private void parseMessageFile(final NetworkMessage.Priority priority, final long offset, final File file) {
        // Runs on pollingExecutor rather than AsyncTask's default serial executor, so several
        // files parse at once.
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                String json = null;
                Long msgParsingCost = System.nanoTime();
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    json = new String(buffer, "UTF-8");
                } catch (IOException e) {
                    Log.debugThrowable("LivePollingMessenger", "", e);
                } finally {
                    IO.closeQuietly(in);
                }

                log("Got json message " + priority.value() + " " + offset + " " + json);

                boolean r = true;
                try {
                    // If parse rejects the text, the message is not delivered. The download
                    // counted as a success, so for ME and HI that offset stays missing until the
                    // gap rule gives it up.
                    onMessageReceived(priority, offset, IncomingMessage.parse(json));
                } catch (InvalidObjectException e) {
                    Log.warn("LivePollingMessenger", "Ignoring " + e.getMessage() + ": " + json);
                    r = false;
                } finally {
                    // The file is deleted on both paths.
                    FileUtils2.delete(file);
                    // Converts nanoseconds to milliseconds, for example 2,500,000 ns logs 2.5ms.
                    log("publish " + priority.value() + " " + offset + " need: " + ((System.nanoTime() - msgParsingCost) / 1000000.0) + "ms");
                }

                return r;
            }

        }.executeOnExecutor(pollingExecutor);
    }

    public void queueOrSend(Message2 msg) {
        Class<? extends Message2> clazz = msg.getClass();
        // The type is checked before the message is either queued or sent.
        MessageTypes.validateType(clazz);

        // The volatile read skips the lock once ready is set. The recheck inside the lock covers a
        // drain that finished in between.
        if (!ready) {
            synchronized (pendingQueue) {
                if (!ready) {
                    // not ready yet: keep the message until polling starts
                    pendingQueue.add(msg);
                    return;
                }
            }
        }

        sendMessage(msg);
    }

    private ListenableFuture<Message.BaseResponse> sendMessage(final Message2 message) {
        // Completed only when a non-null response comes back.
        final SettableFuture<Message.BaseResponse> future = SettableFuture.create();
        new AsyncTask<Object, Object, Message.BaseResponse>() {
            @Override
            protected Message.BaseResponse doInBackground(Object... params) {
                try {
                    // get2 blocks this worker until the server replies; with one sendExecutor
                    // thread, the next send waits for it.
                    return NetworkMessage.sendMessage(
                            NetworkManager.initResponse.message.sendMessage,
                            liveId,
                            MessageTypes.getTypeName(message.getClass()),
                            message).setNext(new PromisedTask<Message.BaseResponse, Void, Message.BaseResponse>() {
                        @Override
                        public Message.BaseResponse doWork(Message.BaseResponse response) {
                            log("sendMsg:\ufffd@" + message);
                            return response;
                        }
                    }).get2();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                    Log.debugThrowable("LivePollingMessenger", "", e);
                } catch (ExecutionException | CancellationException e) {
                    Log.debugThrowable("LivePollingMessenger", "", e);
                }

                // On any failure null is returned, so the future stays uncompleted, though the
                // message is still shown in the debug view.
                return null;
            }

            @Override
            protected void onPostExecute(Message.BaseResponse resp) {
                super.onPostExecute(resp);
                if (resp != null) {
                    future.set(resp);
                }

                // show sent messages in the debug view
                final Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null && DaltaRexPrefs.isDeveloperShowPlayerStatusView()) {
                    // Skipped until attachToActivity has been called, and once the activity is
                    // gone.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LivePollingMessenger.this.debugScrollView.setVisibility(View.VISIBLE);
                            Date now = new Date();
                            // SimpleDateFormat is not thread-safe and this instance is static, so
                            // formatting is serialized on it.
                            synchronized (timestampFormat) {
                                debugTextView.setText(debugTextView.getText() + "\n" + "[" + timestampFormat.format(now) + "] " + message);
                                // The scroll is posted so it runs after the text view has taken
                                // the new line.
                                debugScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        debugScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        }
                    });
                }


            }
        }.executeOnExecutor(sendExecutor);
        return future;
    }

    public void attachToActivity(WeakReference<Activity> weakActivity) {
        activityRef = weakActivity;
        // Needs the activity still alive, since get() is dereferenced directly.
        debugTextView = (TextView) weakActivity.get().findViewById(ViewIds.layout_debug_text);
        debugScrollView = (ScrollView) activityRef.get().findViewById(ViewIds.layout_debug_scrollview);
    }

    /**
     * Posts a fetch of one offset after 500 ms. Each runnable is kept in a per-priority field so
     * stopPolling can remove it.
     */
    private synchronized void schedulePolling(final NetworkMessage.Priority priority, final long offset) {
        switch (priority) {
            case HI:
                // Each call replaces the field, so only the newest task per priority is kept;
                // older pending ones are cleared by removeCallbacksAndMessages in stopPolling.
                hiPollTask = new Runnable() {
                    @Override
                    public void run() {
                        log("startPolling hi " + offset);
                        fetchMessage(priority, offset);
                    }
                };

                handler.postDelayed(hiPollTask, 500);
                break;

            case ME:
                mePollTask = new Runnable() {
                    @Override
                    public void run() {
                        log("startPolling me " + offset);
                        fetchMessage(priority, offset);
                    }
                };

                handler.postDelayed(mePollTask, 500);
                break;

            case LO:
                loPollTask = new Runnable() {
                    @Override
                    public void run() {
                        log("startPolling lo " + offset);
                        fetchMessage(priority, offset);
                    }
                };

                handler.postDelayed(loPollTask, 500);
                break;
        }
    }

    private synchronized void stopPolling() {
        // Logged before canPolling turns false, since log drops every line afterwards.
        log("stopPolling! Set mCanPolling false");
        // Cleared first, so download callbacks that finish after this point request nothing more.
        canPolling = false;

        NetworkManager manager = NetworkManager.INSTANCE;
        manager.cancelHighPriorityDownloads();
        manager.cancelAllDownloads();
        handler.removeCallbacks(loPollTask);
        handler.removeCallbacks(mePollTask);
        handler.removeCallbacks(hiPollTask);

        // remove all polling message
        handler.removeCallbacksAndMessages(null);
        // Buffered messages waiting for a gap are discarded.
        loMessages.clear();
        meMessages.clear();
        hiMessages.clear();
    }

    @Override
    public void close() {
        log("close LivePollingMessenger:" + liveId);

        // Stops polling before closing the logger so the stop line is written. Afterwards log
        // returns early, so late callbacks never write to the closed logger.
        stopPolling();
        if (logger != null) {
            logger.close();
        }
        super.close();
    }
}
