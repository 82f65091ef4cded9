package com.torletro.youperfect.widgetpool.panel.addphotopanel;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment;

import entry.DataEntry;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Base of the layer editor's bottom panels: a fragment whose own view (panelView) sits in the
 * editor's root view (rootView, given by the host). Subclasses look their views up in findViews,
 * wire them in setupClickListeners and refresh them in onPanelRefresh; the host calls onHide when
 * the panel goes away, onBackPressed on back and onDestroyPanel when it drops the panel.
 */
public abstract class EditPanel extends Fragment {
    /** The panel's own view (made in onCreateView). */
    @Nullable
    public View panelView;
    /** The editor's root view, which holds the top bar and hints the panel updates. */
    @Nullable
    public View rootView;
    /** Set by the panel when its view is made; initBaseValue binds nothing before. */
    @Nullable
    public Globals globals;

    public void setRootView(@Nullable View rootView) {
        this.rootView = rootView;
    }

    public void findViews() {
    }

    public void setupClickListeners() {
    }

    public void onClick(View view) {
    }

    /** Brings the panel's views up to date with the editor's state. */
    public void onPanelRefresh() {
    }

    public void onHide() {
    }

    public void showBusy() {
    }

    public void hideBusy() {
    }

    public void onDestroyPanel() {
    }

    /** True when the panel handled back (closed a sub panel), false to let the host handle it. */
    public boolean onBackPressed() {
        return false;
    }

    /** Wires the panel's toolbar buttons (apply, close) once its view exists. */
    public void bindToolbar() {
    }

    /** Drops the views the panel looked up and kept; called when its view goes away. */
    public void clearViewCache() {
    }

    /** Called when the editor starts or stops editing a layer. */
    public void onEditingChanged() {
    }

    /**
     * Sets the editor's compare button and slider up for the panel (the multilayer mode leaves the
     * slider's visibility to the panel), then wires the panel's toolbar. applyMode is not used.
     */
    public void initBaseValue(BaseEffectFragment.SliderMode sliderMode, BaseEffectFragment.ButtonMode compareMode,
                              BaseEffectFragment.ButtonMode applyMode) {
        if (panelView == null || globals == null) {
            return;
        }
        if (rootView != null) {
            final View compareButton = rootView.findViewById(R.id.featureRoomCompareBtn);
            if (compareButton != null) {
                compareButton.setVisibility(compareMode == BaseEffectFragment.ButtonMode.BTN_SHOW ? View.VISIBLE : View.GONE);
            }
            final View sliderPanel = rootView.findViewById(R.id.SliderPanel);
            if (sliderPanel != null && sliderMode != BaseEffectFragment.SliderMode.SLIDER_NONE
                    && sliderMode != BaseEffectFragment.SliderMode.SLIDER_IN_MULTILAYER_WITHOUT_SHOW) {
                sliderPanel.setVisibility(View.VISIBLE);
            }
        }
        bindToolbar();
    }

    /** Called when an item of the panel (adapterIndex) is picked; source is the panel picking it. */
    public void onItemSelected(EditPanel source, int adapterIndex) {
    }

    /** The panel is done: it is hidden and dropped from its fragment manager. */
    public void finishPanel() {
        onHide();
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** True when the panel takes (applies) the entry; none by default. */
    public boolean canHandleEntry(DataEntry entry) {
        return false;
    }
}
