/*
 * Backs a list of chat groups with one row view per group, keeps that list in step with change
 * events, and tracks a check-box multi-selection. Change events from ChatListHandler arrive
 * through chatListListener, which queues a GroupUpdateTask or GroupDeleteTask. Each task does its
 * database or handler work in doInBackground and edits the adapter in onPostExecute, where
 * inserts, removals and re-sorts cause redraws. Tasks record themselves in runningTasks between
 * those two callbacks so cancelRunningTasks can reach them. Selection state lives in
 * SelectionHelper's map, keyed by the Group that bindCheckBox tags onto each check box, and is
 * read back whenever rows are drawn.
 */
package app.chatlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.torletro.you.ChatListHandler;
import com.torletro.you.database.Group;
import com.torletro.you.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.db.DatabaseHolder;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutRes2;
import app.threading.PfThreadPoolExecutor;

@SuppressLint("ViewConstructor")
public class ChatListAdapter extends BaseGroupAdapter {

    public static final String TAG = ChatListAdapter.class.getSimpleName();
    /**
     * Parent group for every thread the executor's thread factory creates.
     */
    public final ThreadGroup threadGroup = new ThreadGroup("SingleAsyncTask");
    /**
     * Configured with one core thread, one maximum thread and an unbounded FIFO queue, so
     * change-driven tasks go to a single worker in the order they were submitted.
     */
    public ThreadPoolExecutor executor;
    public SelectionListener selectionListener;
    public boolean selectionMode = false;
    public SelectionHelper selectionHelper;
    /**
     * Tasks add themselves in onPreExecute and remove themselves in onPostExecute, and both
     * callbacks run on the main thread.
     */
    public List<AsyncTask> runningTasks;

    /**
     * Update events reload the group even if it is not listed yet. Delete events are dropped when
     * no listed group has the id, because the delete task needs the Group object.
     */
    public ChatListHandler.OnChatListChangedListener chatListListener = new ChatListHandler.OnChatListChangedListener() {
        @Override
        public void onChanged(ChangedType type, long groupId) {
            Log.d(TAG, "[OnChanged] type=" + type + " groupId=" + groupId);
            if (ChangedType.GROUP_UPDATE == type) {
                new GroupUpdateTask().executeOnExecutor(executor, groupId);
            } else if (ChangedType.GROUP_DELETE == type) {
                Group gp = findGroupById(groupId);
                if (gp != null) {
                    new GroupDeleteTask().executeOnExecutor(executor, gp);
                }
            }
        }
    };

