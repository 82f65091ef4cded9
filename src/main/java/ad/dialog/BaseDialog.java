/*
 * Dialog base that inflates the given layout once in the constructor, keeps it together with the
 * owning activity, and installs it as the content in onCreate. When no theme is passed, the style
 * depends on whether the activity's window is full screen. findViewById searches the inflated
 * view, so lookups work before onCreate runs. Subclasses that override onCreate must call super,
 * or the content view and status bar colour are never applied.
 */
package ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

import com.pf.common.utility.Log;

import app.ui.AnimationDisabler;
import app.ui.WindowUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public abstract class BaseDialog extends Dialog {

    public final Activity activity;
    public final View contentView;

    public BaseDialog(final Activity activity, @LayoutRes final int layout) {
        this(activity, layout, getThemeId(activity));
    }

    @StyleRes
    public static int getThemeId(final Activity activity) {
        // Full-screen activity windows get the full-screen dialog style; every other window gets
        // the non-full-screen one.
        if (WindowUtils.isFullScreen(activity.getWindow())) {
            return R.style.FullScreenBaseDialog;
        } else {
            return R.style.NonFullScreenBaseDialog;
        }
    }

    public BaseDialog(final Activity activity, @LayoutRes final int layout, @StyleRes final int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        // The title feature has to be requested before any content is set, and content is set
        // later, in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root view's own layout_ attributes are ignored.
        contentView = LayoutInflater.from(getContext()).inflate(layout, null, false);
        AnimationDisabler.disableDialogAnimations(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Logs the concrete subclass name after each dismiss.
        Log.debug("BaseDialog", getClass().getSimpleName());
    }

    @Override
    @CallSuper
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        WindowUtils.setStatusBarColor(getWindow(), R.color.pfcommon_status_bar);
    }

    public final Activity getActivity2() {
        return activity;
    }

    /** Callers' other name for getActivity2: the activity the dialog was made for. */
    public final Activity getActivity() {
        return activity;
    }

    /** The activity the dialog belongs to (getActivity2 under the name the share dialogs use). */
    public final Activity getHostActivity() {
        return getActivity2();
    }

    public final View getContentView() {
        return contentView;
    }

    @Override
    @androidx.annotation.NonNull
    public <T extends View> T findViewById(final int id) {
        // Looks in the inflated view rather than the window, so it works before the content has
        // been set.
        return contentView.findViewById(id);
    }
}
