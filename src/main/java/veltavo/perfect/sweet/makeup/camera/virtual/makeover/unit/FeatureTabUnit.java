/*
 * Base class for a row of tabs inside a container view: subclasses supply TabItem objects, each
 * tied to a child view id. The selected tab is not stored in a field; it is the view whose
 * selected flag is set, so index queries look up views each time. setClickListeners must be called
 * to wire clicks; clicking an unselected tab runs applySelection and sends a tab-change analytics
 * event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;

import java.util.ArrayList;
import java.util.List;

import app.util.ViewSet;

public abstract class FeatureTabUnit {

    public final View view;

    public FeatureTabUnit(View view) {
        this.view = view;
    }

    public abstract List<TabItem> getTabs();

    public void selectTab(TabItem tabItem) {
        applySelection(tabItem, false);
    }

    /**
     * Each tab view is compared with the selected tab's view id; only the match is marked
     * selected, and every other view is cleared. onTabSelected runs before the flag is set, with
     * the position taken from indexOf, which is -1 when the item is not in getTabs.
     */
    public final void applySelection(TabItem selectedTab, boolean isClicked) {
        List<TabItem> tabItems = getTabs();

        for (View tabView : getTabViews(tabItems)) {
            if (tabView.getId() == selectedTab.viewId) {
                selectedTab.onTabSelected(tabView, tabItems.indexOf(selectedTab), isClicked);
                tabView.setSelected(true);
                continue;
            }

            tabView.setSelected(false);
        }
    }

    /**
     * Reads the views' selected flags; returns -1 when none is selected.
     */
    public int getSelectedIndex() {
        List<TabItem> tabItems = getTabs();
        for (int i = 0; i < tabItems.size(); i++) {
            if (view.findViewById(tabItems.get(i).viewId).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public View getTabView(TabItem tab) {
        return view.findViewById(tab.viewId);
    }

    public final ViewSet getTabViews(Iterable<TabItem> tabItems) {
        List<View> tabViews = new ArrayList<>();
        for (TabItem tabItem : tabItems) {
            tabViews.add(getTabView(tabItem));
        }
        return ViewSet.of(tabViews);
    }

    /**
     * Matches by viewId, so a different TabItem object with the same id counts, unlike the indexOf
     * call in applySelection.
     */
    public int indexOfTab(TabItem tabItem) {
        List<TabItem> tabItems = getTabs();
        for (int i = 0; i < tabItems.size(); i++) {
            if (tabItems.get(i).viewId == tabItem.viewId) {
                return i;
            }
        }
        return -1;
    }

    public void setClickListeners() {
        for (TabItem tab : getTabs()) {
            view.findViewById(tab.viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // A click on the already-selected tab does nothing and sends no event.
                    if (view.isSelected()) {
                        return;
                    }
                    applySelection(tab, true);
                    new YMKFeatureRoomOperationEvent.FeatureRoomBuilder(YMKFeatureRoomOperationEvent.Operation.CHANGE_TAB).setTab(tab.getTabName()).send();
                }
            });
        }
    }

    public void setTabsEnabled(boolean enabled) {
        for (View view : getTabViews(getTabs())) {
            view.setEnabled(enabled);
        }
    }

    public interface TabSelectionListener {
        void onTabSelected(View view, int position, boolean isClicked);
    }

    public enum FeatureTab {
        COLOR("color"),
        PATTERN("pattern"),
        EYELASHES("eyelashes"),
        MASCARA("mascara"),
        PALETTE("palette"),
        TEXTURE("texture"),
        STYLE("style");

        private final String name;

        FeatureTab(String name) {
            this.name = name;
        }

        public String getValue() {
            return name;
        }
    }

    /**
     * Fixes the color tab's view id and name; subclasses supply onTabSelected.
     */
    public static abstract class ColorTab extends TabItem {

        public ColorTab() {
            super(R.id.room_tab_color);
        }

        @Override
        public String getTabName() {
            return FeatureTab.COLOR.getValue();
        }
    }

    public static abstract class PatternTab extends TabItem {

        public PatternTab() {
            super(R.id.room_tab_pattern);
        }

        @Override
        public String getTabName() {
            return FeatureTab.PATTERN.getValue();
        }
    }

    /**
     * Links one view id to a selection callback.
     */
    public static abstract class TabItem implements TabSelectionListener {

        public final int viewId;

        public TabItem(int viewId) {
            this.viewId = viewId;
        }

        public abstract String getTabName();
    }

}
