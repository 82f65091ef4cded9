/*
 * A RelativeLayout that wraps a ListView built from the same attributes and positions the header
 * views listed in headerViews over it. On each list scroll, each header moves to the Y of its
 * anchor row from headerAnchors when that row is visible, but never above the bottom of the header
 * before it. Scroll metrics are read from the inner list by reflection, so this container's scroll
 * indicators follow the list. The container's own state, the list's state and each header's
 * translation are saved together in one Bundle. List scroll events are forwarded to the listener
 * set through setOnScrollListener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PFPinnedHeaderListView extends RelativeLayout implements AbsListView.OnScrollListener {
    /**
     * Key for the superclass state; the list and the headers use the keys "State_ListView" and
     * "State_Header_" plus the header index.
     */
    public static final String STATE_KEY = "State_" + PFPinnedHeaderListView.class.getSimpleName();

    public final ListView listView;
    /**
     * Maps each header to the list row it follows. Keys are ordered by hashCode, so two views with
     * equal hash codes count as one key.
     */
    public Map<View, View> headerAnchors = new TreeMap<>(new Comparator<View>() {
        @Override
        public int compare(View o1, View o2) {
            return Integer.valueOf(o1.hashCode()).compareTo(o2.hashCode());
        }
    });
    /**
     * Order matters here: it sets the stacking in onScroll, the index in the state keys, and the
     * drawing order.
     */
    public List<View> headerViews = new ArrayList<View>();

    public Method computeOffsetMethod;

    public Method computeRangeMethod;

    public Method computeExtentMethod;

    /**
     * Walks up the superclass chain because getDeclaredMethod sees only methods declared on that
     * exact class, and returns null if none is found. setAccessible is needed because View
     * declares the compute methods protected.
     */
    public final Method findMethod(final String name, Class<?> cls) {
        Class<?> current = cls;
        while(current != null) {
            try {
                final Method m = current.getDeclaredMethod(name);
                m.setAccessible(true);
                return m;
            }
            catch(final NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    public AbsListView.OnScrollListener scrollListener;

    public PFPinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PFPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing the same attrs and defStyle lets list attributes from XML apply to the inner
        // list.
        listView = new ListView(context, attrs, defStyle);
        setupListView();
    }

    public final void setupListView() {
        // add listview to container
        listView.setId(R.id.SkinCarePinnedHeaderList);
        addView(listView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // This view is the list's only scroll listener, so outside listeners are chained through
        // scrollListener.
        listView.setOnScrollListener(this);

        // look up the list view's scroll metrics via reflection
        @SuppressWarnings("rawtypes")
        Class cls = listView.getClass();
        computeOffsetMethod = findMethod("computeVerticalScrollOffset", cls);
        computeRangeMethod = findMethod("computeVerticalScrollRange", cls);
        computeExtentMethod = findMethod("computeVerticalScrollExtent", cls);

        // Without this, getChildDrawingOrder is never consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public int computeVerticalScrollExtent() {
        try {
            // If findMethod returned null, invoke throws, and the catch falls back to this
            // container's own measure.
            return (Integer) computeExtentMethod.invoke(listView);
        }
        catch(final Exception e) {
            return super.computeVerticalScrollExtent();
        }
    }

    @Override
    public int computeVerticalScrollOffset() {
        try {
            return (Integer) computeOffsetMethod.invoke(listView);
        }
        catch(final Exception e) {
            return super.computeVerticalScrollOffset();
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        try {
            return (Integer) computeRangeMethod.invoke(listView);
        }
        catch(final Exception e) {
            return super.computeVerticalScrollRange();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Each entry is removed once read. A missing header key restores a translation of 0,
            // and headers are matched by index, so their order must be the same as when saved.
            super.onRestoreInstanceState(bundle.getParcelable(STATE_KEY));
            bundle.remove(STATE_KEY);
            listView.onRestoreInstanceState(bundle.getParcelable("State_ListView"));
            bundle.remove("State_ListView");

            for (int i = 0; i < headerViews.size(); i++) {
                headerViews.get(i).setTranslationY(bundle.getFloat("State_Header_" + String.valueOf(i), 0));
                bundle.remove("State_Header_" + String.valueOf(i));
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_KEY, super.onSaveInstanceState());
        bundle.putParcelable("State_ListView", listView.onSaveInstanceState());

        for (int i = 0; i < headerViews.size(); i++) {
            bundle.putFloat("State_Header_" + String.valueOf(i), headerViews.get(i).getTranslationY());
        }
        return bundle;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A running minimum that only grows. Example: header A (height 40) with its anchor at y
        // 100 goes to 100 and moves the minimum to 140; header B with its anchor at y 120 then
        // goes to max(120, 140) = 140.
        float currentHeaderTop = 0;

        for (View headerView : headerViews) {
            if (headerView.getHeight() == 0) {
                continue; // Don't bother to move header if height is 0
            }

            // A header never rises above the bottom of the header before it.
            View anchorView = headerAnchors.get(headerView);
            // Only visible list children are checked, so a header whose anchor has scrolled away
            // stays at the bottom of the previous header, or at 0 for the first.
            for (int i = 0; i < listView.getChildCount() ; i++) {
                View child = listView.getChildAt(i);

                if (child == anchorView && child.getVisibility() == View.VISIBLE) {
                    currentHeaderTop = Math.max(anchorView.getY(), currentHeaderTop);
                    break;
                }
            }

            headerView.setTranslationY(currentHeaderTop);
            currentHeaderTop += headerView.getHeight();
        }

        // Forward the scroll event to the registered listener
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forward the scroll state change to the registered listener
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }
    @Override
    public int getChildDrawingOrder(int childCount, int index) {
        //draw the list first, then the headers in reverse order
        return index == 0 ? 0 : headerViews.size() + 1 - index;
    }
    public ListView getListView() {
        return listView;
    }
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
    /**
     * The listener is stored rather than set on the list, because the list already reports to this
     * view.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }
    public void setSelection(int index) {
        listView.setSelection(index);
    }

}
