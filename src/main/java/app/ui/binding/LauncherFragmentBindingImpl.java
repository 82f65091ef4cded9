/*
 * Binds a launcher screen layout to a LauncherViewModel using the AndroidX data binding dirty-flag
 * scheme. The constructor maps the inflated view tree into 70 slots, hands the typed views to the
 * superclass and marks everything dirty. Observed LiveData report changes through onFieldChange,
 * whose handlers each set one bit in mDirtyFlags, while setViewModel and invalidateAll set the two
 * high bits. executeBindings takes and clears those flags, re-reads only the view-model chains
 * whose masks intersect them, pushes the values into lists, an image and three included bindings,
 * then runs the four included bindings. After construction every read and write of mDirtyFlags
 * happens inside synchronized(this).
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.launcher.BCItem;
import app.launcher.BindingAdaptersKt;
import binding.BindingAdapters;
import app.launcher2.LauncherEditorChoiceItem;
import app.launcher2.LauncherADUnitItem;
import app.launcher2.LauncherLiveShowItem;
import app.launcher2.LauncherLookItem;
import app.launcher2.LauncherSocialKitItem;
import app.launcher2.LauncherTopButton;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LiveViewPager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.customview.NestedScrollableHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherViewModel;

import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import w.AutoResizeTextView;
import w.HorizontalScrollView;
import w.IndicatorView;

/**
 * Concrete binding: the superclass holds the view fields, and this class owns the dirty flags, the
 * LiveData registrations and the order in which values reach the views.
 */
public class LauncherFragmentBindingImpl extends LauncherFragmentBinding {

    /**
     * Describes which layouts are included inside which parent slot, so mapBindings can create a
     * child binding for each include. It is built once in the static block and shared by every
     * instance.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps Android view ids to slots 14 to 69 of the bindings array, so mapBindings can place
     * views that are found by id rather than by a binding tag.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bit n, for n from 0 to 18, means the value observed under local field id n changed. Bit 19
     * (0x80000) means a view model was set, and bit 20 (0x100000) means a full invalidate. The
     * starting -1L does not survive construction, because the constructor calls invalidateAll,
     * which assigns 0x100000.
     */
    public long mDirtyFlags = -1L;

