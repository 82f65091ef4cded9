package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog that covers the screen while an interstitial ad loads; the ad classes close it once
 * the ad shows or fails to load.
 */
public class Ad_Dialog extends Dialog {

    public Ad_Dialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        TextView text = new TextView(context);
        text.setText(R.string.ad_loading);
        text.setPadding(24, 0, 0, 0);
        layout.addView(new ProgressBar(context));
        layout.addView(text);
        setContentView(layout);
    }
}
