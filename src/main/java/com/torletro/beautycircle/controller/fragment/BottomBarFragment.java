package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.controller.activity.MainActivity;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The tab bar under the community's main page (MainActivity, R.id.fragment_bottombar_panel). A tap
 * on a tab switches the main page to it; a tab can show an alert dot. A list attached with
 * attachScrollView hides the bar while it scrolls down and shows it again when it scrolls up.
 */
public class BottomBarFragment extends Fragment {

    /** The tabs, in the bar's order. */
    public enum Tab {
        Home(MainActivity.TabPage.DISCOVERY, R.id.bottom_bar_tab_discover, R.id.bc_discover_new_alert),
        Search(MainActivity.TabPage.SEARCH, R.id.bottom_bar_tab_search, 0),
        Add(MainActivity.TabPage.ADD, R.id.bottom_bar_tab_add, 0),
        Notifications(MainActivity.TabPage.NOTIFICATION, R.id.bottom_bar_tab_notifications, R.id.bc_notification_new_alert),
        Me(MainActivity.TabPage.ME, R.id.bottom_bar_tab_me, R.id.bc_me_new_alert);

        public final MainActivity.TabPage page;
        public final int buttonId;
        public final int alertId;

        Tab(MainActivity.TabPage page, int buttonId, int alertId) {
            this.page = page;
            this.buttonId = buttonId;
            this.alertId = alertId;
        }

        public static Tab of(MainActivity.TabPage page) {
            for (Tab tab : values()) {
                if (tab.page == page) {
                    return tab;
                }
            }
            return Home;
        }
    }

    public final EnumMap<Tab, Boolean> alerts = new EnumMap<>(Tab.class);
    public final Map<View, RecyclerView.OnScrollListener> scrollListeners = new IdentityHashMap<>();
    public Tab selectedTab = Tab.Home;
    public View barView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        barView = inflater.inflate(R.layout.bc_bottom_bar, container, false);
        for (final Tab tab : Tab.values()) {
            View button = barView.findViewById(tab.buttonId);
            if (button != null) {
                button.setOnClickListener(v -> {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).switchTab(tab.page);
                    }
                });
            }
        }
        applyState();
        return barView;
    }

    @Override
    public void onDestroyView() {
        barView = null;
        super.onDestroyView();
    }

    /** Marks the tab the main page shows. */
    public void setSelectedTab(Tab tab) {
        selectedTab = tab;
        applyState();
    }

    /** Shows or hides the alert dot of a tab. */
    public void setTabAlert(boolean showAlert, Tab tab) {
        alerts.put(tab, showAlert);
        applyState();
    }

    public boolean hasTabAlert(Tab tab) {
        return Boolean.TRUE.equals(alerts.get(tab));
    }

    public final void applyState() {
        if (barView == null) {
            return;
        }
        for (Tab tab : Tab.values()) {
            View button = barView.findViewById(tab.buttonId);
            if (button != null) {
                button.setSelected(tab == selectedTab);
            }
            if (tab.alertId != 0) {
                View alert = barView.findViewById(tab.alertId);
                if (alert != null) {
                    alert.setVisibility(hasTabAlert(tab) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /** Slides the bar out (false) or back in (true). */
    public void setBarShown(boolean shown) {
        View panel = getView();
        if (panel == null) {
            return;
        }
        float target = shown ? 0f : panel.getHeight();
        if (panel.getTranslationY() != target) {
            panel.animate().translationY(target).setDuration(200).start();
        }
    }

    /**
     * Follows a RecyclerView's scrolling: the bar hides while the list moves down and comes back
     * when it moves up; the scroll-to-top button, when given, moves with the bar. Other lists keep
     * the bar shown.
     */
    public void attachScrollView(View listView, @Nullable final View scrollToTopButton, @Nullable View header) {
        if (!(listView instanceof RecyclerView) || scrollListeners.containsKey(listView)) {
            return;
        }
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    setBarShown(false);
                } else if (dy < 0) {
                    setBarShown(true);
                }
                if (scrollToTopButton != null && getView() != null) {
                    scrollToTopButton.setTranslationY(getView().getTranslationY());
                }
            }
        };
        scrollListeners.put(listView, listener);
        ((RecyclerView) listView).addOnScrollListener(listener);
    }

    public void detachScrollView(View listView, @Nullable View scrollToTopButton) {
        RecyclerView.OnScrollListener listener = scrollListeners.remove(listView);
        if (listener != null) {
            ((RecyclerView) listView).removeOnScrollListener(listener);
        }
        if (scrollToTopButton != null) {
            scrollToTopButton.setTranslationY(0f);
        }
        setBarShown(true);
    }
}
