/*
 * Handles a tap on the cabinet shown for room SKUs. It prepares the fragment for broadcast and
 * reports the click to the page launcher with no URL under "Broadcast_Room". It then hides the
 * promotion overlay and selects the cabinet host item that matches the cabinet's current child
 * index.
 */
package app.daltarex.pages.live.fragment;

import android.view.View;

public class BroadcastActionClickListener implements View.OnClickListener
{
    public final LiveInfoResponseCallback callback;

    public BroadcastActionClickListener(LiveInfoResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        ReplayFragment.prepareBroadcast(callback.fragment);
        callback.fragment.pageLauncher.handleClick(v, null, "Broadcast_Room");
        ReplayFragment.hidePromotionOverlay(callback.fragment);
        ReplayFragment.getCabinetHost(callback.fragment).selectItem(
                ReplayFragment.getPromotionCabinet(callback.fragment).getCurrentChildIndex()
        );
    }
}
