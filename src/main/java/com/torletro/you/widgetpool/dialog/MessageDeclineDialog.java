package com.torletro.you.widgetpool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torletro.you.database.Group;

/**
 * Declining a message request: decline it only, or also block who sent it (the person of a
 * one-on-one request, or the members of a group request). The buttons run the listeners the caller
 * sets, then close the dialog.
 */
public class MessageDeclineDialog extends Dialog {

    public enum Type {
        /** A one-on-one request: blocking blocks the person. */
        USER,
        /** A group request: blocking blocks the group's members. */
        GROUP
    }

    private final Type type;
    @Nullable
    private View.OnClickListener declineListener;
    @Nullable
    private View.OnClickListener blockListener;

    public MessageDeclineDialog(Context context, Type type) {
        super(context);
        this.type = type;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(type == Type.GROUP ? "Decline this group request?" : "Decline this message request?");
        root.addView(title);
        root.addView(button(context, "Decline", v -> run(declineListener, v)));
        root.addView(button(context, type == Type.GROUP ? "Decline and block the group" : "Decline and block", v -> run(blockListener, v)));
        root.addView(button(context, context.getString(android.R.string.cancel), v -> dismiss()));
        setContentView(root);
    }

    /** A one-on-one chat ("Dual") is a person's request; anything else is a group's. */
    public static Type getType(Group group) {
        return "Dual".equals(group.type) ? Type.USER : Type.GROUP;
    }

    public Type getType() {
        return type;
    }

    public void setDeclineListener(@Nullable View.OnClickListener listener) {
        declineListener = listener;
    }

    public void setBlockListener(@Nullable View.OnClickListener listener) {
        blockListener = listener;
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void run(@Nullable View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        dismiss();
    }
}
