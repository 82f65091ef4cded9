/*
 * Shows the signed-in user's conversations in one list and pending message requests in a second
 * list. It keeps the section headers, the empty-state layout, the connection banner and the
 * scroll-to-top button in step with the two adapters. onViewCreated calls bindViews, which builds
 * both adapters and registers the account and group-event listeners. The first onResume then calls
 * loadListData, which streams approved groups through RxJava and loads pending groups in an
 * AsyncTask. Every load result and every adapter count callback ends in updateEmptyState followed
 * by updateListHeaders. Delete, block and leave actions go through the context menu or delete
 * mode, and block and leave also call ApiRequests with callbacks that remove the group on success.
 */
package app.chatlist2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.social.api.ApiRequest;
import app.social.api.ApiRequests;
import app.social.api.ChatSession;
import broadcast.BroadcastController;
import app.chatlist.ChatListAdapter;
import app.chatlist.PendingChatListAdapter;
import com.torletro.you.ChatListHandler;
import com.torletro.you.UModuleEventManager;
import com.torletro.you.activity.ChatDialogActivity;
import com.torletro.you.activity.PendingChatListActivity;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.database.Group;
import com.pf.common.utility.NetworkUtils;
import app.db.AppContext;
import core.ConnectionState;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListFragment extends Fragment {

    public static final String TAG = ChatListFragment.class.getSimpleName();
    /**
     * Holds every Rx subscription added through addDisposable. It is disposed once in onDestroy,
     * and RxJava disposes anything added to a disposed CompositeDisposable at once.
     */
    public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    public View toTopButton;
    public TextView messageRequestTitleView;
    public View conversationTitleView;
    public View deleteButton;
    public View emptyLayout;
    public View createGroupLayout;
    public View messageRequestMoreButton;
    public ListView listView;
    public ListView pendingGroupListView;
    public ChatListAdapter chatAdapter;
    /**
     * Replaced by a new SyncDataHelper on each startChatLoader call.
     */
    public SyncDataHelper chatLoader;
    public PendingChatListAdapter pendingAdapter;
    /**
     * Created lazily by startPendingRefresh and reused on later calls.
     */
    public ConnectionHelper pendingRefresher;
    /**
     * The pending-groups load in flight. It is cancelled before a new one starts, when the
     * approved-groups stream fails, and in onDetach.
     */
    public LoadPendingGroupsTask task;
    public TextView noConnectionText;
    /**
     * Session shared with the pending adapter, the sync helpers and the block/leave API requests.
     * It is created in onViewCreated only when null, and onDetach releases it and sets it back to
     * null.
     */
    public ChatSession controller;
    /**
     * Set when the approved-groups load starts and when the pending task finishes. It is cleared
     * on a stream error and in onDestroyView, so the next onResume loads again.
     */
    public boolean initialLoadDone = false;
    /**
     * The current approved-groups subscription, kept so a reload can drop the previous one from
     * the composite.
     */
    private io.reactivex.disposables.Disposable groupsDisposable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(LayoutRes2.u_fragment_chat_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume] start");
        // The banner is refreshed on every resume, whether or not a load follows.
        updateConnectionText();

        // Loads only when no load has been started since the view was created or since the last
        // failure.
        if (!initialLoadDone) {
            loadListData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // An existing session survives view recreation; only onDetach clears it.
        if (controller == null)
            controller = new ChatSession(getActivity());
        // controller is assigned first because bindViews passes it to the pending adapter.
        bindViews(view);
        // Paired with the removal in onDetach.
        ChatManager.getInstance().addConnectionStateListener(connectionListener);
    }

    @Override
    public void onDestroy() {
        // Stops the approved-groups stream so no late emission reaches an adapter whose views are
        // gone.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the adapter listeners and the global listeners added in bindViews, because they
        // reference views that are being destroyed.
        chatAdapter.unregisterListener();
        pendingAdapter.unregisterChangeListener();
        BroadcastController.getInstance().removeListener(groupEventListener);
        AppContext.getInstance().removeAccountListener(accountListener);
        // Reset so that a recreated view reloads its empty adapters on the next onResume.
        initialLoadDone = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clears callbacks and click listeners so adapters and views can no longer call into a
        // detached fragment. It also cancels background work.
        super.onDetach();
        if (chatAdapter != null)
            chatAdapter.setSelectionListener(null);
        if (pendingAdapter != null)
            pendingAdapter.setCountListener(null);

        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a cancelled
        // load never fills the adapter.
        if (task != null)
            task.cancel(true);

        if (chatAdapter != null)
            chatAdapter.cancelRunningTasks();

        if (toTopButton != null)
            toTopButton.setOnClickListener(null);

        if (deleteButton != null) {
            deleteButton.setOnClickListener(null);
        }

        if (createGroupLayout != null)
            createGroupLayout.setOnClickListener(null);

        if (messageRequestMoreButton != null)
            messageRequestMoreButton.setOnClickListener(null);

        // Unregister list listeners and context menu
        if (listView != null) {
            listView.setOnScrollListener(null);
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);
            unregisterForContextMenu(listView);
        }

        if (controller != null) {
            // Nulled so onViewCreated builds a fresh session if the fragment is attached again.
            controller.release();
            controller = null;
        }

        ChatManager.getInstance().removeConnectionStateListener(connectionListener);
        AppContext.getInstance().removeAccountListener(accountListener);
    }

    /**
     * Returns true when the back press was used to leave selection mode, and false to let the
     * caller handle it.
     */
    public boolean handleBackPress() {
        // Leave delete mode
        if(chatAdapter != null && chatAdapter.isSelectionMode()) {
            setDeleteButtonVisible(false);
            return true;
        } else { // Do not custom any behavior
            return false;
        }
    }

    /**
     * Emissions run on the io scheduler and are delivered on the main thread. Each Group other
     * than the Group.EMPTY sentinel, compared by identity, is added and the list is re-sorted. The
     * empty state and headers are refreshed on every emission, including EMPTY, so an empty result
     * still updates the screen.
     */
    public final void loadApprovedGroups() {
        initialLoadDone = true;
        // CompositeDisposable.remove also disposes the removed subscription, so an older stream
        // stops adding into the freshly cleared adapter.
        if (groupsDisposable != null)
            disposables.remove(groupsDisposable);
        addDisposable(groupsDisposable = ChatListHandler.loadGroups().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Group>() {
                    @Override
                    public void accept(Group group) {
                        if (Group.EMPTY != group) {
                            chatAdapter.add(group);
                            // Sorting after each add keeps the list ordered by
                            // Group.SortComparator while items are still arriving.
                            chatAdapter.sort(new Group.SortComparator());
                        }
                        updateEmptyState();
                        updateListHeaders();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, "[loadApprovedGroups] error: ", throwable);
                        // A failure also stops the pending load and clears the flag, so the next
                        // onResume retries both halves.
                        if (task != null)
                            task.cancel(true);
                        initialLoadDone = false;
                    }
                }));
    }

    /**
     * Both adapters are cleared before both loads start. The pending task runs on
     * THREAD_POOL_EXECUTOR, so it is not queued behind other AsyncTasks on the default serial
     * executor.
     */
    public final void loadListData() {
        Log.d(TAG, "[loadListData] start");
        if (task != null)
            task.cancel(true);
        chatAdapter.clear();
        pendingAdapter.clear();
        loadApprovedGroups();
        task = new LoadPendingGroupsTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onEnterPage(Context context) {
        Log.d(TAG, "[onEnterPage] start");
        // Sync work starts only for a logged-in account: first the heartbeat check, then the full
        // data sync.
        if (AppContext.getInstance().isLoggedIn()) {
            startPendingRefresh();
            startChatLoader();
        }
    }

    /**
     * Account callbacks may arrive on any thread, so the reload is posted to the UI thread. The
     * chatAdapter check skips it when no view has been bound yet.
     */
    public final void resetDataAsync() {
        Log.d(TAG, "[resetDataAsync] start");
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null) {
                        chatAdapter.clear();
                        pendingAdapter.clear();
                        loadListData();
                    }
                }
            });
        }
    }

    /**
     * When more than four rows are above the viewport, the list first jumps to row 4 so the smooth
     * scroll only animates a short distance. For example, from row 50 it jumps to 4 and then
     * glides to 0. After 300 ms, setSelection(0) makes the list end exactly at the top.
     */
    public void scrollToTop() {
        AbsListView listView = this.listView;
        if (listView != null) {
            int firstIndex = listView.getFirstVisiblePosition();
            if (firstIndex > 4) {
                listView.setSelection(4);
            }

            listView.smoothScrollToPosition(0);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatListFragment.this.listView.setSelection(0);
                }
            }, 300);
        }
    }

    public void setCreateGroupVisible(boolean visible) {
        if (createGroupLayout != null)
            createGroupLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Delete mode switches the adapter's check boxes and the delete button together; GONE also
     * frees the button's space.
     */
    public void setDeleteButtonVisible(boolean visible) {
        chatAdapter.setSelectionMode(visible);
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * When logged in, opens ChatDialogActivity in new-message mode and posts a BROADCAST "click"
     * event. Otherwise it only posts an ACCOUNT "needLogin" event to UModuleEventManager.
     */
    public View.OnClickListener createGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(AppContext.getInstance().isLoggedIn()) {
                // Go to message editor page
                Intent intent = new Intent(getActivity(), ChatDialogActivity.class);
                intent.putExtra("createNewMessage", true);
                startActivity(intent);
                UModuleEventManager.getInstance().post(new UModuleEventManager.Event(UModuleEventManager.EventType.BROADCAST, "click"));
            } else {
                UModuleEventManager.getInstance().post(new UModuleEventManager.Event(UModuleEventManager.EventType.ACCOUNT, "needLogin"));
            }
        }
    };

    public View.OnClickListener pendingListMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Go to message request list page
            Intent intent = new Intent(getActivity(), PendingChatListActivity.class);
            // The full pending list goes through the process-wide ListCache under
            // "PendingGroupList". take() on that key returns it and removes the entry, so each
            // hand-over is read once.
            ListCache.getInstance().put("PendingGroupList", pendingAdapter.getAllGroups());
            startActivity(intent);
        }
    };

    public View.OnClickListener toTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            scrollToTop();
        }
    };

    /**
     * Does nothing when detached. The group travels as the "Group" extra, which putExtra accepts
     * only because Group is Parcelable or Serializable.
     */
    public final void openChatDialog(Group group) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Intent i = new Intent(getActivity(), ChatDialogActivity.class);
        i.putExtra("Group", group);
        activity.startActivity(i);
    }

    /**
     * Does nothing when detached. If connected, the banner is hidden. If not connected and there
     * is no network, the no-network text is shown. If the network is up and connection detail is
     * disabled, the connecting text is set but isConnected is forced true, so the banner stays
     * hidden. With detail enabled, the text shows as "connecting (description)".
     */
    public final void updateConnectionText() {
        Context context = getActivity();
        if (context == null) return;
        boolean isConnected = ChatManager.getInstance().isConnected();
        if (!isConnected) {
            if (NetworkUtils.isNetworkAvailable()) {
                String connectingText = context.getResources().getString(StringResources.u_connecting);
                if (!AppContext.getInstance().isConnectionDetailEnabled()) {
                    isConnected = true;
                } else
                    connectingText = connectingText + " (" + ConnectionState.getInstance().getDescription() + ")";
                noConnectionText.setText(connectingText);
            } else {
                noConnectionText.setText(context.getResources().getString(StringResources.u_error_no_network));
            }
        }
        noConnectionText.setVisibility(isConnected ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Login and logout both rebuild both lists from scratch.
     */
    public AppContext.AccountListener accountListener = new AppContext.AccountListener() {
        @Override
        public void onLogin() {
            resetDataAsync();
        }

        @Override
        public void onLogout() {
            resetDataAsync();
        }
    };

    public BroadcastController.ControllerListener groupEventListener = new BroadcastController.ControllerListener() {
        @Override
        public void onGroupChanged(Group group) {
            chatAdapter.updateSelectedGroups(group);
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Runs only while a session exists. Each call builds a new SyncDataHelper on the child
     * fragment manager and starts a full sync.
     */
    public final void startChatLoader() {
        if (controller != null) {
            chatLoader = new SyncDataHelper(controller, getChildFragmentManager());
            chatLoader.syncAll();
        }
    }

    /**
     * Reuses one ConnectionHelper to check the JID and heartbeat for the current session.
     */
    public final void startPendingRefresh() {
        if (pendingRefresher == null) {
            pendingRefresher = new ConnectionHelper();
        }
        pendingRefresher.checkJidAndHeartbeat(controller);
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reacts only when scrolling settles, so the button does not flicker during a fling.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                return;
            if (isListAtTop(view)) {
                hideTopButton();
            } else {
                showTopButton();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        private boolean isListAtTop(AbsListView view) {
            // Header views count as positions, so position 0 may be the header rather than the
            // first chat.
            return view.getFirstVisiblePosition() == 0;
        }
    };

    /**
     * The callback may fire off the main thread, so the banner update is posted to the UI thread
     * and skipped when detached.
     */
    public ChatManager.ConnectionStateListener connectionListener = new ChatManager.ConnectionStateListener() {
        @Override
        public void onConnectionStateChanged(boolean connected) {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateConnectionText();
                    }
                });
        }
    };

    public AdapterView.OnItemClickListener chatItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions include header views, so the header count is subtracted. For
            // example, with one header, position 3 is adapter item 2.
            int offset = listView.getHeaderViewsCount();
            // In selection mode a tap only toggles the row's check and never opens the chat.
            if (chatAdapter.isSelectionMode()) {
                chatAdapter.onItemCheckClicked(view, position
                        - offset);
                return;
            }
            // A negative adapter index means a header row was tapped.
            boolean headerClicked = position - offset < 0;
            if (!headerClicked) {
                Group group = (Group) chatAdapter.getItem(position
                        - offset);
                if (group != null) {
                    openChatDialog(group);
                }
            }
        }
    };

    public AdapterView.OnItemClickListener pendingItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pending list adds no headers, so the position is used unchanged.
            Group group = (Group) pendingAdapter.getItem(position);
            if (group != null) {
                openChatDialog(group);
            }
        }
    };

    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes only when at least one row is checked, then leaves selection mode.
            if (!chatAdapter.hasNoSelection()) {
                chatAdapter.deleteSelectedGroups();
                setDeleteButtonVisible(false);
            }
        }
    };

    /**
     * Deletes each group through ChatListHandler on a worker thread. It returns the same array so
     * onPostExecute can remove those groups from the adapter on the main thread.
     */
    public class DeleteGroupsTask extends AsyncTask<Group, Void, Group[]> {

        @Override
        public Group[] doInBackground(Group... groups) {

            for (Group group : groups) {
                ChatListHandler.deleteGroup(group);
            }

            return groups;
        }

        @Override
        public void onPostExecute(Group[] groups) {
            for (Group group : groups) {
                chatAdapter.remove(group);
            }
        }
    }

    public ChatListAdapter.SelectionListener chatAdapterListener = new ChatListAdapter.SelectionListener() {
        @Override
        public void onSelectionCountChanged(int count) {
            updateEmptyState();
            updateListHeaders();
        }
    };

    public PendingChatListAdapter.CountListener pendingAdapterListener = new PendingChatListAdapter.CountListener() {

        @Override
        public void onCountChanged(int count) {
            updateEmptyState();
            updateListHeaders();
        }
    };

    public class LoadPendingGroupsTask extends AsyncTask<Void, Void, Map<String, List<Group>>> {

        /**
         * The map gets a "pendingGroups" entry only when logged in. When logged out it stays empty
         * and nothing is added.
         */
        @Override
        public Map<String, List<Group>> doInBackground(Void... voids) {
            final Map<String, List<Group>> data = new HashMap<>();
            if (AppContext.getInstance().isLoggedIn()) {
                data.put("pendingGroups", ChatListHandler.getPendingGroups());
            }
            return data;
        }

        @Override
        public void onPostExecute(Map<String, List<Group>> data) {
            // Skips the UI update when the fragment is gone or leaving, so no detached views or
            // adapters are touched.
            if (getActivity() == null || isDetached() || isRemoving())
                return;
            List<Group> groups = data.get("pendingGroups");
            if (groups != null)
                pendingAdapter.addAll(groups);
            updateEmptyState();
            updateListHeaders();
            initialLoadDone = true;
        }
    }

    public final void updateEmptyState() {
        // The empty layout shows only when both adapters are empty. The more button is made
        // visible here, but every caller runs updateListHeaders next, which decides its final
        // visibility.
        if (chatAdapter.getCount() == 0 && pendingAdapter.getCount() == 0) { // No groups
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            messageRequestMoreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pending header shows the real count, and the more button appears only above two
     * requests. For example, a real count of 5 gives "title (5)" with the button visible, while 2
     * gives "title (2)" with it hidden.
     */
    public final void updateListHeaders() {
        if (chatAdapter.getCount() == 0) { // No groups
            conversationTitleView.setVisibility(View.GONE);
        } else {
            conversationTitleView.setVisibility(View.VISIBLE);
        }

        if (pendingAdapter.getCount() == 0) { // No pending groups
            messageRequestTitleView.setVisibility(View.GONE);
            messageRequestMoreButton.setVisibility(View.GONE);
            // The title is reset without a count so stale numbers never linger while hidden.
            messageRequestTitleView.setText(getString(StringResources.u_message_requests_title));
        } else {
            messageRequestTitleView.setVisibility(View.VISIBLE);
            messageRequestTitleView.setText(getString(StringResources.u_message_requests_title) + " (" + pendingAdapter.getRealCount() + ")");
            if (pendingAdapter.getRealCount() <= 2) {
                messageRequestMoreButton.setVisibility(View.GONE);
            } else {
                messageRequestMoreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position includes headers, so it is shifted the same way as in
        // chatItemClickListener.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Group group = (Group) chatAdapter.getItem(info.position - listView.getHeaderViewsCount());

        // Item ids 0, 1 and 2 match the ids given to the delete, block and leave entries in
        // onCreateContextMenu. Delete acts at once, with no confirmation.
        if (item.getItemId() == 0) {
            chatAdapter.deleteGroup(group);
        } else if (item.getItemId() == 1) { // Block User
            confirmBlock(group);
        } else if (item.getItemId() == 2) { // Leave Group
            confirmLeave(group);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A null item, such as a header row, gets no menu at all.
        Group group = (Group) chatAdapter.getItem(info.position - listView.getHeaderViewsCount());
        if (group == null)
            return;
        menu.setHeaderTitle(group.displayName);
        menu.add(0, 0, 0, getString(StringResources.u_menu_delete));
        // Delete is always offered. Writable groups also get block for "Dual" chats, which cannot
        // be left, or leave for other types.
        if (!group.isReadOnly()) {
            if (group.type.equals("Dual")) { // Dual can't leave group
                menu.add(0, 1, 0, getString(StringResources.u_menu_block));
            } else { // Group can leave group
                menu.add(0, 2, 0, getString(StringResources.u_menu_leave));
            }
        }
    }

    /**
     * The positive button dismisses the dialog and then blocks; the negative button only
     * dismisses.
     */
    public final void confirmBlock(final Group group) {
        com.torletro.you.utility.UiUtils.showAlertDialog(getActivity(),
                StringResources.u_message_setting_block_alert_title,
                StringResources.u_message_setting_block_alert_description,
                StringResources.u_message_setting_block_alert_postive_click,
                StringResources.u_message_setting_block_alert_nagtive_click,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ChatListFragment.this.blockUser(group);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void confirmLeave(final Group group) {
        com.torletro.you.utility.UiUtils.showAlertDialog(getActivity(),
                StringResources.u_leave_group_chat,
                StringResources.u_you_will_no_longer_receive_message_from_this_group_again,
                StringResources.u_leave, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is no negative listener; the cancel button has no extra action
                        // here.
                        ChatListFragment.this.leaveGroup(group);
                    }
                }, null);
    }

    public final void leaveGroup(final Group group) {
        // Shows an indeterminate progress dialog that the callback dismisses on either outcome;
        // one object serves as both success and error callback.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(StringResources.u_loading), true);
        final long groupId = group.groupId;
        LeaveGroupCallback callback = new LeaveGroupCallback(progressDialog, group);
        ApiRequests.leaveGroup(controller, groupId, callback, callback).start();
    }

    public final void blockUser(final Group group) {
        // The user number is the local part of the group's JID read as a long. For example,
        // "12345@host" gives 12345. A non-numeric local part throws NumberFormatException before
        // any dialog is shown.
        final long userNo = Long.valueOf(org.jxmpp.util.XmppStringUtils.parseLocalpart(group.jid));
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(StringResources.u_loading), true);
        BlockUserCallback callback = new BlockUserCallback(progressDialog, group);
        ApiRequests.blockUser(controller, userNo, callback, callback).start();
    }

    /**
     * On success, dismisses the dialog and deletes the group locally through DeleteGroupsTask,
     * which removes it from the adapter afterwards. On error, it only dismisses the dialog.
     */
    public class LeaveGroupCallback implements ApiRequest.ResponseCallback, ApiRequest.ErrorCallback {
        public ProgressDialog dialog;
        public Group group;

        public LeaveGroupCallback(ProgressDialog dialog, Group group) {
            this.dialog = dialog;
            this.group = group;
        }

        @Override
        public void onSuccess(Object response) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            new DeleteGroupsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Group[] { group });
        }

        @Override
        public void onError(String message) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * On success, dismisses the dialog, removes the chat through the adapter and shows a toast if
     * still attached. On error, it only dismisses the dialog.
     */
    public class BlockUserCallback implements ApiRequest.ResponseCallback, ApiRequest.ErrorCallback {
        public ProgressDialog dialog;
        public Group group;

        public BlockUserCallback(ProgressDialog dialog, Group group) {
            this.dialog = dialog;
            this.group = group;
        }

        @Override
        public void onSuccess(Object response) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            chatAdapter.deleteGroup(this.group);
            Activity activity = getActivity();
            if (activity != null)
                com.torletro.you.utility.UiUtils.showToast(activity, activity.getString(StringResources.u_toast_block_user));
        }

        @Override
        public void onError(String message) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }

    public final void hideTopButton() {
        toTopButton.setVisibility(View.GONE);
    }

    public final void showTopButton() {
        toTopButton.setVisibility(View.VISIBLE);
    }

    public final void addDisposable(io.reactivex.disposables.Disposable disposable) {
        // Everything added here is disposed together in onDestroy.
        this.disposables.add(disposable);
    }

    /**
     * Looks up the views and wires click listeners. It then builds both adapters on new empty
     * lists, giving the pending adapter the current session. Finally it registers the account and
     * group-event listeners that onDestroyView removes.
     */
    public final void bindViews(View layout) {
        toTopButton = layout.findViewById(ViewIds.to_top_btn);
        toTopButton.setOnClickListener(toTopClickListener);
        messageRequestTitleView = (TextView) layout.findViewById(ViewIds.messageRequestTitle);
        conversationTitleView = layout.findViewById(ViewIds.conversationTitle);
        deleteButton = layout.findViewById(ViewIds.u_delete_btn);
        deleteButton.setOnClickListener(deleteClickListener);
        noConnectionText = (TextView) layout.findViewById(ViewIds.noConnectionText);
        // Looks up the same view as toTopButton again and gives it the shadow background.
        layout.findViewById(ViewIds.to_top_btn).setBackgroundResource(DrawableIds.bc_btn_shadow);

        emptyLayout = layout.findViewById(ViewIds.empty_layout_messages);
        createGroupLayout = layout.findViewById(ViewIds.u_linearlayout_create_group);
        createGroupLayout.setOnClickListener(createGroupClickListener);
        messageRequestMoreButton = layout.findViewById(ViewIds.messageRequestMoreBtn);
        messageRequestMoreButton.setOnClickListener(pendingListMoreClickListener);
        listView = (ListView) layout.findViewById(ViewIds.listView);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(chatItemClickListener);
        pendingGroupListView = (ListView) layout.findViewById(ViewIds.pendingGroupListView);
        pendingGroupListView.setOnItemClickListener(pendingItemClickListener);
        pendingAdapter = new PendingChatListAdapter(getActivity(), LayoutRes2.u_view_item_pending_chat_list, new ArrayList<Group>(), true);
        pendingAdapter.setController(controller);
        pendingAdapter.setCountListener(pendingAdapterListener);
        pendingGroupListView.setAdapter(pendingAdapter);
        chatAdapter = new ChatListAdapter(getActivity(), LayoutRes2.u_view_item_chat_list, new ArrayList<Group>(), this.getChildFragmentManager());
        chatAdapter.setSelectionListener(chatAdapterListener);
        listView.setAdapter(chatAdapter);
        // Long-press on a chat row now opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        AppContext.getInstance().addAccountListener(accountListener);
        BroadcastController.getInstance().addListener(groupEventListener);
    }

    // Process-wide store that hands lists over to other screens; take() removes the entry
    public static class ListCache<T> {
        /**
         * Maps a key to a list and is shared through a single instance.
         */
        public Map<String, List<T>> cache;

        public ListCache() {
            cache = new HashMap<>();
        }

        /**
         * Holder idiom: the JVM builds the instance only when Holder is first used, and class
         * initialisation makes that happen once.
         */
        public static class Holder {
            public static final ListCache instance = new ListCache();

            public static ListCache getInstance() {
                return instance;
            }
        }

        public static ListCache getInstance() {
            return ListCache.Holder.getInstance();
        }

        public void put(String key, List<T> list) {
            cache.put(key, list);
        }

        public List<T> take(String key) {
            // Returns null when the key is absent. Removing the entry means a list can be handed
            // over only once.
            List<T> list = cache.get(key);
            cache.remove(key);
            return list;
        }
    }
}
