/*
 * Exercises the pattern, palette and look repositories against an in-memory SQLite database whose
 * four tables are created before each test and released when it closes afterwards. One test saves
 * a pattern with two palette rows, a palette and two look colors, reads each back through the
 * lookup methods, updates intensities and deletes the pattern. The other inserts three patterns
 * that differ in source and SKU and checks which count as not removable.
 */
package makeup.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import app.zendemex.Item;
import app.zendemex.ItemDetails;
import app.zendemex.LookParams;
import makeup.look.LookRepository;
import makeup.palette.PaletteRepository;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A look's pattern, its palettes and their colors written to the template database's tables and
 * read back through the DAOs; removing an SKU keeps what a look installed.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateDaoTest {

    private SQLiteDatabase db;

    @Before
    public void createTables() {
        // SQLiteDatabase.create(null) opens a fresh in-memory database, so each test starts from
        // empty tables and nothing is left on disk.
        db = SQLiteDatabase.create(null);
        for (Contract.DatabaseTable table : Arrays.asList(Contract.DatabaseTable.PATTERN_INFO,
                Contract.DatabaseTable.PATTERN_PALETTE_INFO, Contract.DatabaseTable.PALETTE_INFO,
                Contract.DatabaseTable.COLOR_INFO)) {
            // Only these four tables exist, so a DAO call that touches any other table fails here
            // with a missing-table error.
            db.execSQL(table.createTableCommand);
        }
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds pattern details that differ only in guid, source and SKU; the third argument, a JSON
     * name map, is what getBrand returns in the first test.
     */
    private static ItemDetails pattern(String guid, String source, String sku) {
        return new ItemDetails(guid, "eye_shadow", "{\"en\":\"Smoky\"}", "thumb.png", source, "all", 1f, false,
                sku, "{}", "", "", "all", "no", 0, true, false);
    }

    @Test
    public void lookPatternAndPalettesReadBack() {
        JsonObject extra = new JsonObject();
        extra.addProperty("shimmer_intensity", 30);
        // Pattern P1 gets two palette rows: A with "0,1", intensities "40,60" and a config whose
        // shimmer_intensity is 30, and B with one entry and the default params.
        PatternRepository.savePatterns(db, pattern("P1", "DOWNLOAD", ""), Arrays.asList(
                new PatternData("P1", "A", "0,1", "DOWNLOAD", 2, "40,60", "5", "10", new PatternData.PatternParams(extra, false)),
                new PatternData("P1", "B", "0", "DOWNLOAD", 1, "80", "", "", PatternData.DEFAULT_PARAMS)));
        PaletteRepository.savePalette(db, new Item("A", "SET-A", 2, "{}", "a.png", "DOWNLOAD", 1f, 0, false, "",
                "eye_shadow", "", ""), Collections.emptyList());
        // Both look rows sit under the palette name SET-A, holding FF0000 and 00FF00; they are
        // read back below in insertion order through the palette's name.
        LookRepository.insert(db, new LookParams("SET-A", "eye_shadow", "FF0000", "40", "DOWNLOAD", "{}", "", ""));
        LookRepository.insert(db, new LookParams("SET-A", "eye_shadow", "00FF00", "60", "DOWNLOAD", "{}", "", ""));

        // Both palettes of P1 come back, A before B, in the order they were saved.
        assertEquals(Arrays.asList("A", "B"), PatternLookup.getPaletteGuids(db, "P1", null));
        assertEquals("40,60", PatternLookup.getColorIntensities(db, "P1", "A"));
        assertEquals(30, PatternLookup.getPatternParams(db, "P1", "A").getConfig().get("shimmer_intensity").getAsInt());
        assertEquals("{\"en\":\"Smoky\"}", PatternRepository.getItemDetails(db, "P1").getBrand());
        // The palette is fetched by guid A, and its name SET-A is the key that links it to the
        // look rows.
        Item palette = PaletteRepository.getItem(db, "A");
        assertEquals(Arrays.asList("FF0000", "00FF00"), Arrays.asList(
                LookRepository.getLookParams(db, palette.getName()).get(0).getPosition(),
                LookRepository.getLookParams(db, palette.getName()).get(1).getPosition()));

        // Replaces A's intensities under P1 with "10,20", as the next read confirms.
        PatternLookup.updateColorIntensities(db, "P1", "A", "0,1", "10,20");
        assertEquals("10,20", PatternLookup.getColorIntensities(db, "P1", "A"));

        // Deleting P1 removes its details and also its palette links, so looking up patterns by
        // palette A then finds none.
        PatternRepository.delete(db, "P1");
        assertNull(PatternRepository.getItemDetails(db, "P1"));
        assertEquals(Collections.emptyList(), PatternLookup.getPatternGuids(db, "A", null));
    }

    @Test
    public void skuPatternsALookInstalledAreNotRemovable() {
        // FROM-SKU comes from source SKU with S1, FROM-LOOK is a download carrying S2, and PLAIN
        // is a default with no SKU.
        PatternRepository.insert(db, pattern("FROM-SKU", "SKU", "S1"));
        PatternRepository.insert(db, pattern("FROM-LOOK", "DOWNLOAD", "S2"));
        PatternRepository.insert(db, pattern("PLAIN", "DEFAULT", ""));

        // Only the downloaded pattern that carries an SKU counts as not removable; neither the
        // pattern from the SKU source nor the one without an SKU does.
        assertEquals(Collections.singletonList("FROM-LOOK"), PatternRepository.getNotRemovablePatternIds(db));
        // The SKUs come back in the order of the listed guids, and PLAIN, whose SKU is empty, adds
        // nothing.
        assertEquals(Arrays.asList("S1", "S2"), PatternRepository.getSkuIds(db, Arrays.asList("FROM-SKU", "FROM-LOOK", "PLAIN")));
        // A guid that was never inserted reports false.
        assertFalse(PatternRepository.hasPattern(db, "OTHER"));
    }
}
