/*
 * Receives chat messages for a video consultation by repeatedly downloading numbered message files
 * from a base URL and publishing them in offset order, and sends outgoing messages through a
 * network call. init stores the call info, sends the messages that sendMessage queued before it,
 * and starts two parallel HI download chains through initPolling. Each successful download
 * requests the next offset, and each failed one is retried after 500 ms through startPolling.
 * Downloaded files are parsed on a thread pool, so they reach onMessageReceived out of order; a
 * sorted buffer holds them until the expected offset arrives or is skipped. stopPolling, close and
 * restartPolling cancel downloads, scheduled retries, buffered packs and the futures of queued
 * unsent messages.
 */
package app.msgpack;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.MeetingStates;

import chat.message.Message2;
import chat.message.MessageTypes;

import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.PairCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import download.DownloadRequest;
import app.util.FileUtils2;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import chat.IncomingMessage;
import schedulers.SchedulerProvider;
import messaging.BaseMessenger;
import io.reactivex.Completable;
import schedulers.IoScheduler;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import app.ui.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Queue;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkManager;
import ycl.daltarex.model.network.NetworkMessage;

public class PriraLinPollingMessenger extends BaseMessenger {
    /**
     * Counts HI arrivals beyond the expected offset since the expected one last arrived or was
     * skipped; it is static, so every instance shares one count, and once it passes 3 the expected
     * offset is skipped.
     */
    public static int streak = 0;
    private static final String TAG = "PriraLinPollingMessenger";
    /**
     * Runs the AsyncTasks of parseMessageFile, up to 20 at once, so parsed packs can finish in a
     * different order than they were downloaded.
     */
    public static final Executor defaultExecutor = PfThreadPoolExecutor.newFixedThreadPool(20, ThreadFactories.named("DEFAULT_EXECUTOR"));
    /**
     * A single thread, so sends run one at a time.
     */
    public static final Executor sendMsgExecutor = PfThreadPoolExecutor.newFixedThreadPool(1, ThreadFactories.named("SEND_MSG_EXECUTOR"));
    public volatile boolean canPolling; //检查还长轮询在不在
    /**
     * Highest HI offset requested so far; both download chains advance it with a pre-increment, so
     * each new request takes the next unused offset.
     */
    public volatile DoNetworkCall.MsgOffset msgOffset;
    public Runnable pollingRunnable;
    /**
     * Offset most recently given up on by onMessageReceived; a failed download at or below it is
     * not retried. The initial -1 lets every non-negative offset be retried.
     */
    public volatile long skipOffset = -1;
    /**
     * Set to true only in flushPending; until then sendMessage queues into pendingMessages,
     * because sendMessageNow reads joinInfo.
     */
    public volatile boolean sendReady;

    public MeetingStates.CallInfo joinInfo;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the messenger; it carries the delayed retries.
     */
    public final Handler handler = new Handler();
    /**
     * Messages and their futures queued before init; queuing, draining and cancelling all lock on
     * this queue.
     */
    public final Queue<Pair<Message2, SettableFuture<Void>>> pendingMessages = new ArrayDeque<>();
    // next HI offset to be published
    public volatile Live.MessageOffset firstMsgOffset;
    /**
     * Packs that arrived ahead of firstMsgOffset.hi, keyed by offset; onMessageReceived also locks
     * on it so that skipping, inserting and draining happen as one unit.
     */
    public final SortedMap<Long, MessagePack> messageBuffer = Collections.synchronizedSortedMap(new TreeMap<>());
    public String baseUrl;
    public final PairCallback netManager = DoNetworkManager.getLogger();

    public synchronized ListenableFuture<Void> sendMessage(Message2 message) {
        SettableFuture<Void> f = SettableFuture.create();
        Pair<Message2, SettableFuture<Void>> pair = new Pair<>(message, f);
        // The check is repeated under the pendingMessages lock so a message cannot be queued after
        // flushPending has drained the queue and set sendReady, where it would never be sent.
        if (!sendReady) {
            synchronized (pendingMessages) {
                if (!sendReady) {
                    pendingMessages.add(pair);
                    return f;
                }
            }
        }
        sendMessageNow(pair);
        return f;
    }

