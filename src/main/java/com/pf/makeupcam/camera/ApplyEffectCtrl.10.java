package com.pf.makeupcam.camera;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import checks.Preconditions2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import app.util.CollectionUtils;

public final class ApplyEffectCtrl {

    public static final List<BeautyMode> beautyModes;
    public static final Object syncObject;
    public static final TimeUnit timeUnit;
    public static final Range<Float> intensityRange;
    public String currentPattern;
    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.MakeupEngine engine = veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.MakeupEngineProvider.get();
    /**
     * The lock is taken from the engine, so it is the same lock the engine provides.
     */
    public final ReentrantLock engineLock = engine.getLock();
    public VN_EyebrowMode eyebrowMode;
    public final LiveLookRenderer renderer;
    public final io.reactivex.Scheduler scheduler;

    public final CLMakeupLiveFilter liveFilter;
    public final int count;


    public interface EffectFeature {
        boolean isValid();

        void apply();

        @Nullable
        YMKPrimitiveData.LookData getEffect();
    }

    /**
     * An effect made of child features that are applied one after another.
     */
    public abstract static class CompositeEffectItem implements EffectFeature {

        public final List<EffectFeature> items;

        public CompositeEffectItem(Collection<EffectFeature> _items) {
            // Guava's copy rejects null elements, and later changes to the caller's collection do
            // not reach this list.
            items = ImmutableList.copyOf(_items);
        }

        @Override
        public void apply() {
            for (EffectFeature item : items) {
                item.apply();
            }
        }
    }

    public static class PeltaRelUtil {
        // Carries the hair dye mode of the applied colors over when both lists hold the same colors.
        public static List<YMKPrimitiveData.ColorData> mergePeltaRelItems(List<YMKPrimitiveData.ColorData> applyItems, List<YMKPrimitiveData.ColorData> baseItems) {
            // Unless both lists are non-empty and the same size, the base list itself is returned,
            // not a copy.
            if (CollectionUtils.isEmpty(applyItems) || CollectionUtils.isEmpty(baseItems)) {
                return baseItems;
            }

            if (applyItems.size() != baseItems.size()) {
                return baseItems;
            }

            // A null entry maps to an empty title, so the two lists can still be compared.
            Function<YMKPrimitiveData.ColorData, String> nameFunction = input -> input != null ? input.getTitle() : "";
            List<String> applyCosmeticNames = Lists.transform(applyItems, nameFunction);
            List<String> baseCosmeticNames = Lists.transform(baseItems, nameFunction);

            // Titles must all be present in both lists, compared exactly, and the first titles
            // must match ignoring case; order beyond the first entry is not checked.
            boolean isSame = applyCosmeticNames.containsAll(baseCosmeticNames) && applyCosmeticNames.get(0).equalsIgnoreCase(baseCosmeticNames.get(0));

            List<YMKPrimitiveData.ColorData> result = new ArrayList<>();
            if (isSame) {
                // Items are paired by position, so base item i takes its value from applied item
                // i.
                for (int i = 0; i < baseItems.size(); i++) {
                    result.add(withSalonMode(baseItems.get(i), applyItems.get(i).getHueIndex()));
                }
            } else {
                // When the titles do not match, the result is a new list holding the base items
                // unchanged.
                result.addAll(baseItems);
            }

            return result;
        }

        /**
         * Builds a new ColorData with the same fields; the last argument is "salon" for salon mode
         * and an empty string for any other mode.
         */
        public static YMKPrimitiveData.ColorData withSalonMode(YMKPrimitiveData.ColorData colorData, UIPeltaRelMode mode) {
            String subtype = (UIPeltaRelMode.HAIR_DYE_SALON_MODE == mode) ? "salon" : "";
            return new YMKPrimitiveData.ColorData(colorData.getId(), colorData.getGroup(), colorData.getLevel(), colorData.getShade(), colorData.getTone(), colorData.getTexture(), colorData.getOpacity(), colorData.getSubtype(), colorData.getIntensity(), subtype);
        }
    }

    @FunctionalInterface
    public interface EffectResolver {
        /**
         * The outcome of resolving an effect group: whether it is enabled, and its label.
         */
        final class MapperResult {
            public static final class MapperResultBuilder {
                public boolean enabled;
                public String name;

                public MapperResult build() {
                    return new MapperResult(this);
                }

                public MapperResultBuilder setLabel(String _name) {
                    this.name = _name;
                    return this;
                }

                public MapperResultBuilder setEnabled(boolean _enabled) {
                    this.enabled = _enabled;
                    return this;
                }
            }

            public final boolean enabled;
            public final String label;

