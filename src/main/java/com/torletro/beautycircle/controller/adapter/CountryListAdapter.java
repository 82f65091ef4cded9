/*
 * Backs a selectable, searchable list of countries. Each constructor copies either Country.ALL or
 * the given list into allCountries, then setCountries picks the selected country by code and shows
 * the full list. filterCountries swaps filteredCountries for the entries whose display names
 * contain the query, ignoring case. getView, getCount and getCountryAt all read the filtered list,
 * and the selected country's row is marked activated.
 */
package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import app.country.Country;
import app.resources.LayoutRes2;
import app.resources.ViewIds;
import app.util.CollectionUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter {
    public final Context context;
    public final List<Country> allCountries;
    public List<Country> filteredCountries;
    /**
     * Stays NONE when no country's code matches the code given to the constructor.
     */
    public Country selectedCountry = Country.NONE;

    public CountryListAdapter(@NonNull Context context, @NonNull String selectedCountryCode) {
        this.context = context;
        this.allCountries = new LinkedList<>();
        allCountries.addAll(Country.ALL);
        setCountries(allCountries, selectedCountryCode);
    }

    public CountryListAdapter(@NonNull Context context, @Nullable List<Country> dataList, @NonNull String selectedCountryCode) {
        this.context = context;
        this.allCountries = new LinkedList<>();
        // A null or empty list yields an empty adapter.
        if (!CollectionUtils.isEmpty(dataList)) {
            allCountries.addAll(dataList);
        }
        setCountries(allCountries, selectedCountryCode);
    }

    /**
     * An exact match on the "language_country" code wins, and the last such entry is kept;
     * otherwise the first entry whose country code equals the country is used. Example: ("en",
     * "GB") looks for code "en_GB", then falls back to the first entry with country code "GB", and
     * returns NONE when neither exists.
     */
    public static Country findCountry(@NonNull String language, @NonNull String country) {
        String code = language + "_" + country;
        Country exactMatch = Country.NONE;
        Country languageMatch = Country.NONE;
        for (Country c : Country.ALL) {
            if (c.getCode().equalsIgnoreCase(code)) {
                exactMatch = c;
            }
            if (c.getCountryCode() != null && c.getCountryCode().equalsIgnoreCase(country) && languageMatch == Country.NONE) {
                languageMatch = c;
            }
        }
        return exactMatch != Country.NONE ? exactMatch : languageMatch;
    }

    public void filterCountries(String query) {
        if (TextUtils.isEmpty(query)) {
            // An empty query shares the allCountries list itself rather than a copy.
            filteredCountries = allCountries;
        }
        else {
            // Locale.US keeps lowercasing independent of the device locale.
            String queryLowerCase = query.toLowerCase(Locale.US);
            List<Country> countries = new LinkedList<>();
            for (Country c : allCountries) {
                // Entries without a display name never match a non-empty query.
                if (c.getDisplayName() == null) continue;
                if (c.getDisplayName().toLowerCase(Locale.US).contains(queryLowerCase)) {
                    countries.add(c);
                }
            }
            filteredCountries = countries;
        }
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index returns NONE instead of throwing.
     */
    public Country getCountryAt(int index) {
        if (index>=0 && index<filteredCountries.size()) {
            return filteredCountries.get(index);
        }
        return Country.NONE;
    }

    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * A later code match overrides an earlier one, and no match leaves the current selection as it
     * is; this does not notify observers.
     */
    public final void setCountries(List<Country> countries, String countryCode) {
        for (Country country : countries) {
            if (country.getCode().equalsIgnoreCase(countryCode)) {
                selectedCountry = country;
            }
            Log.debugArgs("locale : \t" + country);
        }
        filteredCountries = countries;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public void setSelectedCountry(Country country) {
        this.selectedCountry = country;
        notifyDataSetChanged();
    }

    public String getCountryName(Country country) {
        return country.getDisplayName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Country c = filteredCountries.get(position);
        View v = convertView;
        if (v == null) {
            v = View.inflate(context, LayoutRes2.bc_item_country, null);
        }
        TextView textView = (TextView) v.findViewById(ViewIds.country_name);
        textView.setText(getCountryName(c));
        // Compared by identity, so the selected value must be the same instance held in the list.
        v.setActivated(selectedCountry == c);
        return v;
    }
}
