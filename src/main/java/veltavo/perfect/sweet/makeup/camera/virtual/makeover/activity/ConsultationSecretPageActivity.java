/*
 * Shows consultation-mode details: the values ConsultationModeUnit reports for the brand, store
 * and device rows, an expiry time read from preferences, and whether analytics events are still
 * queued. initData fills each row once, and each row looks up its own view by id. Change-brand
 * opens an input dialog, change-store clears the store-shown flag and reopens the brand page, and
 * the events row runs a confirm-then-flush sequence. That sequence ends by calling
 * updateFlushEventsStatus again, so the status text and the row's click listener are rebuilt. Most
 * click handlers pass through HangupListeners with the activityAlive check of this activity.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.editflow.Session;
import app.dialogs.FlushEventsProgressDialog;
import analytics.Landmark;
import app.feedback.FeedbackEntryActivity;
import app.content.ListItemBinder;
import app.util.HangupListeners;
import app.util.LocaleUtils2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.text.SimpleDateFormat;

import w.dialogs.AlertDialog;

public final class ConsultationSecretPageActivity extends FeedbackEntryActivity {

    @Override
    public String getScreenName() {
        return "consultationSecretPageActivity";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_consultation_secret_page;
    }

    /**
     * updateFlushEventsStatus runs last here and is also reused later as the success action of the
     * flush dialog.
     */
    @Override
    public void initData() {
        setupBackButton();
        setupChangeStoreButton();
        setupFeedbackButton();
        showExpiredDate();
        showBrandId();
        setupChangeBrandButton();
        showStoreId();
        showDeviceId();
        updateFlushEventsStatus();
    }

    public final void setupBackButton() {
        ImageView backButton = (ImageView) findViewById(R.id.btn_setting_back);
        backButton.setImageResource(R.drawable.image_selector_camera_back_btn);
        // onBackClicked only forwards to onBackPressed, so the back icon behaves like the system
        // back key.
        backButton.setOnClickListener(this::onBackClicked);
    }

    public final void setupChangeBrandButton() {
        // bindGotoItem sets the row label from the string resource and attaches the listener,
        // which is filtered through the activityAlive check before onChangeBrandClicked runs.
        ListItemBinder.bindGotoItem(
                findViewById(R.id.changeBrandIdButton),
                R.string.consultation_change_id,
                HangupListeners.filterViewClick(HangupListeners.activityAlive(this), this::onChangeBrandClicked)
        );
    }

    public final void setupChangeStoreButton() {
        ListItemBinder.bindGotoItem(
                findViewById(R.id.changeStoreButton),
                R.string.consultation_change_store,
                HangupListeners.filterViewClick(HangupListeners.activityAlive(this), this::onChangeStoreClicked)
        );
    }

    /**
     * feedbackClickListener is not declared here and comes from FeedbackEntryActivity, so this row
     * is not wrapped with the activityAlive filter.
     */
    public final void setupFeedbackButton() {
        ListItemBinder.bindGotoItem(
                findViewById(R.id.sendFeedbackButton),
                R.string.consultation_feedback,
                feedbackClickListener
        );
    }

    public final void showBrandId() {
        TextView idView = (TextView) findViewById(R.id.consultationBrandID);
        // The brand row shows the value of getSavedCategory, under the local name brandName.
        final String brandName = ConsultationModeUnit.getSavedCategory();
        idView.setText(brandName);
    }

    public final void showStoreId() {
        TextView styleIdView = (TextView) findViewById(R.id.consultationStoreID);
        styleIdView.setText(ConsultationModeUnit.getSavedStoreId());
    }

    public final void showDeviceId() {
        TextView deviceIdView = (TextView) findViewById(R.id.consultationDeviceID);
        deviceIdView.setText(ConsultationModeUnit.getSavedDeviceId());
    }

    /**
     * The formatted time uses the locale from LocaleUtils2 and the device's default time zone.
     */
    public final void showExpiredDate() {
        TextView expiredDateView = (TextView) findViewById(R.id.consultationExpiredDate);
        final long expiredDateMillis = QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate();
        // A stored value of zero or less writes nothing, so the view keeps whatever text the
        // layout gives it.
        if (expiredDateMillis > 0L) {
            // The long is boxed, and DateFormat.format(Object) treats a Number as milliseconds
            // since the epoch.
            final String dateStr =
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", LocaleUtils2.getDefaultLocale())
                    .format(expiredDateMillis);
            expiredDateView.setText(dateStr);
        }
    }

    public final void updateFlushEventsStatus() {
        final RelativeLayout flushEventsBtn = (RelativeLayout) findViewById(R.id.flushAllEventsBtn);
        final TextView queueStatus = (TextView) findViewById(R.id.eventsQueueStatus);
        // With events pending, the row shows "pending" and becomes clickable to start a flush.
        if (Landmark.hasPendingEvents()) {
            queueStatus.setText(R.string.pending);
            flushEventsBtn.setOnClickListener(HangupListeners.filterViewClick(HangupListeners.activityAlive(this), this::onFlushEventsClicked));
        } else {
            queueStatus.setText(R.string.all_sent);
            // With nothing pending, the listener is removed so tapping the row does nothing.
            flushEventsBtn.setOnClickListener(null);
        }
    }

    private void onChangeBrandClicked(View view) {
        ConsultationModeUnit.showBrandIdInputDialog(this, support);
    }

    private void onChangeStoreClicked(View view) {
        flushEventsAndReset();
    }

    private void onFlushEventsClicked(View view) {
        // The network check comes before the confirmation; when offline, the user only sees a
        // prompt whose button dismisses it.
        if (YMKNetworkAPI.isNetworkAvailable()) {
            showFlushConfirmDialog(this::updateFlushEventsStatus);
        } else {
            showConnectionError();
        }
    }

    /**
     * successAction is handed to the progress dialog untouched; the Yes button runs only if the
     * activityAlive filter lets it through, and Cancel only closes the dialog.
     */
    public final void showFlushConfirmDialog(final Runnable successAction) {
        new AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setMessageRes(R.string.flush_events_prompt)
                .setPositiveButtonRes(R.string.btn_yes, HangupListeners.filterDialogClick(
                        HangupListeners.activityAlive(this), (final DialogInterface dialog, final int which) ->
                        showFlushEventsDialog(successAction, dialog, which)
                ))
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .show10();
    }

    private void showFlushEventsDialog(final Runnable successAction, final DialogInterface dialog, final int which) {
        // dialog and which are ignored; they exist only so the method fits the dialog click
        // lambda.
        new FlushEventsProgressDialog(this, successAction).show();
    }

    public final void showConnectionError() {
        new AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setMessageRes(R.string.check_connection_prompt)
                .setPositiveButtonRes(R.string.more_retry, null)
                .show10();
    }

    public final void flushEventsAndReset() {
        // The session from createEmptyAction is closed in doFinally, so it ends after both
        // completion and error.
        final Session session = createEmptyAction();
        // The Completable runs on an io thread and is observed on the main thread, because
        // resetConsultation opens a page. Errors go to an empty consumer, so on failure no reset
        // happens.
        addDisposable(ConsultationModeUnit.buildNoopCompletable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(session::close)
                .subscribe(this::resetConsultation, io.reactivex.internal.functions.Functions.emptyConsumer()));
    }

    /**
     * The store-shown flag is cleared before the brand page opens, so the store choice starts
     * over.
     */
    private void resetConsultation() throws Exception {
        QuickLaunchPreferenceHelper.ConsultationPrefs.clearStoreShown();
        ConsultationModeUnit.tryOpenBrandPage(this);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
}
