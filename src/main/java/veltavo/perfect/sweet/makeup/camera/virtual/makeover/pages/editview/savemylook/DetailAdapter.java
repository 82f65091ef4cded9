/*
 * Turns a MakeupLookSettings into RecyclerView rows grouped into a product section and a detail
 * section. loadItems runs buildItems on the IO scheduler, which wraps each beauty mode of the look
 * in a DetailItem, gives SKU-backed items a product row and gathers reshape modes into one grouped
 * row per face area; the main thread then shows the product rows and, unless productsOnly is set,
 * the detail rows. A row's ViewType ordinal is its view type id, and each ViewType constant
 * creates the ViewHolder whose bind reads that row's DetailItem. Most DetailItem getters read
 * settings and SKU data on demand, so binding decodes bitmaps on the binding thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDetailPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.DalveTroProductItemInfoUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.GenericItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.ItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import chooser.ColorChooser;
import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import drawable.PigmentDrawable;
import io.reactivex.functions.Action;
import peltarel.TwoColorDrawable;
import app.content.BitmapUtils;
import app.content.SkuItemLoader;
import app.imagecache.PeltaRelCache;
import schedulers.SchedulerProvider;
import rx.SingleObservers;
import makeup.pattern.PatternData.PatternParams;
import io.reactivex.Completable;
import schedulers.IoScheduler;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import app.util.ConcatLists;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import w.MultiColorView;
import w.RoundedColorView;
import w.TintableImageView;
import w.TwoColorGradientView;

/**
 * Rows are ViewItem objects; productItems and detailItems are filled by buildItems and joined into
 * the adapter list, and binding is handed to the holder created for each row's ViewType.
 */
public class DetailAdapter extends ItemListAdapter<DetailAdapter.ViewItem, DetailAdapter.ViewHolder> {
    /**
     * The 19 ViewType constants used for parameter rows, that is every constant except
     * SECTION_PRODUCT, SECTION_DETAIL, PRODUCT and PRODUCTS. The list is immutable.
     */
    public static final List<ViewType> PARAMETER_VIEW_TYPES = ImmutableList.of(ViewType.GENERAL_FEATURE,
            ViewType.EYE_SHADOW, ViewType.EYE_BROW, ViewType.EYE_CONTACT, ViewType.EYE_LINES, ViewType.EYE_LASHES,
            ViewType.FOUNDATION, ViewType.HAIR_DYE, ViewType.WIG, ViewType.FACE_ART, ViewType.FACE_CONTOUR_PATTERN,
            ViewType.ACCESSORY, ViewType.BLUSH, ViewType.DOUBLE_EYELID, ViewType.LIPSTICK, ViewType.LIP_ART,
            ViewType.EFFECTS, ViewType.BACKGROUND, ViewType.RESHAPE);
    /**
     * Product-section rows, written by buildItems on a worker thread and read on the main thread
     * by loadItems after the build completes. When it is not empty, index 0 holds the
     * SECTION_PRODUCT header. buildItems adds to this list and never clears it. isLastItem
     * compares rows against its last element by reference.
     */
    public final List<ViewItem> productItems = new ArrayList<>();
    /**
     * Detail-section rows, filled like productItems: per-mode parameter rows first in mode order,
     * then the reshape group rows, with the SECTION_DETAIL header inserted at index 0 when the
     * list is not empty. It is built even when productsOnly is set; loadItems then leaves it out.
     */
    public final List<ViewItem> detailItems = new ArrayList<>();
    /**
     * Applied by onBindViewHolder to the itemView of every row except PRODUCT rows, and RESHAPE
     * rows are disabled whatever its value. Change it through setEnabledState so rows already
     * bound are rebound.
     */
    public boolean enabled = true;
    /**
     * The look that loadItems passes to buildItems; it may be null, in which case buildItems
     * starts from a default MakeupLookSettings.
     */
    public final MakeupLookSettings settings;
    /**
     * When true, loadItems shows only productItems, so the detail section and its header never
     * reach the list.
     */
    public final boolean productsOnly;
    /**
     * Handed to every reshape group row; when null, the inner rows of Reshape holders are disabled
     * and their clicks are ignored.
     */
    public final ReshapeListener reshapeListener;

    /**
     * Shows both sections and passes a null ReshapeListener, so reshape entries show their values
     * but do not react to clicks.
     */
    public DetailAdapter(Activity activity, MakeupLookSettings settings) {
        this(activity, settings, false, null);
    }

    /**
     * Must run on a worker thread. Returns SkuManager2.NO_SKU_INFO when the look has no setting
     * for mode and subTypes. Otherwise it returns the SkuInfo for that setting's SKU guid.
     */
    @WorkerThread
    public static SkuInfo getSkuInfo(@NonNull MakeupLookSettings settings, @NonNull BeautyMode mode,
            ItemSubType... subTypes) {
        ThreadChecks.checkWorkerThread();
        // buildItems passes no subtypes except for FACE_CONTOUR, which passes CONTOUR or HIGHLIGHT
        // to reach the matching part of the look.
        MakeupLookSettings.BaseSetting setting = settings.getSetting(mode, subTypes);
        if (setting != null) {
            return SkuManager2.getInstance().getSkuInfo(setting.getSkuMetadata().getGuid(), true);
        }
        return SkuManager2.NO_SKU_INFO;
    }

