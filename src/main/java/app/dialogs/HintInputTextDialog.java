/*
 * Dialog fragment with a hint label, a text field and two buttons, set up through setters before
 * it is shown. onActivityCreated copies those fields into the views and wires the clicks. The
 * positive button, the negative button and a tap outside the dialog body each pass the current
 * text to the listener. The dialog dismisses unless the listener returns false, and with no
 * listener every click dismisses. onPause stores the text in savedText and onResume writes it back
 * fully selected, so the text survives while the dialog is hidden. onCreateDialog and onStart make
 * the window title-less, transparent and full-size, with the keyboard showing.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.ids.BaseDialogFragment;
import app.ui.AnimationDisabler;
import app.util.HangupListeners;
import app.ui.WindowUtils;

import checks.Preconditions2;

public class HintInputTextDialog extends BaseDialogFragment {

    /**
     * Save the text state during hidden. Used for quick re-input text.
     */
    public String savedText;
    public int positiveLabelResId;
    public int negativeLabelResId;
    public int hintResId;
    /**
     * Zero or negative means the field has no length limit.
     */
    public int maxLength;

    public EditText inputView;
    public HintInputListener listener;

    public HintInputTextDialog() {
    }

    public void setSavedText(String savedText) {
        // Null becomes an empty string because onResume writes savedText back into the field.
        this.savedText = (savedText != null ? savedText : "");
    }

    public void setPositiveLabelResId(int positiveLabelResId) {
        this.positiveLabelResId = positiveLabelResId;
    }

    public void setNegativeLabelResId(int negativeLabelResId) {
        this.negativeLabelResId = negativeLabelResId;
    }

    public void setHintResId(int hintResId) {
        this.hintResId = hintResId;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setListener(HintInputListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With the two-argument inflate, the layout is attached to container when container is
        // non-null.
        return inflater.inflate(R.layout.hint_input_text_dialog, container);
    }

    @Override
    public void applyDialogStyle() {
        // The style is set only while the activity is alive: full-screen activity windows get the
        // full-screen dialog style, the others the non-full-screen one.
        if(HangupListeners.isActivityAlive(getActivity())) {
            setStyle(STYLE_NO_FRAME, WindowUtils.isFullScreen(getActivity().getWindow()) ? R.style.FullScreenHintInputTextDialog : R.style.NonFullScreenWindow);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Preconditions2.checkNotNull(getDialog().getWindow()).addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View container = Preconditions2.checkNotNull(getView());
        // setup properties
        TextView hintTextView = (TextView) container.findViewById(R.id.hintTextView);
        // The three resource-id fields are read only here, so their setters must be called before
        // the fragment reaches this point.
        hintTextView.setText(hintResId);

        inputView = (EditText) container.findViewById(R.id.inputEditText);

        // For example, maxLength 20 caps input at 20 characters. setFilters replaces any filters
        // the layout declared.
        if (maxLength > 0) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        TextView okBtn = (TextView) container.findViewById(R.id.dialogButtonText1);
        okBtn.setText(positiveLabelResId);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A false result keeps the dialog open, for example to reject the entered
                    // text.
                    if (!listener.onPositive(v, inputView.getText().toString())) {
                        return;
                    }
                }
                dismiss();
            }
        });

        TextView cancelBtn = (TextView) container.findViewById(R.id.dialogButtonText2);
        cancelBtn.setText(negativeLabelResId);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (!listener.onNegative(v, inputView.getText().toString())) {
                        return;
                    }
                }
                dismiss();
            }
        });

        // Consuming touches on the body keeps them from reaching container, so only taps outside
        // the body take the onConfirm path below.
        container.findViewById(R.id.dialogBody).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A tap outside the body goes to onConfirm rather than onPositive or onNegative.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (!listener.onConfirm(v, inputView.getText().toString())) {
                        return;
                    }
                }
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = Preconditions2.checkNotNull(dialog.getWindow());
        // requestFeature has to come before content is added, which is why it is called here,
        // before the view is attached.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        AnimationDisabler.disableDialogAnimations(dialog);

        return dialog;
    }

    @Override
    public void onPause() {
        // The text is read before super.onPause. inputView exists only after onActivityCreated.
        savedText = inputView.getText().toString();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        inputView.setText(savedText);
        // Selecting everything lets the first keystroke replace the restored text.
        inputView.selectAll();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A full-size window lets container cover the screen and catch taps outside the body.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);

            // Make the keyboard automatically show on dialog startup
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Each callback returns true to let the dialog dismiss, or false to keep it open.
     */
    public interface HintInputListener {
        boolean onConfirm(final View v, final String text);
        boolean onPositive(final View v, final String text);
        boolean onNegative(final View v, final String text);
    }
}
