/*
 * Carries the options for filtering SKUs. Callers fill a SkuFilterSettingBuilder through its
 * chained setters or public fields, then call build(), which copies each field into the final
 * fields of a new SkuFilterSetting. The builder starts with an empty type, empty collections and
 * false flags. Its type and collection setters ignore null, so a setter never puts a null into the
 * builder.
 */
package app.sku;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class SkuFilterSetting {

    public final String type;
    public final Collection<ItemSubType> subtypes;
    public final Collection<String> whiteList;
    public final Collection<SupportedMode> skuSupportedMode;
    public final boolean useOnlyWhiteListSkus;
    public final boolean showMakeupCollectionSku;
    public final boolean ignoreDeletedFlag;

    /**
     * Maps the lip-art feature type string to the lipstick one. Any other value, including null,
     * passes through unchanged.
     */
    public final String mapLipArtType(String type) {
        if (TextUtils.equals(type, BeautyMode.LIP_ART.getFeatureType().toString())) {
            return BeautyMode.LIP_STICK.getFeatureType().toString();
        }
        return type;
    }

    public SkuFilterSetting(SkuFilterSettingBuilder builder) {
        // The type is normalized here, so a builder type equal to LIP_ART's feature type string is
        // stored as LIP_STICK's.
        type = mapLipArtType(builder.type);
        // Collections are stored by reference, not copied, so later changes to a collection passed
        // to the builder show up in this setting.
        subtypes = builder.subtypes;
        whiteList = builder.whiteList;
        skuSupportedMode = builder.skuSupportedMode;
        useOnlyWhiteListSkus = builder.useOnlyWhiteListSkus;
        showMakeupCollectionSku = builder.showMakeupCollectionSku;
        ignoreDeletedFlag = builder.ignoreDeletedFlag;
    }

    @NotNull
    @Override
    public String toString() {
        return "SkuFilterSetting "
                + "type " + type + " "
                + "subtypes " + subtypes + " "
                + "whiteList " + whiteList + " "
                + "skuSupportedMode " + skuSupportedMode + " "
                + "useOnlyWhiteListSkus " + useOnlyWhiteListSkus + " "
                + "showMakeupCollectionSku " + showMakeupCollectionSku + " "
                + "ignoreDeletedFlag " + ignoreDeletedFlag;
    }

    public static final class SkuFilterSettingBuilder {
        public String type = "";
        public Collection<String> whiteList = Collections.emptySet();
        public Collection<ItemSubType> subtypes = Collections.emptySet();
        public Collection<SupportedMode> skuSupportedMode = Collections.emptySet();
        public boolean useOnlyWhiteListSkus;
        public boolean showMakeupCollectionSku;
        /**
         * This flag has no setter and is set through the public field before build().
         */
        public boolean ignoreDeletedFlag;

        /**
         * Each call makes a new setting, so one builder can produce several.
         */
        public SkuFilterSetting build() {
            return new SkuFilterSetting(this);
        }

        public SkuFilterSettingBuilder setShowMakeupCollectionSku(boolean showMakeupCollectionSku) {
            this.showMakeupCollectionSku = showMakeupCollectionSku;
            return this;
        }

        public SkuFilterSettingBuilder setSubtypes(Collection<ItemSubType> subtypes) {
            // A null argument keeps the current value, which starts as an empty set.
            this.subtypes = subtypes == null ? this.subtypes : subtypes;
            return this;
        }

        public SkuFilterSettingBuilder setSkuSupportedMode(Collection<SupportedMode> skuSupportedMode) {
            this.skuSupportedMode = skuSupportedMode == null ? this.skuSupportedMode : skuSupportedMode;
            return this;
        }

        public SkuFilterSettingBuilder setType(String type) {
            this.type = type == null ? this.type : type;
            return this;
        }

        public SkuFilterSettingBuilder setWhiteList(Collection<String> whiteList) {
            this.whiteList = whiteList == null ? this.whiteList : whiteList;
            return this;
        }

        public SkuFilterSettingBuilder setUseOnlyWhiteListSkus(boolean useOnlyWhiteListSkus) {
            this.useOnlyWhiteListSkus = useOnlyWhiteListSkus;
            return this;
        }
    }
}