            /**
             * The builder's name field becomes the label.
             */
            public MapperResult(MapperResultBuilder builder) {
                this.enabled = builder.enabled;
                this.label = builder.name;
            }
        }

        MapperResult resolve(EffectGroup effectGroup);
    }

    @FunctionalInterface
    public interface BuilderFactory {
        Object create(EffectConfig key);
    }

    public static class EffectGroup {
        public final BeautyMode mode;
        public final List<YMKPrimitiveData.Effect> effects;

        /**
         * The builder's list is kept as-is, without a copy.
         */
        public EffectGroup(EffectGroupBuilder builder) {
            this.mode = builder.mode;
            this.effects = builder.effects;
        }

        public BeautyMode getMode() {
            return mode;
        }

        public List<YMKPrimitiveData.Effect> getEffects() {
            return effects;
        }

        /**
         * Starts from UNDEFINED mode and an empty list, so a built group never has null effects.
         */
        public static class EffectGroupBuilder {
            public BeautyMode mode;
            public List<YMKPrimitiveData.Effect> effects;

            public EffectGroupBuilder() {
                mode = BeautyMode.UNDEFINED;
                effects = Collections.emptyList();
            }

            /**
             * A null or empty list is ignored, and any list set earlier is kept.
             */
            public EffectGroupBuilder setEffects(List<YMKPrimitiveData.Effect> effects) {
                if (!CollectionUtils.isEmpty(effects))
                    this.effects = effects;
                return this;
            }

            public EffectGroup build() {
                return new EffectGroup(this);
            }

            public EffectGroupBuilder setMode(BeautyMode mode) {
                this.mode = mode;
                return this;
            }
        }
    }

    /**
     * A LinkedHashMap that can fill a missing entry on lookup, keeping insertion order for
     * iteration.
     */
    public static final class LoadingLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
        private Function<? super K, ? extends V> defaultMappingFunction;

        /**
         * Computes and stores a value only when the key has none; a null result is not stored, so
         * the function runs again on every later lookup of that key.
         */
        @Nullable
        public V getOrCompute(K key, @NonNull Function<? super K, ? extends V> mappingFunction) {
            Preconditions2.checkNotNull(mappingFunction);
            V v = get(key);
            // A key that is present but mapped to null also takes this path, and a non-null result
            // overwrites it.
            if (v == null) {
                V newValue = mappingFunction.apply(key);
                if (newValue != null) {
                    put(key, newValue);
                    return newValue;
                }
            }
            return v;
        }

        /**
         * Uses the function from setDefaultMappingFunction; until one is set, this hands null to
         * getOrCompute's not-null check.
         */
        @Nullable
        public V getOrDefault(K key) {
            return getOrCompute(key, defaultMappingFunction);
        }

