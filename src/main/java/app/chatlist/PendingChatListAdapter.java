/*
 * Shows pending chat requests as list rows with approve and decline buttons, reusing the base
 * binders for each row's content. A listener registered in the constructor reacts to group create
 * and update events by reloading that group from the database off the main thread, then removing,
 * updating or inserting the row. The approve button starts a batch operation directly, while the
 * decline button opens a dialog offering the decline and block actions. When limited, the visible
 * count is capped at two, while the count listener, findGroup and getAllGroups work from the full
 * list as noted where each is defined.
 */
package app.chatlist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.you.ChatListHandler;
import com.torletro.you.database.Group;
import com.torletro.you.widgetpool.dialog.MessageDeclineDialog;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHolder;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutRes2;
import app.social.api.ChatSession;
import app.social.api.GroupBatchOperation;

/**
 * Adapter listing pending chat requests, with approve and decline actions.
 */
public class PendingChatListAdapter extends BaseGroupAdapter {
    private final static String TAG = PendingChatListAdapter.class.getSimpleName();
    /**
     * Passed to every batch operation; setController should be called before any button can be
     * clicked.
     */
    private ChatSession controller;
    /**
     * Optional; receives the visible count after each add, insert or remove done through this
     * adapter.
     */
    private CountListener countListener;

    //used to limit the size of the chat list
    private boolean limited = false;

    /**
     * Reports the count as getCount returns it, so in limited mode the value never exceeds two.
     */
    public interface CountListener {
        public void onCountChanged(int count);
    }

