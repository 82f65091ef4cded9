/*
 * Models a video consultation call's lifecycle as a chain of states, each offering next(), leave()
 * and updateMedia() as futures. A caller holds one State at a time and replaces it with whatever
 * the returned future yields. WaitingState polls the server each second until the call is accepted
 * and yields an InCallState, which polls until the call has ended and yields the shared
 * disposedState. Each BaseState owns a HandlerThread and a 20 s Deadline, both started in its
 * constructor; next() releases that thread on moving on, and leave() releases it, may tell the
 * server, and yields disposedState. CallInfo carries the call's identifiers and secrets.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.PromisedTask;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.futures.FutureCallbacks;

import javax.annotation.Nullable;

public final class MeetingStates {
    /**
     * Placeholder held before any call exists: getCallInfo gives null, and leave, next and
     * updateMedia all fail at once with "INITIAL_STATE", so a caller cannot move out of it through
     * these methods.
     */
    public static final State initialState = new State() {
        @Override
        public CallInfo getCallInfo() {
            return null;
        }

        @Override
        public ListenableFuture<State> leave(boolean tellServer, DoNetworkCall.Products product, String reason) {
            return Futures.immediateFailedFuture(new RuntimeException("INITIAL_STATE"));
        }

        @Override
        public ListenableFuture<State> next() {
            return Futures.immediateFailedFuture(new RuntimeException("INITIAL_STATE"));
        }

        @Override
        public ListenableFuture<Integer> updateMedia(boolean audio, boolean video) {
            return Futures.immediateFailedFuture(new RuntimeException("INITIAL_STATE"));
        }

        @Override
        public void applyStreamMask(int streamMask) {
        }

        @Override
        public void updateCredentials(String str, String str2) {
        }
    };
    /**
     * Terminal state shared by every ended call. leave and next return this same object, so
     * repeated calls stay here without error, while updateMedia fails with "DISPOSED_STATE"
     * because there is no call to update.
     */
    public static final State disposedState = new State() {
        @Override
        public CallInfo getCallInfo() {
            return null;
        }

        @Override
        public ListenableFuture<State> leave(boolean tellServer, DoNetworkCall.Products product, String reason) {
            return Futures.immediateFuture(MeetingStates.disposedState);
        }

        @Override
        public ListenableFuture<State> next() {
            return Futures.immediateFuture(MeetingStates.disposedState);
        }

        @Override
        public ListenableFuture<Integer> updateMedia(boolean audio, boolean video) {
            return Futures.immediateFailedFuture(new RuntimeException("DISPOSED_STATE"));
        }

        @Override
        public void applyStreamMask(int streamMask) {
        }

        @Override
        public void updateCredentials(String str, String str2) {
        }
    };

    /**
     * Same result as computeMediaMask; BaseState.updateMedia builds the mask it sends through this
     * method.
     */
    public static int mediaMask(boolean audio, boolean video) {
        return computeMediaMask(audio, video);
    }

    // Packs the two media flags into a stream mask
    public static int computeMediaMask(boolean audio, boolean video) {
        // Bit 1 carries audio and bit 4 carries video, matching hasAudio and hasVideo below. For example,
        // (true, true) gives 5 and (false, true) gives 4.
        return (video ? 4 : 0) | (audio ? 1 : 0);
    }

    /**
     * Every transition is asynchronous: leave and next give a future of the state the caller
     * should hold next, and updateMedia gives the mask the server accepted.
     */
    public interface State {
        void applyStreamMask(int streamMask);

        CallInfo getCallInfo();

        ListenableFuture<State> leave(boolean tellServer, DoNetworkCall.Products product, String reason);

        ListenableFuture<State> next();

        ListenableFuture<Integer> updateMedia(boolean audio, boolean video);

        void updateCredentials(String str, String str2);
    }

    public abstract static class BaseState implements State {
        /**
         * The 20000 ms count starts in the constructor, not when next() is called, so a
         * WaitingState's wait is measured from its creation.
         */
        public final Deadline timeout = new Deadline(20000);
        /**
         * Holds subscriptions tied to this state; leave() disposes them all together.
         */
        public final CompositeDisposable disposables = new CompositeDisposable();
        public final CallInfo callInfo;
        /**
         * One thread per state instance; handleMessage2 runs on it, and release() quits it.
         */
        public final HandlerThread worker;
        public final Handler handler;

        public abstract ListenableFuture<Boolean> canGoNext();

        public abstract State nextState();

        public abstract String stateName();

        /**
         * Runs on the worker thread for every message; the default ignores all messages, and
         * CallStatusState overrides it to poll.
         */
        public void handleMessage2(Message message) {
        }

        public final void subscribe(Disposable disposable) {
            this.disposables.add(disposable);
        }

        /**
         * CompositeDisposable.remove also disposes what it removes, so this ends the subscription
         * as well as dropping it.
         */
        public final void unsubscribe(Disposable disposable) {
            this.disposables.remove(disposable);
        }

        /**
         * Does nothing here; no state in this document overrides it.
         */
        @Override
        public void applyStreamMask(int streamMask) {
        }

        public BaseState(CallInfo callInfo) {
            this.callInfo = callInfo;
            // stateName() runs here before the subclass constructor body, so overrides must not
            // rely on subclass fields; those shown return string constants. CallInfo's toString
            // masks its secrets before they reach the log.
            VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + stateName() + "constructor: " + callInfo);
            HandlerThread handlerThread = new HandlerThread("BaseState_worker");
            this.worker = handlerThread;
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", BaseState.this.stateName() + "msg.what: " + message.what);
                    BaseState.this.handleMessage2(message);
                }
            };
            // Deadline.isExpired stays false until start() sets startTime, so starting here is
            // what arms the timeout for CallStatusState polling.
            this.timeout.start();
        }

        @Override
        public ListenableFuture<Integer> updateMedia(boolean audio, boolean video) {
            // A null callInfo fails at once without any network call.
            if (this.callInfo != null) {
                VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + stateName() + "updateMedia");
                final SettableFuture future = SettableFuture.create();
                // For example, audio off and video on sends mask 4; the future then holds 4 so the
                // caller learns which streams the server accepted.
                final int mediaMask = MeetingStates.mediaMask(audio, video);
                DoNetworkCall.updateMedia(this.callInfo.guest, this.callInfo.callId, this.callInfo.callToken, this.callInfo.participantId, this.callInfo.userId, mediaMask).chainTo(new PromisedTask.ResultTask<Void>() {
                    @Override
                    public void onResult(Void result) {
                        VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + BaseState.this.stateName() + "updateMedia success, streamMask: " + mediaMask);
                        future.set(Integer.valueOf(mediaMask));
                    }

                    @Override
                    public void onError(PromisedTask.TaskError taskError) {
                        VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + BaseState.this.stateName() + "Update Media fail, task error: " + taskError);
                        // The server's error is passed through unchanged, so the caller sees the
                        // TaskError itself.
                        future.setException(taskError);
                    }
                });
                return future;
            }
            return Futures.immediateFailedFuture(new RuntimeException("info is null"));
        }

        public final void leaveCall(DoNetworkCall.Products product, String reason) {
            CallInfo callInfo = this.callInfo;
            // TextUtils.isEmpty is true for null or "", so a CallInfo whose id or token was reset
            // by clearIdentifiers sends no request.
            if (callInfo != null && !TextUtils.isEmpty(callInfo.callId) && !TextUtils.isEmpty(this.callInfo.callToken)) {
                VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + stateName() + "LeaveCall");
                // Fire and forget: the outcome is only logged, and no caller waits on it.
                DoNetworkCall.leaveCall(this.callInfo.guest, this.callInfo.callId, this.callInfo.callToken, this.callInfo.participantId, this.callInfo.userId, product, reason).chainTo(new PromisedTask.VoidResultTask<DoNetworkCall.LeaveCallSummary>() {
                    @Override
                    public void onResult(DoNetworkCall.LeaveCallSummary leaveCallSummary) {
                        VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + BaseState.this.stateName() + "LeaveCall success: " + BaseState.this.callInfo.callId + ", " + CallInfo.mask(BaseState.this.callInfo.callToken) + ", " + BaseState.this.callInfo.participantId + ", " + BaseState.this.callInfo.userId);
                    }

                    @Override
                    public void onError(PromisedTask.TaskError taskError) {
                        VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + BaseState.this.stateName() + "LeaveCall fail: " + taskError);
                    }
                });
            }
        }

        @Override
        public ListenableFuture<State> leave(boolean tellServer, DoNetworkCall.Products product, String reason) {
            VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + stateName() + "dispose");
            // Local teardown comes first, ending subscriptions and the worker thread, so no poll
            // can outlive the leave; the server request after it does not use the worker.
            this.disposables.dispose();
            release();
            if (tellServer) {
                leaveCall(product, reason);
            }
            // Resolves at once with disposedState, without waiting for the leaveCall request to
            // finish.
            return Futures.immediateFuture(MeetingStates.disposedState);
        }

        @Override
        public final ListenableFuture<State> next() {
            VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + stateName() + "actionBeforeGoNext");
            final SettableFuture future = SettableFuture.create();
            FutureCallbacks.addCallbackOn(canGoNext(), new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean canGo) {
                    if (canGo == null || !canGo.booleanValue()) {
                        VideoConsultationUtility.Logger2.logError("PfMeetingStates", "[LIFECYCLE]" + BaseState.this.stateName() + "actionBeforeGoNext error");
                        future.setException(new RuntimeException("error"));
                        return;
                    }
                    VideoConsultationUtility.Logger2.logInfo("PfMeetingStates", "[LIFECYCLE]" + BaseState.this.stateName() + "actionBeforeGoNext success");
                    // Releasing before nextState() stops this state's worker before the next
                    // state's constructor starts its own HandlerThread.
                    BaseState.releaseState(BaseState.this);
                    future.set(BaseState.this.nextState());
                }

                @Override
                public void onFailure(@NonNull Throwable th) {
                    future.setException(new RuntimeException(th));
                }
            }, CallingThread.MAIN);
            return future;
        }

        /**
         * Lets the anonymous callback in next() release the enclosing state through a static call.
         */
        public static void releaseState(BaseState state) {
            state.release();
        }

        @Override
        public CallInfo getCallInfo() {
            return this.callInfo;
        }

        /**
         * Pending polls are removed first, so quitSafely has none left to deliver. A network
         * callback that posts later finds the looper quit, and Android drops that message.
         */
        public final void release() {
            this.handler.removeCallbacksAndMessages(null);
            this.worker.quitSafely();
        }

        @Override
        public void updateCredentials(String str, String str2) {
        }
    }

    /**
     * A state that asks the server where its call stands, each second on its worker, until the call
     * reaches the status it waits for (canGoNext gives true); a call that ended first, or a waiting
     * call whose deadline passed, gives false.
     */
    public abstract static class CallStatusState extends BaseState {
        /**
         * Settled once, by the first poll outcome, a timeout or a network error; later polls see
         * it done and stop.
         */
        public final SettableFuture<Boolean> reached = SettableFuture.create();
        /** The server's last answer (who answered the call, once it is accepted). */
        public DoNetworkCall.CallStatus callStatus;

        public CallStatusState(CallInfo callInfo) {
            super(callInfo);
        }

        /** The status next() waits for. */
        public abstract String awaitedStatus();

        /**
         * Default: polling never times out. Only WaitingState overrides this to true, so
         * InCallState waits without limit.
         */
        public boolean expires() {
            return false;
        }

        @Override
        public ListenableFuture<Boolean> canGoNext() {
            // Starts the polling loop on the worker. Each call posts another message, so calling
            // again before reached is done runs a second chain of polls beside the first.
            this.handler.sendEmptyMessage(1);
            return this.reached;
        }

        @Override
        public void handleMessage2(Message message) {
            // handleMessage2 ignores message.what, so this check is the only thing that ends the
            // loop once reached is set.
            if (this.reached.isDone()) {
                return;
            }
            // The deadline is checked only as each poll starts. For example, if a WaitingState is
            // created at t=0 and a poll begins at t=20.5 s, it sees more than 20000 ms passed and
            // gives false without asking the server.
            if (expires() && this.timeout.isExpired()) {
                this.reached.set(false);
                return;
            }
            // callInfo must be non-null here, since its callId and token are read without a check.
            DoNetworkCall.getCallStatus(this.callInfo.callId, this.callInfo.callToken).chainTo(new PromisedTask.ResultTask<DoNetworkCall.CallStatus>() {
                @Override
                public void onResult(DoNetworkCall.CallStatus callStatus) {
                    CallStatusState.this.callStatus = callStatus;
                    // The awaited status is tested before "ended", so InCallState, which awaits
                    // "ended", gets true rather than the false that "ended" means for a waiting
                    // call.
                    if (awaitedStatus().equals(callStatus.getStatus())) {
                        CallStatusState.this.reached.set(true);
                    } else if ("ended".equals(callStatus.getStatus())) {
                        CallStatusState.this.reached.set(false);
                    } else {
                        // Any other status schedules the next poll one second later on the same
                        // worker, which keeps the loop going until one of the cases above settles
                        // reached.
                        CallStatusState.this.handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }

                @Override
                public void onError(PromisedTask.TaskError taskError) {
                    // A network error fails reached at once with no retry; next() then fails with
                    // a RuntimeException wrapping it.
                    CallStatusState.this.reached.setException(taskError);
                }
            });
        }
    }

    /**
     * The caller's call, put up for the brand (createCall), until a BA answers it: next() gives the
     * call itself. Unanswered within the state's deadline, next() fails.
     */
    public static final class WaitingState extends CallStatusState {
        public WaitingState(CallInfo callInfo) {
            super(callInfo);
        }

        @Override
        public String stateName() {
            return "[Waiting]";
        }

        @Override
        public String awaitedStatus() {
            return "accepted";
        }

        /**
         * Makes the base deadline apply: a call still not accepted after its first poll past 20 s
         * yields false.
         */
        @Override
        public boolean expires() {
            return true;
        }

        @Override
        public State nextState() {
            // The new state keeps the same CallInfo but starts its own worker thread and its own
            // 20 s deadline.
            return new InCallState(this.callInfo);
        }
    }

    /** Both sides are in the call: next() comes when the call ended at the server (the other side left). */
    public static final class InCallState extends CallStatusState {
        public InCallState(CallInfo callInfo) {
            super(callInfo);
        }

        @Override
        public String stateName() {
            return "[InCall]";
        }

        @Override
        public String awaitedStatus() {
            return "ended";
        }

        /**
         * Reached only after the server reports "ended", so it moves straight to disposedState
         * without a leaveCall request.
         */
        @Override
        public State nextState() {
            return MeetingStates.disposedState;
        }
    }

    /**
     * Immutable snapshot of one call's identifiers and credentials, built only through Builder; to
     * change a field, copy it with Builder(CallInfo), set the field and build again.
     */
    public static final class CallInfo {
        public final String accountToken;
        public final String brandId;
        public final String brandIds;
        public final String callId;
        public final String callToken;
        public final int joinType;
        public final String msgDownloadUrl;
        public final DoNetworkCall.MsgOffset msgOffset;
        public final int participantId;
        public final long userId;
        public final String stunPassword;
        public final String fingerprint;
        public final String joinToken;
        public final String specificCalleeId;
        public final boolean guest;

        @Override
        public String toString() {
            // The account token, call token, STUN password and join token go through mask; the
            // other fields are logged as they are.
            return "accountToken:" + mask(this.accountToken) + ", callId:" + this.callId + ", callToken:" + mask(this.callToken) + ", participantId:" + this.participantId + ", brandId:" + this.brandId + ", joinType:" + this.joinType + ", msgDownloadUrl:" + this.msgDownloadUrl + ", msgOffset:" + this.msgOffset + ",userId:" + this.userId + ",brandIds:" + this.brandIds + ",stunPwd:" + mask(this.stunPassword) + ",fingerprint:" + this.fingerprint + "joinToken:" + mask(this.joinToken) + "specificCalleeId:" + this.specificCalleeId + "isGuest:" + this.guest;
        }

        // Hides a secret value in log output
        private static String mask(String value) {
            // A null stays null and any other value becomes "***", so a log shows whether a secret
            // was set but never its content.
            return value == null ? null : "***";
        }

        /**
         * Copies each of the 15 builder fields once, so later changes to the builder do not reach
         * the built CallInfo.
         */
        public CallInfo(Builder builder) {
            this.accountToken = Builder.getAccountToken(builder);
            this.callId = Builder.getCallId(builder);
            this.callToken = Builder.getCallToken(builder);
            this.participantId = Builder.getParticipantId(builder);
            this.brandId = Builder.getBrandId(builder);
            this.joinType = Builder.getJoinType(builder);
            this.msgDownloadUrl = Builder.getMsgDownloadUrl(builder);
            this.msgOffset = Builder.getMsgOffset(builder);
            this.userId = Builder.getUserId(builder);
            this.brandIds = Builder.getBrandIds(builder);
            this.stunPassword = Builder.getStunPassword(builder);
            this.fingerprint = Builder.getFingerprint(builder);
            this.joinToken = Builder.getJoinToken(builder);
            this.specificCalleeId = Builder.getSpecificCalleeId(builder);
            this.guest = Builder.isGuest(builder);
        }

        /**
         * Mutable, with public fields and chained setters; a new Builder() starts every field at
         * null, 0 or false.
         */
        public static class Builder {
            public String accountToken;
            public String brandId;
            public String brandIds;
            public String callId;
            public String callToken;
            public String fingerprint;
            public boolean guest;
            public String joinToken;
            public int joinType;
            public String msgDownloadUrl;
            public DoNetworkCall.MsgOffset msgOffset;
            public int participantId;
            public String specificCalleeId;
            public String stunPassword;
            public long userId;

            public static String getAccountToken(Builder builder) {
                return builder.accountToken;
            }

            public static String getBrandId(Builder builder) {
                return builder.brandId;
            }

            public static String getBrandIds(Builder builder) {
                return builder.brandIds;
            }

            public static String getCallId(Builder builder) {
                return builder.callId;
            }

            public static String getCallToken(Builder builder) {
                return builder.callToken;
            }

            public static String getFingerprint(Builder builder) {
                return builder.fingerprint;
            }

            public static String getJoinToken(Builder builder) {
                return builder.joinToken;
            }

            public static int getJoinType(Builder builder) {
                return builder.joinType;
            }

            public static String getMsgDownloadUrl(Builder builder) {
                return builder.msgDownloadUrl;
            }

            public static DoNetworkCall.MsgOffset getMsgOffset(Builder builder) {
                return builder.msgOffset;
            }

            public static int getParticipantId(Builder builder) {
                return builder.participantId;
            }

            public static String getSpecificCalleeId(Builder builder) {
                return builder.specificCalleeId;
            }

            public static String getStunPassword(Builder builder) {
                return builder.stunPassword;
            }

            public static long getUserId(Builder builder) {
                return builder.userId;
            }

            public static boolean isGuest(Builder builder) {
                return builder.guest;
            }

            public CallInfo build() {
                return new CallInfo(this);
            }

            public Builder() {
            }

            public Builder setCallId(String callId) {
                this.callId = callId;
                return this;
            }

            public Builder setCallToken(String callToken) {
                this.callToken = callToken;
                return this;
            }

            public Builder setParticipantId(int participantId) {
                this.participantId = participantId;
                return this;
            }

            public Builder setBrandId(String brandId) {
                this.brandId = brandId;
                return this;
            }

            public Builder setAccountToken(String accountToken) {
                this.accountToken = accountToken;
                return this;
            }

            public Builder setJoinType(int joinType) {
                this.joinType = joinType;
                return this;
            }

            public Builder setMsgDownloadUrl(String msgDownloadUrl) {
                this.msgDownloadUrl = msgDownloadUrl;
                return this;
            }

            public Builder setMsgOffset(DoNetworkCall.MsgOffset msgOffset) {
                this.msgOffset = msgOffset;
                return this;
            }

            public Builder setUserId(long userId) {
                this.userId = userId;
                return this;
            }

            public Builder setBrandIds(String brandIds) {
                this.brandIds = brandIds;
                return this;
            }

            public Builder setGuest(boolean guest) {
                this.guest = guest;
                return this;
            }

            public Builder setStunPassword(String stunPassword) {
                this.stunPassword = stunPassword;
                return this;
            }

            public Builder setFingerprint(String fingerprint) {
                this.fingerprint = fingerprint;
                return this;
            }

            public Builder setJoinToken(String joinToken) {
                this.joinToken = joinToken;
                return this;
            }

            public Builder setSpecificCalleeId(String specificCalleeId) {
                this.specificCalleeId = specificCalleeId;
                return this;
            }

            /**
             * The call id, token, brand id and participant id are reset only when clear is true. The
             * account token, user id and all other fields are kept.
             */
            public Builder clearIdentifiers(boolean clear) {
                // Reset to empty strings rather than null; BaseState.leaveCall treats both the
                // same and skips the server request for such a call.
                if (clear) {
                    this.callId = "";
                    this.callToken = "";
                    this.brandId = "";
                    this.participantId = 0;
                }
                return this;
            }

            /**
             * Copies all 15 fields of an existing CallInfo, so build() with no setter calls gives
             * an equal copy.
             */
            public Builder(CallInfo callInfo) {
                this.accountToken = callInfo.accountToken;
                this.callId = callInfo.callId;
                this.callToken = callInfo.callToken;
                this.participantId = callInfo.participantId;
                this.brandId = callInfo.brandId;
                this.joinType = callInfo.joinType;
                this.msgDownloadUrl = callInfo.msgDownloadUrl;
                this.msgOffset = callInfo.msgOffset;
                this.userId = callInfo.userId;
                this.brandIds = callInfo.brandIds;
                this.stunPassword = callInfo.stunPassword;
                this.fingerprint = callInfo.fingerprint;
                this.joinToken = callInfo.joinToken;
                this.specificCalleeId = callInfo.specificCalleeId;
                this.guest = callInfo.guest;
            }
        }
    }

    /**
     * Reads the bit computeMediaMask sets for audio, and other bits are ignored. For example, mask
     * 5 gives true and mask 4 gives false.
     */
    public static boolean hasAudio(int mask) {
        return (mask & 1) > 0;
    }

    /**
     * Reads the video bit, 4. For example, mask 5 or 4 gives true and mask 1 gives false.
     */
    public static boolean hasVideo(int mask) {
        return (mask & 4) > 0;
    }

    /**
     * Measures elapsed wall-clock time from start(). A startTime of 0 means not started, so such a
     * deadline never expires.
     */
    public static class Deadline {
        public long startTime;
        public final long timeoutMillis;

        public Deadline(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        public boolean isExpired() {
            // The test is strict: with a 20000 ms timeout started at time T, it is still false at
            // T+20000 and true from T+20001.
            return this.startTime != 0 && System.currentTimeMillis() - this.startTime > this.timeoutMillis;
        }

        public void start() {
            // Uses System.currentTimeMillis, so a change to the device clock shifts when isExpired
            // turns true.
            this.startTime = System.currentTimeMillis();
        }
    }
}
