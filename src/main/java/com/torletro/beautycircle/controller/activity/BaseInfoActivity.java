/*
 * Keeps one fixed list and one list rebuilt from a text filter on a single screen, and leaves both
 * lists' contents to subclasses. onCreate finds the two containers and has the subclass fill the
 * fixed one. It then runs the filter once. After that, each edit to the filter box is debounced
 * through filterRunnable, which goes refresh → applyFilter. applyFilter clears the filtered
 * container and asks the subclass to refill it only when the filter has changed or the call is
 * forced. The static highlight helper lets subclasses mark filter matches in the text they show.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torletro.beautycircle.BaseActivity;

import app.resources.LayoutRes2;
import app.resources.ViewIds;

import org.apache.commons.lang3.StringUtils;

import w.PreferenceView;

public abstract class BaseInfoActivity extends BaseActivity {
    /**
     * Preference view builder that only swaps in the long layout resource and takes everything
     * else from the parent builder.
     */
    public static class LongPreferenceView extends PreferenceView.PreferenceViewBuilder {
        public LongPreferenceView(Context context) {
            super(context);
            setLayoutRes(LayoutRes2.pf_preference_long_view);
        }
    }

    public LinearLayout fixedList;
    public LinearLayout filteredList;
    public EditText filterText;
    public View filterClean;
    /**
     * Live text of the filter box, updated after every edit. It starts empty, so the first pass in
     * onCreate fills the list unfiltered.
     */
    public String filterInput = "";

    /**
     * Last filter actually used to rebuild the filtered list. It stays null until the first
     * applyFilter call, and that null is what makes the first call always populate.
     */
    public String appliedFilter;

    /**
     * Adds one yellow background span per case-insensitive match of highlight. A null or empty
     * highlight leaves the text without spans.
     */
    public static CharSequence highlight(String input, String highlight) {
        Spannable spannable = new SpannableString(input);
        int index = 0;
        if (!TextUtils.isEmpty(highlight)) {
            while ((index = StringUtils.indexOfIgnoreCase(input, highlight, index)) != -1) {
                spannable.setSpan(
                        new BackgroundColorSpan(Color.YELLOW),
                        index,
                        index + highlight.length(), 0);
                // Advancing by one instead of by the match length also marks overlapping matches:
                // for "aaa" and "aa", spans start at 0 and 1.
                index ++;
            }
        }
        return spannable;
    }

    public void applyFilter(String filter, boolean forced) {
        // The first call always rebuilds. Later calls return early on an unchanged filter unless
        // forced. Example: null then "" rebuilds, "ab" rebuilds, "ab" again is skipped, and "ab"
        // with forced true rebuilds.
        if (appliedFilter == null) {
            appliedFilter = filter;
        } else if (!forced && appliedFilter.equals(filter)) {
            return ;
        }
        appliedFilter = filter;
        // Old rows are removed first, so populateFilteredList only has to append.
        filteredList.removeAllViews();
        populateFilteredList(appliedFilter);
    }

    public abstract void populateFixedList();
    public abstract void populateFilteredList(String filter);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.bc_info_list_activity);
        defaultBehaviorEnabled = false;
        // Both containers must be found before the populate calls below write into them.
        fixedList = (LinearLayout) findViewById(ViewIds.fixed_list);
        filteredList = (LinearLayout) findViewById(ViewIds.filtered_list);
        populateFixedList();
        applyFilter(filterInput, false);
        // With the base refresh, this second pass sees the same filter and returns early.
        filterRunnable.run();

        filterText = (EditText) findViewById(ViewIds.edit_filter_text);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterInput = filterText.getText().toString();
                // The clear button is enabled only while the box holds text.
                filterClean.setEnabled(!filterInput.isEmpty());
                // Debounce: re-apply the filter 300 ms after the last edit
                filterText.removeCallbacks(filterRunnable);
                filterText.postDelayed(filterRunnable, 300);
            }
        });

        filterClean = findViewById(ViewIds.edit_filter_clean);
        filterClean.setEnabled(false);
        filterClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which disables this button and
                // schedules the filter with "".
                filterText.setText("");
            }
        });
    }

    /**
     * Posted on the EditText's handler once edits pause for 300 ms. It locks on filteredList,
     * which is set only in onCreate, so it must not run before that.
     */
    public final Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (filteredList) {
                refresh();
            }
        }
    };

    /**
     * Overridable hook. The base version reapplies the current input without forcing, so an
     * unchanged filter does nothing.
     */
    public void refresh() {
        applyFilter(filterInput, false);
    }
}
