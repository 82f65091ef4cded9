/*
 * Holds one section of the people search: its items, an exclude list, the current query and the
 * selection. refresh() derives visibleItems from these, and the row methods all read from it. Row
 * 0 is the section header and row n is visibleItems[n-1]. A listener hears selection changes and
 * when every visible item is selected.
 */
package com.torletro.you.adapter.searchpeople;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.social.api.ChatSession;

/**
 * One section of the people search list: a header row (position 0) followed by the section's
 * items that pass the current query and are not in the exclude list. A section with nothing to
 * show, or whose type is disabled, has no rows at all; a collapsed section shows its header only.
 * Selection is kept per section, keyed by SearchPeopleData (type and id).
 */
public class SubSearchPeopleAdapter {

    public enum Type {
        /**
         * title is the text of the section's header row.
         */
        RECENT_CONTACTS("Recent"),
        GROUP("Groups"),
        CONTACTS("Contacts"),
        FOLLOWING("Following"),
        ALL_CONTACTS("All contacts");

        public final String title;

        Type(String title) {
            this.title = title;
        }
    }

    /**
     * onFull is sent before onSelectionChanged when a selection leaves every visible item
     * selected.
     */
    public interface SubAdapterListener {
        void onFull();
        void onSelectionChanged();
    }

    public final Context context;
    public final int resource;
    public final ChatSession chatSession;
    public final Type type;
    /**
     * Kept as the section's own copy; visibleItems must be rebuilt by refresh() after any change
     * here, in excluded or in query.
     */
    public List<SearchPeopleData> items = new ArrayList<>();
    public final List<SearchPeopleData> excluded = new ArrayList<>();
    public final List<SearchPeopleData> visibleItems = new ArrayList<>();
    /**
     * Keyed by row equality (type and id). An entry may hold false, which reads the same as no
     * entry.
     */
    public final Map<SearchPeopleData, Boolean> selectionMap = new HashMap<>();
    public SubAdapterListener listener;
    public String query = "";
    public boolean selectionMode = false;
    public boolean enabled = true;
    /**
     * When false, the whole section has no rows, whatever its items.
     */
    public boolean typeEnabled = true;
    public boolean collapsed = false;

    public SubSearchPeopleAdapter(Context context, int resource, ChatSession chatSession, Type type,
                                  List<SearchPeopleData> items, List<SearchPeopleData> excluded) {
        this.context = context;
        this.resource = resource;
        this.chatSession = chatSession;
        this.type = type;
        if (excluded != null) {
            this.excluded.addAll(excluded);
        }
        // excluded is filled first so that the refresh inside setItems already leaves those rows
        // out.
        setItems(items);
    }

    public Type getType() {
        return type;
    }

    public void setItems(List<SearchPeopleData> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<SearchPeopleData>();
        refresh();
    }

    public final void refresh() {
        visibleItems.clear();
        for (SearchPeopleData data : items) {
            // contains uses row equality, so any row with the same type and id is excluded.
            if (!excluded.contains(data) && data.matches(query)) {
                visibleItems.add(data);
            }
        }
    }

    /** The listener hears the change as a selection change (the whole list ends loading once every section did). */
    public void filter(String query) {
        this.query = query != null ? query : "";
        refresh();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /** Back to the unfiltered, expanded section with nothing selected. */
    public void reset() {
        query = "";
        collapsed = false;
        // The exclude list and items stay; only the query, collapse state and selection go back.
        selectionMap.clear();
        refresh();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeEnabled(boolean typeEnabled) {
        this.typeEnabled = typeEnabled;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /** True while the section shows its header only. */
    public boolean isHeader() {
        return collapsed;
    }

    public void setSubAdapterListener(SubAdapterListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        // Example: 3 visible items give 4 rows expanded and 1 collapsed. No visible items give 0
        // rows, even when collapsed.
        if (!typeEnabled || visibleItems.isEmpty()) {
            return 0;
        }
        return collapsed ? 1 : visibleItems.size() + 1;
    }

    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public SearchPeopleData getItem(int position) {
        // Position 0 is the header and has no item; positions past the last visible item give null
        // too.
        if (position <= 0 || position > visibleItems.size()) {
            return null;
        }
        return visibleItems.get(position - 1);
    }

    public boolean isEnabled(int position) {
        // The header stays enabled even when the section's items are not.
        return position == 0 || enabled;
    }

    public boolean isSelected(SearchPeopleData data) {
        Boolean selected = selectionMap.get(data);
        return selected != null && selected;
    }

    /** A collapsed section's header reads as selected: a tap on it toggles the section open. */
    public boolean isItemSelected(int position) {
        if (position == 0) {
            return collapsed;
        }
        SearchPeopleData data = getItem(position);
        return data != null && isSelected(data);
    }

    public Map<SearchPeopleData, Boolean> getSelectionMap() {
        // A copy, so a caller cannot change this section's selection through it.
        return new HashMap<>(selectionMap);
    }

    /**
     * Applies only to an item this section holds. The listener hears every call; onFull comes
     * first when every shown item of the section is then selected.
     */
    public void setItemSelected(SearchPeopleData data, boolean selected) {
        // Tested against items, not visibleItems, so an item hidden by the query can still be
        // selected.
        if (items.contains(data)) {
            selectionMap.put(data, selected);
            if (selected && isAllSelected() && listener != null) {
                listener.onFull();
            }
        }
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public final boolean isAllSelected() {
        for (SearchPeopleData data : visibleItems) {
            if (!isSelected(data)) {
                return false;
            }
        }
        // A section with no visible items never counts as all selected, so onFull cannot fire for
        // it.
        return !visibleItems.isEmpty();
    }

    public void restoreSelection(Map<SearchPeopleData, Boolean> selection) {
        if (selection == null) {
            return;
        }
        for (Map.Entry<SearchPeopleData, Boolean> entry : selection.entrySet()) {
            // Keys this section does not hold are skipped, and the listener is not told.
            if (items.contains(entry.getKey())) {
                selectionMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void remove(SearchPeopleData data) {
        // The row leaves items and the selection, but not the exclude list.
        items.remove(data);
        selectionMap.remove(data);
        refresh();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // A header view is reused only when its tag is this section's own type, so one
            // section's header never shows another's title.
            TextView header = convertView instanceof TextView && convertView.getTag() == type
                    ? (TextView) convertView : new TextView(context);
            header.setTag(type);
            header.setText(type.title);
            return header;
        }
        SearchPeopleData data = getItem(position);
        // Views tagged with a Type are headers and are never reused as item rows.
        View view = convertView != null && !(convertView.getTag() instanceof Type)
                ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        TextView name = view instanceof TextView ? (TextView) view : findTextView(view);
        if (name != null && data != null) {
            name.setText(data.displayName);
        }
        // The activated state is what marks a selected row.
        view.setActivated(data != null && isSelected(data));
        view.setEnabled(enabled);
        return view;
    }

    private static TextView findTextView(View view) {
        // Searches depth-first and returns the first TextView found, or null when there is none.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
