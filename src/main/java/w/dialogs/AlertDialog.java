/*
 * Shows a customizable alert dialog: a Builder gathers title, message, check box, text input,
 * radio group, spinner items, up to three buttons and an optional custom view, and create() builds
 * the dialog with a window style chosen from those settings. The AlertDialog constructor copies
 * the builder's settings into its own final fields, and onCreate binds them to views looked up by
 * id in the builder's layout, skipping any id the layout lacks. show() displays the dialog only
 * while the owning activity is alive. A button click dismisses the dialog by default and then runs
 * its listener; the abstract listener classes at the end read the check box, input field or
 * spinner at that moment.
 */
package w.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

import ad.dialog.BaseDialog;

import app.appinfo.PfCommons;

import checks.Preconditions2;


import app.util.HangupListeners;
import app.util.ViewSet;
import app.ui.WindowUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.ViewIds;

import w.MaterialSpinner;

public class AlertDialog extends BaseDialog {

    /**
     * These colors are read from the app context once, when the class is first loaded, so a
     * resource change made after that is not seen. New TextParams objects take defaultTextColor as
     * their starting color.
     */
    public static final int defaultTextColor =
            PfCommons.getAppContext().getResources().getColor(R.color.alert_dialog_text_default_color);

    public static final int highlightTextColor =
            PfCommons.getAppContext().getResources().getColor(R.color.alert_dialog_text_highlight_color);

    public static final int messageTextColor =
            PfCommons.getAppContext().getResources().getColor(R.color.alert_dialog_message_text_color_android_style);

    /**
     * New TextParams start NORMAL; bindText applies this value as the style on the view's current
     * typeface.
     */
    public static final TextStyle defaultTextStyle = TextStyle.NORMAL;

    /**
     * Each TextParams here is a copy of the builder's object, so builder setters called after the
     * dialog exists have no effect on it.
     */
    public final TextParams titleParams;
    public final TextParams messageParams;
    public final TextParams checkBoxParams;
    public final TextParams inputHintParams;
    public final TextParams inputTextParams;

    public final RadioGroupParams radioGroupParams;

    public final ListItems listItems;

    /**
     * Slot index is the DialogInterface button constant plus 3: NEUTRAL (-3) goes to 0, NEGATIVE
     * (-2) to 1, POSITIVE (-1) to 2. A null slot means that button was never configured and is
     * left unbound.
     */
    public final ButtonParams[] buttons = new ButtonParams[3]; // order by NEUTRAL, NEGATIVE, POSITIVE

    /**
     * Parallel to buttons: buttons[i] is bound to the view with buttonIds[i].
     */
    public static final int[] buttonIds = new int[]{
            ViewIds.alertDialog_buttonNeutral,
            ViewIds.alertDialog_buttonNegative,
            ViewIds.alertDialog_buttonPositive
    };

    public final View customView;

    /**
     * Holds -1 when no custom layout was set. When it is not -1, the inflated layout replaces
     * customView in onCreate.
     */
    @LayoutRes public final int layoutRes;

    /**
     * Zero or a negative value adds no length filter; see setMaxInputLength.
     */
    public final int inputMaxLength;
    public final KeyListener inputKeyListener;
    public final InputFilter[] inputFilters;

    /**
     * Not final because setCanceledOnTouchOutside writes it after construction; onTouchEvent reads
     * it on every touch.
     */
    public boolean cancelOnTouchOutside;

    /**
     * Read through shouldDismissOnClick each time a button is clicked; it comes from a builder
     * field that defaults to true.
     */
    public final boolean dismissOnButtonClick;

    public final boolean accessibilityEnabled;

    public AlertDialog(Builder builder) {
        // Uses the style id that getThemeId returns for the builder's activity; the other
        // constructor is used when create() needs a specific style.
        this(builder, getThemeId(Builder.getActivity(builder)));
    }

    /**
     * Passes the activity, the builder's layout id and the given style id to the base dialog
     * before any field is copied, so nothing here can run before the superclass is set up.
     */
    public AlertDialog(Builder builder, @StyleRes int themeResId) {
        super(
            Builder.getActivity(builder),
            Builder.getThemeResId(builder),
            themeResId
        );
        titleParams = new TextParams(builder.title);
        messageParams = new TextParams(Builder.getMessageParams(builder));

        checkBoxParams = new TextParams(Builder.getCheckBoxParams(builder));
        inputHintParams = new TextParams(Builder.getInputHintParams(builder));
        inputTextParams = new TextParams(Builder.getInputTextParams(builder));

        // The copy keeps the builder's items list reference rather than cloning it, so later
        // changes to that list show up in the radio group.
        radioGroupParams = new RadioGroupParams(Builder.getRadioGroupParams(builder));

        // list item
        listItems = new ListItems(builder.listItems);

        inputMaxLength = Builder.getInputMaxLength(builder);
        inputKeyListener = Builder.getKeyListener(builder);
        // Stores the builder's array reference as is; it can be null, which bindInputFilters
        // skips.
        inputFilters = Builder.getInputFilters(builder);

        this.customView = Builder.getCustomView(builder);
        this.layoutRes = Builder.getLayoutRes(builder);

        this.dismissOnButtonClick = Builder.isDismissOnButtonClick(builder);

        // Both arrays hold three slots in the same order, so index i maps across unchanged. Each
        // configured button is copied, and unset slots stay null.
        for (int i=0; i<builder.buttons.length; ++i) {
            ButtonParams buttonParams = builder.buttons[i];
            if (buttonParams != null) {
                buttons[i] = new ButtonParams(buttonParams);
            } else {
                buttons[i] = null;
            }
        }

        this.accessibilityEnabled = Builder.isAccessibilityEnabled(builder);
    }

