/*
 * Adds the current edit to favorites as a custom look. A click first runs the activity's save
 * preparation. On success it opens an edit session and starts saving the image. It then turns the
 * bitmap into a thumbnail saved under a fresh look id and stores the current makeup state as that
 * look. Work after the thumbnail save runs on an io thread, and the result is reported on the main
 * thread. Each subscription is added to the activity's disposables.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.ShareLookTemplates;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import app.editflow.Session;

import rx.ListenableFutures;
import rx.ErrorConsumers;

import app.content.ToastUtils;

import makeup.state.BeautifierStateHelper;

import io.reactivex.SingleSource;

/**
 * Handle the effect of the Favorite button
 */
public class FavoriteClickListener implements View.OnClickListener {
    private final EditViewActivity activity;

    public FavoriteClickListener(EditViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The favorite flow starts only if preparation succeeds, and errors are only logged.
        activity.addDisposable(activity.prepareSave(null).subscribe(b -> addToFavorite(), ErrorConsumers.LOGGER));
    }

    public final void addToFavorite() {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.ADD_TO_FAVORITE).send();
        // The session is closed by doFinally when the pipeline ends, whether it succeeds or fails.
        final Session editSession = activity.openSession(0L, 0);
        final ListenableFuture<Bitmap> saveImgFuture = EditViewActivity.startSavingImage();
        activity.trackSaveFuture(saveImgFuture);

        // The first doFinally waits on the save through the activity whatever the outcome.
        // onSaveFailed gets errors from any stage, thumbnail saving included.
        activity.addDisposable(ListenableFutures.fromListenable(saveImgFuture, CallingThread.ANY)
                .doFinally(() -> awaitSaving(saveImgFuture))
                .flatMap(FavoriteClickListener::createLookFromBitmap)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(editSession::close)
                .subscribe(this::onLookSaved, FavoriteClickListener::onSaveFailed)
        );
    }

    // Stores the saved image as a new custom look built from the current makeup state
    public static SingleSource<String> createLookFromBitmap(@NonNull final Bitmap nullableBitmap) throws Exception {
        // The single generated id is passed as both id arguments to
        // saveThumbnailWithCurrentOrientation.
        final String lookId = TemplateUtils.generateLookGuid();
        final MakeupLookSettings settings = new MakeupLookSettings(BeautifierStateHelper.getLastMakeupState());
        // The thumbnail save gets a second instance built from settings, so the changes
        // onLookCreated makes to settings are made on a different object.
        return ListenableFutures.fromListenable(PanelDataCenter.saveThumbnailWithCurrentOrientation(lookId,
                lookId, nullableBitmap, PanelDataCenter.SupportMode.EDIT, new MakeupLookSettings(settings), true),
                CallingThread.ANY).observeOn(io.reactivex.schedulers.Schedulers.io()).doOnSuccess(
                thumbnailId -> onLookCreated(settings, thumbnailId)
        );
    }

    /**
     * Here lookId is the value the thumbnail future produced. The settings become a custom,
     * unedited look with that id and replace the look settings of the last commit. The analytics
     * base event then records the look and marks it as a user look.
     */
    public static void onLookCreated(MakeupLookSettings settings, String lookId) throws Exception {
        Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", "PanelDataCenter.addCustomLook onSuccess lookID: " + lookId);
        ShareLookTemplates.saveAsCustomLook(lookId);
        settings.setCustomLook(true);
        settings.setEdited(false);
        settings.setLookGuid(lookId);
        BeautifierStateHelper.getLastCommit().getLookState().setLookSettings(settings);
        YMKApplyBaseEvent.setLook(lookId);
        YMKApplyBaseEvent.setFavoriteUse(YMKApplyBaseEvent.FavoriteUse.MY_LOOK);
    }

    /**
     * Runs on the main thread after the look is stored. It notifies the activity, turns on the
     * favorite red dot and shows a toast.
     */
    private void onLookSaved(String lookId) throws Exception {
        Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", "saveCustomLook onSuccess lookID: " + lookId);
        activity.onLookFavorited();
        PreferenceHelper.setShowEditPageFavoriteRedDot(true);
        ToastUtils.showCenteredRes(R.string.favorite_added_to_look);
    }

    public static void onSaveFailed(Throwable th) throws Exception {
        Log.errorThrowable("EDIT_SAVE_CUSTOM_LOOK_TAG", "saveCustomLook onFailure: ", th);
    }

    /**
     * Waits through the activity until the given save future is done.
     */
    private void awaitSaving(@NonNull final ListenableFuture<Bitmap> saveImgFuture) throws Exception {
        activity.waitForSaving(saveImgFuture);
    }
}
