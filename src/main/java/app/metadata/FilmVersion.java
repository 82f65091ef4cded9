package app.metadata;

import org.json.JSONObject;

/**
 * The version of one beauty-tips category's film list, as the status lists it: the cached films
 * of the category are fetched again when it moves.
 */
public class FilmVersion {
    public final long filmId;
    public final long version;

    public FilmVersion(JSONObject json) {
        filmId = json.optLong("filmId");
        version = json.optLong("version");
    }

    public long getFilmId() {
        return filmId;
    }

    public long getVersion() {
        return version;
    }
}
