/*
 * Stand-in for the app's bundled copy of SectionedRecyclerViewAdapter (luizgrp, Apache 2.0), which no
 * served artifact provides: one RecyclerView adapter over tagged sections, in the order they were
 * added. Only the members the app calls.
 */
package ycl.daltarex.utility.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_FAILED = 2;
    private static final int TYPES_PER_SECTION = 3;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    private final List<Section> order = new ArrayList<>();

    public void addSection(String tag, Section section) {
        Section old = sections.put(tag, section);
        if (old != null) {
            order.remove(old);
        }
        // Adding under a tag that is already used moves the new section to the end here, while the
        // library keeps a re-added tag at its old place in the order.
        order.add(section);
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : order) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < order.size(); i++) {
            Section section = order.get(i);
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int type;
                switch (section.getState()) {
                    case LOADING: type = TYPE_LOADING; break;
                    case FAILED:
                    // An empty section shows the failed layout here; the library gives the empty
                    // state its own layout and view holder.
                    case EMPTY: type = TYPE_FAILED; break;
                    default: type = TYPE_ITEM;
                }
                // Only three row types per section here, with no header or footer rows, which the
                // library's sections can have.
                return i * TYPES_PER_SECTION + type;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = order.get(viewType / TYPES_PER_SECTION);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % TYPES_PER_SECTION) {
            case TYPE_LOADING: {
                View view = inflater.inflate(section.getLoadingResourceId(), parent, false);
                return section.getLoadingViewHolder(view);
            }
            case TYPE_FAILED: {
                View view = inflater.inflate(section.getFailedResourceId(), parent, false);
                return section.getFailedViewHolder(view);
            }
            default: {
                View view = inflater.inflate(section.getItemResourceId(), parent, false);
                return section.getItemViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : order) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                if (section.getState() == Section.State.LOADED) {
                    section.onBindItemViewHolder(holder, position - start);
                }
                return;
            }
            start += total;
        }
    }
}
