/*
 * Models a product record, with type constants that name makeup categories, plus nested Model
 * types for type, category and brand lists, per-item metadata, promotions and ids. The display
 * methods chain: formatTriedCount fills a localized pattern with formatTotalTryCount, which picks
 * a count and hands it to formatCount for K, M or B abbreviation. SkuInfo extends Sku, so it
 * carries the same fields and formatting.
 */
package com.torletro.beautycircle.model;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.network.NetworkProduct;
import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import app.util.ResourceUtils;

import app.resources.StringResources;

@FieldsAreNullableByDefault
public class Sku extends Model {
    public static final String LIPSTICK = "lipstick";
    public static final String BLUSH = "blush";
    public static final String EYE_SHADOW = "eye_shadow";
    public static final String EYE_LINE = "eye_line";
    public static final String MASCARA = "mascara";
    public static final String EYELASHES = "eyelashes";
    public static final String EYE_BROW = "eye_brow";
    public static final String FACE_CONTOUR_PATTERN = "face_contour_pattern";
    public static final String SKIN_TONER = "skin_toner";
    public static final String HAIR_DYE = "hair_dye";
    public long id;
    public Uri imgURL;
    public Uri imgOri;
    public String skuName;
    public String brandName;
    public Long reviewerCount;
    public String tryLink;
    public String detailLink;
    public String exSkuId;
    public Long ratingCount;
    public Date startDate;
    public Date endDate;
    public Long tryCount;
    public Long totalTryCount;

    /**
     * One list shared across all uses of the class; final fixes only the reference, so callers may
     * add and remove tasks, and ArrayList does no locking of its own.
     */
    @NonNull
    public static final Collection<PromisedTask<?, ?, NetworkProduct.ListSkuTypeResult>> pendingTasks = new ArrayList<>();

    public static class Type extends Model {
        public String type;
        public ArrayList<Category> categoryList;
    }

    public static class Category extends Model {
        public String category;
        public ArrayList<Brand> brandList;
    }

    public static class Brand extends Model {
        public String brand;
    }

    public static class MetaData extends Model implements Model.Marker {
        public String skuName;
        public Long cmsId;
        public String skuLongName;
        public String description;
        public String vendor;
        public ArrayList<SkuItem> skuItems;
        public ArrayList<Promotion> promotion;
    }

    public static class SkuItem extends Model {
        public String guid;
        public String nameS;
        public String nameL;
        public Uri imgUrl;
        public Uri infoLink;
        public Uri buyLink;
        public Uri tryLink;
        public Uri storeLink;
        public ArrayList<String> colors; // hex color without leading '#'
        public Uri imgOri;
        public Uri conLink;

        /**
         * Reads only the first color: a null list returns null directly, while an empty list or a
         * value that parseColor rejects is logged and returns null. Example: ["FF0000"] becomes
         * "#FF0000" before parsing, and a null first entry becomes "#null" rather than raising a
         * NullPointerException.
         */
        @Nullable
        public Integer getFirstColor() {
            try {
                if (colors == null) {
                    return null;
                }
                String hexColor = "#" + colors.get(0);
                return ResourceUtils.parseColor(hexColor);
            } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                Log.errorArgs(e);
            }
            return null;
        }
    }

    public static class Promotion extends Model {
        public Uri page;
        public Uri img720;
        public Uri img1080;
    }

    public static class SkuId extends Model {
        public long id;
        public String exSkuId;
    }

    /**
     * Inherits every Sku field and formatting method, adding catalog names, metadata and post
     * details.
     */
    public static class SkuInfo extends Sku {
        public String categoryName;
        public String typeName;
        public String codeName;
        public Uri defaultImg;
        public String locale;
        public MetaData metadata;

        public Long postCount;
        public Long userId;
        public Integer curRating;
        public Long curPostId;
    }

    /**
     * Null gives "0", and counts under 1000 print their digits. Counts under a million divide as
     * longs, so 1500 gives "1K" with no rounding. Larger counts use float with one decimal and US
     * grouping, so 2500000 gives "2.5M". Near a billion, 999999999 converts to float 1.0E9 and
     * prints "1,000.0M".
     */
    public final String formatCount(Long count) {
        return count == null
                ? "0"
                : count < 1000
                ? String.valueOf(count.toString())
                : count < 1000000
                ? (String.valueOf(count / 1000) + "K")
                : count < 1000000000
                ? String.format(Locale.US, "%,.1fM", count / 1000f / 1000f)
                : String.format(Locale.US, "%,.1fB", count / 1000f / 1000f / 1000f);
    }

    /**
     * Falls back to tryCount when totalTryCount is null; if both are null, the result is "0".
     */
    public String formatTotalTryCount() {
        return formatCount(totalTryCount != null ? totalTryCount : tryCount);
    }

    public String formatReviewerCount() {
        return formatCount(reviewerCount);
    }

    /**
     * The resource string is used as the format pattern, so it needs one slot that takes the
     * formatted count string.
     */
    public String formatTriedCount(@NonNull Context context) {
        return String.format(Locale.US, context.getString(StringResources.bc_product_list_tried_count_string), formatTotalTryCount());
    }

    /**
     * Boxes the primitive id, so the result is never null.
     */
    public Long getId() {
        return id;
    }
}
