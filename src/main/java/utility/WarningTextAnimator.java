/*
 * Fades a TextView's text in when the text really changes. attach() puts one TextWatcher on the
 * view and takes it off any earlier view first. The watcher compares the text before and after
 * each edit, then calls fadeIn() or cancel(). fadeIn() runs an alpha 0 to 1 ObjectAnimator for
 * FADE_MILLIS, and cancel() stops it and puts the alpha back to 1.
 */
package utility;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Draws the eye to the camera's warning line: each time the attached view gets a new, non-empty
 * warning, the text fades in; an empty warning hides nothing but stops the fade.
 */
public class WarningTextAnimator {
    private static final long FADE_MILLIS = 300L;

    private final Activity activity;
    @Nullable
    private TextView textView;
    @Nullable
    private ObjectAnimator animator;
    private final TextWatcher watcher = new TextWatcher() {
        // A snapshot taken before each edit, so that setting the same warning twice (for example
        // "Too dark" and then "Too dark" again) fades only the first time.
        private String before = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Empty text only stops any running fade and leaves the alpha at 1; visibility is not
            // touched.
            if (TextUtils.isEmpty(text)) {
                cancel();
            } else if (!text.equals(before)) {
                fadeIn();
            }
        }
    };

    public WarningTextAnimator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The watcher is one shared object, so the earlier view is detached first to keep it on a
     * single view at a time.
     */
    public void attach(TextView view) {
        detach();
        textView = view;
        view.addTextChangedListener(watcher);
    }

    public void detach() {
        cancel();
        if (textView != null) {
            textView.removeTextChangedListener(watcher);
            textView.setAlpha(1.0F);
            textView = null;
        }
    }

    private void fadeIn() {
        TextView view = textView;
        // No fade without a view, once the activity is finishing, or while the view is INVISIBLE
        // or GONE.
        if (view == null || activity.isFinishing() || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Stopping the old animator first makes a new warning restart the fade from 0, so two
        // animators never drive the same alpha.
        cancel();
        animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0F, 1.0F).setDuration(FADE_MILLIS);
        animator.start();
    }

    /**
     * The alpha is put back to 1, so a fade stopped halfway never leaves the text partly
     * see-through.
     */
    private void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (textView != null) {
            textView.setAlpha(1.0F);
        }
    }
}
