package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * A post list with ad slots (AdPost rows) among its posts. It remembers the slots whose ad was
 * asked for (so each is asked once a visit) and the ad views made for slots; the page resets the
 * asked slots when it shows again and drops the views when its tab changes. The ads service of
 * this build serves no ad, so no slot gets filled.
 */
public abstract class BaseAdPostListAdapter extends PfBasePostListAdapter {
    /** Slot positions whose ad was asked for. */
    public final Set<Integer> pendingAdSlots = new HashSet<>();
    /** Ad views by slot position. */
    public final SparseArray<View> adViews = new SparseArray<>();
    /** Whether the slots ask for ads at all (off on low-memory devices). */
    public boolean adsEnabled = true;

    public BaseAdPostListAdapter(Activity activity, @Nullable ViewGroup parentView, int layoutId, @Nullable String cacheKey,
                                 @Nullable PostAdapterListener listener, boolean sync) {
        super(activity, parentView, layoutId, cacheKey, listener, sync);
    }

    /** The slots may ask for their ads again. */
    public void resetAdPending() {
        pendingAdSlots.clear();
    }

    /** Drops the ad views; slots make new ones when shown again. */
    public void clearAdViews() {
        adViews.clear();
        pendingAdSlots.clear();
    }
}