        public LoadingLinkedHashMap<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> defaultMappingFunction) {
            this.defaultMappingFunction = defaultMappingFunction;
            return this;
        }
    }

    public final class SingleEffectItem extends CompositeEffectItem {
        public final YMKPrimitiveData.LookData effect;
        public final int intensity;
        public final int order;

        /**
         * Only the first look from the pipeline is kept, so getLooks must hold at least one entry
         * or get(0) throws.
         */
        public SingleEffectItem(CameraPipeline k) {
            super(generateConfigurations(ApplyEffectCtrl.this,k));
            effect = Preconditions2.checkNotNull(CameraPipeline.getLooks(k)).get(0);
            intensity = CameraPipeline.getIntensity(k);
            order = CameraPipeline.getOrder(k);
        }

        /**
         * Writes this look to the shared LiveSettings and then applies every child item in list
         * order.
         */
        @Override
        public void apply() {
            // Source type, look name and intensity are reset, and lip art and face art are
            // dropped, only when the look id differs from the one already set, so reapplying the
            // same look keeps those modes.
            if (!TextUtils.equals(LiveSettings.getInstance().getLookName(), effect.getLookId())) {
                LiveSettings.getInstance().setSourceType(effect.getSourceType());
                LiveSettings.getInstance().setLookName(effect.getLookId());
                LiveSettings.getInstance().setIntensity(effect.getIntensity());

                LiveSettings.getInstance().removeMode(BeautyMode.LIP_ART);
                LiveSettings.getInstance().removeMode(BeautyMode.FACE_ART);
            }

            // The children run after the look name is set and before the transition and
            // intensities, so the values set below override anything the children wrote to them.
            super.apply();
            LiveSettings.getInstance().setTransitionType(effect);
            LiveSettings.getInstance().setIntensityA(intensity);
            LiveSettings.getInstance().setIntensityB(order);

            // The enabled flag is cleared last, after all other settings are written.
            LiveSettings.getInstance().setEnabled(false);
        }

        /**
         * Valid only when every child is valid and there is at least one child; the loop alone
         * would accept an empty list.
         */
        @Override
        public boolean isValid() {
            for (EffectFeature next : items) {
                if (!next.isValid()) {
                    return false;
                }
            }
            return !items.isEmpty();
        }

        @Nullable
        @Override
        public YMKPrimitiveData.LookData getEffect() {
            return effect;
        }
    }

    /**
     * Immutable settings for one effect, filled in from EffectConfigBuilder.
     */
    public static class EffectConfig {
        public final BeautyMode mode;
        public final int weight;
        public final String id, name, category, tag;
        public final List<String> tags;
        public final boolean flagA, flagB;
        public final int colorId, texture, strength, level, shade, opacity, hueIndex, priority;
        public final boolean enabled, visible;
        public final YMKPrimitiveData.PeltaRelPatternType patternType;
        public final List<Integer> colorIds;
        public final List<Integer> indices;
        public final String sourceId;
        public final BlushConfig.ItemConfig primaryMask, secondaryMask;
        public final List<ItemSettings.ItemSetting> layers;
        public final String extra, altExtra;
        public final int order, styleId;
        public final float alpha, beta;

        /**
         * Throws NullPointerException if no indices were set on the builder; the returned view
         * cannot be modified.
         */
        public List<Integer> getIndices() {
            return Collections.unmodifiableList(indices);
        }

        public boolean isFlagA() {
            return flagA;
        }

        public boolean isFlagB() {
            return flagB;
        }

        public String getTag() {
            return tag;
        }

        public BeautyMode getMode() {
            return mode;
        }

        public int getWeight() {
            return weight;
        }

        public int getColorId() {
            return colorId;
        }

        public int getTexture() {
            return texture;
        }

        public int getStrength() {
            return strength;
        }

        public int getLevel() {
            return level;
        }

        public int getShade() {
            return shade;
        }

        public int getOpacity() {
            return opacity;
        }

        public int getHueIndex() {
            return hueIndex;
        }

        /**
         * Throws NullPointerException if no color ids were set on the builder.
         */
        public List<Integer> getColorIds() {
            return Collections.unmodifiableList(colorIds);
        }

        public String getSourceId() {
            return sourceId;
        }

        public BlushConfig.ItemConfig getSecondaryMask() {
            return secondaryMask;
        }

        /**
         * Unlike the other list getters, this returns the stored list itself, which may be null.
         */
        public List<ItemSettings.ItemSetting> getLayers() {
            return layers;
        }

        public String getExtra() {
            return extra;
        }

        public String getAltExtra() {
            return altExtra;
        }

        public int getOrder() {
            return order;
        }

        public YMKPrimitiveData.PeltaRelPatternType getPatternType() {
            return patternType;
        }

        public BlushConfig.ItemConfig getPrimaryMask() {
            return primaryMask;
        }

        public String getId() {
            return id;
        }

        public float getAlpha() {
            return alpha;
        }

        public float getBeta() {
            return beta;
        }

        public String getName() {
            return name;
        }

        /**
         * Throws NullPointerException if no tags were set on the builder.
         */
        public List<String> getTags() {
            return Collections.unmodifiableList(tags);
        }

        public String getCategory() {
            return category;
        }

        public int getPriority() {
            return priority;
        }

        public static class EffectConfigBuilder {
            public BeautyMode mode;
            public int weight;
            public String id, name, category, tag;
            public List<String> tags;
            public boolean flagA, flagB;
            public int colorId, texture, strength, level, shade, opacity, hueIndex, priority;
            public boolean enabled, visible;
            public YMKPrimitiveData.PeltaRelPatternType patternType;
            public List<Integer> colorIds;
            public List<Integer> indices;
            public String sourceId;
            public BlushConfig.ItemConfig primaryMask, secondaryMask;
            public int order, styleId;
            public List<ItemSettings.ItemSetting> layers;
            public String extra, altExtra;
            public float alpha, beta;

            /**
             * Apart from these two, fields keep Java defaults: 0, false or null.
             */
            public EffectConfigBuilder() {
                patternType = YMKPrimitiveData.PeltaRelPatternType.NONE;
                // A priority of -1000 stays in place unless setPriority is called.
                priority = -1000;
            }

            public EffectConfigBuilder setAlpha(float _alpha) {
                this.alpha = _alpha;
                return this;
            }

            public EffectConfigBuilder setBeta(float beta) {
                this.beta = beta;
                return this;
            }

            public EffectConfigBuilder setName(String _name) {
                this.name = _name;
                return this;
            }

            public EffectConfigBuilder setTags(List<String> _tags) {
                this.tags = _tags;
                return this;
            }

            public EffectConfigBuilder setCategory(String _category) {
                this.category = _category;
                return this;
            }

            public EffectConfigBuilder setPriority(int _priority) {
                this.priority = _priority;
                return this;
            }

            public EffectConfigBuilder setIndices(List<Integer> _indices) {
                this.indices = _indices;
                return this;
            }

            public EffectConfig build() {
                return new EffectConfig(this);
            }

            public EffectConfigBuilder setFlagA(boolean flag) {
                this.flagA = flag;
                return this;
            }

            public EffectConfigBuilder setFlagB(boolean flag) {
                flagB = flag;
                return this;
            }

            public EffectConfigBuilder setTag(String _tag) {
                tag = _tag;
                return this;
            }

            public EffectConfigBuilder setMode(BeautyMode _mode) {
                this.mode = _mode;
                return this;
            }

            public EffectConfigBuilder setWeight(int weight) {
                this.weight = weight;
                return this;
            }

            public EffectConfigBuilder setColorId(int colorId) {
                this.colorId = colorId;
                return this;
            }

            public EffectConfigBuilder setTexture(int texture) {
                this.texture = texture;
                return this;
            }

            public EffectConfigBuilder setEnabled(boolean flag) {
                enabled = flag;
                return this;
            }

            public EffectConfigBuilder setStrength(int strength) {
                this.strength = strength;
                return this;
            }

            public EffectConfigBuilder setVisible(boolean flag) {
                this.visible = flag;
                return this;
            }

            public EffectConfigBuilder setStyleId(int styleId) {
                this.styleId = styleId;
                return this;
            }

            public EffectConfigBuilder setLevel(int level) {
                this.level = level;
                return this;
            }

            public EffectConfigBuilder setShade(int shade) {
                this.shade = shade;
                return this;
            }

            public EffectConfigBuilder setOpacity(int opacity) {
                this.opacity = opacity;
                return this;
            }

            public EffectConfigBuilder setHueIndex(int hueIndex) {
                this.hueIndex = hueIndex;
                return this;
            }

            public EffectConfigBuilder setColorIds(List<Integer> colorIds) {
                this.colorIds = colorIds;
                return this;
            }

            public EffectConfigBuilder setSourceId(String sourceId) {
                this.sourceId = sourceId;
                return this;
            }

            public EffectConfigBuilder setSecondaryMask(BlushConfig.ItemConfig secondaryMask) {
                this.secondaryMask = secondaryMask;
                return this;
            }

            public EffectConfigBuilder setLayers(List<ItemSettings.ItemSetting> layers) {
                this.layers = layers;
                return this;
            }

            public EffectConfigBuilder setExtra(String extra) {
                this.extra = extra;
                return this;
            }

            public EffectConfigBuilder setAltExtra(String altExtra) {
                this.altExtra = altExtra;
                return this;
            }

            public EffectConfigBuilder setOrder(int order) {
                this.order = order;
                return this;
            }

            public EffectConfigBuilder setPatternType(YMKPrimitiveData.PeltaRelPatternType patternType) {
                this.patternType = patternType;
                return this;
            }

            public EffectConfigBuilder setPrimaryMask(BlushConfig.ItemConfig primaryMask) {
                this.primaryMask = primaryMask;
                return this;
            }

            public EffectConfigBuilder setId(String id) {
                this.id = id;
                return this;
            }
        }

        public EffectConfig(EffectConfigBuilder builder) {
            this.mode = builder.mode;
            this.name = builder.name;
            this.id = builder.id;
            this.category = builder.category;
            this.colorId = builder.colorId;
            this.hueIndex = builder.hueIndex;
            this.level = builder.level;
            this.shade = builder.shade;
            this.texture = builder.texture;
            this.styleId = builder.styleId;
            this.strength = builder.strength;
            this.opacity = builder.opacity;
            this.enabled = builder.enabled;
            this.visible = builder.visible;
            this.primaryMask = builder.primaryMask;
            this.secondaryMask = builder.secondaryMask;
            this.order = builder.order;
            this.layers = builder.layers;
            this.tags = builder.tags;
            this.colorIds = builder.colorIds;
            this.indices = builder.indices;
            this.alpha = builder.alpha;
            this.beta = builder.beta;
            this.patternType = builder.patternType;
            this.extra = builder.extra;
            this.altExtra = builder.altExtra;
            this.weight = builder.weight;
            this.sourceId = builder.sourceId;
            this.tag = builder.tag;
            this.flagA = builder.flagA;
            this.flagB = builder.flagB;
            this.priority = builder.priority;
        }
    }
}
