/*
 * Full-screen translucent dialog with a fade-out window animation, whose content is a
 * ViewSwitcher. showThenDismiss advances the switcher and closes the dialog a second later. The
 * back key does nothing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import checks.Preconditions2;

import app.util.HangupListeners;

import app.appinfo.PfCommons;

import lanrenor.ClickGuard;
import app.resources.ViewIds;
import app.resources.LayoutRes2;

public final class SaveMediaDialog extends Dialog {
    public final ViewSwitcher switcher;

    public SaveMediaDialog(@NonNull Context context) {
        super(context, ClickGuard.PfFullTranslucentScreenAppTheme);

        Preconditions2.checkNotNull(getWindow()).setWindowAnimations(ClickGuard.USaveMediaDialogFadeOutAnimation);

        // The layout is inflated through a separate full-screen theme wrapper, so its views take
        // their styling from that theme rather than the dialog's.
        final View root = LayoutInflater.from(new ContextThemeWrapper(getContext(), ClickGuard.PfFullScreenAppTheme)).inflate(LayoutRes2.u_dialog_save_media, null, false);
        setContentView(root);

        switcher = (ViewSwitcher)root.findViewById(ViewIds.viewSwitcher);
    }

    public void showThenDismiss(@NonNull final Activity hangup) {
        // ViewSwitcher wraps around, so a second call returns to the first child.
        switcher.showNext();
        Runnable task = HangupListeners.filterRunnable(HangupListeners.activityAlive(hangup), new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // The delay is 1000 ms, and dismiss runs only if the dialog is still showing.
        PfCommons.postDelayed(task, 1000);
    }

    @Override
    public void onBackPressed() {
        // don't allow back button
    }
}
