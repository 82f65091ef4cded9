package com.pf.makeupcam.camera;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import checks.Preconditions2;
import com.google.common.base.Function;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import app.util.CollectionUtils;

/**
 * Converts a flat list of effects into one configuration builder per beauty mode for a single
 * face. Every value is written at the given faceIndex, so other faces on the same builders are
 * left untouched.
 */
public final class ApplyEffectCtrl {
    private static final String TAG = "ApplyEffectCtrl";
    public String currentPattern;

    @FunctionalInterface
    public interface EffectResolver {
        MapperResult resolve(EffectGroup group);

        final class MapperResult {
            public final boolean enabled;
            public final String label;

            /**
             * Copies the builder's fields at construction, so later changes to the builder don't
             * affect this result.
             */
            public MapperResult(final MapperResultBuilder builder) {
                enabled = MapperResultBuilder.getEnabled(builder);
                label = MapperResultBuilder.getLabel(builder);
            }

            /**
             * Unset fields default to a disabled result with a null label. Hair dye then falls
             * back to the effect's palette guid.
             */
            public static final class MapperResultBuilder {
                public static boolean getEnabled(MapperResultBuilder builder) {
                    return builder.enabled;
                }

                public String name;
                public boolean enabled;

                public static String getLabel(MapperResultBuilder builder) {
                    return builder.name;
                }

                public MapperResultBuilder setLabel(String name) {
                    this.name = name;
                    return this;
                }

                public MapperResultBuilder setEnabled(boolean enabled) {
                    this.enabled = enabled;
                    return this;
                }


                public MapperResult build() {
                    return new MapperResult(this);
                }
            }

        }
    }


    public static class EffectGroup {

        public static class EffectGroupBuilder{
            public EffectGroupBuilder setMode(BeautyMode mode) {
                this.mode = mode;
                return this;
            }

            public BeautyMode mode;
            public List<YMKPrimitiveData.Effect> effects;

            public EffectGroupBuilder() {
                this.mode = BeautyMode.UNDEFINED;
                this.effects = Collections.emptyList();
            }
            /**
             * A null or empty list is ignored and the previous value is kept. As a result, effects
             * is never null after the constructor. The given list is stored as the same reference.
             */
            public EffectGroupBuilder setEffects( final List<YMKPrimitiveData.Effect> effects) {
                if (!CollectionUtils.isEmpty(effects)) {
                    this.effects = effects;
                }
                return this;
            }

            public EffectGroup build() {
                return new EffectGroup(this);
            }
        }

        public final BeautyMode mode;
        public final List<YMKPrimitiveData.Effect> effects;

        /**
         * The group holds the builder's list reference as it stands when build() is called.
         */
        public EffectGroup(EffectGroupBuilder builder){
            this.mode = builder.mode;
            this.effects = builder.effects;
        }
        public BeautyMode getMode() {
            return mode;
        }

        public List<YMKPrimitiveData.Effect> getEffects() {
            return effects;
        }
    }



    public static final class LinkedHashMap24<K, V> extends LinkedHashMap<K, V> {
        private Function<? super K, ? extends V> defaultMappingFunction;

        @Nullable
        public final V getOrCompute(final K key, @NonNull final Function<? super K, ? extends V> function) {
            Preconditions2.checkNotNull(function);
            V value = get(key);
            if (value != null) {
                return value;
            }
            final V computed = function.apply(key);
            if (computed == null) {
                return value;
            }
            put(key, computed);
            return computed;
        }

        @Nullable
        public final V getOrDefault(K key) {
            // Uses the function set by setDefaultMappingFunction. It goes through the same null
            // check in getOrCompute, so it must be set before any lookup.
            return getOrCompute(key, this.defaultMappingFunction);
        }

