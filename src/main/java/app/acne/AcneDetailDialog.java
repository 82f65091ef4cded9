/*
 * Shows one acne record's left, front and right face photos with each face's scores, lets the user
 * switch faces with arrow buttons or a horizontal fling, and can delete the record. onCreate binds
 * the views, fills the score rows for the starting face and starts three Glide loads into bitmaps;
 * the photo and arrows are shown only once all three slots are filled. currentIndex (0 left, 1
 * front, 2 right) is the shared state that picks both the bitmap and the per-face scores. After
 * the user confirms a delete, the day's stored records are reloaded to pick up a saved uid.
 * Without a uid the record's files and paths are cleared locally; with one, the server is asked to
 * delete it, and needsRefresh tells the caller to reload.
 */
package app.acne;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.dialog.BaseDialog;

import app.appinfo.PfCommons;
import app.ids.ActivityHost;
import rx.ErrorConsumers;
import app.util.DateUtils;
import app.util.ViewThrottler;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.AcneCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.Date;
import java.util.TreeMap;

import w.LoadingCircleView;
import w.dialogs.AlertDialog;

public class AcneDetailDialog extends BaseDialog implements DialogInterface.OnShowListener {
    @NonNull
    public final app.ids.ActivityHost activityHost;
    @NonNull
    public final Activity activity2;
    @NonNull
    public final AcneDaily.AcneRecord item;
    /**
     * Wraps the delete listener so rapid repeated taps do not open several confirmation dialogs.
     */
    @NonNull
    public final ViewThrottler clickFilter = new ViewThrottler();
    /**
     * Set by the delete flow so the code that opened this dialog can tell, through isNeedsRefresh,
     * that its list should be reloaded.
     */
    public boolean needsRefresh;
    public View backBtn;
    public View deleteBtn;
    public ImageView detailImage;
    public LoadingCircleView loadingCircle;
    public View switchPrevious, switchNext, gradeTip;
    public TextView gradeTextSample;
    public TextView timeText;
    @NonNull
    public final AcneDaily.ScoreViewHolder[] gradeViews = new AcneDaily.ScoreViewHolder[4];
    /**
     * One slot per face, in the same order as currentIndex; a slot stays null until its Glide load
     * completes.
     */
    public final Bitmap[] bitmaps = new Bitmap[3];
    /**
     * Overwritten by the constructor; loadImage and updateGradeViews only handle 0, 1 and 2, so
     * callers must pass a value in that range.
     */
    public int currentIndex = 1;

