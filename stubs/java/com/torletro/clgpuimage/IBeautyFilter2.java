package com.torletro.clgpuimage;

/**
 * Stand-in for the CLGPUImage library's beauty filter interface (not served). No GL: a filter
 * implementing it only keeps the strength it is given (0-100).
 */
public interface IBeautyFilter2 {

    /** Kind of beauty filter a photo-edit filter config asks for. */
    enum FilterType {
        NONE, SMOOTH, WHITEN, SHARPEN
    }

    /** Colour effect of the effect packs; the pack metadata names one by its constant name. */
    enum EffectMode {
        NONE,
        // the built-in packs' effects (app.effects.EffectPackHelper)
        PORTRAIT_CANDY, PORTRAIT_AESTHETIC, PORTRAIT_GENTLE, PORTRAIT_COOL, PORTRAIT_RETRO,
        PORTRAIT_FOREST, PORTRAIT_FRESH, PORTRAIT_ELEGANT, PORTRAIT_SOFTLIGHT, PORTRAIT_VINTAGE,
        PORTRAIT_BLACK_WHITE, PORTRAIT_RED, PORTRAIT_WARM, PORTRAIT_LIGHT, FOOD_CAKE, FOOD_FLAVORFUL,
        FOOD_TEMPTING, FOOD_PAST, FOOD_REDSCALE, FOOD_SMOKED, FOOD_DIVINE, FOOD_FEAST, FOOD_TEATIME,
        FOOD_HAZEL, FOOD_CUISINE, FOOD_SAVORY, SCENERY_FILM, SCENERY_LONDON, SCENERY_SPRING,
        SCENERY_AUTUMN, SCENERY_ZEPHYR, SCENERY_PROCESS, SCENERY_TINTED, SCENERY_CRYSTAL,
        SCENERY_VERDANT, SCENERY_ANCIENT, SCENERY_DAWN, SCENERY_DUSK, ARTISTIC_ORCHID, ARTISTIC_NEWAGE,
        ARTISTIC_CRESCENT, ARTISTIC_GLOOM, ARTISTIC_HIPPIE, ARTISTIC_COFFEE, ARTISTIC_NOSTALGIA,
        ARTISTIC_MODERN, ARTISTIC_MATRIX, ARTISTIC_MEMORY, ARTISTIC_NOIR, ARTISTIC_OCHRE
    }

    void setStrength(float strength);
}
