/*
 * Immutable name and count pair, with a helper that tallies brand occurrences in a map keyed by
 * brand id.
 */
package skincare;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 記錄個品牌的使用次數
 */
public class BrandCount {
    public final String name;
    public final int count;

    public BrandCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    /**
     * 統計單一品牌的出現次數
     *
     * @param allBrand 流水記錄
     * @param brand    新的品牌記錄, id為空時不做處理
     */
    public static void tally(@NonNull Map<String, BrandCount> allBrand, Brand brand) {
        // 跳過id為空的品牌
        if (brand.getId().isEmpty()) {
            return;
        }
        // brand must not be null, since getId is called on it above.
        String brandId = brand.getId();
        BrandCount brandCount = allBrand.get(brandId);
        // Entries are immutable, so each hit replaces the entry and keeps the first name stored;
        // e.g. tallying b1 twice gives count 2 with the name from the first call.
        if (brandCount != null) {
            allBrand.put(brandId, new BrandCount(brandCount.getName(), brandCount.getCount() + 1));
        } else {
            allBrand.put(brandId, new BrandCount(brand.getName(), 1));
        }
    }
}