        public LinkedHashMap24<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> func) {
            this.defaultMappingFunction = func;
            return this;
        }


    }

    @FunctionalInterface
    public interface BuilderFactory {
        Object create(EffectConfig effectConfig);
    }

    /**
     * Effects are grouped by mode in first-seen order, and each effect keeps its order within its
     * mode. Builders are fetched or created through the map's default function, so it must be set
     * on `builders` before this call.
     */
    public static void generateBuilders(final LinkedHashMap24<BeautyMode, ConfigurationBuilder> builders, final Iterable<YMKPrimitiveData.Effect> effects, final float intensity, final int faceIndex, final BuilderFactory factory, final EffectResolver resolver) {
        // A LinkedHashMap keeps the modes in input order, so builders are updated in that order.
        final Map<BeautyMode, List<YMKPrimitiveData.Effect>> effectsByMode = new LinkedHashMap<>();
        for (final YMKPrimitiveData.Effect effect : effects) {
            List<YMKPrimitiveData.Effect> modeList = effectsByMode.get(effect.getBeautyMode());
            if (modeList == null) {
                modeList = new ArrayList<>();
                effectsByMode.put(effect.getBeautyMode(), modeList);
            }
            modeList.add(effect);
        }
        final List<String> sharedPatternGuids = new ArrayList<>();
        final List<YMKPrimitiveData.Effect> lipArtEffects = effectsByMode.get(BeautyMode.LIP_ART);
        final List<YMKPrimitiveData.Effect> faceArtEffects = effectsByMode.get(BeautyMode.FACE_ART);
        // A shared layer is only built when both lip art and face art are present. All lip art
        // pattern guids are included. A face art guid is included only if its pattern analysis
        // exists and its options are enabled.
        if (lipArtEffects != null && faceArtEffects != null) {
            //Common layer for lip art effect and face art effect
            for (YMKPrimitiveData.Effect effect : lipArtEffects) {
                sharedPatternGuids.add(effect.getPatternGuid());
            }
            for (YMKPrimitiveData.Effect effect : faceArtEffects) {
                YMKPrimitiveData.PatternData patternData = LiveSettings.getInstance().getAnalysisByKey(effect.getPatternGuid());
                if (patternData != null && patternData.getOptions().isEnabled()) {
                    sharedPatternGuids.add(effect.getPatternGuid());
                }
            }
            //lip and face art share the lip art builder, so the face art builder is removed
            effectsByMode.remove(BeautyMode.FACE_ART);
        }
        for (BeautyMode beautyMode : effectsByMode.keySet()) {
            // Each mode has its own try block. A failure in one mode is logged, and the remaining
            // modes are still processed.
            try {
                ConfigurationBuilder configurationBuilder = null;

                //generate the configuration builder
                final List<YMKPrimitiveData.Effect> modeEffects = effectsByMode.get(beautyMode);
                final EffectConfig.EffectConfigBuilder effectConfigBuilder = new EffectConfig.EffectConfigBuilder();

                if (!CollectionUtils.isEmpty(modeEffects)) {
                    switch (beautyMode) {
                        case HAIR_DYE:
                            // Hair dye takes its mode, name and category from the first effect of
                            // the group only.
                            effectConfigBuilder.setMode(modeEffects.get(0).getBeautyMode()).setName(modeEffects.get(0).getPaletteGuid()).setCategory(modeEffects.get(0).getPatternGuid());
                            // Color ids and indices are read before the colors are merged with any
                            // palette. They therefore describe the first effect's own colors, not
                            // the merged list.
                            final List<Integer> colorIds = new ArrayList<>();
                            final List<Integer> indices = new ArrayList<>();
                            List<YMKPrimitiveData.ColorData> colors = modeEffects.get(0).getColors();
                            for (final YMKPrimitiveData.ColorData colorData : colors) {
                                colorIds.add(colorData.getColorId());
                                indices.add(colorData.getIndex());
                            }
                            final List<String> paletteGuids = new ArrayList<>();
                            // With a single effect, palette merging only happens when its color
                            // count equals the palette's. One color only takes the salon mode of
                            // the palette's first color. Several colors are merged item by item.
                            if (modeEffects.size() == 1) {
                                final String paletteGuid = modeEffects.get(0).getPaletteGuid();
                                final List<YMKPrimitiveData.ColorData> paletteColors = LiveSettings.getInstance().getEffectsByKey(paletteGuid);
                                if (!CollectionUtils.isEmpty(colors) && !CollectionUtils.isEmpty(paletteColors) && colors.size() == paletteColors.size()) {
                                    if (colors.size() == 1) {
                                        YMKPrimitiveData.ColorData salonColor = PeltaRelUtil.withSalonMode(colors.get(0), paletteColors.get(0).getSalonMode());
                                        // This replaces the contents of the list returned by
                                        // getColors() rather than assigning a new list.
                                        colors.clear();
                                        colors.add(salonColor);
                                    } else {
                                        colors = PeltaRelUtil.mergePeltaRelItems(paletteColors, colors);
                                    }
                                }
                                paletteGuids.add(modeEffects.get(0).getPaletteGuid());
                            } else {
                                // With several effects, all their palettes are concatenated in
                                // effect order and merged with the first effect's colors. Each
                                // palette guid is kept as a tag even when its palette has no
                                // colors.
                                List<YMKPrimitiveData.ColorData> mergedPaletteColors = new ArrayList<>();
                                for (int l = 0; l < modeEffects.size(); l++) {
                                    final String paletteGuid = modeEffects.get(l).getPaletteGuid();
                                    final List<YMKPrimitiveData.ColorData> paletteColors = LiveSettings.getInstance().getEffectsByKey(paletteGuid);
                                    if (!CollectionUtils.isEmpty(paletteColors)) {
                                        mergedPaletteColors.addAll(paletteColors);
                                    }
                                    paletteGuids.add(paletteGuid);
                                }
                                colors = PeltaRelUtil.mergePeltaRelItems(mergedPaletteColors, colors);
                            }
                            effectConfigBuilder.setTags(paletteGuids).setColorIds(colorIds).setIndices(indices);
                            float beta = modeEffects.get(0).getExtraInfo().getBeta();
                            // A beta of -1 leaves the config's beta unset.
                            if (-1.0f != beta) {
                                effectConfigBuilder.setBeta(beta);
                            }
                            float alpha = modeEffects.get(0).getExtraInfo().getAlpha();
                            // Alpha is only applied when it lies inside
                            // TemplateConsts.NORMALIZED_RANGE. Values outside it are dropped
                            // rather than clamped.
                            if (TemplateConsts.NORMALIZED_RANGE.contains(alpha)) {
                                effectConfigBuilder.setAlpha(alpha);
                            }
                            effectConfigBuilder.setSourceId(modeEffects.get(0).getExtraInfo().getSourceId());
                            // The pattern analysis is dereferenced without a null check, so a
                            // missing analysis ends this mode in the catch block.
                            YMKPrimitiveData.PatternData patternData = LiveSettings.getInstance().getAnalysisByKey(modeEffects.get(0).getPatternGuid());
                            effectConfigBuilder.setPatternType(patternData.getPeltaRelPatternType());
                            // Mask extras and weight are only set for FULL_COLORS patterns that
                            // have at least one mask. A weight of -1 is left unset.
                            if (patternData.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                                List<YMKPrimitiveData.Mask> fullColorMasks = LiveSettings.getInstance().getMasks(patternData.getMaskGuid());
                                if (!CollectionUtils.isEmpty(fullColorMasks)) {
                                    effectConfigBuilder.setExtra(fullColorMasks.get(0).getExtra());
                                    effectConfigBuilder.setAltExtra(patternData.getAltExtra());
                                    int weight = modeEffects.get(0).getExtraInfo().getWeight();
                                    if (-1 != weight) {
                                        effectConfigBuilder.setWeight(weight);
                                    }
                                }
                            }
                            EffectResolver.MapperResult mapperResult = resolver.resolve(new EffectGroup.EffectGroupBuilder()
                                    .setMode(modeEffects.get(0).getBeautyMode()).setEffects(modeEffects).build());

                            configurationBuilder = builders.getOrDefault(modeEffects.get(0).getBeautyMode())
                                    .setPatternGuid(faceIndex, modeEffects.get(0).getPatternGuid())
                                    .setPaletteGuid(faceIndex, mapperResult.enabled && !TextUtils.isEmpty(mapperResult.label) ? mapperResult.label : modeEffects.get(0).getPaletteGuid())
                                    .setColors(faceIndex, colors)
                                    .setIntensity(faceIndex, intensity);
                            String extraData = modeEffects.get(0).getExtraInfo().getExtraData();
                            if (!TextUtils.isEmpty(extraData)) {
                                configurationBuilder.setExtraData(faceIndex, extraData);
                            }
                            break;
                        case EYE_SHADOW: {
                            effectConfigBuilder.setMode(modeEffects.get(0).getBeautyMode()).setName(modeEffects.get(0).getPaletteGuid()).setCategory(modeEffects.get(0).getPatternGuid());
                            final List<EyeShadow.ItemConfig> eyeShadowItems = new ArrayList<>();
                            final List<YMKPrimitiveData.ColorData> eyeShadowColors;
                            // A single effect with color index -1 produces one item per color.
                            // Item i uses color i and mask i, and all items share the same color
                            // list.
                            if (modeEffects.size() == 1 && modeEffects.get(0).getColorIndex() == -1) {
                                // a single effect without a color index uses each of its colors in turn
                                eyeShadowColors = modeEffects.get(0).getColors();
                                TemplateConsts.ColorUtils.setDefaults(eyeShadowColors, 0);
                                for (int i = 0; i < eyeShadowColors.size(); i++) {
                                    eyeShadowItems.add(new EyeShadow.ItemConfig(modeEffects.get(0).getPatternGuid(),
                                            modeEffects.get(0).getPaletteGuid(),
                                            i, i, eyeShadowColors));
                                }
                            } else {
                                // Otherwise each effect becomes at most one item, built on a fresh
                                // copy of its palette colors. The i-th effect contributes the i-th
                                // entry of its own color list.
                                eyeShadowColors = new ArrayList<>();
                                for (int i = 0; i < modeEffects.size(); i++) {
                                    final YMKPrimitiveData.Effect shadowEffect = modeEffects.get(i);
                                    final List<YMKPrimitiveData.ColorData> effectColors = shadowEffect.getColors();
                                    final List<YMKPrimitiveData.ColorData> shadowPaletteColors = new ArrayList<>();
                                    for (YMKPrimitiveData.ColorData paletteColor : LiveSettings.getInstance().getEffectsByKey(shadowEffect.getPaletteGuid())) {
                                        // The copy constructor is used so that replacing a slot
                                        // below changes only this item's list.
                                        shadowPaletteColors.add(new YMKPrimitiveData.ColorData(paletteColor));
                                    }
                                    int shadowColorIndex;
                                    // Slot choice: the effect's own color index if it falls inside
                                    // the palette, otherwise position i. The effect is skipped if
                                    // i is outside the palette or its colors. For example, with a
                                    // 3-color palette, effect 1 with color index 2 puts its
                                    // colors[1] into slot 2.
                                    if (shadowEffect.getColorIndex() != -1 && shadowEffect.getColorIndex() < shadowPaletteColors.size() && i < effectColors.size()) {
                                        shadowColorIndex = shadowEffect.getColorIndex();
                                    } else if (i < shadowPaletteColors.size() && i < effectColors.size()) {
                                        shadowColorIndex = i;
                                    } else {
                                        continue;
                                    }
                                    shadowPaletteColors.set(shadowColorIndex, effectColors.get(i));
                                    eyeShadowColors.add(effectColors.get(i));
                                    // Every item takes its pattern and palette guid from the first
                                    // effect, even when later effects name other palettes.
                                    eyeShadowItems.add(new EyeShadow.ItemConfig(modeEffects.get(0).getPatternGuid(),
                                            modeEffects.get(0).getPaletteGuid(),
                                            shadowColorIndex,
                                            shadowEffect.getMaskIndex() != -1 ? shadowEffect.getMaskIndex() : i,
                                            shadowPaletteColors));
                                    // This runs again after each added color, so it always covers
                                    // the whole list collected so far.
                                    TemplateConsts.ColorUtils.setDefaults(eyeShadowColors, 0);
                                }
                            }
                            effectConfigBuilder.setEyeShadowItems(eyeShadowItems);
                            // The builder's color list holds only the colors of effects that were
                            // not skipped.
                            configurationBuilder = builders.getOrDefault(modeEffects.get(0).getBeautyMode())
                                    .setPatternGuid(faceIndex, modeEffects.get(0).getPatternGuid())
                                    .setPaletteGuid(faceIndex, modeEffects.get(0).getPaletteGuid())
                                    .setColors(faceIndex, eyeShadowColors)
                                    .setIntensity(faceIndex, intensity);
                            break;
                        }
                        default:
                            // One config builder is shared by every effect of the mode. A field
                            // set for one effect stays for the next unless that effect sets it
                            // again, and the single config built after the loop reflects the last
                            // effect.
                            for (final YMKPrimitiveData.Effect effect : modeEffects) {
                                effectConfigBuilder.setMode(effect.getBeautyMode()).setName(effect.getPaletteGuid()).setId(effect.getId()).setCategory(effect.getPatternGuid());
                                switch (effect.getBeautyMode()) {
                                    case EYE_BROW:
                                        // Only the pattern's first mask is used. Any effect field
                                        // equal to -1000 falls back to that mask's value.
                                        final YMKPrimitiveData.Mask mask = LiveSettings.getInstance().getMasks(effect.getPatternGuid()).get(0);
                                        effectConfigBuilder
                                                .setColorId(effect.getColorId() != -1000 ? effect.getColorId() : mask.getColorId())
                                                .setHueIndex(effect.getHueIndex() != -1000 ? effect.getHueIndex() : mask.getHueIndex())
                                                .setLevel(effect.getLevel() != -1000 ? effect.getLevel() : mask.getLevel())
                                                .setShade(effect.getShade() != -1000 ? effect.getShade() : mask.getShade())
                                                .setTexture(effect.getTexture() != -1 ? effect.getTexture() : (effect.getBaseTexture() != -1 ? effect.getBaseTexture() : mask.getTexture()))
                                                .setStrength(effect.getStrength() != -1000 ? effect.getStrength() : mask.getStrength())
                                                .setOpacity(effect.getOpacity() != -1000 ? effect.getOpacity() : mask.getOpacity())
                                                .setStyleId(mask.getStyleId())
                                                .setEnabled(mask.isEnabled())
                                                .setVisible(mask.isVisible());
                                        break;
                                    case FACE_CONTOUR:
                                        final List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(effect.getPatternGuid());
                                        YMKPrimitiveData.Mask.Position position = YMKPrimitiveData.Mask.Position.NONE;
                                        // Without a mask index the position stays NONE, and the
                                        // default branch below fills both masks.
                                        if (effect.getMaskIndex() != -1) {
                                            position = masks.get(effect.getMaskIndex()).getPosition();
                                        }
                                        YMKPrimitiveData.PatternData contourPattern = LiveSettings.getInstance().getAnalysisByKey(effect.getPatternGuid());
                                        final List<YMKPrimitiveData.ColorData> contourColors = LiveSettings.getInstance().getEffectsByKey(effect.getPaletteGuid());
                                        switch (position) {
                                            case HIGHLIGHT:
                                                // The palette slot at the effect's color index gets
                                                // the color at the effect's position in the group.
                                                // indexOf returns the first equal effect.
                                                contourColors.set(effect.getColorIndex(), effect.getColors().get(modeEffects.indexOf(effect)));
                                                // A highlight fills the primary mask and a contour
                                                // fills the secondary mask, so one group can fill
                                                // both across its effects. The order set by the last
                                                // effect wins.
                                                effectConfigBuilder.setPrimaryMask(new HighlightContour.ItemConfig(effect.getPatternGuid(),
                                                        effect.getPaletteGuid(),
                                                        contourColors,
                                                        ItemSubType.HIGHLIGHT,
                                                        effect.getMaskIndex(),
                                                        effect.getColorIndex(),
                                                        contourPattern.getOptions().isEnabled())).setOrder(effect.getOrder());
                                                break;
                                            case CONTOUR:
                                                contourColors.set(effect.getColorIndex(), effect.getColors().get(modeEffects.indexOf(effect)));
                                                effectConfigBuilder.setSecondaryMask(new HighlightContour.ItemConfig(effect.getPatternGuid(),
                                                        effect.getPaletteGuid(),
                                                        contourColors,
                                                        ItemSubType.CONTOUR,
                                                        effect.getMaskIndex(),
                                                        effect.getColorIndex(),
                                                        contourPattern.getOptions().isEnabled())).setOrder(effect.getOrder());
                                                break;
                                            default:
                                                // Negative mask or color indices default to 0 for
                                                // the primary item and to 1 for the secondary item.
                                                // Both items use the effect's own colors unchanged.
                                                HighlightContour.ItemConfig highlightItemConfig = new HighlightContour.ItemConfig(effect.getPatternGuid(), effect.getPaletteGuid(), effect.getColors(), ItemSubType.HIGHLIGHT_CONTOUR, effect.getMaskIndex() < 0 ? 0 : effect.getMaskIndex(), effect.getColorIndex() < 0 ? 0 : effect.getColorIndex(), contourPattern.getOptions().isEnabled());
                                                effectConfigBuilder.setPrimaryMask(highlightItemConfig).setOrder(effect.getOrder());
                                                HighlightContour.ItemConfig contourItemConfig = new HighlightContour.ItemConfig(effect.getPatternGuid(), effect.getPaletteGuid(), effect.getColors(), ItemSubType.HIGHLIGHT_CONTOUR, effect.getMaskIndex() < 0 ? 1 : effect.getMaskIndex(), effect.getColorIndex() < 0 ? 1 : effect.getColorIndex(), contourPattern.getOptions().isEnabled());
                                                effectConfigBuilder.setSecondaryMask(contourItemConfig).setOrder(effect.getOrder());
                                                break;
                                        }
                                        break;
                                    case BACKGROUND:
                                        effectConfigBuilder.setTag(effect.getExtraInfo().getTag());
                                        break;
                                    case EARRINGS:
                                        final YMKPrimitiveData.Effect.Position earringPosition = effect.getPosition();
                                        // BOTH sets both flags. LEFT sets only flagA and RIGHT
                                        // sets only flagB. Any other position clears both.
                                        effectConfigBuilder.setFlagA(earringPosition == YMKPrimitiveData.Effect.Position.BOTH || earringPosition == YMKPrimitiveData.Effect.Position.LEFT)
                                                .setFlagB(earringPosition == YMKPrimitiveData.Effect.Position.BOTH || earringPosition == YMKPrimitiveData.Effect.Position.RIGHT);
                                        break;
                                    // Reshape-type modes only add a priority on top of the common
                                    // fields.
                                    case LIP_SIZE:
                                    case LIP_WIDTH:
                                    case LIP_HEIGHT:
                                    case LIP_HEIGHT_UPPER:
                                    case LIP_HEIGHT_LOWER:
                                    case LIP_PEAK:
                                    case LIP_PLUMPER:
                                    case LIP_WRINKLE:
                                    case FACE_RESHAPE:
                                    case FACE_RESHAPE_LEFT:
                                    case FACE_RESHAPE_RIGHT:
                                    case CHIN_RESHAPE:
                                    case CHIN_RESHAPE_LEFT:
                                    case CHIN_RESHAPE_RIGHT:
                                    case CHIN_LENGTH:
                                    case FACE_WIDTH:
                                    case APPLE_CHEEK:
                                    case FACE_CHEEKBONE:
                                    case FACE_JAW:
                                    case FACE_FOREHEAD:
                                    case CONTOUR_NOSE:
                                    case NOSE_SIZE:
                                    case NOSE_LENGTH:
                                    case NOSE_BRIDGE:
                                    case NOSE_TIP:
                                    case NOSE_WING:
                                    case NOSE_WIDTH:
                                    case EYE_SIZE:
                                    case EYE_SIZE_LEFT:
                                    case EYE_SIZE_RIGHT:
                                    case EYE_WIDTH:
                                    case EYE_HEIGHT:
                                    case EYE_DISTANCE:
                                    case EYE_SLANT:
                                        effectConfigBuilder.setPriority(effect.getPriority());
                                        break;
                                }
                                // All effects in the group share one mode and so one builder.
                                // Values written for this face by a later effect replace those of
                                // an earlier one.
                                configurationBuilder = builders.getOrDefault(effect.getBeautyMode()).setPatternGuid(faceIndex, effect.getPatternGuid()).setPaletteGuid(faceIndex, effect.getPaletteGuid()).setColors(faceIndex, effect.getColors()).setIntensity(faceIndex, intensity).setBaseTexture(faceIndex, effect.getBaseTexture()).setDetail(faceIndex, effect.getDetail());
                            }
                            break;
                    }
                }

                // Only an empty effect list leaves the builder null. That mode then gets no
                // effect.
                if (configurationBuilder == null) {
                    continue;
                }
                // The effect is created only after every mode-specific field has been set on the
                // config builder.
                configurationBuilder.setEffect(faceIndex, factory.create(effectConfigBuilder.build()));

                // Lip art gets the shared list, which may include face art guids. With no face art
                // present the list is empty, so nothing is set here.
                if (beautyMode == BeautyMode.LIP_ART&&!CollectionUtils.isEmpty(sharedPatternGuids)) {
                    configurationBuilder.setSharedPatternGuids(faceIndex, sharedPatternGuids);
                } else if ((beautyMode == BeautyMode.FACE_ART || beautyMode == BeautyMode.FACE_ART_LAYER_2)) {
                    final List<String> faceArtPatternGuids = new ArrayList<>();
                    for (final YMKPrimitiveData.Effect faceArtEffect : modeEffects) {
                        faceArtPatternGuids.add(faceArtEffect.getPatternGuid());
                    }
                    configurationBuilder.setSharedPatternGuids(faceIndex, faceArtPatternGuids);
                }
            } catch (Throwable throwable) {
                // The builder may already hold partial values for this mode and face when the
                // error is logged.
                Log.errorThrowable(TAG, "generateBuilders::mode=" + beautyMode, throwable);
            }
        }
    }

}
