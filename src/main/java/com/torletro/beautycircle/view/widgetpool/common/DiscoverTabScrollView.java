/*
 * Builds a horizontal row of tappable text buttons from the server's discover-tab list in
 * FeatureFlags.response. It keeps only the names it knows and sends each tap to a page chosen by
 * that name. Each setTabs call clears and rebuilds the row, and stores the labels it added in a
 * static list that getDisplayList hands to every caller. open maps the upper-cased key to the live
 * guide or a user list.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.LiveIntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import analytics.ClickDiscoverFeaturedEvent;

/**
 * The discover page's featured buttons, one per entry of the community server's discoverTab list
 * it knows: LIVE (the live shows guide), BRAND (the brands), EDITORIAL (the editors).
 */
public class DiscoverTabScrollView extends w.HorizontalScrollView {
    /**
     * Upper-case keys that each server entry is matched against; an entry not in this list gets no
     * button.
     */
    private static final List<String> KNOWN = java.util.Arrays.asList("LIVE", "BRAND", "EDITORIAL");
    /**
     * Static, so it holds the labels from whichever instance called setTabs last; it is empty
     * until the first call.
     */
    private static List<String> displayList = Collections.emptyList();

    private final LinearLayout tabContainer;

    public DiscoverTabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);
    }

    /** The featured buttons shown now (for the page's show events). */
    public static List<String> getDisplayList() {
        return displayList;
    }

    /** Shows the buttons of the server's discover tabs (none before the server's answer). */
    public void setTabs(@Nullable final Activity activity) {
        // Clearing first makes a repeated call replace the buttons instead of adding a second set.
        tabContainer.removeAllViews();
        List<String> shown = new ArrayList<>();
        List<String> tabs = FeatureFlags.response != null ? FeatureFlags.response.discoverTab : null;
        if (tabs != null && activity != null) {
            for (final String tab : tabs) {
                // Upper-casing in Locale.US makes the match ignore case, so "live" and "Live" both
                // become "LIVE"; a null entry becomes the empty string and is skipped below. The
                // button still shows the server's own spelling.
                final String key = tab == null ? "" : tab.toUpperCase(Locale.US);
                if (!KNOWN.contains(key)) {
                    continue;
                }
                TextView button = new TextView(getContext());
                button.setText(tab);
                button.setGravity(Gravity.CENTER);
                // Converts 12 dp to pixels; at density 2.0 this gives 24 px of padding at the
                // sides and 12 px at the top and bottom.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                button.setPadding(padding, padding / 2, padding, padding / 2);
                button.setOnClickListener(v -> {
                    new ClickDiscoverFeaturedEvent("click", tab);
                    open(activity, key);
                });
                tabContainer.addView(button);
                shown.add(tab);
            }
        }
        // Published read-only; when the server answer or the activity is missing, this is an empty
        // list.
        displayList = Collections.unmodifiableList(shown);
    }

    /**
     * An unknown key falls to default and does nothing; setTabs has already dropped such keys.
     */
    private static void open(Activity activity, String key) {
        switch (key) {
            case "LIVE":
                LiveIntentUtils.openEpg(activity);
                break;
            case "BRAND":
                Intents.openUserList(activity, NetworkUser.UserListType.BRAND, null, null);
                break;
            case "EDITORIAL":
                Intents.openUserList(activity, NetworkUser.UserListType.EDITORIAL, null, null);
                break;
            default:
                break;
        }
    }
}
