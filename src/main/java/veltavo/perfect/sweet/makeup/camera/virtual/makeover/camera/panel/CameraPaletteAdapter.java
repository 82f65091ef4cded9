/*
 * Drives the camera's horizontal colour-palette list through a family of RecyclerView adapters
 * built on HeaderColorAdapter. The base class reads layout flags from the launching Activity's
 * intent, adds consultation serial labels, forwards row touches and offers several alias methods
 * that the panels call. Nested subclasses each handle one makeup feature: lipstick and lip art,
 * hair dye, eyelashes, eye shadow and face contour. Each subclass pairs a ViewType enum with a
 * fetchItemState override: the enum's ordinals are the row types returned by getItemViewType and
 * its constants create the holders, while fetchItemState asynchronously builds the ColorItemData
 * that bindState later draws. The static videoLayout and largeLayout flags and the static
 * EditingViewBase.taskContext are shared by every adapter and every enum factory. The eye-shadow
 * and face-contour setItems2 overrides insert a PALETTE title row before each palette's
 * sub-palette rows.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.colorlist.SelectableAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageBridge;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import java.util.Map;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.LiveEyelashesPaletteAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes.EyelashesPaletteAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour.FaceContourPaletteAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick.LipstickPaletteAdapter;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import app.cache.KeyedCache;
import chooser.ColorChooser;
import app.colorpalette.ColorStore;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.content.SkuDownloader;
import executor.AppSchedulers;
import cache.CacheInitializer;
import app.imagecache.PeltaRelCache;
import f00.BlankDrawable;
import peltarel.PatternIdUtils;
import peltarel.PatternTwoColorDrawable;
import peltarel.TwoColorDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.store.LipArtHelper;
import rx.SingleObservers;
import palette.EditingViewBase;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter.ViewHolderFactory;
import app.colorlist.SkuItemAdapter;
import app.colorlist.SkuItemAdapter.EditingItem;
import app.colorlist.SkuItemAdapter.ItemViewHolder;
import app.colorlist.ColorItemAdapter;
import app.colorlist.ColorItemAdapter.ColorItemData;
import app.colorlist.ColorItemAdapter.ColorItemWrapper;
import app.colorlist.ColorItemAdapter.ColorViewHolder;
import makeup.pattern.PatternData;
import preload.ResourcePreloader;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import schedulers.SchedulerProvider;
import app.editflow.ScrollHelper;
import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.util.ViewSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Items are ColorItemWrapper, holders are ColorViewHolder and the asynchronously loaded row state
 * is ColorItemData. Every subclass except LivePaletteSimpleAdapter gives positions where
 * isNonHeaderAt returns true the NONE row type, so those rows use the "none" layouts.
 */
public class CameraPaletteAdapter extends HeaderColorAdapter<ColorItemWrapper, ColorViewHolder, ColorItemData> {
    /**
     * Static, so every constructor overwrites it and the ViewType factories read it without an
     * adapter reference; the most recently constructed adapter decides the layout for all of them.
     */
    public static boolean videoLayout;
    /**
     * Static like videoLayout and set by the same constructor; the hair-dye ViewType factories
     * read it to choose their large layouts.
     */
    public static boolean largeLayout;
    /**
     * Set from the light-theme intent flag; while true, onBindViewHolder tints every row's icon
     * white.
     */
    public boolean whiteTextEnabled;
    /**
     * Never null, because setRefreshListener turns null into a no-op; the base setItems2 runs it
     * once the new items are in place.
     */
    public Runnable refreshListener = Runnables.doNothing();

    /**
     * All flags come from the Activity's intent at construction time. Example: liveMode false, no
     * meeting intent and no meeting in progress, but the large-layout intent set, gives
     * largeLayout true and therefore videoLayout true as well.
     */
    public CameraPaletteAdapter(Activity act, List<? extends ViewHolderFactory<ColorViewHolder>> viewTypes, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
        super(act, viewTypes);
        boolean isMeetingMode = CameraCtrl.isMeetingIntent(act.getIntent());
        largeLayout = CameraCtrl.isLargeLayoutIntent(act.getIntent());
        videoLayout = liveMode || isMeetingMode || VideoConsultationUtility.isInMeeting() || largeLayout;
        whiteTextEnabled = CameraCtrl.isLightThemeIntent(act.getIntent());
        // A static field: background loads in fetchItemState, loadSkuVariants and bindLipArt read
        // it, so each adapter constructed replaces the context used by all adapters.
        EditingViewBase.taskContext = task;
    }

    @Override
    public void setItems2(Iterable<SkuUnit2.PaletteItem> paletteItems) {
        super.setItems2(paletteItems);
        refreshListener.run();
    }

