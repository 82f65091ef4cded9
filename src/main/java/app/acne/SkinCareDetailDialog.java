/*
 * Shows one saved skin-analysis record in a dialog: after the dialog appears, the record's
 * original photo is loaded with Glide, checked for a face on a background task, analyzed and
 * rendered into a detail image, while the record's stored scores fill the score panel. The first
 * background task stores a capture result and the rendered bitmap in fields that later input
 * reuses. Tapping a score button re-renders the overlay for that area from the original pixels, a
 * long press shows the original photo, and lifting the finger restores the rendered image. Each
 * background step opens a loading session from the host and closes it on the UI thread once
 * results or errors arrive. The engine is put into skin care mode in onCreate and released in
 * dismiss, where the rendered bitmap is also recycled. Deleting removes the record remotely when
 * it has a uid and the network is up, or locally otherwise.
 */
package app.acne;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.SkincarePreviewEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.SkinCareEngine;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.SkinCare;
import com.pf.makeupcam.camera.SkinCare.SkinAnalysisParameters;
import com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport;

import app.appinfo.PfCommons;

import face.FaceData;

import io.reactivex.functions.Consumer;

import app.ids.ActivityHost;

import app.editflow.Session;

import rx.ErrorConsumers;

import app.content.ToastUtils;

import ad.dialog.BaseDialog;

import app.util.CollectionUtils;
import app.util.DateUtils;
import app.util.ViewSet;
import app.util.ViewThrottler;

import w.dialogs.AlertDialog;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Registers itself as its own show listener, so image loading starts only once the dialog is on
 * screen and its views have been bound.
 */
public class SkinCareDetailDialog extends BaseDialog implements DialogInterface.OnShowListener {

    private final static String TAG = "SkinCareDetailDialog";
    /**
     * Drives the whole dialog: originalUrl is loaded, date fills the time label and is the lookup
     * key on delete, and the stored score fields become the report that is displayed; the delete
     * flow mutates uid, both URIs and isDeleted in place.
     */
    @NonNull
    public final SkinCareDaily.SkinRecord record;
    /**
     * Supplies the loading sessions opened in initImage and switchDetailImage.
     */
    public final ActivityHost loadingHost;
    /**
     * Chooses which area is selected and rendered first; it is read both when building the first
     * render parameters and when bindReport sets the selection.
     */
    public final SkinCareDaily.Score initialScore;
    /**
     * Null until DetailImageTask.doWork succeeds; afterwards it holds the unprocessed photo and
     * the detected faces that the long press and every later re-render read.
     */
    public LiveMakeupCtrl.CaptureResult captureResult; // The result of the photo being analyzed

    public ImageView detailImage;
    /**
     * The latest rendered bitmap. Either background task sets it on completion, possibly to null;
     * the touch listener shows it again, and dismiss recycles it.
     */
    public Bitmap analysisImage;
    public View scoreRegion; // Full score button card region
    public View backButton; // Back button
    public View scorePanel; // The score container panel
    public View skinHealthView; // 總分檢視
    public View deleteButton; // Delete button
    public TextView totalScoreText; // Total score title
    public TextView skinHealthText; // Skin health title

    /**
     * A single throttler instance wraps the delete listener and every score listener bound through
     * bindClick.
     */
    public final ViewThrottler helper = new ViewThrottler();

    /**
     * Becomes true only after a delete has finished, locally or through the remote callback;
     * exposed through isDataChanged.
     */
    public boolean dataChanged = false;

    /**
     * One slot per id in SkinCareDaily.SCORE_IDS, indexed by Score ordinal; the slots stay null
     * until initViews runs, so every method that reads them needs onCreate to have happened first.
     */
    public final ScoreButton[] scoreButtons = new ScoreButton[5];

    /**
     * Adapts the shared score views: the progress bar is either filled to a fixed value or empty,
     * and the selected state is written only when it actually differs.
     */
    public class ScoreButton extends SkinCareDaily.ScoreViews {
        public ScoreButton(View view) {
            super(view);
        }

        @Override
        public void animateProgress(int progress, boolean skipAnim) {
            // The size of progress and skipAnim are ignored: any positive score fills the bar to
            // the same fixed value, and zero or below empties it.
            if (progress > 0) {
                progressBar.setProgress(102);
            } else {
                progressBar.setProgress(0);
            }
        }

