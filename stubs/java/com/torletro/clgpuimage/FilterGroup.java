package com.torletro.clgpuimage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the CLGPUImage renderer library's filter group (GPUImage's filter group under the
 * library's name; the library is not served). There is no GL: the group keeps its filters in
 * order and passes the life cycle (init, output size, destroy) on to the ones that are filters of
 * this library; other filter objects (the makeup live filter) are only kept.
 */
public class FilterGroup extends EffectFilter {

    private final List<Object> filters = new ArrayList<>();

    public FilterGroup() {
    }

    public void addFilter(Object filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<Object> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    void clearFilters() {
        filters.clear();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (Object filter : filters) {
            if (filter instanceof EffectFilter) {
                ((EffectFilter) filter).init();
            }
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (Object filter : filters) {
            if (filter instanceof EffectFilter) {
                ((EffectFilter) filter).onOutputSizeChanged(width, height);
            }
        }
    }

    @Override
    public void onDestroy() {
        for (Object filter : filters) {
            if (filter instanceof EffectFilter) {
                ((EffectFilter) filter).destroy();
            }
        }
        super.onDestroy();
    }
}
