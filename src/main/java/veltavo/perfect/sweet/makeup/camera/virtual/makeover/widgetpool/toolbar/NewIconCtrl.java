/*
 * Shows or hides the "new" badges of tool bar buttons from stored preferences. The constructor
 * maps each ButtonControl's id to the constant and applies every constant's stored flag under the
 * root view. A click on a registered view hides that badge and stores false, so it stays hidden on
 * later refreshes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import android.util.SparseArray;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

// Shows or hides the "new" badge of tool bar buttons; whether a badge is still shown is kept in preferences.
public class NewIconCtrl {
    public final View rootView;
    /**
     * Keyed by getId(); if two constants shared an id, the one put last would win.
     */
    public final SparseArray<ButtonControl> buttonsById;

    public enum ButtonControl {
        NONE {
            @Override
            public int getId() {
                return 0;
            }

            @Override
            public String getPreferenceKey() {
                return "none";
            }
        },

        ;

        /**
         * The id serves both as the map key and as the view id looked up under the root view.
         */
        public abstract int getId();
        public abstract String getPreferenceKey();

        /**
         * Storing false means applyVisibility keeps this badge invisible from then on.
         */
        public void hide(View parent) {
            setIconVisibility(parent, View.INVISIBLE);
            PreferenceHelper.setBoolean(getPreferenceKey(), false);
        }

        public void setIconVisibility(View parent, int visibility) {
            parent.findViewById(R.id.bottomToolBarNewIcon).findViewById(R.id.bottomToolBarNewIcon).setVisibility(visibility);
        }

        public void applyVisibility(View parent) {
            // With no stored value the default is true, so a badge shows until it is hidden once.
            final boolean isIconVisible = PreferenceHelper.getBoolean(getPreferenceKey(), true);
            final View button = parent.findViewById(getId());
            // Buttons missing from the layout are skipped instead of failing.
            if (button != null) {
                setIconVisibility(button, isIconVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public NewIconCtrl(View rootView) {
        this.rootView = rootView;
        this.buttonsById = new SparseArray<>();
        for (ButtonControl buttonControl : ButtonControl.values()) {
            this.buttonsById.put(buttonControl.getId(), buttonControl);
        }
        // Runs at construction so badges match the stored flags as soon as the controller exists.
        refreshVisibility();
    }

    public void handleClick(View view) {
        if (null == view) return;
        // Views whose id has no registered constant get null here and are ignored.
        final ButtonControl buttonControl = this.buttonsById.get(view.getId());
        if (null != buttonControl) {
            // The clicked view itself is passed as parent, so the badge is searched inside that
            // button.
            this.buttonsById.get(view.getId()).hide(view);
        }
    }

    public void refreshVisibility() {
        for (ButtonControl buttonControl : ButtonControl.values()) {
            buttonControl.applyVisibility(this.rootView);
        }
    }
}
