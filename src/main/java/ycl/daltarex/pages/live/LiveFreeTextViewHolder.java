/*
 * Chat lines live in a list capped at MAX_LINES, and the inner adapter reads that same list, so
 * each change to it is followed by the matching notify call. The list comes from the chat window's
 * recycler view; with no window or no recycler, lines still pile up but nothing is shown or
 * scrolled. Once set, the translation flag stays on and is read at bind time, so it reaches lines
 * already on screen too. The visibility methods act on the chat window alone.
 */
package ycl.daltarex.pages.live;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.daltarex.ViewIds;

/**
 * The audience's chat over a live or replay (the chat window's list): each line shows who wrote
 * it and what; tapping a line hands its MessageTag (the writer) to the click listener.
 */
public class LiveFreeTextViewHolder {
    /** At most this many lines are kept; older ones scroll away. */
    private static final int MAX_LINES = 200;

    /** One chat line. */
    public static class Message {
        public final String userId;
        public final String name;
        public final String text;
        public final String msgType;
        public final String avatarUrl;
        public final String srcLang;
        public final String translation;

        public Message(String userId, String name, String text, String msgType, String avatarUrl) {
            // Passes null srcLang and translation, so such a line always shows its original text.
            this(userId, name, text, msgType, avatarUrl, null, null);
        }

        public Message(String userId, String name, String text, String msgType, String avatarUrl, String srcLang, String translation) {
            this.userId = userId;
            this.name = name;
            this.text = text;
            this.msgType = msgType;
            this.avatarUrl = avatarUrl;
            this.srcLang = srcLang;
            this.translation = translation;
        }
    }

    /** Who wrote a line, set as the tag of the line's view. */
    public static class MessageTag {
        public final String userId;
        public final String displayName;
        public final String avatarUrl;

        /**
         * Built afresh from the Message at each bind; the line's name becomes displayName.
         */
        MessageTag(Message m) {
            this.userId = m.userId;
            this.displayName = m.name;
            this.avatarUrl = m.avatarUrl;
        }
    }

    private final View chatWindow;
    private final RecyclerView recycler;
    private final View.OnClickListener clickListener;
    private final List<Message> lines = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private boolean showTranslation;

    public LiveFreeTextViewHolder(Activity activity, View chatWindow, View.OnClickListener clickListener) {
        this.chatWindow = chatWindow;
        this.clickListener = clickListener;
        // With no chat window the recycler stays null, so addMessage still keeps lines but never
        // scrolls.
        this.recycler = chatWindow != null ? (RecyclerView) chatWindow.findViewById(ViewIds.chat_window_recycler) : null;
        if (recycler != null) {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            // Stacking from the end keeps a short chat pinned to the bottom of the window, next to
            // where new lines come in.
            layoutManager.setStackFromEnd(true);
            recycler.setLayoutManager(layoutManager);
            recycler.setAdapter(adapter);
        }
    }

    /** Adds the line at the bottom and scrolls to it. */
    public void addMessage(Message message) {
        lines.add(message);
        // Each add puts in one line, so at most one is over the cap: the 201st line drops index 0
        // and reports that removal before the insert, keeping adapter positions in step with the
        // list.
        if (lines.size() > MAX_LINES) {
            lines.remove(0);
            adapter.notifyItemRemoved(0);
        }
        // Taken after any removal, so with a full list the insert lands at 199.
        adapter.notifyItemInserted(lines.size() - 1);
        if (recycler != null) {
            recycler.scrollToPosition(lines.size() - 1);
        }
    }

    /** Lines that come with a translation show it from now on. */
    public void prepareTranslation() {
        // The guard spares a full rebind when the flag is already on; nothing here turns it off.
        if (!showTranslation) {
            showTranslation = true;
            adapter.notifyDataSetChanged();
        }
    }

    public void clear() {
        lines.clear();
        adapter.notifyDataSetChanged();
    }

    /** Shows or hides the chat window (fading when animate). */
    public void setChatVisible(boolean visible, boolean animate) {
        if (chatWindow == null) {
            return;
        }
        if (animate) {
            // Cancelling first stops an earlier fade's end action from overriding the new
            // visibility.
            chatWindow.animate().cancel();
            chatWindow.setAlpha(visible ? 0f : 1f);
            // The view is made visible even when hiding, so the fade out can be seen; the end
            // action then sets GONE.
            chatWindow.setVisibility(View.VISIBLE);
            chatWindow.animate().alpha(visible ? 1f : 0f).withEndAction(() -> chatWindow.setVisibility(visible ? View.VISIBLE : View.GONE)).start();
        } else {
            chatWindow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisibility(int visibility) {
        if (chatWindow != null) {
            chatWindow.setVisibility(visibility);
        }
    }

    private final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final TextView text = new TextView(parent.getContext());
            text.setId(ViewIds.item_Chat_text);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Message m = lines.get(position);
            final TextView text = (TextView) holder.itemView;
            // A translation shows only when the flag is on and this line has a non-empty one.
            final String shown = showTranslation && !TextUtils.isEmpty(m.translation) ? m.translation : m.text;
            // A line with no name shows the text alone; otherwise "Ann: hi".
            text.setText(TextUtils.isEmpty(m.name) ? shown : m.name + ": " + shown);
            // The tag is set on every bind because views are reused for other lines; the listener
            // gets this TextView and reads its tag.
            text.setTag(new MessageTag(m));
            text.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