    /**
     * Static accessor used by the button click listener in onCreate.
     */
    public static boolean shouldDismissOnClick(AlertDialog dialog) {
        return dialog.dismissOnButtonClick;
    }

    /**
     * When the activity is dead or finishing, the call does nothing. Any Throwable thrown while
     * showing, including from the accessibility steps, is logged and not rethrown.
     */
    @Override
    public void show() {
        try {
            // Only show while the activity is alive and not finishing.
            if (HangupListeners.activityAlive(getActivity2()).isAlive()
                    && !getActivity2().isFinishing()) {
                super.show();
                // Runs only after super.show(), so the views already exist. The body is made
                // non-clickable and the message view gets a focus event so a screen reader starts
                // on the message.
                if (accessibilityEnabled) {
                    findViewById(ViewIds.pf_dialog_body).setClickable(false);
                    //This line is used to focus the message so that talkback could read the message
                    findViewById(ViewIds.alertDialog_text).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        } catch (Throwable e) {
            Log.errorThrowable("AlertDialog", "show error.", e);
        }
    }

    /**
     * Each bind step looks up its view by id and does nothing when the current layout lacks that
     * id. One set of steps therefore serves the plain, check box, input, radio group and spinner
     * layouts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindText(ViewIds.alertDialog_title, titleParams);
        bindText(ViewIds.alertDialog_text, messageParams);
        bindText(ViewIds.alertDialog_checkbox_message, checkBoxParams);
        // The text and the hint are bound to the same EditText. When both are non-empty, bindHint
        // runs second and sets the hint's text color, so that color is the one left on the field.
        bindText(ViewIds.alert_dialog_input_edit_text, inputTextParams);
        bindHint(ViewIds.alert_dialog_input_edit_text, inputHintParams);
        // The length filter goes in first. bindInputFilters then replaces the whole filter array
        // whenever the builder supplied filters, so those filters take the place of the length
        // filter.
        setMaxInputLength(ViewIds.alert_dialog_input_edit_text, inputMaxLength);
        bindKeyListener(ViewIds.alert_dialog_input_edit_text, inputKeyListener);
        bindInputFilters(ViewIds.alert_dialog_input_edit_text, inputFilters);
        bindRadioGroup(ViewIds.radio_group, radioGroupParams);
        // Binds the spinner even when the list is empty; the spinner layout is the only one with a
        // Spinner at that id.
        bindSpinner(listItems);

        // Becomes true once any configured button finds its view; only then is the buttons
        // container made visible.
        boolean anyButtonBound = false;
        for (int i = 0; i < buttons.length; ++i) {
            final ButtonParams button = buttons[i];
            if (button == null) {
                continue;
            }
            // bindText returns the view even when the button text is empty, so a configured button
            // with no text still gets a click listener and still counts as bound.
            TextView buttonView = bindText(buttonIds[i], button);
            if (buttonView == null) {
                continue;
            }
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes before the listener runs. With the default
                    // dismissOnButtonClick of true, every button closes the dialog before its
                    // callback runs; the callback receives the button constant, for example -1 for
                    // positive.
                    if (shouldDismissOnClick(AlertDialog.this)) {
                        AlertDialog.this.dismiss();
                    }
                    if (null != button.onClickListener) {
                        button.onClickListener.onClick(AlertDialog.this, button.which);
                    }
                }
            });
            anyButtonBound = true;

            // Zero, the default, keeps the layout's line limit and text size.
            // StyledBuilder.setButtonStyle sets these two fields, for example maxLines 2 and
            // textSizePx 36 for a two-line button with 36-pixel raw text.
            int maxLines = button.maxLines;
            if (maxLines > 0) {
                buttonView.setMaxLines(maxLines);
            }

            int sizePixels = button.textSizePx;
            if (sizePixels > 0) {
                buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels);
            }
        }

        // Makes the container visible only when a button was bound, so a dialog with no buttons
        // keeps whatever visibility the layout gives it.
        if (anyButtonBound) {
            ViewSet.ofDialog(this, ViewIds.alertDialog_buttonsContainer).setVisibility(View.VISIBLE);
        }

        // set custom view
        View viewToAttach = customView;
        // An inflated custom layout takes precedence over customView. It is inflated with the
        // content view as parent but not attached, so its root layout attributes are resolved
        // while addView below does the attaching.
        if (layoutRes != -1) {
            viewToAttach = LayoutInflater.from(getContext())
                    .inflate(layoutRes, (ViewGroup)getContentView(), false);
        }
        if (viewToAttach != null) {
            // The view is attached only when the layout provides the android.R.id.custom panel. It
            // fills the panel's width and wraps its height.
            FrameLayout customPanel = (FrameLayout)findViewById(android.R.id.custom);
            if (customPanel != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                customPanel.addView(viewToAttach, layoutParams);
            }
        }
    }

    /**
     * For example, a max length of 20 installs a LengthFilter(20). A value of 0 or less leaves the
     * field's filters untouched.
     */
    public void setMaxInputLength(@IdRes int editTextId, int inputMaxLength) {
        if (inputMaxLength > 0) {
            bindInputFilters(editTextId, new InputFilter.LengthFilter(inputMaxLength));
        }
    }

    /**
     * A null listener leaves the EditText's own key listener in place.
     */
    public void bindKeyListener(@IdRes int editTextId, KeyListener inputKeyListener) {
        EditText editText = (EditText) findViewById(editTextId);
        if (editText != null && null != inputKeyListener) {
            editText.setKeyListener(inputKeyListener);
        }
    }

    /**
     * setFilters replaces the field's existing filters, so only the last call's filters remain. A
     * missing EditText or a null array leaves the field as it is.
     */
    public void bindInputFilters(@IdRes int editTextId, InputFilter... filters) {
        EditText editText = (EditText) findViewById(editTextId);
        if (editText != null && null != filters) {
            editText.setFilters(filters);
        }
    }

    /**
     * Returns the view even when params is null, and returns null when the layout has no view at
     * this id. The vertical LinearLayoutManager and disabled overscroll make the choices a plain
     * vertical list.
     */
    public final RecyclerView bindRadioGroup(@IdRes int radioGroupId, final RadioGroupParams params) {
        final RecyclerView listView = (RecyclerView) findViewById(radioGroupId);
        if ((listView != null) && (null != params)) {
            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The adapter starts with checkedIndex as the selected choice. Clicks reach the dialog
            // listener with the item position passed as the which argument.
            ChoiceAdapter choiceAdapter = new ChoiceAdapter(params.items, params.checkedIndex);
            if (null != params.listener) {
                choiceAdapter.setOnItemClickListener(new ChoiceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        params.listener.onClick(AlertDialog.this, pos);
                    }
                });
            }
            listView.setAdapter(choiceAdapter);
            listView.setLayoutManager(layoutManager);
        }
        return listView;
    }

