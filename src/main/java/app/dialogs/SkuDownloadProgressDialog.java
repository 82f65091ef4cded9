/*
 * Progress dialog for a download that shows a bar, an integer percentage and a done/total
 * fraction.
 */
package app.dialogs;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import ad.dialog.BaseDialog;

import com.facebook.login.R;

public class SkuDownloadProgressDialog extends BaseDialog {
    public final ProgressBar progressBar = findViewById(R.id.progress_bar);
    public final TextView percentText = findViewById(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.progress_bar_percentage);
    public final TextView fractionText = findViewById(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.progress_bar_fraction);


    public SkuDownloadProgressDialog(Activity activity) {
        super(activity, veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.layout.sku_download_progress_dialog);
    }

    public void setProgress(int newValue) {
        progressBar.setProgress(newValue);
        // Integer division truncates: a value of 3 with max 8 gives 300 / 8 = 37, shown as "37%",
        // with "3/8" below.
        percentText.setText((newValue * 100) / progressBar.getMax() + "%");
        fractionText.setText(newValue + "/" + progressBar.getMax());
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it never dismisses this dialog; every other key goes to the
        // base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }
}
