/*
 * Joins five section adapters into one list by placing their rows one after another. A global row
 * position is resolved to a section and a local index by getSubAdapterAt and toLocalPosition,
 * which both walk subAdapters in order and add up the section counts. The sections hold the
 * selection state: this class merges their selection maps, enforces an optional selection limit,
 * and enables or disables sections so a group and individual users cannot be checked together. One
 * shared listener receives the sections' callbacks and turns them into full and empty events for a
 * SelectionListener.
 */
package com.torletro.you.adapter.searchpeople;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import searchresult.SearchResult;

public class SearchPeopleAdapter extends ArrayAdapter<SearchPeopleData> {
    public static final String TAG = SearchPeopleAdapter.class.getSimpleName();

    /**
     * Called through notifyFull and notifyEmpty, which are driven by the shared section listener
     * and not by setItemSelected.
     */
    public interface SelectionListener {
        void onFull();
        void onEmpty();
    }

    /**
     * The order of this list sets the row order, because positions are resolved by walking it from
     * front to back; reordering or adding a section shifts every global position.
     */
    public List<SubSearchPeopleAdapter> subAdapters;
    public boolean selectionMode = false;
    @SuppressWarnings("unused")
    public boolean expanded = true;
    public SelectionListener listener;
    /**
     * Zero means there is no limit, which is the case hasMaxSelection tests for.
     */
    public int maxSelection = 0;

