/*
 * Joins a live show and turns its system messages into two callbacks, one for show stopped and one
 * for quiz ended. The constructor resets the shared MessageDispatcher singleton and binds it to
 * the activity and to this monitor. It then joins the live on the server and subscribes the
 * dispatcher to the live id once the join response arrives. release() resets the same singleton,
 * so a monitor created later replaces an earlier one's registration.
 */
package ycl.daltarex.pages.live;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import chat.message.SystemMessage;
import app.daltarex.DaltaRexConfig;
import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;
import ycl.socket.msg.HostMessage;

/**
 * To listen Show Stop/Quiz End event
 */
public class LiveEventMonitor implements MessageDispatcher.MessageListener {

    public interface Listener {
        void onLiveStopped();
        void onQuizEnded();
    }

    public Listener listener;

    /**
     * liveId must be a decimal long string, otherwise Long.parseLong throws NumberFormatException.
     * The listener field is assigned after the join starts, and both callbacks check it for null.
     */
    public LiveEventMonitor(Listener listener, Activity activity, @NonNull final String liveId) {
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.reset();
        dispatcher.setActivity(activity);
        dispatcher.setMessageListener(this);

        NetworkLive.joinLive(DaltaRexConfig.requireHost().getAccountToken(), Long.parseLong(liveId)).chainTo(
                new PromisedTask.ResultTask<Live.JoinLiveResponse>() {
                    @Override
                    public void onResult(Live.JoinLiveResponse joinLiveResponse) {
                        // A null join response leaves the dispatcher unsubscribed, so no system
                        // messages arrive for this live.
                        if (joinLiveResponse != null) {
                            dispatcher.subscribe(liveId, joinLiveResponse);
                        }
                    }
                }
        );

        this.listener = listener;
    }

    @Override
    public void onHostMessage(HostMessage hostMessage) {

    }

    @Override
    public void onSystemMessage(SystemMessage systemMessage) {
        final MessageDispatcher.SystemMessageAction action = MessageDispatcher.SystemMessageAction.from(systemMessage.action);

        switch (action) {
            case STOP:
                Log.debug("LiveEventMonitor", getClass().getName() + " onShowStop");
                if (listener != null) {
                    listener.onLiveStopped();
                }
                break;
            case CHANGE_QUIZ_STATE:
                // Only a quiz-state change whose newStatus is exactly "Ended" fires onQuizEnded;
                // other statuses and other actions fall through unhandled.
                if ("Ended".equals(systemMessage.newStatus)) {
                    Log.debug("LiveEventMonitor", getClass().getName() + " onQuizEnd");
                    if (listener != null) {
                        listener.onQuizEnded();
                    }
                }
                break;
        }
    }

    public void release() {
        MessageDispatcher.getInstance().reset();
    }
}
