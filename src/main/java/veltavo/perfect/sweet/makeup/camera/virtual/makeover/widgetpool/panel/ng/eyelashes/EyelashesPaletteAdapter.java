/*
 * Shows an eyelash palette list with a header row followed by one row per SKU palette; each row
 * shows a template thumbnail, colours and an optional name. The constructor places headerItem
 * first and the converted palettes after it. fetchItemState loads the palette's pattern template
 * and zips it with the palette's colours into a PaletteGroup. bindState then draws the template
 * thumbnail and decides the name's visibility from the SKU name, the row's activated state and the
 * template and SKU flags. The template lookup reads the database and is marked for worker threads,
 * so the caller must subscribe off the main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuListAdapter;

import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;

import app.util.ConcatLists;

import makeup.pattern.PatternLookup;

import app.threading.ThreadChecks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public class EyelashesPaletteAdapter extends HeaderColorAdapter<ColorItemAdapter.ColorItemWrapper, EyelashesPaletteAdapter.TemplateHolder, EyelashesPaletteAdapter.PaletteGroup> {
    public EyelashesPaletteAdapter(Activity activity, List<SkuUnit2.PaletteItem> items) {
        super(activity, Arrays.asList(ViewType.values()));
        // The header is at position 0, and toItems turns each raw palette into a wrapper through
        // createItem, so item positions start at 1.
        setItems(ConcatLists.concatVarargs(Collections.singletonList(headerItem), toItems(items)));
    }

    @Override
    public ColorItemAdapter.ColorItemWrapper createItem(SkuUnit2.PaletteItem rawItem) {
        return new ColorItemAdapter.ColorItemWrapper(rawItem);
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The name text is set on every bind, while its visibility is decided separately in
        // bindState once the template has loaded.
        holder.setItemName(getItem(position).getSkuName());
    }

    @Override
    public void bindState(TemplateHolder holder, PaletteGroup group) {
        super.bindState(holder, group);
        // group.template may be null, since hidesSkuName checks for it, and getThumbnail is called
        // on it directly.
        holder.loadImage(group.template.getThumbnail());

        SkuListAdapter.SkuItem item = group.item;
        SkuUnit2.SkuItem sku = item.getSku();
        // An activated item hides its name when the data or the SKU asks for it
        boolean displayName = !TextUtils.isEmpty(item.getSkuName()) && (!holder.itemView.isActivated() || (!group.hidesSkuName() && !sku.hidesNameOnSelect() && !sku.hidesNameOnActivate()));
        // For example, a row with an empty SKU name is hidden even when not activated, a
        // non-activated row with a name is always shown, and an activated row whose template has a
        // name is hidden.
        holder.setNameVisibility(displayName ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public Single<PaletteGroup> fetchItemState(final int relativePosition) {
        final ColorItemAdapter.ColorItemWrapper item = getItem(relativePosition);
        // zipWith emits only after both the template and the colours arrive, and an error from
        // either one fails the whole Single.
        return Single.fromCallable(() -> loadTemplateData(item))
                .zipWith(
                        ColorItemAdapter.loadColorsObservable(item),
                        (template, colors) -> buildTemplateHolder(relativePosition, item, template, colors)
                );
    }

    public static YMKPrimitiveData.PatternData loadTemplateData(ColorItemAdapter.ColorItemWrapper item) throws Exception {
        return findTemplateData(item.getSku());
    }

    @WorkerThread
    public static YMKPrimitiveData.PatternData findTemplateData(SkuUnit2.PaletteItem palette) {
        // findTemplateData is marked @WorkerThread and calls ThreadChecks.assertWorkerThread
        // before the database query.
        ThreadChecks.assertWorkerThread();
        // Looks up the pattern guids linked to this palette's guid, passing null for the third
        // argument.
        List<String> availableTemplate = PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabase(), palette.getPalette().getGuid(), null);
        String templateName = YMKPrimitiveData.PatternData.DEFAULT.getPatternId();

        // Falls back to the default pattern when the palette has none
        if (!availableTemplate.isEmpty()) {
            // Only the first linked pattern is used; any others are ignored.
            templateName = availableTemplate.get(0);
        } else {
            // Log.wtf with a fresh Throwable records a stack trace, then execution goes on with
            // the default pattern id.
            Log.wtf("EyelashesPaletteAdapter", "no available pattern for the palette: " + palette, new Throwable());
        }
        // Both branches end here, so the result is always whatever getPaletteDefault returns for
        // the chosen id.
        return PanelDataCenter.getPaletteDefault(templateName);
    }

    public static PaletteGroup buildTemplateHolder(int relativePosition, @NonNull ColorItemAdapter.ColorItemWrapper item, YMKPrimitiveData.PatternData template, List colors) throws Exception {
        return new PaletteGroup(relativePosition, item, colors, template);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions where isNonHeaderAt returns true get the NONE layout, and all others get
        // PATTERN.
        return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
    }
    
    public static class PaletteGroup extends ColorItemAdapter.ColorItemData {
        /**
         * Can be null; hidesSkuName checks for that.
         */
        public final YMKPrimitiveData.PatternData template;

        public PaletteGroup(int position, @NonNull ColorItemAdapter.ColorItemWrapper item, @NonNull List<YMKPrimitiveData.ColorData> data, YMKPrimitiveData.PatternData template) {
            super(position, item, data);
            this.template = template;
        }

        /** A template with its own name hides the SKU name while the row is activated. */
        public boolean hidesSkuName() {
            return template != null && !TextUtils.isEmpty(template.getName());
        }
    }

    public static class TemplateHolder extends ColorItemAdapter.ColorViewHolder {
        public final TextView nameView;
        public final View closeIcon4;
        public final View newIcon4;

        public TemplateHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findViewById2(R.id.panel_beautify_template_name);
            closeIcon4 = findViewById2(R.id.panel_beautify_template_close_icon);
            // Both icons are hidden at construction, and nothing in this class shows them again.
            closeIcon4.setVisibility(View.GONE);
            newIcon4 = findViewById2(R.id.panel_beautify_template_new_icon);
            newIcon4.setVisibility(View.GONE);
        }


        public void setItemName(CharSequence itemName) {
            // Logs every name set, once per bind.
            Log.d("eyelash","itemName: "+itemName);
            nameView.setText(itemName);
        }


        public final void setNameVisibility(int visibility) {
            // The null check guards layouts that may lack the name view, such as the none layout.
            if (nameView != null) {
                nameView.setVisibility(visibility);
            }
        }


    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<TemplateHolder> {
        NONE {
            @Override
            public TemplateHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Uses the passed inflater, unlike PATTERN, which builds one from the parent's
                // context.
                return new TemplateHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN {
            @Override
            public TemplateHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_eyelash_sku_feature, parent, false);
                return new TemplateHolder(itemView);
            }
        }
    }
}
