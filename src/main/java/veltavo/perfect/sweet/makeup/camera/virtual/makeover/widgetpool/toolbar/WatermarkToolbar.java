/*
 * Runs the watermark picker in the photo editor and holds the static watermark state used when
 * drawing. WatermarkAssets keeps the selected index, the enabled and force-visible flags, and a
 * one-entry bitmap cache. It also maps each list entry to the drawable to draw and places that
 * drawable at the bottom right, scaled to the canvas width. The adapter lists a "none" cell at
 * position 0 followed by thumbnails. A click saves the new index to preferences and refreshes the
 * host's preview. onCreateView inflates the layout before onActivityCreated binds the buttons, the
 * recycler view and the adapter, in that order.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

import app.colorlist.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.pf.common.utility.Bitmaps;

import checks.Preconditions2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkToolbar extends EditViewActivity.EditActivityHost {
    /**
     * Set by the back button and cleared by consumeBackHandled, so it reports one back press at a
     * time.
     */
    public boolean backHandled;
    public View contentView;
    public WatermarkViewAdapter adapter;
    public RecyclerView recyclerView;

    public static class WatermarkAssets {
        public static boolean watermarkEnabled;
        public static int selectedIndex;
        public static boolean forceVisible;

        /**
         * List order fixes the selectable index: index 0 is -1, index 1 is watermark_thumb_00 and
         * index 2 is btn_none_logo_n.
         */
        public static final List<Integer> watermarkIds =
            ImmutableList.<Integer>builder()
                .add(-1)
                .add(R.drawable.watermark_thumb_00)
                .add(R.drawable.btn_none_logo_n)
                .build();

        /**
         * Keys are the list entries and values are the drawables that are actually drawn; -1 maps
         * to -1.
         */
        public static final Map<Integer, Integer> thumbToWatermarkId = ImmutableMap.<Integer, Integer>builder()
            .put(-1, -1)
            .put(R.drawable.btn_none_logo_n, R.drawable.btn_none_logo_n)
            .put(R.drawable.watermark_thumb_00, R.drawable.watermark_live_video)
            .build();

        /**
         * Holds at most one bitmap, because loadBitmap clears it before decoding a new id.
         */
        public static final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
        /**
         * A single shared Paint, reconfigured on each shadow draw.
         */
        public static final Paint shadowPaint = new Paint();

        /**
         * Updates the in-memory index and the stored preference together.
         */
        public static void saveSelectedIndex(int index) {
            selectedIndex = index;
            PreferenceHelper.setSelectedWatermarkIndex(index);
        }

        /**
         * Reads only the preference and leaves selectedIndex unchanged.
         */
        public static int loadSelectedIndex() {
            return PreferenceHelper.getSelectedWatermarkIndex();
        }

        @DrawableRes
        public static int getSelectedDrawableRes() {
            // An index outside 0..2 throws from the list lookup; for index 0 the result is -1,
            // which isWatermarkHidden treats as hidden.
            return Preconditions2.checkNotNull(thumbToWatermarkId.get(watermarkIds.get(WatermarkAssets.selectedIndex)));
        }

        public static WatermarkDrawInfo createSelectedDrawInfo(@NonNull RectF canvas) {
            return createDrawInfo(canvas, getSelectedDrawableRes());
        }

        public static WatermarkDrawInfo createDrawInfo(@NonNull RectF canvas, @DrawableRes int watermarkId) {
            Bitmap watermarkBitmap = loadBitmap(watermarkId);
            RectF location = computePlacement(canvas, watermarkId, watermarkBitmap);
            return new WatermarkDrawInfo(watermarkId, watermarkBitmap, location);
        }

        /**
         * The scale is the canvas width times a fraction divided by the bitmap width, and margins
         * are given in bitmap pixels times that scale. For example, with a 1000-wide canvas and a
         * 200x100 bitmap, the non-logo branch gives a scale of 1.19 and a 238x119 rectangle
         * against the right edge, raised 47.6 from the bottom.
         */
        public static RectF computePlacement(@NonNull RectF canvas, @DrawableRes int watermarkId, @NonNull Bitmap watermarkBitmap) {
            RectF watermarkLocation;
            float w;
            float h;
            // The logo uses 0.12 of the canvas width with a right margin of 6 and a bottom margin
            // of 15. For the same inputs, that is a scale of 0.6, a 120x60 rectangle, and inset
            // 3.6 from the right and 9 from the bottom.
            if (watermarkId == R.drawable.btn_none_logo_n) {
                h = 0.12f;
                w = 6;
                float bottom = 15;
                watermarkLocation = new RectF();
                float scale = canvas.width() * h / watermarkBitmap.getWidth();
                float bottomOffset = bottom * scale;
                float drawWidth = watermarkBitmap.getWidth() * scale;
                float drawHeight = watermarkBitmap.getHeight() * scale;

                watermarkLocation.left = canvas.right  - drawWidth - w * scale;
                watermarkLocation.top = canvas.bottom  - drawHeight - bottomOffset;
                watermarkLocation.right = canvas.right - w * scale;
                watermarkLocation.bottom = canvas.bottom - bottomOffset;

                return watermarkLocation;
            } else {
                // All other ids use 0.238 of the width with no right margin and a bottom margin of
                // 40.
                h = 0.238f;
                w = 0;
                float bottom = 40;
                watermarkLocation = new RectF();

                float scale = canvas.width() * h / watermarkBitmap.getWidth();
                float bottomOffset = bottom * scale;
                float drawWidth = watermarkBitmap.getWidth() * scale;
                float drawHeight = watermarkBitmap.getHeight() * scale;

                watermarkLocation.left = canvas.right  - drawWidth - w * scale;
                watermarkLocation.top = canvas.bottom  - drawHeight - bottomOffset;
                watermarkLocation.right = canvas.right - w * scale;
                watermarkLocation.bottom = canvas.bottom - bottomOffset;

                return watermarkLocation;
            }
        }

        public static Bitmap loadBitmap(@DrawableRes int watermarkId) {
            // On a cache miss the whole cache is dropped first, so switching ids always decodes
            // again.
            if (!bitmapCache.containsKey(watermarkId)) {
                bitmapCache.clear();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoded bitmap is requested as mutable.
                options.inMutable = true;
                Bitmap tmp = BitmapFactory.decodeResource(Globals.getInstance().getResources(), watermarkId, options);
                if (watermarkId == R.drawable.btn_none_logo_n) {
                    Bitmap bitmap = Bitmaps.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    RectF out = new RectF(0, 0, tmp.getWidth(), tmp.getHeight());
                    // The radius is proportional to the width; a 154-wide bitmap gives 98, and the
                    // circle is drawn with half of that, 49.
                    float radius = tmp.getWidth() / 154f * 98;

                    Paint paint = shadowPaint;
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setColor(Color.BLACK);
                    // An alpha of 63 out of 255 gives a faint black disc beneath the logo.
                    paint.setAlpha(63);

                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawCircle(out.centerX(), out.centerY(), radius / 2.0f, paint);
                    // The logo is drawn after the disc so it sits on top, at the same size as the
                    // source.
                    canvas.drawBitmap(tmp, null, out, null);

                    bitmapCache.put(watermarkId, bitmap);
                } else {
                    bitmapCache.put(watermarkId, tmp);
                }
            }
            return bitmapCache.get(watermarkId);
        }

        public static boolean isWatermarkVisible() {
            return forceVisible || isWatermarkHidden();
        }

        public static boolean isWatermarkHidden() {
            return !watermarkEnabled || getSelectedDrawableRes() == -1 || !PreferenceHelper.isPhotoWatermarkSwitchOn();
        }

        public static void setEnabled(boolean flag) {
            watermarkEnabled = flag;
        }

        public static void setForceVisible(boolean flag) {
            forceVisible = flag;
        }

        /**
         * Clears the cache and both flags but keeps selectedIndex.
         */
        public static void reset() {
            bitmapCache.clear();
            watermarkEnabled = false;
            forceVisible = false;
        }

        public static void drawWatermark(Canvas canvas, RectF location, @DrawableRes int watermarkId) {
            // The given location acts as the canvas for placement, so the watermark is fitted into
            // that rectangle and not into the whole canvas.
            WatermarkDrawInfo info = createDrawInfo(location, watermarkId);
            canvas.drawBitmap(info.bitmap, null, info.bounds, null);
        }

        public static RectF placeThumbnail(@NonNull RectF canvas) {
            // Uses the thumbnail drawable directly, so it always takes the non-logo placement
            // branch.
            return placeWatermark(canvas, R.drawable.watermark_thumb_00);
        }

        public static RectF placeWatermark(@NonNull RectF canvas, @DrawableRes int watermarkId) {
            return computePlacement(canvas, watermarkId, loadBitmap(watermarkId));
        }

        public static boolean isLogoMode() {
            // Index 2 is the btn_none_logo_n entry of watermarkIds.
            return 2 == selectedIndex;
        }

        public static final class WatermarkDrawInfo {
            public final @DrawableRes int drawableRes;
            public final Bitmap bitmap;
            public final RectF bounds;

            public WatermarkDrawInfo(int drawableRes, Bitmap bitmap, RectF bounds) {
                this.drawableRes = drawableRes;
                this.bitmap = bitmap;
                this.bounds = bounds;
            }
        }

        public static List<Integer> getWatermarkIds() {
            return watermarkIds;
        }
    }

    public static class WatermarkViewAdapter extends RecyclerView.Adapter<WatermarkViewAdapter.WatermarkViewHolder> {
        public final EditViewActivity.EditActivityHost host;
        public final List<Integer> items;

        /**
         * Static, so every adapter instance shares one selected position.
         */
        public static int selectedPosition;

        public WatermarkViewAdapter(EditViewActivity.EditActivityHost host) {
            this.host = host;
            this.items = WatermarkAssets.getWatermarkIds();

            // Only the adapter's position is loaded from preferences here;
            // WatermarkAssets.selectedIndex is set only through saveSelectedIndex.
            selectedPosition = WatermarkAssets.loadSelectedIndex();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<WatermarkViewHolder> {
            NONE {
                @Override
                public WatermarkViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_item_watermark_none, parent, false);
                    return new WatermarkViewHolder(view);
                }
            },
            WATERMARK {
                @Override
                public WatermarkViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_item_watermark, parent, false);
                    return new WatermarkViewHolder(view);
                }
            }
        }

        public static int getSelectedPosition() {
            return selectedPosition;
        }

        public final void setSelected(int position) {
            selectedPosition = position;
            WatermarkAssets.saveSelectedIndex(selectedPosition);
            refreshEditor();
        }

        public final void refreshEditor() {
            host.getPreviewController().refresh();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public WatermarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is an enum ordinal produced by getItemViewType, so it indexes
            // ViewType.values() directly.
            return ViewType.values()[viewType].createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the "none" cell with its own layout; every other position shows a
            // thumbnail.
            if (position == 0) {
                return ViewType.NONE.ordinal();
            } else {
                return ViewType.WATERMARK.ordinal();
            }
        }

        @Override
        public void onBindViewHolder(WatermarkViewHolder holder, int position) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the already-selected cell does nothing, so preferences are not
                    // rewritten and the preview is not refreshed.
                    if (getSelectedPosition() == position) {
                        return;
                    }
                    setSelected(position);
                    // Rebinds every cell so that updateSelection moves the highlight to the new
                    // position.
                    notifyDataSetChanged();
                }
            };

            holder.itemView.setOnClickListener(wrapClick(listener));
            holder.updateSelection(position);

            // The "none" cell has no thumbnail to set.
            if (position == 0) return;

            @DrawableRes int thumb = items.get(position);
            holder.setThumbResource(thumb);
        }

        public final View.OnClickListener wrapClick(View.OnClickListener listener) {
            // Clicks pass through the host's click guard before reaching the listener.
            return host.getClickGuard().wrap(listener);
        }

        public static class WatermarkViewHolder extends RecyclerView.ViewHolder {
            public final ImageView thumb;

            public WatermarkViewHolder(View view) {
                super(view);
                thumb = view.findViewById(R.id.watermarkThumb);
            }

            public void updateSelection(int position) {
                if (position == getSelectedPosition()) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }

            public void setThumbResource(int resId) {
                thumb.setImageResource(resId);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because findView needs getView() to be non-null.
        bindButtons();
        bindRecyclerView();
        setupAdapter();
    }

    public final void bindButtons() {
        View backBtn = findView(R.id.watermarkToolBarBackBtn);
        View saveBtn = findView(R.id.watermarkToolBarSaveBtn);
        View closeBtn = findView(R.id.watermarkToolBarCloseBtn);

        backBtn. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the back press so that code handling the back press can
                // tell it came from this button through consumeBackHandled.
                backHandled = true;
                pressBack();
            }
        });
        // Save and close go through the click guard; the back button does not.
        saveBtn.  setOnClickListener(getClickGuard().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEdits();
            }
        }));
        closeBtn. setOnClickListener(getClickGuard().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeToolbar();
            }
        }));
    }

    public final void bindRecyclerView() {
        recyclerView = findView(R.id.watermarkRecyclerView);
    }

    public final void setupAdapter() {
        adapter = new WatermarkViewAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public final void pressBack() {
        getEditViewActivity().onBackPressed();
    }

    public final void closeToolbar() {
        getEditViewActivity().closeBottomToolbar();
    }

    public final void saveEdits() {
        getEditViewActivity().saveImage();
    }

    public final void dismiss() {
        closeToolbar();
    }

    public final <V extends View> V findView(@IdRes int id) {
        // Throws if the view has not been created yet or has been destroyed.
        return Preconditions2.checkNotNull(getView()).findViewById(id);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.toolbar_watermark, container, false);
        return contentView;
    }

    public final boolean consumeBackHandled() {
        // Returns true only once per back-button click, then resets the flag.
        if (backHandled) {
            backHandled = false;
            return true;
        }
        return false;
    }
}
