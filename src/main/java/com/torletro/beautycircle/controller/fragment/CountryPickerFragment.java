/*
 * A country-picker screen whose content is set by its arguments bundle: a country code to
 * preselect and flags that show or hide the search bar, the current-country label and the back
 * button. onActivityCreated builds the CountryListAdapter, remembers the starting selection and
 * wires the views. Typing filters the adapter, and tapping a different row selects it, updates the
 * label and then calls any listener set from outside. restoreInitialCountry puts back the
 * selection held when the views were set up, and the back button finishes the activity.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import androidx.fragment.app.Fragment;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import com.torletro.beautycircle.controller.adapter.CountryListAdapter;
import app.country.Country;

public class CountryPickerFragment extends Fragment {
    public View backButton;
    public TextView currentCountryName;
    public CountryListAdapter countryAdapter;
    /**
     * Set from outside through setOnItemClickListener and read at tap time, so it can be set
     * before or after the views exist.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    public Country initialCountry;
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = CountryPickerFragment.this.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * The adapter is only created when arguments exist; the preselected country code comes from
     * the arguments.
     */
    public void createAdapter() {
        Bundle args = getArguments();
        if (args != null) {
            String preActivatedCountryCode = args.getString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE");
            this.countryAdapter = new CountryListAdapter(getActivity(), preActivatedCountryCode);
        }
    }

    /**
     * Keeps the adapter's selection and the header label in step; country must be non-null.
     */
    public final void selectCountry(@NonNull Country country) {
        this.countryAdapter.setSelectedCountry(country);
        this.currentCountryName.setText(country.getDisplayName());
    }

    public final void applyArgumentVisibility() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as false, so each part is hidden unless its flag is set.
            boolean showSearchBar = args.getBoolean("BUNDLE_KEY_SHOW_SEARCH_BAR");
            boolean showCurrentCountry = args.getBoolean("BUNDLE_KEY_SHOW_CURRENT_COUNTRY");
            boolean showBackButton = args.getBoolean("BUNDLE_KEY_SHOW_BACK_BTN");
            findView(ViewIds.country_picker_search_bar).setVisibility(showSearchBar ? View.VISIBLE : View.GONE);
            findView(ViewIds.current_country_name_container).setVisibility(showCurrentCountry ? View.VISIBLE : View.GONE);
            // The divider shows if either element above it shows, so search off and current
            // country on still leaves it visible.
            findView(ViewIds.country_picker_search_bar_divider).setVisibility((showSearchBar || showCurrentCountry) ? View.VISIBLE : View.GONE);
            findView(ViewIds.top_bar_btn_back).setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyArgumentVisibility();
        View findView = findView(ViewIds.top_bar_btn_back);
        this.backButton = findView;
        if (findView != null) {
            findView.setOnClickListener(this.backClickListener);
        }
        this.currentCountryName = (TextView) findView(ViewIds.current_country_name);
        final EditText searchBar = (EditText) findView(ViewIds.country_picker_search_bar);
        final ListView listView = (ListView) findView(ViewIds.country_picker_listview);
        createAdapter();
        // Captured before any tap, so restoreInitialCountry can undo later choices.
        this.initialCountry = this.countryAdapter.getSelectedCountry();
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after each edit with the full current text.
                CountryPickerFragment.this.countryAdapter.filterCountries(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the field has focus and put back when focus leaves.
                if (hasFocus) {
                    searchBar.setHint("");
                } else {
                    searchBar.setHint(StringResources.bc_launcher_search);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A reference comparison: tapping the row that is already selected does nothing
                // and the outside listener is not called.
                if (CountryPickerFragment.this.countryAdapter.getSelectedCountry() == CountryPickerFragment.this.countryAdapter.getCountryAt(position)) {
                    return;
                }
                CountryPickerFragment countryPickerFragment = CountryPickerFragment.this;
                countryPickerFragment.selectCountry(countryPickerFragment.countryAdapter.getCountryAt(position));
                // Called after selectCountry, so the listener sees the new selection through
                // getSelectedCountry.
                if (CountryPickerFragment.this.itemClickListener != null) {
                    CountryPickerFragment.this.itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // The label starts with the adapter's selection, which is the same country stored in
        // initialCountry.
        this.currentCountryName.setText(this.countryAdapter.getSelectedCountry().getDisplayName());
        listView.setAdapter(this.countryAdapter);
    }

    /**
     * Returns the view cast to whatever type the caller expects. It throws if the fragment has no
     * view yet, and a wrong type fails with ClassCastException at the call site.
     */
    public final <V extends View> V findView(@IdRes int id) {
        View rootView = getView();
        Objects.requireNonNull(rootView);
        return (V) rootView.findViewById(id);
    }

    public Country getSelectedCountry() {
        return this.countryAdapter.getSelectedCountry();
    }

    /**
     * Only valid after onActivityCreated has set initialCountry and the label.
     */
    public void restoreInitialCountry() {
        selectCountry(this.initialCountry);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes2.bc_country_picker, container, false);
    }
}
