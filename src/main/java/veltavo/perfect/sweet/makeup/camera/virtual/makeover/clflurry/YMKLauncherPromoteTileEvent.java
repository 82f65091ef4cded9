/*
 * Builds a launcher promote tile event from a Builder that starts with the app country and can add
 * a tile's id, sequence and total from a BannerData. The constructor passes the event name and "1"
 * to the superclass and starts from newOperationParams for the operation name. It then adds the
 * extras on top and merges them as session params. Two public static maps hold string-keyed
 * boolean flags and int values, with getters that supply defaults for absent keys.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

import app.content.LocaleHelper;
import bannerkit.BannerData;

public class YMKLauncherPromoteTileEvent extends FlurryEvent {
    /**
     * Shared across the whole process. The setters overwrite any earlier value stored under the
     * same key.
     */
    public static final Map<String, Boolean> boolFlags = new HashMap<>();
    public static final Map<String, Integer> intValues = new HashMap<>();

    public enum Operation {
        SHOW("show"),
        CLICK("click");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class Builder {
        public final Operation operation;
        public Map<String, String> extras = new HashMap<>();

        public Builder(Operation operation) {
            this.operation = operation;
            extras.put("app_country", LocaleHelper.getCountry());
        }

        public Builder withTile(BannerData localTile) {
            extras.put("tile_id", localTile.tileId);
            // Both numeric fields are stored as their decimal strings via String.valueOf.
            extras.put("tile_sequence", String.valueOf(localTile.tileSequence));
            extras.put("total_tile", String.valueOf(localTile.totalTile));
            return this;
        }
    }

    public static boolean getBoolFlag(String key) {
        Boolean b = boolFlags.get(key);
        // A missing key reads as false.
        return b != null ? b : false;
    }

    public static int getIntValue(String key) {
        Integer i = intValues.get(key);
        // A missing key reads as -1, so it cannot be told apart from a stored -1.
        return i != null ? i : -1;
    }

    public static void setBoolFlag(String key, boolean value) {
        boolFlags.put(key, value);
    }

    public static void setIntValue(String key, int value) {
        intValues.put(key, value);
    }

    public YMKLauncherPromoteTileEvent(Builder builder) {
        super("YMK_Launcher_Promote_Tile", "1");
        Map<String, String> params = newOperationParams(builder.operation.getName());
        // Extras are added after the operation params, so a matching key from the builder replaces
        // the computed entry.
        params.putAll(builder.extras);
        mergeSessionParams(params);
    }
}
