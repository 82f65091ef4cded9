/*
 * Shared base for menu popups that present an androidx MenuBuilder as a list. It supplies default
 * MenuPresenter behaviour: no action-view expansion, id 0 and an empty initForMenu. Item clicks
 * are routed back to the menu through onItemClick. The static helpers measure the widest item up
 * to a cap, test for visible icons, and unwrap a header-wrapped adapter to its MenuAdapter.
 * Subclasses implement the anchor, offset, gravity, menu and dismiss setters and the ListPopup
 * show and dismiss calls. Epicenter bounds are only stored here for subclasses to read.
 */
package app.menu.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;

public abstract class BaseMenuPopup implements ListPopup, MenuPresenter, AdapterView.OnItemClickListener {

    public Rect epicenterBounds;

    // Returns the widest measured item width, capped at maxAllowedWidth.
    public static int measureContentWidth(ListAdapter adapter, ViewGroup parent, Context context, int maxAllowedWidth) {
        // UNSPECIFIED specs, so each item reports its natural width with no limit from the
        // parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // itemView is passed back to getView as the recycled view. It is dropped whenever the view
        // type changes, so the adapter never receives a view of the wrong type.
        int itemType = 0;
        int count = adapter.getCount();
        int maxWidth = 0;
        View itemView = null;
        for (int position = 0; ; position++) {
            // An empty adapter returns 0.
            if (position >= count) {
                return maxWidth;
            }
            int positionType = adapter.getItemViewType(position);
            if (positionType != itemType) {
                itemView = null;
                itemType = positionType;
            }
            if (parent == null) {
                // A FrameLayout is created once, when no parent is given, so getView has a parent
                // for its layout params.
                parent = new FrameLayout(context);
            }
            itemView = adapter.getView(position, itemView, parent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            // Stops early once an item reaches the cap. With cap 300 and widths 120 then 310, the
            // result is 300; with widths 120 then 200, it is 200.
            if (itemWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            }
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
    }

    public static boolean hasIconItems(final MenuBuilder pMenu) {

        final int count = pMenu.size();

        for (int i = 0; i < count; i++) {

            final MenuItem item = pMenu.getItem(i);

            // Hidden items are ignored. The loop returns true at the first visible item with an
            // icon.
            if (item.isVisible() && item.getIcon() != null) {

                return true;

            }

        }

        return false;
    }

    public static MenuAdapter unwrapAdapter(final ListAdapter pListAdapter) {
        // Throws ClassCastException if the adapter, wrapped or not, is not a MenuAdapter.
        return pListAdapter instanceof HeaderViewListAdapter ? (MenuAdapter) ((HeaderViewListAdapter) pListAdapter).getWrappedAdapter() : (MenuAdapter) pListAdapter;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        // Returning false tells the menu this presenter did not handle the expand; collapse below
        // does the same.
        return false;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public void initForMenu(@NonNull Context context, @Nullable MenuBuilder menu) {
    }

    public boolean isOverflowAllowed() {
        // Controls the flag value passed to performItemAction in onItemClick.
        return true;
    }

    public Rect getEpicenterBounds() {
        return this.epicenterBounds;
    }

    public abstract void setAnchorView(View anchor);

    public void setEpicenterBounds(Rect bounds) {
        this.epicenterBounds = bounds;
    }

    public abstract void setForceShowIcon(boolean forceShowIcon);

    public abstract void setGravity(int gravity);

    public abstract void setHorizontalOffset(int offset);

    public abstract void setMenu(MenuBuilder menu);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setOptionEnabled(boolean enabled);

    public abstract void setVerticalOffset(int offset);

    @Override
    public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId) {

        // The item is read from this outer adapter, so positions count any header rows a
        // HeaderViewListAdapter adds.
        final ListAdapter ladp = (ListAdapter) pParent.getAdapter();
        final MenuAdapter madp = unwrapAdapter(ladp);

        // Passes flag 0 when overflow is allowed and 4 otherwise, with this popup as the
        // presenter.
        madp.getAdapterMenu().performItemAction((MenuItem) ladp.getItem(pPosition), BaseMenuPopup.this, isOverflowAllowed() ? 0 : 4);

    }
}
