/*
 * Pairs a token-entry field with a child SearchPeopleFragment and keeps the field's tokens and the
 * child's selection in step. Typed text is normalized with Utils.toSearchQuery. Queries of two or
 * more characters are scheduled on the timer for 800 ms and applied as the child's filter only if
 * the field still shows the same query. Long-pressing a list item switches to an edit layout,
 * where selections count toward a delete button; done or cancel returns to the add-member layout.
 * Arguments read in onCreate feed the child that onViewCreated creates.
 */
package app.messagerequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.appinfo.PfCommons;
import app.resources.ViewIds;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.social.api.ChatSession;
import com.torletro.you.adapter.searchpeople.SearchPeopleAdapter;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.widgetpool.tokenautocomplete.PeopleCompleteView;
import com.torletro.you.widgetpool.tokenautocomplete.TokenCompleteTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TagSearchFragment extends Fragment {

    public static final String TAG = TagSearchFragment.class.getSimpleName();

    /**
     * Created or found again in setupChildFragment; every listener below dereferences it, so none
     * of them may fire before onViewCreated.
     */
    public SearchPeopleFragment searchFragment;

    /**
     * Created in onAttach and dropped in onDetach. Delayed searches wait on its own background
     * thread, then filter on the main thread.
     */
    public Timer searchTimer;

    /**
     * Shown when the child's list is empty and hidden otherwise (see refreshPanelVisibility).
     */
    public View horizontalLine;

    /**
     * Visible only in edit mode; its visibility decides how selectListener treats a selection
     * change.
     */
    public View editLayout;
    public View addMemberLayout;
    /**
     * In edit mode its label shows how many items are selected for deletion.
     */
    public Button doneButton;
    public View cancelButton;

    /**
     * Either callback may be null; fireDoneCallback and fireChangeCallback check before calling.
     */
    public OnDoneListener doneCallback;
    public OnChangeListener changeCallback;

    public PeopleCompleteView completeView;

    /**
     * Created in onAttach and released in onDetach.
     */
    public ChatSession tagHelper;
    /**
     * Taken from the "disableGroupList" argument and forwarded to the child fragment.
     */
    public boolean groupListDisabled;

    /**
     * Starts empty so the child always receives a list, even when no "ExcludeList" argument was
     * given.
     */
    public ArrayList<SearchPeopleData> excludeList = new ArrayList<>();
    /**
     * Read from "checkedDatas" and may be null. It is reapplied each time the child reports
     * completion.
     */
    public ArrayList<SearchPeopleData> checkedList;

    public interface OnDoneListener {
        void onDone();
    }

    public void setDoneCallback(OnDoneListener callback) {
        doneCallback = callback;
    }

    public interface OnChangeListener {
        void onChange(boolean focus);
    }

    public void setChangeCallback(OnChangeListener callback) {
        changeCallback = callback;
    }

    /**
     * One task per scheduled query. It holds the text view weakly, so a queued task does not keep
     * the view alive.
     */
    public class SearchTask extends TimerTask {
        public String query;
        public WeakReference<TextView> viewRef;

        public SearchTask(String query, TextView view) {
            this.query = query;
            viewRef = new WeakReference<>(view);
        }

        /**
         * Returns true when the view is gone or its current text, normalized as in onTextChanged,
         * differs from query. Example: a task for "an" is queued, and the user types "ann" within
         * 800 ms. That task then sees "ann" and is dropped, and only the "ann" task filters.
         */
        public boolean isOutdated() {
            if (viewRef != null) {
                TextView view = viewRef.get();
                if (view != null) {
                    String queryNow = com.torletro.you.utility.Utils.toSearchQuery(view.getText().toString());
                    if (query.equals(queryNow)) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public void run() {
            // The filter updates the list's views, so it runs on the main thread.
            PfCommons.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check runs on the main thread at filter time, so it compares against the
                    // text as it is then, not as it was when scheduled.
                    if (!isOutdated()) {
                        searchFragment.setFilter(query);
                    }
                }
            });
        }
    }

    public TokenCompleteTextView.TokenTextListener<SearchPeopleData> tokenListener = new TokenCompleteTextView.TokenTextListener<SearchPeopleData>() {
        // Starts empty, so an initial empty query is ignored.
        public String lastQuery = "";

        @Override
        public void onTextChanged(String text) {
            String cropQuery = com.torletro.you.utility.Utils.toSearchQuery(text);
            // A change that normalizes to the previous query does nothing, so no duplicate search
            // is scheduled.
            if (cropQuery.equals(lastQuery)) {
                return;
            }
            lastQuery = cropQuery;

            // A short query clears the filter at once, without the timer. A task still queued for
            // an earlier, longer query will see the changed text and skip.
            if (cropQuery.length() < 2) {
                // there is no need to filter when query text is less then 2 characters
                searchFragment.setFilter("");
                return;
            }
            // launch search
            searchFragment.showLoadingView();
            // searchTimer is set in onAttach; this requires the fragment to be attached.
            searchTimer.schedule(new SearchTask(cropQuery, completeView), 800);
        }

        @Override
        public void onTokenAdded(SearchPeopleData obj) {
            searchFragment.updateItemSelection(obj, true);
            fireDoneCallback();
        }

        @Override
        public void onTokenRemoved(SearchPeopleData completionTag) {
            // A removed token deselects the matching item in the child.
            searchFragment.updateItemSelection(completionTag, false);
            fireDoneCallback();
        }
    };

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus shows the list and refreshes the divider line; the change
            // callback fires on both gain and loss.
            if (hasFocus) {
                focusSearchFragment();
                refreshPanelVisibility();
            }
            fireChangeCallback(hasFocus);
        }
    };

    public SearchPeopleFragment.SelectionListener selectListener = new SearchPeopleFragment.SelectionListener() {
        @Override
        public void onSelectionChanged(SearchPeopleData data, boolean selectStatus) {
            // In edit mode a selection only marks a delete candidate, so just the button count
            // changes. Otherwise the selection is mirrored into the token field.
            if (isEditLayoutVisible()) {
                updateDeleteButton();
                fireDoneCallback();
            } else {
                if (!selectStatus) {
                    completeView.removeObject(data);
                } else {
                    completeView.addObject(data);
                }
            }
        }
    };

    public SearchPeopleAdapter.SelectionListener itemListener = new SearchPeopleAdapter.SelectionListener() {
        @Override
        public void onFull() {
        }

        @Override
        public void onEmpty() {
            // When the list is visible, the line follows the list's emptiness; when it is not, the
            // line is shown directly.
            if (isSearchLoaded()) {
                refreshPanelVisibility();
            } else {
                showHorizontalLine();
            }
        }
    };

    public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            // Enters edit mode only when not already in it. It clears the tokens, resets the child
            // to its default list and swaps layouts. Returning true consumes the long click either
            // way.
            if (!isEditLayoutVisible()) {
                // display the edit list UI
                searchFragment.setupDefaultList();
                clearTokens();
                showEditLayoutView();
                hideAddMemberLayout();
                updateDeleteButton();
            }
            return true;
        }
    };

    public SearchPeopleFragment.CompleteListener completeListener = new SearchPeopleFragment.CompleteListener() {
        @Override
        public void onComplete() {
            // Once the child has loaded, the line is refreshed and the tokens and selections from
            // checkedList are restored.
            refreshPanelVisibility();
            updateSelection(checkedList);
        }
    };

    public View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Done differs from cancel only by starting the child's prepare-chat task before
            // returning to the selection list.
            searchFragment.startPrepareChatTask();
            searchFragment.setupSelectionList();
            hideEditLayoutView();
            showAddMemberLayout();
            fireDoneCallback();
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchFragment.setupSelectionList();
            hideEditLayoutView();
            showAddMemberLayout();
            fireDoneCallback();
        }
    };

    public final void fireDoneCallback() {
        if (doneCallback != null) {
            doneCallback.onDone();
        }
    }

    public final void fireChangeCallback(boolean focus) {
        if (changeCallback != null) {
            changeCallback.onChange(focus);
        }
    }

    /**
     * Builds a map with every entry set to true; equal items collapse into one key. A null list
     * leaves the child untouched.
     */
    public void applyPreselected(List<SearchPeopleData> checkedList) {
        if (checkedList != null) {
            HashMap<SearchPeopleData, Boolean> checkedMap = new HashMap<>();
            for (SearchPeopleData data : checkedList) {
                checkedMap.put(data, true);
            }
            searchFragment.applySelectionMap(checkedMap);
        }
    }

    public void updateSelection(ArrayList<SearchPeopleData> checkedList) {
        // Tokens are filled first, then the child selection; a null list changes neither.
        fillTokens(checkedList);
        applyPreselected(checkedList);
    }

    public final void updateDeleteButton() {
        // The label becomes the delete string followed by the count, e.g. " (3)" for three
        // selected items.
        int size = searchFragment.getSelectedData().size();
        String escapeSize = " (" + size + ")";
        doneButton.setText(getResources().getString(StringResources.u_menu_delete) + escapeSize);
        // The button is enabled only when at least one item is selected.
        if (size > 0) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    public final void refreshPanelVisibility() {
        if (searchFragment.isListEmpty()) {
            showHorizontalLine();
        } else {
            hideHorizontalLine();
        }
    }

    public final void fillTokens(ArrayList<SearchPeopleData> datas) {
        // Replaces all tokens with datas; a null list leaves the current tokens as they are.
        if (datas != null) {
            clearTokens();
            for (SearchPeopleData item : datas) {
                completeView.addObject(item);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes2.u_fragment_select_followers, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new ChatSession and Timer are made on each attach and dropped in onDetach.
        tagHelper = new ChatSession(activity);
        searchTimer = new Timer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, checkedList stays null and excludeList stays empty.
        if (getArguments() != null) {
            checkedList = getArguments().getParcelableArrayList("checkedDatas");
            groupListDisabled = getArguments().getBoolean("disableGroupList");

            if (getArguments().<SearchPeopleData>getParcelableArrayList("ExcludeList") != null) {
                ArrayList<SearchPeopleData> items = getArguments().getParcelableArrayList("ExcludeList");
                if (items != null) {
                    excludeList.addAll(items);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the helper and unhooks the listeners set in bindViews; the views themselves
        // must have been bound.
        tagHelper.release();
        tagHelper = null;

        searchTimer = null;

        completeView.setTokenListener(null);
        cancelButton.setOnClickListener(null);
        doneButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before the child is set up and before hideEditLayoutView, which needs
        // editLayout.
        bindViews(view);
        setupChildFragment(savedInstanceState);

        // initializing UIs
        hideEditLayoutView();
    }

    /**
     * On a fresh start, creates the child, passes its options and listeners, and adds it under the
     * tag "tagSearchPeople". After a restore, the system has recreated the child, so it is looked
     * up by that tag and only the listeners are attached again. If the lookup finds nothing,
     * searchFragment stays null.
     */
    public final void setupChildFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            searchFragment = new SearchPeopleFragment();

            Bundle args = new Bundle();
            args.putBoolean("enableMultiSelect", true);
            args.putBoolean("enableMutexUserGroup", false);
            args.putParcelableArrayList("ExcludeList", excludeList);
            args.putSerializable("disableGroupList", groupListDisabled);

            searchFragment.setArguments(args);

            // set fragment handlers
            searchFragment.setAdapterCallback(itemListener);
            searchFragment.setSelectionListener(selectListener);
            searchFragment.setCompleteListener(completeListener);
            searchFragment.setItemLongClickListener(longClickListener);

            getChildFragmentManager()
                .beginTransaction()
                .add(ViewIds.searchPeopleLayout, searchFragment, "tagSearchPeople")
                .show(searchFragment)
                .commitAllowingStateLoss();
        } else {
            searchFragment = (SearchPeopleFragment) getChildFragmentManager().findFragmentByTag("tagSearchPeople");
            if (searchFragment != null) {
                // set fragment handlers
                searchFragment.setAdapterCallback(itemListener);
                searchFragment.setSelectionListener(selectListener);
                searchFragment.setCompleteListener(completeListener);
                searchFragment.setItemLongClickListener(longClickListener);
            }
        }
    }

    public ArrayList<Long> getSelectedIds() {
        return searchFragment.getSelectedIds();
    }

    public ArrayList<SearchPeopleData> getSelectedData() {
        return searchFragment.getSelectedData();
    }

    public ArrayList<SearchPeopleData> getTokenObjects() {
        return (ArrayList<SearchPeopleData>) completeView.getObjects();
    }

    public final void clearTokens() {
        // Removes from a copy so each removeObject call does not change the list being looped
        // over.
        List<SearchPeopleData> objects = new ArrayList<>();
        objects.addAll(completeView.getObjects());
        for (SearchPeopleData obj : objects) {
            completeView.removeObject(obj);
        }
    }

    public final void bindViews(View view) {
        // Must run before any code that touches completeView, editLayout or the buttons.
        completeView = (PeopleCompleteView) view.findViewById(ViewIds.token_complete);
        completeView.setOnFocusChangeListener(focusListener);
        completeView.setTokenListener(tokenListener);

        horizontalLine = view.findViewById(ViewIds.horizontal_line);

        editLayout = view.findViewById(ViewIds.editlayout);
        addMemberLayout = view.findViewById(ViewIds.ChatAddMemberRelativeLayout1);
        cancelButton = view.findViewById(ViewIds.edit_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        doneButton = (Button) view.findViewById(ViewIds.edit_done);
        doneButton.setOnClickListener(doneClickListener);
    }

    public boolean isEditLayoutVisible() {
        // Null-safe, so it returns false before bindViews has run.
        return editLayout != null && editLayout.getVisibility() == View.VISIBLE;
    }

    public final boolean isSearchLoaded() {
        // The search counts as loaded when the child's list is visible.
        return searchFragment.isListVisible();
    }

    public final void showEditLayoutView() {
        editLayout.setVisibility(View.VISIBLE);
    }

    public final void hideEditLayoutView() {
        editLayout.setVisibility(View.GONE);
    }

    public final void showAddMemberLayout() {
        addMemberLayout.setVisibility(View.VISIBLE);
    }

    public final void hideAddMemberLayout() {
        addMemberLayout.setVisibility(View.GONE);
    }

    public void showHorizontalLine() {
        horizontalLine.setVisibility(View.VISIBLE);
    }

    public final void hideHorizontalLine() {
        horizontalLine.setVisibility(View.GONE);
    }

    public void focusSearchFragment() {
        searchFragment.showListView();
    }

    public void clearSearchSelection() {
        // Only hides the child's list view; it is the counterpart of focusSearchFragment.
        searchFragment.hideListView();
    }
}
