/*
 * Creates a chat group on the server for a list of user ids, can upload an image for it, and
 * reports the outcome through one ChatCreateListener. The caller builds the creator with a
 * context, session and id list, may set a name, image path and listener, then calls createGroup.
 * createGroup deduplicates and checks the ids, shows a progress dialog and starts the create
 * request. ChatroomCreateCallback then either reports the new group directly or passes it to
 * prepareAndUpload. After an upload ends in STEP_3_SUCCESS, loadGroup fetches the group again and
 * GroupListCallback reports it, while the shared progress dialog is dismissed as each path ends.
 */
package app.chat.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.torletro.you.ChatListHandler;
import com.torletro.you.database.Group;
import com.torletro.you.pages.UploadMediaHelper;
import com.torletro.you.pages.UploadUtils;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.utility.UiUtils;
import com.torletro.you.utility.Utility;

import app.resources.StringResources;
import app.social.api.ApiRequest;
import app.social.api.ApiRequests;
import app.social.api.ChatSession;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class helps to create chat group.
 */
public class ChatGroupCreator {
    /**
     * Log tag used only for the success message in ChatroomCreateCallback.
     */
    public static final String TAG = "a";
    public Context context;
    public ChatSession chatSession;
    /**
     * createGroup deduplicates this list in place, so the caller's list is changed and must
     * support clear and addAll.
     */
    public List<Long> userIds;
    /**
     * Stays null until createGroup passes its checks; dismissProgress tolerates the null.
     */
    public ProgressDialog progressDialog;

    public String groupName;
    /**
     * When null, success is reported right after creation; otherwise Utility.findImageItem
     * resolves it into an item to upload.
     */
    public String imagePath;
    /**
     * Optional; notifySuccess and notifyFailure do nothing while it is null.
     */
    public ChatCreateListener listener;

    // Interface for creation result
    public interface ChatCreateListener {
        void onSuccess(Group group);
        void onError(String message);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setListener(ChatCreateListener listener) {
        this.listener = listener;
    }

    public ChatGroupCreator(Context context, ChatSession chatSession, List<Long> userIds) {
        this.context = context;
        this.chatSession = chatSession;
        this.userIds = userIds;
    }

