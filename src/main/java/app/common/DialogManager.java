/*
 * Shows and hides loading and other fragments as an overlay inside the calling activity, through
 * one lazily created shared instance. showFragmentDialog places a fragment in a RelativeLayout
 * with id dialogContainer, adding that container to the window's decor view when the layout lacks
 * it, and records the fragment in currentDialog and isShown. hideFragment later removes
 * currentDialog and hides the container. showMessage creates the LoadingDialogFragment kept in
 * dialogView, which setDialogProgress, setCancelListener and setDialogCancelable then act on.
 * Static helpers separately show a DialogFragment by tag and a full-screen text input Dialog.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.HangupListeners;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.common.utility.Log;

import vf.LoadingDialogFragment;

public class DialogManager {
    /**
     * Created by the first getInstance call; getInstance is synchronized so two threads calling it
     * first do not each create one.
     */
    public static DialogManager instance;

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * When true, hideFragment returns without removing anything, and showFragmentDialog refuses a
     * new fragment while one is shown.
     */
    public boolean forceCloseMsgShown = false;
    /**
     * Replaced by each showMessage call; the progress, cancel-listener and cancelable setters do
     * nothing while it is null.
     */
    public LoadingDialogFragment dialogView;
    /**
     * Read by hideIfNotPaused; while true that method leaves the overlay up.
     */
    public boolean paused;

    /**
     * Set by showFragmentDialog and cleared by hideFragment after a removal; together with
     * forceCloseMsgShown it blocks new shows.
     */
    public boolean isShown = false;

    public void showMessage(Context activityContext, String message) {
        // dialogView is replaced before the show below, which can still return early without
        // adding the fragment.
        dialogView = new LoadingDialogFragment();
        // Shown with the opaque background and without fade animations.
        showFragmentDialog(dialogView, activityContext, false, false);
        dialogView.setMessage(message);
    }

    public void showWithOptions(Context activityContext, String message, long view, boolean b, boolean b1, boolean b2) {

    }

    public void showProcessing(Context activityContext) {
        if (activityContext != null) {
            showMessage(activityContext, ResourceUtils.getString(R.string.common_Processing));
        }
    }

    /**
     * Forwarded to the current LoadingDialogFragment; ignored before the first showMessage.
     */
    public void setDialogProgress(int progress) {
        if (dialogView != null) {
            dialogView.setProgress(progress);
        }
    }

    public void showWithTimeout(Context activityContext, String msg, long time) {
        showWithOptions(activityContext, msg, time, true, false, true);
    }

    public void hideDelayed(Context context, long delayMs){
    }

    public void showDelayed(Context context, long delayMs){

    }

    public LoadingDialogFragment getDialogView() {
        return dialogView;
    }

    private static final String TAG = "DialogManager";

    /**
     * Accepts any Context but only acts on a FragmentActivity; a null context or one of another
     * type is logged and ignored.
     */
    public void hideDialog(Context activityContext) {
        if (activityContext == null) {
            Log.error(TAG, "[hide] , activityContext == null");
            return;
        }
        try {
            FragmentActivity activity = (FragmentActivity) activityContext;
            hideFragment(activity);
        } catch (ClassCastException e) {
            Log.error("[hide] ", "can't cast activityContext to FragmentActivity");
        }
    }

    /**
     * Removes currentDialog only when the force-close flag is clear, the activity is reported
     * alive, the container view exists and the fragment belongs to this activity's support
     * FragmentManager; in every other case the state is left unchanged.
     */
    public void hideFragment(FragmentActivity activity) {
        if (forceCloseMsgShown) {
            Log.debug(TAG, "[hide] isShowForceCloseMsg");
            return;
        }

        if (!HangupListeners.isActivityAlive(activity)) {
            Log.debug(TAG, "[hide] Activity is not ready");
            return;
        }
        View rl = activity.findViewById(R.id.dialogContainer);
        if (currentDialog != null && rl != null) {
            try {
                FragmentManager fm = activity.getSupportFragmentManager();
                // Keeps a fragment from being removed through another activity's manager;
                // getParentFragmentManager throws IllegalStateException for a fragment not
                // attached to any manager, which the catch below logs.
                if (currentDialog.getParentFragmentManager() == fm) {
                    FragmentTransaction fft = fm.beginTransaction();
                    fft.remove(currentDialog);
                    // Allows the removal after the activity has saved its state, where commit
                    // would throw; the removal can then be lost when state is restored.
                    fft.commitAllowingStateLoss();
                    currentDialog = null;
                    rl.setVisibility(View.GONE);
                    isShown = false;
                    Log.debug(TAG, "[hide] currentDialog is destroyed");
                }
            } catch (Throwable e) {
                Log.wtfThrowable(TAG, e);
            }
        }
    }

    /**
     * The fragment last placed by showFragmentDialog; hideFragment removes this one and then
     * clears it.
     */
    public Fragment currentDialog = null;


    public static void showFragmentNoCancel(FragmentManager fm, DialogFragment dialog, String tag) {
        showFragment(fm, dialog, tag, false);
    }

    @SuppressLint("NewApi")
    public static void showFragment(FragmentManager fm, DialogFragment dialog, String tag, boolean cancelable) {
        if ((fm == null) || (fm.isDestroyed())) {
            return;
        }

        if (dialog == null) {
            return;
        }

        if(dialog.isAdded()){
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        if (cancelable) {
            ft.setCustomAnimations(R.anim.abc_fade_in,
                    R.anim.abc_fade_out);
        }
        try {
            dialog.show(ft, tag);
            // Runs the committed show now rather than later, so the dialog is added when this
            // method returns; failures such as committing after the state was saved are logged,
            // not thrown.
            fm.executePendingTransactions();
        }
        catch (Exception e) {
            Log.error(TAG, e.getMessage());
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    public void setCancelListener(CancelListener listener) {
        if (dialogView != null) {
            dialogView.setOnCancelListener(listener);
        }
    }

    public void setDialogCancelable(Boolean dialogCancelable) {
        if (dialogView != null) {
            dialogView.setCancelable(dialogCancelable);
        }
    }

    public void showFragmentDialog(Fragment fragment, Context activityContext, boolean isTransparent, boolean cancelable) {
        // A new show is refused only when an overlay is up and the force-close flag is set; either
        // one alone does not block it.
        if (isShown && forceCloseMsgShown) {
            Log.debug(TAG, "[show] isShow && isShowForceCloseMsg");
            return;
        }
        // The cast throws ClassCastException when activityContext is not a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) activityContext;

        if (!HangupListeners.activityAlive(activity).isReady()) {
            Log.debug(TAG, "[show] Activity is not ready");
            return;
        }

        RelativeLayout rl = activity.findViewById(R.id.dialogContainer);

        // insert a view to root
        if (rl == null) {
            // The container is a full-window RelativeLayout on the decor view holding a child
            // sized to the window's visible display frame; it stays attached after hiding, so
            // later calls find it by id instead of building another.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            FrameLayout contentView = activity.findViewById(android.R.id.content);
            RelativeLayout layout_center = new RelativeLayout(activity);
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);
            rl = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
            decor.addView(layout_center, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            layout_center.addView(rl, params);

            // The id must be set before the transaction below runs, because replace finds its
            // container by this id among the activity's views.
            rl.setId(R.id.dialogContainer);
        }

        // A clickable container consumes touches, so views under the overlay do not react while it
        // is shown.
        rl.setClickable(true);
        if (isTransparent) {
            rl.setBackgroundColor(0x00000000);
        } else {
            rl.setBackgroundResource(R.color.dialog_background);
        }

        FragmentTransaction fft = activity.getSupportFragmentManager().beginTransaction();

        if (cancelable) {
            fft.setCustomAnimations(R.anim.abc_fade_in,
                    R.anim.abc_fade_out);
        }
        // replace drops whatever fragment the container holds, so one overlay shows at a time and
        // currentDialog tracks the newest.
        fft.replace(R.id.dialogContainer, fragment);
        // Allowing state loss means showing after the activity saved its state does not throw; the
        // transaction runs after this method returns.
        fft.commitAllowingStateLoss();
        rl.setVisibility(View.VISIBLE);
        isShown = true;

        this.currentDialog = fragment;
        Log.debug(TAG, "[show] currentDialog is created");
    }

    public interface InputValidator {
        boolean validate(String text);
    }

    /**
     * Builds and shows a full-screen Dialog with a text field plus OK, Cancel and clear buttons.
     * renameText is only tested for null: when null the OK button stays hidden; otherwise OK is
     * shown and dismisses the dialog only when validator accepts the text, so validator must then
     * be non-null.
     */
    public static void showInputDialog(Context context, String rawText, String hint, String renameText,
                                       InputValidator validator,
                                       boolean isSelectAll) {
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hint_input_textbubble_dialog);

        // set EditText
        final EditText editText = dialog.findViewById(R.id.inputEditText);
        editText.setText(rawText);
        editText.requestFocus();
        if (!TextUtils.isEmpty(rawText)) {
            // Puts the cursor after the existing text; selectAll below, when requested, replaces
            // this with a full selection.
            editText.setSelection(editText.length());
        }

        editText.setHint(hint);
        if (isSelectAll) {
            editText.selectAll();
        }

        // set OK button
        View buttonConfirm = dialog.findViewById(R.id.dialogButtonText1);
        if (buttonConfirm != null) {
            buttonConfirm.setVisibility(View.GONE);
            if (renameText != null) {
                buttonConfirm.setVisibility(View.VISIBLE);
                buttonConfirm.setOnClickListener(v -> {
                    onInputConfirm(editText, validator, dialog, v);
                });
            }
        }

        // set Cancel button
        View buttonCancel = dialog.findViewById(R.id.dialogButtonText2);
        if (buttonCancel != null) {
            buttonCancel.setVisibility(View.VISIBLE);
            buttonCancel.setOnClickListener(v -> {
                dismissDialog(dialog, v);
            });
        }

        // set Clear text button
        final View buttonClear = dialog.findViewById(R.id.dialogButtonClean);
        if (buttonClear != null) {
            // Clear is INVISIBLE rather than GONE for an empty field, so it keeps its space in the
            // layout; the watcher below updates it on every edit.
            buttonClear.setVisibility(editText.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            buttonClear.setOnClickListener(v -> {
                onInputClear(editText, buttonClear, v);
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String inputText = editText.getText().toString();
                    buttonClear.setVisibility(inputText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }

        // force the dialog to cover full screen without action bar.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(0);
            window.setBackgroundDrawableResource(R.color.dialog_background_dark);
            // Hides the status bar for the dialog window, and ADJUST_RESIZE below shrinks the
            // layout to make room for the keyboard.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.setOnDismissListener(null);
        dialog.show();
    }

    public static void onInputConfirm(EditText editText, InputValidator validator, Dialog dialog, View v) {
        String inputText = editText.getText().toString();
        // The dialog stays open when validation fails; this method shows nothing itself.
        if (validator.validate(inputText)) {
            dialog.dismiss();
        }
    }

    public static void onInputClear(EditText editText, View buttonClear, View v) {
        // Clearing the text also fires the watcher, which hides the button as well.
        editText.setText("");
        buttonClear.setVisibility(View.INVISIBLE);
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Skips hiding while paused is true; hide always attempts it.
     */
    public void hideIfNotPaused(Context context) {
        if (!paused) {
            hideDialog(context);
        }
    }

    public void hide(Context context) {
        hideDialog(context);
    }
}
