/*
 * Holds a message and a progress value in fields and copies them onto its views whenever the views
 * exist, so the setters work before the view is created and after it is destroyed. Progress is
 * clamped to 0–100. Reaching 100 runs the completion listener once, and that listener is then
 * cleared. The dialog's cancel callback is passed on to the cancel listener.
 */
package vf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.common.DialogManager;
import progress.ProgressView;

/**
 * The "processing" box: a message and a progress bar. Shown as a dialog by DialogManager or put
 * into a container by a page; cancelling it (back key or touch outside, when cancelable) reaches
 * the cancel listener.
 */
public class LoadingDialogFragment extends DialogFragment implements ProgressView {
    /**
     * Field values outlive the views; showState copies them on when onCreateView builds the
     * layout.
     */
    private String message = "";
    private int progress;
    private DialogManager.CancelListener cancelListener;
    private Runnable completionListener;
    private TextView messageView;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        messageView = new TextView(inflater.getContext());
        messageView.setGravity(Gravity.CENTER);
        // The horizontal style draws a filled bar, and its max of 100 matches the clamp in
        // setProgress.
        progressBar = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(messageView);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shows any message and progress set before the view existed.
        showState();
        return root;
    }

    @Override
    public void onDestroyView() {
        // With the views gone, the setters only update the fields and showState skips the widgets.
        messageView = null;
        progressBar = null;
        super.onDestroyView();
    }

    private void showState() {
        if (messageView != null) {
            messageView.setText(message);
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Null becomes an empty string, so getMessage never returns null.
        this.message = message == null ? "" : message;
        showState();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        // Clamped, so 150 becomes 100 and −5 becomes 0; any value of 100 or more therefore
        // triggers completion.
        this.progress = Math.max(0, Math.min(100, progress));
        showState();
        if (this.progress >= 100) {
            runCompletion();
        }
    }

    @Override
    public void setCompletionListener(Runnable listener) {
        completionListener = listener;
        // A listener set after progress has already reached 100 runs at once and is not kept
        // waiting.
        if (progress >= 100) {
            runCompletion();
        }
    }

    private void runCompletion() {
        // Cleared before running, so each listener runs at most once, even if it calls
        // setProgress(100) again.
        Runnable listener = completionListener;
        completionListener = null;
        if (listener != null) {
            listener.run();
        }
    }

    public void setCancelListener(DialogManager.CancelListener listener) {
        cancelListener = listener;
    }

    /**
     * Same as setCancelListener.
     */
    public void setOnCancelListener(DialogManager.CancelListener listener) {
        setCancelListener(listener);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The superclass runs first, then our listener.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
