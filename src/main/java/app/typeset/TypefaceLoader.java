/*
 * Resolves font names to Typeface objects. A name is mapped through fontFileNames to a file name.
 * That file is loaded from the app assets under fonts/, or failing that from fonts/ under the
 * app's external files directory. Every successful load is cached by path in typefaceCache.
 * Unknown names, the "Android Default" entry, and loads that fail in both places yield
 * Typeface.DEFAULT. getFont also accepts a font file in a caller-given folder when the name is not
 * in the map.
 */
package app.typeset;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;

import com.pf.common.utility.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TypefaceLoader {
    public static final String ASSET_FONT_DIR = "fonts" + File.separator;
    public static final String EXTERNAL_FONT_DIR = "fonts" + File.separator;

    /**
     * Keys are full paths, either asset-relative or absolute, so the same file loaded from assets
     * and from external storage is cached separately; only successful loads are stored.
     */
    public static final Map<String, Typeface> typefaceCache = new HashMap<>();
    public static final Map<String, String> fontAliases = new HashMap<>();
    static {
        fontAliases.put("Montmartre", "montmartre regular");
    }

    /**
     * Lookups are case-sensitive, which is why several spellings of one font appear. Some names
     * map to a different family's file, and "Android Default" marks the system default rather than
     * a file.
     */
    public static final Map<String, String> fontFileNames = new HashMap<>();

    static {
        fontFileNames.put("3Dumb", "3Dumb.ttf");
        fontFileNames.put("AlphaMac AOE", "AlphaMacAOE.ttf");
        fontFileNames.put("AlphaMack AOE", "AlphaMacAOE.ttf");
        fontFileNames.put("AlphaMackAOE", "AlphaMacAOE.ttf");
        fontFileNames.put("ArchitectsDaughter", "ArchitectsDaughter.ttf");
        fontFileNames.put("georgia", "georgia.ttf");
        fontFileNames.put("Heffer", "Heffer.ttf");
        fontFileNames.put("impact", "impact.ttf");
        fontFileNames.put("Mesquito", "Mesquito.ttf");
        fontFileNames.put("montmartre regular", "Montmartre.ttf");
        fontFileNames.put("PaperCute", "papercute.ttf");
        fontFileNames.put("ParisBlack", "ParisBlack.ttf");
        fontFileNames.put("Playbill", "Playbill.ttf");
        fontFileNames.put("roboto_regular", "roboto_regular.ttf");
        fontFileNames.put("Roboto-Black", "Roboto-Black.ttf");
        fontFileNames.put("Roboto-BlackItalic", "Roboto-BlackItalic.ttf");
        fontFileNames.put("Roboto-Light", "Roboto-Light.ttf");
        fontFileNames.put("robotoslab-bold", "robotoslab-bold.ttf");
        fontFileNames.put("robotoslablight", "robotoslablight.ttf");
        fontFileNames.put("robotoslab-regular", "robotoslab-regular.ttf");
        fontFileNames.put("Rufscript", "Rufscript.ttf");
        fontFileNames.put("verdana_regular", "verdana_regular.ttf");
        fontFileNames.put("Arial", "Android Default");
        fontFileNames.put("Roboto", "Android Default");
        fontFileNames.put("Impact", "impact.ttf");
        fontFileNames.put("Montmartre", "Montmartre.ttf");
        fontFileNames.put("Georgia", "georgia.ttf");
        fontFileNames.put("Paris", "ParisBlack.ttf");
        fontFileNames.put("Verdana", "Android Default");
        fontFileNames.put("3dumb", "3Dumb.ttf");
        fontFileNames.put("Georgia-BoldItalic", "Roboto-BlackItalic.ttf");
        fontFileNames.put("MarkerFelt-Thin", "Montmartre.ttf");
        fontFileNames.put("AmericanTypewriter", "robotoslablight.ttf");
        fontFileNames.put("AmericanTypewriter-Bold", "robotoslab-regular.ttf");
        fontFileNames.put("Arial-BoldItalicMT", "Roboto-BlackItalic.ttf");
        fontFileNames.put("Arial-BoldMT", "Roboto-Black.ttf");
        fontFileNames.put("FrederickatheGreat-Regular", "FrederickatheGreat-Regular.ttf");
        fontFileNames.put("Frijole-Regular", "Frijole-Regular.ttf");
        fontFileNames.put("LoveYaLikeASister", "LoveYaLikeASister.ttf");
        fontFileNames.put("MarckScript-Regular", "MarckScript-Regular.ttf");
        fontFileNames.put("Sacramento-Regular", "Sacramento-Regular.ttf");
        fontFileNames.put("Slackey", "Slackey.ttf");
        fontFileNames.put("SpecialElite", "SpecialElite.ttf");
        fontFileNames.put("WalterTurncoat", "WalterTurncoat.ttf");
        fontFileNames.put("Android Default", "Android Default");
    }

    /**
     * Gets the font by its name. The name should be the key in the font name map.
     *
     * @param name The name of the font in the font name map.
     * @return The font of the given name in the font name map, or the default font.
     */
    public static Typeface getFontByName(String name) {
        Typeface font = null;
        String filename = fontFileNames.get(name);
        // The empty-name and "Android Default" checks ignore case, unlike the map lookup above.
        if (filename != null && !filename.equalsIgnoreCase("") && !filename.equalsIgnoreCase("Android Default")) {
            try {
                String filePath = ASSET_FONT_DIR + filename;
                font = typefaceCache.get(filePath);
                if (font == null) {
                    // If the asset cannot be read, createFromAsset throws; the catch logs the
                    // error and leaves font null, so the external directory is tried next.
                    font = Typeface.createFromAsset(PfCommons.getAppContext().getResources().getAssets(), filePath);
                    typefaceCache.put(filePath, font);
                }
            } catch (Exception e) {
                Log.errorThrowable("TypefaceUtils", "getFromAsset: " + name, e);
            }
            if (font == null) {
                // With no external files directory available, the default font is returned without
                // trying any file.
                if (PfCommons.getAppContext().getExternalFilesDir(null) == null) {
                    return Typeface.DEFAULT;
                }
                File sdcardFontDir = PfCommons.getAppContext().getExternalFilesDir(null);
                if (sdcardFontDir != null) {
                    // loadFontFile caches or substitutes DEFAULT itself, so a failure here yields
                    // DEFAULT rather than null.
                    font = loadFontFile(sdcardFontDir.getAbsolutePath() + File.separator + EXTERNAL_FONT_DIR + filename);
                }
            }
            if (font == null) {
                return Typeface.DEFAULT;
            }
            return font;
        }
        return Typeface.DEFAULT;
    }

    /**
     * Gets a font from the given file path.
     *
     * @param fontPath The path to the font file.
     * @return The font, or the default font if it cannot be loaded.
     */
    public static Typeface loadFontFile(String fontPath) {
        Typeface font = null;
        try {
            font = typefaceCache.get(fontPath);
            if (font == null) {
                // A failed createFromFile throws and is logged; nothing is cached, so the next
                // call retries the file.
                font = Typeface.createFromFile(fontPath);
                typefaceCache.put(fontPath, font);
            }
        } catch (Exception e) {
            Log.errorThrowable("TypefaceUtils", "getFromFile: " + fontPath, e);
        }
        if (font == null) {
            return Typeface.DEFAULT;
        }
        return font;
    }

    public static Typeface getFont(String fontsFolder, String font) {
        if (hasFontName(font)) {
            return getFontByName(font);
        }

        // Reached only for names missing from the map; without a folder there is nothing to load
        // from.
        if (fontsFolder == null || fontsFolder.equals("")) {
            return Typeface.DEFAULT;
        }

        // The font argument is used as a file name inside fontsFolder.
        File singleFontFile = new File(fontsFolder, font);
        return loadFontFile(singleFontFile.getAbsolutePath());
    }

    public static boolean hasFontName(@NonNull String fontName) {
        // True exactly when the name has a mapping, including the "Android Default" entries that
        // load no file.
        return fontFileNames.get(fontName) != null;
    }
}