    /**
     * Only group update and create events trigger a reload; each runs its own LoadGroupTask on the
     * shared thread pool, so several reloads may finish in any order.
     */
    ChatListHandler.OnChatListChangedListener chatListChangedListener = new ChatListHandler.OnChatListChangedListener() {
        @Override
        public void onChanged(ChangedType changedType, long groupId) {
            Log.d(getLogTag(), "[OnChanged] type=" + changedType + " groupId=" + groupId);
            if (ChangedType.GROUP_UPDATE.equals(changedType) || ChangedType.GROUP_CREATE.equals(changedType)) {
                new LoadGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupId);
            }
        }
    };

    /**
     * Every callback is empty, so approve, decline and block results take no action here.
     */
    protected GroupBatchOperation.GroupBatchListener actionCallback = new GroupBatchOperation.GroupBatchListener() {
        @Override
        public void onGroupUpdated(Group group) {}

        @Override
        public void onBatchDone(List<Group> groups) {
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Detaches the listener added in the constructor; until this is called, group events keep
     * starting reload tasks for this adapter.
     */
    public void unregisterChangeListener() {
        ChatListHandler.removeListener(chatListChangedListener);
    }
    /**
     * Class constructor that creates adapter
     * for provided context and list.
     *
     * @param context
     * @param resource
     * @param objects
     * @param limited
     */
    public PendingChatListAdapter(Context context, int resource, List<Group> objects, boolean limited) {
        super(context, resource, objects);
        // Registration happens on construction, so every adapter instance must later be paired
        // with unregisterChangeListener.
        ChatListHandler.addListener(chatListChangedListener);

        this.limited = limited;

    }

    @Override
    public int getCount() {
        if (this.limited) {
            // Limited mode shows at most two rows: 5 groups give 2, 1 group gives 1, 0 gives 0.
            return 2 > super.getCount() ? super.getCount(): 2;
        }

        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;

        // Recycled rows are rebound in full by bindView, so every binder must reset what it sets.
        if (listItem == null) {
            listItem = inflateView(parent);
        }

        Group viewHandler = getItem(position);
        bindView(viewHandler, listItem);

        return listItem;
    }

    @Override
    public void add(Group group) {
        // Callers are told the new visible count, which is the capped value in limited mode.
        super.add(group);
        notifyCountChanged(getCount());
    }
    /**
     * Bind view with holder data
     *
     * @param dataResult
     * @param view
     */
    protected void bindView(Group dataResult, View view) {
        // A null item leaves the recycled row showing its previous group.
        if (dataResult==null) return;
        // The row's tag lets other code recover the bound group from the view.
        view.setTag(dataResult);

        loadAvatars(view, dataResult);

        // Group Name
        bindName(view, dataResult);

        // Unread Dot
        bindUnreadDot(view, dataResult);

        //Message Committed Time
        bindTime(view, dataResult);

        // Member Number
        bindMemberCount(view, dataResult);

        bindButtons(view, dataResult);

        // Width adjustment runs last because it measures the member count text that
        // bindMemberCount has just set.
        int rowPadding = getRowPadding();
        adjustDescriptionWidth(view, rowPadding);
    }

    /**
     * Loads a group by id on a background thread, then applies it to the list on the main thread,
     * where adapter changes are made.
     */
    private class LoadGroupTask extends AsyncTask<Long, Void, Group> {
        @Override
        protected Group doInBackground(Long... params) {
            if (params != null && params.length != 0) {
                long groudId = params[0];
                // The database lookup takes the numeric group id as a string.
                return DatabaseHolder.getDataDaoC().getGroup(String.valueOf(groudId));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Group group) {
            if (group != null) {
                final Group oldGroup = findGroup(group.groupId);
                // A group whose status is declined or approved is no longer pending, so its row is
                // removed; any other status updates the existing row in place or adds it at the
                // top.
                if ("DECLINED".equals(group.status) || "APPROVED".equals(group.status)) {
                    PendingChatListAdapter.this.remove(group);
                } else {
                    if (oldGroup != null) {
                        oldGroup.update(group);
                        PendingChatListAdapter.this.notifyDataSetChanged();
                    } else {
                        // New pending groups go to position 0, so the newest request appears first
                        // and is inside the two-row limit.
                        PendingChatListAdapter.this.insert(group, 0);
                    }
                }
            }
        }
    }

    /**
     * Used as the dialog's decline action; it runs rejectMessageRequests on its group.
     */
    private class ApproveListener implements View.OnClickListener {
        private Group group;
        public ApproveListener(Group group) {
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            final GroupBatchOperation batchOp = new GroupBatchOperation(getContext(), controller, group);
            batchOp.setListener(actionCallback);
            batchOp.rejectMessageRequests();
        }
    }

    /**
     * Used as the dialog's block action; it runs blockGroupUsers on its group.
     */
    private class DeclineListener implements View.OnClickListener{
        private Group group;
        public DeclineListener(Group group) {
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            final GroupBatchOperation batchOp = new GroupBatchOperation(getContext(), controller, group);
            batchOp.setListener(actionCallback);
            batchOp.blockGroupUsers();
        }
    }

    /**
     * One instance serves every row; the group comes from the button's tag, which bindButtons sets
     * on each bind.
     */
    private View.OnClickListener approveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Group group = (Group)v.getTag();
            final GroupBatchOperation batchOp = new GroupBatchOperation(getContext(), controller, group);
            batchOp.setListener(actionCallback);
            batchOp.approveMessageRequests();
        }
    };

    /**
     * Asks the dialog which variant to show for this group before wiring its two actions to the
     * group.
     */
    private View.OnClickListener declineClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Group group = (Group) v.getTag();
            final MessageDeclineDialog.Type type = MessageDeclineDialog.getType(group);
            final MessageDeclineDialog dialog = new MessageDeclineDialog(getContext(), type);
            dialog.setDeclineListener(new ApproveListener(group));
            dialog.setBlockListener(new DeclineListener(group));
            dialog.show();        }
    };

    /**
     * Both buttons must exist in the row layout, as they are used without null checks; the tags
     * make the shared listeners act on this row's group.
     */
    private void bindButtons(View view, Group dataResult) {
        final View approveButton = view.findViewById(ViewIds.approved_button);
        final View declineButton = view.findViewById(ViewIds.decline_button);
        approveButton.setTag(dataResult);
        declineButton.setTag(dataResult);
        approveButton.setOnClickListener(approveClickListener);
        declineButton.setOnClickListener(declineClickListener);
    }

    /**
     * Method called to inflate view
     * if convertView is null.
     *
     * @param parent - parent view group
     * @return view
     */
    protected View inflateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The unread dot's background is set once per inflated row, since recycled rows keep it.
        View view = inflater.inflate(LayoutRes2.u_view_item_pending_chat_list, parent, false);
        final View unreadDot = view.findViewById(ViewIds.bc_unread_dot);
        unreadDot.setBackgroundResource(DrawableIds.bc_red_dot);
        return view;
    }

    /**
     * Scans the full list, not the capped count, so groups hidden by the limit are still found and
     * updated rather than inserted twice.
     */
    private Group findGroup(long groupId) {
        for (int i = 0; i < super.getCount(); i++) {
            final Group group = getItem(i);
            if (group == null) {
                continue;
            }

            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Copies every group in the backing list, including those hidden by the two-row limit.
     */
    public ArrayList<Group> getAllGroups() {
        ArrayList<Group> list = new ArrayList<Group>();

        for (int i = 0; i < super.getCount(); i++) {
            list.add(getItem(i));
        }
        return list;
    }

    /**
     * Horizontal space taken by the fixed elements of a row.
     */
    private int getRowPadding() {
        // Sums five fixed dimensions that adjustDescriptionWidth subtracts from the screen width
        // along with its own margins.
        int padding1 = getContext().getResources().getDimensionPixelSize(DimenIds.t40dp);
        int padding2 = getContext().getResources().getDimensionPixelSize(DimenIds.t40dp);
        int padding3 = getContext().getResources().getDimensionPixelSize(DimenIds.t10dp);
        int padding4 = getContext().getResources().getDimensionPixelSize(DimenIds.t10dp);
        int padding5 = getContext().getResources().getDimensionPixelSize(DimenIds.t8dp);

        int rowPadding = 0;

        rowPadding += padding1;
        rowPadding += padding2;
        rowPadding += padding3;
        rowPadding += padding4;
        rowPadding += padding5;

        return rowPadding;
    }

    protected static String getLogTag() {
        return TAG;
    }

    /**
     * Count of all groups, unaffected by limited mode.
     */
    public int getRealCount() {
        return super.getCount();
    }

    @Override
    public void insert(Group group, int index) {
        super.insert(group, index);
        // Reports the visible count after the insert, as add and remove do.
        notifyCountChanged(getCount());
    }

    /**
     * Does nothing until a listener is set, so earlier changes are not reported.
     */
    private void notifyCountChanged(int size) {
        if (countListener != null) {
            countListener.onCountChanged(size);
        }
    }
    @Override
    public void remove(Group group) {
        // Removal relies on ArrayAdapter matching the given object; the count is reported
        // afterwards either way.
        super.remove(group);
        notifyCountChanged(getCount());
    }

    public void setController(ChatSession controller) {
        this.controller = controller;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }
}
