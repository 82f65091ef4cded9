/*
 * ViewPager adapter over a mutable list of StickerPackItem pages whose views are built elsewhere;
 * instantiateItem only attaches the stored view and fills it. Pages whose id is not "-999" and
 * whose pack is not downloaded get their download widgets bound and tagged. The other pages have
 * each sticker image loaded from the StickerObj tag on its child. Pages are edited by index
 * through insertPages, removeAt and replacePage, and highlightSticker and unhighlightStickers
 * change sticker backgrounds on one page, using ChildIterator to walk the two-level child tree.
 */
package app.sticker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.you.database.StickerPackObj;
import com.torletro.you.sticker.StickerObj;
import com.torletro.you.utility.LoadImageUtils;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.ViewIds;

public class StickerPreviewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    public List<StickerPackItem> pages;
    public boolean wrapAround;

    public Activity activity;

    public StickerPreviewPagerAdapter(Activity activity, List<StickerPackItem> pages, boolean wrapAround) {
        // The caller's list is stored as given, so edits made here and by the caller affect each
        // other.
        this.pages = pages;
        this.wrapAround = wrapAround;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerPackItem pageItem = getPageAt(position);
        StickerPackObj pack = pageItem.getPack();
        View view = pageItem.getView();

        // Plain views are detached from any previous parent before being added, since a view can
        // have only one parent.
        if (!(view instanceof ViewGroup)) {
            detachFromParent(view);
            container.addView(view);
            return view;

        } else {
            ViewGroup viewRoot = (ViewGroup) view;
            // A group that is already attached anywhere is returned without being added again.
            if (viewRoot.getParent() == null) {
                container.addView(viewRoot);
            }
            // The "-999" test comes first, so pack is not read on that page.
            if (!pageItem.getId().equals("-999") && !pack.isDownloaded()) {

                ImageView imgView = (ImageView) viewRoot.findViewById(ViewIds.downloadPackImageView);
                TextView textView = (TextView) viewRoot.findViewById(ViewIds.downloadPackNameView);
                ProgressBar pb = (ProgressBar) viewRoot.findViewById(ViewIds.downloadStickerProgress);
                TextView errorText = (TextView) viewRoot.findViewById(ViewIds.errorText);
                Button downloadBtn = (Button) viewRoot.findViewById(ViewIds.btnDownload);
                LoadImageUtils.loadPackImage(this.activity, pack, imgView,
                        false, true);
                textView.setText(pack.getName());

                // Tags embed the pack id, e.g. pack 42 gives progressBar_42 and downloadBtn_42.
                pb.setTag("progressBar_" + pack.getPackId());
                downloadBtn.setTag("downloadBtn_" + pack.getPackId());
                downloadBtn.setTag("downloadBtn_" + pack.getPackId());
                errorText.setTag("downloadFailWarning_" + pack.getPackId());

            } else {
                // Only children whose tag is a StickerObj get an image; next() can return null,
                // hence the check.
                ChildIterator stickers = new ChildIterator(viewRoot);
                while (stickers.hasNext()) {
                    View childView = stickers.next();
                    if (childView != null) {
                        if (childView.getTag() instanceof StickerObj) {
                            StickerObj stickerObj = (StickerObj) childView.getTag();
                            LoadImageUtils.loadStickerImage(this.activity, stickerObj, true,
                                    (ImageView) childView, false);
                        }
                    }
                }
            }

            return viewRoot;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // -2 means "position none": pages are always recreated on change
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    public void insertPages(int index, List<StickerPackItem> pagesToAdd) {
        pages.addAll(index, pagesToAdd);
    }

    public void clearPages() {
        pages.clear();
    }

    public StickerPackItem getPageItem(int index) {
        return pages.get(index);
    }

    /**
     * The id must parse as a long, e.g. "-999" gives -999; other text throws
     * NumberFormatException.
     */
    public long getPackId(int index) {
        return Long.parseLong(pages.get(index).getId());
    }

    public boolean isWrapAround() {
        return wrapAround;
    }

    /**
     * Matches by id via isSameAs, so every page built with the same id counts.
     */
    public int countOccurrences(StickerPackItem packItem) {
        int count = 0;
        for (int i = 0; i < pages.size(); ++i) {
            if (pages.get(i).isSameAs(packItem)) {
                ++count;
            }
        }
        return count;
    }

    public StickerPackItem getPageAt(int index) {
        return pages.get(index);
    }

    public void removeAt(int index) {
        // The view is detached first so it can be attached again later without a parent conflict.
        detachFromParent(pages.get(index).getView());
        pages.remove(index);
    }

    /**
     * Example: pages [A,B,C] with replacePage(1, [X,Y]) become [A,X,Y,C], and the pager then
     * rebuilds its pages.
     */
    public synchronized void replacePage(int index, List<StickerPackItem> newPages) {
        removeAt(index);
        insertPages(index, newPages);
        notifyDataSetChanged();
    }

    public void detachFromParent(View view) {
        // getParent returns a ViewParent, which is not always a ViewGroup.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }

    // Highlights the given sticker on the page at the specified index
    public void highlightSticker(int index, StickerObj sticker) {
        // We can have a ViewGroup or a View
        if (!(getPageAt(index).getView() instanceof ViewGroup)) {
            return;
        }

        ViewGroup view = (ViewGroup)getPageAt(index).getView();

        ChildIterator stickers = new ChildIterator(view);
        while (stickers.hasNext()) {
            View child = stickers.next();
            // Tags are compared by identity, so sticker must be the same object that was stored as
            // the child's tag.
            if (child.getTag() == sticker) {
                child.setBackgroundResource(
                        DrawableIds.u_bg_border_sticker_preview
                );
            } else {
                clearBackground(child);
            }
        }
    }

    public final void clearBackground(View view) {
        view.setBackground(null);
    }

    public void unhighlightStickers(int index, StickerObj sticker) {
        // We can have a ViewGroup or a View
        if (!(getPageAt(index).getView() instanceof ViewGroup)) {
            return;
        }

        StickerPackObj pack = getPageAt(index).getPack();

        // Pages that show download widgets instead of stickers are left alone, as are pages whose
        // first child is not a group.
        if (!getPageAt(index).getId().equals("-999") &&
                !pack.isDownloaded()) {
            return;
        }

        ViewGroup view = (ViewGroup)getPageAt(index).getView();

        if (!ChildIterator.hasNestedGroups(view)) {
            return;
        }

        ChildIterator stickers = new ChildIterator(view);
        while (stickers.hasNext()) {
            View child = stickers.next();
            // The matching sticker keeps its background, and all other children are cleared.
            if (child.getTag() == sticker) {
                continue;
            }

            clearBackground(child);
        }
    }

    // Walks the children of each child group of the root in turn
    public static class ChildIterator {
        /**
         * The top-level child count is read once, so children added to or removed from root during
         * a walk are not seen.
         */
        public ViewGroup root;
        public ViewGroup current;
        public final int childCount;
        public int childIndex = 0;
        public int index = 0;
        public int currentCount = 0;
        public ChildIterator(ViewGroup root) {
            this.root = root;
            this.childCount = root.getChildCount();
            // With no children, current stays null, so the iterator is done at once.
            // Example: an empty root yields nothing.
            if (childCount == 0) {
                return;
            }
            // cache current child
            if (root.getChildAt(childIndex) instanceof ViewGroup) {
                current = (ViewGroup) root.getChildAt(childIndex);
            } else {
                current = null;
            }
            currentCount = current != null ? current.getChildCount() : 0;
        }
        public static boolean hasNestedGroups(ViewGroup v) {
            // Only the first child is checked; with no children, getChildAt returns null, giving
            // false.
            if (v.getChildAt(0) instanceof ViewGroup) {
                return true;
            }

            return false;
        }
        public boolean isDone() {
            if (current == null) return true;
            // Done when the walk is at the last top-level group and its index has reached
            // currentCount. Example: two groups of four children yield eight views, all of the
            // first group and then all of the second.
            return !(childCount != childIndex + 1 || currentCount != index);
        }
        public boolean hasNext() {
            return !isDone();
        }
        public View next() {
            if (current == null) return null;
            if (index < currentCount) {
                // Return the next child of the current group
                return current.getChildAt(index++);
            }
            // Move to next child
            index = 0;
            ++childIndex;
            // Each top-level child after the first must be a ViewGroup, or this cast throws
            // ClassCastException.
            current = (ViewGroup)root.getChildAt(childIndex);
            return current.getChildAt(index++);
        }
    }
}
