/*
 * Immutable brand record holding an id, display name, English name and enabled flag, built either
 * directly or from a server brand entry plus its product info. Null names become empty strings,
 * the id must not be null, and equality and hashing use the id alone. Two sentinel instances stand
 * for no brand and for all brands.
 */
package skincare;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.common.base.Strings;

import app.skincare.BrandList;
import app.skincare.BrandResponse;

import checks.Preconditions2;

/**
 * 每個品牌的資訊
 */
public final class Brand {
    /**
     * Sentinels with fixed ids; ALL_BRANDS reads its localized name from Globals when the class is
     * initialised.
     */
    public static final Brand NULL_BRAND = new Brand("SKIN_CARE_NULL_BRAND_ID", "SKIN_CARE_NULL_BRAND", "", false);
    public static final Brand ALL_BRANDS = new Brand("SKIN_CARE_ALL_BRAND_ID", Globals.getInstance().getString(R.string.all_brands), "", false);

    // 品牌id
    @NonNull
    public final String id;
    // 品牌名稱
    public final String name;
    // 品牌的英文名稱
    public final String englishName;
    public final boolean enabled;

    public Brand(@NonNull String id, String name, String englishName, boolean enabled) {
        // A null id is rejected here, while null names become "" below.
        this.id = Preconditions2.checkNotNull(id);
        this.name = Strings.nullToEmpty(name);
        this.englishName = Strings.nullToEmpty(englishName);
        this.enabled = enabled;
    }

    public Brand(@NonNull BrandList.BrandEntry entry, @NonNull BrandResponse.BrandProducts products) {
        final BrandList.BrandInfo payload = Preconditions2.checkNotNull(entry.getPayload());

        // The payload's id must match the entry's; e.g. entry id "a" with payload id "b" throws
        // IllegalArgumentException naming both ids.
        id = Preconditions2.checkNotNull(payload.getBrandId());
        if (!id.equals(entry.getBrandId())) {
            throw new IllegalArgumentException("Server respond wrong ID. id=" + entry.getBrandId() + ", payloadId=" + id);
        }
        name = Strings.nullToEmpty(payload.getBrandName());
        // englishName is taken from the payload's brand image field.
        englishName = Strings.nullToEmpty(payload.getBrandImage());
        // enabled mirrors whether the product info is marked as default.
        enabled = products.isDefault();
    }

    public static Brand create(@NonNull BrandList.BrandEntry entry, @NonNull BrandResponse.BrandProducts products) {
        return new Brand(entry, products);
    }

    /**
     * 取得品牌id
     *
     * @return brand id
     */
    @NonNull
    public String getId() {
        return id;
    }

    /**
     * 取得品牌的英文名稱
     *
     * @return brand's English name
     */
    @NonNull
    public String getEnglishName() {
        return englishName;
    }

    /**
     * 取得品牌名稱
     *
     * @return 品牌名稱, 可能為""
     */
    @NonNull
    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, so two brands with the same id but different names are equal and
        // hash alike.
        return obj instanceof Brand && id.equals(((Brand) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