    /**
     * Validates the ids and starts the create request; the result arrives later in
     * ChatroomCreateCallback, not as a return value.
     */
    public void createGroup() {
        // Deduplication runs before the size check, so with a limit of 2 the ids [5, 5, 7] shrink
        // to two entries and pass.
        if (userIds != null) {
            removeDuplicates(userIds);
        }
        int limit = ChatSession.getMaxParticipants();
        // An empty or null list fails with a null message before any dialog is shown.
        if (userIds == null || userIds.isEmpty()) {
            notifyFailure(null);
            return;
        }
        if (userIds.size() > limit) {
            notifyFailure("Too many participants");
            return;
        }
        // One other participant makes a Dual chat; two or more make a Circle.
        String chatroomType = (userIds.size() == 1) ? "Dual" : "Circle";
        progressDialog = ProgressDialog.show(context, "", context.getString(StringResources.u_loading), true);
        // One object serves as both the success and the error callback and keeps its own reference
        // to this dialog.
        ChatroomCreateCallback cb = new ChatroomCreateCallback(progressDialog);
        ApiRequests.createGroup(chatSession, userIds, groupName, chatroomType, cb, cb).start();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles the create response: records the new group id with ChatListHandler, then either
     * finishes or moves on to the image upload, and in the upload case leaves the dialog showing.
     */
    public class ChatroomCreateCallback implements ApiRequest.ResponseCallback<Group>, ApiRequest.ErrorCallback {
        public ProgressDialog dialog;

        public ChatroomCreateCallback(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onError(String errorMessage) {
            if (dialog != null) {
                dialog.dismiss();
            }
            notifyFailure(errorMessage);
        }

        @Override
        public void onSuccess(Group data) {
            if (data != null) {
                Log.d(TAG, "[OnCreateChatroomAndSendMessageCallback] Succes create chat group=" + data);
                ChatListHandler.addGroup(data.groupId);
                if (imagePath == null) {
                    notifySuccess(data);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    ImageItem item = Utility.findImageItem(context, imagePath);
                    prepareAndUpload(data, item);
                }
            } else {
                // A null group in a successful response is reported as a failure with no message.
                notifyFailure(null);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    public final void notifySuccess(Group chatGroup) {
        if (listener != null) {
            listener.onSuccess(chatGroup);
        }
    }

    public final void notifyFailure(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    /**
     * Reports the group fetched again by getGroupInfo, falling back to the group it was built with
     * when the list is empty or the request fails, so this path reports success in each of these
     * cases.
     */
    public class GroupListCallback implements ApiRequest.ResponseCallback<List<Group>>, ApiRequest.ErrorCallback {
        public Group group;

        public GroupListCallback(Group group) {
            this.group = group;
        }

        @Override
        public void onSuccess(List<Group> groups) {
            if (!groups.isEmpty()) {
                notifySuccess(groups.get(0));
            } else {
                notifySuccess(group);
            }
        }

        @Override
        public void onError(String errMsg) {
            notifySuccess(group);
        }
    }

    public final void loadGroup(final Group chatGroup) {
        GroupListCallback cb = new GroupListCallback(chatGroup);
        ApiRequests.getGroupInfo(chatSession, chatGroup.groupId, cb, cb).start();
    }

    /**
     * Rebuilds the list from a HashSet, so duplicates are dropped but the order is not kept: [9,
     * 3, 9] becomes 3 and 9 in hash order.
     */
    public final void removeDuplicates(List<Long> userIds) {
        Set<Long> set = new HashSet<>();
        set.addAll(userIds);
        userIds.clear();
        userIds.addAll(set);
    }

    /**
     * Uploads the image to the group's chat id through UploadMediaHelper, whose step callbacks
     * stop the flow early with a server error on a step 1 failure or a small step 2 failure.
     */
    public final void uploadPhoto(final Group group, ImageItem imageItem) {
        UploadMediaHelper helper = new UploadMediaHelper(group.chatId, imageItem);
        helper.setCallback(new UploadMediaHelper.UploadCallback() {
            @Override
            public void onStep2Finished(UploadMediaHelper helper) {
                UploadUtils.UploadResultType resultType = helper.getResultType();
                if (resultType.equals(UploadUtils.UploadResultType.STEP_2_SMALL_FAIL)) {
                    showServerError();
                    dismissProgress();
                }
            }

            @Override
            public void onUploadFinished(UploadMediaHelper helper) {
                UploadUtils.UploadResultType resultType = helper.getResultType();
                // A STEP_1_SUCCESS result is not acted on here; STEP_3_SUCCESS fetches the group
                // again and any other result shows a server error.
                if (!resultType.equals(UploadUtils.UploadResultType.STEP_1_SUCCESS)) {
                    if (resultType.equals(UploadUtils.UploadResultType.STEP_3_SUCCESS)) {
                        // Reload the group info before reporting it to the listener.
                        loadGroup(group);
                        // The dialog closes without waiting for loadGroup, whose result reaches
                        // the listener later through GroupListCallback.
                        dismissProgress();
                    } else {
                        showServerError();
                        dismissProgress();
                    }
                }
            }

            @Override
            public void onUploadProgress(UploadMediaHelper helper) {}

            @Override
            public void onStep1Finished(UploadMediaHelper helper) {
                UploadUtils.UploadResultType resultType = helper.getResultType();
                if (resultType.equals(UploadUtils.UploadResultType.STEP_1_FAIL)) {
                    showServerError();
                    dismissProgress();
                }
            }
        });
        helper.start();
    }

    /**
     * Shows the message only when the context is an Activity; with any other context nothing is
     * shown.
     */
    public final void showServerError() {
        if (context instanceof Activity) {
            String errorMsg = context.getString(StringResources.u_error_server_response);
            UiUtils.showMessage((Activity) context, errorMsg);
        }
    }

    /**
     * Runs after creation when an image path was set; with no matching image item the group is
     * reported as created without an image.
     */
    public final void prepareAndUpload(Group group, ImageItem item) {
        if (item == null) {
            dismissProgress();
            notifySuccess(group);
            return;
        }
        String path = item.getFilePath();
        if (path != null) {
            File f = new File(path);
            item.setFileName(f.getName()); // refresh the file name of ImageItem
            uploadPhoto(group, item);
        } else {
            // With no file path, only the dialog is dismissed.
            dismissProgress();
        }
    }
}
