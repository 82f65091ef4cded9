/*
 * Adapts several sources of a makeup choice to the common BeautyItem getters, so callers read one
 * item the same way however it was made: a download-use template, a SKU try-it link, color-picker
 * parameters, the current editing session, live camera settings, or values set on a builder. Each
 * subclass wraps its source in ValueSetting.source and maps it onto the same slots: getId carries
 * a pattern id, getSkuGuid a palette id, getTitle a SKU id and getType the beauty mode. getIconUrl
 * mostly carries a color-index or palette-name string that the session, live and pattern variants
 * derive from PanelDataCenter lookups. Static factories pick the subclass, and fromActivity probes
 * the activity for each source in a fixed order.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import app.beauty.BeautyItem;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.pf.makeupcam.camera.HighlightContour;
import com.pf.makeupcam.camera.ItemSettings;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.template.TemplateConsts;

import java.util.Collections;
import java.util.List;

import app.beauty.settings.BeautyEffectBuilder;
import app.util.CollectionUtils;
import app.util.StringUtils2;

/**
 * Holds no state of its own; hasPatternWithoutPalette is its only shared behavior and works purely
 * through the subclasses' getId and getSkuGuid.
 */
public abstract class MakeupSetting implements BeautyItem {
    public MakeupSetting() {
    }

    /**
     * Tries the sources in order and returns the first that parses: a download-use template, then
     * a SKU try-it link, then color-picker parameters. It returns null when none parse, and an
     * activity carrying more than one source is read as a download-use template.
     */
    public static MakeupSetting fromActivity(Activity activity) {
        DownloadUseUtils.UseTemplate template = DownloadUseUtils.getUseTemplate(activity);
        if (template != null) {
            return new MakeupSetting.DownloadUseSetting(template);
        } else {
            SkuTemplateUtils.SkuTryItUrl url = SkuTemplateUtils.parseSkuTryItUrl(activity);
            if (url != null) {
                return new MakeupSetting.SkuTryItSetting(url);
            } else {
                ColorPickerUnit.PickerParams params = ColorPickerUnit.parsePickerParams(activity);
                return params != null ? new MakeupSetting.ColorPickerSetting(params) : null;
            }
        }
    }

    public static MakeupSetting fromSession(SessionState state, BeautyMode mode) {
        return new MakeupSetting.SessionSetting(state, mode);
    }

    /**
     * Only FACE_CONTOUR uses subType, to choose between the highlight and contour halves; every
     * other mode ignores it, reads the mode's general setting and leaves subType at NONE.
     */
    public static MakeupSetting create(SessionState state, BeautyMode mode, ItemSubType subType) {
        return mode == BeautyMode.FACE_CONTOUR ? new MakeupSetting.SessionSetting(state, mode, subType) : fromSession(state, mode);
    }

    /**
     * Returns a PatternSetting whose fields are copied out of the builder, so later changes to the
     * builder do not affect the result.
     */
    public static MakeupSetting buildSetting(MakeupSetting.PatternBuilder builder) {
        return builder.build();
    }

    public static MakeupSetting fromSkuTryIt(SkuTemplateUtils.SkuTryItUrl url) {
        return new MakeupSetting.SkuTryItSetting(url);
    }

    /**
     * The enabled flag feeds isEnabled2, so the setting can report values even while the mode is
     * inactive in the live settings.
     */
    public static MakeupSetting fromLiveCamera(LiveSettings settings, BeautyMode mode, ItemSubType subType, boolean enabled) {
        return new MakeupSetting.LiveSetting(settings, mode, subType, enabled);
    }

    /**
     * True when a pattern id is set but the palette id is null or empty, because TextUtils.isEmpty
     * treats null as empty. For example, pattern "p1" with a null palette gives true, while an
     * empty pattern id always gives false.
     */
    public boolean hasPatternWithoutPalette() {
        return !TextUtils.isEmpty(this.getId()) && TextUtils.isEmpty(this.getSkuGuid());
    }

