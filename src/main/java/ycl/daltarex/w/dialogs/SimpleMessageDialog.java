/*
 * Builder gathers the parts, and build() lays them out in code as one vertical LinearLayout:
 * title, message, an optional EditText, an optional single-choice ListView, then the buttons in a
 * row or a column. The dialog keeps the input and the list so getInputText and getSelectedIndex
 * can read them after the user acts. A button tap runs that button's listener first and then
 * dismisses the dialog if the button asks for that. The single cancelable flag governs both the
 * back key and taps outside.
 */
package ycl.daltarex.w.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The live-show module's small dialog: a title and/or message, optionally a text field or a list to
 * pick one item from, and up to two buttons (negative and positive), side by side or stacked
 * (LAYOUT_TYPE_VERTICAL_BUTTON). Built in code with Builder.
 */
public class SimpleMessageDialog extends Dialog {

    /**
     * Horizontal places negative then positive; vertical stacks positive above negative.
     */
    public enum LayoutType {LAYOUT_TYPE_HORIZONTAL_BUTTON, LAYOUT_TYPE_VERTICAL_BUTTON}

    /** A button: its text, what a tap does (may be null) and whether the tap closes the dialog. */
    public static class DialogButton {
        /**
         * Only STYLE_EMPHASIZED changes a button, making it bold in the accent colour; any other
         * value is drawn as normal text.
         */
        public static final int STYLE_NORMAL = 0;
        public static final int STYLE_EMPHASIZED = 1;
        /** For a title or message: plain body text. */
        public static final int STYLE_TEXT = 2;
        /** For a title: the question an input answers. */
        public static final int STYLE_INPUT = 3;

        public final String text;
        /**
         * May be null; the tap still dismisses when dismissOnClick is set.
         */
        public final View.OnClickListener listener;
        public final boolean dismissOnClick;
        public final int style;

        public DialogButton(String text, View.OnClickListener listener, boolean dismissOnClick, int style) {
            this.text = text;
            this.listener = listener;
            this.dismissOnClick = dismissOnClick;
            this.style = style;
        }
    }

    /**
     * Both stay null unless the builder asked for them, which is why the getters below fall back
     * to "" and -1.
     */
    private EditText input;
    private ListView list;

    /**
     * Package-private, so outside code gets instances only through Builder.build().
     */
    SimpleMessageDialog(Activity activity) {
        super(activity);
    }

    /** The text typed in the input ("" without an input). */
    public String getInputText() {
        return input != null ? input.getText().toString() : "";
    }

    /** The item picked in the list, or -1. */
    public int getSelectedIndex() {
        // Returns -1 when nothing is checked, as with an empty item list; with items, build()
        // checks the first, so it starts at 0.
        return list != null ? list.getCheckedItemPosition() : -1;
    }

    public static class Builder {
        private final Activity activity;
        private final boolean cancelable;
        private LayoutType layoutType = LayoutType.LAYOUT_TYPE_HORIZONTAL_BUTTON;
        private String title;
        /**
         * Defaults to 0 (STYLE_NORMAL), which build() renders as a 17sp bold title.
         */
        private int titleStyle;
        private String message;
        private int messageStyle;
        private boolean hasInput;
        private String inputText;
        private List<String> items;
        private DialogButton negativeButton;
        private DialogButton positiveButton;

        public Builder(Activity activity, boolean cancelable) {
            this.activity = activity;
            this.cancelable = cancelable;
        }

        public Builder setLayoutType(LayoutType layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        public Builder setTitle(String title, int style) {
            this.title = title;
            this.titleStyle = style;
            return this;
        }

        public Builder setMessage(String message, int style) {
            this.message = message;
            this.messageStyle = style;
            return this;
        }

        /** A text field, prefilled with text. */
        public Builder setInput(boolean hasInput, String text) {
            // With hasInput false no field is built and the text is ignored.
            this.hasInput = hasInput;
            this.inputText = text;
            return this;
        }

        /** A list to pick one item from (the first is picked). */
        public Builder setItems(List<String> items) {
            // Copied, so later changes to the caller's list do not reach the dialog; a null list
            // throws here.
            this.items = new ArrayList<>(items);
            return this;
        }

        public Builder setNegativeButton(DialogButton button) {
            negativeButton = button;
            return this;
        }

        public Builder setPositiveButton(DialogButton button) {
            positiveButton = button;
            return this;
        }

        public SimpleMessageDialog build() {
            final SimpleMessageDialog dialog = new SimpleMessageDialog(activity);
            // Both cancel paths take the same flag, so a non-cancelable dialog closes only through
            // a button that dismisses.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            // dp() converts to pixels; at density 2.0 the padding becomes 32px.
            int pad = dp(16);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            root.setBackgroundColor(Color.WHITE);
            if (title != null) {
                // A STYLE_TEXT title is set like the message at 15sp, not bold; every other style,
                // STYLE_INPUT included, gives 17sp bold.
                root.addView(text(title, titleStyle == DialogButton.STYLE_TEXT ? 15 : 17, titleStyle != DialogButton.STYLE_TEXT));
            }
            if (message != null) {
                root.addView(text(message, 15, false));
            }
            if (hasInput) {
                dialog.input = new EditText(activity);
                dialog.input.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.input.setText(inputText);
                root.addView(dialog.input);
            }
            if (items != null) {
                dialog.list = new ListView(activity);
                dialog.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                dialog.list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
                // An empty list leaves nothing checked, so getSelectedIndex answers -1.
                if (!items.isEmpty()) {
                    dialog.list.setItemChecked(0, true);
                }
                // A fixed 240dp height, so a long list scrolls inside that box.
                root.addView(dialog.list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(240)));
            }
            LinearLayout buttons = new LinearLayout(activity);
            boolean vertical = layoutType == LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON;
            buttons.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            // In a row this pushes the buttons to the end edge.
            buttons.setGravity(Gravity.END);
            // stacked: the positive (main) button on top
            for (DialogButton button : vertical ? new DialogButton[]{positiveButton, negativeButton} : new DialogButton[]{negativeButton, positiveButton}) {
                // A missing button is skipped, so with neither set the button row is added empty.
                if (button != null) {
                    buttons.addView(button(dialog, button));
                }
            }
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private TextView text(String s, int sizeSp, boolean bold) {
            TextView view = new TextView(activity);
            view.setText(s);
            view.setTextColor(0xFF333333);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
            // The 8dp bottom padding spaces the title, message and following views apart.
            view.setPadding(0, 0, 0, dp(8));
            return view;
        }

        private TextView button(final SimpleMessageDialog dialog, final DialogButton button) {
            TextView view = new TextView(activity);
            view.setText(button.text);
            view.setGravity(Gravity.CENTER);
            view.setPadding(dp(16), dp(10), dp(16), dp(10));
            view.setTextColor(button.style == DialogButton.STYLE_EMPHASIZED ? 0xFFE0306A : 0xFF333333);
            view.setTypeface(null, button.style == DialogButton.STYLE_EMPHASIZED ? Typeface.BOLD : Typeface.NORMAL);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it can still read getInputText or
                    // getSelectedIndex from the open dialog.
                    if (button.listener != null) {
                        button.listener.onClick(v);
                    }
                    if (button.dismissOnClick) {
                        dialog.dismiss();
                    }
                }
            });
            return view;
        }

        private int dp(int dp) {
            // Rounded to whole pixels; at density 1.5, dp(16) is 24 and dp(10) is 15.
            return Math.round(dp * activity.getResources().getDisplayMetrics().density);
        }
    }
}
