/*
 * Shows a non-cancelable dialog with a hashtag string and, when it is dismissed, copies that
 * string without line breaks to the clipboard and then runs the caller's callback. The text is set
 * after the dialog is created because the view lookup needs the inflated layout.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.res.LayoutIds;
import app.resources.ViewIds;
import w.dialogs.AlertDialog;

public class HashtagDialogHelper {

    public static void showHashtagDialog(AlertDialog.Builder sb, String IGPhotoTag, int color, @NonNull Runnable dismissCallback){
        sb.setCustomView(LayoutIds.pf_alert_dialog_ig_copy_tag);
        AlertDialog dialog = sb.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
                // For example "#a\n#b" is copied as "#ab", while the dialog itself shows the
                // original text with its breaks.
                String formattedTag = IGPhotoTag.replace("\n", "");  // remove line breaks
                ClipboardManager clipboard = (ClipboardManager)PfCommons.getAppContext().getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, formattedTag);
                clipboard.setPrimaryClip(clip);
                dismissCallback.run();
            }
        });
        // The custom layout is attached when the dialog is created, so it is created before the lookup.
        dialog.create();
        TextView hashtagText = (TextView) dialog.findViewById(ViewIds.ig_hash_tag_text);
        hashtagText.setText(IGPhotoTag);
        // A color of 0 keeps the layout's own text color.
        if(color != 0){
            hashtagText.setTextColor(color);
        }
        // The back key does not cancel it, so it closes only through its own controls.
        dialog.setCancelable(false);
        dialog.show();
    }
}
