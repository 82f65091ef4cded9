/*
 * Lets the user touch up a hair-dye result with a brush or an eraser drawn on the edit activity's
 * image viewer. onCreate calls initView, which wires the action-bar and brush-size buttons, starts
 * the shared brush handler in erase mode at the middle size, shows the brush cursor and mask on
 * the viewer, and measures the touch band once layout finishes. Touches inside that band go to the
 * owning activity, so the viewer receives the strokes. Apply commits the brush; close undoes it
 * and then runs applyAction, which re-applies the passed dye setting and reports finish. dismiss
 * hides the brush from the viewer and stops the handler.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import ad.dialog.BaseDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CategoryBar;

import com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import io.reactivex.functions.Consumer;

import app.util.HangupListeners;
import app.util.ViewThrottler;
import app.util.LocaleUtils2;

import checks.Preconditions2;

import rx.ErrorConsumers;

import java.util.Arrays;
import java.util.List;

/**
 * 染髮的微調畫筆功能
 */

public class PeltaRelFineTuneDialog extends BaseDialog {

    /**
     * Button id used both to decide whether the help button appears and to pick which tutorial
     * post it opens.
     */
    public static String getTutorialId() {
        return TutorialHelper.HAIR_DYE_FINE_TUNE.getId();
    }

    /**
     * Obtained from getInstance and initialised only once in initBrushHandler; showPanel,
     * hidePanel, dismiss and the layout callback all dereference it, so initBrushHandler must run
     * before any of them.
     */
    public PeltaRelBrushHandler brushHandler;
    public LinearLayout brushSizeGroup;
    /**
     * Vertical bounds, in dialog coordinates, of the band whose touches are forwarded to the
     * activity; both stay 0 until the layout callback in setupLayoutListener sets them.
     */
    public float touchTop;
    public float touchBottom;
    /**
     * Throttles the close, apply and help clicks; initView replaces it with a new instance on each
     * call.
     */
    public ViewThrottler listenerWrapper = new ViewThrottler();

