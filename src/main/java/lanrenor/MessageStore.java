package lanrenor;

import android.database.Cursor;

import app.db.DatabaseHolder;

import com.torletro.you.database.MessageObj;

import java.util.ArrayList;
import java.util.List;

/** The chat messages kept on the device (table Messages, each as its stanza text), oldest first. */
public final class MessageStore {
    private static final MessageStore INSTANCE = new MessageStore();

    public static MessageStore getInstance() {
        return INSTANCE;
    }

    public List<MessageObj> queryNewMessages() {
        List<MessageObj> messages = new ArrayList<>();
        try (Cursor cursor = DatabaseHolder.getReadDb().query("Messages", new String[]{"Body"}, null, null, null, null, "SendTime")) {
            while (cursor.moveToNext()) {
                messages.add(new MessageObj(cursor.getString(0)));
            }
        }
        return messages;
    }
}