    /**
     * Returns a cold Completable: nothing runs until it is subscribed, and each subscription runs
     * buildItems on the IO scheduler, then switches to the main thread to hand the rows to the
     * adapter. buildItems adds to productItems and detailItems, so each subscription adds to
     * whatever earlier runs left there.
     */
    public Completable loadItems() {
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                // Reads the settings field on the IO thread; the lists it fills are read only
                // after completion, on the main thread.
                buildItems(settings);
            }
        }).subscribeOn(IoScheduler.io()).observeOn(SchedulerProvider.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Joins the lists in section order, product rows first. Example: productItems of a
                // header plus two products and detailItems of a header plus four rows give eight
                // rows when productsOnly is false and three when it is true.
                if (productsOnly) {
                    setItems(ConcatLists.concatVarargs(productItems));
                } else {
                    setItems(ConcatLists.concatVarargs(productItems, detailItems));
                }
            }
        });
    }

    /**
     * Maps each of the 24 face, nose, lip and eye reshape modes to its ReshapeItemBase subclass,
     * all reading from settings; any other mode, including the eyebrow shape mode, throws
     * IllegalArgumentException. The case lists here and the reshape cases in buildItems must stay
     * in step, since buildItems calls this for exactly those modes.
     */
    public final ReshapeItemBase createReshapeItem(MakeupLookSettings settings, BeautyMode mode) {
        switch (mode) {
            case FACE_RESHAPE:
                return new FaceReshapeItem(settings);
            case CHIN_RESHAPE:
                return new ChinReshapeItem(settings);
            case CHIN_LENGTH:
                return new ChinLengthItem(settings);
            case FACE_WIDTH:
                return new FaceWidthItem(settings);
            case APPLE_CHEEK:
                return new AppleCheekItem(settings);
            case FACE_CHEEKBONE:
                return new CheekboneItem(settings);
            case FACE_JAW:
                return new JawItem(settings);
            case FACE_FOREHEAD:
                return new ForeheadItem(settings);
            case CONTOUR_NOSE:
                return new NoseContourItem(settings);
            case NOSE_SIZE:
                return new NoseSizeItem(settings);
            case NOSE_LENGTH:
                return new NoseLengthItem(settings);
            case NOSE_BRIDGE:
                return new NoseBridgeItem(settings);
            case NOSE_TIP:
                return new NoseTipItem(settings);
            case NOSE_WING:
                return new NoseWingItem(settings);
            case NOSE_WIDTH:
                return new NoseWidthItem(settings);
            case LIP_SIZE:
                return new LipSizeItem(settings);
            case LIP_WIDTH:
                return new LipWidthItem(settings);
            case LIP_HEIGHT:
                return new LipHeightItem(settings);
            case LIP_PEAK:
                return new LipPeakItem(settings);
            case EYE_SIZE:
                return new EyeSizeItem(settings);
            case EYE_WIDTH:
                return new EyeWidthItem(settings);
            case EYE_HEIGHT:
                return new EyeHeightItem(settings);
            case EYE_DISTANCE:
                return new EyeDistanceItem(settings);
            case EYE_SLANT:
                return new EyeSlantItem(settings);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Scans the rows the adapter currently holds, not detailItems, so it is false until loadItems
     * has completed, and stays false when productsOnly is set or the look has no detail rows.
     */
    public boolean hasDetailSection() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).viewType == ViewType.SECTION_DETAIL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan for the SECTION_PRODUCT header, which buildItems adds only when at least one
     * setting has a SKU.
     */
    public boolean hasProductSection() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).viewType == ViewType.SECTION_PRODUCT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by reference with the final element of each section list. Headers sit at index 0
     * and are only added to lists that already hold rows, so a header is never the last element.
     * Example: productItems [header, A, B] makes B's position return true, which hides B's
     * divider.
     */
    public final boolean isLastItem(int position) {
        ViewItem viewItem = getItem(position);
        if (!productItems.isEmpty() && viewItem == productItems.get(productItems.size() - 1)) {
            return true;
        }
        if (!detailItems.isEmpty() && viewItem == detailItems.get(detailItems.size() - 1)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The superclass bind runs first, then the holder fills its views from the row's
        // DetailItem.
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
        // Every row except the last of each section shows its divider; section headers ignore this
        // call.
        holder.setDividerVisible(!isLastItem(position));
        // PRODUCT rows are left alone because ProductHolder.bind already enables them only when a
        // purchase or more-info button is visible; applying the adapter flag here would override
        // that.
        if (getItem(position).viewType != ViewType.PRODUCT) {
            holder.itemView.setEnabled(enabled);
        }
        // Checked after the enabled flag so a RESHAPE row is disabled in every state; clicks on
        // reshape rows go through the nested list inside the Reshape holder instead.
        if (getItem(position).viewType == ViewType.RESHAPE) {
            holder.itemView.setEnabled(false);
        }
    }

    /**
     * Must run on a worker thread, since it looks up SKU info and decodes images. For every mode
     * it builds the DetailItem, routes rows with a SKU to productItems, adds parameter rows to
     * detailItems, then appends the reshape group rows and finally inserts the section headers. A
     * mode not handled by the switch throws IllegalArgumentException and stops the whole build.
     */
    @WorkerThread
    public final void buildItems(MakeupLookSettings source) {
        ThreadChecks.checkWorkerThread();
        // Items are built from a MakeupLookSettings made from source, or a default one when source
        // is null, so lookSettings is never null below; the eyebrow reshape items further down
        // read source itself instead.
        MakeupLookSettings lookSettings = source != null
                ? new MakeupLookSettings(source)
                : new MakeupLookSettings();
        // With a consultation brand id the consultation modes are listed, otherwise the visible
        // modes; the loop below throws on any mode it does not handle, so both lists must only
        // hold handled modes.
        List<BeautyMode> modes = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                ? lookSettings.getConsultationModes() : lookSettings.getVisibleModes();
        // Only outside consultation mode and only when source has a HAIR_DYE setting is its hair
        // dye setting set on lookSettings; the HAIR_DYE case below reads getPeltaRelSetting from
        // lookSettings, so this step must come before the loop.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && source != null
                && source.hasSetting(BeautyMode.HAIR_DYE)) {
            lookSettings.setPeltaRelSetting(source.getPeltaRelSetting());
        }
        // Reshape items are not turned into rows per mode; they are gathered here by face area and
        // become one RESHAPE group row each after the loop, so a look with FACE_WIDTH and
        // CHIN_LENGTH gives a single face group holding both, in mode order.
        List<ReshapeItemBase> faceReshapeItems = new ArrayList<>();
        List<ReshapeItemBase> noseReshapeItems = new ArrayList<>();
        List<ReshapeItemBase> lipReshapeItems = new ArrayList<>();
        List<ReshapeItemBase> eyeReshapeItems = new ArrayList<>();
        // Stays null unless the eyebrow setting in source has at least one qualifying reshape
        // value, in which case it becomes the single eyebrow reshape group.
        EyebrowReshapeItem eyebrowReshapeItem = null;
        for (BeautyMode mode : modes) {
            // Rows for the current mode: one for most modes, none or one for EYE_BROW, up to two
            // for FACE_CONTOUR and none for reshape modes.
            List<ViewItem> items = new ArrayList<>();
            // Assigned in every handled case; it is the item checked by the null test and by the
            // detail-section rule after the switch.
            DetailItem item;
            switch (mode) {
                case HAIR_DYE: {
                    // Builds one SkuInfo per hair dye SKU guid, found with the default filter.
                    // Repeated guids collapse into one map entry. PeltaRelItem.getSkuInfoFor reads
                    // this map and returns null for a guid missing from it.
                    List<String> skuGuids = lookSettings.getPeltaRelSetting().getSkuGuids();
                    Map<String, SkuInfo> skuInfos = new HashMap<>();
                    for (String guid : skuGuids) {
                        skuInfos.put(guid, SkuManager2.getInstance().findSkuInfo(guid, SkuUnit2.defaultFilter()));
                    }
                    // The item keeps the look setting's own SkuInfo for its product row and the
                    // per-guid map for the entries of the hair dye product list.
                    item = new PeltaRelItem(lookSettings, getSkuInfo(lookSettings, mode), skuInfos);
                    items.add(new ViewItem(item.getName(), item, ViewType.HAIR_DYE, this));
                    break;
                }
                case EYE_SHADOW: {
                    item = new EyeshadowItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.EYE_SHADOW, this));
                    break;
                }
                case WIG: {
                    item = new WigItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.WIG, this));
                    break;
                }
                // The item is always built so the null check after the switch passes, but its
                // parameter row is added only when the eyebrow setting has a pattern. Reshape
                // children come from source in the order height, thickness, arch, distance, one
                // per value accepted by isIntSetNonZero. Example: with only brow height
                // qualifying, the group holds one EyebrowHeightItem.
                case EYE_BROW: {
                    item = new EyebrowItem(lookSettings, getSkuInfo(lookSettings, mode));
                    if (lookSettings.getEyebrow().hasPattern()) {
                        items.add(new ViewItem(item.getName(), item, ViewType.EYE_BROW, this));
                    }
                    if (lookSettings.hasEyebrowReshape()) {
                        List<ReshapeItemBase> browItems = new ArrayList<>();
                        // When source is null, or its eyebrow has no reshape, no children are
                        // added and no eyebrow group row is made, even though lookSettings reports
                        // an eyebrow reshape.
                        if (source != null && source.getEyebrow() != null && source.getEyebrow().hasReshape()) {
                            if (MakeupLookSettings.isIntSetNonZero(source.getEyebrow().getBrowHeight())) {
                                browItems.add(new EyebrowHeightItem(source));
                            }
                            if (MakeupLookSettings.isIntSetNonZero(source.getEyebrow().getBrowThickness())) {
                                browItems.add(new EyebrowThicknessItem(source));
                            }
                            if (MakeupLookSettings.isIntSetNonZero(source.getEyebrow().getBrowArch())) {
                                browItems.add(new EyebrowArchItem(source));
                            }
                            if (MakeupLookSettings.isIntSetNonZero(source.getEyebrow().getBrowDistance())) {
                                browItems.add(new EyebrowDistanceItem(source));
                            }
                        }
                        // A group is made only when at least one value qualified, so there is
                        // never an eyebrow group row with an empty nested list.
                        if (!CollectionUtils.isEmpty(browItems)) {
                            eyebrowReshapeItem = new EyebrowReshapeItem(source, browItems, reshapeListener);
                        }
                    }
                    break;
                }
                case EYE_CONTACT: {
                    item = new AlmeZaItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.EYE_CONTACT, this));
                    break;
                }
                case EYE_LINES: {
                    item = new TorvarixItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.EYE_LINES, this));
                    break;
                }
                case EYE_LASHES: {
                    item = new EyelashItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.EYE_LASHES, this));
                    break;
                }
                // LipstickItem decodes its pattern and mask bitmaps in its constructor, which is
                // allowed here because buildItems runs on a worker thread; LIP_ART below does the
                // same.
                case LIP_STICK: {
                    item = new LipstickItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.LIPSTICK, this));
                    break;
                }
                case LIP_ART: {
                    item = new LipArtItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.LIP_ART, this));
                    break;
                }
                case BLUSH: {
                    item = new BlushItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.BLUSH, this));
                    break;
                }
                // Skin toner is shown with the FOUNDATION row kind, whose holder draws a fixed
                // foundation image.
                case SKIN_TONER: {
                    item = new SkinTonerItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.FOUNDATION, this));
                    break;
                }
                case DOUBLE_EYELID: {
                    item = new DoubleEyelidItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.DOUBLE_EYELID, this));
                    break;
                }
                case FACE_ART: {
                    item = new FaceArtItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.FACE_ART, this));
                    break;
                }
                // Mustache uses the plain GENERAL_FEATURE parameter row.
                case MUSTACHE: {
                    item = new MustacheItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.GENERAL_FEATURE, this));
                    break;
                }
                // Up to two rows share this mode: contour first, then highlight. item ends as the
                // last one built, and when neither pattern exists it stays null and the check
                // after the switch throws. Example: a look with only a highlight pattern gives one
                // highlight row, and item is that FaceHighlightItem.
                case FACE_CONTOUR:
                    if (lookSettings.getContourPattern() != null) {
                        item = new FaceContourItem(lookSettings, getSkuInfo(lookSettings, mode, ItemSubType.CONTOUR));
                        items.add(new ViewItem(item.getName(), item, ViewType.FACE_CONTOUR_PATTERN, this));
                    } else {
                        // Java needs item definitely assigned before the null test after the
                        // switch; null here lets that test catch a look with neither a contour nor
                        // a highlight pattern.
                        item = null;
                    }
                    // When both patterns exist, item is replaced by the highlight item, so the
                    // detail-section rule below looks at the highlight item; both report the same
                    // FACE_CONTOUR mode.
                    if (lookSettings.getHighlightPattern() != null) {
                        item = new FaceHighlightItem(lookSettings,
                                getSkuInfo(lookSettings, mode, ItemSubType.HIGHLIGHT));
                        items.add(new ViewItem(item.getName(), item, ViewType.FACE_CONTOUR_PATTERN, this));
                    }
                    break;
                // Accessory items use the ACCESSORY row kind; whether they also stay in the detail
                // section is decided by the rule after the switch.
                case EYE_WEAR: {
                    item = new EyewearItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.ACCESSORY, this));
                    break;
                }
                case HAIR_BAND: {
                    item = new VelleZoItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.ACCESSORY, this));
                    break;
                }
                case NECKLACE: {
                    item = new NecklaceItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.ACCESSORY, this));
                    break;
                }
                case EARRINGS: {
                    item = new EarringsItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.ACCESSORY, this));
                    break;
                }
                case HAT: {
                    item = new HatItem(lookSettings, getSkuInfo(lookSettings, mode));
                    items.add(new ViewItem(item.getName(), item, ViewType.ACCESSORY, this));
                    break;
                }
                // Effects and background get no SKU info from getSkuInfo; their constructors pass
                // NO_SKU_INFO.
                case COLOR_EFFECT: {
                    item = new EffectItem(lookSettings);
                    items.add(new ViewItem(item.getName(), item, ViewType.EFFECTS, this));
                    break;
                }
                case BACKGROUND: {
                    item = new BackgroundItem(lookSettings);
                    items.add(new ViewItem(item.getName(), item, ViewType.BACKGROUND, this));
                    break;
                }
                // Reshape modes add no row to items, so nothing reaches the product or detail
                // sections here; item is set only so the null check passes.
                case FACE_RESHAPE:
                case CHIN_RESHAPE:
                case CHIN_LENGTH:
                case FACE_WIDTH:
                case APPLE_CHEEK:
                case FACE_CHEEKBONE:
                case FACE_JAW:
                case FACE_FOREHEAD: {
                    ReshapeItemBase reshapeItem = createReshapeItem(lookSettings, mode);
                    item = reshapeItem;
                    faceReshapeItems.add(reshapeItem);
                    break;
                }
                case CONTOUR_NOSE:
                case NOSE_SIZE:
                case NOSE_LENGTH:
                case NOSE_BRIDGE:
                case NOSE_TIP:
                case NOSE_WING:
                case NOSE_WIDTH: {
                    ReshapeItemBase reshapeItem = createReshapeItem(lookSettings, mode);
                    item = reshapeItem;
                    noseReshapeItems.add(reshapeItem);
                    break;
                }
                case LIP_SIZE:
                case LIP_WIDTH:
                case LIP_HEIGHT:
                case LIP_PEAK: {
                    ReshapeItemBase reshapeItem = createReshapeItem(lookSettings, mode);
                    item = reshapeItem;
                    lipReshapeItems.add(reshapeItem);
                    break;
                }
                case EYE_SIZE:
                case EYE_WIDTH:
                case EYE_HEIGHT:
                case EYE_DISTANCE:
                case EYE_SLANT: {
                    ReshapeItemBase reshapeItem = createReshapeItem(lookSettings, mode);
                    item = reshapeItem;
                    eyeReshapeItems.add(reshapeItem);
                    break;
                }
                // Any mode without a case stops the whole build with IllegalArgumentException, so
                // getVisibleModes and getConsultationModes must only return modes listed in this
                // switch.
                default:
                    throw new IllegalArgumentException();
            }
            // Every row of this mode whose item has a SKU also gets a product row with the same
            // title and DetailItem. Hair dye with more than one display color uses the PRODUCTS
            // row, which lists one product per hair dye SKU guid; everything else uses a single
            // PRODUCT row. Example: a two-color hair dye gives a PRODUCTS row, a one-color one a
            // PRODUCT row.
            for (ViewItem viewItem : items) {
                if (!viewItem.item.hasNoSku()) {
                    switch (viewItem.item.getBeautyMode()) {
                        case HAIR_DYE: {
                            if (viewItem.item.getDisplayColors().size() > 1) {
                                productItems.add(new ViewItem(viewItem.title, viewItem.item, ViewType.PRODUCTS, this));
                                break;
                            }
                            productItems.add(new ViewItem(viewItem.title, viewItem.item, ViewType.PRODUCT, this));
                            break;
                        }
                        default: {
                            productItems.add(new ViewItem(viewItem.title, viewItem.item, ViewType.PRODUCT, this));
                            break;
                        }
                    }
                }
            }
            // Only FACE_CONTOUR without contour and highlight patterns reaches this with item
            // null.
            if (item == null) {
                throw new IllegalArgumentException();
            }
            // Decides whether this mode's rows also go to the detail section; for reshape modes
            // items is empty and nothing is added whichever branch runs.
            switch (item.getBeautyMode()) {
                case FACE_ART:
                    // Face art rows are kept only when at least one pattern thumbnail is found;
                    // this decodes every visible pattern thumbnail here, and FaceArtHolder decodes
                    // them again when it binds.
                    if (!item.getPatternImages().isEmpty()) {
                        detailItems.addAll(items);
                    }
                    break;
                default: {
                    // accessories with a product are only listed in the product section
                    if (!item.hasNoSku() && item.getBeautyMode().isAccessory()) {
                        break;
                    }
                    detailItems.addAll(items);
                    break;
                }
            }
        }
        // Group rows follow all per-mode rows, in the fixed order face, nose, lip, eye, eyebrow;
        // each group lists its children in the order their modes appeared.
        if (!CollectionUtils.isEmpty(faceReshapeItems)) {
            FaceReshapeGroupItem group = new FaceReshapeGroupItem(lookSettings, faceReshapeItems, reshapeListener);
            detailItems.add(new ViewItem(group.getName(), group, ViewType.RESHAPE, this));
        }
        if (!CollectionUtils.isEmpty(noseReshapeItems)) {
            NoseReshapeItem group = new NoseReshapeItem(lookSettings, noseReshapeItems, reshapeListener);
            detailItems.add(new ViewItem(group.getName(), group, ViewType.RESHAPE, this));
        }
        if (!CollectionUtils.isEmpty(lipReshapeItems)) {
            LipReshapeItem group = new LipReshapeItem(lookSettings, lipReshapeItems, reshapeListener);
            detailItems.add(new ViewItem(group.getName(), group, ViewType.RESHAPE, this));
        }
        if (!CollectionUtils.isEmpty(eyeReshapeItems)) {
            EyeReshapeItem group = new EyeReshapeItem(lookSettings, eyeReshapeItems, reshapeListener);
            detailItems.add(new ViewItem(group.getName(), group, ViewType.RESHAPE, this));
        }
        if (eyebrowReshapeItem != null) {
            detailItems.add(new ViewItem(eyebrowReshapeItem.getName(), eyebrowReshapeItem, ViewType.RESHAPE, this));
        }
        // Headers are inserted last, at index 0, so they sit above the rows and exist only when
        // their section has content.
        if (!productItems.isEmpty()) {
            String title = Globals.getInstance().getString(R.string.details_product);
            productItems.add(0, new ViewItem(title, null, ViewType.SECTION_PRODUCT, this));
        }
        if (!detailItems.isEmpty()) {
            Context context;
            int resId;
            // During a video consultation meeting the detail section is titled with the
            // shop-the-look string instead of look details; both branches use the application
            // context.
            if (VideoConsultationUtility.isInMeeting()) {
                context = PfCommons.getAppContext();
                resId = R.string.shop_the_look;
            } else {
                context = PfCommons.getAppContext();
                resId = R.string.look_details;
            }
            String title = context.getString(resId);
            detailItems.add(0, new ViewItem(title, null, ViewType.SECTION_DETAIL, this));
        }
    }

    /**
     * Stores the flag and rebinds every row so onBindViewHolder applies it; PRODUCT rows keep
     * their own state and RESHAPE rows stay disabled.
     */
    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * Passes every ViewType in ordinal order as the holder factories; getItemViewType returns the
     * ordinal, so both sides agree as long as each row uses a ViewType constant. productsOnly and
     * reshapeListener are fixed for the adapter's life.
     */
    public DetailAdapter(Activity activity, MakeupLookSettings settings, boolean productsOnly,
            ReshapeListener reshapeListener) {
        super(activity, Arrays.asList(ViewType.values()));
        this.settings = settings;
        this.productsOnly = productsOnly;
        this.reshapeListener = reshapeListener;
    }

    /**
     * The row's ViewType ordinal is its view type id, so reordering ViewType changes the ids and
     * the factory order together.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType.ordinal();
    }

    /**
     * Called by a Reshape holder when an inner row is clicked, with the group item and the clicked
     * child; only groups built with a non-null listener call it.
     */
    @FunctionalInterface
    public interface ReshapeListener {
        void onReshapeItemClick(DetailItem group, DetailItem item);
    }

    /**
     * Child of the eyebrow reshape group, built from source. Example: an eyebrow distance of 12
     * shows the distance label followed by " +12"; without an eyebrow setting the value is the
     * -1000 minimum and no value text is shown.
     */
    public static class EyebrowDistanceItem extends ReshapeItemBase {
        public EyebrowDistanceItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_brow_distance_n;
        }

        @Override
        public int getIntensity() {
            // Falls back to getMinValue when the look has no eyebrow, which getValueText treats as
            // unset and shows as empty text.
            return settings.getEyebrow() != null ? settings.getEyebrow().getBrowDistance() : getMinValue();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_distance);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_DISTANCE;
        }
    }

    /**
     * Child of the eyebrow reshape group for the brow arch value; like the other eyebrow children
     * it returns the minimum when there is no eyebrow setting.
     */
    public static class EyebrowArchItem extends ReshapeItemBase {
        public EyebrowArchItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_browr_arch_n;
        }

        @Override
        public int getIntensity() {
            return settings.getEyebrow() != null ? settings.getEyebrow().getBrowArch() : getMinValue();
        }

        @Override
        public String getName() {
            return getString(R.string.eyebrow_arch);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_ARCH;
        }
    }

    /**
     * Child of the eyebrow reshape group for the brow thickness value, shown in a single-item row
     * with the value appended to the name.
     */
    public static class EyebrowThicknessItem extends ReshapeItemBase {
        public EyebrowThicknessItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_borw_thickness_n;
        }

        @Override
        public int getIntensity() {
            return settings.getEyebrow() != null ? settings.getEyebrow().getBrowThickness() : getMinValue();
        }

        @Override
        public String getName() {
            return getString(R.string.eyebrow_thickness);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_THICKNESS;
        }
    }

    /**
     * Child of the eyebrow reshape group for the brow height value; it shares the generic height
     * label with the eye and lip height items.
     */
    public static class EyebrowHeightItem extends ReshapeItemBase {
        public EyebrowHeightItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_borw_height_n;
        }

        @Override
        public int getIntensity() {
            return settings.getEyebrow() != null ? settings.getEyebrow().getBrowHeight() : getMinValue();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_height);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_HEIGHT;
        }
    }

    /**
     * Group row for the eyebrow children; the Reshape holder lists getChildren and sends clicks to
     * getReshapeListener. Only its upper-cased name is shown, as the row title; its icon,
     * intensity and value text keep the ReshapeItemBase defaults and are not drawn.
     */
    public static class EyebrowReshapeItem extends ReshapeItemBase {
        public final List<ReshapeItemBase> children;
        public final ReshapeListener listener;

        public EyebrowReshapeItem(MakeupLookSettings settings, List<ReshapeItemBase> children,
                ReshapeListener listener) {
            super(settings);
            this.children = children;
            this.listener = listener;
        }

        @Override
        public ReshapeListener getReshapeListener() {
            return listener;
        }

        @Override
        public List<ReshapeItemBase> getChildren() {
            return children;
        }

        @Override
        public String getName() {
            // Upper-cased with Locale.US so the title does not depend on the casing rules of the
            // device locale, such as the Turkish dotted i; the other items upper-case their names
            // the same way.
            return getString(R.string.beautifier_brow_reshape).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }
    }

    /**
     * Single-value eye reshape child; any value above -1000, including 0 and negatives, is shown
     * with its sign, e.g. -8 gives " -8".
     */
    public static class EyeSlantItem extends ReshapeItemBase {
        public EyeSlantItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_eye_slant_n;
        }

        @Override
        public int getIntensity() {
            return settings.getEyeSlant();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_slant);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SLANT;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_SLANT;
        }
    }

    /**
     * Single-value eye reshape child for the distance between the eyes; it shares the distance
     * label with the eyebrow distance item.
     */
    public static class EyeDistanceItem extends ReshapeItemBase {
        public EyeDistanceItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_eye_distance_n;
        }

        @Override
        public int getIntensity() {
            return settings.getEyeDistance();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_distance);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_DISTANCE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_DISTANCE;
        }
    }

    /**
     * Single-value eye reshape child for eye height, shown in a single-item row.
     */
    public static class EyeHeightItem extends ReshapeItemBase {
        public EyeHeightItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_eye_height_n;
        }

        @Override
        public int getIntensity() {
            return settings.getEyeHeight();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_height);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_HEIGHT;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_HEIGHT;
        }
    }

    /**
     * Single-value eye reshape child for eye width, shown in a single-item row.
     */
    public static class EyeWidthItem extends ReshapeItemBase {
        public EyeWidthItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_eye_width_n;
        }

        @Override
        public int getIntensity() {
            return settings.getEyeWidth();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_WIDTH;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_WIDTH;
        }
    }

    /**
     * Eye size has overall, left and right values, so it overrides the three side getters and
     * shows getSidesText; viewTypeFor gives it a MULTI_ITEMS row with that text in a separate
     * view. Its getIntensity stays at the minimum.
     */
    public static class EyeSizeItem extends ReshapeItemBase {
        public EyeSizeItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_size_n;
        }

        @Override
        public int getLeftValue() {
            return settings.getEyeSizeLeft();
        }

        @Override
        public int getOverallValue() {
            return settings.getEyeSize();
        }

        @Override
        public int getRightValue() {
            return settings.getEyeSizeRight();
        }

        @Override
        public String getValueText() {
            return getSidesText();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_size);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SIZE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_SIZE;
        }
    }

    /**
     * Group row for the eye children; its EYE_SIZE mode is only the group's own mode, since
     * viewTypeFor is only called with the children's modes.
     */
    public static class EyeReshapeItem extends ReshapeItemBase {
        public final List<ReshapeItemBase> children;
        public final ReshapeListener listener;

        public EyeReshapeItem(MakeupLookSettings settings, List<ReshapeItemBase> children, ReshapeListener listener) {
            super(settings);
            this.children = children;
            this.listener = listener;
        }

        @Override
        public ReshapeListener getReshapeListener() {
            return listener;
        }

        @Override
        public List<ReshapeItemBase> getChildren() {
            return children;
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_eye_reshape).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SIZE;
        }
    }

    /**
     * Single-value nose reshape child for nose width.
     */
    public static class NoseWidthItem extends ReshapeItemBase {
        public NoseWidthItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_nose_width_n;
        }

        @Override
        public int getIntensity() {
            return settings.getNoseWidth();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_WIDTH;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_WIDTH;
        }
    }

    /**
     * Single-value nose reshape child for the nose wing value.
     */
    public static class NoseWingItem extends ReshapeItemBase {
        public NoseWingItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_nose_wing_n;
        }

        @Override
        public int getIntensity() {
            return settings.getNoseWing();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_wing);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_WING;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_WING;
        }
    }

    /**
     * Single-value nose reshape child for the nose tip value.
     */
    public static class NoseTipItem extends ReshapeItemBase {
        public NoseTipItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_nose_tip_n;
        }

        @Override
        public int getIntensity() {
            return settings.getNoseTip();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_tip);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_TIP;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_TIP;
        }
    }

    /**
     * Single-value nose reshape child for the nose bridge value.
     */
    public static class NoseBridgeItem extends ReshapeItemBase {
        public NoseBridgeItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_nose_bridge_n;
        }

        @Override
        public int getIntensity() {
            return settings.getNoseBridge();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_bridge);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_BRIDGE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_BRIDGE;
        }
    }

    /**
     * Single-value nose reshape child for nose length.
     */
    public static class NoseLengthItem extends ReshapeItemBase {
        public NoseLengthItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_nose_length_n;
        }

        @Override
        public int getIntensity() {
            return settings.getNoseLength();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_length);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_LENGTH;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_LENGTH;
        }
    }

    /**
     * Single-value nose reshape child for nose size; unlike eye size it has no sides and uses the
     * single-item row.
     */
    public static class NoseSizeItem extends ReshapeItemBase {
        public NoseSizeItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_size_n;
        }

        @Override
        public int getIntensity() {
            return settings.getNoseSize();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_size);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NOSE_SIZE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NOSE_SIZE;
        }
    }

    /**
     * Nose contour lowers the minimum to -1, so any value of 0 or more counts as set, and
     * getContourNose is cast to int, truncating toward zero. Example: 3.7 shows " +3", 0.4 shows "
     * 0" and -1 shows nothing. It keeps the NONE subtype from BaseItem.
     */
    public static class NoseContourItem extends ReshapeItemBase {
        public NoseContourItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_nose_n;
        }

        @Override
        public int getMinValue() {
            return -1;
        }

        @Override
        public int getIntensity() {
            return (int) settings.getContourNose();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_contour_nose);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.CONTOUR_NOSE;
        }
    }

    /**
     * Group row for the nose children, titled with the upper-cased nose reshape string.
     */
    public static class NoseReshapeItem extends ReshapeItemBase {
        public final List<ReshapeItemBase> children;
        public final ReshapeListener listener;

        public NoseReshapeItem(MakeupLookSettings settings, List<ReshapeItemBase> children, ReshapeListener listener) {
            super(settings);
            this.children = children;
            this.listener = listener;
        }

        @Override
        public ReshapeListener getReshapeListener() {
            return listener;
        }

        @Override
        public List<ReshapeItemBase> getChildren() {
            return children;
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_nose_reshape).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.CONTOUR_NOSE;
        }
    }

    /**
     * Single-value lip reshape child for the lip peak value.
     */
    public static class LipPeakItem extends ReshapeItemBase {
        public LipPeakItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_lip_peak_n;
        }

        @Override
        public int getIntensity() {
            return settings.getLipPeak();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_lip_peak);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_PEAK;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_PEAK;
        }
    }

    /**
     * Lip height has overall, upper and lower values and builds its own text instead of
     * getSidesText, with -1000 as a fixed unset bound. It keeps the default getIntensity and is
     * shown in a MULTI_ITEMS row.
     */
    public static class LipHeightItem extends ReshapeItemBase {
        @Override
        public String getValueText() {
            String text;
            // Each part is added only when above -1000, and " , " separates parts only once some
            // text exists. Example: overall -5, upper -1000 and lower 10 give the overall label, "
            // -5 , ", the lower label and " +10".
            int overall = settings.getLipHeight();
            if (overall > -1000) {
                String sign = overall > 0 ? " +" : " ";
                text = getString(R.string.overall) + sign + overall;
            } else {
                text = "";
            }
            int upper = settings.getLipHeightUpper();
            if (upper > -1000) {
                String sign = upper > 0 ? " +" : " ";
                if (!TextUtils.isEmpty(text)) {
                    text = text + " , ";
                }
                text = text + getString(R.string.upper) + sign + upper;
            }
            int lower = settings.getLipHeightLower();
            if (lower > -1000) {
                String sign = lower > 0 ? " +" : " ";
                if (!TextUtils.isEmpty(text)) {
                    text = text + " , ";
                }
                text = text + getString(R.string.lower) + sign + lower;
            }
            return text;
        }

        public LipHeightItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_lip_height_n;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_height);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_HEIGHT;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_HEIGHT;
        }
    }

    /**
     * Single-value lip reshape child for lip width.
     */
    public static final class LipWidthItem extends ReshapeItemBase {
        public LipWidthItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_lip_width_n;
        }

        @Override
        public int getIntensity() {
            return settings.getLipWidth();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_WIDTH;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_WIDTH;
        }
    }

    /**
     * Single-value lip reshape child for lip size.
     */
    public static final class LipSizeItem extends ReshapeItemBase {
        public LipSizeItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_size_n;
        }

        @Override
        public int getIntensity() {
            return settings.getLipSize();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_size);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_SIZE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.LIP_SIZE;
        }
    }

    /**
     * Group row for the lip children, titled with the upper-cased lip reshape string.
     */
    public static final class LipReshapeItem extends ReshapeItemBase {
        public final List<ReshapeItemBase> children;
        public final ReshapeListener listener;

        public LipReshapeItem(MakeupLookSettings settings, List<ReshapeItemBase> children, ReshapeListener listener) {
            super(settings);
            this.children = children;
            this.listener = listener;
        }

        @Override
        public ReshapeListener getReshapeListener() {
            return listener;
        }

        @Override
        public List<ReshapeItemBase> getChildren() {
            return children;
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_lip_reshape).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_SIZE;
        }
    }

    /**
     * Single-value face reshape child for the forehead value.
     */
    public static class ForeheadItem extends ReshapeItemBase {
        public ForeheadItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_forehead_n;
        }

        @Override
        public int getIntensity() {
            return settings.getFaceForehead();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_forehead);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_FOREHEAD;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_FOREHEAD;
        }
    }

    /**
     * Jaw lowers the minimum to -1, like cheekbone and apple cheek, so a stored 0 is shown as " 0"
     * while -1 and below show nothing.
     */
    public static class JawItem extends ReshapeItemBase {
        public JawItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_jaw_n;
        }

        @Override
        public int getMinValue() {
            return -1;
        }

        @Override
        public int getIntensity() {
            return settings.getFaceJaw();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_jaw);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_JAW;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_JAW;
        }
    }

    /**
     * Cheekbone child with the -1 minimum: 0 shows " 0", 7 shows " +7", -1 shows nothing.
     */
    public static class CheekboneItem extends ReshapeItemBase {
        public CheekboneItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_cheekbone_n;
        }

        @Override
        public int getMinValue() {
            return -1;
        }

        @Override
        public int getIntensity() {
            return settings.getFaceCheekbone();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_cheekbone);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_CHEEKBONE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_CHEEKBONE;
        }
    }

    /**
     * Apple cheek child with the -1 minimum, so 0 counts as a set value.
     */
    public static class AppleCheekItem extends ReshapeItemBase {
        public AppleCheekItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_cheeklift_n;
        }

        @Override
        public int getMinValue() {
            return -1;
        }

        @Override
        public int getIntensity() {
            return settings.getAppleCheek();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_apple_cheek);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.APPLE_CHEEK;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.APPLE_CHEEK;
        }
    }

    /**
     * Single-value face reshape child for face width.
     */
    public static class FaceWidthItem extends ReshapeItemBase {
        public FaceWidthItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_face_width_n;
        }

        @Override
        public int getIntensity() {
            return settings.getFaceWidth();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_width);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_WIDTH;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_WIDTH;
        }
    }

    /**
     * Single-value face reshape child for chin length.
     */
    public static class ChinLengthItem extends ReshapeItemBase {
        public ChinLengthItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_chin_length_n;
        }

        @Override
        public int getIntensity() {
            return settings.getChinLength();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_chin_length);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.CHIN_LENGTH;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.CHIN_LENGTH;
        }
    }

    /**
     * Chin reshape has overall, left and right values and shows them through getSidesText in a
     * MULTI_ITEMS row.
     */
    public static class ChinReshapeItem extends ReshapeItemBase {
        public ChinReshapeItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_chin_shaper_n;
        }

        @Override
        public int getLeftValue() {
            return settings.getChinReshapeLeft();
        }

        @Override
        public int getOverallValue() {
            return settings.getChinReshape();
        }

        @Override
        public int getRightValue() {
            return settings.getChinReshapeRight();
        }

        @Override
        public String getValueText() {
            return getSidesText();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_chin_reshape);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.CHIN_RESHAPE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.CHIN_RESHAPE;
        }
    }

    /**
     * Face reshape has overall, left and right values and shows them through getSidesText in a
     * MULTI_ITEMS row.
     */
    public static final class FaceReshapeItem extends ReshapeItemBase {
        public FaceReshapeItem(MakeupLookSettings settings) {
            super(settings);
        }

        @Override
        public int getIconResId() {
            return R.drawable.btn_gp_adjust_face_shaper_n;
        }

        @Override
        public int getLeftValue() {
            return settings.getFaceReshapeLeft();
        }

        @Override
        public int getOverallValue() {
            return settings.getFaceReshape();
        }

        @Override
        public int getRightValue() {
            return settings.getFaceReshapeRight();
        }

        @Override
        public String getValueText() {
            return getSidesText();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_reshape);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_RESHAPE;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.FACE_RESHAPE;
        }
    }

    /**
     * Group row for the face reshape children, titled with the upper-cased face reshape string.
     */
    public static class FaceReshapeGroupItem extends ReshapeItemBase {
        public final List<ReshapeItemBase> children;
        public final ReshapeListener listener;

        public FaceReshapeGroupItem(MakeupLookSettings settings, List<ReshapeItemBase> children,
                ReshapeListener listener) {
            super(settings);
            this.children = children;
            this.listener = listener;
        }

        @Override
        public ReshapeListener getReshapeListener() {
            return listener;
        }

        @Override
        public List<ReshapeItemBase> getChildren() {
            return children;
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_face_reshape).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_RESHAPE;
        }
    }

    /**
     * Base for reshape children and groups. Values at or below getMinValue count as unset and
     * every value getter defaults to that minimum, so a subclass shows text only for the values it
     * overrides. It carries no SKU: NO_SKU_INFO, NO_SKU_METADATA and a null selectable.
     */
    public static class ReshapeItemBase extends BaseItem {
        /** Joins the overall, left and right values that are set into one text. */
        public String getSidesText() {
            // Example with the default -1000 minimum: overall 10, left -1000 and right -3 give the
            // overall label with " +10", then " , ", then the right label with " -3". A positive
            // value gets " +", zero or a negative value just a space before the number.
            int overall = getOverallValue();
            int min = getMinValue();
            String text;
            if (overall > min) {
                String sign = overall > 0 ? " +" : " ";
                text = getString(R.string.overall) + sign + overall;
            } else {
                text = "";
            }
            int left = getLeftValue();
            if (left > getMinValue()) {
                String sign = left > 0 ? " +" : " ";
                if (!TextUtils.isEmpty(text)) {
                    text = text + " , ";
                }
                text = text + getString(R.string.left) + sign + left;
            }
            int right = getRightValue();
            if (right > getMinValue()) {
                String sign = right > 0 ? " +" : " ";
                if (!TextUtils.isEmpty(text)) {
                    text = text + " , ";
                }
                text = text + getString(R.string.right) + sign + right;
            }
            return text;
        }

        /**
         * Used by single-item rows, appended right after the name. Example: 15 gives " +15", 0
         * gives " 0", -20 gives " -20", and a value at or below getMinValue gives an empty string.
         */
        public String getValueText() {
            int value = getIntensity();
            return value > getMinValue() ? (value > 0 ? " +" : " ") + value : "";
        }

        public ReshapeItemBase(MakeupLookSettings settings) {
            super(settings, SkuManager2.NO_SKU_INFO);
        }

        /**
         * No icon by default; every child built by createReshapeItem or buildItems overrides it,
         * while groups keep -1 because their icon is never drawn.
         */
        public int getIconResId() {
            return -1;
        }

        /** Values not above this one count as unset. */
        public int getMinValue() {
            return -1000;
        }

        /**
         * Side values default to the minimum so getSidesText drops them for items without sides.
         */
        public int getLeftValue() {
            return getMinValue();
        }

        /**
         * Only group items return their listener; children return null, which Reshape.onItemClick
         * checks before calling.
         */
        public ReshapeListener getReshapeListener() {
            return null;
        }

        public int getOverallValue() {
            return getMinValue();
        }

        public int getRightValue() {
            return getMinValue();
        }

        /**
         * Children have no children; buildItems only builds groups from non-empty child lists.
         */
        public List<ReshapeItemBase> getChildren() {
            return Collections.emptyList();
        }

        @Override
        public SkuMetadata getSkuMetadata() {
            return SkuManager2.NO_SKU_METADATA;
        }

        @Override
        public int getIntensity() {
            // Multi-value children and groups keep this minimum, so their single-value text would
            // be empty.
            return getMinValue();
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return null;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return null;
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Detail row for the look's background; it has no SKU info, and only a thumbnail and a title
     * are bound.
     */
    public static final class BackgroundItem extends BaseItem {
        @Override
        public Bitmap getPatternImage() {
            // A null background, missing background info or empty thumbnail path gives a null
            // bitmap, which leaves the holder's image empty.
            MakeupLookSettings.BackgroundSetting background = settings.getBackground();
            if (background != null && background.getBackgroundInfo() != null && !TextUtils.isEmpty(background.getBackgroundInfo().getThumbnailPath())) {
                return AssetUtils.decodeAppAsset(background.getBackgroundInfo().getThumbnailPath());
            }
            return null;
        }

        public BackgroundItem(MakeupLookSettings settings) {
            super(settings, SkuManager2.NO_SKU_INFO);
        }

        @Override
        public String getShadeName() {
            return "";
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_background).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.BACKGROUND;
        }

        /**
         * A palette selectable with an empty guid over the NO_SKU_INFO passed to the constructor.
         */
        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), "");
        }
    }

    /**
     * Detail row for the color effect; EffectsHolder shows its thumbnail and uses getShadeName as
     * the effect's name.
     */
    public static final class EffectItem extends BaseItem {
        @Override
        public String getShadeName() {
            // Empty text when the look has no effect or the effect has no name.
            MakeupLookSettings.EffectSetting effect = settings.getColorEffect();
            return effect != null && effect.getName() != null ? effect.getName() : "";
        }

        @Override
        public Bitmap getPatternImage() {
            // Decodes the effect's thumbnail when item info exists, otherwise null.
            MakeupLookSettings.EffectSetting effect = settings.getColorEffect();
            return effect != null && effect.getItemInfo() != null ? AssetUtils.decodeAppAsset(effect.getItemInfo().getThumbnailPath()) : null;
        }

        public EffectItem(MakeupLookSettings settings) {
            super(settings, SkuManager2.NO_SKU_INFO);
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_effects).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.COLOR_EFFECT;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), "");
        }
    }

    /**
     * Accessory item whose pattern and product images come from the hat mask image when there is
     * one.
     */
    public static final class HatItem extends ProductBaseItem {
        @Override
        public Bitmap getPatternImage() {
            // Decodes the mask at a quarter of its width and height into ARGB_8888, e.g. a
            // 1200x800 mask becomes 300x200; without a mask it falls back to the pattern thumbnail
            // from BaseItem.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            YMKPrimitiveData.Mask mask = settings.getHat().getMask();
            return mask != null
                    ? BitmapUtils.decodeBitmapWithOptions(Globals.getInstance(), mask.getImagePath(), options)
                    : super.getPatternImage();
        }

        public HatItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.accessories_hat).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAT;
        }

        @Override
        public Pair<PointF, PointF> getImageRegion() {
            // The whole image is the region, rather than the top 0.75 used by BaseItem.
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F));
        }

        @Override
        public Bitmap getProductImage() {
            // The product image is the same quarter-size mask image, uncropped.
            return getPatternImage();
        }
    }

    /**
     * Accessory item that keeps the ProductBaseItem behaviour: pattern selectable and pattern
     * thumbnail as image.
     */
    public static final class EarringsItem extends ProductBaseItem {
        public EarringsItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.accessories_earrings).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EARRINGS;
        }
    }

    /**
     * Accessory item with the ProductBaseItem behaviour, for necklaces.
     */
    public static final class NecklaceItem extends ProductBaseItem {
        public NecklaceItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.accessories_necklace).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NECKLACE;
        }
    }

    /**
     * Same mask-based images as HatItem, read from the VelleZo setting, for the HAIR_BAND mode.
     */
    public static final class VelleZoItem extends ProductBaseItem {
        @Override
        public Bitmap getPatternImage() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            YMKPrimitiveData.Mask mask = settings.getVelleZo().getMask();
            return mask != null
                    ? BitmapUtils.decodeBitmapWithOptions(Globals.getInstance(), mask.getImagePath(), options)
                    : super.getPatternImage();
        }

        public VelleZoItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.accessories_hair_band).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAIR_BAND;
        }

        @Override
        public Pair<PointF, PointF> getImageRegion() {
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F));
        }

        @Override
        public Bitmap getProductImage() {
            return getPatternImage();
        }
    }

    /**
     * Accessory item with the ProductBaseItem behaviour, for eye wear.
     */
    public static final class EyewearItem extends ProductBaseItem {
        public EyewearItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.accessories_eyewear).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_WEAR;
        }
    }

    /**
     * Base for accessory items selected by pattern rather than palette: the selectable, shade
     * name, image path and product image all come from the setting's pattern guid, with the full
     * image as region.
     */
    public abstract static class ProductBaseItem extends BaseItem {
        @Override
        public String getShadeName() {
            // Looks up the pattern of the selectable's guid and returns the SKU item name for it;
            // an unknown pattern, or a pattern the SKU does not list, gives an empty string.
            YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPattern(getSelectable().getGuid());
            return pattern != null && getSku().findItem(pattern.getGuid()) != null ? getSku().findItem(pattern.getGuid()).getName() : "";
        }

        public ProductBaseItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PatternItem(getSku(), getSetting().getPatternGuid());
        }

        @Override
        public String getImagePath() {
            // The pattern thumbnail path replaces the SKU image path used by BaseItem; it is empty
            // when the pattern is unknown.
            return getPatternThumbnailPath();
        }

        @Override
        public Pair<PointF, PointF> getImageRegion() {
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F));
        }

        @Override
        public Bitmap getProductImage() {
            // The decoded pattern thumbnail, uncropped, or null when the pattern is unknown.
            return getPatternImage();
        }
    }

    /**
     * Item built for the HAIR_DYE mode. Besides the look setting's SkuInfo it keeps one SkuInfo
     * per hair dye SKU guid for the entries of the PRODUCTS row.
     */
    public static final class PeltaRelItem extends BaseItem {
        /**
         * Filled by buildItems from the hair dye setting's SKU guids; ProductItemHolder reads it
         * through getSkuInfoFor.
         */
        public final Map<String, SkuInfo> skuInfos;

        public PeltaRelItem(MakeupLookSettings settings, SkuInfo skuInfo, Map<String, SkuInfo> skuInfos) {
            super(settings, skuInfo);
            this.skuInfos = skuInfos;
        }

        @Override
        public String getImagePath() {
            // The SKU image path is used when not empty, otherwise a fixed asset from
            // DalveTroHolder.
            if (!TextUtils.isEmpty(super.getImagePath())) {
                return super.getImagePath();
            }
            return DalveTroHolder.MENU_IMAGE_PNG;
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_hair_color).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAIR_DYE;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public Bitmap getPatternImage() {
            // Always the same asset image, whatever the setting holds.
            return AssetUtils.decodeAppAsset(DalveTroHolder.PATTERN_IMAGE_JPG);
        }

        @Override
        public SkuInfo getSkuInfoFor(String guid) {
            return skuInfos.get(guid);
        }

        @Override
        public boolean shouldCropImage() {
            // The product image keeps the top 75% of the image from getImagePath.
            return true;
        }
    }

    /**
     * Highlight part of FACE_CONTOUR. It overrides getSetting to read the highlight pattern
     * instead of looking the setting up by mode, which it shares with FaceContourItem.
     */
    public static final class FaceHighlightItem extends BaseItem {
        @Override
        public String getShadeName() {
            // The SKU item name for the palette, falling back to the SKU's name for the selectable
            // guid; an unknown palette gives an empty string.
            YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(getSetting().getPaletteGuid());
            if (palette == null) {
                return "";
            }
            SkuInfo info = getSku();
            String name = info.findItemName(palette.getGuid());
            return TextUtils.isEmpty(name) ? info.getItemName(getSelectable().getGuid()) : name;
        }

        @Override
        public List<YMKPrimitiveData.ColorData> getDisplayColors() {
            MakeupLookSettings.LookPatternSetting pattern = settings.getHighlightPattern();
            List<YMKPrimitiveData.ColorData> list = new ArrayList<>();
            // Only the color at the pattern's color index is shown. Example: three colors with
            // index 1 give a one-element list holding the second color; index -1 or 3 gives an
            // empty list.
            if (!CollectionUtils.isEmpty(pattern.getColors()) && pattern.getColorIndex() > -1
                    && pattern.getColors().size() > pattern.getColorIndex()) {
                list.add((YMKPrimitiveData.ColorData) pattern.getColors().get(pattern.getColorIndex()));
            }
            return list;
        }

        @Override
        public Bitmap getProductImage() {
            // Keeps the top 70% of the SKU item image, e.g. 200 px tall becomes 140 px; null when
            // the image does not decode.
            Bitmap bitmap = AssetUtils.decodeAppAsset(getImagePath());
            return bitmap != null
                    ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.7)) : null;
        }

        public FaceHighlightItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_highlight).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_CONTOUR;
        }

        @Override
        public MakeupLookSettings.BaseSetting getSetting() {
            return settings.getHighlightPattern();
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        /**
         * Image path of the SKU item for the palette guid, rather than the SKU's own image.
         */
        @Override
        public String getImagePath() {
            return getSku().getItemImagePath(getSelectable().getGuid());
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.HIGHLIGHT;
        }
    }

    /**
     * Contour part of FACE_CONTOUR, read from the contour pattern; it mirrors FaceHighlightItem,
     * and the 0.7 height of its image region matches the 70% crop of its product image.
     */
    public static final class FaceContourItem extends BaseItem {
        @Override
        public String getShadeName() {
            YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(getSetting().getPaletteGuid());
            if (palette == null) {
                return "";
            }
            SkuInfo info = getSku();
            String name = info.findItemName(palette.getGuid());
            return TextUtils.isEmpty(name) ? info.getItemName(getSelectable().getGuid()) : name;
        }

        @Override
        public List<YMKPrimitiveData.ColorData> getDisplayColors() {
            // Same single-color rule as the highlight: only the color at the pattern's color
            // index, or none when the index is out of range.
            MakeupLookSettings.LookPatternSetting pattern = settings.getContourPattern();
            List<YMKPrimitiveData.ColorData> list = new ArrayList<>();
            if (!CollectionUtils.isEmpty(pattern.getColors()) && pattern.getColorIndex() > -1
                    && pattern.getColors().size() > pattern.getColorIndex()) {
                list.add((YMKPrimitiveData.ColorData) pattern.getColors().get(pattern.getColorIndex()));
            }
            return list;
        }

        @Override
        public Bitmap getProductImage() {
            Bitmap bitmap = AssetUtils.decodeAppAsset(getImagePath());
            return bitmap != null
                    ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.7)) : null;
        }

        public FaceContourItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_contour_face).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_CONTOUR;
        }

        @Override
        public MakeupLookSettings.BaseSetting getSetting() {
            return settings.getContourPattern();
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public String getImagePath() {
            return getSku().getItemImagePath(getSelectable().getGuid());
        }

        @Override
        public Pair<PointF, PointF> getImageRegion() {
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 0.7F));
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.CONTOUR;
        }
    }

    /**
     * Listed under the GENERAL_FEATURE row; it returns no selectable.
     */
    public static final class MustacheItem extends BaseItem {
        public MustacheItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_mustache).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.MUSTACHE;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return null;
        }
    }

    /**
     * Face art may use several materials, so it returns one thumbnail per material instead of
     * BaseItem's single pattern image; buildItems drops the row when the list is empty.
     */
    public static final class FaceArtItem extends BaseItem {
        @Override
        public List<Bitmap> getPatternImages() {
            List<Bitmap> list = new ArrayList<>();
            // Material ids with no known pattern, or whose pattern is marked hidden in the room,
            // are skipped; each kept id decodes its thumbnail.
            for (String guid : settings.getFaceArt().getMaterialIds()) {
                YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPattern(guid);
                if (pattern != null && pattern.getHiddenInRoom() != YMKPrimitiveData.HiddenInRoom.YES) {
                    list.add(AssetUtils.decodeAppAsset(pattern.getThumbnailPath()));
                }
            }
            return list;
        }

        public FaceArtItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_face_art).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_ART;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return null;
        }
    }

    /**
     * Double eyelid row item with an intensity and no selectable.
     */
    public static final class DoubleEyelidItem extends BaseItem {
        public DoubleEyelidItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public int getIntensity() {
            // The stored intensity is cast to int, so any fraction is truncated toward zero, e.g.
            // 42.9 shows as 42%; the other intensity getters below cast the same way.
            return (int) getSetting().getIntensity();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_eyelid).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.DOUBLE_EYELID;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return null;
        }
    }

    /**
     * Shown with the FOUNDATION row kind, whose holder uses a fixed pattern image; its product
     * image is cropped to 75%.
     */
    public static final class SkinTonerItem extends BaseItem {
        public SkinTonerItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public int getIntensity() {
            return (int) getSetting().getIntensity();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_skin_whiten).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.SKIN_TONER;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Display colors come from the palette selectable rather than from the setting's own colors.
     */
    public static final class BlushItem extends BaseItem {
        public BlushItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public int getIntensity() {
            return (int) getSetting().getIntensity();
        }

        @Override
        public List<YMKPrimitiveData.ColorData> getDisplayColors() {
            // Colors of the palette for the setting's palette guid in this SKU, as listed by
            // PaletteItem.
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid()).getColors();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_complexion).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.BLUSH;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Lip art reuses all lipstick behaviour, including loading bitmaps in the constructor, and
     * differs only in mode, so BaseItem.getSetting reads the LIP_ART setting instead.
     */
    public static final class LipArtItem extends LipstickItem {
        public LipArtItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_ART;
        }
    }

    /**
     * Loads its pattern and mask bitmaps once, in the constructor; both loaders check for a worker
     * thread, so a LipstickItem or LipArtItem must be built off the main thread, as buildItems
     * does. LipstickHolder reads the stored bitmaps.
     */
    public static class LipstickItem extends BaseItem {
        /**
         * Stays null when the setting has no pattern guid.
         */
        public Bitmap patternBitmap;
        public Bitmap maskBitmap;

        public LipstickItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
            loadPattern();
            loadMask();
        }

        @WorkerThread
        public final void loadMask() {
            ThreadChecks.checkWorkerThread();
            // The default mask asset, the same for every lipstick; LipstickHolder uses it as the
            // gloss layer for holographic patterns.
            maskBitmap = AssetUtils.decodeAppAsset(YMKPrimitiveData.getDefaultMaskPath());
        }

        @WorkerThread
        public final void loadPattern() {
            ThreadChecks.checkWorkerThread();
            String patternGuid = getSetting().getPatternGuid();
            // No pattern guid means no pattern bitmap; bindLipstick only uses the bitmap when the
            // pattern guid is set.
            if (StringUtils2.isNullOrEmpty(patternGuid)) {
                return;
            }
            // Picks the LipstickType for the pattern guid and decodes its mask image.
            patternBitmap = AssetUtils.decodeAppAsset(
                    YMKPrimitiveData.LipstickType.fromPattern(patternGuid).getMaskPath());
        }

        @Override
        public YMKPrimitiveData.LipstickStyle.Style getLipstickStyle() {
            // Style of the palette's lipstick style entry; a palette without an entry passes an
            // empty name to fromName.
            YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyle(getSetting().getPaletteGuid());
            return YMKPrimitiveData.LipstickStyle.Style.fromName(style != null ? style.getStyleName() : "");
        }

        @Nullable
        public Bitmap getMaskBitmap() {
            return maskBitmap;
        }

        @Nullable
        public Bitmap getPatternBitmap() {
            return patternBitmap;
        }

        @Override
        public int getIntensity() {
            return (int) getSetting().getIntensity();
        }

        @Override
        public List<YMKPrimitiveData.ColorData> getDisplayColors() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid()).getColors();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_lip_stick).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_STICK;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Eyelash item with a palette selectable and a 75% product image crop.
     */
    public static final class EyelashItem extends BaseItem {
        public EyelashItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public int getIntensity() {
            return (int) getSetting().getIntensity();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_eye_lashes).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_LASHES;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Item built for the EYE_LINES mode, with a palette selectable and a 75% product image crop.
     */
    public static final class TorvarixItem extends BaseItem {
        public TorvarixItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public int getIntensity() {
            return (int) getSetting().getIntensity();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_eye_lines).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_LINES;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Item built for the EYE_CONTACT mode. Its shade name and selectable come from the pattern
     * guid instead of a palette, and both intensities are read from getAlmeZa rather than
     * getSetting.
     */
    public static final class AlmeZaItem extends BaseItem {
        @Override
        public String getShadeName() {
            // An unknown pattern gives an empty name; otherwise the SKU item name for the pattern,
            // falling back to the SKU's name for the selectable guid.
            YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPattern(getSetting().getPatternGuid());
            if (pattern == null) {
                return "";
            }
            SkuInfo info = getSku();
            String name = info.findItemName(pattern.getGuid());
            return TextUtils.isEmpty(name) ? info.getItemName(getSelectable().getGuid()) : name;
        }

        public AlmeZaItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public int getIntensity() {
            return (int) settings.getAlmeZa().getIntensity();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_eye_contact).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_CONTACT;
        }

        /**
         * The shape intensity, which AlmeZaHolder shows as the second percentage.
         */
        @Override
        public int getSecondaryIntensity() {
            return settings.getAlmeZa().getSizeIntensity();
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PatternItem(getSku(), getSetting().getPatternGuid());
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Eyebrow parameter item; besides the intensity it exposes the brow values that EyebrowHolder
     * prints as percentages. getShape and getShapeStrength both return the brow definition value.
     */
    public static final class EyebrowItem extends BaseItem {
        public EyebrowItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        public int getArch() {
            return settings.getEyebrow().getBrowArch();
        }

        public int getShape() {
            return settings.getEyebrow().getBrowDefinition();
        }

        public int getThickness() {
            return settings.getEyebrow().getBrowThickness();
        }

        public int getShapeStrength() {
            return settings.getEyebrow().getBrowDefinition();
        }

        /**
         * Decides which brow labels EyebrowHolder shows.
         */
        public boolean hasReshape() {
            return settings.getEyebrow().hasReshape();
        }

        @Override
        public int getIntensity() {
            return (int) settings.getEyebrow().getIntensity();
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_eye_brow).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Eye shadow images come from the SKU item for the palette, cropped to the top 70% to match
     * its 0.7 image region; its display colors are the setting's colors from BaseItem.
     */
    public static final class EyeshadowItem extends BaseItem {
        @Override
        public String getShadeName() {
            // Same naming rule as the contour items: palette item name, then the SKU's name for
            // the selectable guid, or empty for an unknown palette.
            YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(getSetting().getPaletteGuid());
            if (palette == null) {
                return "";
            }
            SkuInfo info = getSku();
            String name = info.findItemName(palette.getGuid());
            return TextUtils.isEmpty(name) ? info.getItemName(getSelectable().getGuid()) : name;
        }

        @Override
        public Bitmap getProductImage() {
            Bitmap bitmap = AssetUtils.decodeAppAsset(getImagePath());
            return bitmap != null
                    ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.7)) : null;
        }

        public EyeshadowItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public String getName() {
            return getString(R.string.beautifier_eye_shadow).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SHADOW;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PaletteItem(getSku(), getSetting().getPaletteGuid());
        }

        @Override
        public String getImagePath() {
            return getSku().getItemImagePath(getSelectable().getGuid());
        }

        @Override
        public Pair<PointF, PointF> getImageRegion() {
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 0.7F));
        }
    }

    /**
     * Wig uses a pattern selectable; its product image is the SKU's own image, uncropped, and its
     * intensity is read from getWig.
     */
    public static final class WigItem extends BaseItem {
        @Override
        public String getShadeName() {
            // The SKU item name for the selected pattern, or empty when the pattern or the SKU
            // item is missing.
            YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPattern(getSelectable().getGuid());
            return pattern != null && getSku().findItem(pattern.getGuid()) != null ? getSku().findItem(pattern.getGuid()).getName() : "";
        }

        public WigItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            super(settings, skuInfo);
        }

        @Override
        public int getIntensity() {
            return (int) settings.getWig().getIntensity();
        }

        @Override
        public String getName() {
            return getString(R.string.makeup_mode_hair).toUpperCase(Locale.US);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.WIG;
        }

        @Override
        public SkuUnit2.Selectable<?> getSelectable() {
            return new SkuUnit2.PatternItem(getSku(), getSetting().getPatternGuid());
        }

        @Override
        public Pair<PointF, PointF> getImageRegion() {
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F));
        }

        @Override
        public Bitmap getProductImage() {
            return AssetUtils.decodeAppAsset(getSku().getImagePath());
        }
    }

    /**
     * Default DetailItem over a settings object and a SkuInfo. Values are read on demand: the
     * setting comes from settings by getBeautyMode, SKU metadata from that setting, and names,
     * colors and images from PanelDataCenter and the SkuInfo. getIntensity, getSecondaryIntensity
     * and getLipstickStyle throw unless a subclass overrides them, so a holder that shows one
     * needs an item that provides it.
     */
    public abstract static class BaseItem implements DetailItem {
        /**
         * The look these getters read; buildItems passes its own lookSettings, except that the
         * eyebrow reshape items get source.
         */
        public final MakeupLookSettings settings;
        /**
         * SkuInfo for the look's SKU, or NO_SKU_INFO; returned by getSku.
         */
        public final SkuInfo skuInfo;

        public BaseItem(MakeupLookSettings settings, SkuInfo skuInfo) {
            this.settings = settings;
            this.skuInfo = skuInfo;
        }

        @Override
        public String getShadeName() {
            // An unknown palette gives an empty name; otherwise the SKU item name for the palette,
            // falling back to the palette's own name.
            YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(getSetting().getPaletteGuid());
            if (palette == null) {
                return "";
            }
            String name = getSku().findItemName(palette.getGuid());
            return TextUtils.isEmpty(name) ? palette.getName() : name;
        }

        @Override
        public String getProductName() {
            // The display name when set, else the plain SKU name.
            return !TextUtils.isEmpty(getSkuMetadata().getDisplayName()) ? getSkuMetadata().getDisplayName()
                    : getSkuMetadata().getName();
        }

        @Override
        public Bitmap getProductImage() {
            // Crops to the top 75% only for items that ask for it. Example: a 400x400 image
            // becomes 400x300; otherwise the decoded bitmap, or null, is returned as it is.
            Bitmap bitmap = AssetUtils.decodeAppAsset(getImagePath());
            return shouldCropImage() && bitmap != null
                    ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.75)) : bitmap;
        }

        @Override
        public Bitmap getPatternImage() {
            // First image of getPatternImages, or null when there is none.
            List<Bitmap> list = getPatternImages();
            return !list.isEmpty() ? list.get(0) : null;
        }

        @Override
        public List<Bitmap> getPatternImages() {
            // One decoded thumbnail for the setting's pattern, or an empty list when the pattern
            // guid is unknown.
            YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPattern(getSetting().getPatternGuid());
            return pattern != null ? Collections.singletonList(AssetUtils.decodeAppAsset(pattern.getThumbnailPath()))
                    : Collections.emptyList();
        }

        public String getPatternThumbnailPath() {
            YMKPrimitiveData.PatternData pattern = PanelDataCenter.getPattern(getSetting().getPatternGuid());
            return pattern != null ? pattern.getThumbnailPath() : "";
        }

        @Override
        public SkuMetadata getSkuMetadata() {
            // SKU metadata comes from the look setting, not from skuInfo, so hasNoSku depends on
            // the setting alone.
            return getSetting().getSkuMetadata();
        }

        @Override
        public int getIntensity() {
            // Throws for items without an intensity; holders that print an intensity must only
            // receive items that override this.
            throw new UnsupportedOperationException();
        }

        @Override
        public List<YMKPrimitiveData.ColorData> getColors() {
            return getSetting().getColors();
        }

        @Override
        public String getBrandName() {
            return getSkuMetadata().getVendor();
        }

        /**
         * Defaults to the setting's colors; some subclasses narrow or replace them.
         */
        @Override
        public List<YMKPrimitiveData.ColorData> getDisplayColors() {
            return getColors();
        }

        @Override
        public int getSecondaryIntensity() {
            throw new UnsupportedOperationException();
        }

        @Override
        public MakeupLookSettings.BaseSetting getSetting() {
            // Looks the setting up by the item's mode; the FACE_CONTOUR items override this to
            // pick the contour or highlight pattern.
            return settings.getSetting(getBeautyMode());
        }

        @Override
        public SkuMetadata.SkuItem getSkuItem() {
            return getSku().getSkuItem(getSelectable().getGuid());
        }

        @Override
        public YMKPrimitiveData.LipstickStyle.Style getLipstickStyle() {
            throw new UnsupportedOperationException("getStyle is not implemented");
        }

        @Override
        public String getImagePath() {
            return getSku().getImagePath();
        }

        @Override
        public Pair<PointF, PointF> getImageRegion() {
            // Default region is the full width and the top 75% of the height, matching the crop in
            // getProductImage.
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 0.75F));
        }

        @Override
        public boolean hasNoSku() {
            // True when the setting's SKU metadata is empty; buildItems uses it to decide which
            // items get product rows.
            return SkuManager2.isEmptyMetadata(getSkuMetadata());
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NONE;
        }

        @Override
        public MakeupLookSettings getSettings() {
            return settings;
        }

        @Override
        public SkuInfo getSkuInfoFor(String guid) {
            // Only the hair dye item resolves SKU info per guid.
            return SkuManager2.NO_SKU_INFO;
        }

        public boolean shouldCropImage() {
            return false;
        }

        public SkuInfo getSku() {
            return skuInfo;
        }

        /**
         * Resolves strings through the Globals instance, so items need no Context of their own.
         */
        public String getString(int resId) {
            return Globals.getInstance().getString(resId);
        }
    }

    /**
     * One adapter row: its title, the DetailItem it shows (null for section headers), its
     * ViewType, and the owning adapter, which nested holders use to reach the activity.
     */
    public static class ViewItem implements ItemListAdapter.ListItem {
        public final String title;
        public final DetailItem item;
        public final ViewType viewType;
        public final DetailAdapter adapter;

        public ViewItem(String title, DetailItem item, ViewType viewType, DetailAdapter adapter) {
            this.title = title;
            this.item = item;
            this.viewType = viewType;
            this.adapter = adapter;
        }
    }

    /**
     * Each constant is both a row kind and the factory for its holder; the adapter uses the
     * ordinal as view type id. Several kinds share the plain parameter layout and differ only in
     * holder class, and both section kinds use the same section layout.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ViewHolder> {
        SECTION_PRODUCT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.SectionHolder(inflater.inflate(R.layout.view_item_detail_section, parent, false));
            }
        },
        SECTION_DETAIL {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.SectionHolder(inflater.inflate(R.layout.view_item_detail_section, parent, false));
            }
        },
        /**
         * Single-product row used for every item with a SKU except multi-color hair dye.
         */
        PRODUCT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.ProductHolder(inflater.inflate(R.layout.view_item_detail_product, parent, false));
            }
        },
        /**
         * Multi-product row used only for hair dye with more than one display color; it holds a
         * nested list of products.
         */
        PRODUCTS {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.ProductsHolder(inflater.inflate(R.layout.view_item_detail_products, parent,
                        false));
            }
        },
        /**
         * Plain parameter row, used by buildItems only for the mustache.
         */
        GENERAL_FEATURE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.ParameterHolder(inflater.inflate(R.layout.view_item_detail_parameter, parent,
                        false));
            }
        },
        EYE_SHADOW {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyeshadowHolder(inflater.inflate(R.layout.view_item_detail_parameter_eyeshadow,
                        parent, false));
            }
        },
        EYE_BROW {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyebrowHolder(inflater.inflate(R.layout.view_item_detail_parameter_eyebrow,
                        parent, false));
            }
        },
        EYE_CONTACT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.AlmeZaHolder(inflater.inflate(R.layout.view_item_detail_parameter_shape,
                        parent, false));
            }
        },
        EYE_LINES {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EyeLinesHolder(inflater.inflate(R.layout.view_item_detail_parameter, parent,
                        false));
            }
        },
        EYE_LASHES {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.LashHolder(inflater.inflate(R.layout.view_item_detail_parameter, parent, false));
            }
        },
        FOUNDATION {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.FoundationHolder(inflater.inflate(R.layout.view_item_detail_parameter, parent,
                        false));
            }
        },
        WIG {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.WigHolder(inflater.inflate(R.layout.view_item_detail_parameter_wig, parent,
                        false));
            }
        },
        FACE_ART {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.FaceArtHolder(inflater.inflate(R.layout.view_item_detail_parameter_face_art,
                        parent, false));
            }
        },
        /**
         * Used by both the contour row and the highlight row of FACE_CONTOUR.
         */
        FACE_CONTOUR_PATTERN {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.FaceContourHolder(inflater.inflate(
                        R.layout.view_item_detail_parameter_face_contour, parent, false));
            }
        },
        HAIR_DYE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.PeltaRelHolder(inflater.inflate(R.layout.view_item_detail_parameter_hair_dye,
                        parent, false));
            }
        },
        /**
         * Used for eye wear, hair band, necklace, earrings and hat rows.
         */
        ACCESSORY {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.AccessoryHolder(inflater.inflate(R.layout.view_item_detail_parameter_accessory,
                        parent, false));
            }
        },
        BLUSH {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.BlushHolder(inflater.inflate(R.layout.view_item_detail_parameter, parent, false));
            }
        },
        DOUBLE_EYELID {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.DoubleEyelidHolder(inflater.inflate(R.layout.view_item_detail_parameter, parent,
                        false));
            }
        },
        LIPSTICK {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.LipstickHolder(inflater.inflate(R.layout.view_item_detail_parameter_lipstick,
                        parent, false));
            }
        },
        LIP_ART {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.LipArtHolder(inflater.inflate(R.layout.view_item_detail_parameter_lip_art,
                        parent, false));
            }
        },
        EFFECTS {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.EffectsHolder(inflater.inflate(R.layout.view_item_detail_parameter_effects,
                        parent, false));
            }
        },
        BACKGROUND {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.BackgroundHolder(inflater.inflate(
                        R.layout.view_item_detail_parameter_background, parent, false));
            }
        },
        /**
         * Group row with a nested list of reshape children; onBindViewHolder always disables the
         * row itself.
         */
        RESHAPE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ViewHolder.Reshape(inflater.inflate(R.layout.view_item_detail_parameter_reshape, parent,
                        false));
            }
        };
    }

    /**
     * Base holder whose bind and setDividerVisible do nothing, so section headers, which have no
     * divider, can ignore the adapter's divider call.
     */
    public static class ViewHolder extends SelectableAdapter.SelectableViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        public void bind(ViewItem viewItem) {}

        public void setDividerVisible(boolean visible) {}

        /**
         * Shows a reshape group: the title plus a nested RecyclerView with one row per child.
         * Inside this class, ViewType names the nested enum below, not DetailAdapter.ViewType.
         */
        public static class Reshape extends ViewHolder.ShapeHolder {
            /**
             * Entries for the children of the bound group, rebuilt when the holder is bound to
             * another row.
             */
            public List<ViewHolder.Reshape.ReshapeEntry> items;
            public ItemListAdapter<ViewHolder.Reshape.ReshapeEntry, ViewHolder.Reshape.ItemHolder> adapter;
            public final RecyclerView recyclerView = (RecyclerView) findViewById2(R.id.details_reshape_recycler_view);
            /**
             * The row the inner adapter was built for; bind compares it by reference.
             */
            private ViewItem boundItem;

            public Reshape(View view) {
                super(view);
            }

            /**
             * Forwards a click on an inner row to the group's listener with the clicked child;
             * positions outside the entry list are ignored. It returns true whether or not a
             * listener exists.
             */
            private boolean onItemClick(ViewItem viewItem, SelectableAdapter.SelectableViewHolder holder) {
                ReshapeItemBase group = (ReshapeItemBase) viewItem.item;
                if (group.getReshapeListener() != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    // getAdapterPosition returns -1 while a row has no position, which the lower
                    // bound filters out.
                    if (adapterPosition >= 0 && adapterPosition < items.size()) {
                        ReshapeItemBase child = (ReshapeItemBase) items.get(adapterPosition).item;
                        group.getReshapeListener().onReshapeItemClick(group, child);
                    }
                }
                return true;
            }

            /**
             * Face reshape, chin reshape, lip height and eye size show several values and get the
             * multi-item layout; every other child gets the single-item layout.
             */
            public final ViewType viewTypeFor(BeautyMode mode) {
                if (mode != BeautyMode.FACE_RESHAPE && mode != BeautyMode.CHIN_RESHAPE && mode != BeautyMode.LIP_HEIGHT
                        && mode != BeautyMode.EYE_SIZE) {
                    return ViewType.SINGLE_ITEM;
                }
                return ViewType.MULTI_ITEMS;
            }

            @Override
            public void bind(ViewItem viewItem) {
                featureName.setText(viewItem.title);
                // The inner adapter, its entries and the click action are built whenever this
                // holder is bound to a different viewItem, and they capture that viewItem. Binds of
                // the same viewItem set the title and reattach the same adapter.
                if (this.adapter == null || boundItem != viewItem) {
                    boundItem = viewItem;
                    // ViewType here is the nested enum, so the factories are MULTI_ITEMS then
                    // SINGLE_ITEM, matching the ordinal returned by getItemViewType below.
                    this.adapter = new ItemListAdapter<ViewHolder.Reshape.ReshapeEntry, ViewHolder.Reshape.ItemHolder>(
                            viewItem.adapter.getActivity(), Lists.newArrayList(ViewType.values())) {
                        @Override
                        public void onBindViewHolder(ViewHolder.Reshape.ItemHolder holder, int position) {
                            super.onBindViewHolder(holder, position);
                            // Entries are read from the outer holder's list, which bind replaces
                            // together with this adapter.
                            holder.bind(position, ViewHolder.Reshape.this.items);
                            ReshapeItemBase group = (ReshapeItemBase) viewItem.item;
                            // Inner rows are clickable only when the group has a listener.
                            holder.itemView.setEnabled(group.getReshapeListener() != null);
                        }

                        @Override
                        public int getItemViewType(int position) {
                            return ViewHolder.Reshape.this.items.get(position).viewType.ordinal();
                        }
                    };
                    items = new ArrayList<>();
                    ReshapeItemBase group = (ReshapeItemBase) viewItem.item;
                    // A group with no children yields an empty nested list.
                    if (!CollectionUtils.isEmpty(group.getChildren())) {
                        for (ReshapeItemBase child : group.getChildren()) {
                            items.add(new ViewHolder.Reshape.ReshapeEntry(child, viewTypeFor(child.getBeautyMode())));
                        }
                    }
                    // The click action captures this viewItem, which is why a new adapter is built
                    // when the holder is bound to another row.
                    this.adapter.setClickActionForAll(holder -> onItemClick(viewItem, holder));
                    this.adapter.setItems(items);
                }
                // Set on every bind, also when the adapter is reused.
                recyclerView.setAdapter(this.adapter);
            }

            /**
             * Single-item row for a reshape child: its icon, and its name with the value text
             * appended, e.g. the width label followed by " +15".
             */
            public static class ItemHolder extends SelectableAdapter.SelectableViewHolder {
                public final View divider = findViewById2(R.id.details_product_divider);
                public final TextView nameText = (TextView) findViewById2(R.id.reshapeText);
                public final ImageView iconImage = (ImageView) findViewById2(R.id.details_pattern_image);

                public ItemHolder(View view) {
                    super(view);
                }

                @SuppressLint("SetTextI18n")
                public void bind(int position, List<ViewHolder.Reshape.ReshapeEntry> list) {
                    if (position >= 0 && position < list.size()) {
                        // The divider is hidden on the last child.
                        divider.setVisibility(position != list.size() - 1 ? View.VISIBLE : View.GONE);
                        ViewHolder.Reshape.ReshapeEntry entry = list.get(position);
                        if (entry != null) {
                            ReshapeItemBase item = (ReshapeItemBase) entry.item;
                            // Every child built in this adapter overrides the -1 icon default, so
                            // a real drawable id reaches ResourceUtils.
                            iconImage.setImageDrawable(ResourceUtils.getDrawable(item.getIconResId()));
                            nameText.setText(item.getName() + item.getValueText());
                        }
                    }
                }

                /**
                 * Multi-value row: the name and the value text, usually the joined side values, go
                 * to separate views.
                 */
                public static class MultiItemHolder extends ViewHolder.Reshape.ItemHolder {
                    public final TextView intensityText;

                    public MultiItemHolder(View view) {
                        super(view);
                        intensityText = (TextView) view.findViewById(R.id.reshapeMultiIntensity);
                    }

                    @Override
                    public void bind(int position, List<ViewHolder.Reshape.ReshapeEntry> list) {
                        if (position >= 0 && position < list.size()) {
                            divider.setVisibility(position != list.size() - 1 ? View.VISIBLE : View.GONE);
                            ViewHolder.Reshape.ReshapeEntry entry = list.get(position);
                            if (entry != null) {
                                ReshapeItemBase item = (ReshapeItemBase) entry.item;
                                iconImage.setImageDrawable(ResourceUtils.getDrawable(item.getIconResId()));
                                nameText.setText(item.getName());
                                intensityText.setText(item.getValueText());
                            }
                        }
                    }
                }
            }

            /**
             * Layouts for reshape children; the ordinal is the inner view type id.
             */
            public enum ViewType implements SelectableAdapter.ViewHolderFactory<ViewHolder.Reshape.ItemHolder> {
                MULTI_ITEMS {
                    @Override
                    public ViewHolder.Reshape.ItemHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                        return new ViewHolder.Reshape.ItemHolder.MultiItemHolder(inflater.inflate(
                                R.layout.detail_reshape_multiple_items, parent, false));
                    }
                },
                SINGLE_ITEM {
                    @Override
                    public ViewHolder.Reshape.ItemHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                        return new ViewHolder.Reshape.ItemHolder(inflater.inflate(R.layout.detail_reshape_single_item,
                                parent, false));
                    }
                };
            }

            /**
             * Pairs a child with its nested row kind; it is an inner class, so each entry also
             * refers to the Reshape holder that made it.
             */
            public final class ReshapeEntry implements ItemListAdapter.ListItem {
                public final DetailItem item;
                public final ViewType viewType;

                public ReshapeEntry(DetailItem item, ViewType viewType) {
                    this.item = item;
                    this.viewType = viewType;
                }
            }
        }

        /**
         * Replaces the ParameterHolder bind with title and thumbnail only, so no colors or
         * intensity are set.
         */
        public static class BackgroundHolder extends ViewHolder.ParameterHolder {
            @Override
            public void bind(ViewItem viewItem) {
                DetailItem item = viewItem.item;
                featureName.setText(viewItem.title);
                patternImage.setImageBitmap(item.getPatternImage());
            }

            public BackgroundHolder(View view) {
                super(view);
            }
        }

        /**
         * Like BackgroundHolder plus the effect name, which EffectItem returns as its shade name.
         */
        public static class EffectsHolder extends ViewHolder.ParameterHolder {
            public final TextView effectName = (TextView) findViewById2(R.id.details_effect_name);

            public EffectsHolder(View view) {
                super(view);
            }

            @Override
            public void bind(ViewItem viewItem) {
                DetailItem item = viewItem.item;
                featureName.setText(viewItem.title);
                patternImage.setImageBitmap(item.getPatternImage());
                effectName.setText(viewItem.item.getShadeName());
            }
        }

        /**
         * Hair dye row. The color preview is drawn on twoColorView: the full-colors pattern type
         * shows the pattern image, other types use cached per-color thumbnails as its background,
         * generating them first when any is missing. The separate colors container is always
         * hidden.
         */
        public static class PeltaRelHolder extends ViewHolder.ParameterHolder {
            public final ImageView twoColorView = (ImageView) findViewById2(R.id.twoColorView);
            public final View colorsContainer = findViewById2(R.id.details_colors_container);

            public PeltaRelHolder(View view) {
                super(view);
            }

            /**
             * True only when every color already has a cached thumbnail path; an empty iterable
             * gives true.
             */
            public static boolean hasCachedThumbnails(Iterable<YMKPrimitiveData.ColorData> colors) {
                for (YMKPrimitiveData.ColorData color : colors) {
                    if (TextUtils.isEmpty(PeltaRelCache.getThumbPathIfExists(color.getKey(), color.getVariant()))) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Null or empty colors do nothing. Cached thumbnails are applied at once; otherwise
             * VenusHelper generates them and applyThumbnails runs on the main thread in doFinally,
             * after success or error alike, drawing only when the needed bitmaps decode.
             */
            public void loadColorThumbnails(List<YMKPrimitiveData.ColorData> colors,
                    YMKPrimitiveData.PeltaRelPatternType type) {
                if (!CollectionUtils.isEmpty(colors)) {
                    if (hasCachedThumbnails(colors)) {
                        applyThumbnails(colors, type);
                    } else {
                        VenusHelper.getInstance().generatePeltaRelThumbnails(colors)
                                .observeOn(SchedulerProvider.mainThread())
                                .doOnError(e -> Log.error("DetailAdapter", "initPeltaRelColorThumbnails failed: ", e))
                                .doFinally(() -> applyThumbnails(colors, type))
                                .subscribe(SingleObservers.forSuccess(success -> Log.debug("DetailAdapter",
                                        "initPeltaRelColorThumbnails success: " + success)));
                    }
                }
            }

            public final void bindPattern(YMKPrimitiveData.PeltaRelPatternType type, DetailItem item) {
                // FULL_COLORS uses the setting's pattern image as the view's image; every other
                // type goes through the color thumbnails.
                if (type == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                    twoColorView.setImageBitmap(AssetUtils.decodeAppAsset(
                            ((MakeupLookSettings.PeltaRelSetting) item.getSetting()).getPatternPath()));
                } else {
                    loadColorThumbnails(item.getDisplayColors(), type);
                }
            }

            /**
             * One color fills both halves with the same bitmap; two colors use a pigment drawable
             * for TWO_COLOR_PIGMENT, with the second bitmap passed first, and a two-color drawable
             * otherwise. Zero colors, three or more, or a bitmap that fails to decode leave the
             * background unchanged.
             */
            public void applyThumbnails(List<YMKPrimitiveData.ColorData> colors,
                    YMKPrimitiveData.PeltaRelPatternType type) {
                int size = colors.size();
                if (size != 1) {
                    if (size == 2) {
                        Bitmap first = BitmapFactory.decodeFile(
                                PeltaRelCache.getThumbPathIfExists(colors.get(0).getKey(), colors.get(0).getVariant()));
                        Bitmap second = BitmapFactory.decodeFile(
                                PeltaRelCache.getThumbPathIfExists(colors.get(1).getKey(), colors.get(1).getVariant()));
                        if (first != null && second != null) {
                            if (type == YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT) {
                                twoColorView.setBackground(new PigmentDrawable(second, first));
                            } else {
                                twoColorView.setBackground(new TwoColorDrawable(first, second));
                            }
                        }
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(
                            PeltaRelCache.getThumbPathIfExists(colors.get(0).getKey(), colors.get(0).getVariant()));
                    if (bitmap != null) {
                        twoColorView.setBackground(new TwoColorDrawable(bitmap, bitmap));
                    }
                }
            }

            @Override
            public void bind(ViewItem viewItem) {
                DetailItem item = viewItem.item;
                featureName.setText(viewItem.title);
                patternImage.setImageBitmap(item.getPatternImage());
                // The intensity text is the first color's intensity from
                // ParameterHolder.formatIntensity.
                intensityText.setText(formatIntensity(item));
                colorsContainer.setVisibility(View.GONE);
                List<YMKPrimitiveData.ColorData> colors = viewItem.item.getDisplayColors();
                YMKPrimitiveData.PeltaRelPatternType type = YMKPrimitiveData.PeltaRelPatternType.of(
                        ((MakeupLookSettings.PeltaRelSetting) item.getSetting()).getPatternType());
                bindPattern(type, item);
                // && binds tighter than ||: the intensity is hidden when there is more than one
                // color, or for the one-color ombre type whatever the color count. Example: two
                // colors of another type hide it; one color of another type leaves it as it was.
                if (!CollectionUtils.isEmpty(colors) && colors.size() > 1
                        || type == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    intensityText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Title and pattern image only; no colors or intensity are set for lip art.
         */
        public static class LipArtHolder extends ViewHolder.ParameterHolder {
            @Override
            public void bind(ViewItem viewItem) {
                DetailItem item = viewItem.item;
                featureName.setText(viewItem.title);
                patternImage.setImageBitmap(item.getPatternImage());
            }

            public LipArtHolder(View view) {
                super(view);
            }
        }

        /**
         * Lipstick row. After the usual parameter bind it shows the lipstick intensity, a
         * two-color gradient for two-color styles, and a color mask from the pattern bitmap stored
         * on the LipstickItem; holographic patterns add a tint and the gloss layer.
         */
        public static class LipstickHolder extends ViewHolder.ParameterHolder {
            public final TintableImageView colorMask = (TintableImageView) findViewById2(R.id.colorItemMask);
            public final View glossMask = findViewById2(R.id.colorGlossMask);

            public LipstickHolder(View view) {
                super(view);
            }

            /**
             * A valid mask bitmap becomes the gloss background; an invalid one still makes the
             * gloss view visible, with a drawable made from null.
             */
            public final void applyGloss(LipstickItem item) {
                Bitmap bitmap = item.getMaskBitmap();
                if (app.util.BitmapUtils.isValid(bitmap)) {
                    setGlossBitmap(bitmap);
                } else {
                    setGlossBitmap(null);
                }
            }

            public final void applyPattern(LipstickItem item, String paletteGuid, String patternGuid, Bitmap bitmap) {
                // Only a holographic pattern with a bitmap is tinted. The tint is the shimmer
                // color of the holographic params for this palette, or the default color when the
                // lookup returns the DEFAULT_PARAMS instance, compared by reference.
                if (bitmap != null && YMKPrimitiveData.isHolographic(patternGuid)) {
                    PatternParams params = PanelDataCenter.getPatternParams(
                            YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getPaletteGuid(), paletteGuid);
                    setTintedMask(bitmap, params != makeup.pattern.PatternData.DEFAULT_PARAMS ? params.getShimmerColorInt()
                            : YMKPrimitiveData.DEFAULT_COLOR);
                    applyGloss(item);
                } else {
                    // Non-holographic or missing bitmap: the gloss is hidden and the plain,
                    // untinted mask is set; a null bitmap gives an empty drawable.
                    hideGloss();
                    setMaskImage(bitmap);
                }
            }

            /**
             * Clears any tint left by setTintedMask, so a reused holder does not keep a
             * holographic tint on a plain pattern.
             */
            public void setMaskImage(Bitmap bitmap) {
                ImageView mask = colorMask;
                if (mask != null) {
                    mask.setImageDrawable(new BitmapDrawable(colorMask.getContext().getResources(), bitmap));
                    colorMask.clearTint();
                }
            }

            public void setTintedMask(Bitmap bitmap, int color) {
                ImageView mask = colorMask;
                if (mask != null) {
                    mask.setImageBitmap(bitmap);
                    colorMask.setColorFilter(ColorStateList.valueOf(color));
                }
            }

            /**
             * Nothing changes unless both the palette and pattern guids are set; an invalid stored
             * pattern bitmap is passed on as null, which takes the non-holographic path.
             */
            public void bindLipstick(LipstickItem item) {
                String paletteGuid = item.getSetting().getPaletteGuid();
                String patternGuid = item.getSetting().getPatternGuid();
                if (!TextUtils.isEmpty(paletteGuid) && !TextUtils.isEmpty(patternGuid)) {
                    Bitmap bitmap = item.getPatternBitmap();
                    if (app.util.BitmapUtils.isValid(bitmap)) {
                        applyPattern(item, paletteGuid, patternGuid, bitmap);
                    } else {
                        applyPattern(item, paletteGuid, patternGuid, null);
                    }
                }
            }

            public void setGlossBitmap(Bitmap bitmap) {
                View gloss = glossMask;
                if (gloss != null) {
                    gloss.setBackground(new BitmapDrawable(glossMask.getContext().getResources(), bitmap));
                    glossMask.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void bind(ViewItem viewItem) {
                // ParameterHolder.bind sets title, pattern image, colors and the first-color
                // intensity before the lipstick-specific parts below.
                super.bind(viewItem);
                DetailItem item = viewItem.item;
                patternImage.setImageBitmap(item.getPatternImage());
                // The item's intensity replaces the first-color intensity; LipstickItem overrides
                // getIntensity, so this does not throw.
                intensityText.setText(viewItem.item.getIntensity() + "%");
                updateGradient(viewItem.item.getDisplayColors(), viewItem.item.getLipstickStyle());
                bindLipstick((LipstickItem) item);
            }

            public void hideGloss() {
                View gloss = glossMask;
                if (gloss != null) {
                    gloss.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the item's own intensity in place of the first color's intensity.
         */
        public static class DoubleEyelidHolder extends ViewHolder.ParameterHolder {
            @Override
            public void bind(ViewItem viewItem) {
                super.bind(viewItem);
                intensityText.setText(viewItem.item.getIntensity() + "%");
            }

            public DoubleEyelidHolder(View view) {
                super(view);
            }
        }

        /**
         * Wig row; shows the inverse of the intensity and swaps the colors container for a
         * placeholder on colored wig models.
         */
        public static class WigHolder extends ViewHolder.ParameterHolder {
            public View colorsContainer = findViewById2(R.id.details_colors_container);
            public View intensityPlaceholder = findViewById2(R.id.details_intensity_place_holder);

            public WigHolder(View view) {
                super(view);
            }

            @Override
            public void bind(ViewItem viewItem) {
                super.bind(viewItem);
                intensityText.setText(formatIntensity(viewItem.item));
                updateColorMode(viewItem);
            }

            public final void updateColorMode(ViewItem viewItem) {
                // PatternItem.EMPTY is the fallback when the item's selectable is not a
                // PatternItem; the cast failure is logged rather than thrown.
                SkuUnit2.Selectable selectable = SkuUnit2.PatternItem.EMPTY;
                try {
                    selectable = (SkuUnit2.PatternItem) viewItem.item.getSelectable();
                } catch (Exception e) {
                    Log.warn("DetailAdapter", "Wig data item should be a pattern!!!", e);
                }
                YMKPrimitiveData.WigModelMode mode =
                        ((YMKPrimitiveData.PatternData) selectable.getData()).getWigModelMode();
                // COLORED models hide the color swatches and show the intensity placeholder; every
                // other mode does the opposite.
                boolean colored = mode == YMKPrimitiveData.WigModelMode.COLORED;
                colorsContainer.setVisibility(colored ? View.GONE : View.VISIBLE);
                intensityPlaceholder.setVisibility(colored ? View.VISIBLE : View.GONE);
            }

            @Override
            public String formatIntensity(DetailItem item) {
                // The subtraction runs before the string concatenation, so an intensity of 30
                // shows "70%" and 100 shows "0%".
                return 100 - item.getIntensity() + "%";
            }
        }

        /**
         * Shows the blush item's own intensity in place of the first color's intensity.
         */
        public static class BlushHolder extends ViewHolder.ParameterHolder {
            @Override
            public void bind(ViewItem viewItem) {
                super.bind(viewItem);
                intensityText.setText(viewItem.item.getIntensity() + "%");
            }

            public BlushHolder(View view) {
                super(view);
            }
        }

        /**
         * Title and pattern image only; no colors or intensity are set for accessories.
         */
        public static class AccessoryHolder extends ViewHolder.ParameterHolder {
            @Override
            public void bind(ViewItem viewItem) {
                DetailItem item = viewItem.item;
                featureName.setText(viewItem.title);
                patternImage.setImageBitmap(item.getPatternImage());
            }

            public AccessoryHolder(View view) {
                super(view);
            }
        }

        /**
         * Up to three pattern thumbnails go into three fixed image views, filled in list order
         * from the first.
         */
        public static class FaceArtHolder extends ViewHolder.ParameterHolder {
            public final ImageView patternImage1 = (ImageView) findViewById2(R.id.details_pattern_image1);
            public final ImageView patternImage2 = (ImageView) findViewById2(R.id.details_pattern_image2);
            public final ImageView patternImage3 = (ImageView) findViewById2(R.id.details_pattern_image3);
            public final List<ImageView> patternImages = Arrays.asList(patternImage1, patternImage2, patternImage3);

            public FaceArtHolder(View view) {
                super(view);
            }

            @Override
            public void bind(ViewItem viewItem) {
                // buildItems only adds face art rows with at least one image.
                List<Bitmap> images = viewItem.item.getPatternImages();
                featureName.setText(viewItem.title);
                for (int i = 0; i < images.size(); i++) {
                    showPattern(i, images.get(i));
                }
            }

            /**
             * Makes the slot visible before setting its bitmap; index is the image's position in
             * the list.
             */
            public void showPattern(int index, Bitmap bitmap) {
                patternImages.get(index).setVisibility(View.VISIBLE);
                patternImages.get(index).setImageBitmap(bitmap);
            }
        }

        /**
         * Skin toner row: a fixed foundation asset replaces the pattern image, and the item's
         * intensity replaces the first color's.
         */
        public static class FoundationHolder extends ViewHolder.ParameterHolder {
            @Override
            public void bind(ViewItem viewItem) {
                super.bind(viewItem);
                // The asset is decoded again on every bind.
                patternImage.setImageBitmap(AssetUtils.decodeAppAsset("assets://makeup/skintoner/pattern_foundation.png"));
                intensityText.setText(viewItem.item.getIntensity() + "%");
            }

            public FoundationHolder(View view) {
                super(view);
            }
        }

        /**
         * Shows the eyelash item's own intensity in place of the first color's intensity.
         */
        public static class LashHolder extends ViewHolder.ParameterHolder {
            @Override
            public void bind(ViewItem viewItem) {
                super.bind(viewItem);
                intensityText.setText(viewItem.item.getIntensity() + "%");
            }

            public LashHolder(View view) {
                super(view);
            }
        }

        /**
         * Shows the eye line item's own intensity in place of the first color's intensity.
         */
        public static class EyeLinesHolder extends ViewHolder.ParameterHolder {
            @Override
            public void bind(ViewItem viewItem) {
                super.bind(viewItem);
                intensityText.setText(viewItem.item.getIntensity() + "%");
            }

            public EyeLinesHolder(View view) {
                super(view);
            }
        }

        /**
         * Eye contact row: after the shape bind it shows a fixed shape image, the secondary
         * intensity beside it and the main intensity.
         */
        public static class AlmeZaHolder extends ViewHolder.ShapeHolder {
            @Override
            public void bind(ViewItem viewItem) {
                super.bind(viewItem);
                DetailItem item = viewItem.item;
                shapeImage.setImageBitmap(AssetUtils.decodeAppAsset("assets://makeup/misc/strenth_almeza.png"));
                shapeIntensityText.setText(item.getSecondaryIntensity() + "%");
                intensityText.setText(item.getIntensity() + "%");
            }

            public AlmeZaHolder(View view) {
                super(view);
            }
        }

        /**
         * Eyebrow row: a pattern image or a label, a shape strength next to a fixed image, and
         * arch, shape and thickness percentages that show only for eyebrows with reshape.
         */
        public static class EyebrowHolder extends ViewHolder.ShapeHolder {
            public final TextView patternText = (TextView) findViewById2(R.id.details_pattern_text);
            public final TextView archText = (TextView) findViewById2(R.id.arch_intensity);
            public final TextView shapeText = (TextView) findViewById2(R.id.shape_intensity);
            public final TextView thicknessText = (TextView) findViewById2(R.id.thick_intensity);

            public EyebrowHolder(View view) {
                super(view);
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void bind(ViewItem viewItem) {
                super.bind(viewItem);
                DetailAdapter.EyebrowItem item = (DetailAdapter.EyebrowItem) viewItem.item;
                // Three cases: the fixed original pattern guid with a SKU shows the original
                // label; the same guid without a SKU shows the no-pattern label; any other guid
                // shows the pattern image and no label.
                boolean isOriginalPattern = TextUtils.equals(item.settings.getEyebrow().getPatternGuid(),
                        "pattern_eyebrow_210722_original_eyebrow_3D");
                boolean originalMode = isOriginalPattern && !item.hasNoSku();
                if (originalMode) {
                    patternImage.setImageBitmap(null);
                    patternText.setText(PfCommons.getAppContext().getString(R.string.common_original));
                } else if (TextUtils.equals(item.settings.getEyebrow().getPatternGuid(),
                        "pattern_eyebrow_210722_original_eyebrow_3D")) {
                    patternImage.setImageBitmap(null);
                    patternText.setText(PfCommons.getAppContext().getString(R.string.common_no_pattern));
                } else {
                    patternImage.setImageBitmap(viewItem.item.getPatternImage());
                    patternText.setText("");
                }
                shapeImage.setImageBitmap(AssetUtils.decodeAppAsset("assets://makeup/misc/strenth_eyebrowahape.png"));
                shapeIntensityText.setText(item.getShapeStrength() + "%");
                archText.setText(PfCommons.getAppContext().getString(R.string.eyebrow_arch) + " " + item.getArch()
                        + "%");
                shapeText.setText(PfCommons.getAppContext().getString(R.string.beautifier_shape) + " "
                        + item.getShape() + "%");
                thicknessText.setText(PfCommons.getAppContext().getString(R.string.eyebrow_thickness) + " "
                        + item.getThickness() + "%");
                // With reshape, the shape image and strength are hidden and the text labels shown,
                // arch and thickness only outside original mode. Example: reshape with another
                // pattern shows all three labels; reshape in original mode shows only the shape
                // label; no reshape shows the shape image and strength instead.
                shapeImage.setVisibility(item.hasReshape() ? View.GONE : View.VISIBLE);
                shapeIntensityText.setVisibility(item.hasReshape() ? View.GONE : View.VISIBLE);
                archText.setVisibility(item.hasReshape() && !originalMode ? View.VISIBLE : View.GONE);
                shapeText.setVisibility(item.hasReshape() ? View.VISIBLE : View.GONE);
                thicknessText.setVisibility(item.hasReshape() && !originalMode ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Contour and highlight row; its chooser uses the shine drawable for the selected state
         * and has no arrows.
         */
        public static class FaceContourHolder extends ViewHolder.ColorHolderBase {
            @Override
            public void setColors(List<YMKPrimitiveData.ColorData> colors) {
                // Contour colors go through applyColors(colors, true) rather than setColors. The
                // intensity labels follow the same rule as in ColorHolderBase.
                colorChooser.applyColors(colors, true);
                for (int i = 0; i < intensityTexts.size(); i++) {
                    intensityTexts.get(i).setVisibility(i < colors.size() ? View.VISIBLE : View.GONE);
                    intensityTexts.get(i).setText(new StringBuilder()
                            .append(i < colors.size() ? colors.get(i).getIntensity() : 0).append("%").toString());
                }
            }

            @Override
            public ColorChooser.Builder createChooserBuilder() {
                // Called from ColorHolderBase's field initializer, before this class's own fields
                // are set, so it can use itemView but must not read subclass fields.
                Drawable drawable = itemView.getResources().getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
                return new ColorChooser.Builder(itemView).setSelectedDrawable(drawable)
                        .setArrowIds(Collections.emptyList());
            }

            public FaceContourHolder(View view) {
                super(view);
            }
        }

        /**
         * Eye shadow chooser: labels enabled, a default drawable for unselected colors, the shine
         * drawable for the selected one, and no arrows.
         */
        public static class EyeshadowHolder extends ViewHolder.ColorHolderBase {
            @Override
            public ColorChooser.Builder createChooserBuilder() {
                Drawable drawable = itemView.getResources().getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
                Drawable defaultDrawable = itemView.getResources().getDrawable(R.drawable.colorbtn_eyeshadow_color);
                return new ColorChooser.Builder(itemView).enableLabels().setDefaultDrawable(defaultDrawable)
                        .setSelectedDrawable(drawable).setArrowIds(Collections.emptyList());
            }

            public EyeshadowHolder(View view) {
                super(view);
            }
        }

        /**
         * Parameter row that shows colors in a ColorChooser with up to five intensity labels under
         * them; subclasses choose the chooser's look through createChooserBuilder.
         */
        public abstract static class ColorHolderBase extends ViewHolder.ParameterHolder {
            /**
             * Five label ids in display order; colors past the fifth get no label.
             */
            public static final List<Integer> INTENSITY_TEXT_IDS = ImmutableList.of(R.id.colorIntensity1,
                    R.id.colorIntensity2, R.id.colorIntensity3, R.id.colorIntensity4, R.id.colorIntensity5);
            public final List<TextView> intensityTexts = new ArrayList<>();
            public final View intensityContainer = findViewById2(R.id.intensity_text_container);
            /**
             * Built during field initialization, which calls the subclass's createChooserBuilder
             * before the subclass constructor runs.
             */
            public final ColorChooser colorChooser = createChooserBuilder().build();

            public ColorHolderBase(View view) {
                super(view);
                // Labels are collected in id order, so label i matches color i.
                Iterator<Integer> iterator = INTENSITY_TEXT_IDS.iterator();
                while (iterator.hasNext()) {
                    intensityTexts.add((TextView) findViewById2(iterator.next()));
                }
            }

            @Override
            public void bind(ViewItem viewItem) {
                DetailItem item = viewItem.item;
                featureName.setText(viewItem.title);
                patternImage.setImageBitmap(item.getPatternImage());
                // Hair dye and eye shadow with a SKU show colors without intensity labels; without
                // a SKU, and for all other modes, colors and their labels are shown. The row's
                // main intensity text is not set by this bind.
                switch (item.getBeautyMode()) {
                    case HAIR_DYE:
                    case EYE_SHADOW:
                        if (viewItem.item.hasNoSku()) {
                            setColors(viewItem.item.getDisplayColors());
                            intensityContainer.setVisibility(View.VISIBLE);
                            break;
                        }
                        colorChooser.setColors(viewItem.item.getDisplayColors());
                        intensityContainer.setVisibility(View.GONE);
                        break;
                    default:
                        setColors(viewItem.item.getDisplayColors());
                        intensityContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void setColors(List<YMKPrimitiveData.ColorData> colors) {
                colorChooser.setColors(colors);
                // Labels past the color count are hidden and reset to "0%". Example: three colors
                // show labels one to three with their intensities and hide four and five.
                for (int i = 0; i < intensityTexts.size(); i++) {
                    intensityTexts.get(i).setVisibility(i < colors.size() ? View.VISIBLE : View.GONE);
                    intensityTexts.get(i).setText(new StringBuilder()
                            .append(i < colors.size() ? colors.get(i).getIntensity() : 0).append("%").toString());
                }
            }

            /**
             * Must not read subclass fields, because it runs while ColorHolderBase's fields are
             * being initialized.
             */
            public abstract ColorChooser.Builder createChooserBuilder();
        }

        /**
         * Parameter row with an extra shape image and shape intensity text; its bind prints the
         * item's intensity rather than the first color's.
         */
        public static class ShapeHolder extends ViewHolder.ParameterHolder {
            public final ImageView shapeImage = (ImageView) findViewById2(R.id.details_shape_image);
            public final TextView shapeIntensityText = (TextView) findViewById2(R.id.details_shape_intensity);

            public ShapeHolder(View view) {
                super(view);
            }

            @Override
            public void bind(ViewItem viewItem) {
                featureName.setText(viewItem.title);
                patternImage.setImageBitmap(viewItem.item.getPatternImage());
                setColors(viewItem.item.getDisplayColors());
                intensityText.setText(formatIntensity(viewItem.item));
            }

            @Override
            public String formatIntensity(DetailItem item) {
                return item.getIntensity() + "%";
            }
        }

        /**
         * Common row with title, pattern image, color swatches, intensity text and a gradient
         * view; subclasses reuse or replace bind.
         */
        public static class ParameterHolder extends ViewHolder.DetailHolderBase {
            /**
             * The last colors passed to setColors; colorAt reads from it.
             */
            public List<YMKPrimitiveData.ColorData> colors;
            public final TextView intensityText = (TextView) findViewById2(R.id.details_intensity);
            public final ImageView patternImage = (ImageView) findViewById2(R.id.details_pattern_image);
            public final MultiColorView colorsView = (MultiColorView) findViewById2(R.id.details_colors);
            public final TwoColorGradientView gradientView =
                    (TwoColorGradientView) findViewById2(R.id.details_gradient_colors);

            public ParameterHolder(View view) {
                super(view);
            }

            @Override
            public void bind(ViewItem viewItem) {
                DetailItem item = viewItem.item;
                featureName.setText(viewItem.title);
                patternImage.setImageBitmap(item.getPatternImage());
                setColors(item.getDisplayColors());
                intensityText.setText(formatIntensity(item));
            }

            public void setColors(List<YMKPrimitiveData.ColorData> colors) {
                this.colors = colors;
                // One to four colors pick the matching MultiColorView call; zero or more than four
                // only log a warning and leave the swatches as they were.
                switch (colors.size()) {
                    case 1:
                        colorsView.setBackgroundColor(colorAt(0));
                        break;
                    case 2:
                        colorsView.setTwoColors(colorAt(0), colorAt(1));
                        break;
                    case 3:
                        colorsView.setThreeColors(colorAt(0), colorAt(1), colorAt(2), 0.7F);
                        break;
                    case 4:
                        colorsView.setFourColors(colorAt(0), colorAt(1), colorAt(2), colorAt(3));
                        break;
                    default:
                        Log.warn("DetailAdapter", "colors is empty", new IllegalArgumentException());
                        break;
                }
            }

            public void updateGradient(@NonNull List<YMKPrimitiveData.ColorData> colors,
                    @NonNull YMKPrimitiveData.LipstickStyle.Style style) {
                // The gradient needs at least two colors and a two-color style, and
                // uses the first two colors. INVISIBLE rather than GONE keeps the row's layout
                // space.
                if (colors.size() < 2) {
                    setGradientVisible(false);
                } else if (style.isTwoColors()) {
                    setGradientColors(colors.get(0).getColor(), colors.get(1).getColor());
                    setGradientVisible(true);
                } else {
                    setGradientVisible(false);
                }
            }

            /**
             * Valid only after setColors and for an index below the color count.
             */
            public int colorAt(int index) {
                return colors.get(index).getColor();
            }

            /**
             * Intensity of the first setting color, or 0 when there are none; e.g. a first color
             * at 60 gives "60%".
             */
            public String formatIntensity(DetailItem item) {
                return new StringBuilder()
                        .append(!item.getColors().isEmpty() ? item.getColors().get(0).getIntensity() : 0)
                        .append("%").toString();
            }

            public void setGradientVisible(boolean visible) {
                gradientView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            public void setGradientColors(int startColor, int endColor) {
                gradientView.setColors(startColor, endColor);
            }
        }

        /**
         * Product row that lists one product per hair dye SKU guid in a nested RecyclerView; each
         * entry loads its SKU details on first bind, and a click on an entry opens the purchase or
         * more-info action depending on which button is visible.
         */
        public static class ProductsHolder extends ViewHolder.DetailHolderBase {
            /**
             * Built once, on the first bind of this holder, from that row's item.
             */
            public List<ViewHolder.ProductsHolder.ProductsListItem> entries;
            public ItemListAdapter<ViewHolder.ProductsHolder.ProductsListItem, ViewHolder.ProductsHolder.ProductItemHolder> adapter;
            /**
             * Decides and performs the click: a visible purchase button logs a PURCHASE event,
             * otherwise a visible more-info button logs MORE_INFO, and with neither the click is
             * refused. The action then prefers more info for DalveTro items, then the shopping
             * cart, the more-info link, and the info link. It relies on ProductItemHolder.bind
             * having stored the entry's details and set the buttons.
             */
            public final SelectableAdapter.ClickPredicate clickPredicate = new SelectableAdapter.ClickPredicate() {
                @Override
                public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                    YMKDetailPageEvent.Builder builder;
                    if (isVisible(holder, R.id.details_purchase)) {
                        builder = new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.PURCHASE);
                    } else {
                        if (!isVisible(holder, R.id.details_more_info)) {
                            return false;
                        }
                        builder = new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.MORE_INFO);
                    }
                    // Reads the entry at the clicked holder's adapter position from the nested
                    // adapter.
                    ViewHolder.ProductsHolder.ProductsListItem listItem =
                            ViewHolder.ProductsHolder.this.adapter.getItem(holder.getAdapterPosition());
                    SkuUnit2.SkuItem<YMKPrimitiveData.PaletteData> selectable = new SkuUnit2.PaletteItem(
                            listItem.entry.getDetails().getSku(), listItem.entry.getKey().paletteGuid);
                    builder.setItemGuid(selectable.getGuid()).send();
                    ItemAction action = new GenericItemAction();
                    if (selectable.isDalveTro()) {
                        action.openMoreInfo(ViewHolder.ProductsHolder.this.adapter.getActivity(), selectable);
                    } else if (selectable.hasPurchaseLink()) {
                        action.openShoppingCart(ViewHolder.ProductsHolder.this.adapter.getActivity(), selectable);
                    } else if (selectable.hasMoreInfoLink()) {
                        action.openMoreInfo(ViewHolder.ProductsHolder.this.adapter.getActivity(), selectable);
                    } else if (selectable.hasInfoLink()) {
                        action.openMoreInfo(ViewHolder.ProductsHolder.this.adapter.getActivity(), selectable);
                    }
                    return true;
                }

                // A missing view counts as not visible.
                public boolean isVisible(SelectableAdapter.SelectableViewHolder holder, int viewId) {
                    View view = holder.itemView.findViewById(viewId);
                    return view != null && view.getVisibility() == View.VISIBLE;
                }
            };
            public final RecyclerView recyclerView = (RecyclerView) findViewById2(R.id.details_products_recycler_view);

            public ProductsHolder(View view) {
                super(view);
            }

            @Override
            public void bind(ViewItem viewItem) {
                featureName.setText(viewItem.title);
                // The nested adapter and entries are built only on the first bind of this holder;
                // later binds reattach them unchanged. Its single factory always makes a
                // ProductItemHolder and every row reports view type 0.
                if (adapter == null) {
                    (adapter = new ItemListAdapter<ViewHolder.ProductsHolder.ProductsListItem, ViewHolder.ProductsHolder.ProductItemHolder>(
                            viewItem.adapter.getActivity(), Collections.<SelectableAdapter.ViewHolderFactory<ViewHolder.ProductsHolder.ProductItemHolder>>singletonList(
                                    (inflater, parent) -> createItemHolder(inflater, parent))) {
                        @Override
                        public void onBindViewHolder(ViewHolder.ProductsHolder.ProductItemHolder holder, int position) {
                            super.onBindViewHolder(holder, position);
                            holder.bind(position);
                        }

                        @Override
                        public int getItemViewType(int position) {
                            return 0;
                        }
                    }).setClickActionForAll(clickPredicate);
                    entries = new ArrayList<>();
                    // Only hair dye gives entries, one per SKU guid in the hair dye setting; other
                    // modes leave the list empty.
                    switch (viewItem.item.getBeautyMode()) {
                        case HAIR_DYE: {
                            List<String> skuGuids = viewItem.item.getSettings().getPeltaRelSetting().getSkuGuids();
                            if (!CollectionUtils.isEmpty(skuGuids)) {
                                for (String guid : skuGuids) {
                                    entries.add(new ViewHolder.ProductsHolder.ProductsListItem(viewItem.item,
                                            new DalveTroProductItemInfoUnit.DalveTroProductItemInfoAdapter.DalveTroItem(
                                                    new DalveTroProductItemInfoUnit.ItemKey(
                                                            viewItem.item.getBeautyMode(), guid))));
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    adapter.setItems(entries);
                }
                recyclerView.setAdapter(adapter);
            }

            private ViewHolder.ProductsHolder.ProductItemHolder createItemHolder(LayoutInflater inflater,
                    ViewGroup parent) {
                return new ViewHolder.ProductsHolder.ProductItemHolder(inflater.inflate(R.layout.detail_product_item,
                        parent, false));
            }

            /**
             * Inner-class row of the nested product list; it reads entries from the outer holder.
             */
            public class ProductItemHolder extends SelectableAdapter.SelectableViewHolder {
                public final ImageView brandImage = (ImageView) findViewById2(R.id.details_brand_image);
                public final TextView brandName = (TextView) findViewById2(R.id.details_brand_name);
                public final TextView productName = (TextView) findViewById2(R.id.details_product_long_name);
                public final TextView shadeNameTop = (TextView) findViewById2(R.id.details_shade_long_name_top);
                public final TextView shadeName = (TextView) findViewById2(R.id.details_shade_long_name);
                public final View purchaseButton = findViewById2(R.id.details_purchase);
                public final View moreInfoButton = findViewById2(R.id.details_more_info);
                public final View divider = findViewById2(R.id.details_product_divider);

                public ProductItemHolder(View view) {
                    super(view);
                    view.setBackgroundResource(R.drawable.image_selector_detail_item);
                }

                public void bind(int position) {
                    // The divider is hidden on the last entry.
                    int size = ViewHolder.ProductsHolder.this.entries.size();
                    divider.setVisibility(position != size - 1 ? View.VISIBLE : View.GONE);
                    ViewHolder.ProductsHolder.ProductsListItem listItem =
                            ViewHolder.ProductsHolder.this.entries.get(position);
                    SkuItemLoader.SkuItemDetails details = listItem.entry.getDetails();
                    // Details are loaded on first bind for the entry's palette guid, using the
                    // SkuInfo the item holds for that guid, and stored on the entry so later binds
                    // and clicks reuse them. Metadata equal to NO_SKU_METADATA is logged as a
                    // warning but still stored.
                    if (details == SkuItemLoader.SkuItemDetails.EMPTY) {
                        details = SkuItemLoader.getSkuItemForSku(listItem.entry.getKey().mode, listItem.entry.getKey().paletteGuid,
                                listItem.item.getSkuInfoFor(listItem.entry.getKey().paletteGuid));
                        if (details.getSku().getMetadata() == SkuManager2.NO_SKU_METADATA) {
                            Log.warn("DetailAdapter",
                                    "The sku id " + listItem.entry.getKey().paletteGuid + " not in ready Sku.",
                                    new IllegalArgumentException());
                        }
                        listItem.entry.setDetails(details);
                    }
                    String imagePath = DalveTroProductItemInfoUnit.DalveTroProductItemInfoAdapter.getImageUrl(
                            details.getSku(), listItem.entry.getKey().mode);
                    // The brand image keeps the top 75% of the decoded image, e.g. 400 px tall
                    // becomes 300 px, and is hidden when decoding fails; an empty path leaves it
                    // as it was.
                    if (brandImage != null && !TextUtils.isEmpty(imagePath)) {
                        Bitmap bitmap = AssetUtils.decodeAppAsset(imagePath);
                        if (bitmap != null) {
                            brandImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    (int) (bitmap.getHeight() * 0.75)));
                            brandImage.setVisibility(View.VISIBLE);
                        } else {
                            brandImage.setVisibility(View.GONE);
                        }
                    }
                    if (!TextUtils.isEmpty(details.getBrandName())) {
                        brandName.setText(details.getBrandName());
                        brandName.setVisibility(View.VISIBLE);
                    } else {
                        brandName.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(details.getProductName())) {
                        productName.setText(details.getProductName());
                        productName.setVisibility(View.VISIBLE);
                    } else {
                        productName.setVisibility(View.GONE);
                    }
                    // Both shade views get the same text, empty when there is no item name; only
                    // the lower one is made visible at the end.
                    if (!TextUtils.isEmpty(details.getItemName())) {
                        shadeNameTop.setText(details.getItemName());
                        shadeName.setText(details.getItemName());
                    } else {
                        shadeNameTop.setText("");
                        shadeName.setText("");
                    }
                    SkuUnit2.Selectable<YMKPrimitiveData.PaletteData> selectable = new SkuUnit2.PaletteItem(
                            listItem.entry.getDetails().getSku(), listItem.entry.getKey().paletteGuid);
                    // Purchase needs a purchase link and a non-DalveTro item; more info shows only
                    // when purchase does not and a more-info link, info link or the DalveTro flag
                    // is present. In consultation mode both also need ConsultationModeUnit to
                    // report availability. The row is enabled only when a button shows, and
                    // clickPredicate reads the same visibility.
                    boolean showPurchase = selectable.hasPurchaseLink() && !selectable.isDalveTro();
                    boolean showMoreInfo = !showPurchase
                            && (selectable.hasMoreInfoLink() || selectable.hasInfoLink() || selectable.isDalveTro());
                    if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                        boolean available = ConsultationModeUnit.getInstance().isAvailable();
                        showPurchase &= available;
                        showMoreInfo &= available;
                    }
                    purchaseButton.setVisibility(showPurchase ? View.VISIBLE : View.GONE);
                    moreInfoButton.setVisibility(showMoreInfo ? View.VISIBLE : View.GONE);
                    itemView.setEnabled(purchaseButton.getVisibility() == View.VISIBLE
                            || moreInfoButton.getVisibility() == View.VISIBLE);
                    // Row i shows the i-th display color of the item in the first color slot, when
                    // the item has that many colors. Example: a two-color hair dye gives its first
                    // entry the first color and its second entry the second.
                    if (position < listItem.item.getDisplayColors().size()) {
                        YMKPrimitiveData.ColorData color = listItem.item.getDisplayColors().get(position);
                        View view = findViewById2(ColorChooser.colorViewIds.get(0));
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                            ((RoundedColorView) view.findViewById(R.id.colorView)).setColor(color.getColor());
                        }
                    }
                    shadeNameTop.setVisibility(View.GONE);
                    shadeName.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Pairs the hair dye item with one product entry; the item supplies SKU info and
             * display colors, the entry its key and stored details.
             */
            public final class ProductsListItem implements ItemListAdapter.ListItem {
                public final DetailItem item;
                public final DalveTroProductItemInfoUnit.DalveTroProductItemInfoAdapter.DalveTroItem entry;

                public ProductsListItem(@NonNull DetailItem item,
                        DalveTroProductItemInfoUnit.DalveTroProductItemInfoAdapter.DalveTroItem entry) {
                    this.item = item;
                    this.entry = entry;
                }
            }
        }

        /**
         * Single-product row: brand image, brand, product and shade names, a purchase or more-info
         * button, and one color swatch per ColorChooser slot.
         */
        public static class ProductHolder extends ViewHolder.DetailHolderBase {
            public final ImageView brandImage = (ImageView) findViewById2(R.id.details_brand_image);
            public final TextView brandName = (TextView) findViewById2(R.id.details_brand_name);
            public final TextView productName = (TextView) findViewById2(R.id.details_product_long_name);
            public final TextView shadeNameTop = (TextView) findViewById2(R.id.details_shade_long_name_top);
            public final TextView shadeName = (TextView) findViewById2(R.id.details_shade_long_name);
            public final View purchaseButton = findViewById2(R.id.details_purchase);
            public final View moreInfoButton = findViewById2(R.id.details_more_info);

            public ProductHolder(View view) {
                super(view);
            }

            @Override
            public void bind(ViewItem viewItem) {
                featureName.setText(viewItem.title);
                brandImage.setImageBitmap(viewItem.item.getProductImage());
                brandName.setText(viewItem.item.getBrandName());
                productName.setText(viewItem.item.getProductName());
                shadeNameTop.setText(viewItem.item.getShadeName());
                shadeName.setText(viewItem.item.getShadeName());
                SkuUnit2.Selectable<?> selectable = viewItem.item.getSelectable();
                // Same button rule as the nested product rows; enabling the row only when a button
                // shows keeps rows without actions unclickable, and onBindViewHolder leaves
                // PRODUCT rows' enabled state to this.
                boolean showPurchase = selectable.hasPurchaseLink() && !selectable.isDalveTro();
                boolean showMoreInfo = !showPurchase
                        && (selectable.hasMoreInfoLink() || selectable.hasInfoLink() || selectable.isDalveTro());
                if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                    boolean available = ConsultationModeUnit.getInstance().isAvailable();
                    showPurchase &= available;
                    showMoreInfo &= available;
                }
                purchaseButton.setVisibility(showPurchase ? View.VISIBLE : View.GONE);
                moreInfoButton.setVisibility(showMoreInfo ? View.VISIBLE : View.GONE);
                itemView.setEnabled(purchaseButton.getVisibility() == View.VISIBLE
                        || moreInfoButton.getVisibility() == View.VISIBLE);
                List<YMKPrimitiveData.ColorData> colors = viewItem.item.getDisplayColors();
                // Each swatch slot shows the color at its index, and slots past the color count
                // are hidden.
                if (!CollectionUtils.isEmpty(colors)) {
                    List<Integer> colorViewIds = ColorChooser.colorViewIds;
                    for (int i = 0; i < colorViewIds.size(); i++) {
                        View view = findViewById2(colorViewIds.get(i));
                        if (view != null) {
                            if (i < colors.size()) {
                                view.setVisibility(View.VISIBLE);
                                ((RoundedColorView) view.findViewById(R.id.colorView)).setColor(colors.get(i).getColor());
                            } else {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                    // More than one color shows the shade name in the top view and hides the lower
                    // one; a single color does the reverse.
                    if (colors.size() > 1) {
                        shadeNameTop.setVisibility(View.VISIBLE);
                        shadeName.setVisibility(View.GONE);
                        return;
                    }
                    shadeNameTop.setVisibility(View.GONE);
                    shadeName.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Base for non-section rows: a feature title and a divider that the adapter toggles.
         */
        public static class DetailHolderBase extends ViewHolder {
            public final View divider = findViewById2(R.id.details_divider);
            public final TextView featureName = (TextView) findViewById2(R.id.details_feature_name);

            public DetailHolderBase(View view) {
                super(view);
                // Value.getLanguage is matched by substring, so any language string containing
                // "nl" or "de" gets the smaller title.
                String language = Value.getLanguage();
                // longer feature names in these languages need a smaller title
                if (language.contains("nl") || language.contains("de")) {
                    featureName.setPadding(ResourceUtils.getDimenPx(R.dimen.f8dp), 0,
                            ResourceUtils.getDimenPx(R.dimen.f8dp), 0);
                    // Pixels, which matches the pixel size from getDimenPx.
                    featureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimenPx(R.dimen.f8dp));
                }
            }

            @Override
            public void setDividerVisible(boolean visible) {
                // GONE, so the last row of a section takes no divider space.
                divider.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Section header row; it shows only the title and keeps the base no-op divider call.
         */
        public static class SectionHolder extends ViewHolder {
            public final TextView sectionTitle;

            public SectionHolder(View view) {
                super(view);
                sectionTitle = (TextView) view.findViewById(R.id.details_section_title);
            }

            @Override
            public void bind(ViewItem viewItem) {
                sectionTitle.setText(viewItem.title);
            }
        }
    }

    /**
     * What rows need from a look setting: SKU data, names, colors, intensities, images and
     * selection. Every implementation here extends BaseItem, whose defaults throw for
     * getIntensity, getSecondaryIntensity and getLipstickStyle.
     */
    public interface DetailItem {
        SkuMetadata getSkuMetadata();

        /**
         * Shown as text with a "%" sign by most holders; the wig row shows 100 minus it.
         */
        int getIntensity();

        List<YMKPrimitiveData.ColorData> getColors();

        String getShadeName();

        String getBrandName();

        /**
         * The colors rows draw; they may differ from getColors, e.g. a single color for contour
         * and highlight, or palette colors for blush and lipstick.
         */
        List<YMKPrimitiveData.ColorData> getDisplayColors();

        String getProductName();

        String getName();

        BeautyMode getBeautyMode();

        /**
         * Only the eye contact item implements this.
         */
        int getSecondaryIntensity();

        MakeupLookSettings.BaseSetting getSetting();

        SkuMetadata.SkuItem getSkuItem();

        YMKPrimitiveData.LipstickStyle.Style getLipstickStyle();

        /**
         * May be null: mustache, face art, double eyelid and reshape items return null.
         */
        SkuUnit2.Selectable<?> getSelectable();

        String getImagePath();

        /**
         * Every implementation here returns two points with coordinates between 0 and 1, the first
         * at (0,0).
         */
        Pair<PointF, PointF> getImageRegion();

        Bitmap getProductImage();

        /**
         * True when the setting's SKU metadata is empty; such items get no product row.
         */
        boolean hasNoSku();

        ItemSubType getItemSubType();

        MakeupLookSettings getSettings();

        Bitmap getPatternImage();

        List<Bitmap> getPatternImages();

        /**
         * Per-guid SKU lookup used by the nested product rows; only the hair dye item returns
         * entries from its own map.
         */
        SkuInfo getSkuInfoFor(String guid);
    }
}
