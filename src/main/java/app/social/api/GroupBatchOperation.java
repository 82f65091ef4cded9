/*
 * Applies one settings change to a batch of groups. Each action shows an indeterminate progress
 * dialog, then starts one updateGroup request per group without waiting between them. A
 * GroupCallback per group records the outcome in successfulGroups or failedGroups; on success it
 * also saves and announces the new status. Each callback then calls checkCompletion, which
 * dismisses the dialog and hands the listener the successful groups once both lists together reach
 * the size of groups. Nothing here clears the result lists between actions.
 */
package app.social.api;

import android.app.ProgressDialog;
import android.content.Context;

import app.db.DatabaseHolder;
import app.resources.StringResources;

import com.torletro.you.ChatListHandler;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.database.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupBatchOperation {
    public List<Group> groups = new ArrayList<>();
    public List<Group> successfulGroups = new ArrayList<>();
    public List<Group> failedGroups = new ArrayList<>();

    // Api caller
    public ChatSession apiContext = null;
    public GroupBatchListener listener;
    public Context context;
    public ProgressDialog progressDialog;

    public GroupBatchOperation(Context context, ChatSession apiContext, Group group) {
        this.context = context;
        groups.add(group);
        this.apiContext = apiContext;
    }

    public GroupBatchOperation(Context context, ChatSession apiContext, List<Group> groups) {
        this.context = context;
        this.groups.addAll(groups);
        this.apiContext = apiContext;
    }

    public void setListener(GroupBatchListener listener) {
        this.listener = listener;
    }


    /**
     * Approve sends messageRequestApproved true and userBlocked false, reject sends both false,
     * and block sends false then true. The name and notification flag are passed as null, so
     * updateGroup leaves them out.
     */
    public void approveMessageRequests() {
        progressDialog = ProgressDialog.show(context, "", context.getString(StringResources.u_loading), true);
        for (Group g : groups) {
            updateGroupSettings(g, true, false);
        }
    }

    public void rejectMessageRequests() {
        progressDialog = ProgressDialog.show(context, "", context.getString(StringResources.u_loading), true);
        for (Group g : groups) {
            updateGroupSettings(g, false, false);
        }
    }

    public void blockGroupUsers() {
        progressDialog = ProgressDialog.show(context, "", context.getString(StringResources.u_loading), true);
        for (Group g : groups) {
            updateGroupSettings(g, false, true);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Completion is judged by count only. With three groups, two successes and one failure add up
     * to 3 and end the batch, yet onBatchDone receives only the two successful replies.
     */
    public final void checkCompletion() {
        int numGroups = groups.size();
        if ((successfulGroups.size() + failedGroups.size()) == numGroups) {
            dismissProgress();
            if (listener != null) {
                listener.onBatchDone(successfulGroups);
            }
        }
    }

    public final void updateGroupSettings(Group group, boolean messageRequestApproved, boolean userBlocked) {
        long groupId = group.groupId;
        GroupCallback callback = new GroupCallback(group);
        ApiRequests.updateGroup(apiContext, groupId, null, null, messageRequestApproved, userBlocked,
                callback, callback).start();
    }

    public class GroupCallback implements ApiRequest.ResponseCallback<Group>, ApiRequest.ErrorCallback {
        public Group group;

        public GroupCallback(Group group) {
            this.group = group;
        }

        @Override
        public void onSuccess(Group response) {
            // successfulGroups holds the Group objects from the replies, while failedGroups holds
            // the caller's originals, so the two lists contain different instances.
            successfulGroups.add(response);

            // The device keeps the request's answer (the lists read the group from it).
            group.status = response.status;
            DatabaseHolder.getGroupDao().saveGroup(group);
            ChatListHandler.notifyGroupChanged(response.groupId);

            // The chat list is told by groupId and ChatManager by chatId, both after the save.
            ChatManager.getInstance().notifyGroupChanged(response.chatId);

            if (listener != null) {
                listener.onGroupUpdated(response);
            }
            checkCompletion();
        }

        @Override
        public void onError(String error) {
            failedGroups.add(group);
            if (listener != null) {
                listener.onError();
            }
            checkCompletion();
        }
    }

    public interface GroupBatchListener {
        void onGroupUpdated(Group group);
        void onBatchDone(List<Group> groups);
        void onError();
    }
}
