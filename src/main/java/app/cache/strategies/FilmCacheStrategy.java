/*
 * Caches one page of films for a film id in a local database and judges freshness by comparing a
 * stored version with the version that the profile lists for that film. getCached looks up
 * positions startIndex through startIndex+count-1 and succeeds only when the page is full or ends
 * exactly at the stored total; otherwise it fails with CacheMissingException. convert writes a
 * network response at consecutive positions, first clearing that film's rows when stale, then
 * records the version and total count. isStale and getState share the same version comparison
 * through findVersion.
 */
package app.cache.strategies;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers.CacheMissingException;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.metadata.BeautyFilm;
import app.metadata.BeautyFilmMetadataDao;
import app.metadata.FilmVersion;
import app.cache.CachePolicy;
import checks.Preconditions2;
import app.ids.YmkDatabase;
import app.response.BeautyFilmListResponse;
import app.response.BeautyProfile;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class FilmCacheStrategy
    extends CacheStrategies.AbstractCacheHandler<Collection<BeautyFilm>, BeautyFilmListResponse> {

    public final BeautyProfile cacheSource;
    public final long filmId;
    public final int startIndex;
    public final int count;

    public FilmCacheStrategy(@NonNull BeautyProfile cacheSource, long filmId, int startIndex, int
        count) {
        this.filmId = filmId;
        this.startIndex = startIndex;
        this.count = count;
        this.cacheSource = Preconditions2.checkNotNull(cacheSource);
    }

    @Override
    public ListenableFuture<Collection<BeautyFilm>> getCached() {
        SQLiteDatabase database = YmkDatabase.getReadableDatabase();
        final Collection<BeautyFilm> beautyFilms = new ArrayList<>();
        for (int indexOffset = 0; indexOffset < count; indexOffset++) {
            BeautyFilm result = BeautyFilmMetadataDao.get(database, startIndex + indexOffset, filmId);
            if (result != null) {
                beautyFilms.add(result);
            }
        }

        // Defaults to 0 when no total has been saved, which turns off the short-last-page rule
        // until convert has stored one.
        long totalCount = PreferenceHelper.getBeautyFilmTotalCount(filmId, 0L);
        // Example: count 10, startIndex 21, total 25 and five rows found gives 21+5 = 26 = 25+1,
        // so a short final page is accepted as a hit.
        if (beautyFilms.size() == count || (totalCount > 0L && startIndex + beautyFilms.size() == totalCount + 1)) {
            return Futures.immediateFuture(beautyFilms);
        }

        return Futures.immediateFailedFuture(new CacheMissingException());
    }

    /**
     * Returns the version of the first entry whose film id matches, or 0 when the profile's list
     * is null, empty or has no match.
     */
    public final long findVersion() {
        Collection<FilmVersion> versions = cacheSource.getFilmVersions();
        int size = CollectionUtils.isEmpty(versions) ? 0 : versions.size();
        if (size > 0) {
            for (FilmVersion filmVersion : versions) {
                if (filmVersion.getFilmId() == this.filmId) {
                    return filmVersion.getVersion();
                }
            }
        }
        return 0;
    }

    @Override
    public Collection<BeautyFilm> convert(BeautyFilmListResponse response) {
        SQLiteDatabase writableDb = YmkDatabase.getWritableDatabase();
        // Must run before the version is recorded below; otherwise isStale would already be false
        // and rows from an older version would stay mixed with the new ones.
        if (isStale()) {
            BeautyFilmMetadataDao.deleteByFilmId(writableDb, filmId);
        }

        Collection<BeautyFilm> result = response.getFilms();
        if (CollectionUtils.isEmpty(result)) {
            // Nothing is inserted and neither the version nor the total is updated, though stale
            // rows may already have been deleted above.
            throw new NullPointerException("film list is empty");
        }
        // Rows are keyed by position starting at startIndex, the same keys getCached looks up.
        int index = startIndex;
        for (BeautyFilm beautyFilm : result) {
            BeautyFilmMetadataDao.insert(writableDb, index++, filmId, beautyFilm);
        }

        PreferenceHelper.setBeautyCategoryLastModified(String.valueOf(filmId), findVersion());
        PreferenceHelper.setBeautyFilmTotalCount(filmId, response.getTotalCount());
        return result;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder().setStale(isStale()).build();
    }

    /**
     * With no stored version and no matching profile entry, 0 < 0 is false, so the film counts as
     * fresh.
     */
    public final boolean isStale() {
        return PreferenceHelper.getBeautyCategoryLastModified(String.valueOf(filmId), 0L) < findVersion();
    }
}
