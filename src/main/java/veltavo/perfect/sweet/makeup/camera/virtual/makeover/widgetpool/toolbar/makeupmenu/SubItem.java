/*
 * Child row of an ExpandableGroupItem in the makeup menu, linked to its header through
 * ISectionable. Its layoutType starts as NORMAL, is rewritten by the header's updateLayoutTypes,
 * and is turned into left and right hider visibility by the view holder at bind. Binding also
 * picks a smaller text style for Japanese and shows a lock icon for gated panels. It shows a red
 * dot for reshaper panels whose dot preference is not yet set, and adjusts the dot's margin when
 * the dot and the lock icon appear together.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.makeupmenu;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.WrinkleHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupMenuBottomToolbar;

import app.beauty.feature.BlemishRemovalGate;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.android.PackageUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.flexibleadapter.items.ISectionable;

import app.beauty.feature.ConcealerGate;
import app.beauty.feature.EyeBagGate;
import app.beauty.feature.LipPlumperGate;
import app.beauty.feature.PoreRemovalGate;
import app.beauty.feature.ShineGate;
import app.beauty.feature.TeethWhitenerGate;

import java.util.List;

import app.util.ResourceUtils;

public class SubItem
        extends MakeupMenuItem<SubItem.SubItemViewHolder>
        implements ISectionable<SubItem.SubItemViewHolder, ExpandableGroupItem>
{

    // enum(ONLY_ONE/FIRST/NORMAL/LAST)
    public enum LayoutType
    {
        /**
         * Set by ExpandableGroupItem.updateLayoutTypes from a child's position: ONLY_ONE for a
         * lone child, FIRST and LAST for the ends, NORMAL in between.
         */
        ONLY_ONE,
        FIRST,
        NORMAL,
        LAST;
    }

    public ExpandableGroupItem header;
    public LayoutType layoutType;

    public SubItem(@DrawableRes int drawableRes,
                   @StringRes int stringRes,
                   View.OnClickListener clickListener,
                   BeautyMode beautyMode,
                   ExpandableGroupItem header,
                   ItemSubType subType,
                   MakeupMenuBottomToolbar.PanelType panelType){
        // The makeup mode is derived from beautyMode, so beautyMode must not be null.
        super(drawableRes, stringRes, clickListener, beautyMode.getMakeupMode(), beautyMode, subType, panelType);
        layoutType = LayoutType.NORMAL;
        setHeader(header);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SubItem.SubItemViewHolder holder, int position, List payloads) {
        // The base binding runs first, so the style chosen below replaces the title style it set.
        super.bindViewHolder(adapter, holder, position, payloads);
        holder.applyLayoutType(layoutType);
        // Matches any language code that contains "ja" as a substring, not only an exact code.
        if (Value.getLanguageCode().contains("ja")){
            holder.title.setTextAppearance(holder.title.getContext(),
                    activated ? R.style.EditBottomBarSmallerTextSubItemActivated
                            : R.style.EditBottomBarSmallerTextSubItem);
        } else {
            holder.title.setTextAppearance(holder.title.getContext(),
                    activated ? R.style.EditBottomBarTextSubItemActivated
                            : R.style.EditBottomBarTextSubItem);
        }

        // tryIcon2 is looked up by the same id as the base tryIcon; redDot2 uses the expandable
        // red dot id, so it is a different view from the base redDot that super set from
        // visibility.
        holder.tryIcon2.setVisibility(isLockIconVisible() ? View.VISIBLE : View.GONE);
        holder.redDot2.setVisibility(isReshaperBadgeVisible() ? View.VISIBLE : View.INVISIBLE);

        // Reset to 0 in the other branch because holders are recycled; the dot gets a t1dp end
        // margin only when the reshaper dot and the lock icon both show.
        if (isReshaperBadgeVisible() && isLockIconVisible()) {
            ((ViewGroup.MarginLayoutParams) holder.redDot2.getLayoutParams()).setMarginEnd(ResourceUtils.getDimensionPixelSize(R.dimen.t1dp));
        } else {
            ((ViewGroup.MarginLayoutParams) holder.redDot2.getLayoutParams()).setMarginEnd(0);
        }
    }

    /**
     * The parentheses make the store and platform checks apply to both reshaper cases. Example: a
     * FACE_RESHAPER item outside China, on a platform where isYmkPlatform is true, is true while
     * the face-reshape preference reports false; once it reports true, the dot turns INVISIBLE at
     * the next bind.
     */
    public boolean isReshaperBadgeVisible() {
        return (panelType == MakeupMenuBottomToolbar.PanelType.FACE_RESHAPER && !PreferenceHelper.isEditPageFaceReshapeRedDotShown() ||
                panelType == MakeupMenuBottomToolbar.PanelType.LIP_RESHAPE && !PreferenceHelper.isEditPageLipReshapeRedDotShown())
                && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmkPlatform();
    }

    /**
     * @return true if the panel carries the try icon and nothing has been purchased, outside China
     */
    public final boolean isLockIconVisible() {
        return isPanelAvailable() && !IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina();
    }

    // Panels that are always marked, or marked once their gate reports the trial as over
    public final boolean isPanelAvailable() {
        // Each gated case reads A && B and the cases are joined by ||, so SMILE,
        // DARK_CIRCLE_REMOVAL, REDNESS_REMOVAL, UNEVEN_SKINTONE and LIP_ART qualify on type alone.
        // The others qualify only once their gate, or WrinkleHelper for WRINKLE, reports the trial
        // used up, and each gate is queried only for its own type.
        return panelType == MakeupMenuBottomToolbar.PanelType.TEETH_WHITENER && TeethWhitenerGate.isFreeTrialExpired() ||
                panelType == MakeupMenuBottomToolbar.PanelType.SMILE ||
                panelType == MakeupMenuBottomToolbar.PanelType.CONCEALER && ConcealerGate.isFreeTrialExpired() ||
                panelType == MakeupMenuBottomToolbar.PanelType.DARK_CIRCLE_REMOVAL ||
                panelType == MakeupMenuBottomToolbar.PanelType.REDNESS_REMOVAL ||
                panelType == MakeupMenuBottomToolbar.PanelType.UNEVEN_SKINTONE ||
                panelType == MakeupMenuBottomToolbar.PanelType.LIP_ART ||
                panelType == MakeupMenuBottomToolbar.PanelType.BLEMISH_REMOVAL && BlemishRemovalGate.isFreeTrialExpired() ||
                panelType == MakeupMenuBottomToolbar.PanelType.EYE_BAG_REMOVAL && EyeBagGate.isFreeTrialExpired() ||
                panelType == MakeupMenuBottomToolbar.PanelType.SHINE_REMOVAL && ShineGate.isFreeTrialExpired() ||
                panelType == MakeupMenuBottomToolbar.PanelType.PORE_REMOVAL && PoreRemovalGate.isFreeTrialExpired() ||
                panelType == MakeupMenuBottomToolbar.PanelType.LIP_PLUMPER && LipPlumperGate.isFreeTrialExpired() ||
                panelType == MakeupMenuBottomToolbar.PanelType.WRINKLE && WrinkleHelper.isTrialExhausted();
    }

    @Override
    public SubItem.SubItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SubItem.SubItemViewHolder(view, adapter);
    }

    @Override
    public ExpandableGroupItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(ExpandableGroupItem header) {
        this.header = header;
    }

    /**
     * applyLayoutType switches on this value at bind time, and a null would throw there.
     */
    public void setLayoutType(@NonNull LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public int getLayoutRes() {
        BeautyMode mode = this.getBeautyMode();
        // Three modes use the untinted sub-item layout; unlike in the base class and
        // SimpleMakeupItem, ANIMATION falls through to the standard sub-item layout here.
        if (mode == BeautyMode.FACE_CONTOUR ||
            mode == BeautyMode.RED_EYE_REMOVAL ||
            mode == BeautyMode.TEETH_WHITENER) {
            return R.layout.makeup_menu_sub_item_without_tint;
        }
        return R.layout.makeup_menu_sub_item;
    }

    /**
     * Extends the simple holder to reuse its view lookups and adds the sub-item layout's hiders
     * and badge views.
     */
    public static final class SubItemViewHolder extends SimpleMakeupItem.SimpleMakeupViewHolder
    {
        public View leftHider;
        public View rightHider;
        public View tryIcon2;
        public View redDot2;

        public SubItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            leftHider = (View)view.findViewById(R.id.makeup_menu_sub_item_border_left_hider);
            rightHider = (View)view.findViewById(R.id.makeup_menu_sub_item_border_right_hider);
            tryIcon2 = (View)view.findViewById(R.id.makeup_menu_try_icon);
            redDot2 = (View)view.findViewById(R.id.makeup_menu_expandable_red_dot);
        }


        /**
         * Hiders stay visible on inner edges and go INVISIBLE on outer ones. Example: three
         * children give FIRST (left hidden), NORMAL (both shown) and LAST (right hidden).
         */
        public void applyLayoutType(LayoutType layoutType) {
            switch (layoutType) {
                case ONLY_ONE:
                    leftHider.setVisibility(View.INVISIBLE);
                    rightHider.setVisibility(View.INVISIBLE);
                    break;
                case FIRST:
                    leftHider.setVisibility(View.INVISIBLE);
                    rightHider.setVisibility(View.VISIBLE);
                    break;
                case NORMAL:
                    leftHider.setVisibility(View.VISIBLE);
                    rightHider.setVisibility(View.VISIBLE);
                    break;
                case LAST:
                    leftHider.setVisibility(View.VISIBLE);
                    rightHider.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
}
