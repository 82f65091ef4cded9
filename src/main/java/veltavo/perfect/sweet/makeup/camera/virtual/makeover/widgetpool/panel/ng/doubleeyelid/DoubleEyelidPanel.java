/*
 * Drives the double-eyelid editing panel, where a pattern list and an intensity slider edit the
 * DoubleEyelidSetting held in the shared edit data. Each change starts a beautifier task built
 * from that data. onActivityCreated builds the slider first, then loads the pattern adapter
 * asynchronously. Only after loading does it attach click handling and restore the stored pattern
 * and strength. Pattern clicks, slider moves, template selection and image-state events all update
 * the setting through getOrCreateState, applyPattern or applyIntensity before calling
 * runBeautifierTask.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.doubleeyelid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import app.beautifier.EditingSessionPanel;

import app.colorlist.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.editflow.ScrollHelper;
import app.editflow.UiActions;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import io.reactivex.Completable;

import rx.ErrorConsumers;

import w.dialogs.BusyIndicatorDialog;

public class DoubleEyelidPanel extends EditingSessionPanel {
    private static final String TAG = "DoubleEyelidPanel";
    /**
     * True when the edit data had no double-eyelid setting at creation; restoreState then keeps
     * the slider's default of 50 instead of reading the stored strength.
     */
    public boolean isFirstLoad;
    public RecyclerView recyclerView;
    public DoubleEyelidPatternAdapter patternAdapter;
    public SeekBarUnit seekBarUnit;
    /**
     * Set by a user slider change and cleared in the beautifier task's cleanup callback; while
     * true, the slider's isBusy reports busy.
     */
    public boolean isUserDragging;
    /**
     * Built with this panel as its enclosing instance and handed out by getSkuPanelState.
     */
    public final SkuPanel.SkuCallback skuListener = new PanelListener(this);

    /**
     * scrollToPattern selects the template's pattern in the list. The beautifier then runs only if
     * applyPattern reports a change. A pattern the list does not hold leaves nothing selected and
     * is not applied.
     */
    private void onTemplateSelected(MakeupSetting template) {
        String prevPatternId = template.getId();
        if (TextUtils.isEmpty(prevPatternId)) {
            return;
        }
        scrollToPattern(prevPatternId);
        // The null check matters because applyPattern calls equals on its argument, and getLastKey
        // is null when no list position is selected.
        if (this.patternAdapter.getLastKey() != null && applyPattern(this.patternAdapter.getLastKey())) {
            runBeautifierTask(true, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before initializeContent, because restoreState later calls getOrCreateState, which
        // creates and stores the setting and would hide a first load.
        this.isFirstLoad = getEditData().getDoubleEyelidSetting() == null;
        initializeContent();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.layout.panel_double_eyelid, container, false);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.DOUBLE_EYELID;
    }

    @Override
    public Completable createTemplateObservable(final MakeupSetting template) {
        // The selection work runs only when the returned Completable is subscribed, not when this
        // method returns.
        return Completable.fromRunnable(() -> onTemplateSelected(template));
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        if (!event.isChanged()) {
            return;
        }
        // After a changed image state, list selection and slider are re-synced from the stored
        // setting; the float strength is truncated to int for the slider.
        MakeupLookSettings.BaseSetting setting = getOrCreateState();
        String patternId = setting.getPatternId();
        scrollToPattern(patternId);
        this.seekBarUnit.setProgressValue((int) setting.getStrength());
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return this.skuListener;
    }

    @NonNull
    public final MakeupLookSettings.DoubleEyelidSetting getOrCreateState() {
        MakeupLookSettings data = getEditData();
        MakeupLookSettings.DoubleEyelidSetting setting = data.getDoubleEyelidSetting();
        if (setting == null) {
            // A missing setting is created with an empty pattern id, strength 0 and a color built
            // from ViewCompat.MEASURED_STATE_MASK. It is stored in the edit data so later calls
            // return the same object.
            setting = new MakeupLookSettings.DoubleEyelidSetting("", 0.0f, new YMKPrimitiveData.ColorData(ViewCompat.MEASURED_STATE_MASK));
            data.setDoubleEyelidSetting(setting);
        }
        return setting;
    }

    public final void initializeContent() {
        initSeekBar();
        // restoreState runs only after every item has loaded and the adapter is attached; errors
        // go to the error logger, and the subscription is tracked by addDisposable.
        addDisposable(bindAdapter().subscribe(() -> restoreState(), ErrorConsumers.errorLogger));
    }

    public final Completable bindAdapter() {
        this.recyclerView = (RecyclerView) findViewByIdCompat(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.theGridView);
        // With no item animator, selection changes redraw items without change animations.
        this.recyclerView.setItemAnimator(null);
        this.patternAdapter = new DoubleEyelidPatternAdapter(this, this.recyclerView);
        // setupAdapter runs only after both loading steps complete, so the click actions and
        // attachment happen on the filled list.
        Completable andThen = this.patternAdapter.loadAll().andThen(Completable.fromCallable(() -> setupAdapter()));
        return andThen;
    }

    // Returns a completed Completable so it can serve as the result of fromCallable.
    private Object setupAdapter() throws Exception {
        SelectableAdapter.ClickPredicate clickListener = new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder vh) {
                String prevPattern = DoubleEyelidPanel.this.patternAdapter.getLastKey();
                String newPattern = DoubleEyelidPanel.this.patternAdapter.getItem(vh.getAdapterPosition()).getGuid();
                // Example: previous key "" and a new pattern guid reset the slider to 50 before
                // applyPattern reads its progress, so a newly added pattern starts at 50 instead
                // of the slider's last value.
                if (DoubleEyelidPanel.isPatternAdded(prevPattern, newPattern)) {
                    DoubleEyelidPanel.this.seekBarUnit.setProgressValue(50);
                }
                DoubleEyelidPanel.this.patternAdapter.setSelectedPosition(vh.getAdapterPosition());
                // Clicking the pattern already stored makes applyPattern return false, so no task
                // runs; the click is accepted either way.
                if (DoubleEyelidPanel.this.applyPattern(DoubleEyelidPanel.this.patternAdapter.getLastKey())) {
                    DoubleEyelidPanel.this.scrollToPattern(DoubleEyelidPanel.this.patternAdapter.getLastKey());
                    DoubleEyelidPanel.this.runBeautifierTask(true, true);
                    return true;
                }
                return true;
            }
        };
        this.patternAdapter.setClickAction(DoubleEyelidPatternAdapter.ViewType.NONE.ordinal(), clickListener);
        this.patternAdapter.setClickAction(DoubleEyelidPatternAdapter.ViewType.PATTERN.ordinal(), clickListener);
        this.recyclerView.setAdapter(this.patternAdapter);
        return Completable.complete();
    }

    // True when switching from no pattern to a real pattern.
    public static boolean isPatternAdded(String previous, String next) {
        return isEmptyString(previous) && !isEmptyString(next);
    }

    public static boolean isEmptyString(String text) {
        // Only the exact empty string matches; null returns false, so isPatternAdded is false when
        // nothing was selected before.
        return "".equals(text);
    }

    public final void initSeekBar() {
        SeekBarUnit.FirstSeekBarUnit seekBarUnitPrivate = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fromTouch) {
                Log.warn(DoubleEyelidPanel.TAG, "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + fromTouch);
                if (fromUser) {
                    DoubleEyelidPanel.this.isUserDragging = true;
                    DoubleEyelidPanel.this.applyIntensity(progress);
                    // Only user changes edit the setting. The task covers just the eyes while
                    // fromTouch is true, and requests a face, eyes and lips reapply otherwise.
                    DoubleEyelidPanel.this.runBeautifierTask(false, !fromTouch);
                }
            }

            @Override
            public boolean isBusy() {
                // The slider also reports busy from a user change until that change's beautifier
                // task has finished.
                return super.isBusy() || DoubleEyelidPanel.this.isUserDragging;
            }
        };
        this.seekBarUnit = seekBarUnitPrivate;
        this.seekBarUnit.setCallback(UiActions.forEditActivity(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        // Default strength for a first load; restoreState overwrites it otherwise.
        this.seekBarUnit.setProgressValue(50);
    }

    public final void restoreState() {
        MakeupLookSettings.BaseSetting state = getOrCreateState();
        scrollToPattern(state.getPatternId());
        if (!this.isFirstLoad) {
            this.seekBarUnit.setProgressValue((int) state.getStrength());
        }
    }

    public final void applyIntensity(int intensity) {
        MakeupLookSettings.BaseSetting doubleEyelid = getOrCreateState();
        // Intensity goes both into the first color and into strength; restoreState and
        // onImageStateChanged read strength back into the slider.
        doubleEyelid.getFirstColor().setIntensity(intensity);
        doubleEyelid.setStrength(intensity);
    }

    public final boolean applyPattern(String patternId) {
        MakeupLookSettings.BaseSetting doubleEyelid = getOrCreateState();
        if (patternId.equals(doubleEyelid.getPatternId())) {
            return false;
        }
        doubleEyelid.setPatternId(patternId);
        // Selecting the empty id stores intensity 0; any other id takes the slider's current
        // value, for example 50 right after isPatternAdded reset it.
        int intensity = isEmptyString(patternId) ? 0 : this.seekBarUnit.getProgress();
        applyIntensity(intensity);
        return true;
    }

    public final void runBeautifierTask(boolean shouldNotify, boolean needFullReapply) {
        BeautifierTaskInfo info = needFullReapply
                ? BeautifierTaskInfo.builder().withFace().withEyes().withLips().build()
                : BeautifierTaskInfo.builder().withEyes().build();
        // Pending Stylist work is cancelled before the new task is queued.
        Stylist.getInstance().cancelPending();
        // The task is built from a new MakeupLookSettings constructed from the current edit data.
        MakeupLookSettings setting = new MakeupLookSettings(getEditData());
        Stylist.StyleTask.StyleTaskBuilder taskBuilder = new Stylist.StyleTask.StyleTaskBuilder(setting, info);
        FutureCallbacks.addCallback(beautifyFromStylist(taskBuilder.setNotify(shouldNotify).setListener(Stylist.getInstance().taskListener).build()), new DefaultFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void cleanup() {
                // Clearing the flag here ends the slider's busy state whether the task succeeds or
                // fails.
                DoubleEyelidPanel.this.isUserDragging = false;
            }
        });
    }

    public final void scrollToPattern(String patternId) {
        // The intensity slider is hidden while no pattern is selected.
        this.seekBarUnit.applyVisibility(isEmptyString(patternId) ? View.INVISIBLE : View.VISIBLE);
        // A negative position means the id is not in the list; the selection is then cleared, so
        // getLastKey returns null.
        int pos = this.patternAdapter.findPositionOf(patternId);
        if (pos < 0) {
            this.patternAdapter.clearSelection();
            return;
        }
        this.patternAdapter.setSelectedPosition(pos);
        ScrollHelper.postScrollIntoViewDefault(this.recyclerView, pos);
    }
}
