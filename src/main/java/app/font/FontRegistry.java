package app.font;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.appinfo.PfCommons;
import app.typeset.TypefaceLoader;

/**
 * The fonts downloaded into the app's external fonts folder (TypefaceLoader.EXTERNAL_FONT_DIR),
 * found by name, and the text layers that draw with them.
 */
public class FontRegistry {

    /** A text layer that draws with registered fonts. */
    public interface Listener {
    }

    /** A downloaded font: its folder and its file there. */
    public static class Entry {
        public final String downloadFolder;
        public final String downloadFont;

        Entry(String downloadFolder, String downloadFont) {
            this.downloadFolder = downloadFolder;
            this.downloadFont = downloadFont;
        }
    }

    private static final FontRegistry INSTANCE = new FontRegistry();
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    public static FontRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /** The downloaded font of the name (the file itself or the name with .ttf), or null. */
    @Nullable
    public Entry findEntry(@Nullable String fontName) {
        File root = PfCommons.getAppContext().getExternalFilesDir(null);
        if (fontName == null || root == null) {
            return null;
        }
        File folder = new File(root, TypefaceLoader.EXTERNAL_FONT_DIR);
        for (String name : new String[]{fontName, fontName + ".ttf"}) {
            if (new File(folder, name).isFile()) {
                return new Entry(folder.getAbsolutePath(), name);
            }
        }
        return null;
    }
}