    public ChatListAdapter(Context context, int resource, List<Group> groups, FragmentManager fragmentManager) {
        super(context, resource, groups);

        executor = new PfThreadPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    // Starts at 1, so threads are named Single AsyncTask #1, #2 and so on.
                    public final AtomicInteger threadCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(threadGroup, r, "Single AsyncTask #" + this.threadCount.getAndIncrement());
                    }
                },
                new ThreadPoolExecutor.DiscardPolicy(),
                fragmentManager);
        // The constructor registers this listener, and unregisterListener removes it again.
        ChatListHandler.registerListener(chatListListener);

        selectionHelper = new SelectionHelper();

        runningTasks = new ArrayList<>();
    }

    /**
     * add and insert use this to skip groups already present, so those two paths never add a group
     * twice.
     */
    public boolean containsGroup(Group gp) {
        return getPosition(gp) > -1;
    }

    @Override
    public void add(Group gp) {
        if (!containsGroup(gp)) {
            super.add(gp);
        }
    }

    @Override
    public void insert(Group gp, int index) {
        if (!containsGroup(gp)) {
            super.insert(gp, index);
        }
    }

    @Override
    public void remove(Group gp) {
        super.remove(gp);
        // Reports the remaining item count. For example, removing one of 5 rows reports 4.
        notifySelectionChanged(getCount());
    }

    public void cancelRunningTasks() {
        if (runningTasks != null) {
            for (AsyncTask task : runningTasks) {
                // Passing true lets a running worker thread be interrupted. Tasks are not taken
                // off the list here.
                task.cancel(true);
            }
        }
    }

    /**
     * Linear scan that returns the first group with a matching id, skipping null items. It returns
     * null when nothing matches or the list is empty.
     */
    public final Group findGroupById(long id) {
        for (int i = 0; i < getCount(); i++) {
            Group g = getItem(i);
            if (g != null && (g.groupId == id)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Reloads a changed group and merges it into the list.
     */
    public class GroupUpdateTask extends AsyncTask<Long, Void, Group> {

        /**
         * Compare old message with new message.
         * @param oldGroup Group may be null.
         * @param newGroup Group must not be null.
         * @return true if message is different or old group or its message is null.
         */
        public final boolean isTextChanged(Group oldGroup, Group newGroup) {
            if (oldGroup == null) {
                return true;
            }
            String oldString = oldGroup.lastMessage;
            // A null old text counts as changed even when the new text is also null. For example,
            // old "hi" and new "hi" give false, while an old null gives true.
            return !((oldString != null) && oldString.equals(newGroup.lastMessage));
        }

        @Override
        public void onPreExecute() {
            runningTasks.add(this);
        }

        @Override
        public Group doInBackground(Long... params) {
            long groupId;
            if (params == null || params.length == 0) {
                return null;
            }
            groupId = params[0];
            // The DAO is keyed by the id's decimal string, so 42 becomes "42".
            Group gp = DatabaseHolder.getDataDaoC().getGroup(String.valueOf(groupId));
            if (gp == null) {
                return null;
            }
            // Filter-out messages with status other than APPROVED.
            if ("APPROVED".equals(gp.status)) {
                ChatListHandler.prepareGroup(gp, false);
                return gp;
            }
            // Groups in any other status yield null, which onPostExecute ignores, so a group that
            // is already listed is left untouched.
            return null;
        }

        @Override
        public void onPostExecute(Group result) {
            runningTasks.remove(this);
            if (result == null) {
                return;
            }
            // Runs on the main thread. The listed group is matched by id, not by object identity.
            Group saved = findGroupById(result.groupId);
            if (saved == null) {
                // Filter-out empty new messages.
                if (!TextUtils.isEmpty(result.lastMessage)) {
                    insert(result, 0);
                    notifySelectionChanged(getCount());
                }
            } else {
                // Computed before saved.update(result) changes saved, so the comparison still sees
                // the old text.
                boolean changed = isTextChanged(saved, result);
                saved.update(result);
                // Remove empty messages.
                if (TextUtils.isEmpty(saved.lastMessage)) {
                    remove(saved);
                } else {
                    if (changed) {
                        // A new last message can change the order, so the list is re-sorted with
                        // Group.SortComparator. Unchanged text only needs a redraw.
                        sort(new Group.SortComparator());
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Deletes groups through ChatListHandler off the main thread, then removes them from the
     * adapter on the main thread. Each removal notifies the selection listener.
     */
    public class GroupDeleteTask extends AsyncTask<Group, Void, Group[]> {
        @Override
        public void onPreExecute() {
            runningTasks.add(this);
        }

        @Override
        public Group[] doInBackground(Group... groups) {
            for (Group g : groups) {
                ChatListHandler.deleteGroup(g);
            }
            // Returns the same array, so onPostExecute removes exactly the groups it was given.
            return groups;
        }

        @Override
        public void onPostExecute(Group[] result) {
            runningTasks.remove(this);
            for (Group gp : result) {
                remove(gp);
            }
        }
    }

    /**
     * The argument is whatever count the caller passes. remove and the update task pass
     * getCount().
     */
    public final void notifySelectionChanged(int selectedCount) {
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedCount);
        }
    }

    /**
     * True when no map entry is a Group marked true. Entries that were set back to false do not
     * count.
     */
    public boolean hasNoSelection() {
        return selectionHelper.isEmpty();
    }

    public class SelectionHelper implements View.OnClickListener {

        /**
         * Keys are check-box tags, which bindCheckBox sets to the row's Group. Unchecking stores
         * false instead of removing the entry.
         */
        public Map<Object, Boolean> selectedMap = new HashMap<>();

        @Override
        public void onClick(View v) {
            CheckBox chkBox = (CheckBox) v;
            Object chatRoom = chkBox.getTag();
            // Toggles from the box's current state and records the new state under its tag. An
            // unchecked box becomes checked and maps its Group to true.
            boolean selected = !chkBox.isChecked();
            chkBox.setChecked(selected);
            selectedMap.put(chatRoom, selected);
        }

        public final boolean isEmpty() {
            return getSelectedGroups().isEmpty();
        }

        public boolean isSelected(Group gp) {
            // The lookup relies on Group's equals and hashCode, and a group with no entry counts
            // as unselected.
            Boolean selected = selectedMap.get(gp);
            if (selected != null) {
                return selected;
            } else {
                return false;
            }
        }

        public void clearSelection() {
            selectedMap.clear();
        }

        public List<Group> getSelectedGroups() {
            List<Group> groups = new ArrayList<>();
            for (Map.Entry<Object, Boolean> entry : selectedMap.entrySet()) {
                Object key = entry.getKey();
                // Keeps only keys that are Groups marked true. The order follows the HashMap, not
                // the list.
                if (((Boolean) entry.getValue()) && (key instanceof Group)) {
                    groups.add((Group) key);
                }
            }
            return groups;
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Entering selection mode drops earlier choices, while leaving it keeps them. The redraw shows
     * or hides every row's check box.
     */
    public void setSelectionMode(boolean on) {
        selectionMode = on;
        if (on) {
            selectionHelper.clearSelection();
        }
        notifyDataSetChanged();
    }

    public void unregisterListener() {
        ChatListHandler.unregisterListener(chatListListener);
    }

    /**
     * Toggles the check box inside the clicked row, so the row view must contain bc_check_box.
     */
    public void onItemCheckClicked(View view, int position) {
        CheckBox chkBox = (CheckBox) view.findViewById(ViewIds.bc_check_box);
        if (selectionHelper != null) {
            selectionHelper.onClick(chkBox);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, and only a null convertView is inflated.
        if (convertView == null) {
            convertView = inflateItemView(parent);
        }
        Group gp = getItem(position);
        bindView(gp, convertView);
        return convertView;
    }

    /**
     * The mask and dot backgrounds are set once at inflation, so recycled rows keep them without
     * rebinding.
     */
    public View inflateItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes2.u_view_item_chat_list, parent, false);
        view.findViewById(ViewIds.bc_notification_right_image_mask).setBackgroundResource(DrawableIds.bc_white_rounded_mask);
        view.findViewById(ViewIds.bc_unread_dot).setBackgroundResource(DrawableIds.bc_red_dot);
        return view;
    }

    /**
     * Tags the row with its Group, then rebinds every part of the row, since a recycled view still
     * shows the previous group.
     */
    public void bindView(Group gp, View convertView) {
        if (gp == null) {
            return;
        }
        convertView.setTag(gp);
        loadAvatars(convertView, gp);
        bindName(convertView, gp);
        bindLastMessage(convertView, gp);
        bindTime(convertView, gp);
        bindRightImage(convertView, gp);
        bindUnreadDot(convertView, gp);
        bindCheckBox(convertView, gp);
        bindMemberCount(convertView, gp);
        bindMuteIcon(convertView, gp);

        // Total horizontal space taken by the row's fixed elements, passed on to narrow the
        // description.
        int widthDeduction = getItemSpacing();
        adjustDescriptionWidth(convertView, widthDeduction);
    }

    public void bindLastMessage(View convertView, Group gp) {
        // Bind last message description.
        TextView lastMessageView = convertView.findViewById(ViewIds.bc_notification_last_message_desc);
        if (lastMessageView == null) {
            return;
        }
        String msgBody = gp.lastMessage;
        if (msgBody != null) {
            // Shows only the content field taken from the stored message, trimmed. A null message
            // clears the text so a recycled row shows nothing stale.
            msgBody = TextUtility.getField(msgBody, "content");
            lastMessageView.setText(msgBody.trim());
        } else {
            lastMessageView.setText("");
        }
    }

    public void bindMuteIcon(View convertView, Group gp) {
        // Set mute icon
        ImageView muteIcon = (ImageView) convertView.findViewById(ViewIds.imageViewMute);
        if (gp.muted) {
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            muteIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void bindRightImage(View convertView, Group gp) {
        // Load right image
        ImageView imgPreview = (ImageView) convertView.findViewById(ViewIds.bc_notification_right_image);
        View imgMask = convertView.findViewById(ViewIds.bc_notification_right_image_mask);
        String custom = gp.lastMessage;
        if (custom != null) {
            String imgUrl = TextUtility.getField(custom, "postThumbnail");
            // Preview and mask are shown together only when the postThumbnail field is non-empty
            // and selection mode is off. Every other case hides both as GONE.
            if (!imgUrl.isEmpty() && !isSelectionMode()) {
                imgPreview.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(imgUrl);
                imgPreview.setImageURI(uri);
                imgMask.setVisibility(View.VISIBLE);
            } else {
                imgPreview.setVisibility(View.GONE);
                imgMask.setVisibility(View.GONE);
            }
        } else {
            imgPreview.setVisibility(View.GONE);
            imgMask.setVisibility(View.GONE);
        }
    }

    public void bindCheckBox(View convertView, Group gp) {
        // Bind check box
        CheckBox chkBox = (CheckBox) convertView.findViewById(ViewIds.bc_check_box);
        // This tag is the key SelectionHelper records when the box is clicked.
        chkBox.setTag(gp);
        if (selectionMode) {
            chkBox.setVisibility(View.VISIBLE);
            chkBox.setChecked(selectionHelper.isSelected(gp));
        } else {
            chkBox.setVisibility(View.GONE);
        }
    }

    public void deleteSelectedGroups() {
        // Does nothing outside selection mode or when nothing is selected. Deletion runs on the
        // shared AsyncTask pool, not the adapter's single-thread executor.
        if (!selectionMode) {
            return;
        }
        List<Group> groups = selectionHelper.getSelectedGroups();
        if (!groups.isEmpty()) {
            new GroupDeleteTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    groups.toArray(new Group[groups.size()]));
        }
    }

    /**
     * Copies id, type, owner and admin from gp onto every listed group whose needsUpdate() is
     * true. It does not redraw the list.
     */
    public void updateSelectedGroups(Group gp) {
        for (int i = 0; i < getCount(); ++i) {
            Group item = getItem(i);
            if ((item != null) && item.needsUpdate()) {
                item.groupId = gp.groupId;
                item.type = gp.type;
                item.ownerId = gp.ownerId;
                item.adminId = gp.adminId;
            }
        }
    }

    /**
     * A null group is ignored. Like deleteSelectedGroups, this uses the shared AsyncTask pool.
     */
    public void deleteGroup(Group group) {
        if (group != null) {
            new GroupDeleteTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    group);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Sums four dimension resources in pixels, with t10dp counted twice.
     */
    public final int getItemSpacing() {
        return getContext().getResources().getDimensionPixelSize(DimenIds.t10dp)
                + getContext().getResources().getDimensionPixelSize(DimenIds.t50dp)
                + getContext().getResources().getDimensionPixelSize(DimenIds.t5dp)
                + getContext().getResources().getDimensionPixelSize(DimenIds.t10dp);
    }

    /**
     * Receives the count passed to notifySelectionChanged.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int selectionCount);
    }
}
