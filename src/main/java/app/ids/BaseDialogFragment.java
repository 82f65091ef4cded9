/*
 * Dialog fragment base that picks a full-screen or normal window style from the host activity. It
 * builds a dialog that reports every input event to that activity, recolors the status bar
 * whenever content is set, and has its animations turned off. Rx subscriptions registered through
 * addDisposable are held in one CompositeDisposable and disposed in onDestroy. A dismiss listener
 * set from outside is called after the platform's own dismiss handling, but only while the
 * fragment is resumed.
 */
package app.ids;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import checks.Preconditions2;

import app.ui.AnimationDisabler;

import app.util.ActivityUtils;
import app.ui.WindowUtils;

/**
 * A base dialog fragment class that provides some additional features.
 */
public abstract class BaseDialogFragment extends DialogFragment implements DisposableListener {

    /**
     * Disposed in onDestroy; RxJava's CompositeDisposable disposes anything added after that point
     * immediately instead of holding it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * Must run before onCreateDialog, because getTheme() there returns the theme chosen here; with
     * no live activity no style is set and the dialog is built with the fragment's default theme.
     */
    public void applyDialogStyle() {
        if (ActivityUtils.isActivityAlive(getActivity())) {
            setStyle(DialogFragment.STYLE_NO_TITLE, WindowUtils.isFullScreen(getActivity().getWindow())
                    ? R.style.FullScreenWindow
                    : R.style.NonFullScreenWindow
            );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyDialogStyle();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog needs an attached activity; checkNotNull fails fast if
        // getActivity() is null when the dialog is created.
        Dialog dialog = new Dialog(Preconditions2.checkNotNull(getActivity()), getTheme()) {

            /**
             * Forwards the interaction to the hosting activity.
             */
            public final void notifyUserInteraction() {
                // Dialog has no getActivity(), so this call resolves to the enclosing fragment's
                // method; forwarding is skipped when ActivityUtils reports the activity as not
                // alive.
                if (ActivityUtils.isActivityAlive(getActivity())) {
                    getActivity().onUserInteraction();
                }
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent ev) {
                // The activity is notified before super, so it sees the interaction even when the
                // dialog consumes the event.
                notifyUserInteraction();
                return super.dispatchGenericMotionEvent(ev);
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                notifyUserInteraction();
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                notifyUserInteraction();
                return super.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                notifyUserInteraction();
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent ev) {
                notifyUserInteraction();
                return super.dispatchTrackballEvent(ev);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The platform's Dialog.dispatchKeyEvent already routes to onKeyDown, so a single
                // key press can notify the activity twice.
                notifyUserInteraction();
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
                super.setContentView(view, params);
                // The color is applied after super has installed the content; the other two
                // setContentView overloads do the same.
                applyStatusBarColor();
            }

            @Override
            public void setContentView(int layoutResID) {
                super.setContentView(layoutResID);
                applyStatusBarColor();
            }

            @Override
            public void setContentView(@NonNull View view) {
                super.setContentView(view);
                applyStatusBarColor();
            }

            public final void applyStatusBarColor() {
                WindowUtils.setStatusBarColor(getWindow(), R.color.pfcommon_status_bar);
            }
        };

        AnimationDisabler.disableDialogAnimations(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // While the fragment is not resumed, for example after onPause, the whole dismiss handling
        // is skipped, including super and the outside listener.
        if (!isResumed()) {
            return;
        }
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        disposables.remove(disposable);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
