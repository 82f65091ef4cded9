/*
 * Shows a gift offer built from one gift detail, with its amount, image, title and description,
 * and claims the gift when the confirm button is pressed. The builder copies the detail's fields,
 * and the dialog cannot be cancelled. Confirming dismisses the dialog and sends the claim with the
 * account token. onDone then runs on the UI thread whether the claim succeeds or fails, in some
 * cases after a two-second success message.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.dialogs;

import static veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility.Logger.logInfo2;
import static veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility.Logger.logWarning2;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.pf.common.utility.PromisedTask;

import java.util.concurrent.TimeUnit;

import app.appinfo.PfCommons;
import ad.dialog.BaseDialog;
import app.util.HangupListeners;
import w.PfImageView;
import w.dialogs.AlertDialog;

public class PouDialog extends BaseDialog {
    private final String logTag = "POUDialog";
    private final Activity activity;
    /**
     * Id of the gift detail, sent to claimGift.
     */
    private final long giftId;
    /**
     * Shown as the amount, and inserted into the success message.
     */
    private final long amount;
    private final String imageUrl;
    private final String title;
    private final String description;
    /**
     * Runs on the UI thread after every claim outcome. The builder leaves it null unless setOnDone
     * is called.
     */
    private final Runnable onDone;
    private final boolean showSuccessDialog;
    private TextView confirmButton;

    public static class PouDialogBuilder {
        private final Activity activity;
        @LayoutRes
        private final int layoutRes = R.layout.dialog_one_to_one_pou;
        private final long giftId;
        private final long amount;
        private final String imageUrl;
        private final String title;
        private final String description;
        private Runnable onDone;
        private boolean showSuccessDialog;

        /**
         * getInfo() must be non-null, since every field but the id is read from it.
         * CallEndPanelDialog skips details with null info before building this.
         */
        public PouDialogBuilder(@NonNull Activity activity, @NonNull DoNetworkUser.GiftDetail giftDetail) {
            this.activity = activity;
            this.amount = giftDetail.getInfo().getAmount();
            this.imageUrl = giftDetail.getInfo().getImageUrl();
            this.title = giftDetail.getInfo().getTitle();
            this.description = giftDetail.getInfo().getDescription();
            this.giftId = giftDetail.getId();
        }

        public PouDialogBuilder setOnDone(Runnable onDone) {
            this.onDone = onDone;
            return this;
        }

        public PouDialogBuilder setShowSuccessDialog(boolean showSuccessDialog) {
            this.showSuccessDialog = showSuccessDialog;
            return this;
        }

        public PouDialog build() {
            return new PouDialog(this);
        }

        public PouDialog buildAndShow() {
            PouDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    public PouDialog(@NonNull PouDialogBuilder builder) {
        super(builder.activity, builder.layoutRes, 0);
        this.activity = builder.activity;
        this.amount = builder.amount;
        this.imageUrl = builder.imageUrl;
        this.title = builder.title;
        this.description = builder.description;
        this.giftId = builder.giftId;
        this.onDone = builder.onDone;
        this.showSuccessDialog = builder.showSuccessDialog;
        // With cancel and outside touch turned off, the dialog closes only through the confirm
        // handler.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        TextView pouAmount = findViewById(R.id.amount);
        TextView giftDescription = findViewById(R.id.description);
        TextView giftTitle = findViewById(R.id.title);
        confirmButton = findViewById(R.id.btnWelcomeGiftConfirm);
        PfImageView goodImage = findViewById(R.id.imgGift);

        pouAmount.setText(String.valueOf(amount));
        goodImage.setImageURI(Uri.parse(this.imageUrl));
        giftDescription.setText(description);
        giftTitle.setText(title);

        setupConfirmListener();
    }

    private void setupConfirmListener() {
        // Without signed-in user info, no click handler is attached and the confirm button does
        // nothing.
        if (AccountManager.getUserInfo() == null) {
            return;
        }
        confirmButton.setOnClickListener(v -> onConfirmClicked(v));
    }

    private void onConfirmClicked(View v) {
        // The offer closes before the claim is sent, so a second tap cannot reach this handler.
        this.dismiss();
        DoNetworkUser.claimGift(AccountManager.getAccountToken(), this.giftId).chainTo(new PromisedTask.ResultTask<Void>() {

            // When the success dialog is shown, onDone runs from here once the timer fires,
            // whether or not the success dialog is still showing.
            private void dismissIfShowing(@NonNull Dialog dialog) {
                // Dismissing is skipped when the activity is gone or the message has already
                // closed.
                if (HangupListeners.activityAlive(PouDialog.this.activity).isAlive() && dialog.isShowing()) {
                    dialog.dismiss();
                }
                PouDialog.this.activity.runOnUiThread(PouDialog.this.onDone);
            }

            @Override
            public void onResult(Void result) {
                // If the success dialog is turned off, onDone runs on the UI thread right away.
                if (PouDialog.this.showSuccessDialog && HangupListeners.activityAlive(PouDialog.this.activity).isAlive()) {

                    // The message fills the get_pou_prompt format with the amount as text.
                    Dialog dialog = new AlertDialog
                            .StyledBuilder(PouDialog.this.activity)
                            .setNoTitle()
                            .setMessage(String.format(PouDialog.this.activity.getResources().getString(R.string.get_pou_prompt),
                                    String.valueOf(PouDialog.this.amount)))
                            .show10();

                    // TimeUnit converts the two seconds to 2000 milliseconds for postDelayed.
                    PfCommons.postDelayed(() -> dismissIfShowing(dialog), TimeUnit.SECONDS.toMillis(2));
                } else {
                    PouDialog.this.activity.runOnUiThread(PouDialog.this.onDone);
                }
                logInfo2(PouDialog.this.logTag, "claimGift success");
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                logWarning2(PouDialog.this.logTag, "claimGift fail, task error: " + error);
                // A failed claim still runs onDone, so the caller's flow continues either way.
                PouDialog.this.activity.runOnUiThread(PouDialog.this.onDone);
            }
        });
    }
}
