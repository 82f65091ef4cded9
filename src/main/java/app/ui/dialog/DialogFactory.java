/*
 * Builds dialogs with a fixed look: an AlertDialog builder themed with the platform Holo light
 * dialog style, or a plain Dialog that uses the app's dialog theme with its title bar removed.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Window;

import app.db.ClickGuard;

public class DialogFactory {

    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        return new AlertDialog.Builder(themeWrapper);
    }

    /**
     * Create new Dialog based project theme.
     *
     * @param context current context
     * @return dialog instance
     */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, ClickGuard.UDialogBaseTheme);
        // Must run before any content is set on the dialog, because window features cannot be
        // requested after that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