    /**
     * Uses the activity as the adapter context, so the method stops early when the activity is no
     * longer alive.
     */
    public final void bindSpinner(final ListItems params) {
        // Don't bind spinner if the activity is not alive.
        if (!HangupListeners.activityAlive(getActivity2()).isAlive()) {
            return;
        }

        // The instanceof check only proves the view is a Spinner, but the next line casts it to
        // MaterialSpinner, so layouts that use this id need that subclass.
        if (findViewById(ViewIds.alertDialog_spinner) instanceof Spinner) {
            MaterialSpinner spinner = (MaterialSpinner) findViewById(ViewIds.alertDialog_spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity2(),
                    R.layout.alert_dialog_spinner_item_selected, params.items);
            adapter.setDropDownViewResource(R.layout.alert_dialog_spinner_item);
            spinner.setAdapter(adapter);
            // The selected state is cleared while the drop-down is open and set again when it
            // closes, so a state-based background can change between the two.
            spinner.setSpinnerEventsListener(new MaterialSpinner.SpinnerEventsListener() {
                @Override
                public void onOpen() {
                    spinner.setSelected(false);
                }

                @Override
                public void onClose() {
                    spinner.setSelected(true);
                }
            });
        }
    }

    /**
     * When the text is empty, the view keeps the visibility, text and style from the layout, so
     * optional parts such as the title stay as declared. The view is returned either way so
     * callers can attach listeners.
     */
    public final TextView bindText(@IdRes int textViewId, TextParams params) {
        TextView textView = (TextView) findViewById(textViewId);

        if (textView != null) {
            if (!TextUtils.isEmpty(params.text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(params.text);
                textView.setTextColor(params.textColor);
                // Applies the style on top of the view's current typeface and keeps the font
                // family, for example BOLD maps to Typeface.BOLD.
                textView.setTypeface(textView.getTypeface(), params.textStyle.getValue());
            }
        }

        return textView;
    }

    /**
     * Works like bindText, but writes the text as the hint; the text color is still set from these
     * params.
     */
    public final TextView bindHint(@IdRes int textViewId, TextParams params) {
        TextView textView = (TextView) findViewById(textViewId);

        if (textView != null) {
            if (!TextUtils.isEmpty(params.text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setHint(params.text);
                textView.setTextColor(params.textColor);
                textView.setTypeface(textView.getTypeface(), params.textStyle.getValue());
            }
        }

        return textView;
    }

    /**
     * Set whether the dialog is canceled when touched outside the window's bounds.
     * If true, the dialog will be canceled when touched outside the window.
     *
     * @param canceledOnTouchOutside {@code true} if the dialog should be canceled when touched
     * outside, {@code false} if not
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Only records the flag and does not pass it to the base dialog. Cancel on outside touch
        // is handled by onTouchEvent.
        this.cancelOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Any ACTION_DOWN that reaches this handler while the dialog is showing cancels it and
        // consumes the event. Other actions, or a cleared flag, go to the default handling.
        if (cancelOnTouchOutside && isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
            cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A TextParams with the button constant and click listener; the copy constructor used by the
     * dialog copies both fields.
     */
    public static final class ButtonParams extends TextParams {
        public ButtonParams() {}

        public ButtonParams(ButtonParams params) {
            super(params);
            this.which = params.which;
            this.onClickListener = params.onClickListener;
        }

        /**
         * Holds a DialogInterface button constant (-3, -2 or -1). It is passed back to the click
         * listener and fixes the slot index as which plus 3.
         */
        public int which;
        public DialogInterface.OnClickListener onClickListener;
    }

    /**
     * Holds the display settings for one text view. The copy constructor copies all five fields,
     * so a dialog's copy does not change when the builder's object changes later.
     */
    public static class TextParams {
        public TextParams() {}

        public TextParams(TextParams params) {
            this.text = params.text;
            this.textColor = params.textColor;
            this.textStyle = params.textStyle;

            this.maxLines = params.maxLines;
            this.textSizePx = params.textSizePx;
        }

        public CharSequence text;
        /**
         * Field initializers run before the copy constructor body, so a copy starts with the
         * defaults and then takes the source's values.
         */
        @ColorInt public int textColor = defaultTextColor;
        public TextStyle textStyle = defaultTextStyle;

        /**
         * Zero in either field means keep the layout's setting; only button binding reads them.
         */
        public int maxLines;
        public int textSizePx;

        public TextParams setColor(@ColorInt int color) {
            this.textColor = color;
            return this;
        }
    }

    /**
     * Unlike RadioGroupParams, the copy constructor makes a new list, so items added to the
     * builder after the dialog is created do not appear in the dialog's spinner.
     */
    public static final class ListItems {
        public ListItems(){items = new ArrayList<>();};
        public ListItems(ListItems li) {
            items = new ArrayList<>();
            items.addAll(li.items);
        }
        public List<String> items;
    }

    /**
     * checkedIndex is the position shown as chosen at first. listener gets the clicked position as
     * which, and items may be null when no radio group was set.
     */
    public static final class RadioGroupParams {
        public int checkedIndex;
        public DialogInterface.OnClickListener listener;
        public List<String> items;

        public RadioGroupParams() {}

        public RadioGroupParams(RadioGroupParams params) {
            this.checkedIndex = params.checkedIndex;
            this.listener = params.listener;
            this.items = params.items;
        }
    }

    /**
     * Holds every setting as a public mutable field. The fields are read only when create() builds
     * the dialog, so setters called afterwards do not affect a dialog that already exists.
     */
    @Deprecated
    public static class Builder {
        /**
         * Despite the getter's name getThemeResId, this holds a layout resource. The base dialog
         * receives it as the dialog's layout, and setTheme and the style methods swap it.
         */
        @LayoutRes
        public int layoutResId = R.layout.pf_alert_dialog_horizontal_buttons;

        /**
         * Filled only through getButtonParams, which uses the button constant plus 3 as the index.
         */
        public final ButtonParams[] buttons = new ButtonParams[3]; // the order of button is neutral, negative, positive

        /**
         * The title starts in the highlight color; StyledBuilder resets it to the default color.
         */
        public final TextParams title = new TextParams().setColor(AlertDialog.highlightTextColor);

        public final TextParams message = new TextParams();
        public final TextParams checkBoxMessage = new TextParams();
        public final TextParams inputHint = new TextParams();
        public final TextParams inputText = new TextParams();

        public final RadioGroupParams radioGroup = new RadioGroupParams();

        // list item
        public final ListItems listItems = new ListItems();

        public int inputMaxLength;

        public KeyListener inputKeyListener;
        public InputFilter[] inputFilters;

        /**
         * The value -1 means no custom layout; the dialog inflates any other value and ignores
         * customView then.
         */
        @LayoutRes
        public int customLayoutRes = -1;

        public View customView;

        public boolean fullScreenInput;
        public boolean clickToDismiss;

        /**
         * Set by setRadioGroupItems; create() then picks the radio group style unless
         * fullScreenInput is set.
         */
        public boolean hasRadioGroup;

        public boolean blurBackground;

        /**
         * Defaults to true, so button clicks close the dialog unless this is turned off.
         */
        public boolean dismissOnButtonClick = true;

        public boolean canceledOnTouchOutside;
        public boolean cancelable = true;

        public DialogInterface.OnDismissListener onDismissListener;

        /**
         * create() maps 1 to 90 degrees and 3 to 270 degrees of rotation on the dialog body; any
         * other value leaves it at 0.
         */
        public int rotation;

        public boolean accessibilityEnabled;

        public final Activity activity;

        /**
         * Rejects a null activity right away, because create() and getString5 use it later without
         * checking.
         */
        public Builder(@NonNull Activity activity) {
            this.activity = Preconditions2.checkNotNull(activity, "activity can't be null");
        }

        public static KeyListener getKeyListener(Builder builder) {
            return builder.inputKeyListener;
        }

        public static InputFilter[] getInputFilters(Builder builder) {
            return builder.inputFilters;
        }

        public static View getCustomView(Builder builder) {
            return builder.customView;
        }

        @LayoutRes
        public static int getLayoutRes(Builder builder) {
            return builder.customLayoutRes;
        }

        public static boolean isDismissOnButtonClick(Builder builder) {
            return builder.dismissOnButtonClick;
        }

        public static boolean isAccessibilityEnabled(Builder builder) {
            return builder.accessibilityEnabled;
        }

        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        @LayoutRes
        public static int getThemeResId(Builder builder) {
            return builder.layoutResId;
        }

        public static TextParams getMessageParams(Builder builder) {
            return builder.message;
        }

        public static TextParams getCheckBoxParams(Builder builder) {
            return builder.checkBoxMessage;
        }

        public static TextParams getInputHintParams(Builder builder) {
            return builder.inputHint;
        }

        public static TextParams getInputTextParams(Builder builder) {
            return builder.inputText;
        }

        public static RadioGroupParams getRadioGroupParams(Builder builder) {
            return builder.radioGroup;
        }

        public static int getInputMaxLength(Builder builder) { return builder.inputMaxLength; }

        /**
         * Creates the params on first use and keeps them, so text, color and style setters for the
         * same button build up on one object. For example, which = BUTTON_NEGATIVE (-2) uses slot
         * 1. Any value outside -3..-1 throws ArrayIndexOutOfBoundsException.
         */
        public ButtonParams getButtonParams(int which) {
            ButtonParams params = buttons[which + 3];
            if (null == params) {
                params = new ButtonParams();
                params.which = which;
                buttons[which + 3] = params;

                // The highlight color is set only when the positive button's params are first
                // created, so a later setButtonTextColor call still wins.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    params.textColor = highlightTextColor;
                }
            }
            return params;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public Builder setClickToDismiss(boolean clickToDismiss) {
            this.clickToDismiss = clickToDismiss;
            return this;
        }

        public Builder setInputText(String text) {
            inputText.text = text;
            return this;
        }

        public Builder setInputHint(String text) {
            inputHint.text = text;
            return this;
        }

        public Builder setInputKeyListener(KeyListener keyListener) {
            inputKeyListener = keyListener;
            return this;
        }

        /**
         * A value of 0 or less adds no length limit in the dialog.
         */
        public Builder setInputMaxLength(int inputMaxLength) {
            this.inputMaxLength = inputMaxLength;
            return this;
        }

        /**
         * The array is kept as given. In the dialog it replaces the field's filters, including the
         * length filter from setInputMaxLength.
         */
        public Builder setInputFilters(InputFilter... filters) {
            inputFilters = filters;
            return this;
        }

        public Builder setFullScreenInput() {
            fullScreenInput = true;
            return this;
        }

        /**
         * Takes a layout resource and not a style. Each later call, including the style helpers
         * below, replaces the earlier one.
         */
        public Builder setTheme(@LayoutRes int themeResId) {
            layoutResId = themeResId;
            return this;
        }

        /** The layout shown in the dialog's custom panel, in place of a custom view. */
        public Builder setCustomView(@LayoutRes int layoutRes) {
            customLayoutRes = layoutRes;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message.text = message;
            return this;
        }

        /**
         * setMessageRes under the name most callers use.
         */
        public Builder setMessage(@StringRes int messageResId) {
            return setMessageRes(messageResId);
        }

        public Builder setNegativeButton(@StringRes int negativeTextResId, @Nullable DialogInterface.OnClickListener listener) {
            return setNegativeButtonRes(negativeTextResId, listener);
        }

        public Builder setPositiveButton(@StringRes int positiveTextResId, @Nullable DialogInterface.OnClickListener listener) {
            return setPositiveButtonRes(positiveTextResId, listener);
        }

        /**
         * The string is resolved at once through the activity's resources, so an invalid id throws
         * here and not when the dialog is shown.
         */
        public Builder setMessageRes(@StringRes int messageResId) {
            message.text = getString5(messageResId);
            return this;
        }

        public Builder setMessageTextColor(@ColorInt int color) {
            message.textColor = color;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, listener);
        }

        public Builder setNegativeButtonRes(@StringRes int negativeTextResId, @Nullable DialogInterface.OnClickListener listener) {
            return setButtonRes(DialogInterface.BUTTON_NEGATIVE, negativeTextResId, listener);
        }

        public Builder setNegativeButtonTextColor(@ColorInt int color) {
            return setButtonTextColor(DialogInterface.BUTTON_NEGATIVE, color);
        }

        public Builder setNeutralButtonRes(@StringRes int neutralTextResId, @Nullable DialogInterface.OnClickListener listener) {
            return setButtonRes(DialogInterface.BUTTON_NEUTRAL, neutralTextResId, listener);
        }

        public Builder setPositiveButton(CharSequence positiveText, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_POSITIVE, positiveText, listener);
        }

        public Builder setPositiveButtonRes(@StringRes int positiveTextResId, @Nullable DialogInterface.OnClickListener listener) {
            return setButtonRes(DialogInterface.BUTTON_POSITIVE, positiveTextResId, listener);
        }

        public Builder setPositiveButtonTextColor(@ColorInt int color) {
            return setButtonTextColor(DialogInterface.BUTTON_POSITIVE, color);
        }

        /**
         * Marks the builder as having a radio group. The items list is stored by reference and
         * shared with the dialog it creates.
         */
        public Builder setRadioGroupItems(List<String> items, int checkedIndex, DialogInterface.OnClickListener listener) {
            hasRadioGroup = true;
            radioGroup.items = items;
            radioGroup.checkedIndex = checkedIndex;
            radioGroup.listener = listener;
            return this;
        }

        public Builder setRotation(int degree) {
            rotation = degree;
            return this;
        }

        public Builder enableBackgroundBlur() {
            blurBackground = true;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title.text = title;
            return this;
        }

        public Builder setTitleRes(@StringRes int titleResId) {
            title.text = getString5(titleResId);
            return this;
        }

        /** The string-resource forms callers use under the plain names. */
        public Builder setTitle(@StringRes int titleResId) {
            return setTitleRes(titleResId);
        }

        public Builder setNeutralButton(@StringRes int neutralTextResId, @Nullable DialogInterface.OnClickListener listener) {
            return setNeutralButtonRes(neutralTextResId, listener);
        }

        public Builder setCheckBoxText(@StringRes int messageResId) {
            return setCheckBoxMessageRes(messageResId);
        }

        /** Other spellings callers use: show, the title-less layout, and the layouts by purpose. */
        public AlertDialog showDialog() {
            return show();
        }

        public Builder noTitle() {
            return setNoTitle();
        }

        public Builder withoutTitle() {
            return setNoTitle();
        }

        public Builder hideTitle() {
            return setNoTitle();
        }

        /** The standard layout: title, message and the buttons in a row. */
        public Builder defaultStyle() {
            return setTheme(R.layout.pf_alert_dialog_android_style);
        }

        public Builder errorStyle() {
            return defaultStyle();
        }

        public Builder warningStyle() {
            return defaultStyle();
        }

        public Builder checkBoxStyle() {
            return setTheme(R.layout.pf_alert_dialog_android_style_checkbox);
        }

        /** A dialog without a title bar. */
        public Builder setNoTitle() {
            return setTheme(R.layout.pf_alert_dialog_android_style_no_title);
        }

        public Builder setTitleTextColor(@ColorInt int color) {
            title.textColor = color;
            return this;
        }

        public Builder setTitleTextStyle(TextStyle style) {
            title.textStyle = style;
            return this;
        }

        public Builder setCheckBoxMessageRes(@StringRes int messageResId) {
            checkBoxMessage.text = getString5(messageResId);
            return this;
        }

        /**
         * Resolves string ids with the builder's activity resources; every *Res setter uses it.
         */
        public final CharSequence getString5(@StringRes int id) {
            return activity.getResources().getString(id);
        }

        public Builder setAccessibilityEnabled(boolean enabled) {
            accessibilityEnabled = enabled;
            return this;
        }

        /**
         * Sets the text and the listener on the button's single params object, and keeps any color
         * or style set before; a null listener means a click only dismisses.
         */
        public Builder setButton(int which, CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
            ButtonParams params = getButtonParams(which);
            params.text = text;
            params.onClickListener = listener;
            return this;
        }

        public Builder setButtonRes(int which, @StringRes int textResId, @Nullable DialogInterface.OnClickListener listener) {
            setButton(which, getString5(textResId), listener);
            return this;
        }

        /**
         * Creates the button's params if needed. A color set before setButton is kept, since
         * setButton changes only text and listener.
         */
        public Builder setButtonTextColor(int which, @ColorInt int color) {
            ButtonParams params = getButtonParams(which);
            params.textColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sets whether the dialog is canceled when touched outside the window's
         * bounds.
         *
         * @param canceledOnTouchOutside Whether the dialog should be canceled when touched outside
         * the window.
         */
        public Builder setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
            // The value is applied to the dialog in create(), through its own
            // setCanceledOnTouchOutside.
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setDismissOnButtonClick(boolean dismissOnButtonClick) {
            this.dismissOnButtonClick = dismissOnButtonClick;
            return this;
        }

        /**
         * Builds a new dialog on every call; show() on the result does nothing when the activity
         * is dead.
         */
        public AlertDialog show10() {
            AlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }

        public AlertDialog show() {
            return show10();
        }

        /**
         * Chooses the style in order: full-screen input, then radio group, then the activity's
         * default. The cancel, dismiss, click and rotation settings are then applied to the dialog
         * before it is shown.
         */
        public AlertDialog create() {
            boolean oneUi = WindowUtils.isFullScreen(activity.getWindow());

            AlertDialog dialog;
            // Whether the input dialog is full screen follows the activity window, for example a
            // full-screen activity gives FullScreenInputDialogStyle plus FLAG_FULLSCREEN on the
            // dialog window.
            if (fullScreenInput) {
                @StyleRes final int styleId = oneUi ?
                        R.style.FullScreenInputDialogStyle :
                        R.style.NonFullScreenBaseDialog;
                dialog = new AlertDialog(this, styleId);
                // Without the full-screen style, the content gets a black background instead.
                if (!oneUi) {
                    dialog.getContentView().setBackgroundResource(R.color.alert_dialog_black_background);
                }
                Window window = dialog.getWindow();
                if (null != window) {
                    if (oneUi) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // Asks for the keyboard to be visible and for the window to resize around it,
                    // so the input field is not covered.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            } else if (hasRadioGroup) {
                // The radio group style is used only when fullScreenInput is not set.
                dialog = new AlertDialog(this, R.style.FullScreenRadioGroupDialogTheme);
            } else {
                dialog = new AlertDialog(this);
            }
            // blurBackground is set only by enableBackgroundBlur, and turns on this extra window
            // setup for the dialog.
            if (blurBackground) {
                WindowUtils.showDialogOnLockScreen(dialog);
            }
            // These calls go through the dialog's override, which keeps the flag for onTouchEvent.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(onDismissListener);

            // When set, a tap anywhere on the content view dismisses the dialog without running
            // any button listener.
            if (clickToDismiss) {
                final AlertDialog d = dialog;
                dialog.getContentView().setOnClickListener(new View.OnClickListener()
                  {
                    @Override
                    public void onClick(View v)
                      {
                      d.dismiss();
                      }
                  });
            }

            // Assign the degree for customized rotatable AlertDialog
            if (dialog.getContentView() != null && dialog.getContentView().findViewById(ViewIds.pf_dialog_body) != null) {

                // Rotates only the body view and not the window. For example, rotation 3 gives
                // setRotation(270f), and any value other than 1 or 3 resets it to 0.
                View content = dialog.getContentView().findViewById(ViewIds.pf_dialog_body);
                float degree = 0.0f;

                if (rotation == 1) {
                    degree = 90.0f;
                } else if (rotation == 3) {
                    degree = 270.0f;
                }
                content.setRotation(degree);
            }

            return dialog;
        }
    }

    /**
     * Creates an alert dialog with layout Android-styled buttons.
     */
    public static class StyledBuilder extends Builder {

        /**
         * Starts from the Android-style layout with a bold title in the default color and the
         * message color. Later style methods can still replace the layout.
         */
        public StyledBuilder(@NonNull Activity activity) {
            super(activity);
            setTheme(R.layout.pf_alert_dialog_android_style);
            setTitleTextColor(AlertDialog.defaultTextColor);
            setTitleTextStyle(TextStyle.BOLD);
            setMessageTextColor(messageTextColor);
        }

        /**
         * Set the max lines and raw text size of the given button
         * @param whichButton one of BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL
         * @param maxLines  the line limitation
         * @param sizePixels the text raw size.
         * @return builder
         */
        public StyledBuilder setButtonStyle(int whichButton, int maxLines, int sizePixels) {
            // Values of 0 keep the layout's settings. The params object is shared with setButton,
            // so this can be called before or after the button text is set.
            TextParams buttonToBeSet = getButtonParams(whichButton);
            buttonToBeSet.maxLines = maxLines;
            buttonToBeSet.textSizePx = sizePixels;
            return this;
        }

        /**
         * Set items which can only be chosen with one option.
         *
         * @param items Strings to be set in the group
         * @param checkedItem The index of the item to be initially checked
         * @param listener clickListener for the radio group
         * @return builder
         */
        public StyledBuilder setRadioGroup(@NonNull List<String> items, int checkedItem, @Nullable DialogInterface.OnClickListener listener) {
            // Sets the radio group layout and then the items; hasRadioGroup makes create() use the
            // radio group style.
            setTheme(R.layout.pf_alert_dialog_android_style_radio_group);
            setRadioGroupItems(items, checkedItem, listener);
            return this;
        }

        /**
         * Set items which can only be chosen with one option, using the layout with a confirm button.
         *
         * @param items Strings to be set in the group
         * @param checkedItem The index of the item to be initially checked
         * @param listener clickListener for the radio group
         * @return builder
         */
        public StyledBuilder setRadioGroupWithConfirm(@NonNull List<String> items, int checkedItem, @Nullable DialogInterface.OnClickListener listener) {
            setTheme(R.layout.pf_alert_dialog_android_style_radio_group_with_confirm);
            setRadioGroupItems(items, checkedItem, listener);
            return this;
        }

        /**
         * Set a checkbox layout
         *
         * @return builder
         */
        public StyledBuilder setCheckBox() {
            // Like the input and no-title layouts, this also turns the message black, replacing
            // the color set by the constructor.
            setTheme(R.layout.pf_alert_dialog_android_style_checkbox);
            setMessageTextColor(Color.BLACK);
            return this;
        }

        /**
         * Set a EditText layout with dialog
         *
         * @return builder
         */
        public StyledBuilder setInputText() {
            setTheme(R.layout.pf_alert_dialog_android_style_input_text);
            setMessageTextColor(Color.BLACK);
            return this;
        }

        /**
         * Overrides Builder.setNoTitle, so Builder.noTitle, withoutTitle and hideTitle, when
         * called on a StyledBuilder, also turn the message black.
         */
        public StyledBuilder setNoTitle() {
            setTheme(R.layout.pf_alert_dialog_android_style_no_title);
            setMessageTextColor(Color.BLACK);
            return this;
        }

        public StyledBuilder noTitle() {
            return setNoTitle();
        }

        public StyledBuilder hideTitle() {
            return setNoTitle();
        }

        public StyledBuilder enableInput() {
            return setInputText();
        }

        public StyledBuilder useDefaultStyle() {
            setTheme(R.layout.pf_alert_dialog_android_style);
            return this;
        }

        public StyledBuilder applyDefaultStyle() {
            return useDefaultStyle();
        }

        public StyledBuilder setAlertStyle() {
            return useDefaultStyle();
        }

        /**
         * Like the base version, but new buttons are bold, the positive one is highlighted and the
         * others use the message color. As before, these apply only when the params are first
         * created.
         */
        @Override
        public ButtonParams getButtonParams(int which) {
            ButtonParams params = buttons[which + 3];
            if (null == params) {
                params = new ButtonParams();
                params.which = which;
                params.textStyle = TextStyle.BOLD;
                buttons[which + 3] = params;
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    params.textColor = highlightTextColor;
                } else {
                    params.textColor = messageTextColor;
                }
            }
            return params;
        }

        /**
         * Set the spinner layout; its items are added with {@link #setItems(List)}.
         *
         * @return builder
         */
        public StyledBuilder setSpinner() {
            setTheme(R.layout.pf_alert_dialog_android_style_spinner);
            return this;
        }

        /**
         * Adds to the existing list rather than replacing it, so two calls with two items each
         * give four spinner entries. The dialog copies the list when it is created.
         */
        public StyledBuilder setItems(List<String> items) {
            listItems.items.addAll(items);
            return this;
        }
    }

    /**
     * Each value wraps the matching Typeface style constant, which bindText passes to setTypeface.
     */
    public enum TextStyle {
        NORMAL(Typeface.NORMAL),
        BOLD(Typeface.BOLD),
        ITALIC(Typeface.ITALIC),
        BOLD_ITALIC(Typeface.BOLD_ITALIC);

        private final int style;

        TextStyle(int style) {
            this.style = style;
        }

        public final int getValue() { return style; }
    }

    /** A button listener told whether the dialog's check box is ticked. */
    public static abstract class OnCheckedClickListener implements DialogInterface.OnClickListener {
        /**
         * A layout without the check box reports false and does not throw.
         */
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            CheckBox checkBox = (CheckBox) ((AlertDialog) dialog).findViewById(ViewIds.alertDialog_checkbox);
            onClick(dialog, which, checkBox != null && checkBox.isChecked());
        }

        public abstract void onClick(DialogInterface dialog, int which, boolean checked);
    }

    public static abstract class CheckBoxOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Casts the lookup result without a null check, so it throws when the layout has no
            // check box; use it only with the check box layout.
            boolean isChecked = ((CheckBox) ((AlertDialog) dialog).findViewById(ViewIds.alertDialog_checkbox)).isChecked();
            onCheck(dialog, which, isChecked);
        }

        public abstract void onCheck(DialogInterface dialog, int which, boolean isChecked);
    }

    public static abstract class InputTextOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Reads the field's current text on click and throws when the layout has no input
            // field; use it with the input text layout.
            String text = ((EditText) ((AlertDialog) dialog).findViewById(ViewIds.alert_dialog_input_edit_text)).getText().toString();
            onInput(dialog, which, text);
        }

        public abstract void onInput(DialogInterface dialog, int which, String text);
    }

    public static abstract class SpinnerOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Sends the spinner's selected string, which can be null when the spinner has no
            // items, and throws when the layout has no spinner.
            String text = (String) ((Spinner) ((AlertDialog) dialog).findViewById(ViewIds.alertDialog_spinner)).getSelectedItem();
            onSelect(dialog, which, text);
        }

        public abstract void onSelect(DialogInterface dialog, int which, String text);
    }
}
