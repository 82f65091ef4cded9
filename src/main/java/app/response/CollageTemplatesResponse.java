/*
 * Gson data classes for a collage template listing. The response holds a list of CollageTemplate
 * records whose raw string fields are turned into enum types on demand by their getters, and
 * toJson serializes one record back through the shared Gson instance from GsonBaseResponse. The
 * reply status comes from that base class.
 */
package app.response;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType;

import com.pf.common.gson.Gsonlizable;

import java.util.List;
import java.util.Locale;

@Gsonlizable
public class CollageTemplatesResponse extends GsonBaseResponse {
    /**
     * Nested info object; Gson fills its fields by matching JSON keys to these names.
     */
    @Gsonlizable
    public static class TemplateInfo {
        public int source_amount;
        public int version;
    }

    @Gsonlizable
    public static class CollageTemplate {
        public CategoryType getCategoryType() {
            // Upper-cases with Locale.US before valueOf, so a lowercase name matches its
            // upper-case constant. A null type gives null, but a string naming no CategoryType
            // constant throws IllegalArgumentException.
            return this.type != null ? CategoryType.valueOf(this.type.toUpperCase(Locale.US)) : null;
        }

        public CollageLayoutType getCollageLayout() {
            // Compares case-insensitively against each constant's toString in turn; any other
            // value, including null, yields NONE instead of throwing.
            if (CollageLayoutType.PORTRAIT.toString().equalsIgnoreCase(this.collagelayout)) {
                return CollageLayoutType.PORTRAIT;
            }
            if (CollageLayoutType.LANDSCAPE.toString().equalsIgnoreCase(this.collagelayout)) {
                return CollageLayoutType.LANDSCAPE;
            }
            if (CollageLayoutType.OVERLAY.toString().equalsIgnoreCase(this.collagelayout)) {
                return CollageLayoutType.OVERLAY;
            }
            if (CollageLayoutType.STICKER.toString().equalsIgnoreCase(this.collagelayout)) {
                return CollageLayoutType.STICKER;
            }

            return CollageLayoutType.NONE;
        }

        public CollageType getCollageType() {
            // Same lookup as the layout getter: CLASSIC or MODERN by case-insensitive toString
            // match, and NONE for anything else or null.
            if (CollageType.CLASSIC.toString().equalsIgnoreCase(this.collagetype)) {
                return CollageType.CLASSIC;
            }
            if (CollageType.MODERN.toString().equalsIgnoreCase(this.collagetype)) {
                return CollageType.MODERN;
            }

            return CollageType.NONE;
        }

        public String toJson() {
            // Uses the static Gson from GsonBaseResponse, so output keys match the public field
            // names below.
            return gson.toJson(this);
        }

        public boolean freeTry;
        public String purchaseId;
        public String guid;
        public String name;
        public String collagetype;
        public String publishdate;
        public String type;
        public String collagelayout;
        public TemplateInfo info;
        public List<Object> items;
        public long lastModified;
        public long tid;
        public String thumbnail;
        public String downloadurl;
        public int frameNum;
        public boolean isPreDownload;
        public String downloadchecksum;
        public int downloadFileSize;
        public String usage_type;
        public String promotionEndDate;
        public String expiredDate;
        public List<String> support_type;
        public String subType;
    }

    /**
     * Filled by Gson from the "templates" key and left null when that key is absent.
     */
    public List<CollageTemplate> templates;
}
