/*
 * Base class for makeup menu rows shown by FlexibleAdapter, carrying the click listener, makeup
 * and beauty modes, item subtype and panel type, plus two mutable display flags. Callers set
 * activated and visibility through the setters, and the adapter applies them at the next
 * bindViewHolder, which sets the title, title style, icon and red dot. Subclasses supply the view
 * holder and may refine the layout choice and the binding on top of this.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.makeupmenu;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupMenuBottomToolbar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.flexibleadapter.items.IFlexible;

import app.adapter.items.ResourceItem;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import selection.SelectableViewHolder;

public abstract class MakeupMenuItem<VH extends MakeupMenuItem.MenuItemViewHolder>
        extends ResourceItem<VH> {

    /**
     * Looks up the shared row views by id; findViewById returns null for views the inflated layout
     * lacks, which is why the red dot is checked before use.
     */
    public static class MenuItemViewHolder extends SelectableViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView adLabel;
        public View redDot;
        public View tryIcon;

        public MenuItemViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            icon = (ImageView) itemView.findViewById(R.id.makeup_menu_item_icon);
            title = (TextView) itemView.findViewById(R.id.makeup_menu_item_title);
            adLabel = (TextView) itemView.findViewById(R.id.makeup_menu_item_ad);
            redDot = itemView.findViewById(R.id.makeup_menu_red_dot);
            tryIcon = itemView.findViewById(R.id.makeup_menu_try_icon);
        }
    }

    public final View.OnClickListener clickListener;
    public final MakeupMode makeupMode;
    public final BeautyMode beautyMode;
    /**
     * Defaults to NONE; only the seven-argument constructor replaces it.
     */
    public ItemSubType subType = ItemSubType.NONE;
    public final MakeupMenuBottomToolbar.PanelType panelType;
    /**
     * Sets the row's activated state and picks the activated title style at the next bind.
     */
    public boolean activated;
    /**
     * Applied to the red dot at bind time; GONE by default, so no dot shows until a caller sets
     * VISIBLE.
     */
    public int visibility = View.GONE;

    public MakeupMenuItem(@DrawableRes int drawableRes,
                   @StringRes int stringRes,
                   View.OnClickListener clickListener,
                   MakeupMode makeupMode,
                   BeautyMode beautyMode,
                   MakeupMenuBottomToolbar.PanelType panelType) {
        super(drawableRes, stringRes);

        this.clickListener = clickListener;
        this.makeupMode = makeupMode;
        this.beautyMode = beautyMode;
        this.panelType = panelType;
    }

    public MakeupMenuItem(@DrawableRes int drawableRes,
                   @StringRes int stringRes,
                   View.OnClickListener clickListener,
                   MakeupMode makeupMode,
                   BeautyMode beautyMode,
                   ItemSubType subType,
                   MakeupMenuBottomToolbar.PanelType panelType) {
        super(drawableRes, stringRes);

        this.clickListener = clickListener;
        this.makeupMode = makeupMode;
        this.beautyMode = beautyMode;
        this.subType = subType;
        this.panelType = panelType;
    }

    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    public ItemSubType getSubType() {
        return subType;
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    public MakeupMenuBottomToolbar.PanelType getPanelType() {
        return panelType;
    }

    /**
     * Simulates a tap by passing a null view, so listeners reached this way must not use their
     * View argument.
     */
    public void performClick() {
        clickListener.onClick(null);
    }

    public void setActivated(boolean selected) {
        activated = selected;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public int getLayoutRes(){
        // Four beauty modes get the layout without tint; any other mode, UNDEFINED included, gets
        // the standard layout.
        BeautyMode mode = this.beautyMode;
        if (mode == BeautyMode.FACE_CONTOUR ||
            mode == BeautyMode.RED_EYE_REMOVAL ||
            mode == BeautyMode.TEETH_WHITENER ||
            mode == BeautyMode.ANIMATION) {
            return R.layout.makeup_menu_item_without_tint;
        }
        return R.layout.makeup_menu_item_new;
    }

    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
        // Only the string resource is compared, so items that differ only in icon or flags report
        // no change; newItem must be a MakeupMenuItem or the cast throws.
        MakeupMenuItem item = (MakeupMenuItem) newItem;

        return
                this.getStringRes() != (item).getStringRes() ;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);

        holder.itemView.setActivated(activated);
        holder.title.setText(getStringRes());
        holder.title.setTextAppearance(
                holder.title.getContext(),
                activated ?
                        R.style.EditBottomBarItemTextActivated : R.style.EditBottomBarItemText);

        // The animation icon is loaded through Glide from the application context, with the same
        // drawable as placeholder; every other mode sets its drawable resource directly.
        if (beautyMode == BeautyMode.ANIMATION) {
            Glide.with(PfCommons.getAppContext()).asDrawable()
                    .load(R.drawable.btn_animation_n)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.btn_animation_n))
                    .into(holder.icon);
        } else {
            holder.icon.setImageResource(getDrawableRes());
        }

        // A frame-animation icon is made visible with a restart from its first frame and then
        // started, only when it is not already running, so rebinding does not restart it mid-play.
        Drawable drawable = holder.icon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable aDrawable = (AnimationDrawable) drawable;
            if (!aDrawable.isRunning()) {
                aDrawable.setVisible(true, true);
                aDrawable.start();
            }
        }

        // The red dot may be null when the inflated layout lacks it.
        if (holder.redDot != null) {
            holder.redDot.setVisibility(visibility);
        }
    }
}