    /** The layout's only variable is the view model. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The match is on the value's type, not on variableId. A null value fails instanceof, so
        // it returns false and leaves the current view model in place.
        if (variable instanceof LauncherViewModel) {
            setViewModel((LauncherViewModel) variable);
            return true;
        }
        return false;
    }

    static {
        // The size 70 must equal the count passed to mapBindings in the constructor, because both
        // describe the same bindings array.
        sIncludes = new ViewDataBinding.IncludedLayouts(70);
        // The includes sit inside slot 1, the ConstraintLayout handed to the superclass, and fill
        // slots 10 to 13. The same row layout is included three times, and each copy gets its own
        // child binding.
        sIncludes.setIncludes(
                1,
                new String[]{"launcher_camera_new_layout2", "item_launcher_top_button", "item_launcher_top_button", "item_launcher_top_button"},
                new int[]{10, 11, 12, 13},
                new int[]{
                        R.layout.launcher_camera_new_layout2, R.layout.item_launcher_top_button, R.layout.item_launcher_top_button, R.layout.item_launcher_top_button
                }
        );
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nestedScrollView, 14);
        sViewsWithIds.put(R.id.backgroundColor, 15);
        sViewsWithIds.put(R.id.launcher_main_area, 16);
        sViewsWithIds.put(R.id.launcher_banner_viewpager, 17);
        sViewsWithIds.put(R.id.liveOverlayPager, 18);
        sViewsWithIds.put(R.id.launcher_banner_viewpager_indicator, 19);
        sViewsWithIds.put(R.id.launcherTilesScrollView, 20);
        sViewsWithIds.put(R.id.launcherTilesRegion, 21);
        sViewsWithIds.put(R.id.oneOnOneBa, 22);
        sViewsWithIds.put(R.id.launcherDfpParent, 23);
        sViewsWithIds.put(R.id.launcherBannerTile, 24);
        sViewsWithIds.put(R.id.launcherNativeADTile, 25);
        sViewsWithIds.put(R.id.SimpleNativeAdContainer, 26);
        sViewsWithIds.put(R.id.oneOnOne, 27);
        sViewsWithIds.put(R.id.oneOnOneTileBackground, 28);
        sViewsWithIds.put(R.id.oneOnOneTileImageView, 29);
        sViewsWithIds.put(R.id.oneOnOneTileTitle, 30);
        sViewsWithIds.put(R.id.in_service_hours_icon, 31);
        sViewsWithIds.put(R.id.oneOnOneNewIcon, 32);
        sViewsWithIds.put(R.id.launcherSkinCareTile, 33);
        sViewsWithIds.put(R.id.launcherAgingTile, 34);
        sViewsWithIds.put(R.id.launcherPromoteTile1, 35);
        sViewsWithIds.put(R.id.launcherPromoteTile2, 36);
        sViewsWithIds.put(R.id.mainButtonDivideLine, 37);
        sViewsWithIds.put(R.id.verticalGuidelineStart, 38);
        sViewsWithIds.put(R.id.verticalGuidelineSixty, 39);
        sViewsWithIds.put(R.id.verticalGuidelineEnd, 40);
        sViewsWithIds.put(R.id.textViewFeatured, 41);
        sViewsWithIds.put(R.id.featureItemsHost, 42);
        sViewsWithIds.put(R.id.launcherLookTitle, 43);
        sViewsWithIds.put(R.id.textViewLauncherLookSeeAll, 44);
        sViewsWithIds.put(R.id.imageViewLauncherLookSeeAll, 45);
        sViewsWithIds.put(R.id.launcherLookItemsHost, 46);
        sViewsWithIds.put(R.id.textViewHowTo, 47);
        sViewsWithIds.put(R.id.textViewHowToSeeAll, 48);
        sViewsWithIds.put(R.id.imageViewHowToSeeAll, 49);
        sViewsWithIds.put(R.id.howToItemsHost, 50);
        sViewsWithIds.put(com.airbnb.lottie.R.layout.support_simple_spinner_dropdown_item, 51);
        sViewsWithIds.put(R.id.launcher_ad_close_btn, 52);
        sViewsWithIds.put(R.id.launcherLiveShow, 53);
        sViewsWithIds.put(R.id.textViewLauncherLiveShowSeeAll, 54);
        sViewsWithIds.put(R.id.imageViewLauncherLiveShowSeeAll, 55);
        sViewsWithIds.put(R.id.fakeItems, 56);
        sViewsWithIds.put(R.id.liveBrandScheduleCards, 57);
        sViewsWithIds.put(R.id.textViewEditorChoice, 58);
        sViewsWithIds.put(R.id.textViewEditorChoiceSeeAll, 59);
        sViewsWithIds.put(R.id.imageViewEditorChoiceSeeAll, 60);
        sViewsWithIds.put(R.id.editorChoiceItemsHost, 61);
        sViewsWithIds.put(R.id.textViewRetouch, 62);
        sViewsWithIds.put(R.id.retouchItemsHost, 63);
        sViewsWithIds.put(R.id.textViewYouCamSocialKit, 64);
        sViewsWithIds.put(R.id.launcherLogo, 65);
        sViewsWithIds.put(R.id.launcherInstagramEntry, 66);
        sViewsWithIds.put(R.id.igLayout, 67);
        sViewsWithIds.put(R.id.igText, 68);
        sViewsWithIds.put(R.id.launcherIapDiscountToast, 69);
    }

    /**
     * mapBindings walks root once and fills a 70-element array. Slots 0 to 9 are the tagged views
     * whose tags the other constructor clears, slots 10 to 13 are the included bindings, and slots
     * 14 to 69 come from sViewsWithIds.
     */
    public LauncherFragmentBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 70, sIncludes, sViewsWithIds));
    }

    public LauncherFragmentBindingImpl(
            final DataBindingComponent bindingComponent,
            final View root,
            final Object[] bindings
    ) {
        // The 19 is the number of local observable field ids, matching cases 0 to 18 in
        // onFieldChange. The array elements are passed in the order of the superclass
        // constructor's view parameters, so a change in either order makes the casts fail or swaps
        // views.
        super(bindingComponent, root, 19
                , (RelativeLayout) bindings[51]
                , (RelativeLayout) bindings[26]
                , (View) bindings[15]
                , (RecyclerView) bindings[6]
                , (NestedScrollableHost) bindings[61]
                , (RecyclerView) bindings[56]
                , (NestedScrollableHost) bindings[42]
                , (RecyclerView) bindings[2]
                , (ConstraintLayout) bindings[1]
                , (RecyclerView) bindings[4]
                , (NestedScrollableHost) bindings[50]
                , (RelativeLayout) bindings[67]
                , (TextView) bindings[68]
                , (ImageView) bindings[60]
                , (ImageView) bindings[49]
                , (ImageView) bindings[55]
                , (ImageView) bindings[45]
                , (RoundedImageView) bindings[31]
                , (ImageView) bindings[9]
                , (RoundedImageView) bindings[52]
                , (ObservableRelativeLayout) bindings[34]
                , (RoundedImageView) bindings[24]
                , (ViewPager) bindings[17]
                , (IndicatorView) bindings[19]
                , (ObservableRelativeLayout) bindings[23]
                , (AppCompatTextView) bindings[69]
                , (RelativeLayout) bindings[66]
                , (AppCompatTextView) bindings[53]
                , (ImageView) bindings[65]
                , (RecyclerView) bindings[3]
                , (NestedScrollableHost) bindings[46]
                , (AppCompatTextView) bindings[43]
                , (ConstraintLayout) bindings[16]
                , (ObservableRelativeLayout) bindings[25]
                , (ObservableRelativeLayout) bindings[35]
                , (ObservableRelativeLayout) bindings[36]
                , (ObservableRelativeLayout) bindings[33]
                , (LinearLayout) bindings[21]
                , (HorizontalScrollView) bindings[20]
                , (LinearLayout) bindings[57]
                , (LiveViewPager) bindings[18]
                , (RecyclerView) bindings[5]
                , (BannerListBuilder) bindings[10]
                , (View) bindings[37]
                , (NestedScrollView) bindings[14]
                , (ObservableRelativeLayout) bindings[27]
                , (ObservableRelativeLayout) bindings[22]
                , (ImageView) bindings[32]
                , (ImageView) bindings[28]
                , (ImageView) bindings[29]
                , (AutoResizeTextView) bindings[30]
                , (ItemBinding) bindings[11]
                , (BiDirectionSwipeRefreshLayout) bindings[0]
                , (RecyclerView) bindings[7]
                , (NestedScrollableHost) bindings[63]
                , (ItemBinding) bindings[13]
                , (ItemBinding) bindings[12]
                , (RecyclerView) bindings[8]
                , (AppCompatTextView) bindings[58]
                , (AppCompatTextView) bindings[59]
                , (AppCompatTextView) bindings[41]
                , (AppCompatTextView) bindings[47]
                , (AppCompatTextView) bindings[48]
                , (AppCompatTextView) bindings[54]
                , (AppCompatTextView) bindings[44]
                , (AppCompatTextView) bindings[62]
                , (AppCompatTextView) bindings[64]
                , (Guideline) bindings[40]
                , (Guideline) bindings[39]
                , (Guideline) bindings[38]
        );
        // Clears the tags that mapBindings used to find the views in slots 0 to 9, once those
        // views are held in fields.
        this.templateList.setTag(null);
        this.stickerList.setTag(null);
        this.stickerBar.setTag(null);
        this.filterList.setTag(null);
        this.iconPlay.setTag(null);
        this.headerList.setTag(null);
        this.footerList.setTag(null);
        // Registers each included binding as a child of this one, so this binding can drive their
        // rebinds and lifecycle.
        setContainedBinding(this.footerInclude);
        setContainedBinding(this.tertiaryInclude);
        this.refreshLayout.setTag(null);
        this.refreshList.setTag(null);
        setContainedBinding(this.secondaryInclude);
        setContainedBinding(this.cardInclude);
        this.gridList.setTag(null);
        // root tag
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings reads every chain. Until
        // setViewModel is called the view model is null, so every list, button and icon value
        // passed on is null or 0.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // This binding's own flags are checked under the lock. The four includes are asked
        // afterwards, outside the lock, and any one of them with pending work makes the result
        // true.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.footerInclude.hasPendingBindings()) {
            return true;
        }
        if (this.tertiaryInclude.hasPendingBindings()) {
            return true;
        }
        if (this.cardInclude.hasPendingBindings()) {
            return true;
        }
        if (this.secondaryInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Bit 20 alone is enough because it appears in every mask
            // tested in executeBindings, so every chain is re-read and every target is updated.
            this.mDirtyFlags = 0x100000L;
        }
        // The includes keep their own dirty flags, which this binding's flags do not cover, so
        // each one is invalidated separately. requestRebind then schedules a pass.
        this.footerInclude.invalidateAll();
        this.tertiaryInclude.invalidateAll();
        this.cardInclude.invalidateAll();
        this.secondaryInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(
            final int localFieldId,
            final Object object,
            final int fieldId) {
        // Called when a value registered under localFieldId changes. The cast in each case must
        // match the type that executeBindings registered under that id. An id outside 0 to 18
        // returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelBannerCount((LiveData<LiveData<List<LauncherADUnitItem>>>) object, fieldId);
            case 1:
                return onChangeTopButtonsFlagTwo((ItemBinding) object, fieldId);
            case 2:
                return onChangeViewModelBannerItems((LiveData<LiveData<List<LauncherLookItem>>>) object, fieldId);
            case 3:
                return onChangeViewModelSelectedTile((androidx.lifecycle.MutableLiveData<LauncherTopButton>) object, fieldId);
            case 4:
                return onChangeViewModelLogo((LiveData<List<LauncherSocialKitItem>>) object, fieldId);
            case 5:
                return onChangeViewModelLiveShow((LiveData<List<BCItem>>) object, fieldId);
            case 6:
                return onChangeViewModelBannerTile((androidx.lifecycle.MutableLiveData<LauncherTopButton>) object, fieldId);
            case 7:
                return onChangeViewModelFeaturedItems((LiveData<LiveData<List<LauncherEditorChoiceItem>>>) object, fieldId);
            case 8:
                return onChangeTopButtonsFlagOne((ItemBinding) object, fieldId);
            case 9:
                return onChangeViewModelTilesRegion((LiveData<List<LauncherLiveShowItem>>) object, fieldId);
            case 10:
                return onChangeViewModelTileItems((BannerListBuilder) object, fieldId);
            case 11:
                return onChangeViewModelLookItems((LiveData<List<LauncherEditorChoiceItem>>) object, fieldId);
            case 12:
                return onChangeViewModelRetouchItems((androidx.lifecycle.LiveData<LiveData<List<BCItem>>>) object, fieldId);
            case 13:
                return onChangeViewModelOneOnOne((androidx.lifecycle.MutableLiveData<LauncherTopButton>) object, fieldId);
            case 14:
                return onChangeViewModelFakeItems((LiveData<List<LauncherADUnitItem>>) object, fieldId);
            case 15:
                return onChangeTopButtonsFlagThree((ItemBinding) object, fieldId);
            case 16:
                return onChangeViewModelEditorChoice((LiveData<List<LauncherADUnitItem>>) object, fieldId);
            case 17:
                return onChangeViewModelAdItems((LiveData<List<LauncherLookItem>>) object, fieldId);
            case 18:
                return onChangeViewModelHowToItems((LiveData<LiveData<List<LauncherADUnitItem>>>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable final LifecycleOwner lifecycleOwner) {
        // Passes the same owner down, so LiveData observed by the included bindings follows this
        // binding's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.footerInclude.setLifecycleOwner(lifecycleOwner);
        this.tertiaryInclude.setLifecycleOwner(lifecycleOwner);
        this.cardInclude.setLifecycleOwner(lifecycleOwner);
        this.secondaryInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(@Nullable final LauncherViewModel viewModel) {
        // The field is written outside the lock. executeBindings copies it into a local once, so a
        // single pass works with one view model even if another is set while it runs.
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 19 appears in every mask in executeBindings. A new view model therefore re-reads
            // every chain and moves every LiveData registration to the new instance's objects.
            mDirtyFlags |= 0x80000L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // The flags are copied and zeroed under the lock. A change that arrives during this pass
        // sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        final LauncherViewModel viewModel = this.viewModel;
        // Each local starts as null or 0, and keeps that default when its block's mask misses the
        // dirty bits. The matching apply step below tests the same mask, so it is skipped too and
        // the default is never pushed to a view.
        LiveData<LiveData<List<LauncherADUnitItem>>> viewModelBannerCount = null;
        LiveData<List<LauncherADUnitItem>> viewModelBannerCountValue = null;
        List<LauncherADUnitItem> viewModelFakeItemsValue = null;
        LiveData<LiveData<List<LauncherLookItem>>> viewModelBannerItems = null;
        LiveData<List<LauncherLookItem>> viewModelBannerItemsValue = null;
        List<LauncherLookItem> viewModelEditorChoiceValue = null;
        androidx.lifecycle.MutableLiveData<LauncherTopButton> viewModelSelectedTile = null;
        LauncherTopButton viewModelSelectedTileValueIconButton = null;
        int viewModelSelectedTileValueSelector = 0;
        LiveData<List<LauncherSocialKitItem>> viewModelLogo = null;
        List<LauncherSocialKitItem> viewModelLogoValue = null;
        androidx.lifecycle.MutableLiveData<LauncherTopButton> viewModelOneOnOne = null;
        LauncherTopButton viewModelOneOnOneValueSettingButton = null;
        LiveData<LiveData<List<LauncherEditorChoiceItem>>> viewModelFeaturedItems = null;
        LiveData<List<LauncherEditorChoiceItem>> viewModelFeaturedItemsValue = null;
        List<LauncherEditorChoiceItem> viewModelEditorChoiceItemsValue = null;
        LiveData<List<LauncherLiveShowItem>> viewModelTilesRegion = null;
        List<LauncherLiveShowItem> viewModelTilesRegionValue = null;
        androidx.lifecycle.LiveData<LiveData<List<BCItem>>> viewModelTileItems = null;
        LiveData<List<BCItem>> viewModelLiveShow = null;
        List<BCItem> viewModelLiveShowValue = null;
        androidx.lifecycle.MutableLiveData<LauncherTopButton> viewModelBannerTile = null;
        LauncherTopButton viewModelBannerTileValueSettingButton = null;
        LiveData<LiveData<List<LauncherADUnitItem>>> viewModelAdItems = null;
        LiveData<List<LauncherADUnitItem>> viewModelAdItemsValue = null;
        List<LauncherADUnitItem> viewModelAdItemsValueGetBannerItems = null;
        LauncherTopButton viewModelHowTo = null;

        // The outer mask covers bits 0, 2 to 7, 9, 11 to 14 and 16 to 20. For example, if only the
        // LiveData under id 14 changed, dirtyFlags is 0x4000. That passes here and in the 0x184001
        // block only, so the only adapter called is setRetouchItems.
        if ((dirtyFlags & 0x1f7afdL) != 0) {


            // 0x184001 is bits 0, 14, 19 and 20. The outer LiveData is watched under id 0 and its
            // current inner LiveData under id 14, so a change at either level re-reads the whole
            // chain.
            if ((dirtyFlags & 0x184001L) != 0) {
                // read viewModel.getBannerCount()
                viewModelBannerCount = viewModel != null ? viewModel.getRetouchItems() : null;
                // Registering the current object under id 0 replaces whatever was registered there
                // before. After a view model swap, changes to the old LiveData no longer reach
                // this binding.
                updateLiveDataRegistration(0, viewModelBannerCount);


                if (viewModelBannerCount != null) {
                    // read viewModel.getBannerCount().getValue()
                    viewModelBannerCountValue = viewModelBannerCount.getValue();
                }
                // When the outer value changes, the id 14 registration follows the new inner
                // LiveData. If the outer LiveData or its value is null, null is registered here
                // and setRetouchItems receives a null list.
                updateLiveDataRegistration(14, viewModelBannerCountValue);


                if (viewModelBannerCountValue != null) {
                    // read viewModel.getBannerCount().getValue().getValue()
                    viewModelFakeItemsValue = viewModelBannerCountValue.getValue();
                }
            }
            // 0x1a0004 is bits 2, 17, 19 and 20: the outer LiveData from getLauncherLookItems
            // under id 2 and its inner LiveData under id 17.
            if ((dirtyFlags & 0x1a0004L) != 0) {
                // read viewModel.getBannerItems()
                viewModelBannerItems = viewModel != null ? viewModel.getLauncherLookItems() : null;
                updateLiveDataRegistration(2, viewModelBannerItems);


                if (viewModelBannerItems != null) {
                    // read viewModel.getBannerItems().getValue()
                    viewModelBannerItemsValue = viewModelBannerItems.getValue();
                }
                updateLiveDataRegistration(17, viewModelBannerItemsValue);


                if (viewModelBannerItemsValue != null) {
                    // read viewModel.getBannerItems().getValue().getValue()
                    viewModelEditorChoiceValue = viewModelBannerItemsValue.getValue();
                }
            }
            // Bits 3, 19 and 20. Only the outer LiveData is observed. Changes inside the LauncherTopButton
            // itself do not trigger a rebind.
            if ((dirtyFlags & 0x180008L) != 0) {
                // read viewModel.getSelectedTile()
                viewModelSelectedTile = viewModel != null ? viewModel.getPremiumButton() : null;
                updateLiveDataRegistration(3, viewModelSelectedTile);


                if (viewModelSelectedTile != null) {
                    // read viewModel.getSelectedTile().getValue()
                    viewModelSelectedTileValueIconButton = viewModelSelectedTile.getValue();
                }


                // If the LiveData or its value is null, viewModelSelectedTileValueSelector stays
                // 0, and that 0 is what bindImageUrl receives for iconPlay.
                if (viewModelSelectedTileValueIconButton != null) {
                    // read viewModel.getSelectedTile().getValue().getIcon()
                    viewModelSelectedTileValueSelector = viewModelSelectedTileValueIconButton.getSrc();
                }
            }
            // 0x180010 is bits 4, 19 and 20. This chain is a single LiveData, so it needs only one
            // id.
            if ((dirtyFlags & 0x180010L) != 0) {
                // read viewModel.getLogo()
                viewModelLogo = viewModel != null ? viewModel.getAppItems() : null;
                updateLiveDataRegistration(4, viewModelLogo);


                if (viewModelLogo != null) {
                    // read viewModel.getLogo().getValue()
                    viewModelLogoValue = viewModelLogo.getValue();
                }
            }
            // 0x180040 is bits 6, 19 and 20, matching id 6 used for this registration. The value
            // goes to secondaryInclude.
            if ((dirtyFlags & 0x180040L) != 0) {
                // read viewModel.getOneOnOne()
                viewModelOneOnOne = viewModel != null ? viewModel.getAccountButton() : null;
                updateLiveDataRegistration(6, viewModelOneOnOne);


                if (viewModelOneOnOne != null) {
                    // read viewModel.getOneOnOne().getValue()
                    viewModelOneOnOneValueSettingButton = viewModelOneOnOne.getValue();
                }
            }
            // 0x180880 is bits 7, 11, 19 and 20: the outer LiveData under id 7 and the inner one
            // under id 11.
            if ((dirtyFlags & 0x180880L) != 0) {
                // read viewModel.getFeaturedItems()
                viewModelFeaturedItems = viewModel != null ? viewModel.getEditorChoiceItems() : null;
                updateLiveDataRegistration(7, viewModelFeaturedItems);


                if (viewModelFeaturedItems != null) {
                    // read viewModel.getFeaturedItems().getValue()
                    viewModelFeaturedItemsValue = viewModelFeaturedItems.getValue();
                }
                updateLiveDataRegistration(11, viewModelFeaturedItemsValue);


                if (viewModelFeaturedItemsValue != null) {
                    // read viewModel.getFeaturedItems().getValue().getValue()
                    viewModelEditorChoiceItemsValue = viewModelFeaturedItemsValue.getValue();
                }
            }
            // 0x180200 is bits 9, 19 and 20. The list from loadLiveShowItems goes to footerList.
            if ((dirtyFlags & 0x180200L) != 0) {
                // read viewModel.getTilesRegion()
                viewModelTilesRegion = viewModel != null ? viewModel.loadLiveShowItems() : null;
                updateLiveDataRegistration(9, viewModelTilesRegion);


                if (viewModelTilesRegion != null) {
                    // read viewModel.getTilesRegion().getValue()
                    viewModelTilesRegionValue = viewModelTilesRegion.getValue();
                }
            }
            // 0x181020 is bits 5, 12, 19 and 20. Here the outer LiveData uses id 12 and the inner
            // one uses id 5, so bit order does not follow nesting order.
            if ((dirtyFlags & 0x181020L) != 0) {
                // read viewModel.getTileItems()
                viewModelTileItems = viewModel != null ? viewModel.getHowToItems() : null;
                updateLiveDataRegistration(12, viewModelTileItems);


                if (viewModelTileItems != null) {
                    // read viewModel.getTileItems().getValue()
                    viewModelLiveShow = viewModelTileItems.getValue();
                }
                updateLiveDataRegistration(5, viewModelLiveShow);


                if (viewModelLiveShow != null) {
                    // read viewModel.getTileItems().getValue().getValue()
                    viewModelLiveShowValue = viewModelLiveShow.getValue();
                }
            }
            // 0x182000 is bits 13, 19 and 20. This button value goes to tertiaryInclude.
            if ((dirtyFlags & 0x182000L) != 0) {
                // read viewModel.getBannerTile()
                viewModelBannerTile = viewModel != null ? viewModel.getSettingButton() : null;
                updateLiveDataRegistration(13, viewModelBannerTile);


                if (viewModelBannerTile != null) {
                    // read viewModel.getBannerTile().getValue()
                    viewModelBannerTileValueSettingButton = viewModelBannerTile.getValue();
                }
            }
            // 0x1d0000 is bits 16, 18, 19 and 20: the outer LiveData from getFeaturedItems under
            // id 18 and its inner LiveData under id 16.
            if ((dirtyFlags & 0x1d0000L) != 0) {
                // read viewModel.getAdItems()
                viewModelAdItems = viewModel != null ? viewModel.getFeaturedItems() : null;
                updateLiveDataRegistration(18, viewModelAdItems);


                if (viewModelAdItems != null) {
                    // read viewModel.getAdItems().getValue()
                    viewModelAdItemsValue = viewModelAdItems.getValue();
                }
                updateLiveDataRegistration(16, viewModelAdItemsValue);


                if (viewModelAdItemsValue != null) {
                    // read viewModel.getAdItems().getValue().getValue()
                    viewModelAdItemsValueGetBannerItems = viewModelAdItemsValue.getValue();
                }
            }
            // The help button is read without any LiveData registration. Only a new view model or
            // invalidateAll (bits 19 and 20) refreshes cardInclude, and nothing inside the view
            // model triggers it.
            if ((dirtyFlags & 0x180000L) != 0) {
                // read viewModel.getHowTo()
                viewModelHowTo = viewModel != null ? viewModel.getHelpButton() : null;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x180880L) != 0) {
            // Each apply step tests exactly the mask of the block that computed its value, so a
            // value is pushed only when it was re-read in this pass.
            BindingAdaptersKt.setEditorChoices(this.templateList, viewModelEditorChoiceItemsValue);
        }
        if ((dirtyFlags & 0x1d0000L) != 0) {
            BindingAdaptersKt.setFeaturedItems(this.stickerList, viewModelAdItemsValueGetBannerItems);
        }
        if ((dirtyFlags & 0x181020L) != 0) {
            BindingAdaptersKt.setBcItems(this.filterList, viewModelLiveShowValue);
        }
        if ((dirtyFlags & 0x180008L) != 0) {
            // Receives 0 when the button or its LiveData is null, as traced in the read block
            // above.
            BindingAdapters.bindImageUrl(this.iconPlay, viewModelSelectedTileValueSelector);
        }
        if ((dirtyFlags & 0x1a0004L) != 0) {
            BindingAdaptersKt.setLauncherLooks(this.headerList, viewModelEditorChoiceValue);
        }
        if ((dirtyFlags & 0x180200L) != 0) {
            BindingAdaptersKt.setLiveShows(this.footerList, viewModelTilesRegionValue);
        }
        if ((dirtyFlags & 0x182000L) != 0) {
            // tertiaryInclude takes the button from the 0x182000 chain, and secondaryInclude below
            // takes the one from the 0x180040 chain. Each include binds it when executeBindingsOn
            // runs at the end of this method.
            this.tertiaryInclude.setTopButton(viewModelBannerTileValueSettingButton);
        }
        if ((dirtyFlags & 0x184001L) != 0) {
            // The list here is the innermost value of the getRetouchItems chain, and it is null if
            // either LiveData level is missing.
            BindingAdaptersKt.setRetouchItems(this.refreshList, viewModelFakeItemsValue);
        }
        if ((dirtyFlags & 0x180040L) != 0) {
            this.secondaryInclude.setTopButton(viewModelOneOnOneValueSettingButton);
        }
        if ((dirtyFlags & 0x180000L) != 0) {
            this.cardInclude.setTopButton(viewModelHowTo);
        }
        if ((dirtyFlags & 0x180010L) != 0) {
            BindingAdaptersKt.setSocialKitItems(this.gridList, viewModelLogoValue);
        }
        // run pending bindings of the included layouts
        ViewDataBinding.executeBindingsOn(footerInclude);
        // The includes run after their setTopButton calls, so the buttons set above are bound in
        // this same pass rather than in a later one.
        ViewDataBinding.executeBindingsOn(tertiaryInclude);
        ViewDataBinding.executeBindingsOn(cardInclude);
        ViewDataBinding.executeBindingsOn(secondaryInclude);
    }

    /**
     * Each of the nineteen handlers has this shape. For fieldId 0 it ORs in 1 << localFieldId
     * under the lock and returns true to request a rebind; any other fieldId changes nothing and
     * returns false. This one sets bit 0, the outer level of the getRetouchItems chain.
     */
    public final boolean onChangeViewModelBannerCount(LiveData<LiveData<List<LauncherADUnitItem>>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeTopButtonsFlagTwo(ItemBinding itemBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 2, the outer level of the getLauncherLookItems chain, which makes setLauncherLooks
     * run on headerList.
     */
    public final boolean onChangeViewModelBannerItems(LiveData<LiveData<List<LauncherLookItem>>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 3, which re-reads the button from getPremiumButton and rebinds iconPlay.
     */
    public final boolean onChangeViewModelSelectedTile(androidx.lifecycle.MutableLiveData<LauncherTopButton> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 4, which re-reads the list from getAppItems for gridList.
     */
    public final boolean onChangeViewModelLogo(LiveData<List<LauncherSocialKitItem>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 5, the inner LiveData of the getHowToItems chain. A new list there re-runs
     * setBcItems on filterList.
     */
    public final boolean onChangeViewModelLiveShow(LiveData<List<BCItem>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field id 6 holds the LiveData from getAccountButton, so this bit drives
     * secondaryInclude.setTopButton.
     */
    public final boolean onChangeViewModelBannerTile(androidx.lifecycle.MutableLiveData<LauncherTopButton> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 7, the outer level of the getEditorChoiceItems chain, which re-registers id 11 for
     * the new inner LiveData.
     */
    public final boolean onChangeViewModelFeaturedItems(LiveData<LiveData<List<LauncherEditorChoiceItem>>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeTopButtonsFlagOne(ItemBinding itemBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 9, which re-reads the list from loadLiveShowItems and runs setLiveShows.
     */
    public final boolean onChangeViewModelTilesRegion(LiveData<List<LauncherLiveShowItem>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelTileItems(BannerListBuilder bannerListBuilder, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 11, the inner list level of the getEditorChoiceItems chain, which feeds
     * setEditorChoices on templateList.
     */
    public final boolean onChangeViewModelLookItems(LiveData<List<LauncherEditorChoiceItem>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 12, the outer level of the getHowToItems chain, which moves the id 5 registration
     * to the new inner LiveData.
     */
    public final boolean onChangeViewModelRetouchItems(androidx.lifecycle.LiveData<LiveData<List<BCItem>>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field id 13 holds the LiveData from getSettingButton, so this bit drives
     * tertiaryInclude.setTopButton.
     */
    public final boolean onChangeViewModelOneOnOne(androidx.lifecycle.MutableLiveData<LauncherTopButton> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 14, the inner level of the getRetouchItems chain, as in the 0x4000 trace in
     * executeBindings.
     */
    public final boolean onChangeViewModelFakeItems(LiveData<List<LauncherADUnitItem>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeTopButtonsFlagThree(ItemBinding itemBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 16, the inner level of the getFeaturedItems chain, which feeds setFeaturedItems on
     * stickerList.
     */
    public final boolean onChangeViewModelEditorChoice(LiveData<List<LauncherADUnitItem>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 18, the outer level of the getFeaturedItems chain, which moves the id 16
     * registration to the new inner LiveData.
     */
    public final boolean onChangeViewModelHowToItems(LiveData<LiveData<List<LauncherADUnitItem>>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 17, the inner level of the getLauncherLookItems chain, which re-runs
     * setLauncherLooks on headerList.
     */
    public final boolean onChangeViewModelAdItems(LiveData<List<LauncherLookItem>> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
}
