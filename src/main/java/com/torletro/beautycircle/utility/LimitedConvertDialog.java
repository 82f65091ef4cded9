/*
 * Shows a non-cancelable dialog built from the limited-convert layout, created through its Builder
 * with the host activity. The close button only dismisses it, while the see-coins button opens the
 * coin balance screen for the stored activity and then dismisses. The back key also dismisses it
 * when the key is released, even though the dialog is marked non-cancelable.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import ad.dialog.BaseDialog;
import app.resources.LayoutRes2;
import app.resources.ViewIds;

public class LimitedConvertDialog extends BaseDialog {
    public final Activity activity;

    public LimitedConvertDialog(Builder builder) {
        super(builder.activity, LayoutRes2.bc_dialog_limited_convert, 0);
        this.activity = builder.activity;

        // Outside touches and the default cancel path are turned off, so the two buttons and the
        // back-key handling in onKeyUp are the ways the dialog closes itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(ViewIds.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(ViewIds.btn_see_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveIntentUtils.openCoinBalance(activity);
                dismiss();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // The isShowing check skips dismissing a dialog that is already closed; the key
                // event is still passed to the superclass afterwards.
                if (isShowing()){
                    dismiss();
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    public static class Builder {
        public final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public LimitedConvertDialog show() {
            LimitedConvertDialog dialog = build();
            dialog.show();
            return dialog;
        }

        public LimitedConvertDialog build() {
            return new LimitedConvertDialog(this);
        }

    }

}
