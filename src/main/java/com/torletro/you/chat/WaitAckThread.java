/*
 * Waits on a background thread until a stream-management ack has arrived for each pending stanza
 * id, or until a timeout scaled by the number of ids runs out, then reports the result. run
 * registers ackCallback with ChatManager and blocks on lock. The callback, called from the chat
 * layer, records each acked id and wakes the waiting thread once the acked count matches the
 * pending count. Afterwards an optional toast or share event reports success or failure, and every
 * group is refreshed. The share and toast setters only take effect if called before start().
 */
package com.torletro.you.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torletro.you.UModuleEventManager;
import com.torletro.you.database.Group;
import com.torletro.you.utility.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.StringResources;
import app.ui.ToastHelper;
import app.util.ResourceUtils;

import org.jivesoftware.smack.packet.StreamMgmt;

/**
 * Registers a stream management listener and waits until every pending stanza id has been acked
 * or the timeout has passed. The listener is unregistered before leaving.
 */
public class WaitAckThread extends Thread {

    public static final String TAG = WaitAckThread.class.getSimpleName();

    /**
     * Per-id wait budget; run multiplies it by the pending count, so three ids allow 30000 ms in
     * total.
     */
    public long timeoutMs = 10000;

    /**
     * Stays null until run starts, so showSendFailToast can only be used from within run.
     */
    public Handler handler;

    public List<Group> groups = new ArrayList<>();

    public List<String> pendingIds = new ArrayList<>();

    public List<String> ackedIds = new ArrayList<>();

    public boolean showToast = false;

    public boolean sharePhoto = false;

    public boolean shareVideo = false;

    public boolean sharePost = false;

    /**
     * Monitor shared by run's wait loop and the ack callback's notifyAll.
     */
    public final Object lock = new Object();

    public StreamMgmtHandler.StreamMgmtListener ackCallback = new StreamMgmtHandler.StreamMgmtListener() {
        @Override
        public boolean handle(StreamMgmt sm) {
            String id;
            if (sm == null) {
                return false;
            } else if ((id = sm.getId()) == null) {
                return false;
            }
            Log.d(TAG, "[WaitAckRunnable] StreamMgmt: " + id);
            String type = sm.getType();
            if (type != null) {
                // A nack returns true without recording the id, so the wait continues until the
                // deadline and the send is reported as failed.
                if (type.equals("nack")) {
                    // send fail
                    return true;
                }
            }
            // The contains checks keep unknown ids and repeated acks from inflating the count that
            // isAllAcked compares.
            if (pendingIds.contains(id) && !ackedIds.contains(id)) {
                ackedIds.add(id);
            }
            if (WaitAckThread.this.isAllAcked()) {
                // Notifying under the same monitor that run waits on lets the waiter wake before
                // its deadline.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
            return true;
        }
    };

    public WaitAckThread(List<Group> groups, List<String> pendingIds) {
        this.groups = groups;
        this.pendingIds = pendingIds;
        ackedIds = new ArrayList<>();
    }

    public final boolean isAllAcked() {
        // Completion is judged by count alone, which relies on ackedIds holding only distinct
        // members of pendingIds.
        return ackedIds.size() == pendingIds.size();
    }

    public void setSharePhoto(boolean sharePhoto) {
        this.sharePhoto = sharePhoto;
    }

    public void setSharePost(boolean sharePost) {
        this.sharePost = sharePost;
    }

    public void setShareVideo(boolean shareVideo) {
        this.shareVideo = shareVideo;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public final void showSendFailToast() {
        // The toast is posted to the main looper, so it is shown on the UI thread rather than on
        // this worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showResText(StringResources.u_warning_fail_to_send);
            }
        });
    }

    public final void showShareSuccessToast(Group firstGroup, int groupSize, boolean addPhotoLog, boolean addVideoLog, boolean addPostLog) {
        final String groupIcon = firstGroup.avatar;
        String groupName = firstGroup.displayName;
        String message = ResourceUtils.formatString(StringResources.u_warning_sucess_share, groupName);
        // Any extra groups are appended as a count; three groups give "<name> +2".
        if (groupSize > 1) {
            message += " +" + (groupSize - 1);
        }

        Map<String, String> msgExtra = new HashMap<>();
        msgExtra.put("status", "showToast");
        msgExtra.put("avatar", groupIcon);
        msgExtra.put("text", message);
        if (addPhotoLog) {
            msgExtra.put("shareType", "photo");
        }
        if (addVideoLog) {
            msgExtra.put("shareType", "video");
        }
        // The share-type checks overwrite one another, so if several flags are set, post beats
        // video and video beats photo.
        if (addPostLog) {
            msgExtra.put("shareType", "post");
        }
        // A group id is attached only when exactly one group was shared to.
        if (groupSize == 1) {
            msgExtra.put("groupId", String.valueOf(firstGroup.groupId));
        }
        UModuleEventManager.ShareEvent shareEvent = new UModuleEventManager.ShareEvent(UModuleEventManager.EventType.SHARE, msgExtra);
        UModuleEventManager.getInstance().post(shareEvent);
    }

    @Override
    public void run() {
        handler = new Handler(Looper.getMainLooper());
        ChatManager.getInstance().addAckListener(ackCallback);
        // Holding the lock across the check and the wait keeps a notify from the callback from
        // being lost between them.
        synchronized (lock) {
            try {
                long deadline = System.currentTimeMillis() + timeoutMs * pendingIds.size();
                long remaining;
                // Remaining time is recomputed on each pass, so early or spurious wakeups resume
                // waiting only for what is left of the original deadline.
                while (!isAllAcked() && (remaining = deadline - System.currentTimeMillis()) > 0) {
                    lock.wait(remaining);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Checked again because the loop also ends on timeout or interrupt.
        if (isAllAcked()) {
            Log.d(TAG, "[WaitAckThread] send success.");
            Group firstGroup = groups.get(0);
            if (showToast) {
                showShareSuccessToast(firstGroup, groups.size(), sharePhoto, shareVideo, sharePost);
            }
        } else {
            Log.d(TAG, "[WaitAckThread] send fail.");
            if (showToast) {
                showSendFailToast();
            }
        }
        Log.d(TAG, "[WaitAckThread] update last message. size = " + groups);
        for (Group group : groups)
            MessageUtils.refreshGroup(group);
        // The listener is removed only after the groups have been refreshed, so late acks can
        // still reach ackCallback while refreshGroup runs.
        ChatManager.getInstance().removeAckListener(ackCallback);
        for (Group group : groups) {
            MessageUtils.refreshGroupId(String.valueOf(group.groupId));
        }
    }
}
