/*
 * Feeds the eyelash palette list in consultation mode. Each row wraps a SKU palette item, and a
 * row's full state is built asynchronously by pairing the pattern info, looked up by palette guid,
 * with the row's colors into a PaletteGroup. onBindViewHolder fills the name, its visibility, the
 * selection and, for rows where isNonHeaderAt holds, a spoken description. bindState then writes
 * the loaded template's name over that name. The ViewType enum both creates holders and supplies
 * the integers getItemViewType returns, so its constant order and the list passed to the
 * superclass must stay in step.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.colorlist.ColorItemAdapter;
import app.colorlist.ColorItemAdapter.ColorItemWrapper;
import app.colorlist.ColorItemAdapter.ColorViewHolder;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter.ViewHolderFactory;
import app.colorlist.SkuListAdapter;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes.EyelashesPaletteAdapter.PaletteGroup;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.pf.ymk.model.YMKPrimitiveData.PatternData;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public class LiveEyelashesPaletteAdapter extends HeaderColorAdapter<ColorItemWrapper, LiveEyelashesPaletteAdapter.EyelashViewHolder, PaletteGroup> {
    public LiveEyelashesPaletteAdapter(Activity activity) {
        // The factories are passed in ordinal order, so index n in this list is the holder factory
        // for view type n as returned by getItemViewType.
        super(activity, Arrays.asList(ViewType.values()));
    }

    public static String firstOrEmpty(List<String> templateIds) throws Exception {
        // Returns "" instead of failing when the list holds no id; otherwise only the first id
        // counts and later ones are ignored.
        return CollectionUtils.isEmpty(templateIds) ? "" : templateIds.get(0);
    }

    public static PatternData loadTemplateData(NetworkTaskContext context, String templateId) throws Exception {
        return PanelDataCenter.getPattern(templateId, context);
    }

    // Resolves the palette's first template id and loads its data.
    public static Single<PatternData> loadPaletteData(SkuUnit2.PaletteItem paletteItem, NetworkTaskContext context) {
        // The lookup is wrapped in a callable, so nothing runs until subscription, and subscribeOn
        // moves that work onto the database query scheduler instead of the subscriber's thread.
        return Single.fromCallable(() -> PanelDataCenter.getPatternInfo(paletteItem.getPaletteGuid(), context))
                .subscribeOn(app.ids.YmkDatabase.queryScheduler);
    }

    public static PaletteGroup createPaletteItem(int position, ColorItemWrapper item, PatternData template, List<com.pf.ymk.model.YMKPrimitiveData.ColorData> colors) throws Exception {
        // PaletteGroup takes the colors before the template, the reverse of this method's
        // parameter order.
        return new PaletteGroup(position, item, colors, template);
    }

    @Override
    public ColorItemWrapper createItem(SkuUnit2.PaletteItem paletteItem) {
        return new ColorItemWrapper(paletteItem);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows where isNonHeaderAt holds get NONE and all others get COLOR; the ordinal is the
        // index into the factory list given to the constructor.
        return (this.isNonHeaderAt(position) ? LiveEyelashesPaletteAdapter.ViewType.NONE : ViewType.COLOR).ordinal();
    }

    @Override
    public void bindState(@NonNull EyelashViewHolder holder, @NonNull PaletteGroup group) {
        // The superclass binding runs first, so the template name set next is the last name this
        // call writes to the holder.
        super.bindState(holder, group);
        holder.setItemName(group.template.getName());
    }

    @Override
    @NonNull
    public Single<PaletteGroup> fetchItemState(int position) {
        ColorItemWrapper item = this.getItem(position);
        // zipWith waits for both the pattern info and the color list, builds the group only when
        // both succeed, and fails the returned Single if either errors. The position is captured
        // so the group records which row it belongs to.
        return loadPaletteData(item.getPaletteItem(), SkuListAdapter.taskManager).zipWith(ColorItemAdapter.loadColorsObservable(item), (template, colors) -> {
            return createPaletteItem(position, item, template, colors);
        });
    }

    @Override
    public void onBindViewHolder(EyelashViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ColorItemWrapper item = this.getItem(position);
        holder.setItemName(item.getDisplayName());
        // An empty or null display name hides the label entirely rather than leaving a blank line
        // of text.
        holder.setNameVisibility(TextUtils.isEmpty(item.getDisplayName()) ? View.GONE : View.VISIBLE);
        // Only the first selected position is highlighted, so with several selected rows at most
        // one shows as selected.
        holder.setItemSelected(position == this.getFirstSelectedPosition());
        if (isNonHeaderAt(position)) {
            Resources r = PfCommons.getAppContext().getResources();
            // The spoken label joins three resources in this order by plain concatenation, with no
            // separator added between them.
            String description = r.getString(R.string.accessibility_turn_off)  +
                    r.getString(R.string.accessibility_eye_lashes) +
                    r.getString(R.string.accessibility_button);
            holder.setDescription(description);
        }
    }

    public static class EyelashViewHolder extends ColorViewHolder {
        /**
         * Field initializers run after super(view) returns, so findViewById2 can already search
         * the holder's view here.
         */
        public final TextView itemName = (TextView) this.findViewById2(R.id.panel_beautify_template_name);
        public final View closeIcon2;
        public final View newIcon2;

        public EyelashViewHolder(View view) {
            super(view);
            this.closeIcon2 = this.findViewById2(R.id.panel_beautify_template_close_icon);
            // Both icons start hidden, and nothing in this adapter shows them again.
            this.closeIcon2.setVisibility(View.GONE);
            this.newIcon2 = this.findViewById2(R.id.panel_beautify_template_new_icon);
            this.newIcon2.setVisibility(View.GONE);
        }

        public void setItemName(CharSequence name) {
            Log.d("eyelash","itemName: " +  name);
            this.itemName.setText(name);
        }

        public final void setNameVisibility(int visibility) {
            // Guards against a layout whose name view was not found.
            if (this.itemName != null) {
                this.itemName.setVisibility(visibility);
            }

        }
    }

    public enum ViewType implements ViewHolderFactory<EyelashViewHolder> {
        NONE {
            @Override
            public EyelashViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // isOptionW picks between the accessibility layout and the standard layout when
                // the holder is created, so holders that already exist keep their layout.
                return new EyelashViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW()? R.layout.item_color_none_accessibility: R.layout.item_color_none, parent, false));
            }
        },
        COLOR {
            @Override
            public EyelashViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new EyelashViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW()? R.layout.item_live_sku_eyelash_accessibility_palette: R.layout.item_live_sku_eyelash_palette, parent, false));
            }
        };

        private ViewType() {
        }
    }
}
