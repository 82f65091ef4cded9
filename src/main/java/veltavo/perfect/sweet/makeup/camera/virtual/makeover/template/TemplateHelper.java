package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The look (template) a camera panel goes back to: the effect the applied look holds for one
 * beauty mode, read from the live settings.
 */
public final class TemplateHelper {

    /** One mode's effect of a look; an empty pattern and palette take the effect off. */
    public static final class Template {
        @NonNull public final BeautyMode mode;
        @Nullable public final ItemSubType subType;
        @NonNull public final String lookGuid;
        @NonNull public final String patternGuid;
        @NonNull public final String paletteGuid;
        @NonNull public final List<YMKPrimitiveData.ColorData> colors;
        /** The advisor of a consultation keeps the SKU answers shown on the panel. */
        public final boolean keepSkuResponses;

        Template(@NonNull BeautyMode mode, @Nullable ItemSubType subType, @NonNull String lookGuid,
                 @Nullable YMKPrimitiveData.Effect effect, boolean keepSkuResponses) {
            this.mode = mode;
            this.subType = subType;
            this.lookGuid = lookGuid;
            this.patternGuid = effect != null && effect.getPatternGuid() != null ? effect.getPatternGuid() : "";
            this.paletteGuid = effect != null && effect.getPaletteGuid() != null ? effect.getPaletteGuid() : "";
            this.colors = effect != null && effect.getColors() != null
                    ? Collections.unmodifiableList(new ArrayList<>(effect.getColors()))
                    : Collections.<YMKPrimitiveData.ColorData>emptyList();
            this.keepSkuResponses = keepSkuResponses;
        }

        /** Whether the look has an effect for the mode. */
        public boolean hasEffect() {
            return !patternGuid.isEmpty() || !paletteGuid.isEmpty() || !colors.isEmpty();
        }
    }

    private TemplateHelper() {
    }

    /** The effect of the mode in the look the live settings are using, or null. */
    @Nullable
    public static YMKPrimitiveData.Effect findEffect(@NonNull LiveSettings settings, @NonNull BeautyMode mode) {
        YMKPrimitiveData.LookData look = settings.getCurrentLook();
        if (look == null || look.getEffects() == null) {
            return null;
        }
        for (YMKPrimitiveData.Effect effect : look.getEffects()) {
            if (effect != null && effect.getBeautyMode() == mode) {
                return effect;
            }
        }
        return null;
    }

    /** The guid of the look that holds an effect for the mode, "" when none does. */
    @NonNull
    public static String getTemplateName(@NonNull LiveSettings settings, @NonNull BeautyMode mode) {
        YMKPrimitiveData.LookData look = settings.getCurrentLook();
        return look != null && findEffect(settings, mode) != null && look.getGuid() != null ? look.getGuid() : "";
    }

    /** The mode's effect of the look in use, to rebuild the panel's effect from. */
    @NonNull
    public static Template buildTemplate(@NonNull LiveSettings settings, @NonNull BeautyMode mode,
                                         @Nullable ItemSubType subType, boolean keepSkuResponses) {
        return new Template(mode, subType, getTemplateName(settings, mode), findEffect(settings, mode), keepSkuResponses);
    }
}
