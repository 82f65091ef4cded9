/*
 * A search box and a list of popular keywords, both feeding search(), which opens the search page.
 * The list adapter wraps the keywords field itself, so loadTopKeywords refills that list in place
 * and notifies the adapter. The list is fetched lazily on the first showing of the page while it
 * is still empty. Typed text is searched as plain text and a tapped row as a hash tag.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The search tab of the community's main page: a search box, and the hash tags posts use most
 * now (a tap searches one). A search opens the search page (PfSearchActivity) on its keyword.
 */
public class PfPageSearchFragment extends BasePagingFragment {
    /**
     * Passed to listTopKeywords as how many keywords to ask for.
     */
    public static final int TOP_KEYWORD_COUNT = 20;

    @Nullable
    public EditText searchText;
    @Nullable
    public ArrayAdapter<String> keywordAdapter;
    /**
     * The adapter is built over this very list, so it must be cleared and refilled, never
     * replaced; final enforces that.
     */
    public final ArrayList<String> keywords = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bc_fragment_page_search, container, false);
        searchText = rootView.findViewById(R.id.search_src_text);
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            // Accepts both the keyboard's search action and a hardware Enter key.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // A hardware Enter press arrives twice, as ACTION_DOWN and ACTION_UP, and only the
                // down event searches, so one press searches once; the up event is still consumed
                // by returning true. A keyboard action with no event (null) searches directly.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(view.getText().toString().trim(), false);
                }
                return true;
            }
            return false;
        });
        ListView list = rootView.findViewById(R.id.search_suggestion_list);
        keywordAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, keywords);
        list.setAdapter(keywordAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> search(keywords.get(position), true));
        return rootView;
    }

    @Override
    public void onPageShown(int pageIdx) {
        super.onPageShown(pageIdx);
        // Loads only while empty, so later showings reuse the list; if the server returned
        // nothing, the next showing asks again.
        if (keywords.isEmpty()) {
            loadTopKeywords();
        }
    }

    /** Opens the search page on the keyword (a hash tag when isHashTag). */
    public void search(String keyword, boolean isHashTag) {
        // Typed text is trimmed first, so an all-space entry arrives here empty and is ignored;
        // nothing opens once the fragment has no activity.
        if (TextUtils.isEmpty(keyword) || getActivity() == null) {
            return;
        }
        Intents.startTagSearchActivity(getActivity(), false, keyword, isHashTag, "search_tab");
    }

    public void loadTopKeywords() {
        NetworkPost.listTopKeywords(AccountManager.getAccountToken(), TOP_KEYWORD_COUNT, 0)
                .chainTo(new PromisedTask.ResultTask<ArrayList<Post.TopKeyword>>() {
                    @Override
                    public void onResult(final ArrayList<Post.TopKeyword> result) {
                        // The result can come back after the fragment has left its activity, in
                        // which case it is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // Both the list and the adapter are changed on the UI thread, together, so
                        // the adapter never sees the list half-filled.
                        getActivity().runOnUiThread(() -> {
                            keywords.clear();
                            for (Post.TopKeyword keyword : result) {
                                keywords.add(keyword.tag);
                            }
                            // Without a view the adapter is still null, but the keywords are kept,
                            // and an adapter made later in onCreateView shows them.
                            if (keywordAdapter != null) {
                                keywordAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
    }
}
