/*
 * Turns SKU pattern entries into selectable list items for several makeup features and shows each
 * one as a thumbnail row in a RecyclerView. Each nested adapter has a ViewType enum whose
 * constants inflate the rows. All constants are passed in declaration order to the superclass, so
 * a constant's ordinal matches its index in that factory list, and getItemViewType returns those
 * ordinals. Loading runs in loadPatterns: a list is created up front, filled on
 * AppSchedulers.background, and handed to setItems in doFinally after the result is delivered on
 * the Android main thread. The eye color variant shows a default entry first, and the eyebrow
 * variant picks a separate row layout for one pattern name.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.BasePatternAdapter.PatternItem;
import app.colorlist.BasePatternAdapter.PatternViewHolder;
import app.colorlist.SelectableAdapter.ViewHolderFactory;
import app.colorlist.SkuPatternAdapter;
import executor.AppSchedulers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MultiBrandPatternAdapter extends SkuPatternAdapter<PatternItem, PatternViewHolder>
{
	public MultiBrandPatternAdapter(
		@NonNull Fragment fragment,
		@NonNull RecyclerView recyclerView,
		@NonNull List<? extends ViewHolderFactory<PatternViewHolder>> viewHolderFactories)
	{
		super(fragment, recyclerView, viewHolderFactories);
	}
	/**
	 * Appends one item per pattern through createDefaultItem, so a subclass that overrides that
	 * method changes the items. The raw lists are cast, so a list holding other element types
	 * throws ClassCastException inside the Callable, and the subscriber receives it as an error.
	 */
	private List<PatternItem> collectPatterns(List list, List items) throws Exception
	{
		for (SkuUnit2.PatternItem pattern : (List<SkuUnit2.PatternItem>) list)
		{
			items.add(createDefaultItem(pattern));
		}
		return items;
	}

	@Override
	public PatternItem createDefaultItem(@NonNull SkuUnit2.PatternItem pattern)
	{
		return new PatternItem(pattern);
	}

	/**
	 * Nothing loads or submits until the returned Single is subscribed. The items list is shared
	 * by the background fill and the doFinally step, so whatever was added is submitted even when
	 * the Single fails or is disposed partway. On success the same list is both the emitted value
	 * and what setItems receives.
	 */
	public io.reactivex.Single<List<PatternItem>> loadPatterns(List<SkuUnit2.PatternItem> list)
	{
		List items = new ArrayList<PatternItem>();
		return io.reactivex.Single.fromCallable(() -> collectPatterns(list, items))
				.subscribeOn(AppSchedulers.background)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doFinally(() -> submitPatterns(items));
	}
	/**
	 * Called only from doFinally, so it runs once per subscription after it terminates.
	 */
	private void submitPatterns(List list) throws Exception
	{
		setItems(list);
	}

	/**
	 * Binds the base state first, then loads the pattern's thumbnail. The row is marked selected
	 * only when it is the first selected position, so with several selections just one row shows
	 * as selected.
	 */
	@Override
	public void onBindViewHolder(@NonNull PatternViewHolder viewHolder, int position)
	{
		super.onBindViewHolder(viewHolder, position);
		final PatternItem item = getItem(position);
		viewHolder.loadImage(item.getThumbnail());
		viewHolder.setItemSelected(position == getFirstSelectedPosition());
	}

	/**
	 * Plain pattern list that uses the single PATTERN row type at every position.
	 */
	static public class LivePatternAdapter extends MultiBrandPatternAdapter
	{
		public LivePatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView)
		{
			super(fragment, recyclerView, Arrays.asList(ViewType.values()));
		}

		@Override
		public int getViewType()
		{
			return ViewType.PATTERN.ordinal();
		}

		@Override
		public int getItemViewType(int i)
		{
			return ViewType.PATTERN.ordinal();
		}

		public enum ViewType implements ViewHolderFactory<PatternViewHolder>
		{
			PATTERN
			{
				@NonNull
				@Override
				public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)
				{
					// Inflates the accessibility pattern layout when
					// ConsultationModeUnit.isOptionW() is true, otherwise the consultation pattern
					// layout. attachToRoot is false because RecyclerView attaches the row itself.
					return new PatternViewHolder(
							inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_pattern_accessibility : R.layout.consultation_item_pattern, parent, false));
				}
			}
		}
	}

	/**
	 * Eye color list whose first row is the inherited defaultItem, drawn with the NONE layout
	 * wherever isDefaultPosition reports true.
	 */
	static public class LiveEyeColorPatternAdapter extends MultiBrandPatternAdapter
	{
		/**
		 * Builds PatternItem directly instead of calling createDefaultItem, so overriding that
		 * method does not affect this list. It appends to whatever list is passed, which here
		 * already holds the default item.
		 */
		public static List<PatternItem> collectPatterns(List list, List items) throws Exception
		{
			for (SkuUnit2.PatternItem pattern : (Iterable<SkuUnit2.PatternItem>) list)
			{
				items.add(new PatternItem(pattern));
			}
			return items;
		}
		public LiveEyeColorPatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView)
		{
			super(fragment, recyclerView, Arrays.asList(ViewType.values()));
		}

		public static int getNoneViewType()
		{
			return ViewType.NONE.ordinal();
		}

		@Override
		public int getViewType()
		{
			return ViewType.PATTERN.ordinal();
		}

		@Override
		public int getItemViewType(int adaptedPosition)
		{
			// Example: after loadPatterns, position 0 holds defaultItem. If isDefaultPosition(0)
			// is true, that row gets NONE (ordinal 0), and every other position gets PATTERN
			// (ordinal 1).
			return isDefaultPosition(adaptedPosition) ? getNoneViewType() : getViewType();
		}

		private void submitPatterns(List list) throws Exception
		{
			setItems(list);
		}

		@NonNull
		@Override
		public final io.reactivex.Single<List<PatternItem>> loadPatterns(List<SkuUnit2.PatternItem> list)
		{
			final List items = new ArrayList<PatternItem>();
			// The default item is added and published before loading starts, so the list shows it
			// at once. Patterns are appended after it, and doFinally publishes the same list again
			// with the default still at index 0.
			items.add(defaultItem);

			setItems(items);

			return io.reactivex.Single.fromCallable(() -> collectPatterns(list, items))
					.subscribeOn(AppSchedulers.background)
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.doFinally(() -> submitPatterns(items));
		}

		public enum ViewType implements ViewHolderFactory<PatternViewHolder>
		{
			NONE
			{
				@NonNull
				@Override
				public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)
				{
					return new PatternViewHolder(
							inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
				}
			},
			PATTERN
			{
				@NonNull
				@Override
				public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)
				{
					return new PatternViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW()
							? R.layout.item_pattern_eye_color_pattern_accessibility_consultation
							: R.layout.item_pattern_eye_color_pattern_consultation, parent, false));
				}
			}
		}
	}

	static public class LiveContourPatternAdapter extends MultiBrandPatternAdapter
	{
		public LiveContourPatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView)
		{
			super(fragment, recyclerView, Arrays.asList(ViewType.values()));
		}

		@Override
		public int getViewType()
		{
			return ViewType.PATTERN.ordinal();
		}

		@Override
		public int getItemViewType(int i)
		{
			return ViewType.PATTERN.ordinal();
		}

		public enum ViewType implements ViewHolderFactory<PatternViewHolder>
		{
			PATTERN
			{
				@NonNull
				@Override
				public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)
				{
					return new PatternViewHolder(
							inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_contour_pattern_accessibility : R.layout.item_contour_pattern, parent, false));
				}
			}
		}
	}

	/**
	 * Eyebrow list where the pattern named Eyebrow_general gets the ORIGINAL layout and every
	 * other pattern gets the PATTERN layout.
	 */
	static public class LiveEyebrowPatternAdapter extends MultiBrandPatternAdapter
	{
		@Override
		public int getViewType()
		{
			return ViewType.PATTERN.ordinal();
		}

		@Override
		public int getItemViewType(int i)
		{
			// The name match ignores case. Any exception thrown while looking up the item or its
			// pattern name falls back to PATTERN instead of failing.
			try
			{
				if ("Eyebrow_general".equalsIgnoreCase(getItem(i).getPatternItem().getPatternName()))
				{
					return ViewType.ORIGINAL.ordinal();
				}
			}
			catch (Exception e) { /* ignore */ }
			return ViewType.PATTERN.ordinal();
		}

		private List<PatternItem> collectPatterns(List list, List items) throws Exception
		{
			for (SkuUnit2.PatternItem pattern : (Iterable<SkuUnit2.PatternItem>) list)
			{
				items.add(createDefaultItem(pattern));
			}
			return items;
		}

		@NonNull
		@Override
		public final io.reactivex.Single<List<PatternItem>> loadPatterns(List<SkuUnit2.PatternItem> list)
		{
			final List items = new ArrayList<PatternItem>();
			// Same load sequence as the base loadPatterns: fill on the background scheduler, then
			// publish in doFinally. Unlike the eye color variant, nothing is shown until loading
			// ends.
			return io.reactivex.Single.fromCallable(() -> collectPatterns(list, items))
					.subscribeOn(AppSchedulers.background)
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.doFinally(() -> submitPatterns(items));
		}

		private void submitPatterns(List list) throws Exception
		{
			setItems(list);
		}

		public LiveEyebrowPatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView)
		{
			super(fragment, recyclerView, Arrays.asList(ViewType.values()));
		}

		public enum ViewType implements ViewHolderFactory<PatternViewHolder>
		{
			ORIGINAL
					{
						@NonNull
						@Override
						public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)
						{
							return new PatternViewHolder(
									inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_pattern_original_accessibility : R.layout.item_pattern_original, parent, false));
						}
					},
			PATTERN
					{
						@NonNull
						@Override
						public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)
						{
							// With ConsultationModeUnit.isOptionW() true, this row uses the same
							// accessibility layout as LivePatternAdapter's pattern rows.
							return new PatternViewHolder(
									inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_pattern_accessibility : R.layout.item_pattern_eyebrow, parent, false));
						}
					}
		}
	}
}