    /**
     * Base for every concrete setting: it stores the wrapped object once and exposes it through
     * getPayload. It reports non-premium unless a subclass overrides that, and toString prints the
     * four core slots under their pattern, palette, SKU and mode meanings.
     */
    public abstract static class ValueSetting<T> extends MakeupSetting {
        public final T source;

        public ValueSetting(T source) {
            this.source = source;
        }

        @Override
        public T getPayload() {
            return this.source;
        }

        @Override
        public boolean isPremium() {
            return false;
        }

        @Override
        public String toString() {
            return "PatternId=" + this.getId() + ", PaletteId=" + this.getSkuGuid() + ", SkuId=" + this.getTitle() + ", BeautyMode=" + this.getType();
        }
    }

    /**
     * Collects the fields for a TemplateSetting; anything left unset stays null, or false for the
     * two flags.
     */
    public static final class TemplateBuilder {
        String skuId;
        String patternId;
        String paletteId;
        BeautyMode mode;
        boolean locked;
        boolean hidden;

        public TemplateBuilder setSkuId(String skuId) {
            this.skuId = skuId;
            return this;
        }

        public TemplateBuilder setLocked(boolean locked) {
            this.locked = locked;
            return this;
        }

        public TemplateBuilder setPatternId(String patternId) {
            this.patternId = patternId;
            return this;
        }

        public TemplateBuilder setPaletteId(String paletteId) {
            this.paletteId = paletteId;
            return this;
        }

        public TemplateBuilder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public TemplateBuilder setMode(BeautyMode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Each call makes a new TemplateSetting from the builder's current values.
         */
        public MakeupSetting.TemplateSetting build() {
            return new MakeupSetting.TemplateSetting(this);
        }
    }

    /**
     * Fills its slots straight from builder values and also passes the SKU id up as the wrapped
     * source. The locked flag is reported through isEnabled and the hidden flag through isFree.
     */
    public static final class TemplateSetting extends MakeupSetting.ValueSetting<String> {
        public final String skuId;
        public final String patternId;
        public final String paletteId;
        public final boolean locked;
        public final boolean hidden;
        public final BeautyMode mode;

        @Override
        public String getIconUrl() {
            return "";
        }

