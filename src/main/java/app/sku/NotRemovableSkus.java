package app.sku;

import android.database.sqlite.SQLiteDatabase;

import app.tracing.TraceSections;
import app.util.ConcatLists;

import makeup.palette.PaletteRepository;
import makeup.pattern.PatternLookup;
import makeup.pattern.PatternRepository;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Save all SKUs that cannot be deleted due to local data dependencies
 */
public final class NotRemovableSkus {

    /**
     * Both sets are filled only by loadNotRemovable and may contain nothing.
     */
    public Set<String> notRemovableSkuIds = new HashSet<>();
    public Set<String> notRemovablePatternPaletteIds = new HashSet<>();

    /**
     * Query all not able to be removed SKU Ids
     */
    public static NotRemovableSkus loadNotRemovable(SQLiteDatabase db) {
        // Sections are closed by hand, so an exception in a query leaves them open.
        TraceSections.TraceSection outerSection = TraceSections.beginSection("SkuNotRemovableTable", "SkuNotRemovableTable.get");

        NotRemovableSkus notRemovableSkus = new NotRemovableSkus();

        final List<String> internalPatternIds;
        final List<String> internalPaletteIds;
        List<String> finalPatternIds, finalPaletteIds;
        TraceSections.TraceSection section = TraceSections.beginSection("SkuNotRemovableTable", "PatternInfoDao.getNotRemovablePatternIds");
        internalPatternIds = PatternRepository.getNotRemovablePatternIds(db);
        section.close();

        section = TraceSections.beginSection("SkuNotRemovableTable", "PaletteInfoDao.getNotRemovablePaletteIds");
        internalPaletteIds = PaletteRepository.getNotRemovablePaletteIds(db);
        section.close();

        // Holds only the directly not-removable pattern and palette ids, not the ids expanded
        // below.
        notRemovableSkus.notRemovablePatternPaletteIds.addAll(new HashSet<>(ConcatLists.concatVarargs(internalPatternIds, internalPaletteIds)));

        // Expansion runs internal patterns to their palettes, then to all patterns of those
        // palettes, then to all palettes of those patterns.
        section = TraceSections.beginSection("SkuNotRemovableTable", "PatternPaletteInfoDao.getPatternIds");
        // Get palettes related to internal patterns
        final List<String> paletteIdsFromInternalPattern = PatternLookup.getPaletteGuids(db, internalPatternIds);
        // Get patterns related to those palettes
        finalPatternIds = PatternLookup.getPatternGuids(db, paletteIdsFromInternalPattern);

        section.close();
        section = TraceSections.beginSection("SkuNotRemovableTable", "PatternPaletteInfoDao.getPaletteIds");
        finalPaletteIds = PatternLookup.getPaletteGuids(db, finalPatternIds);

        section.close();

        // Patterns are queried only when internal patterns exist; palettes are queried when internal
        // or expanded palettes exist. The set drops duplicate SKU ids.
        section = TraceSections.beginSection("SkuNotRemovableTable", "PatternInfoDao.getSkuIds + PaletteInfoDao.getSkuIds");
        // add original internal pattern & palette IDs
        notRemovableSkus.notRemovableSkuIds.addAll(new HashSet<>(ConcatLists.concatVarargs(
                internalPatternIds.isEmpty() ? Collections.emptyList() : PatternRepository.getSkuIds(db, ConcatLists.concatVarargs(internalPatternIds, finalPatternIds)),
                internalPaletteIds.isEmpty() && finalPaletteIds.isEmpty() ? Collections.emptyList() : PaletteRepository.getSkuIds(db, ConcatLists.concatVarargs(internalPaletteIds, finalPaletteIds))
        )));
        section.close();

        outerSection.close();

        return notRemovableSkus;
    }
}
