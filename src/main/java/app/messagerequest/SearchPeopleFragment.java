/*
 * Shows a picker of people and groups and turns taps into selections that are reported to a host.
 * Once the view exists, a background task reads recent chats, followings and share groups from the
 * local database and builds one SearchResult, which becomes the list adapter. After that list is
 * shown, followings are requested from the API page by page and replace the adapter's following
 * section. The Bundle arguments read in onCreate and the listeners given through setters shape the
 * list and receive its events. onDetach releases the session and cancels pending work.
 */
package app.messagerequest;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.db.DatabaseHolder;
import app.resources.ViewIds;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.social.api.ApiRequest;
import app.social.api.ApiRequests;
import app.social.api.ChatSession;
import com.torletro.you.ChatListHandler;
import com.torletro.you.adapter.searchpeople.SearchPeopleAdapter;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.adapter.searchpeople.SubSearchPeopleAdapter;
import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;
import com.torletro.you.utility.UiUtils;
import searchresult.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPeopleFragment extends Fragment {
    private static final String TAG = SearchPeopleFragment.class.getSimpleName();
    /** Once this picker has loaded the followings, a later init of it skips the request. */
    public boolean followingLoaded = false;
    /**
     * Null until InitListDataTask.onPostExecute runs. The getters and setFilter check for null,
     * but setupSelectionList, setupDefaultList, updateItemSelection and startPrepareChatTask do
     * not, so call them only after the complete listener has fired.
     */
    private SearchPeopleAdapter adapter;
    private boolean multiSelectEnabled;
    private boolean mutexUserGroup;
    private boolean hideBlockedUser;
    /**
     * Read from the arguments with a default of 0. It is passed to the adapter as its maximum and
     * shown in the limit warning.
     */
    private int selectionNumLimit;
    private View loadingView;
    private ListView listView;
    /**
     * Items whose data equals an entry here are removed from every section the init task builds,
     * and the list is also passed to the builder's addSuggested.
     */
    private ArrayList<SearchPeopleData> excludeList = new ArrayList<>();
    private boolean disableGroupList;
    private boolean disableContactList;
    private CompleteListener completeListener;
    private SelectionListener selectionListener;
    private SearchPeopleAdapter.SelectionListener dataListener;
    private AdapterView.OnItemLongClickListener longClickListener;

    /**
     * Created in onAttach and released in onDetach. InitListDataTask keeps the instance it sees
     * when it is constructed.
     */
    private ChatSession friendManager;
    private ApiRequest followingTask;
    private InitListDataTask initTask;

    public interface SelectionListener {
        void onSelectionChanged(SearchPeopleData data, boolean isSelected);
    }

    public interface CompleteListener {
        void onComplete();
    }

    public void setFilter(String query) {
        Log.d(TAG, "[onViewCreated] filter=" + query);
        if (adapter != null) {
            adapter.filterByQuery(query);
        }
    }

    public ArrayList<Long> getSelectedIds() {
        return adapter != null? adapter.getSelectedIds() : new ArrayList<Long>();
    }

    public ArrayList<SearchPeopleData> getSelectedData() {
        return adapter != null? adapter.getSelectedData() : new ArrayList<SearchPeopleData>();
    }

    private void startInitTask() {
        initTask = new InitListDataTask();
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindViews(View layout) {
        listView = layout.findViewById(ViewIds.ChatAddMemberListView);
        loadingView = layout.findViewById(ViewIds.loading);
    }

    private void notifyLoadingEnd() {
        if (dataListener != null) {
            dataListener.onEmpty();
        }
    }

    private void notifyLoadingStart() {
        if (dataListener != null) {
            dataListener.onFull();
        }
    }

    private void notifyComplete() {
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    /**
     * Returns true when no host listener is set, so a long click with no listener is consumed
     * rather than passed on.
     */
    private boolean dispatchItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (longClickListener != null) {
            return longClickListener.onItemLongClick(adapterView, view, i, l);
        } else {
            return true;
        }
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            return dispatchItemLongClick(adapterView, view, i, l);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Called only for positions the adapter reports as selected. A row with no data item has
        // its position flag set to true unless it is a header. A data row is deselected and the
        // host is told it was removed.
        private void togglePosition(int position) {
            SearchPeopleData data = adapter.getItem(position);
            if (data == null) {
                adapter.setPositionSelected(position, !adapter.isHeaderAt(position));
            } else {
                adapter.setItemSelected(data, false);
                notifySelectionChanged(data, false);
            }
        }

        // Without multi-select the adapter is cleared first, so a tap replaces the previous
        // choice. A false return from setItemSelected is taken as hitting the selection limit, and
        // the warning shows selectionNumLimit instead of notifying the host.
        private void selectItem(int position) {
            SearchPeopleData data = adapter.getItem(position);
            if (!multiSelectEnabled) {
                adapter.resetAll();
            }
            if (data != null) {
                // isSelectedInAny is used because the same person can appear in several sections.
                // The new state is the reverse of whether any of them is already selected.
                boolean isSelected = !adapter.isSelectedInAny(data);
                boolean b = adapter.setItemSelected(data, isSelected);
                if (b) {
                    notifySelectionChanged(data, isSelected);
                } else {
                    Activity act = getActivity();
                    if (act != null) {
                        UiUtils.showMessage(act,
                                act.getResources().
                                        getString(StringResources.u_warning_selection_num_limit_description, selectionNumLimit));
                    }
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A tap on a selected row goes to togglePosition and a tap on any other row goes to
            // selectItem.
            if (adapter.isItemSelectedAt(position)) {
                togglePosition(position);
            } else {
                selectItem(position);
            }
        }

    };

    public void notifySelectionChanged(SearchPeopleData data, boolean isSelected) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(data, isSelected);
        }
    }

    /**
     * Turns off the three people sections as a group, applies the mutex flag and selection limit
     * from the arguments, and clears earlier choices before redrawing.
     */
    public void setupSelectionList() {
        List<SubSearchPeopleAdapter.Type> typeList = new ArrayList<>();
        typeList.add(SubSearchPeopleAdapter.Type.RECENT_CONTACTS);
        typeList.add(SubSearchPeopleAdapter.Type.FOLLOWING);
        typeList.add(SubSearchPeopleAdapter.Type.ALL_CONTACTS);

        adapter.setTypesEnabled(typeList, false);
        adapter.setSelectionMode(mutexUserGroup);
        adapter.setMaxSelection(selectionNumLimit);
        adapter.resetAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reverse of setupSelectionList: the same three sections are enabled, the selection mode is
     * set to false and the maximum is set to 0.
     */
    public void setupDefaultList() {
        List<SubSearchPeopleAdapter.Type> typeList = new ArrayList<>();
        typeList.add(SubSearchPeopleAdapter.Type.RECENT_CONTACTS);
        typeList.add(SubSearchPeopleAdapter.Type.FOLLOWING);
        typeList.add(SubSearchPeopleAdapter.Type.ALL_CONTACTS);
        adapter.setTypesEnabled(typeList, true);
        adapter.setSelectionMode(false);
        adapter.setMaxSelection(0);
        adapter.resetAll();
        adapter.notifyDataSetChanged();
    }

    public void applySelectionMap(HashMap<SearchPeopleData, Boolean> selectionMap) {
        if (adapter != null) {
            adapter.restoreSelection(selectionMap);
        }
    }

    /**
     * Starts at page 1 with a new callback. After a full load followingLoaded is true and later
     * calls do nothing. An error or a null page leaves it false, so a later call starts over.
     */
    public void loadFollowings(ChatSession chatSession) {
        if (!followingLoaded) {
            Log.d(TAG, "[updateFollowingList] start");
            startFollowingTask(chatSession, 1, new FollowingCallback(chatSession, 1));
        }
    }

    private void startFollowingTask(ChatSession chatSession, int page, FollowingCallback callback) {
        // The callback object is passed as both the response and the error handler. The task is
        // kept so onDetach can cancel only the most recent page request.
        followingTask = ApiRequests.listFollowings(chatSession, AsyncTask.THREAD_POOL_EXECUTOR, page, callback, callback);
        followingTask.start();
    }

    /**
     * Collects the followings page by page and fills the following section once the last page arrives.
     */
    public class FollowingCallback implements ApiRequest.ResponseCallback<List<Friend>>, ApiRequest.ErrorCallback {
        private ChatSession chatSession;
        /**
         * Advanced before each follow-up request, so it always matches the page that was last
         * requested.
         */
        private int pageNumber = 1;
        /**
         * Filled across all pages of one load. It reaches the adapter only after the last page
         * arrives.
         */
        private List<Friend> followingList = new ArrayList<>();

        public FollowingCallback(ChatSession chatSession, int pageNumber) {
            this.chatSession = chatSession;
            this.pageNumber = pageNumber;
        }

        @Override
        public void onSuccess(List<Friend> response) {
            if (response != null) {
                followingList.addAll(response);
                // Response's size will be less than 20 on the last page
                if (response.size() == 20) {
                    startFollowingTask(chatSession, ++pageNumber, this);
                } else {
                    Collections.sort(followingList, new Friend.OrderComparator());
                    adapter.setItemsForType(SubSearchPeopleAdapter.Type.FOLLOWING, SearchPeopleData.fromFriends(followingList));
                    // The database writes run on a background thread after the adapter has been
                    // updated, so the list does not wait for them.
                    markAllAsFollowing(followingList);
                    followingLoaded = true;
                }
            }
        }

        @Override
        public void onError(String message) {
            Log.d(TAG, "[ListFollowingsCallback] onError");
        }

        private void markAllAsFollowing(final List<Friend> list) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    for (Friend f: list) {
                        applyFollowing(f);
                    }
                    return null;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void applyFollowing(Friend friend) {
            friend.isFollowing = true;
            List<String> column = new ArrayList<>();
            column.add("IsFollowing");
            // Only the IsFollowing column is passed to the update, along with the in-memory flag
            // set just above.
            DatabaseHolder.getFriendDao().update(friend, column);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        friendManager = new ChatSession(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate. A missing Bundle leaves every flag false, the
        // limit at 0 and the exclude list empty.
        Bundle arguments = getArguments();
        if (arguments != null) {
            multiSelectEnabled = arguments.getBoolean("enableMultiSelect");
            mutexUserGroup = arguments.getBoolean("enableMutexUserGroup");
            hideBlockedUser = arguments.getBoolean("hideBlockedUser");
            selectionNumLimit = arguments.getInt("selectionNumLimit", 0);
            disableGroupList = arguments.getBoolean("disableGroupList");
            disableContactList = arguments.getBoolean("disableContactList");
            if (arguments.getParcelableArrayList("ExcludeList") != null) {
                ArrayList<SearchPeopleData> list = arguments.getParcelableArrayList("ExcludeList");
                if (list != null) {
                    excludeList.addAll(list);
                }
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates. The views are looked up and the load begins in onViewCreated.
        return inflater.inflate(LayoutRes2.u_fragment_search_people, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (friendManager != null) {
            friendManager.release();
            friendManager = null;
        }

        if (initTask != null) {
            // Cancelling with interrupt keeps onPostExecute from running. onPostExecute also
            // checks isAdded, so a task that has already finished does not build an adapter for a
            // detached fragment.
            initTask.cancel(true);
            initTask = null;
        }
        if (followingTask != null) {
            followingTask.cancel();
            followingTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "[onViewCreated] start");
        // Views are bound before the task starts because its onPostExecute sets the adapter on
        // listView.
        bindViews(view);
        startInitTask();
    }

    /**
     * Does nothing when nothing is selected. The selected items are copied into an array as the
     * task's parameters.
     */
    public void startPrepareChatTask() {
        List<SearchPeopleData> selectedItems = adapter.getSelectedData();
        if (!selectedItems.isEmpty()) {
            new PrepareChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    selectedItems.toArray(new SearchPeopleData[selectedItems.size()]));
        }
    }

    private class PrepareChatTask extends AsyncTask<SearchPeopleData, Void, List<SearchPeopleData>> {
        private List<Group> touchedGroups = new ArrayList<>();

        @Override
        protected List<SearchPeopleData> doInBackground(SearchPeopleData... items) {
            // Starts as a copy of the selection. The loop below adds one more item for each
            // selected user, so the result can be longer than the input.
            List<SearchPeopleData> itemList = new ArrayList<>(Arrays.asList(items));
            for (SearchPeopleData item : items) {
                Group group = null;
                if (SearchPeopleData.Type.USER.equals(item.type)) {
                    Friend friend = (Friend) item.data;
                    // Looks up the user's chat group by the friend's jid, adds it to the list of
                    // items to remove from the picker, and registers it with ChatListHandler
                    // below.
                    group = DatabaseHolder.getGroupDao().queryGroupByJid(friend.jid);
                    itemList.add(SearchPeopleData.fromGroup(group));
                } else if (SearchPeopleData.Type.GROUP.equals(item.type)) {
                    group = (Group) item.data;
                }
                if (group != null) {
                    touchedGroups.add(group);
                    ChatListHandler.addGroup(group);
                }
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(List<SearchPeopleData> result) {
            for (SearchPeopleData item: result) {
                adapter.remove(item);
            }
            for (Group g: touchedGroups) {
                ChatListHandler.updateGroup(g.groupId);
            }
        }
    }

    private class InitListDataTask extends AsyncTask<Void, Void, SearchResult> {
        private final ChatSession session = friendManager;

        /**
         * Scans the whole list and keeps the last index where isSelfGroup is true, so only that
         * one entry is removed. With self groups at 1 and 4, only index 4 is removed.
         */
        private void removeSelfGroup(List<Group> groupList) {
            int removeAt = -1;
            for (int idx = 0; idx < groupList.size(); ++idx) {
                Group group = groupList.get(idx);
                if (group.isSelfGroup()) {
                    removeAt = idx;
                }
            }
            if (removeAt != -1) {
                groupList.remove(removeAt);
            }
        }

        /**
         * Removes blocked friends
         */
        private void removeHiddenFriends(List<Friend> friendList) {
            // Blocked entries are collected first and removed afterwards, because removing from
            // friendList inside its own for-each loop would throw ConcurrentModificationException.
            List<Friend> removeList = new ArrayList<>();
            for (Friend f: friendList) {
                if (f.isBlocked) {
                    removeList.add(f);
                }
            }
            friendList.removeAll(removeList);
        }

        /**
         * Parses the local part of each group jid as a number, so a jid whose local part is 12345
         * gives 12345. Non-numeric local parts are skipped, which is why the result can be shorter
         * than groupList. The order follows groupList.
         */
        private List<Long> extractGroupIds(List<Group> groupList) {
            List<Long> userIds = new ArrayList<>();
            for (Group g: groupList) {
                String contactId = org.jxmpp.util.XmppStringUtils.parseLocalpart(g.jid);
                try {
                    userIds.add(Long.valueOf(contactId));
                } catch (NumberFormatException nfe) {
                    // Ignore
                }
            }
            return userIds;
        }

        /**
         * Keys friends by userId, so a later duplicate replaces an earlier one. It then empties
         * the caller's friendList and checks only the first three contact ids. Ids with no friend
         * are skipped and not replaced, so for ids 7, 9, 11, 13 with no friend for 9, the result
         * is 7 and 11.
         */
        private void fillTopRecent(List<SearchPeopleData> result, List<Friend> friendList, List<Long> contactIds) {
            final int TOP_RECENT_LIMIT = 3;
            Map<Long, Friend> friendMap = new HashMap<>();
            for (Friend friend: friendList) {
                friendMap.put(friend.userId, friend);
            }
            friendList.clear();
            for (int idx = 0; idx < contactIds.size(); ++idx) {
                if (idx >= TOP_RECENT_LIMIT) {
                    break;
                }
                Friend friend = friendMap.get(contactIds.get(idx));
                if (friend != null) {
                    SearchPeopleData item = SearchPeopleData.fromFriend(friend);
                    result.add(item);
                }
            }
        }

        private void loadListData(SearchResult.SearchResultBuilder listDataBuilder) {
            List<SearchPeopleData> itemList = new ArrayList<>();
            Log.d(TAG, "[InitListDataTask] doInBackground new message start");
            List<Group> groupList = DatabaseHolder.getGroupDao().queryRecentGroups();
            removeSelfGroup(groupList);
            // Sorting by recency before the ids are extracted gives contactIds recency order, and
            // fillTopRecent depends on that order.
            Collections.sort(groupList, new Group.RecentOrderComparator());
            List<Long> contactIds = extractGroupIds(groupList);
            List<Friend> friendList = DatabaseHolder.getFriendDao().queryFriends(contactIds);
            // Any id with no local friend row is fetched through friendManager. This runs on a
            // background thread and uses the session captured when the task was created.
            if (contactIds.size() != friendList.size()) {
                // Fetch the friends missing from the local database
                List<Long> remoteIds = findMissingIds(contactIds, friendList);
                friendList.addAll(session.fetchFriends(remoteIds));
            }

            // Blocked friends are dropped before both sections are built, so they can't show up
            // among the top recent contacts either.
            if (hideBlockedUser) {
                removeHiddenFriends(friendList);
            }

            Collections.sort(friendList, new Friend.OrderComparator());
            itemList.addAll(SearchPeopleData.fromFriends(friendList));
            // removeAll depends on SearchPeopleData equality to match items against the exclude
            // list.
            itemList.removeAll(excludeList);
            listDataBuilder.addFollowing(itemList);

            // Top recent contacts
            List<SearchPeopleData> suggestedList = new ArrayList<>();
            // fillTopRecent empties friendList, so it must stay the last use of that list here.
            fillTopRecent(suggestedList, friendList, contactIds);
            suggestedList.removeAll(excludeList);
            listDataBuilder.addRecommended(suggestedList);
        }

        /**
         * Returns contact ids that match no friend's userId, in contactIds order. For ids 3, 5, 8
         * with friends 3 and 8, it returns 5. Each id is compared against the whole friend list.
         */
        private List<Long> findMissingIds(List<Long> contactIds, List<Friend> friendList) {
            List<Long> remoteContactIds = new ArrayList<> ();
            for (Long contactId: contactIds) {
                boolean found = false;
                for (Friend f: friendList) {
                    if (contactId.equals(f.userId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    remoteContactIds.add(contactId);
                }
            }
            return remoteContactIds;
        }

        private List<SearchPeopleData> loadFriendItems() {
            List<SearchPeopleData> itemList = new ArrayList<SearchPeopleData>();
            // Unlike loadListData, this reads followings only from the local database and never
            // filters blocked users.
            List<Friend> friendList = DatabaseHolder.getFriendDao().queryFollowings();
            Collections.sort(friendList, new Friend.OrderComparator());
            itemList.addAll(SearchPeopleData.fromFriends(friendList));
            itemList.removeAll(excludeList);
            return itemList;
        }

        private List<SearchPeopleData> loadShareItems() {
            List<SearchPeopleData> groupShareList = new ArrayList<SearchPeopleData>();
            Log.d(TAG, "[InitListDataTask] doInBackground share to start");
            List<Group> groupList = DatabaseHolder.getGroupDao().queryShareGroups();
            // Groups go through ChatListHandler.prepareGroups before they are sorted and turned
            // into items.
            ChatListHandler.prepareGroups(groupList);
            Collections.sort(groupList, new Group.OrderComparator());
            groupShareList.addAll(SearchPeopleData.fromGroups(groupList));
            groupShareList.removeAll(excludeList);
            return groupShareList;
        }

        @Override
        protected SearchResult doInBackground(Void... params) {
            SearchResult.SearchResultBuilder searchResultBuilder = new SearchResult.SearchResultBuilder();
            // Runs on a background thread. The contacts section is always filled, while the recent
            // and share sections depend on the disable flags read from the arguments.
            searchResultBuilder.setListener(session);

            if (!disableContactList) {
                loadListData(searchResultBuilder);
            }

            searchResultBuilder.addContacts(loadFriendItems());

            if (!disableGroupList) {
                searchResultBuilder.addPending(loadShareItems());
            }

            // Passes the mutex flag and the selection limit through setHasMore and setPage, so the
            // SearchResult holds both for the adapter.
            searchResultBuilder.setHasMore(mutexUserGroup);
            searchResultBuilder.setPage(selectionNumLimit);
            // Exclude list
            searchResultBuilder.addSuggested(excludeList);

            return searchResultBuilder.build();
        }

        @Override
        protected void onPostExecute(SearchResult searchResult) {
            Log.d(TAG, "[InitListDataTask] onPostExecute start");
            // Skipped when the fragment is no longer added, so no adapter is built and the
            // complete listener is not called.
            if (isAdded()) {
                adapter = new SearchPeopleAdapter(getActivity(), LayoutRes2.u_view_item_firend_group_create, searchResult);
                adapter.setListener(adapterCallback);
                listView.setOnItemClickListener(itemClickListener);
                listView.setOnItemLongClickListener(itemLongClickListener);
                listView.setAdapter(adapter);
                notifyComplete();
                // Followings are requested only after the adapter exists, because
                // FollowingCallback writes its section into that adapter.
                if (!followingLoaded) {
                    loadFollowings(friendManager);
                }
            }
            Log.d(TAG, "[InitListDataTask] onPostExecute end");
        }
    }

    /**
     * The adapter calls onFull to show the loading view and onEmpty to hide it, and each is passed
     * on to the host's listener through notifyLoadingStart and notifyLoadingEnd.
     */
    private SearchPeopleAdapter.SelectionListener adapterCallback = new SearchPeopleAdapter.SelectionListener() {
        @Override
        public void onFull() {
            showLoadingView();
            notifyLoadingStart();
        }

        @Override
        public void onEmpty() {
            hideLoadingView();
            notifyLoadingEnd();
        }
    };

    public void hideListView() {
        listView.setVisibility(View.GONE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public boolean isListEmpty() {
        // Also true before the first load finishes, when there is no adapter yet.
        return adapter == null || adapter.getCount() == 0;
    }

    public boolean isListVisible() {
        // listView is bound in onViewCreated, so this and the other view helpers need the view to
        // have been created.
        return listView.getVisibility() == View.VISIBLE;
    }

    /**
     * Changes the adapter only. Unlike a tap, it does not call the selection listener and does not
     * report a failed selection.
     */
    public void updateItemSelection(SearchPeopleData data, boolean isSelected) {
        adapter.setItemSelected(data, isSelected);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setAdapterCallback(SearchPeopleAdapter.SelectionListener callback) {
        this.dataListener = callback;
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void showListView() {
        listView.setVisibility(View.VISIBLE);
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }
}