    public AcneDetailDialog(@NonNull Activity activity, @NonNull ActivityHost activityHost, @NonNull AcneDaily.AcneRecord item, int currentIndex) {
        super(activity, R.layout.dialog_acne_detail);
        this.activity2 = activity;
        this.item = item;
        this.activityHost = activityHost;
        this.currentIndex = currentIndex;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backBtn = findViewById(R.id.backBtn);
        deleteBtn = findViewById(R.id.deleteBtn);
        detailImage = findViewById(R.id.detail_image);
        // The touch listener feeds the GestureDetector created further down, so swipes on the
        // photo are turned into face changes.
        detailImage.setOnTouchListener(this::handleTouch);
        loadingCircle = findViewById(R.id.acneDetailLoadingCircle);

        switchPrevious = findViewById(R.id.switchPrevious);
        switchNext = findViewById(R.id.switchNext);

        for (int i = 0; i < gradeViews.length; ++i) {
            // Holder i is bound to icon id i from AcneCameraCtrl.skinCareIconIds; only the first
            // holder gets true as its second argument.
            gradeViews[i] = new AcneDaily.ScoreViewHolder(findViewById(AcneCameraCtrl.skinCareIconIds[i]), i == 0);
        }

        gradeTextSample = findViewById(R.id.gradeTextSample);
        // The hidden sample view is given the longest grade text so that its laid-out text size
        // can be shared by every score row.
        AcneCameraCtrl.setLongestGradeText(gradeTextSample);
        gradeTextSample.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first so it runs once; setting text sizes can
                // trigger more layout passes that would otherwise call it again.
                gradeTextSample.removeOnLayoutChangeListener(this);
                float sampleTextSize = gradeTextSample.getTextSize();
                for (AcneDaily.ScoreViewHolder gradeView : gradeViews) {
                    gradeView.setGradeTextSize(sampleTextSize);
                }
            }
        });

        backBtn.setOnClickListener(this::onBackClicked);
        deleteBtn.setOnClickListener(clickFilter.throttleClick(deleteClickListener));
        switchPrevious.setOnClickListener(this::onPreviousClicked);
        switchNext.setOnClickListener(this::onNextClicked);

        timeText = findViewById(R.id.acneDetailTime);
        // The record's date and time are joined with a space into a single label.
        String date = DateUtils.formatDate(item.date) + " " + DateUtils.formatTime(item.date);
        timeText.setText(date);

        gradeTip = findViewById(R.id.gradeTip);
        gradeTip.setOnClickListener(this::showGradeTip);

        // Scores for the starting face are shown right away, before any photo has finished
        // loading.
        updateGradeViews();
        gestureDetector = new GestureDetector(activity2, gestureListener);

        // 讀各面圖片。
        loadImage(0, item.leftFaceResultImg);
        // The three loads run independently and may finish in any order; each callback fills only
        // its own slot.
        loadImage(1, item.frontFaceResultImg);
        loadImage(2, item.rightFaceResultImg);
    }

    private void showGradeTip(View v) {
        int[] tipLocation = new int[2];
        gradeTip.getLocationInWindow(tipLocation);
        // The tip is anchored at the horizontal centre and top edge of the tip icon, in window
        // coordinates; an icon at x=100 with width 40 gives an indicator x of 120.
        new GradeTipDialog(activity2, tipLocation[0] + gradeTip.getWidth() / 2, tipLocation[1]).show();
    }

    /**
     * Opens a confirmation dialog; only the positive button starts the delete.
     */
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.StyledBuilder(getActivity())
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.action_delete, new DialogInterface.OnClickListener() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reloads the one-day records and looks up this record by its exact
                            // date key.
                            AcneDaily.loadRecordsRx(SkinCareDaily.Period.TITLE_1D)
                                    .subscribe(new io.reactivex.functions.Consumer<TreeMap<Date, AcneDaily.AcneRecord>>() {
                                        @Override
                                        public void accept(TreeMap<Date, AcneDaily.AcneRecord> response) throws Exception {
                                            // 本機已有同一天的紀錄時沿用它的 uid。
                                            AcneDaily.AcneRecord savedItem = response.get(item.date);
                                            // The stored uid replaces item.uid only when a record
                                            // with the same date is found; otherwise item.uid
                                            // keeps its current value.
                                            if (!response.isEmpty() && savedItem != null) {
                                                item.uid = savedItem.uid;
                                            }

                                            // 沒有 uid 就只刪本機資料，否則要連網從伺服器刪除。
                                            if (TextUtils.isEmpty(item.uid)) {
                                                // Original and thumbnail files are removed, then all
                                                // nine path fields, the result images included, are
                                                // blanked.
                                                deleteImageFiles(AcneDetailDialog.this.item);
                                                item.frontFaceOriImg = "";
                                                item.frontFaceThumbnail = "";
                                                item.frontFaceResultImg = "";
                                                item.leftFaceOriImg = "";
                                                item.leftFaceThumbnail = "";
                                                item.leftFaceResultImg = "";
                                                item.rightFaceOriImg = "";
                                                item.rightFaceThumbnail = "";
                                                item.rightFaceResultImg = "";
                                                item.isDeleted = true;
                                                // The blanked record, flagged as deleted, is passed
                                                // through AcneDaily's upload store, copied to local
                                                // and stored, and only then is the dialog closed.
                                                AcneDaily.updateUploadRecord(item);
                                                AcneDaily.copyUploadToLocal();
                                                AcneDaily.putRecord(item);
                                                needsRefresh = true;
                                                dismiss();
                                            } else {
                                                // A server delete needs a connection; with none, a
                                                // message is shown, the dialog stays open and
                                                // needsRefresh is left unchanged.
                                                if (!NetworkUtils.isNetworkAvailable(PfCommons.getAppContext())) {
                                                    new AlertDialog.StyledBuilder(getActivity())
                                                            .setNoTitle()
                                                            .setPositiveButtonRes(R.string.dialog_Ok, null)
                                                            .setMessageRes(R.string.network_not_available)
                                                            .show();
                                                } else {
                                                    deleteFromServer(item.uid);
                                                    // needsRefresh is set as soon as the request is
                                                    // sent; the dialog itself closes only from the
                                                    // request's success callback.
                                                    needsRefresh = true;
                                                }
                                            }
                                        }
                                    }, ErrorConsumers.errorLogger);
                        }
                    })
                    .setNegativeButtonRes(R.string.common_Cancel, null)
                    .setMessageRes(R.string.delete_acne_photo)
                    .show();
        }
    };

    /**
     * Sends a delete of the "Acne" skin log for the signed-in account's token; the dialog is
     * dismissed only on success, and on an error code only the base handling runs.
     */
    public final void deleteFromServer(String uid) {
        NetworkUser.deleteUserSkinLog(AccountManager.getAccountToken(), "Acne", uid)
                .done(new PromisedTask.ResultTask<Void>() {
                    @Override
                    public void onResult(Void aVoid) {
                        AcneDetailDialog.this.dismiss();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }
                });
    }

    /**
     * Does nothing when no file exists at the path; the result of delete() is not checked.
     */
    public final void deleteFile(@NonNull String filePath) {
        File jpg = new File(filePath);
        if (jpg.exists()) {
            jpg.delete();
        }
    }

    /**
     * A null record is ignored; otherwise the three originals and three thumbnails are removed one
     * by one.
     */
    public final void deleteImageFiles(@Nullable AcneDaily.AcneRecord item) {
        if (item == null) {
            return;
        }

        deleteFile(item.frontFaceOriImg);
        deleteFile(item.leftFaceOriImg);
        deleteFile(item.rightFaceOriImg);
        deleteFile(item.frontFaceThumbnail);
        deleteFile(item.leftFaceThumbnail);
        deleteFile(item.rightFaceThumbnail);
    }

    public GestureDetector gestureDetector;
    public final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling (negative velocityX) goes to the next face, a rightward one goes to
            // the previous face, and zero does nothing. Vertical velocity is ignored.
            if (velocityX < 0) {
                showNextImage();
            } else if (velocityX > 0) {
                showPreviousImage();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are not handled, so only a fling changes the face.
            return false;
        }
    };

    @SuppressLint("CheckResult")
    public final void loadImage(final int index, final String imagePath) {
        // The spinner is shown at the start of every load and hidden only after all three slots
        // are filled.
        loadingCircle.showLoading();
        Glide.with(activity2).asBitmap().load(imagePath)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                        bitmaps[index] = resource;

                        // Only the callback that completes the set goes on, so the photo appears
                        // once, whatever order the loads finish in.
                        if (bitmaps[0] == null || bitmaps[1] == null || bitmaps[2] == null) {
                            return;
                        }

                        // Uses currentIndex as it is when the last load finishes.
                        detailImage.setImageBitmap(bitmaps[currentIndex]);

                        // At the first face the previous arrow is hidden, and at the last face the
                        // next arrow is hidden; INVISIBLE keeps the arrow's layout space.
                        switch (currentIndex) {
                            case 0:
                                switchPrevious.setVisibility(View.INVISIBLE);
                                switchNext.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                switchPrevious.setVisibility(View.VISIBLE);
                                switchNext.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                switchPrevious.setVisibility(View.VISIBLE);
                                switchNext.setVisibility(View.INVISIBLE);
                                break;
                        }
                        loadingCircle.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Nothing happens when the dialog is shown.
     */
    @Override
    public void onShow(DialogInterface dialog) {}

    private boolean handleTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps the move and up events coming to the photo, so the detector
        // can see a whole fling even though onDown returns false.
        return true;
    }

    private void onBackClicked(View v) {
        dismiss();
    }

    private void onPreviousClicked(View v) {
        showPreviousImage();
    }

    private void onNextClicked(View v) {
        showNextImage();
    }

    /**
     * Steps forward and clamps at the last face. From index 2, the index becomes 3,
     * updateGradeViews matches no face case and rewrites only the GEA row, the index is set back
     * to 2 and the next arrow stays hidden.
     */
    public final void showNextImage() {
        currentIndex++;
        updateGradeViews();
        if (currentIndex < bitmaps.length) {
            switchPrevious.setVisibility(View.VISIBLE);
            detailImage.setImageBitmap(bitmaps[currentIndex]);
        } else {
            currentIndex = bitmaps.length - 1;
        }

        if (currentIndex == bitmaps.length - 1) {
            switchNext.setVisibility(View.INVISIBLE);
        } else {
            switchNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps back and clamps at 0. Here the scores are refreshed only inside the in-range branch,
     * so going from 0 to -1 changes nothing before the index is set back to 0.
     */
    public final void showPreviousImage() {
        currentIndex--;
        if (currentIndex >= 0) {
            updateGradeViews();
            switchNext.setVisibility(View.VISIBLE);
            detailImage.setImageBitmap(bitmaps[currentIndex]);
        } else {
            currentIndex = 0;
        }

        if (currentIndex == 0) {
            switchPrevious.setVisibility(View.INVISIBLE);
        } else {
            switchPrevious.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The GEA row shows the same grade for every face; the other three rows take the current
     * face's values, and an index outside 0..2 updates only GEA.
     */
    public final void updateGradeViews() {
        gradeViews[AcneDaily.Score.GEA.ordinal()].setScore(item.geaGrade);
        switch (currentIndex) {
            case 0:
                gradeViews[AcneDaily.Score.PIMPLE.ordinal()].setScore(item.leftFacePimple);
                gradeViews[AcneDaily.Score.BLACKHEAD.ordinal()].setScore(item.leftFaceBlackhead);
                gradeViews[AcneDaily.Score.PIGMENTEDMARK.ordinal()].setScore(item.leftFacePigmentedMark);
                break;
            case 1:
                gradeViews[AcneDaily.Score.PIMPLE.ordinal()].setScore(item.frontFacePimple);
                gradeViews[AcneDaily.Score.BLACKHEAD.ordinal()].setScore(item.frontFaceBlackhead);
                gradeViews[AcneDaily.Score.PIGMENTEDMARK.ordinal()].setScore(item.frontFacePigmentedMark);
                break;
            case 2:
                gradeViews[AcneDaily.Score.PIMPLE.ordinal()].setScore(item.rightFacePimple);
                gradeViews[AcneDaily.Score.BLACKHEAD.ordinal()].setScore(item.rightFaceBlackhead);
                gradeViews[AcneDaily.Score.PIGMENTEDMARK.ordinal()].setScore(item.rightFacePigmentedMark);
                break;
        }
    }

    public AcneDaily.AcneRecord getAcneRecord() {
        return item;
    }

    /**
     * Read by the caller after dismissal to decide whether its list must be reloaded.
     */
    public boolean isNeedsRefresh() {
        return needsRefresh;
    }
}
