/*
 * Builds a one-line chat input in code inside a given container and opens or closes it by toggling
 * the container's visibility. The expanded flag pairs each onOpened with at most one onClosed.
 * When the container is null or not a ViewGroup nothing is built and input stays null; every
 * method checks for that, so send then only closes the bar.
 */
package liveui;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.daltarex.pages.live.MessageDispatcher;

/**
 * The live page's chat input: a text box and a send button built into the bar container. show()
 * opens it (the page hides its overlays in onOpened); sending a text posts it to the live's chat
 * through the MessageDispatcher and closes the bar (onClosed), as does an empty send.
 */
public class MessageBar {

    public interface Listener {
        void onOpened();

        void onClosed();
    }

    @Nullable
    private final View container;
    private final LiveRoomInfo roomInfo;
    private Listener listener;
    private EditText input;
    private boolean expanded;

    public MessageBar(Context context, @Nullable View container, LiveRoomInfo roomInfo, Listener listener) {
        this.container = container;
        this.roomInfo = roomInfo;
        this.listener = listener;
        // Only a ViewGroup can hold the built bar; a plain view is still shown and hidden by
        // setBarVisibility but gets no input, and it is not hidden here.
        if (container instanceof ViewGroup) {
            build(context, (ViewGroup) container);
            container.setVisibility(View.GONE);
        }
    }

    private void build(Context context, ViewGroup parent) {
        // Clears the container first so the built bar is its only child.
        parent.removeAllViews();
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xCC000000);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setTextColor(0xFFFFFFFF);
        input.setHintTextColor(0x99FFFFFF);
        // The keyboard's send key goes through the same send() as the button, so both paths trim,
        // dispatch, clear and close alike.
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    // True consumes the send action; any other action returns false so the editor
                    // handles it as usual.
                    return true;
                }
                return false;
            }
        });
        // Width 0 with weight 1 lets the text box take all the width the send button leaves.
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView sendButton = new TextView(context);
        sendButton.setText("\u27A4");
        sendButton.setTextColor(0xFFFFFFFF);
        sendButton.setPadding(24, 16, 24, 16);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(sendButton);
        parent.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Sends a non-empty text to the live chat, then closes the bar. */
    public void send() {
        // Trimmed, so a text of only spaces counts as empty; with no input built the text is "".
        String text = input != null ? input.getText().toString().trim() : "";
        // A text is dispatched only when the room has a live; otherwise it is dropped, but the box
        // is still cleared and the bar closed.
        if (!TextUtils.isEmpty(text) && roomInfo != null && roomInfo.live != null) {
            MessageDispatcher.getInstance().sendTextMessage(text);
        }
        if (input != null) {
            // Clearing on every send means a dropped or empty text never reappears when the bar is
            // next shown.
            input.setText("");
        }
        hide();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBarVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    public void show() {
        // show has no guard: calling it twice calls onOpened twice, while hide still calls
        // onClosed once.
        expanded = true;
        setBarVisibility(View.VISIBLE);
        if (input != null) {
            input.requestFocus();
        }
        if (listener != null) {
            listener.onOpened();
        }
    }

    public void hide() {
        // Hiding a closed bar does nothing, so onClosed follows only a show and is never reported
        // twice.
        if (!expanded) {
            return;
        }
        expanded = false;
        if (input != null) {
            input.clearFocus();
        }
        setBarVisibility(View.GONE);
        if (listener != null) {
            listener.onClosed();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** The text box has the focus (the keyboard is up for it). */
    public boolean isInputActive() {
        // False whenever the bar is closed, even if the text box still holds focus.
        return expanded && input != null && input.hasFocus();
    }

    @Nullable
    public View getInputView() {
        return input;
    }
}
