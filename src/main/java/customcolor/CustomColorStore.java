package customcolor;

import androidx.annotation.Nullable;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * The colours the user picked for single slots of a SKU palette (eye shadow colour picker), keyed
 * by SKU, palette and colour index; the palette's original colour of a slot is kept apart before
 * its first edit. Held for the process only.
 */
public final class CustomColorStore {
    private static final CustomColorStore INSTANCE = new CustomColorStore();

    private final Map<String, YMKPrimitiveData.ColorData> colors = new HashMap<>();
    private final Map<String, YMKPrimitiveData.ColorData> originals = new HashMap<>();

    private CustomColorStore() {
    }

    public static CustomColorStore getInstance() {
        return INSTANCE;
    }

    private static String key(String skuGuid, String paletteGuid, int index) {
        return skuGuid + "\n" + paletteGuid + "\n" + index;
    }

    public synchronized void put(String skuGuid, String paletteGuid, int index, YMKPrimitiveData.ColorData color) {
        colors.put(key(skuGuid, paletteGuid, index), new YMKPrimitiveData.ColorData(color));
    }

    /** Keeps the slot's colour as it was before the user's first edit; later calls keep the first. */
    public synchronized void putOriginal(String skuGuid, String paletteGuid, int index, YMKPrimitiveData.ColorData color) {
        final String key = key(skuGuid, paletteGuid, index);
        if (!originals.containsKey(key)) {
            originals.put(key, new YMKPrimitiveData.ColorData(color));
        }
    }

    public synchronized boolean contains(String skuGuid, String paletteGuid, int index) {
        return colors.containsKey(key(skuGuid, paletteGuid, index));
    }

    @Nullable
    public synchronized YMKPrimitiveData.ColorData get(String skuGuid, String paletteGuid, int index) {
        return colors.get(key(skuGuid, paletteGuid, index));
    }

    @Nullable
    public synchronized YMKPrimitiveData.ColorData getOriginal(String skuGuid, String paletteGuid, int index) {
        return originals.get(key(skuGuid, paletteGuid, index));
    }
}