        public void setSelectedState(boolean selected, boolean animate) {
            // The animate flag is not used, and a missing view is skipped rather than failing.
            if (view != null && selected != view.isSelected()) {
                view.setSelected(selected);
            }
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Identifies the tapped view by identity against each area button; any other view bound
     * through bindClick (the ALL button and skinHealthView) falls through to rendering all four
     * areas.
     */
    public final View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the area that is already selected does nothing, so no redundant render
            // starts and no buttons are left disabled.
            if (v.isSelected()) {
                return;
            }

            // Disables the area buttons and the back button; enterDetailStatus re-enables them
            // after switchDetailImage finishes, so a second area cannot be requested while one
            // render is still running.
            setScoreButtonsEnabled(false);
            final SkinCare.SkinAnalysisParameters metaData;
            final String analyzeField;
            if (v == scoreButtons[SkinCareDaily.Score.WRINKLE.ordinal()].getView()) {
                analyzeField = "wrinkle";
                // Passing true for updateSelect moves the selection highlight right away, before
                // the background render has produced anything.
                metaData = buildParameters(true, false, false, false, true);
            } else if (v == scoreButtons[SkinCareDaily.Score.SPOT.ordinal()].getView()) {
                analyzeField = "spot";
                metaData = buildParameters(false, true, false, false, true);
            } else if (v == scoreButtons[SkinCareDaily.Score.TEXTURE.ordinal()].getView()) {
                analyzeField = "texture";
                metaData = buildParameters(false, false, true, false, true);
            } else if (v == scoreButtons[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].getView()) {
                analyzeField = "dark_circle";
                metaData = buildParameters(false, false, false, true, true);
            } else {
                analyzeField = "all";
                metaData = buildParameters(true, true, true, true, true);
            }
            // captureResult is already set here, because bindClick attaches this listener only
            // after DetailImageTask has completed with a bitmap.
            switchDetailImage(metaData, captureResult);
            SkincarePreviewEvent.builder(analyzeField).source("diary_preview").send();
        }
    };

