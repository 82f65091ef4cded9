/*
 * Caches one pattern item and one palette item per SKU, keyed by the SKU GUID taken from the
 * metadata. The getters return the cached group or item, or null when that GUID has no entry.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import java.util.HashMap;
import java.util.Map;

public final class SkuItemCache {

    public final Map<String, CacheEntry> entries = new HashMap<>();

    public SkuUnit2.PaletteItem getColorItem(SkuMetadata metadata) {
        final CacheEntry entry = entries.get(metadata.getSkuGuid());
        return entry != null ? entry.item : null;
    }

    public SkuUnit2.PatternItem getItemGroup(SkuMetadata metadata) {
        final CacheEntry entry = entries.get(metadata.getSkuGuid());
        return entry != null ? entry.group : null;
    }

    public void clear() {
        entries.clear();
    }

    public boolean contains(SkuMetadata metadata) {
        // A GUID stored with a null entry counts as absent, because only the result of get() is
        // checked.
        return entries.get(metadata.getSkuGuid()) != null;
    }

    public void put(SkuMetadata metadata, CacheEntry entry) {
        // Putting under a GUID that is already present replaces its entry.
        entries.put(metadata.getSkuGuid(), entry);
    }

    public static class CacheEntry {
        public SkuUnit2.PatternItem group;
        public SkuUnit2.PaletteItem item;

        public CacheEntry(SkuUnit2.PatternItem group, SkuUnit2.PaletteItem item) {
            this.group = group;
            this.item = item;
        }
    }
}
