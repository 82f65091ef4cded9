package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import look.download.DownloadLookInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One downloadable makeup item (a look) as the store's item list gives it. The JSON it was read
 * from is kept (toString), so the item cache can store and re-read it.
 *
 * Keys: itemId, guid (required), name, defaultName, description, thumbnail, inplace, image,
 * images [{url, name}], downloadurl, downloadFileSize, version, supportMode ("camera", "photo" or
 * "both"), locked, status, sourceType.
 */
public class MakeupItemMetadata implements DownloadLookInfo {
    private static final String TAG = "MakeupItemMetadata";

    /**
     * The item that stands for "no item"; compared by identity.
     */
    public static final MakeupItemMetadata EMPTY = new MakeupItemMetadata();

    private final JSONObject json;
    private final long id;
    private String guid;
    /** Overrides the JSON's "type" once set (a launcher slot that stands for a whole collection). */
    @Nullable
    private String type;
    private final String name;
    private final String defaultName;
    private final String description;
    private final String thumbnailUrl;
    private final String inplaceUrl;
    private final URI imageUri;
    private final List<URI> imageUris;
    private final List<String> imageNames;
    private final URI downloadUri;
    private final long size;
    private final float version;
    private final boolean camera;
    private final boolean photo;
    private final boolean locked;
    private final int status;
    private final int sourceType;

    private MakeupItemMetadata() {
        json = new JSONObject();
        id = -1;
        guid = "";
        name = "";
        defaultName = "";
        description = "";
        thumbnailUrl = "";
        inplaceUrl = "";
        imageUri = null;
        imageUris = Collections.emptyList();
        imageNames = Collections.emptyList();
        downloadUri = null;
        size = 0;
        version = 0;
        camera = false;
        photo = false;
        locked = false;
        status = 0;
        sourceType = 0;
    }

    /**
     * @throws ParseException when the item has no guid or a URL in it is malformed
     */
    public MakeupItemMetadata(JSONObject json) throws ParseException {
        this.json = json;
        this.guid = json.optString("guid");
        if (TextUtils.isEmpty(guid)) {
            throw new ParseException("makeup item without guid: " + json, 0);
        }
        this.id = json.optLong("itemId", -1);
        this.name = json.optString("name");
        this.defaultName = json.optString("defaultName", name);
        this.description = json.optString("description");
        this.thumbnailUrl = json.optString("thumbnail");
        this.inplaceUrl = json.optString("inplace");
        this.imageUri = uriOrNull(json.optString("image"));
        final List<URI> uris = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final JSONArray images = json.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                final JSONObject image = images.optJSONObject(i);
                final URI uri = image != null ? uriOrNull(image.optString("url")) : null;
                if (uri != null) {
                    uris.add(uri);
                    names.add(image.optString("name"));
                }
            }
        }
        this.imageUris = Collections.unmodifiableList(uris);
        this.imageNames = Collections.unmodifiableList(names);
        this.downloadUri = uriOrNull(json.optString("downloadurl"));
        this.size = json.optLong("downloadFileSize", 0);
        this.version = (float) json.optDouble("version", 0);
        final String supportMode = json.optString("supportMode", "both");
        this.camera = "camera".equalsIgnoreCase(supportMode) || "both".equalsIgnoreCase(supportMode);
        this.photo = "photo".equalsIgnoreCase(supportMode) || "both".equalsIgnoreCase(supportMode);
        this.locked = json.optBoolean("locked", false);
        this.status = json.optInt("status", 0);
        this.sourceType = json.optInt("sourceType", 0);
    }

    /**
     * Reads an item back from the JSON string toString gave.
     */
    public MakeupItemMetadata(String json) throws JSONException, ParseException {
        this(new JSONObject(json));
    }

    @Nullable
    private static URI uriOrNull(String value) throws ParseException {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return URI.create(value);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "bad URI " + value);
            throw new ParseException(value, 0);
        }
    }

    public long getId() {
        return id;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    /**
     * The display name in the user's language.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * The item's original (untranslated) name.
     */
    public String getDefaultName() {
        return defaultName;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Nullable
    public URI getThumbnailUri() {
        try {
            return uriOrNull(thumbnailUrl);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getInplaceUrl() {
        return inplaceUrl;
    }

    @Nullable
    public URI getImageUri() {
        return imageUri;
    }

    public List<URI> getImageUris() {
        return imageUris;
    }

    public List<String> getImageNames() {
        return imageNames;
    }

    /**
     * The package to download.
     */
    @Override
    public URI getUri() {
        return downloadUri;
    }

    @Override
    public long getSize() {
        return size;
    }

    public float getVersion() {
        return version;
    }

    public boolean supportsCamera() {
        return camera;
    }

    public boolean supportsPhoto() {
        return photo;
    }

    public boolean isPhotoOnly() {
        return photo && !camera;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getStatus() {
        return status;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * A launcher slot that stands for a whole collection shows the collection's guid.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * The item's kind ("type"), such as "MakeupCollection"; setType overrides it.
     */
    public String getType() {
        return type != null ? type : json.optString("type");
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * NFT looks: the token's contract address ("contractAddress"), "" for other items.
     */
    public String getContractAddress() {
        return json.optString("contractAddress");
    }

    /**
     * NFT looks: the token id ("tokenId"), "" for other items.
     */
    public String getTokenId() {
        return json.optString("tokenId");
    }

    /**
     * NFT looks: the link that opens the token's purchase page ("purchaseUrl"), "" for other items.
     */
    public String getPurchaseUrl() {
        return json.optString("purchaseUrl");
    }

    /**
     * The JSON the item was read from.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
