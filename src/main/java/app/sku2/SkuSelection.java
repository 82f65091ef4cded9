/*
 * Identifies a chosen SKU vendor and decides which metadata rows belong to it. Every comparison
 * branches on whether a consultation brand id is set. With a brand id, identity is id, name and
 * code, and metadata is matched by source customer id, or by customer id when either code is
 * empty. Without one, the name alone decides. equals and hashCode follow the same switch, so the
 * preference's value at call time sets both results.
 */
package app.sku2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import app.util.StringUtils2;

public class SkuSelection {

    /**
     * Fallback selection with id -1 and an empty code and localized name; its name comes from a
     * string resource when the class loads.
     */
    public static final SkuSelection DEFAULT = new SkuSelection(
            Globals.getInstance().getString(R.string.common_perfect_style),
            -1,
            "",
            "");

    public SkuSelection(final String name, final long id, final String code, final String localizedName) {
        this.name = name;
        this.id = id;
        this.code = code;
        this.localizedName = localizedName;
    }

    public final String name;
    public final long id;
    public final String code;
    public final String localizedName;

    public String getDisplayName() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId())
            return TextUtils.isEmpty(localizedName) ? name : localizedName;
        return name;
    }

    // check if metadata matches this selection
    public boolean matches(@NonNull final SkuMetadata metadata) {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            final String srcCustomerId = metadata.getSourceCustomerId();
            if (StringUtils2.isEmpty(code) || StringUtils2.isEmpty(srcCustomerId)) {
                // if no source:customer_id, fall back to compare customer_id
                return metadata.getCustomerId() == id;
            }
            return TextUtils.equals(srcCustomerId, code);
        }

        // An empty name never matches, even against an empty effective vendor.
        return !StringUtils2.isEmpty(name) && name.equals(metadata.getEffectiveVendor());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SkuSelection that = (SkuSelection) o;

        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            if (id != that.id)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null)
                return false;
            return code != null ? code.equals(that.code) : that.code == null;
        }

        return TextUtils.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // Folds the 64-bit id into 32 bits by XOR of its two halves, as Long.hashCode does,
            // then mixes in name and code with the factor 31.
            int result = (int) (id ^ (id >>> 32));
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return 31 * result + (code != null ? code.hashCode() : 0);
        }

        return name != null ? name.hashCode() : 0;
    }

    /**
     * Maps vendor to name, customer id to id, source customer id to code and source vendor to
     * localizedName. As a result, matches() on the same metadata is true in brand mode, and
     * otherwise true whenever the vendor is non-empty.
     */
    public SkuSelection(SkuMetadata metadata) {
        this(metadata.getEffectiveVendor(),
                metadata.getCustomerId(),
                metadata.getSourceCustomerId(),
                metadata.getSourceVendor());
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getLocalizedName() {
        return localizedName;
    }
}