    public View.OnLongClickListener compareLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Shows the unprocessed photo while held. Returning false leaves the gesture
            // unconsumed, and the touch listener below restores the rendered image on release.
            detailImage.setImageBitmap(captureResult.originalImage);
            SkincarePreviewEvent.builder("view_original").source("diary_preview").send();
            return false;
        }
    };

    public View.OnTouchListener detailTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the finger-up event swaps the image back. Returning false keeps the view's own
            // handling, and with it long-click detection, working.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                Log.debug("FABRIC_CANT_DRAW_TAG", "[mDetailImageTouchListener onTouch] - mDetailImage setImageBitmap mAnalysisImage is recycled: " + analysisImage.isRecycled());
                detailImage.setImageBitmap(analysisImage);
            }

            return false;
        }
    };

    /**
     * Asks for confirmation, then re-reads the stored records so the choice between remote and
     * local deletion uses whatever uid is stored for this record's date.
     */
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SkincarePreviewEvent.builder("delete").source("diary_preview").send();

            new AlertDialog.StyledBuilder(getActivity2())
                .setNoTitle()
                .setPositiveButtonRes(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SkinCareDaily.fetchRecordsRx(SkinCareDaily.Period.TITLE_1D)
                                .subscribe(new Consumer<TreeMap<Date, SkinCareDaily.SkinRecord>>() {
                                    @Override
                                    public void accept(TreeMap<Date, SkinCareDaily.SkinRecord> items) throws Exception {
                                        // A stored record for the same date overrides this
                                        // record's uid; when none is found, the uid the dialog was
                                        // given is kept.
                                        SkinCareDaily.SkinRecord skinRecord = items.get(record.date);
                                        if (!items.isEmpty() && skinRecord != null) {
                                            record.uid = skinRecord.uid;
                                        }
                                        // if no record uid, delete local skincare record
                                        if(record.uid != null) {
                                            // Record uid not empty

                                            // If device has no network, only tell the user
                                            if (NetworkUtils.isNetworkAvailable(PfCommons.getAppContext())) {
                                                // dataChanged and dismiss happen only in
                                                // deleteRemoteRecord's success callback, so the
                                                // dialog stays open if the request fails.
                                                deleteRemoteRecord(record.uid);
                                            } else {
                                                // With a uid but no network, nothing is deleted and
                                                // the dialog stays open; the user only gets a
                                                // notice.
                                                new AlertDialog.StyledBuilder(getActivity2())
                                                        .setNoTitle()
                                                        .setPositiveButtonRes(R.string.dialog_Ok, null)
                                                        .setMessageRes(R.string.network_not_available).show();
                                            }
                                        } else {
                                            // Local-only path: the photo files are removed first,
                                            // then both URIs are cleared and the record is flagged
                                            // deleted before it is written back.
                                            deleteRecordFiles(record);
                                            record.avatarUrl = Uri.parse("");
                                            record.originalUrl = Uri.parse("");
                                            record.isDeleted = true;
                                            // The update's boolean result picks the follow-up:
                                            // true syncs the local records, and false adds the
                                            // flagged record through addLocalSkinRecord.
                                            boolean result = SkinCareDaily.updateUploadSkinRecord(record);
                                            Log.debug(TAG, "isUpdate=" + result);
                                            if(result) {
                                                SkinCareDaily.syncLocalSkinRecord();
                                            } else {
                                                SkinCareDaily.addLocalSkinRecord(record);
                                            }
                                            // Set before dismiss, so anything that checks
                                            // isDataChanged once the dialog closes already sees
                                            // the deletion.
                                            dataChanged = true;
                                            dismiss();
                                        }
                                    }
                                }, ErrorConsumers.errorLogger);
                    }
                })
                .setNegativeButtonRes(R.string.common_Cancel, null)
                .setMessageRes(R.string.skin_care_delete_photo_dialog_title)
                .show();
        }
    };

    /**
     * Only stores the arguments; views are bound in onCreate and the photo load waits for onShow.
     */
    public SkinCareDetailDialog(@NonNull Activity activity, @NonNull SkinCareDaily.SkinRecord record, @NonNull ActivityHost loadingHost, SkinCareDaily.Score initialScore) {
        super(activity, R.layout.dialog_new_skin_care_detail);
        this.record = record;
        this.loadingHost = loadingHost;
        this.initialScore = initialScore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches the engine into skin care mode before any analysis can run; dismiss releases
        // it.
        SkinCareEngine.getInstance().setSkinCareMode(true);
        initViews();
        // Routes the show event to onShow, which starts initImage.
        setOnShowListener(this);
        SkincarePreviewEvent.builder("show").source("diary_preview").send();
    }

    public static boolean isCapacityAvailable() {
        // Static check that delegates to the engine with a fixed argument and touches no dialog
        // state.
        return SkinCareEngine.getInstance().isCapacityAvailable(50);
    }

    public final void initViews() {
        scoreRegion = findViewById(R.id.skinScoreRegion);
        backButton = findViewById(R.id.skinCareDetailBackButton);
        detailImage = (ImageView) findViewById(R.id.detail_image);
        scorePanel = findViewById(R.id.scorePanel);
        deleteButton = findViewById(R.id.skinCareDetailDeleteButton);
        totalScoreText = (TextView) findViewById(R.id.totalScore);
        skinHealthText = (TextView) findViewById(R.id.skinHealthText);
        skinHealthView = findViewById(R.id.skinHealth);
        // Kept invisible until bindReport has filled in real text.
        scorePanel.setVisibility(View.INVISIBLE);
        for (int i = 0; i < scoreButtons.length; i++) {
            // Index i of SCORE_IDS and of scoreButtons refer to the same button, which is why
            // Score ordinals can index both.
            scoreButtons[i] = new ScoreButton(findViewById(SkinCareDaily.SCORE_IDS[i]));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinCareDetailDialog.this.dismiss();
            }
        });

        // The score buttons get no click listener here; bindClick attaches one only after the
        // first render succeeds.
        deleteButton.setOnClickListener(helper.throttleClick(deleteClickListener));
    }

    public final void deleteRemoteRecord(String recordUid) {

        // On success the data is marked changed and the dialog closes; on an error code only the
        // base handling runs, so the dialog stays open and dataChanged stays false.
        NetworkUser.deleteUserSkinLog(AccountManager.getAccountToken(), "SkinCare", recordUid).chainTo(new PromisedTask.ResultTask<Void>(){

            @Override
            public void onResult(Void aVoid) {
                dataChanged = true;
                dismiss();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }
        });

    }

    public final void deleteRecordFiles(SkinCareDaily.SkinRecord skinRecord){
        // A null record is ignored. Each URI's string form is used as a file path, files that
        // don't exist are skipped, and the result of delete is ignored.
        if(skinRecord == null) {
            return;
        }

        File file = new File(skinRecord.originalUrl.toString());
        if (file.exists()) {
            file.delete();
        }
        file = new File(skinRecord.avatarUrl.toString());
        if (file.exists()) {
            file.delete();
        }
    }

    // Show the detail image and the score region
    public final void enterDetailStatus(Bitmap analysisImage) {
        // A null bitmap (the error path) keeps the current image and attaches no compare
        // listeners, but the score region is still shown and the buttons still come back.
        if ( analysisImage != null) {
            Log.debug("FABRIC_CANT_DRAW_TAG", "[enterDetailStatus] - result is recycled: " + analysisImage.isRecycled());
            detailImage.setImageBitmap(analysisImage);
            detailImage.setOnLongClickListener(compareLongClickListener);
            detailImage.setOnTouchListener(detailTouchListener);
        }
        scoreRegion.setVisibility(View.VISIBLE);
        setScoreButtonsEnabled(true);
    }


    /**
     * The first render. doWork finds a face in the loaded photo, runs the analysis, renders the
     * overlay and stores captureResult. complete binds the score listeners and hands the result to
     * the UI thread, and errors go to DetailErrorRunnable; both routes close the session.
     */
    private class DetailImageTask extends PromisedTask<Void, Void, Bitmap> {
        private final Bitmap defaultImage;
        private final SkinCare.SkinAnalysisParameters metadata;
        private final SkinCare.SkinAnalysisReport report;
        private final Session session;
        private final SkinCareDaily.Score score;

        DetailImageTask(Bitmap defaultImage,
                        final SkinCare.SkinAnalysisParameters metadata,
                        final SkinCare.SkinAnalysisReport report,
                        final Session session,
                        final SkinCareDaily.Score score) {
            this.defaultImage = defaultImage;
            this.metadata = metadata;
            this.report = report;
            this.session = session;
            this.score = score;
        }

        @Override
        public Bitmap doWork(Void input) throws TaskError {
            // The illegalParameter code takes the non -1000 branch of DetailErrorRunnable: a
            // toast, then the stored scores are shown with no new image.
            if (defaultImage == null) {
                throw new TaskError().withCode(NetTask.ErrorCode.illegalParameter.getCode());
            }

            ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper(defaultImage);
            List<FaceData> faces = VenusHelper.getInstance().detectFaces(imageBufferWrapper, UIImageOrientation.ImageRotate0);
            if (CollectionUtils.isEmpty(faces)) {
                // -1000 is the code DetailErrorRunnable treats as no face: the session is closed
                // and a dialog is shown whose OK button dismisses this dialog.
                throw new TaskError().withCode(-1000);
            }

            int width = defaultImage.getWidth();
            int height = defaultImage.getHeight();
            // One packed int per pixel from getPixels; for example, a 1080x1440 photo gives
            // 1,555,200 entries.
            int t = width * height;
            int[] colors = new int[t];
            defaultImage.getPixels(colors, 0, width, 0, 0, width, height);
            // Only the first detected face is analyzed.
            UIFaceRect faceRect = faces.get(0).faceRect;
            UIFaceAlignmentData faceData = faces.get(0).alignmentData;
            Rect rect = new Rect(faceRect.getLeft(), faceRect.getTop(), faceRect.getRight(), faceRect.getBottom());
            isCapacityAvailable();
            // Only the boolean is used; the report that analyzeSkin fills is discarded. A failure
            // reuses -1000, so the user sees the same no-face dialog.
            boolean status = analyzeSkin(width, height, colors, rect, faceData);
            if (!status) {
                throw new TaskError().withCode(-1000);
            }

            // Rendering writes into colors, not into defaultImage, so captureResult below still
            // holds the unprocessed photo for the long press and for re-renders.
            Bitmap newBitmap = renderDetailImage(width, height, metadata, colors);
            Log.debug("FABRIC_CANT_DRAW_TAG", "[generateDetailImage] - init SkinCareCaptureResult loadedImage is recycled: " + defaultImage.isRecycled());
            // Assigned on the worker thread before complete reads it. Its report is the one built
            // from the record, so the panel shows stored scores, not freshly analyzed ones.
            captureResult = new LiveMakeupCtrl.CaptureResult(defaultImage, null, null, faces, report, true);

            return newBitmap;
        }

        private void deliverResult(@Nullable Bitmap bitmap, @NonNull SkinCare.SkinAnalysisReport result) {
            // Hands off to the UI thread only while the activity is still available.
            Activity activity = getActivity2();
            if (activity != null) {
                activity.runOnUiThread(new DetailResultRunnable(this, result, bitmap));
            }
        }

        @Override
        public synchronized void complete(Bitmap bitmap) {
            super.complete(bitmap);
            Log.debug("FABRIC_CANT_DRAW_TAG", "[generateDetailImage onPostExecute] - mAnalysisImage = bitmap: " + bitmap);
            analysisImage = bitmap;
            if (null != bitmap) {
                Log.debug("FABRIC_CANT_DRAW_TAG", "[generateDetailImage onPostExecute] - bitmap is recycled: " + bitmap.isRecycled());
                bindClick(skinHealthView,
                        scoreButtons[SkinCareDaily.Score.ALL.ordinal()].getView(),
                        scoreButtons[SkinCareDaily.Score.SPOT.ordinal()].getView(),
                        scoreButtons[SkinCareDaily.Score.WRINKLE.ordinal()].getView(),
                        scoreButtons[SkinCareDaily.Score.TEXTURE.ordinal()].getView(),
                        scoreButtons[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].getView());
            }
            deliverResult(bitmap, captureResult.report);
        }

        @Override
        public void onErrorCode(int errorCode) {
            super.onErrorCode(errorCode);
            Log.error(TAG, "Generate image fail : " + String.valueOf(errorCode));
            Activity activity = getActivity2();
            if (activity != null) {
                activity.runOnUiThread(new DetailErrorRunnable(this, errorCode));
            }
        }
    }

    public final void bindReport(SkinCare.SkinAnalysisReport report, SkinCareDaily.Score initialScore) {
        // With a null report, total and skin age show "- -" and every score is zero; the panel is
        // then revealed and the selection follows initialScore.
        totalScoreText.setText(report != null ? String.valueOf(report.total_score) : "- -");
        TextView skinAge = (TextView)findViewById(R.id.skinAge);
        skinAge.setText(report != null ? String.valueOf(report.skin_age) : "- -");
        TextView time = (TextView)findViewById(R.id.skinDetailTime);
        // Date and time are joined with a single space; the label is empty when there is no
        // record.
        time.setText(record != null ? DateUtils.formatDate(record.date) + " " + DateUtils.formatTime(record.date) : "");
        if (scorePanel != null) {
            scorePanel.setVisibility(View.VISIBLE);
        }
        if (report != null) {
            setScores(true, report.total_score, report.spot_report, report.wrinkle_report, report.texture_report, report.dark_circle_report);
        } else {
            setScores(true, 0, 0, 0, 0, 0);
        }

        // ALL has no case of its own here; it falls to default and selects all four areas.
        switch (initialScore) {
            case SPOT:
                updateSelection(false, true, false, false);
                break;
            case WRINKLE:
                updateSelection(true, false, false, false);
                break;
            case TEXTURE:
                updateSelection(false, false, true, false);
                break;
            case DARK_CIRCLE:
                updateSelection(false, false, false, true);
                break;
            default:
                updateSelection(true, true, true, true);
        }
    }

    /**
     * Runs on the UI thread in a fixed order: scores and selection first, then the image and
     * button state, and the session is closed only after the views are updated.
     */
    private class DetailResultRunnable implements Runnable {
        private final DetailImageTask task;
        private final SkinCare.SkinAnalysisReport report;
        private final Bitmap bitmap;

        DetailResultRunnable(@NonNull DetailImageTask task, @NonNull SkinCare.SkinAnalysisReport report, @Nullable Bitmap bitmap) {
            this.task = task;
            this.report = report;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            bindReport(report, task.score);
            enterDetailStatus(bitmap);
            task.session.close();
        }
    }

    /**
     * Used by the no-face alert, so acknowledging it also closes the detail dialog.
     */
    private class DismissOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dismiss();
        }
    }

    private class DetailErrorRunnable implements Runnable {
        private final DetailImageTask task;
        private final int errorCode;

        DetailErrorRunnable(@NonNull DetailImageTask task, int errorCode) {
            this.task = task;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {

            // -1000 covers both no detected face and a failed analysis in doWork.
            if (-1000 == errorCode) {
                task.session.close();
                new AlertDialog.StyledBuilder(getActivity2())
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.dialog_Ok, new DismissOnClickListener())
                    .setMessageRes(R.string.selfie_no_face_detected)
                    .show();
            } else {
                // Any other code still shows the record's stored scores, through deliverResult
                // with a null bitmap; that path also closes the session and re-enables the
                // buttons.
                ToastUtils.showRes(R.string.more_error);
                task.deliverResult(null, task.report);
            }
        }
    }

    public final void setScoreButtonsEnabled(boolean enabled) {
        // Covers the back button and the four area buttons, but not the ALL button or
        // skinHealthView.
        ViewSet scoreViewSet = ViewSet.ofViews(
            backButton,
            scoreButtons[SkinCareDaily.Score.SPOT.ordinal()].getView(),
            scoreButtons[SkinCareDaily.Score.WRINKLE.ordinal()].getView(),
            scoreButtons[SkinCareDaily.Score.TEXTURE.ordinal()].getView(),
            scoreButtons[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].getView()
        );

        if (!enabled) {
            // Disabling also clears the pressed state, so a button held at the moment of the tap
            // does not stay highlighted; enabling leaves pressed alone.
            scoreViewSet.setPressed(enabled);
        }

        scoreViewSet.setClickable(enabled);
    }

    // Generate detail image
    public final void generateDetailImage(final Session session,
                                     final Bitmap defaultImage,
                                     final SkinCare.SkinAnalysisParameters metaData,
                                     final SkinCare.SkinAnalysisReport report,
                                     final SkinCareDaily.Score score) {
        // The result arrives in the task's complete or onErrorCode.
        new DetailImageTask(defaultImage, metaData, report, session, score).execute(null);
    }

    /**
     * Null views are skipped, and throttleClick is called separately for each view around the same
     * scoreClickListener.
     */
    public final void bindClick(View... views) {
        for (View v : views) {
            if (null != v) {
                v.setOnClickListener(helper.throttleClick(scoreClickListener));
            }
        }
    }
    /**
     * Builds the skin analysis parameters from the given flags and, if asked, updates the selected score buttons.
     * @param isWrinkle A flag indicating if need to check wrinkle
     * @param isSpot A flag indicating if need to check spot
     * @param isPore A flag indicating if need to check pore
     * @param isDarkCircle A flag indicating if need to check dark cycle
     * @param updateSelect A flag indicating if need to update the UI
     * @return The metadata object containing the given set of parameters
     */
    public final SkinCare.SkinAnalysisParameters buildParameters(final boolean isWrinkle,
                                                            final boolean isSpot,
                                                            final boolean isPore,
                                                            final boolean isDarkCircle,
                                                            final boolean updateSelect) {
        // initImage passes false because bindReport sets the selection later; score taps pass
        // true.
        if (updateSelect) {
            updateSelection(isWrinkle, isSpot, isPore, isDarkCircle);
        }

        // isPore maps to the texture flag, and live mode is always off for these parameters.
        return SkinCare.SkinAnalysisParameters.create()
                .setLiveMode(false)
                .setShowWrinkle(isWrinkle)
                .setShowSpot(isSpot)
                .setShowTexture(isPore)
                .setShowDarkCircle(isDarkCircle);
    }

    // Switch detail image when selection is changed
    public final void switchDetailImage(final SkinCare.SkinAnalysisParameters metaData,
                                   final LiveMakeupCtrl.CaptureResult result) {
        // Opened on the calling thread before the task starts; finish closes it on the UI thread.
        final Session session = loadingHost.createAction(500L, 0);
        new PromisedTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doWork(Void input) throws TaskError {
                // Any missing input returns null, which complete replaces with the original photo.
                if (metaData == null
                        || result == null
                        || CollectionUtils.isEmpty(result.faces)
                        || result.originalImage == null) {
                    return null;
                }

                int width = result.originalImage.getWidth();
                int height = result.originalImage.getHeight();
                // A fresh copy of the original pixels is made on every call, so each render starts
                // from the unprocessed photo and earlier overlays never pile up.
                int[] colors = new int[width * height];
                result.originalImage.getPixels(colors, 0, width, 0, 0, width, height);

                return renderDetailImage(width, height, metaData, colors);
            }

            // Success, error code and task error all end here: the session is closed and the given
            // bitmap is shown, which re-enables the buttons.
            private void finish(final Bitmap result) {
                Log.debug("FABRIC_CANT_DRAW_TAG", "[switchDetailImage finish] - result is recycled: " + result.isRecycled());
                Activity activity = getActivity2();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            session.close();
                            enterDetailStatus(result);
                        }
                    });
                }
            }

            @Override
            public void complete(final Bitmap result) {
                Log.debug("FABRIC_CANT_DRAW_TAG", "[switchDetailImage onPostExecute] - mAnalysisImage = result: " + result);
                // Stored before the fallback is chosen, so releasing a touch shows the render
                // result itself, not the fallback photo.
                analysisImage = result;
                Log.debug("FABRIC_CANT_DRAW_TAG", "[switchDetailImage onPostExecute] - result: " + result);
                finish(result != null ? result : captureResult.originalImage);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                Log.error(TAG, "Switch image fail : " + String.valueOf(errorCode));
                Log.debug("FABRIC_CANT_DRAW_TAG", "[switchDetailImage onPostExecute] - onError errorCode: " + errorCode);
                finish(captureResult.originalImage);
            }

            @Override
            public void onError(TaskError e) {
                super.onError(e);
                Log.debug("FABRIC_CANT_DRAW_TAG", "[switchDetailImage onPostExecute] - onError 2");
                finish(captureResult.originalImage);
            }
        }.execute(null);
    }

    /**
     * Delegate to the skin care engine to run the skin analysis on the given face.
     * @param width The width of the given image
     * @param height The height of the given image
     * @param rgbaPixels The RGBA pixels array of the given image
     * @param faceRect The face rectangle of the face in the given image
     * @param venusFaceData The face data of the face in the given image
     * @return Return if the skin analysis is successful
    */
    public static boolean analyzeSkin(
            int width,
            int height,
            final int[] rgbaPixels,
            final Rect faceRect,
            final UIFaceAlignmentData venusFaceData
    ) {
        // Zero sizes, missing pixels, or a missing face rectangle or alignment data all fail early
        // with false, without calling the engine.
        if (0 == width
                || 0 == height
                || null == rgbaPixels
                || 0 == rgbaPixels.length
                || null == faceRect
                || null == venusFaceData) {
            Log.error(TAG, "[getSkinAnalysisReport] The input parameter is wrong");
            return false;
        }
        SkinCare.SkinAnalysisReport report = new SkinCare.SkinAnalysisReport();
        // width * 4 is the row stride in bytes for 4-byte pixels, e.g. 720 wide gives 2880. The
        // report the engine fills is not returned; only success is.
        if (SkinCareEngine.getInstance().getSkinAnalysisReport(rgbaPixels, width, height, width * 4, faceRect, false, report, venusFaceData)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegate to the skin care engine to get the detail image and convert the pixel array to a bitmap.
     * @param width The width of the given image
     * @param height The height of the given image
     * @param metaData The skin analysis parameter object. The parameter determine what kind of detail image is generated.
     * @param rgbaPixels The RGBA pixels array of the given image
     * @return The bitmap of detail image
     */
    public static Bitmap renderDetailImage(
            int width,
            int height,
            final SkinCare.SkinAnalysisParameters metaData,
            final int[] rgbaPixels
    ) {
        // Only the sizes are checked; null metaData or pixels are passed to the engine as they
        // are.
        if (0 == width || 0 == height) {
            Log.error(TAG, "[getSkinCareDetailImage] The input parameter is wrong");
            return null;
        }

        // The return value is unused; the bitmap below is built from rgbaPixels, so it holds
        // whatever the engine left in that array.
        SkinCareEngine.getInstance().getSkinCareDetailImage(rgbaPixels, width, height, width * 4, metaData);

        // Each call allocates a new ARGB_8888 bitmap; one kept in analysisImage is recycled in
        // dismiss.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(rgbaPixels, 0, width, 0, 0, width, height);
        return bm;
    }

    /**
     * Set all the scores on the corresponding ScoreButton.
     * @param animated A flag to indicate if the progress render include animation
     * @param totalScore The total score which repesents the photo
     * @param spotScore The spot score which repesents the photo
     * @param wrinkleScore The wrinkle score which repesents the photo
     * @param poreScore The pore score which repesents the photo
     * @param darkCircleScore The dark circle score which repesents the photo
     */
    public final void setScores(
        boolean animated,
        int totalScore,
        int spotScore,
        int wrinkleScore,
        int poreScore,
        int darkCircleScore) {

        boolean enabled;

        scoreButtons[SkinCareDaily.Score.ALL.ordinal()].setScore(totalScore, animated);
        // The total button is always activated, even with a total of zero.
        scoreButtons[SkinCareDaily.Score.ALL.ordinal()].setActivated(true);
        // For example, scores (80, 0, 70, 60, 50) leave all four area buttons deactivated despite
        // their nonzero values, while ALL stays activated.
        enabled = spotScore != 0;

        // The activated state of every area score follows the spot score.
        scoreButtons[SkinCareDaily.Score.SPOT.ordinal()].setScore(spotScore, animated);
        scoreButtons[SkinCareDaily.Score.SPOT.ordinal()].setActivated(enabled);

        scoreButtons[SkinCareDaily.Score.WRINKLE.ordinal()].setScore(wrinkleScore, animated);
        scoreButtons[SkinCareDaily.Score.WRINKLE.ordinal()].setActivated(spotScore != 0);

        scoreButtons[SkinCareDaily.Score.TEXTURE.ordinal()].setScore(poreScore, animated);
        scoreButtons[SkinCareDaily.Score.TEXTURE.ordinal()].setActivated(spotScore != 0);

        scoreButtons[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].setScore(darkCircleScore, animated);
        scoreButtons[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].setActivated(spotScore != 0);
    }

    public final void updateSelection(boolean isWrinkle, boolean isSpot, boolean isPore, boolean isDarkCircle) {
        // "All" mode means all four flags are true. For example, (false, true, false, false)
        // selects only SPOT, clears ALL and skinHealthView, and turns the text shadow on.
        boolean isAllSelected = isWrinkle && isSpot && isPore && isDarkCircle;
        scoreButtons[SkinCareDaily.Score.SPOT.ordinal()].setSelectedState(isSpot && !isAllSelected, true);
        scoreButtons[SkinCareDaily.Score.WRINKLE.ordinal()].setSelectedState(isWrinkle && !isAllSelected, true);
        scoreButtons[SkinCareDaily.Score.TEXTURE.ordinal()].setSelectedState(isPore && !isAllSelected, true);
        scoreButtons[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].setSelectedState(isDarkCircle && !isAllSelected, true);
        scoreButtons[SkinCareDaily.Score.ALL.ordinal()].setSelectedState(isAllSelected, true);
        skinHealthView.setSelected(isAllSelected);

        if (isAllSelected) {
            // Remove shadow
            skinHealthText.setShadowLayer(0, 0, 0, 0);
            // Also clears the shadow on the total score text, matching the skin health title.
            totalScoreText.setShadowLayer(0, 0, 0, 0);
        } else {
            // 0xff000000 -> Black 100%
            skinHealthText.setShadowLayer(2f, 1f, 1f, 0xff000000);
            // Draws a 2px black shadow offset by 1px in each direction, applied to both title
            // texts.
            totalScoreText.setShadowLayer(2f, 1f, 1f, 0xff000000);
        }
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, then the rendered bitmap is recycled and the field cleared
        // so a second dismiss does not recycle it again.
        super.dismiss();
        if (null != analysisImage) {
            Log.debug("FABRIC_CANT_DRAW_TAG", "[dismiss] - mAnalysisImage.recycle()");
            analysisImage.recycle();
            analysisImage = null;
        }

        // Matches setSkinCareMode in onCreate; it runs on every dismiss, including the no-face,
        // delete and back-button paths.
        SkinCareEngine.getInstance().releaseSkinCare();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs each time the dialog is shown, and each run starts a new load and analysis.
        initImage();
    }

    public final void initImage() {
        // A null URL shows a message whose OK button dismisses; no session is opened, so there is
        // nothing to close.
        if (record.originalUrl == null) {
            new AlertDialog.StyledBuilder(getActivity2())
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .setMessageRes(R.string.network_not_available).show();
            return;
        }

        // Closed later by DetailResultRunnable, by the -1000 branch of DetailErrorRunnable, or in
        // onLoadFailed.
        Session session = loadingHost.createAction(500L, 0);

        // submit() gets no view target, so the loaded bitmap reaches this dialog only through the
        // listener callbacks below.
        Glide.with(getActivity2())
                .asBitmap()
                .load(record.originalUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        Log.debug("FABRIC_CANT_DRAW_TAG", "[initImage onResourceReady] - Glide load onResourceReady - resource isRecycled: " + resource.isRecycled());
                        // Only setting the image is posted to the UI thread; the parameters, the
                        // report and the analysis task below are started from the callback's own
                        // thread.
                        PfCommons.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != detailImage) {
                                    if (resource.isRecycled()) {
                                        Log.debug("FABRIC_CANT_DRAW_TAG", "SkinCareDetailDialog Glide load onResourceReady - resource isRecycled");
                                    }
                                    detailImage.setImageBitmap(resource);
                                }
                            }
                        });

                        // updateSelect is false because bindReport applies the selection after the
                        // render finishes.
                        SkinCare.SkinAnalysisParameters metadata;
                        switch (initialScore) {
                            case SPOT:
                                metadata = buildParameters(false, true, false, false, false);
                                break;
                            case WRINKLE:
                                metadata = buildParameters(true, false, false, false, false);
                                break;
                            case TEXTURE:
                                metadata = buildParameters(false, false, true, false, false);
                                break;
                            case DARK_CIRCLE:
                                metadata = buildParameters(false, false, false, true, false);
                                break;

                            case ALL:
                            default:
                                metadata = buildParameters(true, true, true, true, false);
                                break;
                        }

                        // The report is built from the record's stored values, and it is what the
                        // panel displays after the render.
                        SkinCare.SkinAnalysisReport report = new SkinCare.SkinAnalysisReport();
                        report.spot_report = record.spot;
                        report.texture_report = record.texture;
                        report.wrinkle_report = record.wrinkle;
                        report.dark_circle_report = record.darkCircle;
                        report.total_score = record.totalScore;
                        report.skin_age = record.skinAge;
                        generateDetailImage(session, resource, metadata, report, initialScore);
                        // Returning false leaves Glide to finish its normal handling of the
                        // resource.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @NonNull Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                        // Network up: Retry calls initImage again, which opens a new session, and
                        // Cancel dismisses. Offline: OK dismisses. Both alerts use the network
                        // message.
                        PfCommons.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                session.close();
                                if (NetworkUtils.isNetworkAvailable(PfCommons.getAppContext())) {
                                    new AlertDialog.StyledBuilder(getActivity2())
                                            .setNoTitle()
                                            .setPositiveButtonRes(R.string.more_retry, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    initImage();
                                                }


                                            }).setNegativeButtonRes(R.string.dialog_Cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismiss();
                                        }
                                    })
                                            .setMessageRes(R.string.network_not_available).show();
                                } else {
                                    new AlertDialog.StyledBuilder(getActivity2())
                                            .setNoTitle()
                                            .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dismiss();
                                                }
                                            })
                                            .setMessageRes(R.string.network_not_available).show();
                                }
                            }
                        });
                        return false;
                    }
                }).submit();
    }
}
