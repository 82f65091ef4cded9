/*
 * Shows eyelash palettes as a selectable RecyclerView list with a header entry at position 0.
 * setItems2 wraps the loaded palette SKUs and prepends headerItem. Per-row state comes from
 * fetchItemState, which loads the palette's colors and, through buildItem, looks up its default
 * pattern data; bindState then draws that data's thumbnail. onBindViewHolder sets the display
 * name, hides it when empty, marks the first selected position and gives position 0 an
 * accessibility description. getItemViewType maps positions to ViewType ordinals, which match the
 * factory list order given to the superclass.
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
import androidx.annotation.WorkerThread;

import app.appinfo.PfCommons;
import app.colorlist.ColorItemAdapter;
import app.colorlist.ColorItemAdapter.ColorItemData;
import app.colorlist.ColorItemAdapter.ColorItemWrapper;
import app.colorlist.ColorItemAdapter.ColorViewHolder;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter.ViewHolderFactory;
import executor.AppSchedulers;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.PatternData;

import makeup.pattern.PatternLookup;

import java.util.Arrays;
import java.util.List;

public class OneBrandLiveEyelashesPaletteAdapter extends HeaderColorAdapter<ColorItemWrapper, OneBrandLiveEyelashesPaletteAdapter.ViewHolder, OneBrandLiveEyelashesPaletteAdapter.PaletteItem>
{
	@NonNull
	@WorkerThread
	public static PatternData loadPaletteData(@NonNull SkuUnit2.PaletteItem paletteItem)
	{
		final List<String> patternNameList = PatternLookup.getPatternGuids(app.ids.YmkDatabase.getReadableDatabase(), paletteItem.getGuid(), null);
		final String paletteName = CollectionUtils.isEmpty(patternNameList) ? "" : patternNameList.get(0);
		return PanelDataCenter.getPaletteDefault(paletteName);
	}

	@NonNull
	public static PaletteItem buildItem(int position, @NonNull ColorItemWrapper pattern, @NonNull List<ColorData> colors)
			throws Exception
	{
		// Runs inside the map of fetchItemState, so the database lookup in loadPaletteData runs on
		// whichever thread that color Single emits on. withPaletteData is applied before build,
		// and bindState relies on that when it reads paletteData.
		return new PaletteItem.Builder(position, pattern, colors)
				.withPaletteData(loadPaletteData(pattern.getSku()))
				.build();
	}

	@Override
	public void setItems2(Iterable<SkuUnit2.PaletteItem> loaded)
	{
		// toItems must return a modifiable list because headerItem is inserted at index 0. That
		// shifts every palette down by one, so position 0 is the header row handled in
		// onBindViewHolder.
		final List list = toItems(loaded);
		list.add(0, headerItem);
		setItems(list);
	}

	public static class PaletteItem extends ColorItemData
	{
		/**
		 * paletteData stays null unless withPaletteData is called, so callers such as buildItem
		 * set it before build.
		 */
		public static class Builder
		{
			public final int position;
			@NonNull
			public final ColorItemWrapper pattern;
			@NonNull
			public final List<ColorData> colors;
			public PatternData paletteData;
			public Builder(int position, @NonNull ColorItemWrapper pattern, @NonNull List<ColorData> colors)
			{
				this.position = position;
				this.pattern = pattern;
				this.colors = colors;
			}

			public Builder withPaletteData(@NonNull PatternData paletteData)
			{
				this.paletteData = paletteData;
				return this;
			}

			@NonNull
			public PaletteItem build()
			{
				return new PaletteItem(this);
			}
		}

		@NonNull
		public final PatternData paletteData;
		public PaletteItem(@NonNull Builder builder)
		{
			super(builder.position, builder.pattern, builder.colors);
			paletteData = builder.paletteData;
		}
	}

	public static class ViewHolder extends ColorViewHolder
	{
		public final TextView nameView;
		public final View closeIcon3;
		public final View newIcon3;

		public ViewHolder(View parent)
		{
			super(parent);
			nameView = (TextView) findViewById(R.id.panel_beautify_template_name);
			closeIcon3 = findViewById(R.id.panel_beautify_template_close_icon);
			// The close and new badges are hidden as soon as the holder is created, so rows never
			// show them unless later code makes them visible.
			closeIcon3.setVisibility(View.GONE);
			newIcon3 = findViewById(R.id.panel_beautify_template_new_icon);
			newIcon3.setVisibility(View.GONE);
		}

		/**
		 * Leaves visibility unchanged when the layout has no name view.
		 */
		public final void setNameVisibility(int visibility)
		{
			if (nameView != null)
			{
				nameView.setVisibility(visibility);
			}
		}

		public void setName(CharSequence itemName)
		{
			Log.d("eyelash", "itemName: " + itemName);
			nameView.setText(itemName);
		}

		public static void setItemNameVisibility(@NonNull final ViewHolder viewHolder, final int visibility)
		{
			viewHolder.setNameVisibility(visibility);
		}
	}

	public OneBrandLiveEyelashesPaletteAdapter(@NonNull Activity activity)
	{
		super(activity, Arrays.asList(ViewType.values()));
	}

	@NonNull
	@Override
	public ColorItemWrapper createItem(@NonNull final SkuUnit2.PaletteItem sku)
	{
		return new ColorItemWrapper(sku);
	}

	@NonNull
	@Override
	public io.reactivex.Single<PaletteItem> fetchItemState(final int position)
	{
		// The item and position are captured when the request is made, so the built PaletteItem
		// keeps them even if the list changes before the colors arrive.
		final ColorItemWrapper item = getItem(position);
		return ColorItemAdapter.loadColorsObservable(item).map(list -> buildItem(position, item, list));
	}

	@Override
	public int getItemViewType(int adaptedPosition)
	{
		// A true isNonHeaderAt selects NONE (ordinal 0) and false selects COLOR (ordinal 1), each
		// an index into the factory list built from ViewType.values().
		return (isNonHeaderAt(adaptedPosition) ? ViewType.NONE : ViewType.COLOR).ordinal();
	}

	@Override
	public void bindState(@NonNull ViewHolder viewHolder, @NonNull PaletteItem paletteItem)
	{
		super.bindState(viewHolder, paletteItem);
		// Draws the thumbnail from the palette data loaded in buildItem, after the base state
		// binding.
		viewHolder.loadImage(paletteItem.paletteData.getThumbnail());
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position)
	{
		super.onBindViewHolder(viewHolder, position);

		final ColorItemWrapper pattern = getItem(position);
		viewHolder.setName(pattern.getDisplayName());
		// A null or empty display name hides the name view instead of leaving a blank label.
		ViewHolder.setItemNameVisibility(viewHolder, TextUtils.isEmpty(pattern.getDisplayName()) ? View.GONE : View.VISIBLE);

		// Only the first selected position is highlighted, even when more positions are selected.
		final boolean isFirstSelected = position == getFirstSelectedPosition();
		viewHolder.setItemSelected(isFirstSelected);

		// Accessibility description for the "none" item
		if (position == 0)
		{
			// The three strings are joined with no separator between them.
			Resources resources = PfCommons.getAppContext().getResources();
			viewHolder.itemView.setContentDescription(resources.getString(R.string.accessibility_turn_off) +
					resources.getString(R.string.accessibility_eye_lashes)+
					resources.getString(R.string.accessibility_button));
		}
	}

	public enum ViewType implements ViewHolderFactory<ViewHolder>
	{
		NONE()
		{
			@NonNull
			@Override
			public ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)
			{
				// NONE and COLOR both build the same ViewHolder, so each layout is read with the
				// same view IDs.
				return new ViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
			}
		},
		COLOR()
		{
			@NonNull
			@Override
			public ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)
			{
				return new ViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_live_sku_eyelash_accessibility_palette : R.layout.item_live_sku_eyelash_palette, parent, false));
			}
		}
	}
}