    /**
     * The serial label is decided on every bind from VideoConsultationUtility.isInMeeting, so rows
     * bound after a meeting starts or ends follow the current state.
     */
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (VideoConsultationUtility.isInMeeting()) {
            // During a meeting the serial label gets a fixed size from R.dimen.t9dp and a bold
            // typeface, and it is made visible.
            holder.setSerialTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.t9dp));
            holder.setSerialVisibility(View.VISIBLE);
            holder.setSerialTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.setSerialVisibility(View.GONE);
        }

        // This branch has no else: rows are tinted only when the flag is set, and the flag is
        // fixed for the adapter's lifetime.
        if (whiteTextEnabled) {
            holder.setIconColor(ResourceUtils.getColor(R.color.white));
        }
    }

    @NonNull
    @Override
    public Single<ColorItemData> fetchItemState(int position) {
        return ColorItemAdapter.loadColorsObservable(getItem(position))
                .map(p -> createItemData(position, p));
    }

    public static boolean isVideoLayout() {
        return videoLayout;
    }

    public static boolean isLargeLayout() {
        return largeLayout;
    }

    /**
     * Pairs the loaded colours with whatever item sits at the position when the map step runs.
     */
    private ColorItemData createItemData(int position, List<YMKPrimitiveData.ColorData> p) throws Exception {
        return new ColorItemData(position, getItem(position), p);
    }

    @Override
    public ColorItemWrapper createItem(SkuUnit2.PaletteItem paletteItem) {
        return new ColorItemWrapper(paletteItem);
    }

    // ---- what the camera panels ask of their palette list ----

    /** Touches on the rows go here first (a consultation participant who is not the advisor cannot pick). */
    @Nullable
    public View.OnTouchListener itemTouchListener;
    /**
     * Stores the listener that onViewAttachedToWindow installs on each row as the row attaches;
     * passing null removes the interception from rows attached afterwards.
     */
    public void setOnItemTouchListener(@Nullable View.OnTouchListener listener) {
        itemTouchListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ColorViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Done on each attach rather than in onBindViewHolder, so a recycled row always gets the
        // current listener, including null.
        holder.itemView.setOnTouchListener(itemTouchListener);
    }

    /**
     * Same result as hasSelectedItem and hasValidSelection; all three return hasSelection.
     */
    public boolean hasSelectedPalette() {
        return hasSelection();
    }

    /** The first colour after the list's NONE entry, or -1 when the list has no colour. */
    public int getDefaultPalettePosition() {
        // Position 0 is the NONE entry. Example: with only that entry (count 1) the result is -1;
        // with five rows it is 1.
        return getItemCount() > 1 ? 1 : -1;
    }

    /** A consultation's product answers (price, stock) by SKU item: the rows offer them (setProductData). */
    public void setSkuItemResponses(@Nullable Map<String, QueryProductBySkuResponse> responses, MessageBridge bridge,
                                    NetworkTaskHelper.NetworkTaskContext taskContext) {
        // A null map is replaced by an empty one, so setProductData always receives a map; the
        // full notify then rebinds every row with the new answers.
        setProductData(responses != null ? responses : java.util.Collections.<String, QueryProductBySkuResponse>emptyMap(), bridge, taskContext);
        notifyDataSetChanged();
    }

    /**
     * Order: the product map is emptied first, then preselect mode is switched off, then every row
     * is redrawn without product data.
     */
    public void clearSkuItemResponses() {
        productMap = java.util.Collections.emptyMap();
        disablePreselectMode();
        notifyDataSetChanged();
    }

    /**
     * Forwards to the PaletteItem overload of indexOfSku. The eye-shadow and face-contour
     * subclasses add a separate String overload that matches palette guids.
     */
    public int indexOf(SkuUnit2.PaletteItem palette) {
        return indexOfSku(palette);
    }

    /**
     * Linear scan that returns the first match. TextUtils.equals treats two nulls as equal, so a
     * null guid matches a row whose palette item has a null guid. The result is -1 when nothing
     * matches.
     */
    public int indexOfGuid(@Nullable String guid) {
        for (int i = 0; i < getItemCount(); i++) {
            if (TextUtils.equals(getItem(i).getPaletteItem().getGuid(), guid)) {
                return i;
            }
        }
        return -1;
    }

    /** The patterns offered with the unit's palette (the SKU's variants). */
    @androidx.annotation.WorkerThread
    public List<SkuUnit2.PatternItem> loadSkuVariants(SkuUnit2 unit) {
        return unit.getPatterns();
    }

    public boolean hasSelectedItem() {
        return hasSelection();
    }

    /** The click action of a row type (the panels' names for setClickAction). */
    public void setOnItemClickListener(int viewType, @Nullable SelectableAdapter.ClickPredicate action) {
        // setOnItemClickListener, setListener and setItemClickListener are interchangeable; each
        // replaces the click action for one row type through setClickAction.
        setClickAction(viewType, action);
    }

    public void setListener(int viewType, @Nullable SelectableAdapter.ClickPredicate action) {
        setClickAction(viewType, action);
    }

    public void setItemClickListener(int viewType, @Nullable SelectableAdapter.ClickPredicate action) {
        setClickAction(viewType, action);
    }

    /** The selected row is a SKU's palette (not one of the built-in ones). */
    public boolean isSkuPalette() {
        // Short-circuits: with no selection it returns false without calling getSelectedItem. A
        // selection counts as a SKU palette when its SKU metadata is not a "perfect" SKU according
        // to SkuManager2.isPerfectSku.
        return hasSelection() && !SkuManager2.isPerfectSku(getSelectedItem().getPaletteItem().getSkuInfo().getMetadata());
    }

    public boolean hasValidSelection() {
        return hasSelection();
    }

    public int getDefaultPosition() {
        // Alias kept for panels; same value as getDefaultPalettePosition.
        return getDefaultPalettePosition();
    }

    public void select(int position) {
        // select, setSelection and selectItem all forward the position unchanged to
        // setSelectedPosition.
        setSelectedPosition(position);
    }

    public void setSelection(int position) {
        setSelectedPosition(position);
    }

    public void selectItem(int position) {
        setSelectedPosition(position);
    }

    public Runnable getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(@Nullable Runnable refreshListener) {
        // Null becomes Runnables.doNothing(), so the setItems2 overrides can run the listener
        // without a null check.
        this.refreshListener = (refreshListener == null) ? Runnables.doNothing() : refreshListener;
    }

    /**
     * Two row types, NONE and COLOR. The factory list is the enum's values in declaration order,
     * matching the ordinals that getItemViewType returns.
     */
    public static class LivePaletteAdapter extends CameraPaletteAdapter {
        public LivePaletteAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, Arrays.asList(ViewType.values()), liveMode, task);
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions get NONE and every other row gets COLOR.
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
            NONE() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // The static video flag is read when the holder is created, so holders created
                    // before a later adapter changes the flag keep the layout they were inflated
                    // with.
                    return new ColorViewHolder(inflater.inflate(isVideoLayout() ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            COLOR() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder((inflater.inflate(isVideoLayout() ? R.layout.item_color_video : R.layout.item_color_camera, parent, false)));
                }
            }
        }
    }

    /**
     * Every position gets COLOR, including positions the other adapters treat as the NONE entry.
     */
    public static final class LivePaletteSimpleAdapter extends CameraPaletteAdapter.LivePaletteAdapter {
        public LivePaletteSimpleAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, liveMode, task);
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.COLOR.ordinal();
        }

        @Override
        public void setItems2(Iterable<SkuUnit2.PaletteItem> paletteItems) {
            // Fills the items through refreshItems (no header row) instead of the parent path, then still runs
            // the refresh listener.
            refreshItems(paletteItems);
            getRefreshListener().run();
        }
    }

    /**
     * Adds a shop icon that is shown only on the selected row, only once resources are preloaded
     * and only when the row's SKU template is the perfect-SKU metadata.
     */
    public static class LivePaletteShopAdapter extends CameraPaletteAdapter.LivePaletteAdapter {

        public LivePaletteShopAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, liveMode, task);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            View shopView = holder.itemView.findViewById(R.id.shopView);
            // Layouts without a shopView are left as the parent bound them.
            if (shopView == null) {
                return;
            }
            // The template test uses ==, so only the very object held in
            // SkuManager2.perfectSkuMetadata counts as a match. Example: a selected, preloaded row
            // with a different template object keeps the icon GONE.
            shopView.setVisibility(ResourcePreloader.isPreloaded()
                    && (getItem(position).getPaletteItem().getSkuTemplate() == SkuManager2.perfectSkuMetadata)
                    && isSelectedPosition(position)
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Declares six row types. This class's own getItemViewType yields only NONE and COLOR;
     * LiveLipstickAdapter picks the lip-art and divider types.
     */
    public static class LivePaletteExAdapter extends CameraPaletteAdapter {

        public LivePaletteExAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, Arrays.asList(ViewType.values()), liveMode, task);
        }

        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
            NONE() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder(inflater.inflate(isVideoLayout() ? R.layout.item_color_none_ex_video : R.layout.item_color_none_ex_camera, parent, false));
                }
            },
            COLOR() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder((inflater.inflate(isVideoLayout() ? R.layout.item_color_ex_video : R.layout.item_color_ex_camera, parent, false)));
                }
            },
            /**
             * The four feature layouts (LIP_ART, INPLACE_LIP_ART, DEFAULT_LIP_ART, DIVIDER) do not
             * depend on the video flag, unlike NONE and COLOR.
             */
            LIP_ART() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder((inflater.inflate(R.layout.item_color_feature_lip_art, parent, false)));
                }
            },
            INPLACE_LIP_ART() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder((inflater.inflate(R.layout.item_color_feature_inplace_lip_art, parent, false)));
                }
            },
            DEFAULT_LIP_ART() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder((inflater.inflate(R.layout.item_color_feature_default_lip_art, parent, false)));
                }
            },
            DIVIDER() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder((inflater.inflate(R.layout.item_color_feature_divider, parent, false)));
                }
            },
        }
    }

    /**
     * Mixes lipstick colour rows with lip-art rows and divider rows. It draws pattern images
     * through a cache keyed by pattern name and can add a preview bitmap to the rows.
     */
    public static class LiveLipstickAdapter extends CameraPaletteAdapter.LivePaletteExAdapter {
        /**
         * A Guava LoadingCache built with no size or expiry limit. Its loader is loadPatternParams
         * bound to the constructor's task context; setLipstickTexture empties it and refreshBitmap
         * reloads a single entry.
         */
        public final LoadingCache<String, PatternData.PatternParams> bitmapCache;
        /**
         * onBindViewHolder copies it into each bound palette item. When it is not empty, it also
         * makes colour rows update their shop icon through bindShopView.
         */
        public String previewPath = "";
        /**
         * Passed to LipstickPaletteAdapter.bindPaletteImage on each state bind; setPaletteData
         * stores null here when the preview download failed.
         */
        public Bitmap previewBitmap;

        /** The palette shown with the holographic texture, and the lipstick texture the rows show. */
        public String holographicPaletteGuid = "";
        /**
         * textureName and textureId are only ever stored as non-null strings; setLipstickTexture
         * turns null into "".
         */
        public String textureName = "";
        public String textureId = "";

        /**
         * Null becomes "". Only the row holding the new guid is redrawn, and nothing is redrawn
         * when indexOfGuid finds no such row.
         */
        public void setHolographicPalette(String paletteGuid) {
            holographicPaletteGuid = paletteGuid == null ? "" : paletteGuid;
            int position = indexOfGuid(holographicPaletteGuid);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }

        /** The rows load their pattern images again with the new texture. */
        public void setLipstickTexture(String textureName, String textureId) {
            this.textureName = textureName == null ? "" : textureName;
            this.textureId = textureId == null ? "" : textureId;
            // The cache is emptied before the notify, so the rows that rebind load their pattern
            // params again through the loader instead of reading old entries.
            bitmapCache.invalidateAll();
            notifyDataSetChanged();
        }

        /** The row's state is fetched again (its colours changed). */
        public void resetItem(int position) {
            editingBinder.refresh(position);
        }

        public LiveLipstickAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, liveMode, task);
            // The loader captures the task passed to this constructor, not the static
            // EditingViewBase.taskContext that later adapters may replace.
            bitmapCache = CacheBuilder.newBuilder().build(CacheLoader.from(name -> loadPatternParams(task, name)));
        }

        @Override
        public int getItemViewType(int position) {
            if (isNonHeaderAt(position)) {
                return ViewType.NONE.ordinal();
            }
            ColorItemWrapper item = getItem(position);
            if (item.getMode() == BeautyMode.LIP_STICK) {
                return ViewType.COLOR.ordinal();
            } else if (item.getMode() == BeautyMode.LIP_ART) {
                return ViewType.LIP_ART.ordinal();
            }
            else if("divider".equals(item.getPaletteItem().getPaletteGuid())){
                return ViewType.DIVIDER.ordinal();
            }
            else if(item.getPaletteItem().getPaletteGuid().contains("default_lipart")) {
                return ViewType.DEFAULT_LIP_ART.ordinal();
            } else {
                return ViewType.INPLACE_LIP_ART.ordinal();
            }
        }

        @Override
        @NonNull
        public Object getKey(int position) {
            return getItem(position).getKey() + "_" + getItem(position).getPaletteItem().getGuid();
        }

        @Override
        public void bindState(ColorViewHolder viewHolder, ColorItemData item) {
            super.bindState(viewHolder, item);
            LipstickPaletteAdapter.PaletteItem paletteItem = (LipstickPaletteAdapter.PaletteItem) item;
            viewHolder.setColorsWithStyle(item.colors, paletteItem.style);

            LipstickPaletteAdapter.bindPaletteImage(viewHolder, paletteItem.sku, paletteItem.label2, previewBitmap, bitmapCache);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            SkuUnit2.PaletteItem paletteItem = getItem(position).getPaletteItem();
            paletteItem.setPreviewPath(previewPath);
            if (holder.getItemViewType() == ViewType.LIP_ART.ordinal()
                    || holder.getItemViewType() == ViewType.INPLACE_LIP_ART.ordinal()) {
                bindLipArt(paletteItem, holder, position);
            } else {
                if (!StringUtils2.isEmpty(previewPath)) {
                    // The preview path is passed as the SKU guid that bindShopView checks against
                    // the cache.
                    bindShopView(holder, position, previewPath);
                }
                super.onBindViewHolder(holder, position);
            }
        }

        @Override
        @NonNull
        public Single<ColorItemData> fetchItemState(int position) {
            ColorItemWrapper item = getItem(position);
            SkuUnit2.PaletteItem paletteItem = item.getPaletteItem();
            Single<List<YMKPrimitiveData.ColorData>> colors = Single.fromCallable(paletteItem::getColorItems);
            // In-place palettes use their own guid as the only pattern id
            Single<List<String>> patternIds = !paletteItem.isInplace()
                    ? PanelDataCenter.loadPaletteInfoAsync(paletteItem.getPaletteGuid(), null, EditingViewBase.taskContext)
                    : Single.just(Collections.singletonList(paletteItem.getGuid()));
            // zip waits for both sources, and an error in either one fails the row's state load.
            return Single.zip(colors, patternIds, (list, ids) -> buildItem(paletteItem, position, item, list, ids));
        }

        /**
         * The first pattern id becomes the label, or "" when there are none. For an in-place id,
         * LipstickPaletteAdapter.lookupBitmap is called with the palette guid and the cache. The
         * lipstick style is then read synchronously inside the zip combiner.
         */
        private ColorItemData buildItem(SkuUnit2.PaletteItem paletteItem, int position, ColorItemWrapper item, List<YMKPrimitiveData.ColorData> list, List<String> ids) throws Exception {
            String guid = ids.isEmpty() ? "" : ids.get(0);
            if (YMKPrimitiveData.isInplaceId(guid)) {
                LipstickPaletteAdapter.lookupBitmap(paletteItem.getPaletteGuid(), bitmapCache);
            }
            YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyleById(paletteItem.getPaletteGuid(), EditingViewBase.taskContext);
            return new LipstickPaletteAdapter.PaletteItem.PaletteItemBuilder(position, item, list)
                    .withLabel(guid).withSku(paletteItem).withStyle(style).build();
        }

        /**
         * For items whose palette data is not in lip-art mode, it loads the thumbnail from
         * LipArtHelper's metadata and binds at once. For lip-art palettes, it loads the palette on
         * the background scheduler and binds on the main thread once the data arrives.
         */
        public final void bindLipArt(SkuUnit2.PaletteItem paletteItem, ColorViewHolder holder, int position) {
            ImageView image = holder.itemView.findViewById(R.id.paletteImage);
            if (paletteItem.getPaletteData().getBeautyMode() != BeautyMode.LIP_ART) {
                loadImage(image, LipArtHelper.INSTANCE.findMetadata(paletteItem.getPaletteGuid()).getThumbnailUrl());
                if (holder.getItemViewType() == ViewType.INPLACE_LIP_ART.ordinal()) {
                    View hotIcon = holder.itemView.findViewById(R.id.hotIcon);
                    // On INPLACE_LIP_ART rows the hot icon is hidden when the purchase check
                    // passes and shown otherwise.
                    hotIcon.setVisibility(IAPInfo.getInstance().checkPurchaseState() ? View.GONE : View.VISIBLE);
                }
                super.onBindViewHolder(holder, position);
            } else {
                PanelDataCenter.loadPaletteAsync(paletteItem.getPaletteGuid(), EditingViewBase.taskContext)
                        .subscribeOn(AppSchedulers.BACKGROUND)
                        .observeOn(SchedulerProvider.mainThread())
                        .subscribe(SingleObservers.forSuccess(tempData -> bindColorItem(holder, position, image, tempData)));
            }
        }

        public final void loadImage(ImageView image, String imageUrl) {
            // The Glide request is tied to the adapter's Activity, so its lifetime follows that
            // Activity.
            Glide.with(getActivity()).load(imageUrl).into(image);
        }

        /**
         * The icon is hidden in video layout, when CacheInitializer is disabled, when the guid is
         * not cached or when the row is not selected. Example: a selected row in camera layout
         * whose guid is cached, with caching enabled, shows it.
         */
        public final void bindShopView(ColorViewHolder holder, int position, String skuGuid) {
            View shopView = holder.itemView.findViewById(R.id.shopView);
            if (shopView != null) {
                shopView.setVisibility(isVideoLayout() || !CacheInitializer.isEnabled() ||
                        !CacheInitializer.isCached(skuGuid) || !isSelectedPosition(position) ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * The hot icon means premium and not purchased. The shop icon additionally requires the
         * row to be selected. The pattern's name is used as the image location passed to Glide.
         */
        private void bindColorItem(ColorViewHolder holder, int position, ImageView image, YMKPrimitiveData.PatternData data) throws Exception {
            View hotIcon = holder.itemView.findViewById(R.id.hotIcon);
            hotIcon.setVisibility((data.isPremium() && !IAPInfo.getInstance().checkPurchaseState()) ? View.VISIBLE : View.GONE);
            View shopView = holder.itemView.findViewById(R.id.shopView);
            shopView.setVisibility((IAPInfo.getInstance().checkPurchaseState() || ! data.isPremium() || !isSelectedPosition(position))? View.GONE : View.VISIBLE);
            loadImage(image, data.getName());
            super.onBindViewHolder(holder, position);
        }

        /**
         * Replaces the preview bitmap and path together, then rebinds every row so that each one
         * picks up both values.
         */
        public final void setPaletteData(Bitmap bitmap, String path) {
            this.previewBitmap = bitmap;
            this.previewPath = path;
            notifyDataSetChanged();
        }

        /**
         * Downloads the preview as a bitmap. On failure, the path is still stored with a null
         * bitmap, so rows get the path even without an image. onLoadCleared does nothing.
         */
        public void loadPaletteBitmap(String url, String path) {
            Glide.with(getActivity()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    setPaletteData(resource, path);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    setPaletteData(null, path);
                }
            });
        }

        /**
         * The cache loader: it asks PanelDataCenter for the file path of the named pattern under
         * the HOLOGRAPHIC lipstick type key.
         */
        public static PatternData.PatternParams loadPatternParams(NetworkTaskHelper.NetworkTaskContext taskContext, String name) {
            return PanelDataCenter.getFilePathWith(
                    YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getKey(), name, taskContext);
        }

        public void refreshBitmap(String path) {
            // Reloads the entry for this key through the same loader. Guava keeps serving the old
            // value while the reload is in progress.
            bitmapCache.refresh(path);
        }
    }

    /**
     * Same rows as LivePaletteAdapter, but setItems2 goes straight to setItems.
     */
    public static class LiveBasicPaletteAdapter extends CameraPaletteAdapter.LivePaletteAdapter {

        public LiveBasicPaletteAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, liveMode, task);
        }

        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        @Override
        public void setItems2(Iterable<SkuUnit2.PaletteItem> paletteItems) {
            // Skips the base setItems2, so the refresh listener is not run after these items are
            // set.
            setItems(toItems(paletteItems));
        }
    }

    /**
     * Hair-dye rows: the NONE entry, single-colour rows, ombre rows, two-colour rows and
     * full-colour rows. Every holder is a LiveHairViewHolder. Two-colour swatches are built on
     * subscribeScheduler, and their subscriptions are tracked in disposables.
     */
    public static class LiveHairPaletteAdapter extends CameraPaletteAdapter {
        /**
         * Holds one subscription per bound two-colour row. Binding that row again removes the
         * earlier subscription through CompositeDisposable.remove, which also disposes it.
         */
        public final CompositeDisposable disposables = new CompositeDisposable();
        public final Scheduler subscribeScheduler;
        /**
         * While true, getKey adds "_ombre_sku" to every row key.
         */
        public final AtomicBoolean ombreEnabled = new AtomicBoolean(false);
        public boolean liveMode;
        /**
         * Chosen by setItemsWithType; it decides the row type of in-place palettes that do not
         * have exactly two colours.
         */
        public ViewType colorType = ViewType.COLOR;

        public LiveHairPaletteAdapter(Activity act, boolean liveMode, Scheduler subscribeScheduler) {
            // Uses a fresh default network context, which also replaces the static
            // EditingViewBase.taskContext through the base constructor.
            super(act, Arrays.asList(ViewType.values()), liveMode, NetworkTaskHelper.createDefaultContext());
            setLiveMode(liveMode);
            this.subscribeScheduler = subscribeScheduler;
        }

        @Override
        public void bindState(ColorViewHolder viewHolder, ColorItemData item) {
            super.bindState(viewHolder, item);
            LiveHairViewHolder holder = (LiveHairViewHolder) viewHolder;
            holder.clearContent();
            holder.bindHairData(this, (HairItemData) item);
            // For all four non-NONE row types, the button container is hidden for in-place
            // palettes and shown otherwise.
            if (holder.getItemViewType() == ViewType.TWO_COLORS.ordinal() || holder.getItemViewType() == ViewType.OMBRE.ordinal() || holder.getItemViewType() == ViewType.COLOR.ordinal() || holder.getItemViewType() == ViewType.FULL_COLOR.ordinal()) {
                boolean inplace = item.item.getPaletteItem().isInplace();
                ((LiveHairViewHolder) holder).setButtonContainerVisible(!inplace);
            }
        }

        @SuppressLint("CheckResult")
        @Override
        public void setItems2(Iterable<SkuUnit2.PaletteItem> paletteItems) {
            List<ColorItemWrapper> items = toItems(paletteItems);
            items.set(0, headerItem);
            setItems(items);
        }

        @Override
        @NonNull
        public Object getKey(int position) {
            String key = getItem(position).getKey();

            if (ombreEnabled.get()) {
                key += "_ombre_sku";
            }

            if (TextUtils.isEmpty(key)) {
                SkuUnit2.SkuItem item = getItem(position).getPaletteItem().getPatternItem();
                YMKPrimitiveData.PatternData pattern = item != null ? (YMKPrimitiveData.PatternData) item.getPaletteData() : null;
                if (pattern != null && pattern.isInplace()) {
                    key = getItem(position).getPaletteItem().getPaletteGuid() + "_inplace";
                }
            }
            return key;
        }

        @Override
        public int getItemViewType(int position) {
            // The header check comes first, so the header never gets a colour type, whatever its
            // colour count.
            return isNonHeaderAt(position) ? ViewType.NONE.ordinal() : getItemType(position).ordinal();
        }

        /**
         * A colour count of exactly two always gives TWO_COLORS. Other in-place palettes follow
         * colorType, where colorType NONE or TWO_COLORS falls back to COLOR. Non-in-place palettes
         * give COLOR. Example: colorType OMBRE and one in-place colour give OMBRE; the same colour
         * on a non-in-place palette gives COLOR.
         */
        public final ViewType getItemType(int position) {
            ColorItemWrapper item = getItem(position);
            if (item.getColorCount() == 2) {
                return ViewType.TWO_COLORS;
            } else if (item.getPaletteItem().isInplace()) {
                switch (colorType) {
                    case OMBRE:
                        return ViewType.OMBRE;
                    case FULL_COLOR:
                        return ViewType.FULL_COLOR;
                    default:
                        return ViewType.COLOR;
                }
            } else {
                return ViewType.COLOR;
            }
        }

        @Override
        @NonNull
        public Single<ColorItemData> fetchItemState(int position) {
            ColorItemWrapper wrapper = getItem(position);
            if (getItemViewType(position) == ViewType.TWO_COLORS.ordinal()) {
                return Single.fromCallable(() -> createTwoColorItem(position, wrapper));
            } else {
                return ColorItemAdapter.loadColorsObservable(wrapper)
                        .map(list -> createHairItemData(wrapper, position, list));
            }
        }

        /**
         * Sets no label and keeps the builder's default enabled = true.
         */
        public static ColorItemData createTwoColorItem(int position, ColorItemWrapper wrapper) throws Exception {
            return new HairItemData.HairItemDataBuilder(position, wrapper, wrapper.getColorList()).build();
        }

        /**
         * The pattern name becomes the label, which the full-colour holder loads as its image, and
         * enabled is the in-place flag, which controls the download icon. The palette item must
         * have a pattern item.
         */
        public static ColorItemData createHairItemData(ColorItemWrapper wrapper, int position, List<YMKPrimitiveData.ColorData> list) throws Exception {
            YMKPrimitiveData.PatternData data = wrapper.getPaletteItem().getPatternItem().getData();
            return new HairItemData.HairItemDataBuilder(position, wrapper, list)
                    .setLabel(data.getName())
                    .setEnabled(data.isInplace())
                    .build();
        }

        public void setLiveMode(boolean liveMode) {
            this.liveMode = liveMode;
        }

        public final boolean isLiveMode() {
            return this.liveMode;
        }

        public void setOmbreEnabled(boolean enabled) {
            ombreEnabled.set(enabled);
        }

        /**
         * The type is stored before setItems2 runs, so the row types computed for the new items
         * already use it.
         */
        public void setItemsWithType(Iterable<SkuUnit2.PaletteItem> item, ViewType type) {
            this.colorType = type;
            setItems2(item);
        }

        @Override
        public void unbindState(ColorViewHolder holder) {
            ((LiveHairViewHolder) holder).clearContent();
        }

        /**
         * Carries the label as imageUrl and the enabled flag alongside the base colour data.
         */
        public static class HairItemData extends ColorItemData {
            public final String imageUrl;
            public final boolean enabled;

            public HairItemData(HairItemDataBuilder builder) {
                super(builder.position, builder.item, builder.colors);
                this.imageUrl = builder.label;
                this.enabled = builder.enabled;
            }

            public static class HairItemDataBuilder {
                public final int position;
                public final ColorItemWrapper item;
                public final List<YMKPrimitiveData.ColorData> colors;
                public String label;
                /**
                 * True unless setEnabled changes it, so two-colour items always keep it true.
                 */
                public boolean enabled = true;

                public HairItemDataBuilder(int position, @NonNull ColorItemWrapper item, @NonNull List<YMKPrimitiveData.ColorData> colors) {
                    this.position = position;
                    this.item = item;
                    this.colors = colors;
                }

                public HairItemData build() {
                    return new HairItemData(this);
                }

                public HairItemDataBuilder setEnabled(boolean enabled) {
                    this.enabled = enabled;
                    return this;
                }

                public HairItemDataBuilder setLabel(String label) {
                    this.label = label;
                    return this;
                }
            }
        }

        /**
         * Rotation is fixed once, at construction, from SkuItemAdapter.getActivatedPosition: 1
         * gives 90 degrees, 3 gives 270, and any other value gives 0. Rebinding does not change
         * it.
         */
        public static class LiveHairViewHolder extends ColorViewHolder {

            public LiveHairViewHolder(View itemView) {
                super(itemView);
                if (SkuItemAdapter.getActivatedPosition() == 1) {
                    itemView.setRotation(90.0F);
                } else if (SkuItemAdapter.getActivatedPosition() == 3) {
                    itemView.setRotation(270.0F);
                } else {
                    itemView.setRotation(0.0F);
                }
            }

            /**
             * bindHairData, setButtonContainerVisible and clearContent do nothing here; the NONE
             * holder keeps these no-ops and the other holders override them.
             */
            public void bindHairData(LiveHairPaletteAdapter adapter, HairItemData item) {

            }

            public void setButtonContainerVisible(boolean visible) {

            }

            public void clearContent() {
                // For recycle view
            }

            public static class HairNoneHolder extends LiveHairViewHolder {
                public HairNoneHolder(View itemView) {
                    super(itemView);
                }
            }

            /**
             * Shows the first colour's texture, loaded from the mask path of that colour's guid
             * and mode.
             */
            public static class HairColorHolder extends LiveHairViewHolder {
                public final ImageView colorTexture;
                public final View buttonContainer;

                public HairColorHolder(View itemView) {
                    super(itemView);
                    colorTexture = itemView.findViewById(R.id.colorItemColorTexture);
                    buttonContainer = itemView.findViewById(R.id.item_button_container);
                }

                @Override
                public void bindHairData(LiveHairPaletteAdapter adapter, HairItemData data) {
                    // With no colours the image stays as clearContent left it, which is empty.
                    if (CollectionUtils.isEmpty(data.colors)) {
                        return;
                    }
                    YMKPrimitiveData.ColorData color = data.colors.get(0);
                    // Glide loads the mask file into the texture view; autoClone applies to the
                    // request options.
                    Glide.with(adapter.getActivity())
                            .load(PeltaRelCache.getMaskPath(color.getGuid(), color.getPeltaRelMode()))
                            .apply(new RequestOptions().autoClone())
                            .into(colorTexture);
                }

                @Override
                public void clearContent() {
                    // Removes the old texture so that a recycled row shows nothing until its new
                    // image loads.
                    colorTexture.setImageBitmap(null);
                }

                @Override
                public void setButtonContainerVisible(boolean visible) {
                    buttonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }

            /**
             * Draws two colours side by side as a background drawable built off the main thread,
             * and shows shop and premium icons.
             */
            public static class HairTwoColorsHolder extends LiveHairViewHolder {
                public final View twoColorView;
                public final ImageView shopView;
                public final ImageView premiumIcon;
                public final View buttonContainer;

                public HairTwoColorsHolder(View itemView) {
                    super(itemView);
                    twoColorView = findViewById2(R.id.twoColorView);
                    shopView = itemView.findViewById(R.id.shopView);
                    premiumIcon = itemView.findViewById(R.id.colorItemPremiumIcon);
                    buttonContainer = itemView.findViewById(R.id.item_button_container);
                }

                @Override
                public void bindHairData(LiveHairPaletteAdapter adapter, HairItemData item) {
                    List<YMKPrimitiveData.ColorData> colors = item.colors;
                    String skuId = item.item.getPaletteItem().getPaletteGuid();
                    FutureTask<Optional<BlankDrawable>> task = new FutureTask<>(new ColorDrawableCallable(item.colors, skuId));

                    Disposable disposable = Observable.fromCallable(() -> runAndGet(task))
                            .subscribeOn(adapter.subscribeScheduler)
                            .filter(Optional::isPresent)
                            .map(Optional::get)
                            .map(drawable -> saveToCache(colors, skuId, drawable))
                            .doOnDispose(() -> cancelTask(task))
                            .observeOn(SchedulerProvider.mainThread())
                            .subscribe(twoColorView::setBackground, e -> logDrawableError(task, e));
                    // The tag links the view to its current subscription. The new subscription has
                    // already started when the previous one is removed from the composite, which
                    // disposes it.
                    Object previous = twoColorView.getTag(R.id.LivePeltaRelDalveTroDrawableTask);
                    if (previous != null) {
                        adapter.disposables.remove((Disposable) previous);
                    }
                    twoColorView.setTag(R.id.LivePeltaRelDalveTroDrawableTask, disposable);
                    adapter.disposables.add(disposable);
                    // Compares the adapter's first selected position with this holder's current
                    // adapter position.
                    boolean selected = adapter.getFirstSelectedPosition() == getAdapterPosition();
                    boolean isLive = adapter.isLiveMode();
                    // The shop icon also requires the row to be selected. Both icons are hidden
                    // after purchase, in live mode, for the China store and off the YMK platform.
                    setShopVisibleTwo(selected && !IAPInfo.getInstance().checkPurchaseState() && !isLive
                            && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmkPlatform());
                    setPremiumVisibleTwo(!IAPInfo.getInstance().checkPurchaseState() && !isLive
                            && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmkPlatform());
                }

                /**
                 * Interrupts the running thread as well, so the callable's checkInterrupted calls
                 * can stop it between file decodes.
                 */
                public static void cancelTask(FutureTask<Optional<BlankDrawable>> task) throws Exception {
                    task.cancel(true);
                }

                /**
                 * After a cancel, the interruption error is expected and is not logged.
                 */
                public static void logDrawableError(FutureTask<Optional<BlankDrawable>> task, Throwable e) throws Exception {
                    if (!task.isCancelled()) {
                        Log.errorThrowable("LiveHairPaletteAdapter", "Prepare drawable failed", e);
                    }
                }

                /**
                 * Runs the task synchronously on the subscribing thread. A cancelled task yields
                 * absent rather than calling get.
                 */
                public static Optional<BlankDrawable> runAndGet(FutureTask<Optional<BlankDrawable>> task) throws Exception {
                    task.run();
                    if (task.isCancelled()) {
                        return Optional.absent();
                    } else {
                        return task.get();
                    }
                }

                /**
                 * Stores a thumbnail only when none exists yet for this pair of colour guids. The
                 * cast follows the isPatternId test, which is the same test ColorDrawableCallable
                 * used to pick the drawable class. A drawable reaches this point only if two
                 * colours were decoded.
                 */
                public static BlankDrawable saveToCache(List<YMKPrimitiveData.ColorData> colors, String skuId, BlankDrawable drawable) throws Exception {
                    if (!PeltaRelCache.hasThumb(colors.get(0).getGuid(), colors.get(1).getGuid())) {
                        PeltaRelCache.saveThumb(colors.get(0).getGuid(), colors.get(1).getGuid(),
                                PatternIdUtils.isPatternId(skuId)
                                        ? ((PatternTwoColorDrawable) drawable).toBitmap()
                                        : ((TwoColorDrawable) drawable).toBitmap());
                    }
                    return drawable;
                }

                @Override
                public void clearContent() {
                    Object disposable = twoColorView.getTag(R.id.LivePeltaRelDalveTroDrawableTask);
                    if (disposable != null) {
                        ((Disposable) disposable).dispose();
                    }
                    twoColorView.setBackground(null);
                }

                @Override
                public void setButtonContainerVisible(boolean visible) {
                    buttonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                public void setShopVisibleTwo(boolean show) {
                    shopView.setVisibility(show ? View.VISIBLE : View.GONE);
                }

                public void setPremiumVisibleTwo(boolean show) {
                    premiumIcon.setVisibility(show ? View.VISIBLE : View.GONE);
                }

                /**
                 * Decodes the two colour masks from PeltaRelCache and builds the two-colour
                 * drawable; it can be cancelled between steps.
                 */
                public static final class ColorDrawableCallable implements Callable<Optional<BlankDrawable>> {
                    public final List<YMKPrimitiveData.ColorData> colors;
                    public final String dalveTroId;

                    public ColorDrawableCallable(List<YMKPrimitiveData.ColorData> colors, String dalveTroId) {
                        this.colors = colors;
                        this.dalveTroId = dalveTroId;
                    }

                    /**
                     * Reads the interrupt flag without clearing it, and turns a pending cancel
                     * into an InterruptedException.
                     */
                    public static void checkInterrupted() throws InterruptedException {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Task might be canceled.");
                        }
                    }

                    @Override
                    public Optional<BlankDrawable> call() throws Exception {
                        checkInterrupted();
                        if (CollectionUtils.isEmpty(colors)) {
                            Log.warn("LiveHairPaletteAdapter", "No color can be used.");
                            return Optional.absent();
                        }
                        Bitmap l = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getGuid(), colors.get(0).getPeltaRelMode()));
                        checkInterrupted();
                        Bitmap r = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(1).getGuid(), colors.get(1).getPeltaRelMode()));
                        checkInterrupted();
                        if (l == null || r == null) {
                            return Optional.absent();
                        }
                        // Pattern ids use PatternTwoColorDrawable with the decoded bitmaps in
                        // reverse order (second, first); other ids use TwoColorDrawable in list
                        // order.
                        return Optional.of(PatternIdUtils.isPatternId(dalveTroId)
                                ? new PatternTwoColorDrawable(r, l)
                                : new TwoColorDrawable(l, r));
                    }
                }
            }

            /**
             * Adds shop and premium icons to the single-colour texture. Unlike the two-colour and
             * full-colour holders, it does not require the YMK platform.
             */
            public static class HairOmbreHolder extends HairColorHolder {
                public final ImageView shopView;
                public final ImageView premiumIcon;

                public HairOmbreHolder(View itemView) {
                    super(itemView);
                    shopView = itemView.findViewById(R.id.shopView);
                    premiumIcon = itemView.findViewById(R.id.colorItemPremiumIcon);
                }

                @Override
                public void bindHairData(LiveHairPaletteAdapter adapter, HairItemData item) {
                    super.bindHairData(adapter, item);
                    boolean selected = adapter.getFirstSelectedPosition() == getAdapterPosition();
                    boolean isLive = adapter.isLiveMode();
                    setShopVisible(selected && !IAPInfo.getInstance().checkPurchaseState() && !isLive
                            && !StoreProvider.CURRENT.isChina());
                    setPremiumVisible(!IAPInfo.getInstance().checkPurchaseState() && !isLive
                            && !StoreProvider.CURRENT.isChina());
                }

                public void setPremiumVisible(boolean show) {
                    premiumIcon.setVisibility(show ? View.VISIBLE : View.GONE);
                }

                public void setShopVisible(boolean show) {
                    shopView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }

            /**
             * Shows a pattern image, with shop, premium and download icons.
             */
            public static class HairFullColorHolder extends LiveHairViewHolder {
                public final ImageView shopView;
                public final ImageView premiumIcon;
                public final ImageView colorTexture;
                public final ImageView downloadIcon;

                public HairFullColorHolder(View itemView) {
                    super(itemView);
                    shopView = itemView.findViewById(R.id.shopView);
                    premiumIcon = itemView.findViewById(R.id.colorItemPremiumIcon);
                    colorTexture = itemView.findViewById(R.id.colorItemColorTexture);
                    downloadIcon = itemView.findViewById(R.id.downloadIcon);
                }

                public void setShopVisible(boolean show) {
                    shopView.setVisibility(show ? View.VISIBLE : View.GONE);
                }

                public void setDownloadVisible(boolean show) {
                    downloadIcon.setVisibility(show ? View.VISIBLE : View.GONE);
                }

                public void setPremiumVisible(boolean show) {
                    premiumIcon.setVisibility(show ? View.VISIBLE : View.GONE);
                }

                @Override
                public void bindHairData(LiveHairPaletteAdapter adapter, HairItemData item) {
                    if (!StringUtils2.isEmpty(item.imageUrl)) {
                        if (item.imageUrl.startsWith("assets://")) {
                            Uri uri = Uri.parse(item.imageUrl.replace("assets://", "file:///android_asset/"));
                            Glide.with(adapter.getActivity()).load(uri).into(colorTexture);
                        } else {
                            Glide.with(adapter.getActivity()).load(item.imageUrl).into(colorTexture);
                        }
                    }
                    boolean selected = adapter.getFirstSelectedPosition() == getAdapterPosition();
                    boolean isLive = adapter.isLiveMode();
                    // The shop icon needs the row to be selected; the premium icon does not. The
                    // premium icon is also hidden while the series SKU downloader is active.
                    setShopVisible(selected && !IAPInfo.getInstance().checkPurchaseState() && !isLive
                            && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmkPlatform());
                    setPremiumVisible(!IAPInfo.getInstance().checkPurchaseState() && !isLive
                            && !SkuDownloader.SeriesSkuDownloader.isSeriesActive() && !StoreProvider.CURRENT.isChina()
                            && PackageUtils.isYmkPlatform());
                    // Shows the download icon when the item is enabled, which for these rows means
                    // the pattern is in-place.
                    setDownloadVisible(item.enabled);
                }
            }
        }

        /**
         * NONE uses the video flag to pick its layout; every other type uses the large-layout
         * flag. Each type creates the holder subclass that the bind casts expect.
         */
        public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
            NONE {
                @Override
                public LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new LiveHairViewHolder.HairNoneHolder(inflater.inflate(isVideoLayout() ? R.layout.item_color_none_hair : R.layout.item_color_none_hair_dye_camera, parent, false));
                }
            },
            COLOR {
                @Override
                public LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new LiveHairViewHolder.HairColorHolder(inflater.inflate(isLargeLayout() ? R.layout.item_color_hair_dye_large : R.layout.item_color_hair_dye_camera, parent, false));
                }
            },
            OMBRE {
                @Override
                public LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new LiveHairViewHolder.HairOmbreHolder(inflater.inflate(isLargeLayout() ? R.layout.item_ombre_hair_dye_large : R.layout.item_ombre_hair_dye_camera, parent, false));
                }
            },
            TWO_COLORS {
                @Override
                public LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new LiveHairViewHolder.HairTwoColorsHolder(inflater.inflate(isLargeLayout() ? R.layout.item_two_colors_hair_dye_large : R.layout.item_two_colors_hair_dye_camera, parent, false));
                }
            },
            FULL_COLOR {
                @Override
                public LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new LiveHairViewHolder.HairFullColorHolder(inflater.inflate(isLargeLayout() ? R.layout.item_color_hair_dye_full_color_large : R.layout.item_color_hair_dye_full_color_camera, parent, false));
                }
            }
        }

    }

    /**
     * Eyelash rows show the pattern's name as primary text and the wrapper's label as a name line.
     */
    public static class EyelashesAdapter extends CameraPaletteAdapter {
        public EyelashesAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, Arrays.asList(ViewType.values()), liveMode, task);
        }

        @Override
        public void bindState(ColorViewHolder viewHolder, ColorItemData item) {
            super.bindState(viewHolder, item);
            EyelashesPaletteAdapter.PaletteGroup paletteGroup = (EyelashesPaletteAdapter.PaletteGroup) item;
            ((EyelashesViewHolder) viewHolder).bindPattern(paletteGroup.template);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // After the parent bind, the wrapper's label fills the name view. An empty label hides
            // the name view entirely (GONE).
            super.onBindViewHolder(holder, position);
            ((EyelashesViewHolder) holder).bindWrapper(getItem(position));
        }

        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.PALETTE).ordinal();
        }

        @Override
        @NonNull
        public Single<ColorItemData> fetchItemState(int position) {
            ColorItemWrapper wrapper = getItem(position);
            return LiveEyelashesPaletteAdapter.loadPaletteData(wrapper.getPaletteItem(), EditingViewBase.taskContext)
                    .zipWith(ColorItemAdapter.loadColorsObservable(wrapper), (data, list) -> createEyelashData(position, wrapper, data, list));
        }

        public static ColorItemData createEyelashData(int position, ColorItemWrapper wrapper, YMKPrimitiveData.PatternData data, List<YMKPrimitiveData.ColorData> list) throws Exception {
            return new EyelashesPaletteAdapter.PaletteGroup(position, wrapper, list, data);
        }

        public static class EyelashesViewHolder extends ColorViewHolder {
            public final TextView nameView;
            public final View closeIcon;
            public final View newIcon;

            /**
             * The close and new icons are hidden once when the holder is created, and no later
             * bind shows them again.
             */
            public EyelashesViewHolder(View itemView) {
                super(itemView);
                nameView = findViewById2(R.id.panel_beautify_template_name);
                closeIcon = findViewById2(R.id.panel_beautify_template_close_icon);
                closeIcon.setVisibility(View.GONE);
                newIcon = findViewById2(R.id.panel_beautify_template_new_icon);
                newIcon.setVisibility(View.GONE);
            }

            public void bindWrapper(ColorItemWrapper wrapper) {
                setNameText(wrapper.getLabelText());
                setNameVisibility(TextUtils.isEmpty(wrapper.getLabelText()) ? View.GONE : View.VISIBLE);
            }

            public final void setNameVisibility(int visibility) {
                if (nameView != null) {
                    nameView.setVisibility(visibility);
                }
            }

            public void bindPattern(YMKPrimitiveData.PatternData tempData) {
                setPrimaryText(tempData.getName());
            }

            public void setNameText(CharSequence text) {
                nameView.setText(text);
            }
        }

        public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
            NONE() {
                @Override
                public EyelashesViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new EyelashesViewHolder(inflater.inflate(isVideoLayout() ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE() {
                @Override
                public EyelashesViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new EyelashesViewHolder(inflater.inflate(R.layout.item_template_eyelash_sku, parent, false));
                }
            }
        }
    }

    /**
     * The list is the NONE entry, then for each palette a PALETTE title row and its sub-palette
     * rows with one to five swatches or a picture. recyclerRef lets the preselect methods scroll
     * to a row and look up its holder.
     */
    public static final class EyeShadowSkuPaletteAdapter extends CameraPaletteAdapter {
        /**
         * Set in onAttachedToRecyclerView and null until then. The weak reference does not keep
         * the RecyclerView alive, so get() may return null after the view is gone.
         */
        public WeakReference<RecyclerView> recyclerRef;

        public EyeShadowSkuPaletteAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, Arrays.asList(ViewType.values()), liveMode, task);
        }

        @NonNull
        @Override
        public Single<ColorItemData> fetchItemState(int position) {
            // The cast expects wrappers made by this adapter's setItems2 or createItem.
            EyeShadowItemWrapper wrapper = (EyeShadowItemWrapper) getItem(position);
            return ColorItemAdapter.loadColorsObservable(wrapper)
                    .map(p -> createPaletteItem(wrapper, position, p));
        }

        /**
         * A purchase counts as enabled if the item is owned, purchasable or in trial, and, when a
         * consultation brand id is set, the brand setting must be enabled too. A PALETTE row gets
         * the palette title only when it is last or is followed by another PALETTE row; every
         * other row gets sub-header text.
         */
        private EyeShadowItemData createPaletteItem(EyeShadowItemWrapper wrapper, int position, List<YMKPrimitiveData.ColorData> p) throws Exception {
            boolean purchaseEnabled = wrapper.getPaletteItem().isOwned()
                    || wrapper.getPaletteItem().isPurchasable()
                    || wrapper.getPaletteItem().isTrial();
            if(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()){
                purchaseEnabled &= ConsultationModeUnit.getCurrentBrandSetting().isEnabled();
            }

            // Example: for the rows [header, P(A), S(A), P(B)], P(A) is followed by a sub row and
            // gets sub-header text, while P(B) has no next row and gets the palette title.
            EyeShadowItemWrapper next = position < getItemCount() - 1 ? (EyeShadowItemWrapper) getItem(position + 1) : null;
            ViewType viewType = wrapper.viewType;
            String title = viewType == ViewType.PALETTE
                      && (next == null || next.viewType == ViewType.PALETTE)
                    ? EyeShadowPaletteAdapter.getPaletteTitle(wrapper)
                    : EyeShadowPaletteAdapter.getSubHeaderText(wrapper);
            return new EyeShadowItemData.EyeShadowItemDataBuilder(position, wrapper, p)
                    .setPurchaseEnabled(purchaseEnabled)
                    .setNextIsPalette( (position + 1 < getItemCount()) && (((EyeShadowItemWrapper) getItem(position + 1)).viewType == ViewType.PALETTE))
                    .setTitle(title)
                    .setSubtitle(EyeShadowPaletteAdapter.getItemName(wrapper))
                    .build();
        }

        @Override
        public void bindState(ColorViewHolder viewHolder, ColorItemData item) {
            super.bindState(viewHolder, item);
            EyeShadowItemData itemData = (EyeShadowItemData) item;
            EyeShadowViewHolder holder = (EyeShadowViewHolder) viewHolder;
            boolean selected = holder.itemView.isActivated();
            EyeShadowItemWrapper wrapper = itemData.item;
            holder.setPrimaryText(itemData.title);
            holder.setItemName(itemData.subtitle);
            holder.setNameVisibility(TextUtils.isEmpty(itemData.subtitle) || (selected && itemData.purchaseEnabled) ? View.GONE : View.VISIBLE);
            // Only sub-palette rows get swatches, markers and a picture.
            if (wrapper.viewType != ViewType.NONE && wrapper.viewType != ViewType.PALETTE) {
                List<YMKPrimitiveData.ColorData> data;
                List<Integer> indices = wrapper.getPaletteItem().getColorIndices();
                // Without indices, every colour is shown and marker i tracks colour i. With
                // indices, only in-range indices are kept. Example: indices [0, 3, 7] over five
                // colours show colours 0 and 3, with marker 0 on palette index 0 and marker 1 on
                // palette index 3.
                if (CollectionUtils.isEmpty(indices)) {
                    data = itemData.colors;
                    for (int i = 0; i < data.size(); i++) {
                        holder.updateMarker(i, wrapper, i);
                    }
                } else {
                    data = new ArrayList<>();
                    for (int i = 0; i < indices.size(); i++) {
                        int paletteColorIndex = indices.get(i);
                        if (paletteColorIndex < itemData.colors.size()) {
                            data.add(itemData.colors.get(paletteColorIndex));
                            holder.updateMarker(i, wrapper, paletteColorIndex);
                        }
                    }
                }
                // setSubtitle receives the picture path, which the multi-swatch holder decodes
                // into its image view.
                holder.setSubtitle(wrapper.getPaletteItem().getPicturePath());
                holder.setPaletteColors(data);
                holder.setColorGapVisible(itemData.nextIsPalette);
            }
        }

        /**
         * Adds purchase state, the next-is-palette flag, the title and the subtitle that bindState
         * needs to the base colour data.
         */
        public static class EyeShadowItemData extends ColorItemData {
            public final EyeShadowItemWrapper item;
            public final boolean purchaseEnabled;
            public final boolean nextIsPalette;
            public final String title;
            public final String subtitle;

            public EyeShadowItemData(EyeShadowItemDataBuilder builder) {
                super(builder.position, builder.item, builder.colors);
                this.item = builder.item;
                this.purchaseEnabled = builder.purchaseEnabled;
                this.nextIsPalette = builder.nextIsPalette;
                this.title = builder.title;
                this.subtitle = builder.subtitle;
            }

            public static class EyeShadowItemDataBuilder {
                public final int position;
                public final EyeShadowItemWrapper item;
                public final List<YMKPrimitiveData.ColorData> colors;
                public boolean purchaseEnabled;
                public boolean nextIsPalette;
                public String title;
                public String subtitle;

                public EyeShadowItemDataBuilder(int position, @NonNull EyeShadowItemWrapper item, @NonNull List<YMKPrimitiveData.ColorData> colors) {
                    this.position = position;
                    this.item = item;
                    this.colors = colors;
                }

                public EyeShadowItemData build() {
                    return new EyeShadowItemData(this);
                }

                public EyeShadowItemDataBuilder setPurchaseEnabled(boolean enabled) {
                    this.purchaseEnabled = enabled;
                    return this;
                }

                public EyeShadowItemDataBuilder setTitle(String headerText) {
                    this.title = headerText;
                    return this;
                }

                public EyeShadowItemDataBuilder setNextIsPalette(boolean nextIsPalette) {
                    this.nextIsPalette = nextIsPalette;
                    return this;
                }

                public EyeShadowItemDataBuilder setSubtitle(String subtitle) {
                    this.subtitle = subtitle;
                    return this;
                }
            }
        }

        /**
         * The row type is fixed when the wrapper is made; getItemViewType returns it for every
         * position except the header.
         */
        public static final class EyeShadowItemWrapper extends ColorItemWrapper {
            public final ViewType viewType;

            public EyeShadowItemWrapper(SkuUnit2.PaletteItem paletteItem, ViewType viewType) {
                super(paletteItem);
                this.viewType = viewType;
            }
        }

        @Override
        @Nullable
        public ItemViewHolder getPreselectHolder(Activity act, @NonNull EditingItem pendingItem, ItemViewHolder viewHolder) {
            if (!isPaletteViewHolder(viewHolder)) {
                int index = indexOfSku(pendingItem.getProductId());
                RecyclerView view = recyclerRef.get();
                if (index == -1 || view == null) {
                    return viewHolder;
                }
                ScrollHelper.postScrollIntoViewDefault(recyclerRef.get(), index);
                return (ItemViewHolder) view.findViewHolderForAdapterPosition(index);
            }
            return viewHolder;
        }

        @Nullable
        @Override
        public ItemViewHolder findPreselectHolder(Activity act, @NonNull EditingItem pendingItem, ItemViewHolder viewHolder) {
            if (isPaletteViewHolder(viewHolder)) {
                if (!isPaletteEnd(viewHolder.getAdapterPosition())) {
                    return null;
                }
                int index = indexOfSku(pendingItem.getProductId()) + 1;
                RecyclerView view = recyclerRef.get();
                if (view != null) {
                    ScrollHelper.postScrollIntoViewDefault(view, index);
                    return (ItemViewHolder) view.findViewHolderForAdapterPosition(index);
                }
            }
            return viewHolder;
        }

        public boolean isPaletteViewHolder(@NonNull ItemViewHolder holder) {
            return holder.getItemViewType() == ViewType.PALETTE.ordinal();
        }

        @Override
        public boolean isPreselectInfoMissing(@NonNull ItemViewHolder holder) {
            if (isPaletteViewHolder(holder)) {
                return isPaletteEnd(holder.getAdapterPosition());
            }
            return super.isPreselectInfoMissing(holder);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Each attach replaces the reference, so the preselect lookups use the most recent
            // RecyclerView.
            this.recyclerRef = new WeakReference<>(recyclerView);
        }

        /**
         * Every sub-palette row whose palette guid equals guid is selected, in list order, and
         * gets the new colours; PALETTE rows with that guid are skipped. The guid must not be
         * null.
         */
        public void applyColorsForSku(List<YMKPrimitiveData.ColorData> data, String guid) {
            for (int i = 0; i < getItemCount(); i++) {
                EyeShadowItemWrapper wrapper = (EyeShadowItemWrapper) getItem(i);
                if (guid.equals(wrapper.getPaletteItem().getPaletteGuid())) {
                    if (wrapper.viewType == ViewType.SUB_PALETTE_COLOR_1
                            || wrapper.viewType == ViewType.SUB_PALETTE_COLOR_2
                            || wrapper.viewType == ViewType.SUB_PALETTE_COLOR_3
                            || wrapper.viewType == ViewType.SUB_PALETTE_COLOR_4
                            || wrapper.viewType == ViewType.SUB_PALETTE_COLOR_5
                            || wrapper.viewType == ViewType.SUB_PALETTE_COLOR_PICTURE) {
                        selectItem(i);
                        wrapper.setColors(data);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void setItems2(Iterable<SkuUnit2.PaletteItem> paletteItems) {
            List<SkuUnit2.PaletteItem> list = (List<SkuUnit2.PaletteItem>) paletteItems;
            List<ColorItemWrapper> items = new ArrayList<>();
            Collection<String> ids = new ArrayList<>();
            items.add(headerItem);
            for (int i = 0; i < list.size(); i++) {
                SkuUnit2.PaletteItem paletteItem = list.get(i);
                if (ids.contains(paletteItem.getPaletteGuid())) {
                    items.add(createItem(paletteItem));
                } else {
                    items.add(new EyeShadowItemWrapper(paletteItem, ViewType.PALETTE));
                    ids.add(paletteItem.getPaletteGuid());
                    SkuUnit2.SkuItem next = i < list.size() - 1 ? list.get(i + 1) : null;
                    if (next != null && TextUtils.equals(paletteItem.getPaletteGuid(), next.getPaletteGuid())) {
                        items.add(createItem(paletteItem));
                    }
                }
            }
            setItems(items);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // The activated state marks the selected row, and bindState reads it to decide whether
            // the name is shown.
            super.onBindViewHolder(holder, position);
            boolean activated = isSelectedPosition(position);
            holder.itemView.setActivated(activated);
        }

        /**
         * True when the row is not last and the next row is not a PALETTE row. Example: in header,
         * P(A1), S(A1), S(A2), P(B1), position 1 gives true and position 4, the last row, gives
         * false.
         */
        public boolean isPaletteEnd(int position) {
            boolean itemEnd = position == getItemCount() - 1;
            boolean nextIsPalette = position < getItemCount() - 1 && getItemViewType(position+1) == ViewType.PALETTE.ordinal();
            return !itemEnd && !nextIsPalette;
        }

        /**
         * Matches by palette guid and returns the first matching row, which is the PALETTE row, or
         * -1. This String overload is separate from the PaletteItem overload that the base indexOf
         * uses.
         */
        public int indexOfSku(String skuGuid) {
            for (ColorItemWrapper item : items) {
                if (item.getPaletteItem().getPaletteGuid().equals(skuGuid)) {
                    return items.indexOf(item);
                }
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isNonHeaderAt(position)) {
                return ViewType.NONE.ordinal();
            }
            return ((EyeShadowItemWrapper) getItem(position)).viewType.ordinal();
        }

        @Override
        @NonNull
        public Object getKey(int position) {
            ColorItemWrapper wrapper = getItem(position);
            return wrapper.getKey() + "_" + wrapper.getPaletteItem().getIndexKey() +
                    "_" + getItemViewType(position);
        }

        @Override
        public EyeShadowItemWrapper createItem(SkuUnit2.PaletteItem paletteItem) {
            ViewType viewType;
            int count = TextUtils.isEmpty(paletteItem.getIndexKey()) ? paletteItem.getPaletteData().getColorCount()
                    : Math.min(paletteItem.getColorIndices().size(), paletteItem.getPaletteData().getColorCount());
            switch (count) {
                case 1:
                    viewType = ViewType.SUB_PALETTE_COLOR_1;
                    break;
                case 2:
                    viewType = ViewType.SUB_PALETTE_COLOR_2;
                    break;
                case 3:
                    viewType = ViewType.SUB_PALETTE_COLOR_3;
                    break;
                case 4:
                    viewType = ViewType.SUB_PALETTE_COLOR_4;
                    break;
                case 5:
                    viewType = ViewType.SUB_PALETTE_COLOR_5;
                    break;
                default:
                    viewType = ViewType.NONE;
                    break;
            }
            if (!StringUtils2.isEmpty(paletteItem.getPicturePath())) {
                viewType = ViewType.SUB_PALETTE_COLOR_PICTURE;
            }
            return new EyeShadowItemWrapper(paletteItem, viewType);
        }

        public static class EyeShadowMultiSwatchHolder extends EyeShadowViewHolder {

            /**
             * Five markers, one for each of the five swatches; bindState's marker slot i uses
             * entry i.
             */
            public static final List<Integer> markerIds = ImmutableList.of(R.id.colorPickerAdjustMarker1, R.id.colorPickerAdjustMarker2,
                    R.id.colorPickerAdjustMarker3, R.id.colorPickerAdjustMarker4, R.id.colorPickerAdjustMarker5);

            public final List<EyeShadowPaletteAdapter.ColorSwatchHolder> swatches;
            public final ImageView pictureView;
            public final View gapView;

            public EyeShadowMultiSwatchHolder(View itemView) {
                super(itemView);
                swatches = ImmutableList.of(
                        new EyeShadowPaletteAdapter.ColorSwatchHolder(itemView.findViewById(R.id.color1)),
                        new EyeShadowPaletteAdapter.ColorSwatchHolder(itemView.findViewById(R.id.color2)),
                        new EyeShadowPaletteAdapter.ColorSwatchHolder(itemView.findViewById(R.id.color3)),
                        new EyeShadowPaletteAdapter.ColorSwatchHolder(itemView.findViewById(R.id.color4)),
                        new EyeShadowPaletteAdapter.ColorSwatchHolder(itemView.findViewById(R.id.color5)));
                pictureView = findViewById2(R.id.palette_item_image);
                gapView = findViewById2(R.id.color_gap);
            }

            @Override
            public void updateMarker(int index, EyeShadowItemWrapper wrapper, int paletteColorIndex) {
                // A marker is visible only when ColorStore holds a colour for this SKU, palette
                // and palette colour index; otherwise it is INVISIBLE and keeps its space.
                ViewSet.ofView(itemView, markerIds.get(index))
                        .setVisibility(!ColorStore.getInstance().hasColor(wrapper.getPaletteItem().getSkuGuid(), wrapper.getPaletteItem().getPaletteGuid(), paletteColorIndex) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void setSubtitle(String path) {
                // Decodes the picture file on the binding thread each time the state is bound.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                pictureView.setImageBitmap(bitmap);
            }

            @Override
            public void setPaletteColors(List<YMKPrimitiveData.ColorData> colors) {
                // An empty list leaves the swatches untouched. Colours beyond the five swatches
                // are ignored, and swatches beyond the colour count keep their earlier look.
                if (CollectionUtils.isEmpty(colors)) {
                    return;
                }
                for (int i = 0; i < swatches.size(); i++) {
                    if (i < colors.size()) {
                        YMKPrimitiveData.ColorData item = colors.get(i);
                        EyeShadowPaletteAdapter.ColorSwatchHolder swatch = swatches.get(i);
                        swatch.colorView.setColor(item.getColor());
                        // A matte colour hides the shimmer and shows the texture; any other colour
                        // does the reverse.
                        swatch.shimmerImageView.setVisibility(item.isMatte() ? View.INVISIBLE : View.VISIBLE);
                        swatch.textureImageView.setVisibility(item.isMatte() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }

            @Override
            public void setColorGapVisible(boolean visible) {
                gapView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Holder for NONE and PALETTE rows. The hooks bindState calls on every row are no-ops here
         * and only the multi-swatch holder draws anything. setColors is overridden to do nothing.
         */
        public static class EyeShadowViewHolder extends ColorViewHolder {
            public final TextView itemNameView;

            public EyeShadowViewHolder(View itemView) {
                super(itemView);
                this.itemNameView = findViewById2(R.id.itemName);
            }

            @Override
            public void setColors(List<YMKPrimitiveData.ColorData> list) {
            }

            public void updateMarker(int index, EyeShadowItemWrapper wrapper, int paletteColorIndex) {
            }

            public void setColorGapVisible(boolean visible) {
            }

            public void setPaletteColors(List<YMKPrimitiveData.ColorData> colors) {
            }

            /**
             * An empty name makes the view INVISIBLE, keeping its space, whereas bindState's
             * setNameVisibility can use GONE.
             */
            public void setItemName(CharSequence name) {
                if (TextUtils.isEmpty(name)) {
                    itemNameView.setVisibility(View.INVISIBLE);
                } else {
                    itemNameView.setVisibility(View.VISIBLE);
                    itemNameView.setText(name);
                }
            }

            public void setNameVisibility(int visibility) {
                if (itemNameView != null) {
                    itemNameView.setVisibility(visibility);
                }
            }
        }

        public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
            NONE() {
                @Override
                public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new EyeShadowViewHolder(inflater.inflate(isVideoLayout() ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE() {
                @Override
                public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // Inflates with the parent's context instead of the given inflater. During a
                    // meeting the name and border backgrounds are swapped, once, when the holder
                    // is created.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_eye_shadow, parent, false);

                    if (VideoConsultationUtility.isInMeeting()) {
                        View itemName = view.findViewById(R.id.itemName);
                        itemName.setBackgroundResource(R.drawable.item_text_background_rounded_sku_ba);

                        View itemBorder = view.findViewById(R.id.item_border);
                        itemBorder.setBackgroundResource(R.drawable.eye_shadow_item_border_sku_ba);

                    }

                    return new EyeShadowViewHolder(view);
                }
            },
            SUB_PALETTE_COLOR_1() {
                @Override
                public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_1_color, parent, false);
                    return new EyeShadowMultiSwatchHolder(view);
                }
            },
            SUB_PALETTE_COLOR_2() {
                @Override
                public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_2_color, parent, false);
                    return new EyeShadowMultiSwatchHolder(view);
                }
            },
            SUB_PALETTE_COLOR_3() {
                @Override
                public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_3_color, parent, false);
                    return new EyeShadowMultiSwatchHolder(view);
                }
            },
            SUB_PALETTE_COLOR_4() {
                @Override
                public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_4_color, parent, false);
                    return new EyeShadowMultiSwatchHolder(view);
                }
            },
            SUB_PALETTE_COLOR_5() {
                @Override
                public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_5_color, parent, false);
                    return new EyeShadowMultiSwatchHolder(view);
                }
            },
            SUB_PALETTE_COLOR_PICTURE() {
                @Override
                public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_image_color, parent, false);
                    return new EyeShadowMultiSwatchHolder(view);
                }
            };
        }
    }

    /**
     * The NONE entry followed by one multi-colour PALETTE row per palette item. The palette that
     * live settings mark as selected shows the live eye-shadow colours.
     */
    public static final class EyeShadowPerfectPaletteAdapter extends CameraPaletteAdapter {
        public EyeShadowPerfectPaletteAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, Arrays.asList(ViewType.values()), liveMode, task);
        }

        @Override
        public void bindState(ColorViewHolder viewHolder, ColorItemData item) {
            super.bindState(viewHolder, item);
            ColorItemAdapter.ColorItemWrapper wrapper = item.item;
            List<YMKPrimitiveData.ColorData> data;
            if (!TextUtils.isEmpty(wrapper.getPaletteItem().getIndexKey())) {
                List<YMKPrimitiveData.ColorData> colors = item.colors;
                List<Integer> indices = wrapper.getPaletteItem().getColorIndices();
                data = new ArrayList<>();
                for (int i = 0; i < indices.size(); i++) {
                    if (indices.get(i) < colors.size()) {
                        data.add(colors.get(indices.get(i)));
                    }
                }
            } else {
                data = item.colors;
            }
            ((EyeShadowPerfectViewHolder) viewHolder).setPaletteColors(data);
        }

        @Override
        public ColorItemWrapper createItem(SkuUnit2.PaletteItem paletteItem) {
            return new EyeShadowPerfectWrapper(paletteItem);
        }

        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.PALETTE).ordinal();
        }

        public static class EyeShadowPerfectWrapper extends ColorItemWrapper {
            public EyeShadowPerfectWrapper(SkuUnit2.PaletteItem paletteItem) {
                super(paletteItem);
            }

            @Override
            public List<YMKPrimitiveData.ColorData> getColorList() {
                LiveSettings liveSettings = LiveSettings.getInstance();
                String selectedPaletteId = liveSettings.getSecondaryColor(BeautyMode.EYE_SHADOW);
                SkuUnit2.PaletteItem eye = getPaletteItem();
                if (!TextUtils.isEmpty(selectedPaletteId) &&
                        eye.getPaletteGuid().equalsIgnoreCase(selectedPaletteId)) {
                    List<YMKPrimitiveData.ColorData> list = LiveSettings.getInstance().getEffects(BeautyMode.EYE_SHADOW);
                    if (!TextUtils.isEmpty(eye.getIndexKey())) {
                        List<YMKPrimitiveData.ColorData> colors = new ArrayList<>(super.getColorList());
                        List<Integer> colorIndices = eye.getColorIndices();
                        for (int i = 0; i < colorIndices.size(); i++) {
                            if ((colorIndices.get(i) < colors.size()) && i < list.size()) {
                                colors.set(colorIndices.get(i), list.get(i));
                            }
                        }
                        list = colors;
                    }
                    ((YMKPrimitiveData.PaletteData) eye.getPaletteData()).setColors(list);
                    return !CollectionUtils.isEmpty(list) ? Collections.unmodifiableList(list) : super.getColorList();
                }
                return super.getColorList();
            }
        }

        public static class EyeShadowPerfectViewHolder extends ColorViewHolder {

            public EyeShadowPerfectViewHolder(View itemView) {
                super(itemView);
            }

            public void setPaletteColors(List<YMKPrimitiveData.ColorData> colors) {

            }

            public static final class EyeShadowPerfectMultiHolder extends EyeShadowPerfectViewHolder {

                /**
                 * Static, so it is shared by every holder. create tries the superclass, then
                 * decodes the drawable resource, and as a last resort returns a 1x1 ARGB bitmap,
                 * so it never returns null.
                 */
                public static final KeyedCache<Integer> bitmapCache = new KeyedCache<Integer>(64) {
                    @Override
                    public Bitmap create(Integer key) {
                        Bitmap created = super.create(key);
                        if (Bitmaps.isValid(created)) {
                            return created;
                        }
                        Bitmap decoded = BitmapFactory.decodeResource(Globals.getContext().getResources(), key);
                        if (Bitmaps.isValid(decoded)) {
                            return decoded;
                        }
                        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                };

                public final ColorChooser colorChooser;

                public EyeShadowPerfectMultiHolder(View itemView) {
                    super(itemView);
                    // Uses the first five ColorChooser colour views, with no arrows and with
                    // labels, drawn with the cached normal and shine bitmaps.
                    colorChooser = new ColorChooser.Builder(itemView).
                            setColorIds(ColorChooser.colorViewIds.subList(0, 5))
                            .setArrowIds(Collections.emptyList())
                            .enableLabels()
                            .setDefaultDrawable(new BitmapDrawable(Globals.getContext().getResources(), bitmapCache.get(R.drawable.colorbtn_eyeshadow_color)))
                            .setSelectedDrawable(new BitmapDrawable(Globals.getContext().getResources(), bitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                            .build();
                    findViewById2(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
                }

                @Override
                public void setColors(List<YMKPrimitiveData.ColorData> list) {

                }

                @Override
                public void setPaletteColors(List<YMKPrimitiveData.ColorData> colors) {
                    colorChooser.setColors(colors);
                }
            }
        }

        public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
            NONE() {
                @Override
                public EyeShadowPerfectViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new EyeShadowPerfectViewHolder(inflater.inflate(isVideoLayout() ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE() {
                @Override
                public EyeShadowPerfectViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new EyeShadowPerfectViewHolder.EyeShadowPerfectMultiHolder(inflater.inflate(R.layout.item_live_palette_color_previewer_multi_color, parent, false));
                }
            }
        }
    }

    /**
     * The NONE entry, then a PALETTE row the first time each palette guid appears, followed by a
     * SUB_PALETTE row for every item. Sub rows draw their swatches through a ColorChooser with
     * adjust markers.
     */
    public static final class FaceContourSkuPaletteAdapter extends CameraPaletteAdapter {
        public FaceContourSkuPaletteAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, Arrays.asList(ViewType.values()), liveMode, task);
        }

        @Override
        public FaceContourItemWrapper createItem(SkuUnit2.PaletteItem paletteItem) {
            return new FaceContourItemWrapper(paletteItem, ViewType.SUB_PALETTE);
        }

        @Override
        public void bindState(ColorViewHolder viewHolder, ColorItemData item) {
            super.bindState(viewHolder, item);
            FaceContourItemData faceContourItemData = (FaceContourItemData) item;
            FaceContourViewHolder holder = (FaceContourViewHolder) viewHolder;
            FaceContourItemWrapper wrapper = faceContourItemData.palette;
            SkuUnit2.PaletteItem paletteItem = wrapper.getPaletteItem();
            if (wrapper.viewType == ViewType.SUB_PALETTE) {
                List<Integer> indices = paletteItem.getColorIndices();
                List<YMKPrimitiveData.ColorData> data = new ArrayList<>();
                if (CollectionUtils.isEmpty(indices)) {
                    data = faceContourItemData.replaceColors;
                } else {
                    for (int i = 0; i < indices.size(); i++) {
                        int paletteColorIndex = indices.get(i);
                        if (paletteColorIndex < faceContourItemData.replaceColors.size()) {
                            data.add(faceContourItemData.replaceColors.get(paletteColorIndex));
                            holder.updateMarker(i, wrapper, paletteColorIndex);
                        } else {
                            Log.wtfThrowable("FaceContourSkuPaletteAdapter", new Throwable("paletteId:" + paletteItem.getPaletteGuid() + " paletteColorIndex:" + paletteItem.getIndexKey()));
                        }
                    }
                }
                holder.applyPaletteColors(data);
            }
            // Uses the position stored when the state was fetched. Enabled follows the same rules
            // as the eye-shadow purchase flag, with ownership taken from the item data.
            boolean isSelected = item.getPosition() == getFirstSelectedPosition();
            boolean enabled = faceContourItemData.owned || paletteItem.isPurchasable() || paletteItem.isTrial();
            if(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()){
                enabled &= ConsultationModeUnit.getCurrentBrandSetting().isEnabled();
            }
            holder.setNameVisibility(TextUtils.isEmpty(FaceContourPaletteAdapter.getPaletteDescription(wrapper))
                    || (isSelected && enabled) ? View.GONE : View.VISIBLE);
        }

        @WorkerThread
        @Override
        public List<SkuUnit2.PatternItem> loadSkuVariants(SkuUnit2 sku) {
            int headerIndex = findHeaderIndex();
            if (headerIndex == -1) {
                return Collections.emptyList();
            }
            List<SkuUnit2.PatternItem> patterns = new ArrayList<>();
            int position = (sku.getSubTypes().contains(ItemSubType.HIGHLIGHT)
                    ? TemplateConsts.PatternPosition.HIGHLIGHT : TemplateConsts.PatternPosition.CONTOUR).getPosition();
            int combined = TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT);
            List<Integer> positions = Arrays.asList(position, combined);

            List<String> ids = PanelDataCenter.getPaletteColorIdsFull(
                    getItem(headerIndex).getPaletteItem().getPaletteData().getGuid(),
                    getItem(headerIndex).getPaletteItem().getIndexKey(), positions, null, EditingViewBase.taskContext);
            if (!CollectionUtils.isEmpty(ids)) {
                for (String id : ids) {
                    patterns.add(new SkuUnit2.PatternItem(sku.getDalveTroInfo(), id, EditingViewBase.taskContext));
                }
            }
            return patterns.isEmpty() ? sku.getPatternItems() : patterns;
        }

        @Override
        public void setItems2(Iterable<SkuUnit2.PaletteItem> paletteItems) {
            List<ColorItemWrapper> items = new ArrayList<>();
            Collection<String> ids = new ArrayList<>();
            items.add(headerItem);
            for (SkuUnit2.PaletteItem paletteItem : paletteItems) {
                if (!ids.contains(paletteItem.getPaletteGuid())) {
                    items.add(new FaceContourItemWrapper(paletteItem, ViewType.PALETTE));
                    ids.add(paletteItem.getPaletteGuid());
                }
                items.add(createItem(paletteItem));
            }
            setItems(items);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // The activated state, primary text and description are set on every bind, before the
            // asynchronous state arrives.
            super.onBindViewHolder(holder, position);
            holder.itemView.setActivated(isSelectedPosition(position));

            FaceContourItemWrapper wrapper = (FaceContourItemWrapper) getItem(position);
            FaceContourViewHolder hold = (FaceContourViewHolder) holder;
            hold.setPrimaryText(FaceContourPaletteAdapter.getPaletteName(wrapper));
            hold.setItemName(FaceContourPaletteAdapter.getPaletteDescription(wrapper));
        }

        /**
         * Returns the first row, the PALETTE row, whose palette guid equals skuGuid, or -1.
         */
        public int indexOfSku(String skuGuid) {
            for (ColorItemWrapper item : items) {
                if (item.getPaletteItem().getPaletteGuid().equals(skuGuid)) {
                    return items.indexOf(item);
                }
            }
            return -1;
        }

        /**
         * Gives the new colours to every SUB_PALETTE row of that palette, then redraws everything.
         * Unlike the eye-shadow version, the selection does not change.
         */
        public void updateSubPalette(List<YMKPrimitiveData.ColorData> data, String skuGuid) {
            for (int i = 0; i < getItemCount(); i++) {
                FaceContourItemWrapper wrapper = (FaceContourItemWrapper) getItem(i);
                if (wrapper.viewType == ViewType.SUB_PALETTE) {
                    if (skuGuid.equals(wrapper.getPaletteItem().getPaletteGuid())) {
                        wrapper.setColors(data);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public Object getKey(int position) {
            ColorItemWrapper wrapper = getItem(position);
            return wrapper.getKey() + "_" + wrapper.getPaletteItem().getIndexKey() +
                    "_" + getItemViewType(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (isNonHeaderAt(position)) {
                return ViewType.NONE.ordinal();
            }
            FaceContourItemWrapper wrapper = (FaceContourItemWrapper) getItem(position);
            return wrapper.viewType.ordinal();
        }

        @NonNull
        @Override
        public Single<ColorItemData> fetchItemState(int position) {
            FaceContourItemWrapper wrapper = (FaceContourItemWrapper) getItem(position);
            return ColorItemAdapter.loadColorsObservable(wrapper)
                    .map(p -> createFaceContourItem(position, wrapper, p));
        }

        public static ColorItemData createFaceContourItem(int position, FaceContourItemWrapper wrapper, List<YMKPrimitiveData.ColorData> p) throws Exception {
            return new FaceContourItemData(position, wrapper, p, wrapper.getColorList(), wrapper.getPaletteItem().isOwned());
        }

        public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
            NONE() {
                @Override
                public FaceContourViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new FaceContourViewHolder(inflater.inflate(isVideoLayout() ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE() {
                @Override
                public FaceContourViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_live_face_contour, parent, false);
                    return new FaceContourViewHolder(view);
                }
            },
            SUB_PALETTE() {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_face_contour_sub_palette, parent, false);
                    return new FaceContourViewHolder(view);
                }
            }
        }


        /**
         * Has only two marker slots, so updateMarker accepts slot indices 0 and 1.
         */
        public static class FaceContourViewHolder extends ColorViewHolder {
            public static final List<Integer> adjustMarkerIds = ImmutableList.of(R.id.colorPickerAdjustMarkerIndex1,
                    R.id.colorPickerAdjustMarkerIndex2);
            public final TextView itemNameView;
            public View multiColorView;
            public ColorChooser colorChooser;

            public FaceContourViewHolder(View itemView) {
                super(itemView);
                this.itemNameView = findViewById2(R.id.itemName);
                multiColorView = findViewById2(R.id.paletteMultiColor);
            }

            public final void updateMarker(int index, FaceContourItemWrapper wrapper, int paletteColorIndex) {
                findViewById2(adjustMarkerIds.get(index))
                        .setVisibility(ColorStore.getInstance().hasColor(wrapper.getPaletteItem().getSkuGuid(), wrapper.getPaletteItem().getPaletteGuid(), paletteColorIndex) ? View.VISIBLE : View.INVISIBLE);
            }

            public void setItemName(CharSequence name) {
                if (TextUtils.isEmpty(name)) {
                    itemNameView.setVisibility(View.INVISIBLE);
                } else {
                    itemNameView.setVisibility(View.VISIBLE);
                    itemNameView.setText(name);
                }
            }

            /**
             * Builds a new ColorChooser on each bind, with as many colour views as there are
             * colours. With exactly one colour, the second chooser and the second marker are
             * hidden.
             */
            public void applyPaletteColors(List<YMKPrimitiveData.ColorData> colors) {
                colorChooser = new ColorChooser.Builder(multiColorView).
                        setColorIds(ColorChooser.colorViewIds.subList(0, colors.size()))
                        .setArrowIds(Collections.emptyList())
                        .setDefaultDrawable(new BitmapDrawable(Globals.getContext().getResources(), FaceContourPaletteAdapter.colorBitmapCache.get(R.drawable.colorbtn_eyeshadow_color)))
                        .setSelectedDrawable(new BitmapDrawable(Globals.getContext().getResources(), FaceContourPaletteAdapter.colorBitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                        .enableLabels()
                        .build();

                if (multiColorView != null) {
                    multiColorView.setVisibility(View.VISIBLE);
                }
                if (colorChooser != null) {
                    colorChooser.applyColors(colors, true);
                    if (colors.size() == 1) {
                        colorChooser.getView().findViewById(R.id.colorChooser2).setVisibility(View.GONE);
                        findViewById2(R.id.colorPickerAdjustMarkerIndex2).setVisibility(View.GONE);
                    }
                }
            }

            public void setNameVisibility(int visibility) {
                if (itemNameView != null) {
                    itemNameView.setVisibility(visibility);
                }
            }

            @Override
            public void setColors(List<YMKPrimitiveData.ColorData> list) {
            }
        }

        /**
         * Keeps the loader's colours as the base and the wrapper's colours as replaceColors, which
         * the sub-palette swatches show.
         */
        public static class FaceContourItemData extends ColorItemData {
            public final List<YMKPrimitiveData.ColorData> replaceColors;
            public final FaceContourItemWrapper palette;
            public boolean owned;

            public FaceContourItemData(int position, @NonNull FaceContourItemWrapper palette,
                                        @NonNull List<YMKPrimitiveData.ColorData> base, @NonNull List<YMKPrimitiveData.ColorData> replace, boolean owned) {
                super(position, palette, base);
                this.replaceColors = replace;
                this.palette = palette;
                this.owned = owned;
            }
        }

        public static class FaceContourItemWrapper extends ColorItemWrapper {
            public final ViewType viewType;

            public FaceContourItemWrapper(SkuUnit2.PaletteItem paletteItem, ViewType viewType) {
                super(paletteItem);
                this.viewType = viewType;
            }
        }
    }

    /**
     * The NONE entry plus one two-colour PALETTE row per item, whose colours may come from live
     * settings.
     */
    public static final class FaceContourPerfectPaletteAdapter extends CameraPaletteAdapter {

        public FaceContourPerfectPaletteAdapter(Activity act, boolean liveMode, NetworkTaskHelper.NetworkTaskContext task) {
            super(act, Arrays.asList(ViewType.values()), liveMode, task);
        }

        @Override
        public ColorItemWrapper createItem(SkuUnit2.PaletteItem paletteItem) {
            return new FaceContourPerfectWrapper(paletteItem);
        }

        @NonNull
        @Override
        public Single<ColorItemData> fetchItemState(int position) {
            return Single.fromCallable(()->loadColorList(position))
                    .map(p -> createItemData(position, p));
        }

        @Override
        @WorkerThread
        public List<SkuUnit2.PatternItem> loadSkuVariants(SkuUnit2 sku) {
            int headerIndex = findHeaderIndex();
            if (headerIndex == -1) {
                return Collections.emptyList();
            }
            List<SkuUnit2.PatternItem> patterns = new ArrayList<>();
            int position = (sku.getSubTypes().contains(ItemSubType.HIGHLIGHT)
                    ? TemplateConsts.PatternPosition.HIGHLIGHT : TemplateConsts.PatternPosition.CONTOUR).getPosition();
            int combined = TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT);
            List<Integer> positions = Arrays.asList(position, combined);

            List<String> ids = PanelDataCenter.getPaletteColorIdsFull(
                    getItem(headerIndex).getPaletteItem().getPaletteData().getGuid(),
                    getItem(headerIndex).getPaletteItem().getIndexKey(), positions, null, EditingViewBase.taskContext);
            if (!CollectionUtils.isEmpty(ids)) {
                for (String id : ids) {
                    patterns.add(new SkuUnit2.PatternItem(sku.getDalveTroInfo(), id, EditingViewBase.taskContext));
                }
            }
            return patterns.isEmpty() ? sku.getPatternItems() : patterns;
        }

        private List<YMKPrimitiveData.ColorData> loadColorList(int position) throws Exception {
            FaceContourPerfectWrapper wrapper = (FaceContourPerfectWrapper) getItem(position);
            return wrapper.getColorList();
        }

        private ColorItemData createItemData(int position, List<YMKPrimitiveData.ColorData> p) throws Exception {
            return new ColorItemData(position, getItem(position), p);
        }

        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.PALETTE).ordinal();
        }

        public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
            NONE() {
                @Override
                public FaceContourPerfectViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new FaceContourPerfectViewHolder(inflater.inflate(isVideoLayout() ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE() {
                @Override
                public FaceContourPerfectViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // Every palette row uses the two-colour previewer holder.
                    FaceContourPerfectViewHolder faceContourPerfectViewHolder = new FaceContourPerfectViewHolder.FaceContourPerfectTwoColorHolder(inflater.inflate(R.layout.item_live_palette_color_previewer_two_color, parent, false));
                    return faceContourPerfectViewHolder;
                }
            }
        }

        public static class FaceContourPerfectViewHolder extends ColorViewHolder {
            public FaceContourPerfectViewHolder(View itemView) {
                super(itemView);
            }

            public static final class FaceContourPerfectTwoColorHolder extends FaceContourPerfectViewHolder {
                public final ColorChooser colorChooser;

                public FaceContourPerfectTwoColorHolder(View itemView) {
                    super(itemView);
                    // Uses two colour views, with no arrows and with labels, drawn from
                    // FaceContourPaletteAdapter's shared bitmap cache.
                    colorChooser = new ColorChooser.Builder(itemView).
                            setColorIds(ColorChooser.colorViewIds.subList(0, 2))
                            .setArrowIds(Collections.emptyList())
                            .enableLabels()
                            .setDefaultDrawable(new BitmapDrawable(Globals.getContext().getResources(), FaceContourPaletteAdapter.colorBitmapCache.get(R.drawable.colorbtn_eyeshadow_color)))
                            .setSelectedDrawable(new BitmapDrawable(Globals.getContext().getResources(), FaceContourPaletteAdapter.colorBitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                            .build();
                    findViewById2(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
                }

                @Override
                public void setColors(List<YMKPrimitiveData.ColorData> list) {
                    // Applies the colours and then forces the row visible.
                    colorChooser.applyColors(list, true);
                    itemView.setVisibility(View.VISIBLE);
                }
            }
        }

        public static class FaceContourPerfectWrapper extends ColorItemWrapper {
            public FaceContourPerfectWrapper(SkuUnit2.PaletteItem paletteItem) {
                super(paletteItem);
            }

            @Override
            public List<YMKPrimitiveData.ColorData> getColorList() {
                LiveSettings liveSettings = LiveSettings.getInstance();
                String selectedPaletteId = liveSettings.getSecondaryColor(BeautyMode.FACE_CONTOUR);
                SkuUnit2.SkuItem color = getPaletteItem();
                if (!TextUtils.isEmpty(selectedPaletteId) &&
                        color.getPaletteGuid().equalsIgnoreCase(selectedPaletteId)) {
                    List<YMKPrimitiveData.ColorData> list = LiveSettings.getInstance().getEffects(BeautyMode.FACE_CONTOUR);
                    return list != null && !list.isEmpty() ? Collections.unmodifiableList(list) : super.getColorList();
                }
                return super.getColorList();
            }
        }
    }

}
