package com.torletro.youperfect.widgetpool.panel.addphotopanel;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
}
