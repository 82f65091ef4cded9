/*
 * Parses one template record from a JSON object into typed fields and turns it back into database
 * values. The constructor requires tid, guid and type, reads the rest leniently, and demands
 * collage type and layout only for collage records. The source JSON object is kept, so rows store
 * it verbatim and queryMetadata can rebuild the object from it.
 */
package quavirio;

import android.content.ContentValues;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType;

import com.pf.common.utility.Log;

import java.net.URI;
import java.util.Locale;

import org.json.JSONObject;

public class QuaviRioMetadata {
    /**
     * Source object, written whole to the JsonString column by both value builders.
     */
    public final JSONObject json;

    public final long templateId;
    public final String guid;
    public final boolean freeTry;

    public final CategoryType category;
    public final long lastModified;
    public final String name;
    public URI thumbnailUri;
    public URI downloadUri;
    public int downloadFileSize;
    public String subType;

    public CollageType collageType;
    public CollageLayoutType collageLayout;

    /**
     * Comes from the constructor flag and is stored as IsNew. The one-argument constructor marks
     * records as new.
     */
    public boolean isNew;
    public boolean needsSync;

    public int getDownloadFileSize() {
        return downloadFileSize;
    }

    public URI getDownloadUri() {
        return downloadUri;
    }

    public boolean isFreeTry() {
        return freeTry;
    }

    public String getGuid() {
        return guid;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getSubType() { return subType; }

    public URI getThumbnailUri() {
        return thumbnailUri;
    }

    public long getTemplateId() {
        return templateId;
    }

    public QuaviRioMetadata(JSONObject json) throws Exception {
        this(json, true);
    }

    public QuaviRioMetadata(JSONObject json, boolean newlyInserted) throws Exception {
        this.json = json;
        // A missing tid or guid throws, so construction fails.
        this.templateId = json.getLong("tid");
        this.guid = json.getString("guid");

        this.isNew = newlyInserted;
        this.needsSync = false;

        if (json.has("lastModified")) {
            // lastModified arrives as a string, for example "42" parses to 42. A non-numeric value
            // throws, and an absent key gives -1.
            this.lastModified = Long.parseLong(json.getString("lastModified"));
        } else {
            this.lastModified = -1;
        }

        // The type name is upper-cased with a fixed locale, so "collages" maps to COLLAGES on any
        // device. An unknown name throws.
        this.category = CategoryType.valueOf(json.getString("type").toUpperCase(Locale.US));
        this.name = json.optString("name");

        String thumbnailUriString = json.optString("thumbnail");
        try {
            // optString gives an empty string for an absent key, so missing and malformed links
            // both end as null instead of failing construction.
            this.thumbnailUri = !TextUtils.isEmpty(thumbnailUriString) ? URI.create(thumbnailUriString) : null;
        } catch (Exception e) {
            Log.error("QuaviRioMetadata", "Failed to create URI: " + thumbnailUriString);
            this.thumbnailUri = null;
        }

        String downloadUriString = json.optString("downloadurl");
        try {
            this.downloadUri = !TextUtils.isEmpty(downloadUriString) ? URI.create(downloadUriString) : null;
        } catch (Exception e) {
            Log.error("QuaviRioMetadata", "Failed to create URI: " + downloadUriString);
            this.downloadUri = null;
        }

        try {
            // A missing or non-integer size leaves the field at 0.
            this.downloadFileSize = json.getInt("downloadFileSize");
        } catch (Exception e) {
            // NOP
        }

        try {
            this.subType = json.optString("subType");
        } catch (Exception e) {
            // NOP
        }

        this.freeTry = json.optBoolean("freeTry", false);

        // Non-collage records get NONE for both collage fields. The early return compiles because
        // every final field is already assigned.
        if (category != CategoryType.COLLAGES) {
            this.collageType = CollageType.NONE;
            this.collageLayout = CollageLayoutType.NONE;
            return;
        }

        try {
            this.collageType = CollageType.valueOf(json.getString("collagetype").toUpperCase(Locale.US));
            this.collageLayout = CollageLayoutType.valueOf(json.getString("collagelayout").toUpperCase(Locale.US));
        } catch (Exception e) {
            Log.error("QuaviRioMetadata", "Can NOT parse collagetype or collagelayout");
            // Rethrown, so a collage record without a valid type and layout can't be built.
            throw e;
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Tid", getTemplateId());
        values.put("JsonString", json.toString());
        values.put("IsNew", isNew);
        values.put("Guid", getGuid());
        return values;
    }

    public ContentValues toUpdateValues() {
        ContentValues values = new ContentValues();
        // Only the JSON is written on update, so the row's Tid, Guid and IsNew stay as they were.
        values.put("JsonString", json.toString());
        return values;
    }
}