    /**
     * The sections must exist before the calls at the end, because setSelectionMode,
     * setFollowingVisible and attachListeners all iterate subAdapters. The ALL_CONTACTS section
     * gets a fresh empty list and a merged list of the suggested entries followed by the following
     * entries. data.page becomes the selection limit.
     */
    public SearchPeopleAdapter(Context context, int textViewResourceId,
                               SearchResult data) {
        super(context, textViewResourceId);
        subAdapters = new ArrayList<>();
        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId,
                data.listener, SubSearchPeopleAdapter.Type.RECENT_CONTACTS,
                data.recommended, data.suggested));
        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId,
                data.listener, SubSearchPeopleAdapter.Type.GROUP, data.pending,
                data.suggested));
        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId,
                data.listener, SubSearchPeopleAdapter.Type.CONTACTS, data.following,
                data.suggested));
        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId,
                data.listener, SubSearchPeopleAdapter.Type.FOLLOWING, data.contacts,
                data.suggested));
        List<SearchPeopleData> allContacts = new ArrayList<>();
        allContacts.addAll(data.suggested);
        allContacts.addAll(data.following);
        subAdapters.add(new SubSearchPeopleAdapter(context, textViewResourceId,
                data.listener, SubSearchPeopleAdapter.Type.ALL_CONTACTS,
                new ArrayList<SearchPeopleData>(), allContacts));
        setSelectionMode(data.hasMore);
        setMaxSelection(data.page);
        setFollowingVisible(data);
        attachListeners();
    }

    /**
     * Pushes the flag into every section and keeps a copy here, which setItemSelected reads to
     * decide whether to call updateCheckState.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.setSelectionMode(this.selectionMode);
        }
    }

    /**
     * Checking a GROUP item leaves only the GROUP section enabled, and checking a USER item
     * disables only the GROUP section. Unchecking a group re-enables every section, but unchecking
     * a user does so only when getSelectedData is empty, so the sections must already have dropped
     * that item, as setItemSelected ensures. Items of any other type change nothing.
     */
    public final void updateCheckState(SearchPeopleData data, boolean isChecked) {
        if (SearchPeopleData.Type.GROUP.equals(data.type)) {
            if (isChecked) {
                // disable all except group adapter
                for (SubSearchPeopleAdapter adapter : subAdapters) {
                    if (SubSearchPeopleAdapter.Type.GROUP.equals(adapter.getType())) {
                        adapter.setEnabled(true);
                    } else {
                        adapter.setEnabled(false);
                    }
                }
            } else {
                // enable all including group adapter
                enableAll();
            }
        } else if (SearchPeopleData.Type.USER.equals(data.type)) {
            if (isChecked) {
                // disable only the group adapter
                for (SubSearchPeopleAdapter adapter : subAdapters) {
                    if (SubSearchPeopleAdapter.Type.GROUP.equals(adapter.getType())) {
                        adapter.setEnabled(false);
                    } else {
                        adapter.setEnabled(true);
                    }
                }
            } else {
                // enable all only if no contact/user is selected
                if (this.getSelectedData().isEmpty()) {
                    enableAll();
                }
            }
        }
    }

    /**
     * notifyDataSetChanged runs once for each matching section; a type with no section changes
     * nothing and fires no refresh.
     */
    public void setItemsForType(final SubSearchPeopleAdapter.Type type, final List<SearchPeopleData> items) {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            if (adapter.getType().equals(type)) {
                adapter.setItems(items);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Re-enabling after the reset clears any group-or-user lockout left by updateCheckState.
     */
    public void resetAll() {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.reset();
        }
        enableAll();
    }

    public void filterByQuery(String query) {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.filter(query);
        }
    }

    /**
     * Example with section counts 3, 0, 5, 2, 4: position 4 passes the running totals 3 and 3,
     * then falls under 8, so the third section is returned. A position at or beyond the total of
     * 14 returns the first section instead of failing.
     */
    public final SubSearchPeopleAdapter getSubAdapterAt(int position) {
        int totalCount = 0;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            totalCount = totalCount + adapter.getCount();
            if (position < totalCount) {
                return adapter;
            }
        }
        return subAdapters.get(0);
    }

    /**
     * Built from the merged map, so an item shown in several sections is reported once, in the
     * unspecified order of HashMap iteration.
     */
    public ArrayList<Long> getSelectedIds() {
        Map<SearchPeopleData, Boolean> map = getSelectionMap();
        ArrayList<Long> ids = new ArrayList<>();
        for (Map.Entry<SearchPeopleData, Boolean> entry : map.entrySet()) {
            if (entry.getValue()) {
                ids.add(entry.getKey().id);
            }
        }
        return ids;
    }

    /**
     * The inherited ArrayAdapter list is ignored here; the row count is the sum of the section
     * counts, so it changes whenever a section is filtered or given new items.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            count = count + adapter.getCount();
        }
        return count;
    }

    /**
     * Each section's view types must stay within 0 and 1 to match getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        int subPos = toLocalPosition(position);
        return getSubAdapterAt(position).getItemViewType(subPos);
    }

    public ArrayList<SearchPeopleData> getSelectedData() {
        Map<SearchPeopleData, Boolean> map = getSelectionMap();
        ArrayList<SearchPeopleData> datas = new ArrayList<>();
        for (Map.Entry<SearchPeopleData, Boolean> entry : map.entrySet()) {
            if (entry.getValue()) {
                datas.add(entry.getKey());
            }
        }
        return datas;
    }

    /**
     * For keys that compare equal, a later section overwrites an earlier one, so the last
     * section's flag wins for an item that appears in several sections.
     */
    public final Map<SearchPeopleData, Boolean> getSelectionMap() {
        Map<SearchPeopleData, Boolean> ret = new HashMap<>();
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            ret.putAll(adapter.getSelectionMap());
        }
        return ret;
    }

    /**
     * The answer comes from the owning section as a whole, because isHeader takes no local index.
     */
    public boolean isHeaderAt(int position) {
        SubSearchPeopleAdapter adapter = getSubAdapterAt(position);
        return adapter.isHeader();
    }

    public boolean isItemSelectedAt(int position) {
        return getSubAdapterAt(position).isItemSelected(toLocalPosition(position));
    }

    /**
     * Follows the same walk as getSubAdapterAt but subtracts the counts of earlier sections: with
     * counts 3, 0, 5, position 4 becomes index 1 in the third section. An out-of-range position
     * gives 0, which matches the first-section fallback of getSubAdapterAt.
     */
    public final int toLocalPosition(int position) {
        int offset = 0;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            if (position < (offset+adapter.getCount())) {
                return position - offset;
            }
            offset = offset + adapter.getCount();
        }
        return 0;
    }

    /**
     * The collapsed flag of the FOLLOWING section is set to true exactly when data.following has
     * entries.
     */
    public final void setFollowingVisible(SearchResult data) {
        boolean visible = !data.following.isEmpty();
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            if (SubSearchPeopleAdapter.Type.FOLLOWING.equals(adapter.getType())) {
                adapter.setCollapsed(visible);
            }
        }
    }

    /**
     * attachListeners gives this one instance to every section, so its full flag and its count
     * gather events from all sections together.
     */
    public SubSearchPeopleAdapter.SubAdapterListener subAdapterListener = new SubSearchPeopleAdapter.SubAdapterListener() {
        public boolean full = false;
        public int count = 0;

        @Override
        public void onFull() {
            full = true;
            notifyFull();
        }

        // After a full event, the next change clears the flag and reports empty at once. Otherwise
        // each change refreshes the list and increments count; with five sections, every fifth
        // such change resets count to 0 and reports empty.
        @Override
        public void onSelectionChanged() {
            if (full) {
                full = false;
                notifyDataSetChanged();
                notifyEmpty();
            } else {
                ++count;
                notifyDataSetChanged();
                if (count == subAdapters.size()) {
                    count = 0;
                    notifyEmpty();
                }
            }
        }
    };

    public final void attachListeners() {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.setSubAdapterListener(subAdapterListener);
        }
    }

    /**
     * Combines every section's answer with OR and does not stop early, so each section is still
     * asked after a match.
     */
    public boolean isSelectedInAny(SearchPeopleData data) {
        boolean isSelected = false;
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            isSelected |= adapter.isSelected(data);
        }
        return isSelected;
    }

    /**
     * Reading the field once into a local variable means the null check and the call always use
     * the same listener.
     */
    public final void notifyEmpty() {
        SelectionListener listener = this.listener;
        if (listener != null) {
            listener.onEmpty();
        }
    }

    public final void notifyFull() {
        SelectionListener listener = this.listener;
        if (listener != null) {
            listener.onFull();
        }
    }

    /**
     * Removes the item from every section and also from the inherited ArrayAdapter list, which
     * getCount and getItem do not read.
     */
    @Override
    public void remove(SearchPeopleData object) {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.remove(object);
        }
        super.remove(object);
    }

    public final void enableAll() {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.setEnabled(true);
        }
    }

    /**
     * Example with a limit of 3 and three items already selected: a new check returns false and
     * changes nothing, while unchecking is never blocked. Every section is updated so an item
     * shown in several sections stays consistent, and updateCheckState runs after that so it sees
     * the new selection.
     */
    public boolean setItemSelected(SearchPeopleData data, boolean selected) {
        // not allow to check new item beyond max selection
        if (selected && hasMaxSelection()) {
            int max = getMaxSelection();
            int count = getSelectedData().size();
            if (count >= max) {
                // do not select
                return false;
            }
        }
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.setItemSelected(data, selected);
        }
        if (selectionMode) {
            updateCheckState(data, selected);
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * Every section receives the whole map, which has the same shape as the result of
     * getSelectionMap.
     */
    public void restoreSelection(HashMap<SearchPeopleData, Boolean> selectionMap){
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            adapter.restoreSelection(selectionMap);
        }
    }

    /**
     * Acts on the section that owns the row by setting that section's collapsed flag, not on the
     * row itself.
     */
    public void setPositionSelected(int position, boolean isChecked) {
        getSubAdapterAt(position).setCollapsed(isChecked);
        notifyDataSetChanged();
    }

    /**
     * Only sections whose type is in typeList are touched. This goes through setTypeEnabled, which
     * is separate from the setEnabled calls that updateCheckState and enableAll use.
     */
    public void setTypesEnabled(List<SubSearchPeopleAdapter.Type> typeList, boolean enabled) {
        for (SubSearchPeopleAdapter adapter : subAdapters) {
            if (typeList.contains(adapter.getType())) {
                adapter.setTypeEnabled(enabled);
            }
        }
    }

    /**
     * Set listener which receives full or empty callback
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Set max number of selectable item
     */
    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    /**
     * Test if a max selection is set (non-zero)
     */
    public final boolean hasMaxSelection() {
        return maxSelection != 0;
    }

    /**
     * Get max selection
     */
    public final int getMaxSelection() {
        return maxSelection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed on unchanged, so view type numbering must agree across sections.
        return getSubAdapterAt(position).getView(toLocalPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // only two kinds of view (header/peopleitem)
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return getSubAdapterAt(position).isEnabled(toLocalPosition(position));
    }

    /**
     * Both index conversions walk the sections, so each per-row call costs time in proportion to
     * the number of sections.
     */
    @Override
    public SearchPeopleData getItem(int position) {
        return getSubAdapterAt(position).getItem(toLocalPosition(position));
    }
}
