/*
 * Describes a filter by a name, an enabled flag, a filter type and an effect mode. All four fields
 * are final, so copy just builds a new instance that shares the same references.
 */
package filter.params;

import com.torletro.clgpuimage.IBeautyFilter2;

public class FilterConfig implements Copyable {

    public final String name;
    public final boolean enabled;
    public final IBeautyFilter2.FilterType filterType;
    public final IBeautyFilter2.EffectMode effectMode;

    /**
     * Defaults to no name, disabled, and a null type and mode.
     */
    public FilterConfig() {
        this(null, false, null);
    }

    /**
     * Leaves the effect mode null.
     */
    public FilterConfig(String name, boolean enabled, IBeautyFilter2.FilterType filterType) {
        this(name, enabled, filterType, null);
    }

    public FilterConfig(String name, boolean enabled, IBeautyFilter2.FilterType filterType, IBeautyFilter2.EffectMode effectMode) {
        this.name = name;
        this.enabled = enabled;
        this.filterType = filterType;
        this.effectMode = effectMode;
    }

    public IBeautyFilter2.EffectMode getEffectMode() {
        return effectMode;
    }

    @Override
    public Copyable copy() {
        return new FilterConfig(name, enabled, filterType, effectMode);
    }
}