        /**
         * Copies every builder field into finals, so the setting is fixed once built.
         */
        public TemplateSetting(MakeupSetting.TemplateBuilder builder) {
            super(builder.skuId);
            this.skuId = builder.skuId;
            this.patternId = builder.patternId;
            this.paletteId = builder.paletteId;
            this.locked = builder.locked;
            this.hidden = builder.hidden;
            this.mode = builder.mode;
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public String getId() {
            return this.patternId;
        }

        @Override
        public boolean isEnabled() {
            return this.locked;
        }

        @Override
        public String getTitle() {
            return this.skuId;
        }

        @Override
        public boolean isFree() {
            return this.hidden;
        }

        @Override
        public String getThumbnailUrl() {
            return null;
        }

        @Override
        public String getSkuGuid() {
            return this.paletteId;
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public BeautyMode getType() {
            return this.mode;
        }

        @Override
        public String getCategoryName() {
            return null;
        }

        /**
         * Returns an empty string instead of the SKU id handed to the base constructor; the source
         * field still holds that id for code that reads it directly.
         */
        @Override
        public String getPayload() {
            return "";
        }
    }

    /**
     * Collects the pattern id, palette id and mode for PatternSetting; values left unset remain
     * null.
     */
    public static final class PatternBuilder {
        private String patternId;
        private String paletteId;
        private BeautyMode mode;

        public PatternBuilder setPatternId(String patternId) {
            this.patternId = patternId;
            return this;
        }

        public PatternBuilder setPaletteId(String paletteId) {
            this.paletteId = paletteId;
            return this;
        }

        public PatternBuilder setMode(BeautyMode mode) {
            this.mode = mode;
            return this;
        }

        public MakeupSetting.PatternSetting build() {
            return new MakeupSetting.PatternSetting(this);
        }
    }

    /**
     * Setting described by a pattern, a palette and a mode. Its source and title are both the
     * fixed text "Perfect", and getPayload returns an empty string.
     */
    public static final class PatternSetting extends MakeupSetting.ValueSetting<String> {
        public final String patternId;
        public final String paletteId;
        public final BeautyMode mode;

        /**
         * Marked for a worker thread because it queries PanelDataCenter. FACE_CONTOUR lists every
         * color index of the palette's group, and HAIR_DYE takes the palette's first item name.
         * All other cases, including a HAIR_DYE palette with no names, return an empty string.
         */
        @Override
        @WorkerThread
        public String getIconUrl() {
            if (this.mode == BeautyMode.FACE_CONTOUR) {
                int count = PanelDataCenter.getBeautyGroup(this.paletteId).getColorCount();
                // Builds a comma list of the indices 0 through count-1: a count of 3 yields "0, 1,
                // 2", and a count of 0 yields the empty string.
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < count; ++i) {
                    // The first index goes in bare while the builder is still empty, and later
                    // ones get a ", " prefix, so i=0 gives "0" and i=1 then gives "0, 1".
                    builder.append(StringUtils2.isEmpty(builder.toString()) ? (Object) Integer.valueOf(i) : (Object) (", " + i));
                }

                return builder.toString();
            }
            if (this.mode == BeautyMode.HAIR_DYE) {
                List<String> names = PanelDataCenter.getNamesForItem(this.paletteId);
                if (!CollectionUtils.isEmpty(names)) {
                    return names.get(0);
                }
            }

            return "";
        }

        public PatternSetting(MakeupSetting.PatternBuilder builder) {
            super("Perfect");
            this.patternId = builder.patternId;
            this.paletteId = builder.paletteId;
            this.mode = builder.mode;
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public String getId() {
            return this.patternId;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public String getTitle() {
            return "Perfect";
        }

        @Override
        public boolean isFree() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return null;
        }

        @Override
        public String getSkuGuid() {
            return this.paletteId;
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public BeautyMode getType() {
            return this.mode;
        }

        @Override
        public String getCategoryName() {
            return null;
        }

        @Override
        public String getPayload() {
            return "";
        }
    }

    /**
     * Setting read from color-picker parameters. Unlike the other ValueSettings it reports itself
     * as premium. It carries the sub-palette index in the getIconUrl slot and getDalveTroId in
     * getDescription.
     */
    public static class ColorPickerSetting extends MakeupSetting.ValueSetting<ColorPickerUnit.PickerParams> {
        public ColorPickerSetting(ColorPickerUnit.PickerParams params) {
            super(params);
        }

        @Override
        public String getId() {
            return this.source.getPatternId();
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public String getTitle() {
            return this.source.getSkuId();
        }

        @Override
        public boolean isFree() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return null;
        }

        @Override
        public String getSkuGuid() {
            return this.source.getPaletteId();
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public String getDescription() {
            return this.source.getDalveTroId();
        }

        @Override
        public String getIconUrl() {
            return this.source.getSubPaletteIndex();
        }

        @Override
        public BeautyMode getType() {
            return this.source.getMode();
        }

        @Override
        public String getCategoryName() {
            return null;
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public String toString() {
            return "ColorPickerItem [" + super.toString() + "]";
        }
    }

    /**
     * Setting read from a parsed SKU try-it link; its mode comes from converting the link's type
     * with SkuTemplateUtils.toBeautyMode.
     */
    public static class SkuTryItSetting extends MakeupSetting.ValueSetting<SkuTemplateUtils.SkuTryItUrl> {
        public SkuTryItSetting(SkuTemplateUtils.SkuTryItUrl url) {
            super(url);
        }

        @Override
        public String getId() {
            return this.source.getPatternGuid();
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public String getTitle() {
            return this.source.skuGuid;
        }

        @Override
        public boolean isFree() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return null;
        }

        @Override
        public String getSkuGuid() {
            return this.source.getPaletteGuid();
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public String toString() {
            return "SkuTryIt [" + super.toString() + "]";
        }

        @Override
        public BeautyMode getType() {
            return SkuTemplateUtils.toBeautyMode(this.source.type);
        }

        @Override
        public String getCategoryName() {
            return null;
        }

        @Override
        public String getDescription() {
            return this.source.getDalveTroGuid();
        }

        /**
         * Joins the trimmed sub-palette indices with ", ", so [" 1", "2 "] becomes "1, 2", and a
         * null or empty list gives null. An index that trims to empty adds nothing while result is
         * still empty, so ["", "3"] gives "3" with no leading comma.
         */
        @Override
        public String getIconUrl() {
            if (CollectionUtils.isEmpty(this.source.getSubPaletteIndices())) {
                return null;
            }
            String result = "";
            for (String index : this.source.getSubPaletteIndices()) {
                result = result + (TextUtils.isEmpty(result) ? index.trim() : ", " + index.trim());
            }
            return result;
        }
    }

    /**
     * Setting read from the current editing session. generalColor is the per-mode setting fetched
     * once at construction, while the effect, background and contour lookups go to dataCenter on
     * each call.
     */
    public static class SessionSetting extends MakeupSetting.ValueSetting<SessionState> {
        public final BeautyMode mode;
        public final MakeupLookSettings.BaseSetting generalColor;
        public final MakeupLookSettings dataCenter;
        /**
         * Stays NONE unless the three-argument constructor sets it; getIconUrl uses it to pick the
         * highlight or contour half of FACE_CONTOUR.
         */
        public ItemSubType subType = ItemSubType.NONE;

        public SessionSetting(SessionState state, BeautyMode mode) {
            super(state);
            this.mode = mode;
            // Both constructors dereference state and its edit center at once, so a null state
            // throws here.
            this.dataCenter = state.getDataEditCenter();
            this.generalColor = state.getDataEditCenter().getSettingFor(mode);
        }

        public SessionSetting(SessionState state, BeautyMode mode, ItemSubType subType) {
            super(state);
            this.mode = mode;
            this.dataCenter = state.getDataEditCenter();
            // HIGHLIGHT reads the face-contour setting; any other subtype, including NONE, reads
            // the contour setting.
            this.generalColor = subType == ItemSubType.HIGHLIGHT ? state.getDataEditCenter().getFaceContourSetting() : state.getDataEditCenter().getContourSetting();
            this.subType = subType;
        }

        /**
         * The label, thumbnail and category slots carry the session's effect guid, effect pack
         * guid and background guid, each null when that part of the look is unset.
         */
        @Override
        public String getLabel() {
            return this.dataCenter.getEffectSetting() != null ? this.dataCenter.getEffectSetting().getEffect().guid : null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isFree() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return this.dataCenter.getEffectSetting() != null ? this.dataCenter.getEffectSetting().getPack().packGuid : null;
        }

        @Override
        public String getId() {
            return this.generalColor != null ? this.generalColor.getPatternId() : null;
        }

        @Override
        public String getSkuGuid() {
            return this.generalColor != null ? this.generalColor.getPaletteId() : null;
        }

        @Override
        public String getDescription() {
            return this.generalColor != null ? this.generalColor.getPattern2Id() : null;
        }

        /**
         * Falls back to the marker "NO_SKU_ID" rather than null when the mode has no setting or
         * the setting has no metadata.
         */
        @Override
        public String getTitle() {
            return this.generalColor != null && this.generalColor.getMetadata() != null ? this.generalColor.getMetadata().getSkuGuid() : "NO_SKU_ID";
        }

        @Override
        public BeautyMode getType() {
            // Reports UNDEFINED instead of the stored mode whenever generalColor is null.
            return this.generalColor != null ? this.mode : BeautyMode.UNDEFINED;
        }

        @Override
        public String getCategoryName() {
            return this.dataCenter.getBackgroundSetting() != null ? this.dataCenter.getBackgroundSetting().getBackgroundInfo().guid : null;
        }

        /**
         * True only when both the face-contour and contour settings exist and both have non-empty
         * palette ids; getIconUrl needs this before it compares the two palettes.
         */
        public final boolean hasContourPair() {
            return this.dataCenter.getFaceContourSetting() != null && this.dataCenter.getContourSetting() != null && !TextUtils.isEmpty(this.dataCenter.getFaceContourSetting().getPaletteId()) && !TextUtils.isEmpty(this.dataCenter.getContourSetting().getPaletteId());
        }

        /**
         * Rebuilds the palette entry that matches the session's current colors, or returns null
         * when none matches. FACE_CONTOUR tries the combined highlight-and-contour entry first and
         * falls back to the single half named by subType. EYE_SHADOW matches the joined color-unit
         * names, HAIR_DYE returns the palette's first item name, and other modes give null.
         */
        @Override
        public String getIconUrl() {
            String result = null;
            switch (this.mode) {
                case FACE_CONTOUR:
                    if (this.dataCenter != null) {
                        if (this.hasContourPair()) {
                            String highlightPalette = this.dataCenter.getFaceContourSetting().getPaletteId();
                            String contourPalette = this.dataCenter.getContourSetting().getPaletteId();
                            // The combined entry applies only when both halves share one palette
                            // and the highlight has at least two colors. Its key is "highlightIdx,
                            // contourIdx", so indices 1 and 0 give "1, 0", and it is accepted only
                            // if the palette lists it under the combined CONTOUR and HIGHLIGHT
                            // position.
                            if (!TextUtils.isEmpty(highlightPalette) && !TextUtils.isEmpty(contourPalette) && highlightPalette.equals(contourPalette)
                                    && this.dataCenter.getFaceContourSetting().getColors().size() >= 2) {
                                List<String> paletteIds = PanelDataCenter.getPaletteIdsForColors(highlightPalette,
                                        Collections.singletonList(TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR,
                                        TemplateConsts.PatternPosition.HIGHLIGHT)));
                                if (!CollectionUtils.isEmpty(paletteIds) && paletteIds.contains(this.dataCenter.getFaceContourSetting().getIdx() + ", " + this.dataCenter.getContourSetting().getIdx())) {
                                    result = this.dataCenter.getFaceContourSetting().getIdx() + ", " + this.dataCenter.getContourSetting().getIdx();
                                }
                            }
                        }

                        // Fallback when no combined entry matched: the chosen half must have at
                        // least two colors, and its index, such as "2", must be listed under that
                        // half's own position.
                        if (TextUtils.isEmpty(result)) {
                            MakeupLookSettings.LookPatternSetting pattern;
                            if (this.subType == ItemSubType.HIGHLIGHT) {
                                pattern = this.dataCenter.getFaceContourSetting();
                            } else {
                                pattern = this.dataCenter.getContourSetting();
                            }
                            if (pattern != null && pattern.getColors().size() >= 2) {
                                int position = (this.subType == ItemSubType.HIGHLIGHT ? TemplateConsts.PatternPosition.HIGHLIGHT
                                        : TemplateConsts.PatternPosition.CONTOUR).getPosition();
                                List<String> paletteIds = PanelDataCenter.getPaletteIdsForColors(pattern.getPaletteId(), Collections.singletonList(position));
                                if (!CollectionUtils.isEmpty(paletteIds) && paletteIds.contains(String.valueOf(pattern.getIdx()))) {
                                    result = String.valueOf(pattern.getIdx());
                                }
                            }
                        }
                    }
                    break;
                case EYE_SHADOW:
                    if (this.dataCenter != null) {
                        MakeupLookSettings.EyeShadowSetting eyeShadow = this.dataCenter.getEyeShadow();
                        if (eyeShadow != null && eyeShadow.isAvailable()) {
                            // Joins the color-unit names with ", " and compares the result with
                            // every palette entry; the loop does not stop early, so the last equal
                            // entry wins.
                            String joined = Joiner.on(", ").join(Lists.transform(eyeShadow.getColorUnits(), MakeupLookSettings.EyeShadowSetting.ColorUnit::getName));
                            for (String candidate : PanelDataCenter.getPaletteIdsForColors(eyeShadow.getPaletteId(), null)) {
                                if (joined.equals(candidate)) {
                                    result = candidate;
                                }
                            }
                        }
                    }
                    break;
                case HAIR_DYE:
                    if (this.dataCenter != null) {
                        MakeupLookSettings.BaseSetting peltaRel = this.dataCenter.getPeltaRel();
                        // Requires exactly two colors before it reads the palette's first item
                        // name.
                        if (peltaRel != null && peltaRel.isAvailable() && !CollectionUtils.isEmpty(peltaRel.getColors()) && peltaRel.getColors().size() == 2) {
                            List<String> names = PanelDataCenter.getNamesForItem(peltaRel.getPaletteId());
                            if (!CollectionUtils.isEmpty(names)) {
                                result = names.get(0);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            return result;
        }

        @Override
        public String toString() {
            return "Session [mMode=" + this.mode + ", mGeneralColor=" + this.generalColor + ", super={" + super.toString() + "}]";
        }
    }

    /**
     * Setting read from live camera settings for one mode. Most getters answer only while
     * isEnabled2 holds, meaning the mode is active in the live settings or the enabled flag was
     * passed in. isEnabled itself always reports false.
     */
    public static class LiveSetting extends MakeupSetting.ValueSetting<LiveSettings> {
        public final BeautyMode mode;
        /**
         * Mutable: setting it to true makes isEnabled2 hold even when the live settings have the
         * mode inactive.
         */
        public boolean enabled;
        public ItemSubType subType = ItemSubType.NONE;

        @Override
        public String getLabel() {
            return null;
        }

        public LiveSetting(LiveSettings settings, BeautyMode mode, ItemSubType subType, boolean enabled) {
            super(settings);
            this.mode = mode;
            this.subType = subType;
            this.enabled = enabled;
        }

        public final boolean isEnabled2() {
            return this.getPayload().isModeActive(this.mode) || this.enabled;
        }

        @Override
        public String getId() {
            if (this.isEnabled2()) {
                // For FACE_CONTOUR, pickPatternId chooses the id from the highlight/contour
                // payload; other modes use the primary color.
                return this.mode == BeautyMode.FACE_CONTOUR ? this.pickPatternId(this.getPayload().getPayload(this.mode)) : this.getPayload().getPrimaryColor(this.mode);
            } else {
                return null;
            }
        }

        @Override
        public String getTitle() {
            // FACE_CONTOUR looks up metadata per subtype, and other modes use the default SKU. The
            // lookup runs even when the setting is disabled, but the guid is returned only while
            // isEnabled2 holds, and "NO_SKU_ID" otherwise.
            SkuMetadata metadata;
            if (this.mode == BeautyMode.FACE_CONTOUR) {
                metadata = BeautyEffectBuilder.getSkuMetadata(this.mode, this.subType);
            } else {
                metadata = BeautyEffectBuilder.getDefaultSku(this.mode);
            }
            return this.isEnabled2() && metadata != null ? metadata.getSkuGuid() : "NO_SKU_ID";
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isFree() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return null;
        }

        @Override
        public String getSkuGuid() {
            if (this.isEnabled2()) {
                // Mirrors getId: FACE_CONTOUR picks a palette name through pickPaletteId, and
                // other modes use the secondary color.
                return this.mode == BeautyMode.FACE_CONTOUR ? this.pickPaletteId(this.getPayload().getPayload(this.mode)) : this.getPayload().getSecondaryColor(this.mode);
            } else {
                return null;
            }
        }

        @Override
        public String getDescription() {
            return this.isEnabled2() ? this.getPayload().getTertiaryColor(this.mode) : null;
        }

        /**
         * Uses the same matching as SessionSetting.getIconUrl but reads from the live payload,
         * which must be a HighlightContour for FACE_CONTOUR and an ItemSettings for EYE_SHADOW, or
         * the casts throw. It does not check isEnabled2.
         */
        @Override
        public String getIconUrl() {
            String result = null;
            switch (this.mode) {
                case FACE_CONTOUR: {
                    HighlightContour highlightContour = (HighlightContour) this.getPayload().getPayload(this.mode);
                    if (highlightContour != null) {
                        if (highlightContour.getHighlight() != null && highlightContour.getContour() != null) {
                            String highlightName = highlightContour.getHighlight().getItemName();
                            String contourName = highlightContour.getContour().getItemName();
                            if (!TextUtils.isEmpty(highlightName) && !TextUtils.isEmpty(contourName) && highlightName.equals(contourName)
                                    && highlightContour.getHighlight().getColors().size() >= 2) {
                                List<String> paletteIds = PanelDataCenter.getPaletteIdsForColors(highlightName,
                                        Collections.singletonList(TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR,
                                        TemplateConsts.PatternPosition.HIGHLIGHT)));
                                if (!CollectionUtils.isEmpty(paletteIds) && paletteIds.contains(highlightContour.getHighlight().getIndex() + ", " + highlightContour.getContour().getIndex())) {
                                    result = highlightContour.getHighlight().getIndex() + ", " + highlightContour.getContour().getIndex();
                                }
                            }
                        }
                        // This single-half fallback needs only one color, where the session
                        // version needs two; any subType other than HIGHLIGHT reads the contour
                        // config.
                        if (TextUtils.isEmpty(result)) {
                            HighlightContour.ItemConfig config;
                            if (this.subType == ItemSubType.HIGHLIGHT) {
                                config = highlightContour.getHighlight();
                            } else {
                                config = highlightContour.getContour();
                            }
                            if (config != null && config.getColors().size() >= 1) {
                                int position = (this.subType == ItemSubType.HIGHLIGHT ? TemplateConsts.PatternPosition.HIGHLIGHT
                                        : TemplateConsts.PatternPosition.CONTOUR).getPosition();
                                List<String> paletteIds = PanelDataCenter.getPaletteIdsForColors(config.getItemName(), Collections.singletonList(position));
                                if (!CollectionUtils.isEmpty(paletteIds) && paletteIds.contains(String.valueOf(config.getIndex()))) {
                                    result = String.valueOf(config.getIndex());
                                }
                            }
                        }
                    }
                    break;
                }
                case EYE_SHADOW: {
                    ItemSettings itemSettings = (ItemSettings) this.getPayload().getPayload(this.mode);
                    if (itemSettings != null) {
                        List<ItemSettings.ItemSetting> settings = itemSettings.getSettings();
                        if (!CollectionUtils.isEmpty(settings)) {
                            // The key joins the indices of every item setting, while the palette
                            // comes from the first setting's path; the last equal entry wins.
                            String joined = Joiner.on(", ").join(Lists.transform(settings, ItemSettings.ItemSetting::getIndex));
                            for (String candidate : PanelDataCenter.getPaletteIdsForColors(settings.get(0).getPath(), null)) {
                                if (joined.equals(candidate)) {
                                    result = candidate;
                                }
                            }
                        }
                    }
                    break;
                }
                case HAIR_DYE: {
                    // Uses the secondary color as the palette id, matching what getSkuGuid returns
                    // for non-contour modes.
                    List<String> names = PanelDataCenter.getNamesForItem(this.getPayload().getSecondaryColor(this.mode));
                    if (!CollectionUtils.isEmpty(names)) {
                        result = names.get(0);
                    }
                    break;
                }
                default:
                    break;
            }

            return result;
        }

        @Override
        public BeautyMode getType() {
            return this.mode;
        }

        @Override
        public String getCategoryName() {
            return null;
        }

        /**
         * Chooses a palette name from a HighlightContour payload. When both names are non-empty
         * and equal, that shared name wins whatever the subtype; otherwise the side named by
         * subType is returned if it is non-empty. For highlight "A" and contour "B", HIGHLIGHT
         * gives "A", CONTOUR gives "B" and NONE gives null, and a null payload also gives null.
         */
        public final String pickPaletteId(Object payload) {
            HighlightContour highlightContour = (HighlightContour) payload;
            if (highlightContour != null) {
                String highlight = null;
                String contour = null;
                if (highlightContour.getHighlight() != null) {
                    highlight = highlightContour.getHighlight().getItemName();
                }

                if (highlightContour.getContour() != null) {
                    contour = highlightContour.getContour().getItemName();
                }

                if (!StringUtils2.isEmpty(highlight) && !TextUtils.isEmpty(contour)) {
                    if (highlight.equals(contour)) {
                        return highlight;
                    }

                    // Reached only when the two names differ, so subType alone decides.
                    if (this.subType == ItemSubType.HIGHLIGHT && !TextUtils.isEmpty(highlight)) {
                        return highlight;
                    }

                    if (this.subType == ItemSubType.CONTOUR && !TextUtils.isEmpty(contour)) {
                        return contour;
                    }
                } else {
                    if (this.subType == ItemSubType.HIGHLIGHT && !TextUtils.isEmpty(highlight)) {
                        return highlight;
                    }

                    if (this.subType == ItemSubType.CONTOUR && !TextUtils.isEmpty(contour)) {
                        return contour;
                    }
                }
            }

            return null;
        }

        /**
         * Uses the same selection as pickPaletteId but over item ids, so getId and getSkuGuid pick
         * from the same half.
         */
        public final String pickPatternId(Object payload) {
            HighlightContour highlightContour = (HighlightContour) payload;
            if (highlightContour != null) {
                String highlight = null;
                String contour = null;
                if (highlightContour.getHighlight() != null) {
                    highlight = highlightContour.getHighlight().getItemId();
                }

                if (highlightContour.getContour() != null) {
                    contour = highlightContour.getContour().getItemId();
                }

                if (!StringUtils2.isEmpty(highlight) && !TextUtils.isEmpty(contour)) {
                    if (highlight.equals(contour)) {
                        return highlight;
                    }

                    if (this.subType == ItemSubType.HIGHLIGHT && !TextUtils.isEmpty(highlight)) {
                        return highlight;
                    }

                    if (this.subType == ItemSubType.CONTOUR && !TextUtils.isEmpty(contour)) {
                        return contour;
                    }
                } else {
                    if (this.subType == ItemSubType.HIGHLIGHT && !TextUtils.isEmpty(highlight)) {
                        return highlight;
                    }

                    if (this.subType == ItemSubType.CONTOUR && !TextUtils.isEmpty(contour)) {
                        return contour;
                    }
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return "LiveSetting [mMode=" + this.mode + ", super={" + super.toString() + "}]";
        }
    }

    /**
     * Setting read from a download-use template, with the fixed title "Perfect". Its thumbnail,
     * label and category slots carry the effect pack, effect item and background guids, the same
     * slots SessionSetting uses for those guids.
     */
    public static class DownloadUseSetting extends MakeupSetting.ValueSetting<DownloadUseUtils.UseTemplate> {
        public DownloadUseSetting(DownloadUseUtils.UseTemplate template) {
            super(template);
        }

        @Override
        public String getId() {
            return this.source.getPatternGuid();
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public String getTitle() {
            return "Perfect";
        }

        @Override
        public boolean isFree() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return this.source.effectPackGuid;
        }

        @Override
        public String getSkuGuid() {
            return this.source.getPaletteGuid();
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public BeautyMode getType() {
            return this.source.beautyMode;
        }

        @Override
        public String getCategoryName() {
            return this.source.backgroundGuid;
        }

        @Override
        public String getIconUrl() {
            return null;
        }

        @Override
        public String getLabel() {
            return this.source.effectItemGuid;
        }

        @Override
        public String toString() {
            return "DownloadUse [" + super.toString() + "]";
        }
    }
}
