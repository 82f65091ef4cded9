/*
 * Concrete makeup menu row that adds an ad label and a lock badge to the base row. Constructors
 * chain down to the eight-argument one, filling in UNDEFINED modes, PanelType.NONE and a false
 * tint flag when those are omitted. Binding runs the base binding first, then sets the ad label
 * from showAdLabel and the try icon from isLockBadgeVisible, and finally adjusts the red dot's end
 * margin when the dot and the badge show together.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.makeupmenu;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupMenuBottomToolbar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.pf.common.android.PackageUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.flexibleadapter.items.IFlexible;

import app.beauty.feature.PriviLixGate;

import java.util.List;

import app.beauty.feature.RemovalGate;

import com.bumptech.glide.request.RequestOptions;

import app.util.ResourceUtils;

public class SimpleMakeupItem extends MakeupMenuItem<SimpleMakeupItem.SimpleMakeupViewHolder> {

    public static class SimpleMakeupViewHolder extends MenuItemViewHolder {
        public SimpleMakeupViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

    /**
     * Fixed at construction; switches the ad label between VISIBLE and INVISIBLE, so the label
     * keeps its space when hidden.
     */
    public final boolean showAdLabel;
    public final boolean tintEnabled;

    public SimpleMakeupItem(@DrawableRes int drawableRes,
                            @StringRes int stringRes,
                            View.OnClickListener clickListener,
                            boolean showAdLabel) {
        // With no modes given, both are UNDEFINED, which getLayoutRes maps to the standard tinted
        // layout.
        this(drawableRes, stringRes, clickListener, MakeupMode.UNDEFINED, BeautyMode.UNDEFINED, showAdLabel);
    }

    public SimpleMakeupItem(@DrawableRes int drawableRes,
                            @StringRes int stringRes,
                            View.OnClickListener clickListener,
                            MakeupMode makeupMode,
                            BeautyMode beautyMode,
                            boolean showAdLabel) {
        this(drawableRes, stringRes, clickListener, makeupMode, beautyMode, showAdLabel, MakeupMenuBottomToolbar.PanelType.NONE, false);
    }

    public SimpleMakeupItem(@DrawableRes int drawableRes,
                            @StringRes int stringRes,
                            View.OnClickListener clickListener,
                            MakeupMode makeupMode,
                            BeautyMode beautyMode,
                            boolean showAdLabel,
                            MakeupMenuBottomToolbar.PanelType panelType) {
        this(drawableRes, stringRes, clickListener, makeupMode, beautyMode, showAdLabel, panelType, false);
    }

    public SimpleMakeupItem(@DrawableRes int drawableRes,
                            @StringRes int stringRes,
                            View.OnClickListener clickListener,
                            MakeupMode makeupMode,
                            BeautyMode beautyMode,
                            boolean showAdLabel,
                            MakeupMenuBottomToolbar.PanelType panelType,
                            boolean IsTintEnabled) {
        super(drawableRes, stringRes, clickListener, makeupMode, beautyMode, panelType);
        this.showAdLabel = showAdLabel;
        this.tintEnabled = IsTintEnabled;
    }

    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
        // Stricter than the base check: newItem must be a SimpleMakeupItem, so comparing against
        // another MakeupMenuItem subclass throws ClassCastException.
        MakeupMenuItem item = (SimpleMakeupItem) newItem;

        return
            this.getStringRes() != (item).getStringRes() ;
    }

    @Override
    public SimpleMakeupViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SimpleMakeupViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        BeautyMode mode = this.getBeautyMode();
        if (mode == BeautyMode.FACE_CONTOUR ||
            mode == BeautyMode.RED_EYE_REMOVAL ||
            mode == BeautyMode.TEETH_WHITENER ||
            mode == BeautyMode.ANIMATION) {
            return R.layout.makeup_menu_item_without_tint;
        }
        return R.layout.makeup_menu_item_new;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SimpleMakeupViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);

        holder.itemView.setActivated(activated);
        holder.icon.setImageResource(getDrawableRes());
        holder.title.setText(getStringRes());

        // The try icon uses GONE rather than INVISIBLE, so rows without the badge reserve no space
        // for it.
        holder.adLabel.setVisibility(showAdLabel ? View.VISIBLE : View.INVISIBLE);

        holder.tryIcon.setVisibility(isLockBadgeVisible() ? View.VISIBLE : View.GONE);

        if (getBeautyMode() == BeautyMode.ANIMATION) {
            Glide.with(PfCommons.getAppContext()).asDrawable()
                .load(R.drawable.btn_animation_n)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.btn_animation_n))
                .into(holder.icon);
        } else {
            holder.icon.setImageResource(getDrawableRes());
        }

        Drawable drawable = holder.icon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable aDrawable = (AnimationDrawable) drawable;
            if (!aDrawable.isRunning()) {
                aDrawable.setVisible(true, true);
                aDrawable.start();
            }
        }

        // Both branches write the margin because holders are recycled, and a t1dp margin from an
        // earlier bind would otherwise carry over. Example: visibility VISIBLE with the badge
        // shown gives t1dp; any other combination gives 0.
        if (visibility == View.VISIBLE && isLockBadgeVisible()) {
            ((ViewGroup.MarginLayoutParams) holder.redDot.getLayoutParams()).setMarginEnd(ResourceUtils.getDimensionPixelSize(R.dimen.t1dp));
        } else {
            ((ViewGroup.MarginLayoutParams) holder.redDot.getLayoutParams()).setMarginEnd(0);
        }
    }

    /**
     * True only when all four checks hold: isPanelSupported passes, checkPurchaseState reports
     * false, isYmkPlatform is true and the current store is not China. Example: an unpurchased
     * BODY_TUNER item whose trial has expired shows the badge.
     */
    public final boolean isLockBadgeVisible() {
        return isPanelSupported() && !IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina();
    }

    /**
     * && binds tighter than ||, so this reads as (BODY_TUNER and its trial expired) or (REMOVAL
     * and its trial expired). Any other panel type, such as the NONE default, returns false
     * without querying either gate.
     */
    public final boolean isPanelSupported() {
        return panelType == MakeupMenuBottomToolbar.PanelType.BODY_TUNER && PriviLixGate.isFreeTrialExpired() ||
                panelType == MakeupMenuBottomToolbar.PanelType.REMOVAL && RemovalGate.isFreeTrialExpired();
    }

}
