package com.torletro.you.widgetpool.tokenautocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torletro.you.adapter.searchpeople.SearchPeopleData;

/**
 * The people picker's "To" field: each chosen user or group shows as a token with its name. Only
 * people from the list become tokens; typed text stays the search query.
 */
public class PeopleCompleteView extends TokenCompleteTextView<SearchPeopleData> {

    public PeopleCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(SearchPeopleData person) {
        TextView token = new TextView(getContext());
        token.setText(person.displayName);
        token.setTextColor(0xFFFFFFFF);
        token.setBackgroundColor(0xFFE0245E);
        token.setPadding(12, 4, 12, 4);
        return token;
    }

    @Override
    protected SearchPeopleData defaultObject(String completionText) {
        return null;
    }
}
