/*
 * Builds preview pages of recently used stickers on a background task and hands them to a
 * listener. loadStickers gets recent ids from RecentStickerStore and looks up each sticker through
 * DatabaseHolder. buildPreviews puts stickers into inflated pages eight at a time, filling the
 * slots stickerView0 to stickerView7. The shared cancelled flag is checked during loading and
 * again in onPostExecute, so cancel() stops the callback.
 */
package com.torletro.you.sticker;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import app.db.DatabaseHolder;
import app.resources.LayoutRes2;
import app.sticker.RecentStickerStore;
import app.sticker.StickerPackItem;
import app.sticker.StickerPanelViews;

import java.util.ArrayList;
import java.util.List;

public class StickerPreviewLoader {
    public StickerPanelViews stickerStore;
    public Activity activity;
    public boolean cancelled = false;
    public StickerPreviewListener listener;

    /**
     * Forwards the StickerObj that buildPreviews stored in the clicked view's tag.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            listener.onStickerClick((StickerObj)v.getTag(), v);
        }
    };

    public StickerPreviewLoader(Activity activity, StickerPreviewListener listener, StickerPanelViews sCacheCleaner) {
        this.listener = listener;
        this.activity = activity;
        this.stickerStore = sCacheCleaner;
    }

    public void startLoading() {
        // Runs on the thread pool executor, so it does not wait behind other tasks on the default
        // serial executor.
        new LoadStickersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadStickersTask extends AsyncTask<String, Void, List<StickerPackItem>> {
        public List<StickerObj> stickers;

        @Override
        public List<StickerPackItem> doInBackground(String... params) {
            // Returning null skips building pages; onPostExecute then sees the flag and does not
            // call the listener.
            if (cancelled)
                return null;

            stickers = loadStickers();
            List<StickerObj> tempStickers = new ArrayList<StickerObj>();

            for (StickerObj stickerObj : stickers) {
                if (cancelled)
                    return null;

                tempStickers.add(stickerObj);
            }

            return buildPreviews(tempStickers);
        }

        public final List<StickerObj> loadStickers() {
            RecentStickerStore recentStickerStore = new RecentStickerStore(activity);

            List<Long> stickerIds = recentStickerStore.getRecentPackIds();

            List<StickerObj> stickers = new ArrayList<>();

            // Stickers keep the order of the recent ids, with one database lookup per id.
            for (int i = 0; i < stickerIds.size(); ++i) {
                StickerObj st = DatabaseHolder.getInstance().getSticker(stickerIds.get(i));
                stickers.add(st);
            }

            return stickers;
        }

        public final List<StickerPackItem> buildPreviews(List<StickerObj> stickers) {
            final int numStickersInGrid = 8;
            List<StickerPackItem> packItems = new ArrayList<StickerPackItem>();

            View stickerGridView = null;
            ImageView stickerView = null;

            for (int i = 0; i < stickers.size(); ++i) {
                StickerObj currentSticker = stickers.get(i);

                // Example with 10 stickers: at i=0 page one is inflated; at i=8 page one is added
                // and page two is inflated; after the loop page two, with 2 filled slots, is
                // added, giving 2 items.
                if (i % numStickersInGrid == 0) { //8 stickers per screen
                    if (stickerGridView != null) {
                        StickerPackItem packItem = new StickerPackItem("-999", stickerGridView);
                        packItems.add(packItem);
                    }

                    stickerGridView = activity.getLayoutInflater().inflate(LayoutRes2.u_view_item_sticker_preview, null);
                }

                // After cancelling, pages are still inflated and returned, but their slots are
                // left unfilled.
                if (cancelled)
                    continue;

                int idx = i % numStickersInGrid;
                // The slot view is found by its resource name, built from the index within the
                // page.
                int id = activity.getResources().getIdentifier("stickerView" + String.valueOf(idx), "id", activity.getPackageName());
                stickerView = (ImageView)stickerGridView.findViewById(id);

                if (stickerView == null)
                    continue; // skip the rest of the steps

                // set a blank image for the stickerView
                stickerView.setImageBitmap(null);

                // Set the tag for the stickerView so it can be used later when clicked
                stickerView.setTag(currentSticker);
                stickerView.setOnClickListener(itemClickListener);
            }

            // Adds the last page, which may be only partly filled; an empty sticker list gives an
            // empty result.
            if (stickerGridView != null) {
                StickerPackItem packItem = new StickerPackItem("-999", stickerGridView);
                packItems.add(packItem);
            }

            return packItems;
        }

        @Override
        public void onPostExecute(List<StickerPackItem> result) {
            // drop the loaded stickers if loading was cancelled
            if (cancelled)
                stickers = null;
            else
                listener.onPreviewsLoaded(result);
        }
    }

    /**
     * Only sets the flag; a running task stops at its next check.
     */
    public void cancel() {
        cancelled = true;
    }

    public interface StickerPreviewListener {
        void onPreviewsLoaded(List<StickerPackItem> stickerPreviews);
        void onStickerClick(StickerObj stickerObj, View v);
    }
}
