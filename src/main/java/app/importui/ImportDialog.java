/*
 * Modal import dialog with a title, an image, a horizontal progress bar and a cancel button.
 * Touching outside does not close it, and cancel notifies the DismissListener before dismissing.
 */
package app.importui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.you.utility.LoadImageUtils;

import app.resources.ViewIds;
import app.resources.LayoutRes2;

public class ImportDialog extends Dialog implements View.OnClickListener {
    public Context context = null;
    public TextView titleView = null;
    public ImageView imageView = null;
    public TextView cancelButton = null;
    public DismissListener dismissListener = null;
    public ProgressBar progressBar = null;

    public interface DismissListener {
        void onDismiss();
    }

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleCancel();
        }
    };

    public ImportDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        // The layout must be set before the findViewById calls, which otherwise find no views.
        setContentView(LayoutRes2.u_custom_import_dialog);

        this.imageView = (ImageView)findViewById(ViewIds.importImage);
        this.titleView = (TextView)findViewById(ViewIds.dialogCustomTitle);

        cancelButton = (TextView)findViewById(ViewIds.btnCancel);
        cancelButton.setOnClickListener(cancelClickListener);
        progressBar = (ProgressBar)findViewById(ViewIds.progressbarHorizontal);

        this.setCanceledOnTouchOutside(false);
    }

    // Back key is ignored; the dialog can only be closed through the cancel button.
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The listener runs while the dialog is still showing; with no listener set, the dialog just
     * closes.
     */
    public void handleCancel() {
        if(dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismiss();
    }

    /**
     * Null or empty URIs are ignored and the current image stays.
     */
    public void loadImage(String imageUri) {
        if (imageUri == null || context == null || imageView == null || imageUri.isEmpty()) {
            return;
        }
        LoadImageUtils.loadImageInto(imageUri, imageView);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Updates made while the bar is hidden are dropped, so call setProgressVisible(true) first.
     * The bar keeps whatever value it had before it was hidden.
     */
    public void setProgress(int progress) {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(progress);
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * A null title leaves the previous text in place.
     */
    public void setTitleText(String text) {
        if (text != null) {
            titleView.setText(text);
        }
    }
}
