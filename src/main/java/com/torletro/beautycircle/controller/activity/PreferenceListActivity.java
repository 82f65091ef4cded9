/*
 * Lists every preferences file in the app's preferences directory by name, each with its on-disk
 * size, and opens the detail screen for a tapped name. The names are gathered once in onCreate,
 * with the extension stripped and sorted through a TreeSet. populateFilteredList draws the names
 * that match the keyword. populateFixedList draws an optional "hot" list passed in the intent, and
 * both lists share the same row builder and click handler.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.pf.common.utility.CapacityUnit;

import app.cpu.DeviceCapabilities;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import app.util.StringUtils2;

import app.resources.ViewIds;
import app.resources.LayoutRes2;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import w.PreferenceView;

/** List all SharedPreferences in this app. */
public class PreferenceListActivity extends BaseInfoActivity {
    /**
     * Absolute path of the preferences directory, or null when it isn't available; getFileSize
     * builds paths from it.
     */
    public String prefDirPath;
    /**
     * The TreeSet keeps names sorted and drops duplicates, so two files that differ only in
     * extension show as a single row.
     */
    public final Set<String> prefNames = new TreeSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        File prefSubDir = DeviceCapabilities.getPreferencesDir();
        prefDirPath = (prefSubDir != null) ? prefSubDir.getAbsolutePath() : null;

        File[] prefFiles = DeviceCapabilities.listPreferenceFiles();
        if (prefFiles != null) {
            for (File file : prefFiles) {
                String name = FilenameUtils.removeExtension(file.getName());
                prefNames.add(name);
            }
        }
        // The names are gathered before super.onCreate, so the set is already filled if the base
        // set-up draws the list.
        super.onCreate(savedInstanceState);
        setTopBarTitle("All Preferences");
        if (prefDirPath != null) {
            // The directory path takes the place of the result title here; no result count is
            // shown.
            TextView title = (TextView) findViewById(ViewIds.filtered_title);
            title.setText(prefDirPath);
        }
    }

    @Override
    public void populateFilteredList(String keyword) {
        for (String prefName : prefNames) {
            if (prefName == null) {
                continue;
            }
            if (StringUtils.containsIgnoreCase(prefName, keyword)) {
                long size = getFileSize(prefName);
                View item = new LongPreferenceView(this)
                        .setLeftText(highlight(prefName, keyword))
                        .setOnClickListener2(itemClickListener)
                        .setRightText(formatSize(size))
                        .build();
                item.setTag(prefName);
                filteredList.addView(item);
            }
        }
    }

    /**
     * Shows the fixed section only when the intent extra "PrefHotList" holds at least one name;
     * rows keep the list's order and have no keyword highlight.
     */
    @Override
    public void populateFixedList() {
        final Intent intent = getIntent();
        List<String> hotPrefList = intent.getStringArrayListExtra("PrefHotList");

        if (hotPrefList == null || hotPrefList.isEmpty()) {
            return;
        }

        findViewById(ViewIds.fixed_title).setVisibility(View.VISIBLE);
        fixedList.setVisibility(View.VISIBLE);
        for (String prefName : hotPrefList) {
            if (prefName == null) {
                continue;
            }

            long size = getFileSize(prefName);
            View item = new LongPreferenceView(this)
                    .setLeftText(prefName)
                    .setOnClickListener2(itemClickListener)
                    .setRightText(formatSize(size))
                    .build();
            item.setTag(prefName);
            fixedList.addView(item);
        }
    }

    /**
     * Assumes each store is saved as name + ".xml" in the directory; File.length returns 0 for a
     * file that doesn't exist, so such a row reads 0.00 KB.
     */
    public final long getFileSize(String prefName) {
        return new File(prefDirPath + "/" + prefName + ".xml").length();
    }

    /**
     * Shows kilobytes with two decimals and the exact byte count with grouping; for example 1536
     * becomes "1.50 KB (1,536 Bytes)". Locale.US fixes the separators.
     */
    public final CharSequence formatSize(long size) {
        CharSequence unitSize = String.format(Locale.US, "%.2f KB (%,d Bytes)", (float) size / 1024, size);
        // Files larger than 10 KB are shown in red
        if (size > CapacityUnit.KBS.toBytes(10L)) {
            return StringUtils2.fromHtml("<font color=\"#ff0000\">" + unitSize + "</font>");
        } else {
            return unitSize;
        }
    }

    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String tag = (String) v.getTag();
            // The row tag holds the store name, which is handed on to open its detail screen.
            Intents.openPreferenceInfo(PreferenceListActivity.this, tag);
        }
    };

    /**
     * The same row builder as PreferenceView, using a different layout resource.
     */
    public static class LongPreferenceView extends PreferenceView.PreferenceViewBuilder {
        public LongPreferenceView(Context context) {
            super(context);
            setLayoutRes(LayoutRes2.pf_preference_long_view);
        }
    }
}
