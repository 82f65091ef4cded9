/*
 * Builds a dialog around a single-line EditText prefilled with the default text, and wires its OK
 * button to the Callback. OK's enabled state follows isValid, checked once when the dialog shows
 * and again after each edit. Pressing OK passes the current text to saveName; Cancel only
 * dismisses. The keyboard is requested twice: through the window's soft-input mode before showing,
 * and by focusing the field once the dialog is shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A one-line text input dialog with the keyboard up (renaming a look): OK is enabled only while
 * the callback accepts the text, and hands it to the callback.
 */
public final class SoftInputUtils {

    /** Checks and takes the text of the input dialog. */
    public interface Callback {
        boolean isValid(@Nullable String text);

        void saveName(String text);
    }

    private SoftInputUtils() {
    }

    /**
     * A null or finishing activity returns at once, so no dialog is built for a window that is
     * going away.
     */
    public static void showInputDialog(@Nullable Activity activity, @Nullable String defaultText, @NonNull Callback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(defaultText != null ? defaultText : "");
        // Places the cursor after the prefilled text so typing appends to it; an empty or null
        // default puts it at 0.
        input.setSelection(input.getText().length());

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(R.string.dialog_Ok, (d, which) -> callback.saveName(input.getText().toString()))
                .setNegativeButton(R.string.dialog_Cancel, (d, which) -> d.dismiss())
                .create();
        // The positive button is only available once the dialog is shown, so the enable check and
        // text watcher are attached here.
        dialog.setOnShowListener(d -> {
            final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Sets the starting state from the prefilled text, before any edit happens.
            ok.setEnabled(callback.isValid(input.getText().toString()));
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every change, so OK is re-checked against the whole current text.
                    ok.setEnabled(callback.isValid(s.toString()));
                }
            });
            showKeyboard(input);
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    /**
     * Focuses the view first, because showSoftInput works on the focused view.
     */
    public static void showKeyboard(@NonNull View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
