/*
 * Builds and logs "YMK_Skin_Diary" events. A SkinDiaryBuilder starts its map with "ver" 6 and the
 * account's country code and adds an operation when one is given. Chained with... calls add
 * further keys, and send() passes the map to the event constructor, which merges it as session
 * params before logging. Page links skin score types to page names. serializeVendorCustomers
 * flattens a brand-count map into a single string for "vendor_customer".
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import skincare.BrandCount;

public class YMKSkinDiary extends FlurryEvent {
    public static class SkinDiaryBuilder {
        public final Map<String, String> params = new HashMap<>();

        public SkinDiaryBuilder() {
            params.put("ver", "6");
            params.put("app_country", AccountManager.getCountryCode());
        }

        public SkinDiaryBuilder(@NonNull final String operation) {
            // Delegating to this() first puts "ver" and "app_country" in the map before
            // "operation" is added.
            this();
            params.put("operation", operation);
        }

        public SkinDiaryBuilder withAcneRingShow(final boolean show) {
            params.put("acne_ring_show", yesNo(show));
            return this;
        }

        public SkinDiaryBuilder withBrand(@NonNull final String brand) {
            params.put("brand", brand);
            return this;
        }

        /**
         * Writes the same "brand" key as withBrand, so whichever of the two is called last wins.
         */
        public SkinDiaryBuilder withBrandId(@NonNull final String brandId) {
            return withBrand(brandId);
        }

        public SkinDiaryBuilder withBrandCounts(@Nullable final Map<String, BrandCount> brandCounts) {
            // Another name for withVendorCustomers; both produce the "vendor_customer" key.
            return withVendorCustomers(brandCounts);
        }

        public SkinDiaryBuilder withPage(@NonNull final Page page) {
            // Stores the page's lowercase name, e.g. SPOTS becomes "spots".
            params.put("page", Page.getName(page));
            return this;
        }

        public SkinDiaryBuilder withProductId(@NonNull final String productId) {
            params.put("product_id", productId);
            return this;
        }

        public SkinDiaryBuilder withRoutineId(@NonNull final String routineId) {
            params.put("routine_id", routineId);
            return this;
        }

        public SkinDiaryBuilder withShopCartShow(final boolean show) {
            params.put("shop_cart_show", show ? "yes" : "no");
            return this;
        }

        public SkinDiaryBuilder withTookAcnePhotos(final boolean result) {
            params.put("took_acne_photos", yesNo(result));
            return this;
        }

        public SkinDiaryBuilder withNumItem(final int count) {
            // Example: a count of 5 is stored as "5".
            params.put("num_item", String.valueOf(count));
            return this;
        }

        /**
         * @param isViewPast true if user view past routine record, false otherwise.
         */
        public SkinDiaryBuilder withViewPast(final boolean isViewPast) {
            // Uses literal "yes"/"no" strings, as withShopCartShow does, rather than yesNo.
            params.put("view_past", isViewPast ? "yes" : "no");
            return this;
        }

        public void send() {
            new YMKSkinDiary(params).logSync();
        }

        public SkinDiaryBuilder withVendorCustomers(@Nullable final Map<String, BrandCount> vendorCustomers) {
            // A null or empty map serializes to "", and the check below then leaves
            // "vendor_customer" out rather than storing an empty value.
            final String valueString = serializeVendorCustomers(vendorCustomers);
            if (!TextUtils.isEmpty(valueString)) {
                params.put("vendor_customer", valueString);
            }
            return this;
        }
    }

    public enum Page {
        ALL ("all", SkinCareDaily.Score.ALL),
        SPOTS ("spots", SkinCareDaily.Score.SPOT),
        WRINKLES ("wrinkles", SkinCareDaily.Score.WRINKLE),
        TEXTURE ("texture", SkinCareDaily.Score.TEXTURE),
        DARK_CIRCLE ("dark_circle", SkinCareDaily.Score.DARK_CIRCLE),
        ACNE ("acne", SkinCareDaily.Score.ACNE),
        ;

        private final String name;
        private final SkinCareDaily.Score score;

        Page(@NonNull final String name, @NonNull final SkinCareDaily.Score score) {
            this.name = name;
            this.score = score;
        }

        @NonNull
        public static Page fromScore(@NonNull final SkinCareDaily.Score targetScore) {
            // Linear search over the six pages. For example, Score.ACNE gives ACNE, and a score
            // that no page is bound to falls back to ALL.
            for (Page page : values()) {
                if (page.score == targetScore) {
                    return page;
                }
            }
            return ALL;
        }

        @NonNull
        public static String getName(final Page page) {
            return page.name;
        }
    }

    @VisibleForTesting
    @NonNull
    public static String serializeVendorCustomers(@Nullable final Map<String, BrandCount> vendorCustomers) {
        // Example: an entry "b1" with name "Brand" and count 2, plus an entry "b2" mapped to null,
        // gives "Brand^b1:2, ^b2:". Entries follow the map's key iteration order, which a HashMap
        // does not fix.
        final StringBuilder builder = new StringBuilder();
        // Entries "name^id:count", joined by ", "
        if (vendorCustomers != null) {
            for (String id : vendorCustomers.keySet()) {
                BrandCount bc = vendorCustomers.get(id);
                // A separator goes before every entry except the first, so there is no leading or
                // trailing ", ".
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder
                        .append(bc != null ? bc.getName() : "")
                        .append("^")
                        .append(id)
                        .append(":")
                        .append(bc != null ? bc.getCount() : "")
                ;
            }
        }
        return builder.toString();
    }

    public static SkinDiaryBuilder builder(@NonNull final String operation) {
        // A null or empty operation picks the no-argument constructor, so the event carries no
        // "operation" key at all.
        return TextUtils.isEmpty(operation) ? new SkinDiaryBuilder() : new SkinDiaryBuilder(operation);
    }

    public YMKSkinDiary(@NonNull final Map<String, String> data) {
        super("YMK_Skin_Diary");
        // The builder's params map itself is handed in, not a copy.
        mergeSessionParams(data);
    }
}
