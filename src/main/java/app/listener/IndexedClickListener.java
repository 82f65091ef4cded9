/*
 * Turns a view click into a callback call that also carries the position fixed at construction.
 */
package app.listener;

import android.view.View;

import androidx.annotation.NonNull;

public final class IndexedClickListener implements View.OnClickListener {
    public final int position;
    public final OnItemClickCallback callback;

    public IndexedClickListener(@NonNull OnItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Passes the stored position as the id argument, together with the clicked view.
        callback.onItemClick(position, v);
    }

    public interface OnItemClickCallback {
        void onItemClick(int id, View v);
    }
}
