/*
 * Shows key-value pairs parsed from intent extras as a searchable list, where tapping a row copies
 * its value to the clipboard. onCreate splits the raw string into keyValueMap before calling the
 * base onCreate. Each filter pass rebuilds displayValues from that map and adds a row for each
 * pair whose key or value contains the filter, ignoring case.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torletro.beautycircle.utility.ToastHelper;
import com.google.common.base.Splitter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Displays key-value pairs parsed from a raw string.
 * Search can be performed from keys and values.
 */
public class KeyValueInfoActivity extends BaseInfoActivity
{
    public LinkedHashMap<String, String> keyValueMap;
    /**
     * String copy of keyValueMap in which null values read "[null]"; it is rebuilt on every filter
     * pass.
     */
    public LinkedHashMap<String, String> displayValues;

    /**
     * The tag holds the row's display value, set in populateFilteredList.
     */
    public final View.OnClickListener copyValueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, String.valueOf(tag)));
            ToastHelper.showText("Copy Value to Clipboard: " + tag);
        }
    };

    @Override
    public void populateFilteredList(String filter)
    {
        copyKeyValuesToDisplay();

        filteredList.removeAllViews();

        // An empty filter matches every pair, because containsIgnoreCase treats the empty string
        // as contained in any text; the matching part of both key and value is highlighted.
        for (Map.Entry<String, String> entity : displayValues.entrySet()) {
            if ((entity.getValue() != null) &&
                    (StringUtils.containsIgnoreCase(entity.getKey(), filter) ||
                            StringUtils.containsIgnoreCase(entity.getValue(), filter))) {
                final View view = new LongPreferenceView(this)
                        .setLeftText(highlight(entity.getKey(), filter))
                        .setOnClickListener2(copyValueClickListener)
                        .setRightText(highlight(entity.getValue(), filter))
                        .build();
                view.setTag(entity.getValue());
                filteredList.addView(view);
            }
        }
    }

    @Override
    public void populateFixedList() {
        // Nothing
    }

    public void copyKeyValuesToDisplay()
    {
        displayValues = new LinkedHashMap<String, String>();

        if (keyValueMap != null) {

            for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
                Object value = entry.getValue();

                displayValues.put(entry.getKey(), value == null ? "[null]" : String.valueOf(value));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        final String title = getIntent().getStringExtra("PrefTagName");
        final String keyValueRaw = getIntent().getStringExtra("KeyValueRaw");
        final String keyValueOn = getIntent().getStringExtra("KeyValueOn");
        final String keyValueWithKeyValueSeparator = getIntent().getStringExtra("KeyValueWithKeyValueSeparator");

        // All three extras must be non-empty, or nothing is parsed. With entry separator ";" and
        // key-value separator "=", "a=1;b=2" yields a=1 then b=2, in that order because of the
        // LinkedHashMap. A malformed entry or a duplicate key throws IllegalArgumentException and
        // leaves the map null.
        if (!TextUtils.isEmpty(keyValueRaw) && !TextUtils.isEmpty(keyValueOn) && !TextUtils.isEmpty(keyValueWithKeyValueSeparator)) {
            try {
                keyValueMap = new LinkedHashMap<>(Splitter.on(keyValueOn).withKeyValueSeparator(keyValueWithKeyValueSeparator).split(keyValueRaw));
            } catch (IllegalArgumentException e) {
                keyValueMap = null;
            }
        }

        // Parsing comes before super.onCreate, so keyValueMap is already set while the base
        // onCreate runs.
        super.onCreate(savedInstanceState);

        setTopBarTitle(title);
    }
}
