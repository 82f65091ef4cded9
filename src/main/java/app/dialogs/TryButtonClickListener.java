/*
 * Click listener for a share dialog's try button. It passes the click to ShareDialogs.onTryClick,
 * logs a debug line, then calls showInterstistial on the dialog's apnaAd object, in that order.
 */
package app.dialogs;

import android.util.Log;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs;

public final class TryButtonClickListener implements View.OnClickListener {
    public final ShareDialogs dialog;


    public TryButtonClickListener(ShareDialogs dialog) {
        this.dialog = dialog;
    }


    @Override
    public final void onClick(View v) {
        ShareDialogs.onTryClick(this.dialog, v);
         Log.d("I am here... m3 try btn","I am here... m3 try btn");
        this.dialog.apnaAd.showInterstistial();
    }


}