    @FunctionalInterface
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * The commit result is discarded and errors are only logged; the dialog is dismissed at once,
     * without waiting for the commit to complete.
     */
    public final View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final VenusHelper venusHelper = VenusHelper.getInstance();
            venusHelper.commitPeltaRelBrush()
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumers.errorLogger);
            dismiss();
        }
    };

    /**
     * applyAction runs on the main thread after the undo emits, whatever undoSucceed holds;
     * dismiss runs immediately, so the undo usually completes after the dialog is gone.
     */
    public final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            VenusHelper.getInstance().undoPeltaRelBrush()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean undoSucceed) throws Exception {
                            applyAction.run();
                        }
                    }, ErrorConsumers.errorLogger);
            dismiss();
        }
    };

    public final View.OnClickListener brushSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // An id outside the five buttons leaves size at 0, so the handler keeps its current
            // size, but selectBrushSize still runs and clears every highlight; for example, Btn3
            // maps to BRUSH_SIZES[2], the same size initBrushHandler sets.
            int size = 0;
            switch (v.getId()) {
                case R.id.panelPeltaRelBrushSizeBtn1:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[0];
                    break;
                case R.id.panelPeltaRelBrushSizeBtn2:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[1];
                    break;
                case R.id.panelPeltaRelBrushSizeBtn3:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[2];
                    break;
                case R.id.panelPeltaRelBrushSizeBtn4:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[3];
                    break;
                case R.id.panelPeltaRelBrushSizeBtn5:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[4];
                    break;
            }
            if (size > 0) {
                brushHandler.setBrushSize(size, true);
            }
            selectBrushSize(v.getId());
        }
    };

    /**
     * Built in the constructor from the dialog's setting and listener; it is handed to the brush
     * handler and also run after a close-triggered undo.
     */
    public final Runnable applyAction;

    public PeltaRelFineTuneDialog(Activity ownerActivity, @LayoutRes int contentLayoutId,
                                 @NonNull final MakeupLookSettings.PeltaRelSetting peltaRelSetting,
                                 final OnFinishListener onFinishListener) {
        super(ownerActivity, contentLayoutId);
        applyAction = new ApplyBrushRunnable(peltaRelSetting, onFinishListener);
    }

    @Override
    public void dismiss() {
        // If the owning activity is no longer alive, this returns without hiding the brush,
        // stopping the handler or dismissing the dialog.
        if (!HangupListeners.activityAlive(getActivity2()).isAlive()) {
            return;
        }

        hidePanel();
        brushHandler.stop();
        super.dismiss();
    }

    /**
     * The order matters: bindFineTuneViews sets brushSizeGroup, which selectBrushSize needs, and
     * initBrushHandler must come before showPanel and setupLayoutListener, because both read
     * brushHandler.
     */
    public final void initView() {
        Preconditions2.checkNotNull(getWindow())
                .setWindowAnimations(R.style.WindowNoAnimation);

        listenerWrapper = new ViewThrottler();
        bindFineTuneViews();
        initBrushHandler();
        showPanel();
        initBrushModeSwitch();
        initHelpButton();
        setupLayoutListener();

    }

    public final void initBrushHandler() {
        // The handler is fetched and initialised only on the first call; later calls reuse it and
        // only restart it.
        if (brushHandler == null) {
            brushHandler = PeltaRelBrushHandler.getInstance();
            brushHandler.init();
        }

        brushHandler.start();
        // Starts in erase mode at the third size, matching the Btn3 highlight set in
        // bindFineTuneViews.
        brushHandler.setBrushMode(PeltaRelBrushHandler.BrushMode.DEL_BRUSH_STATE);
        brushHandler.setBrushSize(PeltaRelBrushHandler.BRUSH_SIZES[2], true);

        brushHandler.setApplyAction(applyAction);
    }

    public final void initBrushModeSwitch() {
        new PeltaRelBrushSizeBar(getContentView()) {
            @Override
            public void onCategorySelected(CategoryBar.CategoryItem item, final boolean byUser) {
                // The item at index 0 (ROUND_BRUSH) selects add mode and any other item
                // (ERASER_BRUSH) selects delete mode; byUser is ignored.
                final PeltaRelBrushHandler.BrushMode brushMode = (createCategories().indexOf(item) == 0) ?
                        PeltaRelBrushHandler.BrushMode.ADD_BRUSH_STATE :
                        PeltaRelBrushHandler.BrushMode.DEL_BRUSH_STATE;
                brushHandler.setBrushMode(brushMode);
            }
        }.setup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // A touch inside the band is forwarded to the activity and consumed here; touches outside
        // the band get the dialog's default handling.
        if (isTouchInBrushArea(event)) {
            getActivity2().dispatchTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public final boolean isTouchInBrushArea(@NonNull MotionEvent event) {
        // True only when the viewer exists and y lies in the inclusive range [touchTop,
        // touchBottom]; for example, with 150 and 1500, a touch at y=1500 counts.
        return ((EditViewActivity) getActivity2()).getImageViewer() != null && event.getY() >= touchTop && event.getY() <= touchBottom;
    }

    /**
     * Passes the handler's cursor and mask to the viewer, and only when the owner is an
     * EditViewActivity.
     */
    public final void showPanel() {
        if (getActivity2() instanceof EditViewActivity) {
            ((EditViewActivity) getActivity2()).getImageViewer().setPeltaRelBrushVisible(true, brushHandler.getBrushCursor(), brushHandler.getBrushMask());
        }
    }

    /**
     * Turns the brush off with a null cursor but still passes the mask.
     */
    public final void hidePanel() {
        if (getActivity2() instanceof EditViewActivity) {
            ((EditViewActivity) getActivity2()).getImageViewer().setPeltaRelBrushVisible(false, null, brushHandler.getBrushMask());
        }
    }

    public final void initHelpButton() {
        final View helpToBc = findViewById(R.id.helpToBc);
        // Shown only when the view exists and a post id is cached for HAIR_DYE_FINE_TUNE;
        // otherwise the button keeps the visibility set in the layout.
        if (helpToBc != null && TutorialHelper.hasPostId(getTutorialId())) {
            helpToBc.setVisibility(View.VISIBLE);
            helpToBc.setOnClickListener(listenerWrapper.throttleClick(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    EditViewActivity.setHelpOpened(true);
                    TutorialHelper.openTutorialPost(getActivity2(), getTutorialId());
                }
            }));
        }
    }

    public final void bindFineTuneViews() {
        final View fineTuneView = findViewById(R.id.peltaRelFineTuneView);
        ((TextView) fineTuneView.findViewById(R.id.feature_room_title)).setText(R.string.edit_manual_btn_text);
        fineTuneView.findViewById(R.id.editingActionBarCloseButton)
                .setOnClickListener(listenerWrapper.throttleClick(closeListener));
        fineTuneView.findViewById(R.id.editingActionBarApplyButton)
                .setOnClickListener(listenerWrapper.throttleClick(applyListener));
        brushSizeGroup = (LinearLayout) findViewById(R.id.panelPeltaRelBrushSizeGroup);
        // Each child of the size group shares one listener, which tells the buttons apart by view
        // id.
        for (int i = 0; i < brushSizeGroup.getChildCount(); i++) {
            final View v = brushSizeGroup.getChildAt(i);
            v.setOnClickListener(brushSizeListener);
        }
        // The initial highlight on Btn3 corresponds to the default BRUSH_SIZES[2].
        selectBrushSize(R.id.panelPeltaRelBrushSizeBtn3);
    }

    /**
     * Activates only the child whose id matches; an id matching no child leaves every button
     * deactivated.
     */
    public final void selectBrushSize(int id) {
        for (int i = 0; i < brushSizeGroup.getChildCount(); i++) {
            final View v = brushSizeGroup.getChildAt(i);
            v.setActivated(id == v.getId());
        }
    }

    /**
     * Category bar listing the brush and eraser items; subclasses decide what a selection does.
     */
    public static abstract class PeltaRelBrushSizeBar extends CategoryBar {
        @Override
        public float getVisibleSpan() {
            // Language "ja" or "zh" gives a visible span of 4.9; every other language gives 4.2.
            final String locale = LocaleUtils2.getEffectiveLocale().getLanguage();
            switch (locale) {
                case "ja":
                case "zh":
                    return 4.9f;
                default:
                    return 4.2f;
            }
        }

        public PeltaRelBrushSizeBar(View rootView) {
            super(rootView);
        }

        /**
         * Create this bar's categories
         *
         * @return category items
         */
        @Override
        public List<CategoryItem> createCategories() {
            return BrushModes.BRUSH_MODE_LIST;
        }

        /**
         * The count of categories to display
         *
         * @return index of the eraser item
         */
        @Override
        public int getDisplayCount() {
            // With the current two-item list this is 1, so reordering BRUSH_MODE_LIST changes the
            // count.
            return BrushModes.BRUSH_MODE_LIST.indexOf(BrushModes.ERASER_BRUSH);
        }

        public static class BrushModes {
            public static final CategoryItem ROUND_BRUSH = new CategoryItem(R.string.hair_dye_brush);
            public static final CategoryItem ERASER_BRUSH = new CategoryItem(R.string.hair_dye_eraser);

            /**
             * The item order matters: initBrushModeSwitch treats index 0 as add mode.
             */
            public static final List<CategoryItem> BRUSH_MODE_LIST = Arrays.asList(
                    ROUND_BRUSH,
                    ERASER_BRUSH
            );
        }
    }

    /**
     * Pushes a saved hair-dye setting into the session state and the stylist, then reports finish.
     */
    public static final class ApplyBrushRunnable implements Runnable {
        public final MakeupLookSettings.PeltaRelSetting brushSetting;
        public final OnFinishListener finishListener;

        public ApplyBrushRunnable(final MakeupLookSettings.PeltaRelSetting brushSetting,
                                  final OnFinishListener finishListener) {
            this.brushSetting = brushSetting;
            this.finishListener = finishListener;
        }

        @Override
        public void run() {
            // A null setting skips the restore, but the finish listener is still called, so
            // finishListener must be non-null.
            if (brushSetting != null) {
                final Stylist stylistCtrl = Stylist.getInstance();
                StatusManager.getDefault().setSessionName(brushSetting.getSessionName());
                stylistCtrl.setPeltaRelSetting(brushSetting.getDyeSetting());
                // The intensity is cast to int and wrapped as a single-item list; for example,
                // 42.7 becomes [42].
                stylistCtrl.setPeltaRelIntensities(Arrays.asList((int) brushSetting.getIntensity()));
            }

            finishListener.onFinish();
        }
    }

    public final void setupLayoutListener() {
        findViewById(R.id.peltaRelFineTuneView).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removes itself on the first layout change, so the bounds are measured only once.
                findViewById(R.id.peltaRelFineTuneView).removeOnLayoutChangeListener(this);

                // Get the boundary of touch handling.
                touchTop = findViewById(R.id.brushFineTuneTopBarArea).getY() + findViewById(R.id.brushFineTuneTopBarArea).getMeasuredHeight();
                // Touch bounds: the band runs from the bottom of the top bar (y=0 with height 150
                // gives touchTop 150) to the top of the action bar. The handler's own range
                // instead ends at the top of the brush-size group, which sits higher than the
                // action bar.
                touchBottom = findViewById(R.id.peltaRelFineTuneActionBar).getY();

                final float uiTouchBottom = findViewById(R.id.panelPeltaRelBrushSizeGroup).getY();
                brushHandler.setTouchRange(touchTop, uiTouchBottom);
            }
        });
    }
}
