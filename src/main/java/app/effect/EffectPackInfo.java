/*
 * Describes one installed effect pack: its id, usage type, a supported-types bit mask, date
 * strings, the folder holding its files, a raw UI JSON string and a deleted flag. Instances are
 * made only through EffectPackInfoBuilder, whose build() passes itself to the constructor. The
 * constructor copies the builder's fields and then parses the UI JSON once into parsedUiData. The
 * thumbnail path and the locale name lookup both read that parsed copy, never the raw string.
 */
package app.effect;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import checks.Preconditions2;
import json.GsonHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;

import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.Map;

public final class EffectPackInfo {
    public final String guid;
    public final EffectUsageType usageType;
    /**
     * Treated as a bit mask: EffectPackInfoDao.getBySupportedTypes selects rows whose value shares
     * at least one set bit with the requested mask.
     */
    public final int supportedTypes;
    public final String publishDate;
    public final String promotionEndDate;
    public final String expiredDate;
    public final String rootFolder;
    /**
     * Raw JSON text for the pack's UI; it is kept as is and written back to the database
     * unchanged.
     */
    public final String uiData;
    public final boolean isDeleted;

    /**
     * Parsed from uiData once, in the constructor, so later reads never parse again.
     */
    public final EffectPackUiData parsedUiData;

    /**
     * The no-arg constructor supplies the defaults, an empty thumbnail and an empty name map,
     * which Gson keeps for any key missing from the JSON.
     */
    @Gsonlizable
    public static final class EffectPackUiData {
        public final String thumbnail;
        public final Map<String, String> name;

        public EffectPackUiData() {
            thumbnail = "";
            name = Collections.emptyMap();
        }
    }

    public EffectPackInfo(EffectPackInfoBuilder builder) {
        this.guid = Preconditions2.checkNotNull(builder.guid);
        this.usageType = builder.usageType;
        this.supportedTypes = builder.supportedTypes;
        this.publishDate = builder.publishDate;
        this.promotionEndDate = builder.promotionEndDate;
        this.expiredDate = builder.expiredDate;
        this.rootFolder = Preconditions2.checkNotNull(builder.rootFolder);
        this.uiData = builder.uiData;
        this.isDeleted = builder.isDeleted;
        // Must stay after the uiData assignment, because parseUiData reads this.uiData and would
        // otherwise see null.
        this.parsedUiData = parseUiData();
    }

    @NonNull
    public String getThumbnailPath() {
        // Returns "" when either the folder or the thumbnail name is empty; otherwise it joins the
        // two after IO.ensureTrailingSeparator has processed the folder.
        return TextUtils.isEmpty(rootFolder)
                || TextUtils.isEmpty(parsedUiData.thumbnail)
                ? ""
                : IO.ensureTrailingSeparator(rootFolder) + parsedUiData.thumbnail;
    }

    /**
     * Any Throwable raised while parsing or checking the result is logged and replaced by a
     * default holding an empty thumbnail and no names, so malformed uiData does not make
     * construction fail.
     */
    public final EffectPackUiData parseUiData() {
        try {
            return Preconditions2.checkNotNull(GsonHelper.GSON.fromJson(uiData, EffectPackUiData.class));
        } catch (Throwable e) {
            Log.errorThrowable("EffectPackInfo", "[parseUiData] failed", e);
            return new EffectPackUiData();
        }
    }

    @NonNull
    public LocaleNameResolver getNameResolver() {
        // Builds a new resolver on each call from the parsed name map.
        return new LocaleNameResolver(parsedUiData.name);
    }


    public static EffectPackInfoBuilder builder() {return new EffectPackInfoBuilder();}

    /**
     * Mutable holder with chained setters. Set guid and rootFolder before build(), because the
     * constructor checks both for null.
     */
    public static final class EffectPackInfoBuilder {
        public String guid;
        public EffectUsageType usageType;
        public int supportedTypes;
        public String publishDate;
        public String promotionEndDate;
        public String expiredDate;
        public String rootFolder;
        public String uiData;
        public boolean isDeleted;

        public EffectPackInfoBuilder() {
        }

        public EffectPackInfoBuilder setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public EffectPackInfoBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public EffectPackInfoBuilder setDeleted(boolean deleted) {
            isDeleted = deleted;
            return this;
        }

        public EffectPackInfoBuilder setPromotionEndDate(String promotionEndDate) {
            this.promotionEndDate = promotionEndDate;
            return this;
        }

        public EffectPackInfoBuilder setPublishDate(String publishDate) {
            this.publishDate = publishDate;
            return this;
        }

        public EffectPackInfoBuilder setRootFolder(String rootFolder) {
            this.rootFolder = rootFolder;
            return this;
        }

        public EffectPackInfoBuilder setSupportedTypes(int supportedTypes) {
            this.supportedTypes = supportedTypes;
            return this;
        }

        public EffectPackInfoBuilder setUiData(String uiData) {
            this.uiData = uiData;
            return this;
        }

        public EffectPackInfoBuilder setUsageType(EffectUsageType usageType) {
            this.usageType = usageType;
            return this;
        }

        public EffectPackInfo build() {
            return new EffectPackInfo(this);
        }
    }
}
