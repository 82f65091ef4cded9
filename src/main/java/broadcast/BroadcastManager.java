/*
 * Syncs broadcast messages for an official group: it restores state cached in a preferences file,
 * asks the server whether new messages exist, downloads them and passes the parsed messages to
 * ChatManager. start() picks a path from needsFullSync(): either SyncBroadcastTask replays the
 * saved messages and cursor and then sends the heartbeat, or the heartbeat is sent directly. A
 * heartbeat answer of "1" or null, or a failed heartbeat, leads to queryBroadcastMessages. Its
 * success handler parses the group and cursor from the XML root, stores them, appends the body to
 * the saved messages and dispatches it. The group, cursor and accumulated messages live under
 * three keys in one static preferences file, and group changes are written to the database and
 * reported through the listener.
 */
package broadcast;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.torletro.you.chat.ChatManager;
import com.torletro.you.chat.MessageParser;
import com.torletro.you.database.Group;

import app.db.AppContext;
import app.db.DatabaseHolder;
import app.social.api.ApiRequest;
import app.social.api.ApiRequests;
import app.social.api.ChatSession;
import app.social.api.QueryParam;
import app.util.PreferencesWrapper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BroadcastManager {
    private static final String TAG = "a";

    public interface BroadcastListener {
        void onGroupChanged(Group group);
        void onError();
    }

    /**
     * Created lazily by getPrefs(); because it is static, every instance and clearSaved() share
     * one file.
     */
    private static PreferencesWrapper prefs;

    private BroadcastListener listener = null;
    private ApiRequest broadcastRequest;
    private ApiRequest heartbeatRequest;
    private ChatSession httpClient;

    /**
     * Setting the listener also calls start(), so setting a listener is what starts the whole sync
     * chain.
     */
    public void setListener(BroadcastListener listener) {
        this.listener = listener;
        start();
    }

    private void syncBroadcastMessage() {
        Log.d(TAG, "[syncBroadcastMessage] start");
        // Runs the replay task on the shared app executor rather than AsyncTask's default serial
        // one.
        new SyncBroadcastTask().executeOnExecutor(AppContext.EXECUTOR);
    }

    class ListBroadcastMessagesCallback implements ApiRequest.ResponseCallback<String> , ApiRequest.ErrorCallback {
        @Override
        public void onError(final String result) {
            Log.d(TAG, "[ListBroadcastMessagesCallback] onError");
            if (listener != null) {
                listener.onError();
            }
        }

        private void fetchMessages(final String result) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Group and cursor are stored only when the root element parsed and carried
                    // both a numeric groupId and a cursor; the body is still appended and
                    // dispatched when they are not.
                    Pair<Group, String> ret = parseGroupFromXml(result);
                    if (ret != null && ret.first != null && ret.second != null) {
                        updateOfficialGroup(ret.first);
                        saveGroup(ret.first);
                        // The cursor goes to AppContext, where the next heartbeat or list request
                        // reads it, and to preferences, where a later start() compares it.
                        AppContext.getInstance().setCursor(ret.second);
                        saveCursor(ret.second);
                    }

                    String xmlBody = extractXmlBody(result);
                    // Appends rather than replaces, so the saved string grows across downloads and
                    // SyncBroadcastTask later replays all of it in one parse.
                    appendBroadcastMessage(xmlBody);
                    List<Message> list = MessageParser.parseMessages(xmlBody, "(BROADCAST)");
                    ChatManager.getInstance().handleMessages(list, "(BROADCAST)", false);

                    if (listener != null) {
                        listener.onError();
                    }
                    return null;
                }
            }.executeOnExecutor(AppContext.EXECUTOR);
        }

        @Override
        public void onSuccess(final String result) {
            Log.d(TAG, "[ListBroadcastMessagesCallback] onComplete");
            // Marking happens on the callback thread before the background parse and storage start
            // on the executor.
            AppContext.getInstance().markSynced(false, true);
            fetchMessages(result);
        }
    }

    class SyncBroadcastTask extends AsyncTask<Void, Void, Void> {
        public SyncBroadcastTask() {
        }

        @Override
        protected Void doInBackground(Void... empty) {
            Log.d(TAG, "[BroadcastMessageSyncTask] start");

            // The saved group may be null when nothing is stored or the JSON is bad;
            // updateOfficialGroup then does nothing and attachGroupSender leaves senders
            // unchanged.
            Group group = getSavedGroup();
            updateOfficialGroup(group);

            String messageString = getSavedMessage();
            // A missing or empty cache skips the replay and the cursor restore but still falls
            // through to the heartbeat.
            if (messageString == null || messageString.isEmpty()) {
                Log.d(TAG, "[BroadcastMessageSyncTask] tmp messageList is null or empty.");
            } else {
                List<Message> messageList = MessageParser.parseMessages(messageString, "(BROADCAST)");
                attachGroupSender(messageList, group);

                Log.d(TAG, "[BroadcastMessageSyncTask] tmp messageList size=" + messageList.size());

                ChatManager.getInstance().handleMessages(messageList, "(BROADCAST)", false);

                // Set cursor
                String cursor = getSavedCursor();
                // Because this runs before queryHeartbeat, the heartbeat sends the saved position;
                // with no saved cursor the current cursor is set to null.
                AppContext.getInstance().setCursor(cursor);
            }

            queryHeartbeat();

            return null;
        }

        private void attachGroupSender(List<Message> messageList, final Group group) {
            if (group == null) {
                return;
            }
            for (Message message : messageList) {
                // Every replayed message gets the group's jid as its sender; fromOrThrowUnchecked
                // throws an unchecked exception if the jid does not parse.
                message.setFrom(org.jxmpp.jid.impl.JidCreate.fromOrThrowUnchecked(group.jid));
            }
        }
    }

    class HeartbeatCallback implements ApiRequest.ResponseCallback<String> , ApiRequest.ErrorCallback {
        @Override
        public void onSuccess(final String result) {
            Log.d(TAG, "[HeartbeatOfBroadMessagesCallback] result=" + result);
            // Trace: a body of "1", or a null body, requests the message list; any other body,
            // such as "0", goes to listener.onError and the chain stops. A failed heartbeat
            // request still goes on to the list request.
            if (result != null && !result.equals("1")) {
                if (listener != null) {
                    listener.onError();
                }
            } else {
                queryBroadcastMessages();
            }
        }

        @Override
        public void onError(final String result) {
            queryBroadcastMessages();
        }
    }

    private void updateOfficialGroup(Group group) {
        Log.i(TAG, "[updateOfficialGroup] start");
        if (group == null) {
            return;
        }

        Group currGroup = DatabaseHolder.getDataDaoC().getOfficialGroup();
        // Only a different id counts as a change; with no stored official group, or with the same
        // id, the group is upserted in place.
        if (currGroup != null && currGroup.groupId != group.groupId) {
            handleOfficialGroupChanged(currGroup, group);
        } else {
            DatabaseHolder.getDataDaoC().upsertGroup(group);
        }
    }

    private void saveCursor(String cursor) {
        getPrefs().setString("broadcastMessageCursor", cursor);
    }

    private void appendBroadcastMessage(String xmlBody) {
        PreferencesWrapper prefs = getPrefs();
        prefs.setString("broadcastMessage", prefs.getString("broadcastMessage", "") + xmlBody);
    }

    private void queryBroadcastMessages() {
        ListBroadcastMessagesCallback callback = new ListBroadcastMessagesCallback();
        // Sends the current cursor and uses the same object for success and error. Each call
        // replaces the request held in the field.
        broadcastRequest = ApiRequests.getAppInfoForNewInstall(
                httpClient,
                AppContext.EXECUTOR,
                String.valueOf(AppContext.getInstance().getUserId()),
                AppContext.getInstance().getLocale(),
                AppContext.getInstance().getAccessToken(),
                AppContext.getInstance().getDeviceId(),
                AppContext.getInstance().getCurrentCursor(),
                AppContext.getInstance().isDebugBuild(),
                callback,
                callback
        );
        broadcastRequest.start();
    }

    private void queryHeartbeat() {
        Log.d(TAG, "[doQueryHeartbeat] cursor=" + AppContext.getInstance().getCurrentCursor());
        HeartbeatCallback callback = new HeartbeatCallback();
        heartbeatRequest = ApiRequests.getAppInfo(httpClient,
                AppContext.EXECUTOR,
                String.valueOf(AppContext.getInstance().getUserId()),
                AppContext.getInstance().getLocale(),
                AppContext.getInstance().getAccessToken(),
                AppContext.getInstance().getDeviceId(),
                AppContext.getInstance().getCurrentCursor(),
                callback,
                callback);
        heartbeatRequest.start();
    }

    private static PreferencesWrapper getPrefs() {
        if (prefs == null) {
            prefs = new PreferencesWrapper("BroadcastPref");
        }
        return prefs;
    }

    /** Forgets the group, cursor and messages kept (the account signed out). */
    public static void clearSaved() {
        // Clears every key in the file, not only the three this class writes; apply() writes
        // asynchronously.
        getPrefs().getDelegate().edit().clear().apply();
    }

    private String getSavedCursor() {
        return getPrefs().getString("broadcastMessageCursor", null);
    }

    private Group getSavedGroup() {
        PreferencesWrapper prefs = getPrefs();
        String groupString = prefs.getString("broadcastGroup", null);
        if (groupString != null) {
            try {
                Group group = new Group();
                JSONObject json = new JSONObject(groupString);
                // groupId is read as a string and parsed. type is not stored and is set to "Dual"
                // on every load.
                group.groupId = Long.valueOf(json.getString("groupId"));
                group.displayName = json.getString("displayName");
                group.avatar = json.getString("avatar");
                group.type = "Dual";
                group.jid = json.getString("jid");
                return group;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String getSavedMessage() {
        PreferencesWrapper prefs = getPrefs();
        String messageString = prefs.getString("broadcastMessage", null);
        return messageString;
    }

    private void handleOfficialGroupChanged(Group currGroup, Group group) {
        Log.d(TAG, "[handleOfficialGroupChanged] oldGroup=" + currGroup.groupId + " newGroup=" + group.groupId);
        // The old row is deleted and its messages are moved to the new id before currGroup.groupId
        // is overwritten, since both calls need the old id.
        DatabaseHolder.getDataDaoC().deleteGroup(String.valueOf(currGroup.groupId));
        DatabaseHolder.getMessageDao().updateGroupId(String.valueOf(currGroup.groupId), String.valueOf(group.groupId));

        // The existing object is updated and reused, so fields not copied here, such as type, keep
        // their stored values.
        currGroup.groupId = group.groupId;
        currGroup.displayName = group.displayName;
        currGroup.avatar = group.avatar;
        currGroup.jid = group.jid;
        DatabaseHolder.getDataDaoC().upsertGroup(currGroup);

        if (listener != null) {
            listener.onGroupChanged(currGroup);
        }
    }

    // Compares the current cursor with the locally saved one
    private boolean needsFullSync() {
        // Trace: no current cursor and no saved messages gives true. A current cursor "c5" gives
        // true with saved "c5" and false with saved "c4". No current cursor but saved messages
        // reaches the last branch, which is false because equals(null) is false. start() replays
        // the cache only when this returns false.
        if (AppContext.getInstance().getCurrentCursor() == null && getSavedMessage() == null) {
            return true;
        } else if (AppContext.getInstance().getCurrentCursor() != null) {
            return AppContext.getInstance().getCurrentCursor().equals(getSavedCursor());
        } else {
            return getSavedCursor() != null && getSavedCursor().equals(AppContext.getInstance().getCurrentCursor());
        }
    }

    private Pair<Group, String> parseGroupFromXml(String body) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(body));
            int eventType = parser.getEventType();
            // Stops at the first start tag named messages and reads its attributes with an empty
            // namespace. A missing or non-numeric groupId raises NumberFormatException, which is
            // caught below, and null is returned; a missing cursor leaves the pair's second value
            // null.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tag.equals("messages")) {
                            String groupIdString = parser.getAttributeValue("", "groupId");
                            String displayName = parser.getAttributeValue("", "displayName");
                            String avatarUrl = parser.getAttributeValue("", "avatar");
                            String cursor = parser.getAttributeValue("", "cursor");
                            String groupJid = parser.getAttributeValue("", "from");
                            Group group = new Group();
                            group.groupId = Long.valueOf(groupIdString);
                            group.displayName = displayName;
                            group.avatar = avatarUrl;
                            group.type = "Dual";
                            group.jid = groupJid;
                            return Pair.create(group, cursor);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String extractXmlBody(String xmlString) {
        if (!xmlString.isEmpty()) {
            // Example: "<messages cursor=\"x\"><message/></messages>" gives "<message/>", the text
            // between the first ">" and the last "</". A self-closing "<messages/>" has no "</"
            // and, like an empty string, gives "".
            int tagStartIndex = xmlString.indexOf(">");
            int tagEndIndex = xmlString.lastIndexOf("</");
            if (tagStartIndex != -1 && tagEndIndex != -1) {
                // Get xml body
                String xmlBody = xmlString.substring(tagStartIndex + 1, tagEndIndex);
                return xmlBody;
            }
        }
        return "";
    }

    private void saveGroup(Group group) {
        // Groups that fail Group.isValid() are not saved, and the previously saved group stays.
        if (group == null || !group.isValid()) {
            return;
        }
        PreferencesWrapper prefs = getPrefs();
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", group.groupId);
            json.put("displayName", group.displayName);
            json.put("avatar", group.avatar);
            json.put("jid", group.jid);

            prefs.setString("broadcastGroup", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        Log.d(TAG, "[start] start");
        // The ChatSession is created once and reused by every heartbeat and list request this
        // instance sends.
        if (httpClient == null) {
            httpClient = new ChatSession();
        }
        if (!needsFullSync()) {
            syncBroadcastMessage();
        } else {
            queryHeartbeat();
        }
    }

    /**
     * Synchronous fetch through the caller's client. Only a "200" status whose body parses to a
     * group updates the official group, dispatches the messages and returns the group; otherwise
     * it returns null. Unlike fetchMessages, it saves neither the cursor nor the body to
     * preferences.
     */
    public Group fetchBroadcastGroup(ChatSession client, String msrId, boolean preview) {
        List<QueryParam> params = new ArrayList<>();
        QueryParam msrParam = new QueryParam("msrId", msrId);
        params.add(msrParam);
        QueryParam localeParam = new QueryParam("locale", AppContext.getInstance().getLocale());
        params.add(localeParam);
        // preview is sent as "1" or "0".
        QueryParam previewParam = new QueryParam("preview", preview ? String.valueOf(1) : String.valueOf(0));
        params.add(previewParam);

        Pair<String, String> ret = client.request(ChatSession.SERVICE_BROADCAST, ChatSession.ACTION_FETCH, params);
        if (ret != null && ret.first != null && ret.first.equals("200")) {
            Pair<Group, String> groupAndCursor = parseGroupFromXml(ret.second);
            if (groupAndCursor != null && groupAndCursor.first != null) {
                updateOfficialGroup(groupAndCursor.first);
                String xmlBody = extractXmlBody(ret.second);
                List<Message> list = MessageParser.parseMessages(xmlBody, "(BROADCAST)");
                ChatManager.getInstance().handleMessages(list, "(BROADCAST)", false);
                return groupAndCursor.first;
            }
        }
        return null;
    }
}