    /**
     * Blocks on get2 on sendMsgExecutor, then completes the future on the main thread: set(null)
     * on success, or a toast, a warning and setException on failure.
     */
    public final void sendMessageNow(Pair<Message2, SettableFuture<Void>> pair) {
        VideoConsultationUtility.Logger2.logError(TAG, "sendMsg");
        final Message2 message = pair.first;
        final SettableFuture<Void> future = pair.second;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                DoNetworkCall.sendMessage(joinInfo.guest, joinInfo.callId, joinInfo.callToken, joinInfo.participantId, joinInfo.userId, MessageTypes.getTypeName(message.getClass()), MessageTypes.GSON.toJson(message)).get2();
            }
        }).subscribeOn(IoScheduler.from(sendMsgExecutor))
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        VideoConsultationUtility.Logger2.logError(TAG, "send message succeed: " + String.valueOf(message));
                        future.set(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastHelper.show5("send message failed: " + throwable + "\nmessage:" + String.valueOf(message));
                        VideoConsultationUtility.Logger2.logWarning(TAG, "send message failed: " + throwable + "\nmessage:" + String.valueOf(message));
                        future.setException(throwable);
                    }
                });
    }

    /**
     * Example: with msgOffset.hi = 10, offsets 10 and 11 are fetched, the loop leaves hi at 12 and
     * the decrement sets it to 11, so the next success in either chain requests 12; firstMsgOffset
     * starts at 10, the first offset to publish.
     */
    public final void initPolling(DoNetworkCall.MsgOffset msgOffset) {
        this.msgOffset = msgOffset;
        canPolling = true;
        log("initJoinRoomPolling onSuccess! Set mCanPolling true");

        firstMsgOffset = new Live.MessageOffset();
        firstMsgOffset.hi = this.msgOffset.hi;
        // start two HI downloads in parallel, then leave msgOffset.hi at the last requested offset
        for (int i = 0; i < 2; i++) {
            fetchMessage(NetworkMessage.Priority.HI, this.msgOffset.hi++);
        }
        this.msgOffset.hi--;
    }

    /**
     * Only HI does anything here. The new runnable replaces pollingRunnable, so removeCallbacks in
     * stopPolling removes only the latest one, and removeCallbacksAndMessages(null) clears the
     * rest.
     */
    public final synchronized void startPolling(NetworkMessage.Priority priority, final long offset) {
        switch (priority) {
            case HI:
                pollingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        log("startPolling hi " + offset);
                        fetchMessage(NetworkMessage.Priority.HI, offset);
                    }
                };
                handler.postDelayed(pollingRunnable, 500);
                break;
        }
    }

    /**
     * canPolling is cleared first so that callbacks of downloads still finishing neither start new
     * fetches nor schedule retries.
     */
    public final synchronized void stopPolling() {
        log("stopPolling! Set mCanPolling false");
        canPolling = false;

        NetworkManager.INSTANCE.cancelHighPriorityDownloads();
        NetworkManager.INSTANCE.cancelAllDownloads();
        handler.removeCallbacks(pollingRunnable);
        handler.removeCallbacksAndMessages(null);
        messageBuffer.clear();
        synchronized (pendingMessages) {
            for (Pair<Message2, SettableFuture<Void>> pair : pendingMessages) {
                pair.second.cancel(false);
            }
            pendingMessages.clear();
        }
    }

    @Override
    public void close() {
        log("close PriraLinPollingMessenger: " + (joinInfo == null ? "never init." : joinInfo.callId));
        stopPolling();
        super.close();
    }

    /**
     * Drops the message whenever canPolling is false, which includes before initPolling and after
     * stopPolling.
     */
    public final synchronized void log(String msg) {
        if (!canPolling)
            return;
        if (netManager != null)
            netManager.onAdd(TAG, "Debug Log:" + msg);
    }

    /**
     * Downloads one offset from baseUrl/priority/offset into a cache file named the same way. Each
     * call continues its chain: a success fetches the next unused offset, and a failure schedules
     * a retry through startPolling.
     */
    public final void fetchMessage(final NetworkMessage.Priority priority, final long offset) {
        final File dstFile = new File(NetworkManager.getCacheDirPath() + File.separator + TAG + File.separator + priority.value() + File.separator + offset);
        // Parent directories and an empty destination file are created before the download; a
        // failure to create the file is only logged.
        new File(dstFile.getParent()).mkdirs();
        try {
            dstFile.createNewFile();
        } catch (IOException e) {
            VideoConsultationUtility.Logger2.logInfo(TAG, "" + e);
        }

        log("fetchMessage start! " + priority.value() + " " + offset);

        final DownloadRequest request = new DownloadRequest(URI.create(baseUrl + File.separator + priority.value() + File.separator + offset),
                dstFile, 10000, 10000);
        // HI requests use downloadHighPriority, which stopPolling cancels with
        // cancelHighPriorityDownloads.
        final ListenableFuture<File> f = priority == NetworkMessage.Priority.HI ? NetworkManager.INSTANCE.downloadHighPriority(request) : NetworkManager.INSTANCE.download(request);
        FutureCallbacks.addCallback(f, new DefaultFutureCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                log("fetchMessage got: " + result.getAbsolutePath());
                //异步解析结果
                try {
                    parseMessageFile(priority, offset, result);
                } catch (Throwable t) {
                    log("parseResult(priority, msgOffset, result) priority=" + String.valueOf(priority) + " msgOffset=" + offset + " result=" + result + " " + t);
                } finally {
                    // Runs even when parsing throws, so one bad file does not end the chain;
                    // parsing itself finishes later on defaultExecutor.
                    if (canPolling) {
                        switch (priority) {
                            case HI:
                                // Takes the next unused offset rather than offset + 1, because the
                                // other chain may already have requested offset + 1.
                                fetchMessage(priority, ++msgOffset.hi);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                log("Download failure: " + priority.value() + " " + offset + " " + t.getMessage());
                try {
                    FileUtils2.deleteRecursive(dstFile);
                } catch (Throwable e) {
                    log("FileUtils.deleteRecursive(dstFile) dstFile=" + String.valueOf(dstFile) + " " + e);
                } finally {
                    if (canPolling) {
                        switch (priority) {
                            case HI:
                                // retry the same offset, unless it has already been skipped
                                if (offset > skipOffset) {
                                    startPolling(priority, offset);
                                } else {
                                    // onMessageReceived has already given up on this offset, so
                                    // the chain moves to a fresh offset instead of retrying it,
                                    // and streak is reset.
                                    startPolling(priority, ++msgOffset.hi);
                                    streak = 0;
                                }
                                break;
                        }
                    }
                }
            }

            @Override
            public void cleanup() {
                log("fetchMessage onFinish " + priority.value() + " " + offset);
            }
        });
    }

    /**
     * Without a download URL nothing starts and queued messages stay queued. joinInfo is set
     * before flushPending because sendMessageNow reads it, and baseUrl is set before initPolling
     * because fetchMessage builds request URIs from it.
     */
    public void init(MeetingStates.CallInfo msgInfo) {
        if (msgInfo == null || TextUtils.isEmpty(msgInfo.msgDownloadUrl)) {
            DoNetworkManager.getLogger().onRemove(TAG, "initJoinRoomPolling failed! info: " + msgInfo);
            ToastHelper.show5("initJoinRoomPolling failed!" + msgInfo);
            return;
        }
        this.joinInfo = msgInfo;
        netManager.onAdd(TAG, "start PriraLinPollingMessenger: " + joinInfo.callId);

        flushPending();
        this.baseUrl = msgInfo.msgDownloadUrl;
        initPolling(msgInfo.msgOffset);
    }

    /**
     * A null pack is ignored. Example with expected offset 5: packs 6, 7 and 8 raise streak to 3
     * and are buffered; pack 9 makes it 4, so 5 becomes skipOffset and the expected offset becomes
     * 6, and the drain then publishes 6 to 9 and leaves firstMsgOffset.hi at 10.
     */
    public final void onMessageReceived(
            NetworkMessage.Priority priority,
            long offset,
            MessagePack pack) {
        if (pack == null) {
            return;
        }
        switch (priority) {
            case HI:
                // Messages are published strictly in offset order. If more than 3 later
                // offsets arrive while the expected one is missing, the missing offset is skipped.
                synchronized (messageBuffer) {
                    if (offset > firstMsgOffset.hi) {
                        if (++streak > 3) {
                            skipOffset = firstMsgOffset.hi;
                            ++firstMsgOffset.hi;
                            streak = 0;
                        }
                    } else if (offset == firstMsgOffset.hi) {
                        streak = 0;
                    }
                    // Offsets below the expected one were already published or skipped, so late
                    // duplicates are discarded.
                    if (offset >= firstMsgOffset.hi) {
                        messageBuffer.put(offset, pack);
                    }
                    log("onMessageReceived: put HI " + offset + " mFirstMsgOffset.hi: " + firstMsgOffset.hi);

                    // Publishes each contiguous buffered offset starting at the expected one; a
                    // gap stops the loop until that offset arrives or is skipped.
                    while (messageBuffer.containsKey(firstMsgOffset.hi)) {
                        MessagePack messagePack = messageBuffer.remove(firstMsgOffset.hi);
                        log("onMessageReceived: publish HI " + firstMsgOffset.hi);
                        if (messagePack != null) {
                            dispatchMessages(messagePack);
                        }
                        ++firstMsgOffset.hi;
                    }
                }
                break;
        }
    }

    /**
     * Sends the queued messages in arrival order and sets sendReady under the same lock that
     * sendMessage checks, so no message is queued in between.
     */
    public final void flushPending() {
        synchronized (pendingMessages) {
            Pair<Message2, SettableFuture<Void>> pair;
            while ((pair = pendingMessages.poll()) != null) {
                sendMessageNow(pair);
            }
            sendReady = true;
        }
    }

    /**
     * Reads the whole file on defaultExecutor, decodes it as UTF-8 JSON into a MessagePack and
     * passes it to onMessageReceived, deleting the file in every case. An invalid pack is logged
     * and dropped, and because the chain still moves on, its offset stays missing until later
     * arrivals cause it to be skipped.
     */
    public final void parseMessageFile(
            final NetworkMessage.Priority priority,
            final long offset,
            final File file) {
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object... params) {
                // The time logged at the end covers reading, parsing and publishing.
                Long startTime = System.nanoTime();
                String json = null;
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    json = new String(buffer, "UTF-8");
                } catch (IOException e) {
                    Log.debugThrowable(TAG, "", e);
                }
                log("Got json message " + priority.value() + " " + offset + " " + json);
                try {
                    MessagePack pack = MessagePack.fromJson(json);
                    onMessageReceived(priority, offset, pack);
                    return true;
                } catch (InvalidObjectException e) {
                    Log.warn(TAG, "Ignoring " + e.getMessage() + ": " + json);
                    return false;
                } finally {
                    FileUtils2.deleteRecursive(file);
                    log("publish " + priority.value() + " " + offset + " need: " + ((System.nanoTime() - startTime) / 1000000.0) + "ms");
                }
            }
        }.executeOnExecutor(defaultExecutor);
    }

    /**
     * Publishes the pack's messages in order, except those whose userId matches joinInfo.userId
     * under the != comparison.
     */
    public final void dispatchMessages(final MessagePack pack) {
        for (IncomingMessage m : pack.messages()) {
            if (m.userId != joinInfo.userId) {
                publish(m);
            }
        }
    }

    /**
     * Refused before init, because initPolling needs baseUrl and the call info. stopPolling
     * empties the buffer and cancels downloads before polling resumes from resetMsgOffset.
     * sendReady stays true, so new sends go out at once.
     */
    public synchronized void restartPolling(DoNetworkCall.MsgOffset resetMsgOffset) {
        VideoConsultationUtility.Logger2.logError(TAG, "[restartPolling]");
        if (joinInfo == null) {
            VideoConsultationUtility.Logger2.logWarning(TAG, "Restart failed, can not restart before init");
            return;
        }
        stopPolling();
        initPolling(resetMsgOffset);
    }
}
