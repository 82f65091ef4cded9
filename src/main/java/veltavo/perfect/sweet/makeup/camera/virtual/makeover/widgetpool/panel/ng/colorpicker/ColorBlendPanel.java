/*
 * Drives a two-colour blend editor made of a list of colour rows, a coverage seek bar that splits
 * the first two colours, and a strength seek bar for the blend range. bindLookSettings copies the
 * look's PeltaRel setting into colorItems (reversed when the setting says so), sets both seek bars
 * and refreshes the gradient preview. After that, row pickers, row swaps and seek bars write
 * straight into that same setting object. The host hears of changes through ColorBlendListener
 * when a picker finishes or a seek bar is released. The panel and its row items share
 * lookSettings, reversed and colorItems.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

import com.pf.ymk.model.YMKPrimitiveData;

import app.colorpalette.SeekBarColors;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nonnull;

import app.util.CollectionUtils;
import app.util.ResourceUtils;

import numberpicker.NumberPickerListener;

import peltarel.PatternIdUtils;

import w.RoundedColorView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import eu.davidea.viewholders.FlexibleViewHolder;

public class ColorBlendPanel {
    /**
     * The panel calls onColorChanged with a row's colour when that row's picker finishes, and
     * onBlendChanged after a row swap or a seek bar release.
     */
    public interface ColorBlendListener {
        /**
         * No-op instance used as the default, so listener is never null and callers need no null
         * check.
         */
        ColorBlendListener EMPTY = new ColorBlendListener() {
            @Override public void onColorChanged(YMKPrimitiveData.ColorData colorData) {
            }

            @Override public void onBlendChanged() {
            }
        };

        void onColorChanged(YMKPrimitiveData.ColorData colorData);

        void onBlendChanged();
    }

    /**
     * Inner class, not static, because each row reads and changes the enclosing panel's
     * colorItems, reversed, lookSettings and adapter.
     */
    public final class PeltaRelColorItem extends AbstractFlexibleItem<PeltaRelColorViewHolder> {
        public final String groupId;
        public final String name;
        public final YMKPrimitiveData.ColorData colorData;

        public PeltaRelColorItem(@Nonnull String groupId, @Nonnull String name, YMKPrimitiveData.ColorData colorData) {
            this.groupId = groupId;
            this.name = name;
            this.colorData = colorData;
        }

        private void onSwitchClick(int position, View view) {
            // The last row has no switch (bindViewHolder hides it) and no next row to swap with.
            if (position == colorItems.size() - 1) {
                return;
            }

            // The flag toggles on any swap. It is written to the setting, and the host is
            // notified, only when a setting is bound.
            reversed = !reversed;

            if (lookSettings != null && lookSettings.getPeltaRelSetting() != null) {
                lookSettings.getPeltaRelSetting().setReversed(reversed);
                listener.onBlendChanged();
            }

            // Moves the row down one place: for [A, B] at position 0, removing A gives [B] and
            // adding at 1 gives [B, A]. Because equals is identity, remove drops this exact
            // object.
            final PeltaRelColorItem item = colorItems.get(position);
            colorItems.remove(item);
            colorItems.add(position + 1, item);

            // The preview and the adapter are refreshed from the new order. The preview reads only
            // the first two rows.
            updateBlendPreview();
            adapter.updateDataSet(colorItems);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final PeltaRelColorViewHolder holder, int position, List<Object> payloads) {
            // Both branches set the top margin because a recycled view would otherwise keep the
            // previous row's margin. The first row gets 0 and every other row gets t_10dp.
            if (position != 0) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)holder.getContentView().getLayoutParams();
                p.setMargins(
                        p.leftMargin, ResourceUtils.getDimenPixels(R.dimen.t_10dp), p.rightMargin, p.bottomMargin);
                holder.getContentView().setLayoutParams(p);
            } else {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)holder.getContentView().getLayoutParams();
                p.setMargins(
                        p.leftMargin, 0, p.rightMargin, p.bottomMargin);
                holder.getContentView().setLayoutParams(p);
            }

            // Visibility is set in both cases for the same recycling reason.
            if (position == colorItems.size() - 1) {
                holder.pickerSwitch.setVisibility(View.GONE);
            } else {
                holder.pickerSwitch.setVisibility(View.VISIBLE);
            }

            // The listener captures the position at bind time and is replaced on each bind.
            holder.pickerSwitch.setOnClickListener(v -> onSwitchClick(position, v));

            holder.intensityPicker.setValue(colorData.getIntensity(), false);
            holder.intensityPicker.setListener(new NumberPickerListener() {
                @Override
                public void onValueChanged(int value, boolean byUser) {
                    // Only user edits write through. Values set from code leave colorData and the
                    // setting unchanged.
                    if (byUser) {
                        colorData.setIntensity(value);

                        if (lookSettings != null && lookSettings.getPeltaRelSetting() != null) {
                            // The index comes from the setting's own group order, not the row's
                            // display position, so it stays correct while rows are shown reversed.
                            // groupId must be present in that list.
                            final int index = lookSettings.getPeltaRelSetting().getGroupIds().indexOf(groupId);
                            // Writes to both the colour data list and the parallel intensities
                            // list so the two stay in step.
                            lookSettings.getPeltaRelSetting().getColorDataList().get(index).setIntensity(value);
                            lookSettings.getPeltaRelSetting().getIntensities().set(index, value);
                        }
                    }
                }

                @Override
                public void onValueScrolling(ScrollableNumberPicker picker, int newValue) {
                }

                @Override
                public void onPickerFinished() {
                    // The host is told once per picker gesture, not on every value change.
                    listener.onColorChanged(colorData);
                }
            });

            holder.shineIntensityPicker.setValue(colorData.getShineIntensity(), false);
            holder.shineIntensityPicker.setListener(new NumberPickerListener() {
                @Override
                public void onValueChanged(int value, boolean byUser) {
                    // Same write-through as the intensity picker, applied to the shine colour data
                    // and the shine intensities list.
                    if (byUser) {
                        colorData.setShineIntensity(value);

                        if (lookSettings != null && lookSettings.getPeltaRelSetting() != null) {
                            final int index = lookSettings.getPeltaRelSetting().getGroupIds().indexOf(groupId);
                            lookSettings.getPeltaRelSetting().getColorDataList().get(index).setShineIntensity(value);
                            lookSettings.getPeltaRelSetting().getShineIntensities().set(index, value);
                        }
                    }
                }

                @Override
                public void onValueScrolling(ScrollableNumberPicker picker, int newValue) {
                }

                @Override
                public void onPickerFinished() {
                    listener.onColorChanged(colorData);
                }
            });

            holder.colorView.setBackgroundColor(colorData.getColor());
            holder.colorText.setText(colorData.getColorHex());
            holder.nameText.setText(name);

            holder.intensityPicker.setValue(colorData.getIntensity(), false);
            holder.shineIntensityPicker.setValue(colorData.getShineIntensity(), false);
        }

        @Override
        public PeltaRelColorViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new PeltaRelColorViewHolder(view, adapter);
        }

        /**
         * Equality is identity. hashCode uses groupId, which still keeps the contract because
         * equal objects are the same object.
         */
        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(groupId);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_color_picker_hair_dye_color_with_switch;
        }
    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    public static final class PeltaRelColorViewHolder extends FlexibleViewHolder {
        public final TextView nameText, colorText;
        public final View colorView;
        public final ScrollableNumberPicker intensityPicker;
        public final ScrollableNumberPicker shineIntensityPicker;
        public final View pickerSwitch;

        public PeltaRelColorViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            nameText = view.findViewById(R.id.color_name);
            colorView = view.findViewById(R.id.color_view);
            colorText = view.findViewById(R.id.color_text);
            intensityPicker = view.findViewById(R.id.color_intensity_number);
            shineIntensityPicker = view.findViewById(R.id.shine_intensity_number);
            pickerSwitch = view.findViewById(R.id.picker_switch);
        }
    }

    public final View rootView;
    public final SeekBar coverageRatioSeekBar, strengthSeekBar;
    public final TextView coverageColor1Text, coverageColor2Text, strengthText;
    public final View coverageColor1View, coverageColor2View;
    public final FlexibleAdapter<PeltaRelColorItem> adapter;

    /**
     * Null until bindLookSettings runs. Every write into it checks for null first.
     */
    public MakeupLookSettings lookSettings;
    /**
     * Mirrors the setting's reversed flag. When true, colorItems runs in the opposite order to the
     * setting's group ids.
     */
    public boolean reversed;
    /**
     * Rows in display order. bindLookSettings replaces this list and passes the new one to the
     * adapter.
     */
    public List<PeltaRelColorItem> colorItems = new ArrayList<>();
    public ColorBlendListener listener = ColorBlendListener.EMPTY;

    //===============================================================================
    // Initialize color picker blend amount view
    //===============================================================================

    public ColorBlendPanel(@NonNull View rootView) {
        this.rootView = rootView;
        coverageRatioSeekBar = rootView.findViewById(R.id.color_blend_coverage_ratio_seek_bar);
        strengthSeekBar = rootView.findViewById(R.id.color_blend_strength_seek_bar);
        coverageColor1Text = rootView.findViewById(R.id.color_blend_coverage_ratio_color1);
        coverageColor2Text = rootView.findViewById(R.id.color_blend_coverage_ratio_color2);
        strengthText = rootView.findViewById(R.id.color_blend_strength_text);
        RecyclerView rclColorCircles = rootView.findViewById(R.id.color_picker_colors);

        coverageColor1View = rootView.findViewById(R.id.coverage_color1);
        coverageColor2View = rootView.findViewById(R.id.coverage_color2);

        coverageRatioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no rows there is nothing to label or blend.
                if (CollectionUtils.isEmpty(colorItems)) return;
                // The left label shows the remainder and the right label the progress: with max
                // 100 and progress 30 they read 70% and 30%.
                coverageColor1Text.setText(String.format(Locale.getDefault(), "%d%%", coverageRatioSeekBar.getMax() - progress));
                coverageColor2Text.setText(String.format(Locale.getDefault(), "%d%%", progress));
                // The thumb is a per-channel linear mix of the first two rows in integer
                // arithmetic. Red values 200 and 100 at progress 30 of 100 give 200*70/100 +
                // 100*30/100 = 170.
                if (colorItems.size() > 1) {
                    SeekBarColors.setThumbColor(seekBar,
                            Color.rgb(
                                    colorItems.get(0).colorData.getRed() * (seekBar.getMax() - seekBar.getProgress()) / seekBar.getMax() + colorItems.get(1).colorData.getRed() * seekBar.getProgress() / seekBar.getMax(),
                                    colorItems.get(0).colorData.getGreen() * (seekBar.getMax() - seekBar.getProgress()) / seekBar.getMax() + colorItems.get(1).colorData.getGreen() * seekBar.getProgress() / seekBar.getMax(),
                                    colorItems.get(0).colorData.getBlue() * (seekBar.getMax() -  seekBar.getProgress()) / seekBar.getMax() + colorItems.get(1).colorData.getBlue() * seekBar.getProgress() / seekBar.getMax()
                            ), true);
                }

                if (lookSettings != null && lookSettings.getPeltaRelSetting() != null) {
                    // Maps progress to an offset that runs from 1 at progress 0, through 0 at the
                    // midpoint, to -1 at max, then converts it with toCoverage. Progress 30 of 100
                    // gives 70/50 - 1 = 0.4. This also runs when bindLookSettings changes the
                    // progress, because fromUser is not checked.
                    lookSettings.getPeltaRelSetting().setOmbreLineOffset(PatternIdUtils.toCoverage((seekBar.getMax() - progress) / (seekBar.getMax() / 2.0f) - 1.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The setting changes on every step, but the host hears only when the drag ends.
                listener.onBlendChanged();
            }
        });

        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows raw progress, which reads as a percentage when max is 100.
                strengthText.setText(String.format(Locale.getDefault(), "%d%%", progress));

                if (lookSettings != null && lookSettings.getPeltaRelSetting() != null) {
                    // 1.0f forces float division, so progress 40 of 100 gives 0.4 before toBlend.
                    lookSettings.getPeltaRelSetting().setOmbreRange(PatternIdUtils.toBlend(1.0f * progress / seekBar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Notifies once per drag, as the coverage bar does.
                listener.onBlendChanged();
            }
        });

        // Built on the initial empty list. Later lists arrive through updateDataSet.
        adapter = new FlexibleAdapter<>(colorItems);
        rclColorCircles.setAdapter(adapter);
    }

    /**
     * makeupLookSettings must not be null, because it is dereferenced at once. If it has no
     * PeltaRel setting, the panel keeps its earlier rows and seek positions.
     */
    public void bindLookSettings(MakeupLookSettings makeupLookSettings) {
        this.lookSettings = makeupLookSettings;

        MakeupLookSettings.PeltaRelSetting peltaRelSetting = lookSettings.getPeltaRelSetting();

        if (peltaRelSetting != null) {
            this.reversed = peltaRelSetting.isReversed();

            colorItems = new ArrayList<>();

            // Copied so that reversing for display does not reorder the setting's own list.
            final List<String> groupIds = new ArrayList<>(peltaRelSetting.getGroupIds());

            if (reversed) {
                Collections.reverse(groupIds);
            }

            for (int i = 0; i < groupIds.size(); i++) {
                YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.getBeautyGroup(groupIds.get(i));
                // Each row takes the first colour of its group's effects, so every group needs at
                // least one.
                YMKPrimitiveData.ColorData colorData = PanelDataCenter.getEffectsForGroup(paletteData).get(0);
                // Maps the display position back to the setting's index. For groups [g1, g2]
                // reversed, display row 0 is g2 and reads intensities[1], which belongs to g2.
                final int index = reversed ? groupIds.size() - 1 - i : i;
                colorData.setIntensity(peltaRelSetting.getIntensities().get(index));
                colorData.setShineIntensity(peltaRelSetting.getShineIntensities().get(index));
                // Names follow display order, so when reversed, Color 1 is the setting's last
                // group.
                colorItems.add(new PeltaRelColorItem(paletteData.getId(), "Color " + (i + 1), colorData));
            }

            // Inverse of the coverage listener: offset 0.4 with max 100 gives (1 - 0.4) / 2 * 100
            // = 30, the same progress that produced 0.4. The result is truncated to int.
            coverageRatioSeekBar.setProgress((int) ((1.0f - PatternIdUtils.toOmbreLineOffset(peltaRelSetting.getOmbreLineOffset())) / 2.0f * coverageRatioSeekBar.getMax()));
            // Inverse of the strength listener, scaling the range back to the bar's max and
            // truncating.
            strengthSeekBar.setProgress((int) (strengthSeekBar.getMax() * PatternIdUtils.toOmbreRange(peltaRelSetting.getOmbreRange())));

            // The preview runs before the adapter update, and both read the new colorItems.
            updateBlendPreview();

            adapter.updateDataSet(colorItems);
        }
    }

    public MakeupLookSettings getLookSettings() {
        return lookSettings;
    }

    public void setListener(@NonNull ColorBlendListener listener) {
        // Rejects null so that listener stays non-null. Pass ColorBlendListener.EMPTY to mute
        // callbacks.
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    // Specific for hair dye.
    public final void updateBlendPreview() {
        // Needs at least two rows. With fewer, nothing changes, not even the blender's visibility.
        // Only the first two rows are shown.
        if (colorItems.size() > 1) {
            rootView.findViewById(R.id.color_picker_multi_color_blender).setVisibility(View.VISIBLE);
            ((RoundedColorView) coverageColor1View.findViewById(R.id.colorView)).setColor(
                    colorItems.get(0).colorData.getColor());

            ((RoundedColorView) coverageColor2View.findViewById(R.id.colorView)).setColor(
                    colorItems.get(1).colorData.getColor());

            int colors[] = {
                    colorItems.get(0).colorData.getColor(),
                    colorItems.get(1).colorData.getColor(),
            };

            // The gradient runs from the first row's colour to the second. The thumb uses the same
            // mix as the coverage listener, so the preview matches after a swap or a bind.
            SeekBarColors.setGradientColors(coverageRatioSeekBar, colors, true);
            SeekBarColors.setThumbColor(coverageRatioSeekBar,
                    Color.rgb(
                            colorItems.get(0).colorData.getRed() * (coverageRatioSeekBar.getMax() - coverageRatioSeekBar.getProgress()) / coverageRatioSeekBar.getMax() + colorItems.get(1).colorData.getRed() * coverageRatioSeekBar.getProgress() / coverageRatioSeekBar.getMax(),
                            colorItems.get(0).colorData.getGreen() * (coverageRatioSeekBar.getMax() - coverageRatioSeekBar.getProgress()) / coverageRatioSeekBar.getMax() + colorItems.get(1).colorData.getGreen() * coverageRatioSeekBar.getProgress() / coverageRatioSeekBar.getMax(),
                            colorItems.get(0).colorData.getBlue() * (coverageRatioSeekBar.getMax() -  coverageRatioSeekBar.getProgress()) / coverageRatioSeekBar.getMax() + colorItems.get(1).colorData.getBlue() * coverageRatioSeekBar.getProgress() / coverageRatioSeekBar.getMax()
                    ), true);
        }
    }

}
