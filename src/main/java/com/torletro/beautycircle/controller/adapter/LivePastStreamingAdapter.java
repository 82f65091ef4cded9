/*
 * Lists finished live shows through the LiveListAdapter base, which gets a single view-holder
 * factory that inflates the past-streaming row. Each bound item fills in its title, host name and
 * start time, and a cover that Glide loads from the show's first snapshot.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.util.Collections;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The live shows that ended (to watch again): cover (first snapshot), title, host and start time. */
public class LivePastStreamingAdapter extends LiveListAdapter<LiveListAdapter.LiveItem, LiveListAdapter.LiveViewHolder> {

    /**
     * Every view is nullable, and bindItem touches one only when the inflated layout has its id.
     */
    public static class PastLiveViewHolder extends LiveListAdapter.LiveViewHolder {
        @Nullable
        final ImageView cover;
        @Nullable
        final TextView title;
        @Nullable
        final TextView host;
        @Nullable
        final TextView time;

        PastLiveViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.past_streaming_cover);
            title = itemView.findViewById(R.id.past_streaming_title);
            host = itemView.findViewById(R.id.past_streaming_host);
            time = itemView.findViewById(R.id.past_streaming_time);
        }

        @Override
        public void bindItem(LiveListAdapter.LiveItem item) {
            if (title != null) {
                title.setText(item.info.title);
            }
            if (host != null) {
                host.setText(item.info.hostName);
            }
            if (time != null) {
                time.setText(item.info.startTime);
            }
            // With no snapshots, the pending Glide load is cleared and the drawable emptied, so a
            // recycled row does not keep the cover of the show it held before.
            if (cover != null && item.info.snapshots != null && !item.info.snapshots.isEmpty()) {
                Glide.with(cover).load(item.info.snapshots.get(0)).into(cover);
            } else if (cover != null) {
                Glide.with(cover).clear(cover);
                cover.setImageDrawable(null);
            }
        }
    }

    public LivePastStreamingAdapter(Activity activity) {
        // The list holds exactly one factory, so all rows use this holder. Inflating with
        // attachToRoot false leaves adding the row to the RecyclerView while still using the
        // parent's layout params.
        super(activity, Collections.singletonList(
                (inflater, parent) -> new PastLiveViewHolder(inflater.inflate(R.layout.daltarex_item_past_streaming, parent, false))));
    }
}
