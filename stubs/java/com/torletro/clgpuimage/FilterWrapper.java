package com.torletro.clgpuimage;

/**
 * Stand-in for the CLGPUImage library's single-filter wrapper: a filter group holding exactly the
 * one filter last given to wrap, so a subclass can watch that filter's output size.
 */
public class FilterWrapper extends FilterGroup {

    public FilterWrapper() {
    }

    public void wrap(Object filter) {
        clearFilters();
        addFilter(filter);
    }
}
