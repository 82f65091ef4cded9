/*
 * Promotion dialog with a negative and a positive button, built by its Builder from an activity,
 * two click listeners and a cancelable flag. The constructor copies these settings from the
 * Builder and applies cancelable. onCreate then wires each button to pass its click, together with
 * the dialog and the matching DialogInterface button constant, to the stored listener. A button
 * click does not dismiss the dialog here; the listener receives the dialog and decides what to do.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import ad.dialog.BaseDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class LocationPromotionDialog extends BaseDialog {
    public final DialogInterface.OnClickListener negativeListener;
    public final DialogInterface.OnClickListener positiveListener;
    /**
     * Shared do-nothing listener that stands in wherever no listener is supplied, so the click
     * handlers never need a null check.
     */
    public static final DialogInterface.OnClickListener NO_OP_LISTENER = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    };


    /**
     * Called from onCreate after super.onCreate, so both button views are looked up only after the
     * base dialog's creation step has run.
     */
    public final void bindClickListeners() {
        findViewById(R.id.locationDialogNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(LocationPromotionDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }


        });

        findViewById(R.id.locationDialogPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick(LocationPromotionDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindClickListeners();
    }

    public LocationPromotionDialog(Builder builder) {
        super(Builder.getActivity(builder), R.layout.dialog_location_promotion);
        negativeListener = Builder.getNegativeListener(builder);
        positiveListener = Builder.getPositiveListener(builder);
        setCancelable(Builder.isCancelable(builder));
    }

    public static class Builder {
        public final Activity activity;
        /**
         * Both listeners start as the no-op listener, so a Builder with no setters called still
         * produces buttons that respond without failing.
         */
        public DialogInterface.OnClickListener positiveListener = getNoOpListener();
        public DialogInterface.OnClickListener negativeListener = getNoOpListener();
        public boolean cancelable = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public LocationPromotionDialog create() {
            return new LocationPromotionDialog(this);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(@Nullable DialogInterface.OnClickListener listener) {
            // Passing null restores the no-op listener rather than storing null.
            negativeListener = listener != null ? listener : getNoOpListener();
            return this;
        }

        public Builder setPositiveButton(@Nullable DialogInterface.OnClickListener listener) {
            positiveListener = listener != null ? listener : getNoOpListener();
            return this;
        }

        public static boolean isCancelable(Builder builder) {
            return builder.cancelable;
        }

        public static DialogInterface.OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        public static DialogInterface.OnClickListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }

        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }
    }


    public static DialogInterface.OnClickListener getNoOpListener() {
        return NO_OP_LISTENER;
    }

    public static DialogInterface.OnClickListener getNegativeListener(LocationPromotionDialog dialog) {
        return dialog.negativeListener;
    }

    public static DialogInterface.OnClickListener getPositiveListener(LocationPromotionDialog dialog) {
        return dialog.positiveListener;
    }


}
