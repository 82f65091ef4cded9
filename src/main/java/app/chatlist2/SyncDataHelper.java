/*
 * Pulls the group list and the blocked-user list from the server page by page and mirrors them
 * into the local database. syncAll starts each list only while its static flag is false, and the
 * callbacks chain page requests on networkExecutor until a short page marks the list synced. Each
 * group page also runs a background check of member counts on singleExecutor. Groups whose counts
 * differ have their full member list fetched and diffed against the database. Blocked users are
 * written as blocked in the friend table.
 */
package app.chatlist2;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.db.DatabaseHolder;
import app.social.api.ApiRequest;
import app.social.api.ApiRequests;
import app.social.api.ChatSession;
import app.threading.PfThreadPoolExecutor;

import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncDataHelper {
    private static final String LOG_TAG = "b";

    /**
     * Static, so these flags are shared by every instance: once a list finishes syncing, later
     * syncAll calls from any instance skip it until resetSyncFlags runs.
     */
    private static boolean blockListSynced = false;
    private static boolean groupListSynced = false;

    private ChatSession session = null;

    private final ThreadGroup threadGroup = new ThreadGroup("SyncDataHelper");
    /**
     * Both executors run tasks on one thread in submission order with an unbounded queue, and
     * DiscardPolicy drops any rejected task without an exception. Their threads belong to
     * threadGroup and are numbered per executor.
     */
    private final ThreadPoolExecutor networkExecutor;
    private final ThreadPoolExecutor singleExecutor;

    private ApiRequest groupRequest = null;
    private ApiRequest blockRequest = null;

    public static void resetSyncFlags() {
        blockListSynced = false;
        groupListSynced = false;
    }

    public SyncDataHelper(ChatSession session, FragmentManager fragmentManager) {
        this.session = session;
        networkExecutor = new PfThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),  new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(threadGroup, r,
                        "Network AsyncTask #" + counter.getAndIncrement());
            }
        },
                new ThreadPoolExecutor.DiscardPolicy(),fragmentManager);

        singleExecutor = new PfThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(threadGroup, r,
                        "Single AsyncTask #" + counter.getAndIncrement());
            }
        }, new ThreadPoolExecutor.DiscardPolicy(),fragmentManager);
    }

    /**
     * A list whose flag is still false, for example after a failed page, is fetched again from
     * page 1.
     */
    public void syncAll() {
        if (!groupListSynced) {
            updateGroupList(session);
        }
        if (!blockListSynced) {
            updateBlockList(session);
        }
    }

    private void updateBlockList(final ChatSession session) {
        Log.d(LOG_TAG, "[updateBlockList] start");
        loadBlockList(session, 1);
    }

    private void loadBlockList(final ChatSession session, int page) {
        final BlockListCallback callback = new BlockListCallback(session, page);
        blockRequest = ApiRequests.listBlockedUsers(session, networkExecutor, page, callback, callback);
        blockRequest.start();
    }

    private void updateGroupList(final ChatSession session) {
        Log.d(LOG_TAG, "[updateGroupList] start");
        loadGroupList(session, 1);
    }

    private void loadGroupList(final ChatSession session, int page) {
        try {
            final GroupListCallback callback = new GroupListCallback(session, page);
            groupRequest = ApiRequests.listGroups(session, networkExecutor, page, callback, callback);
            groupRequest.start();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds its own page number; each successful full page increments it and issues the next
     * request with this callback's session.
     */
    private class GroupListCallback implements ApiRequest.ResponseCallback<List<Group>>, ApiRequest.ErrorCallback {
        private ChatSession session;
        private int page;

        private GroupListCallback(ChatSession session, int page) {
            this.session = session;
            this.page = page;
        }

        @Override
        public void onSuccess(List<Group> groupList) {
            Log.d(LOG_TAG, "[ListGroupCallback] onComplete");
            if (groupList != null) {
                runGroupMemberCheck(groupList);
                // A page of exactly 20 groups is taken as a sign that more may follow. For
                // example, 45 groups arrive as 20, 20 and 5, and the third page sets the flag.
                // With exactly 40 groups a third page is requested, and any size other than 20
                // ends the loop.
                if (groupList.size() == 20) {
                    page++;
                    loadGroupList(session, page);
                } else {
                    groupListSynced = true;
                }
            }
        }

        /**
         * An error stops the page chain and leaves groupListSynced false, so the next syncAll
         * starts again.
         */
        @Override
        public void onError(String errorMsg) {
            Log.d(LOG_TAG, "[ListGroupCallback] onError");
        }
    }

    /**
     * Checks each received page on its own, so member checks run per page rather than after the
     * whole list.
     */
    private void runGroupMemberCheck(List<Group> result) {
        GroupMemberSyncTask task = new GroupMemberSyncTask();
        Group[] params = new Group[result.size()];
        task.executeOnExecutor(singleExecutor, result.toArray(params));
    }

    private class GroupMemberSyncTask extends AsyncTask<Group, Void, List<Group>> {
        @Override
        protected List<Group> doInBackground(Group... params) {
            Log.d(LOG_TAG, "[CheckAndUpdateListGroupMemberTask] start");
            List<Group> result = new ArrayList<>();
            if (params != null) {
                for (Group group : params) {
                    List<Long> dbMemberIds = DatabaseHolder.getGroupMemberDao().getMemberIds(group.groupId);

                    // Only a count mismatch triggers a member fetch; a group with the right count
                    // but different members is not resynced.
                    if (dbMemberIds.size() != group.memberCount) {
                        result.add(group);
                    }
                }
            }
            return result;
        }

        /**
         * Runs after the background check, on the thread AsyncTask delivers results to, and
         * fetches members for each mismatched group with the helper's session.
         */
        @Override
        protected void onPostExecute(List<Group> result) {
            for (Group group : result) {
                updateGroupMember(session, group);
            }
        }

        private void syncMembers(Group group, List<Friend> friendList) {
            if (group == null || friendList == null) {
                return;
            }

            // Diffs the database members against the fetched list: ids that were not fetched are
            // removed, and fetched ids missing locally are added. All of this runs on
            // singleExecutor after earlier queued work.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    List<Long> dbMemberIds = DatabaseHolder.getGroupMemberDao().getMemberIds(group.groupId);
                    List<Long> deleteUserIds = new ArrayList<>();
                    for(Long userId : dbMemberIds) {
                        Friend targetUser = new Friend();
                        targetUser.userId = userId;
                        // The probe Friend carries only userId, so removal depends on Friend
                        // equality matching on that id.
                        if (!friendList.contains(targetUser))
                            deleteUserIds.add(userId);
                    }

                    List<Long> addUserIds = new ArrayList<>();
                    for(Friend targetUser : friendList) {
                        if (!dbMemberIds.contains(targetUser.userId)) {
                            addUserIds.add(targetUser.userId);
                        }
                    }

                    // Additions are written before removals; the two id lists are disjoint, since
                    // one holds ids found only in the fetched list and the other ids found only in
                    // the database.
                    for(Long userId : addUserIds) {
                        DatabaseHolder.getGroupMemberDao().addMember(group.groupId, userId);
                    }

                    for(Long userId : deleteUserIds) {
                        DatabaseHolder.getGroupMemberDao().removeMember(group.groupId, userId);
                    }

                    return null;
                }
            }.executeOnExecutor(singleExecutor);
        }

        private void updateGroupMember(final ChatSession session, final Group group) {
            Log.d(LOG_TAG, "[updateListGroupMember] start");
            // Starts with an empty list that every page for this group appends to before the diff.
            List<Friend> dummy = new ArrayList<Friend>();
            fetchGroupMembers(session, group, dummy, 1);
        }

        private void fetchGroupMembers(final ChatSession session, final Group group, List<Friend> resultList, int page) {
            final GroupMemberCallback callback = new GroupMemberCallback(session, group, resultList, page);
            // Shares the groupRequest field with the group list, so afterwards the field refers to
            // the latest member request.
            groupRequest = ApiRequests.listGroupMembers(session, networkExecutor, group.groupId, page, callback, callback);
            groupRequest.start();
        }

        private class GroupMemberCallback implements ApiRequest.ResponseCallback<List<Friend>>, ApiRequest.ErrorCallback {
            private ChatSession session;
            private Group group;
            private List<Friend> members;
            private int page;

            private GroupMemberCallback(ChatSession session, Group group, List<Friend> members, int page) {
                this.session = session;
                this.group = group;
                this.members = members;
                this.page = page;
            }

            @Override
            public void onSuccess(List<Friend> memberList) {
                Log.d(LOG_TAG, "[ListGroupMemberCallback] onComplete");
                if (memberList != null) {
                    members.addAll(memberList);
                    // Follows the same 20-item paging rule as the group list. Once a page has
                    // another size, the members gathered from all pages are synced in one pass; an
                    // error or a null page ends the chain without syncing.
                    if (memberList.size() == 20) {
                        page++;
                        fetchGroupMembers(session, group, members, page);
                    } else {
                        syncMembers(group, members);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.d(LOG_TAG, "[ListBlockUserCallback] onError");
            }
        }
    }

    private class BlockListCallback implements ApiRequest.ResponseCallback<List<Friend>>, ApiRequest.ErrorCallback {
        private ChatSession session;
        private int page;

        private BlockListCallback(ChatSession session, int page) {
            this.session = session;
            this.page = page;
        }

        @Override
        public void onSuccess(List<Friend> friendList) {
            Log.d(LOG_TAG, "[ListBlockUserCallback] onComplete");
            if (friendList != null) {
                markFriendsBlocked(friendList);
                // Each full page marks its friends blocked and requests the next page;
                // blockListSynced is set only after a short page.
                if (friendList.size() == 20) {
                    page++;
                    loadBlockList(session, page);
                } else {
                    blockListSynced = true;
                }
            }
        }

        @Override
        public void onError(String errorMsg) {
            Log.d(LOG_TAG, "[ListBlockUserCallback] onError");
        }

        /**
         * Runs on AsyncTask's shared thread pool rather than singleExecutor, so these database
         * writes are not ordered with the group member work.
         */
        private void markFriendsBlocked(final List<Friend> friends) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for(Friend friend : friends) {
                        blockFriend(friend);
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Updates only the IsBlocked column of the stored friend, and also sets the flag on the
         * passed object.
         */
        private void blockFriend(Friend friend) {
            friend.isBlocked = true;
            List<String> fields = new ArrayList<>();
            fields.add("IsBlocked");
            DatabaseHolder.getFriendDao().update(friend, fields);
        }
    }
}
