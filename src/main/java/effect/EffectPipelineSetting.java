package effect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.EffectFilter;
import com.pf.common.gson.Gsonlizable;

/**
 * The GL effect (an effect pack's item) a photo edit applies, next to the background mask. It is
 * kept in the edit state and in export settings (as JSON); the filter that draws it is made on
 * demand, once for the preview, and anew for each export render.
 */
@Gsonlizable
public class EffectPipelineSetting {

    private String effectGuid;
    private String packGuid;

    private transient EffectFilter previewFilter;

    public EffectPipelineSetting() {}

    public EffectPipelineSetting(@NonNull EffectPipelineSetting other) {
        // The preview filter holds GL state of the other setting's renderer, so it is not shared.
        this.effectGuid = other.effectGuid;
        this.packGuid = other.packGuid;
    }

    public boolean hasEffect() {
        return effectGuid != null && !effectGuid.isEmpty();
    }

    /**
     * A new filter for the effect, or null without one. With forRender the caller owns it and
     * destroys it after the render; otherwise it is the preview filter this setting keeps.
     */
    @Nullable
    public EffectFilter createFilter(boolean forRender) {
        if (!hasEffect()) {
            return null;
        }
        EffectFilter filter = new EffectFilter();
        if (!forRender) {
            if (previewFilter != null) {
                previewFilter.destroy();
            }
            previewFilter = filter;
        }
        return filter;
    }

    /** The kept preview filter, made once; with recreate a new one replaces it. Null without an effect. */
    @Nullable
    public EffectFilter getFilter(boolean recreate) {
        if (!hasEffect()) {
            previewFilter = null;
            return null;
        }
        if (previewFilter == null || recreate) {
            createFilter(false);
        }
        return previewFilter;
    }
}
