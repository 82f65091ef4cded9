/*
 * Parses a paged beauty-film listing: an OK status leads to reading the filmList array into
 * BeautyFilm objects and then the totalCount value, while any other status leaves totalCount at -1
 * and films null.
 */
package app.response;

import androidx.annotation.Nullable;

import app.metadata.BeautyFilm;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeautyFilmListResponse extends ApiResponse {
    public int totalCount;
    
    public Collection<BeautyFilm> films;

    public BeautyFilmListResponse(String page) throws IOException, JSONException {
        super(page);
        // The values -1 and null mark a failed request, distinct from an OK page that has zero
        // films.
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            this.totalCount = -1;
            this.films = null;
            return;
        }
        parseFilms();
    }

    public final void parseFilms() throws IOException, JSONException {
        JSONObject rootJSON = this.json;

        // getJSONArray throws JSONException when filmList is missing or not an array, and that
        // exception leaves the constructor.
        JSONArray itemsJSON = rootJSON.getJSONArray("filmList");

        films = new ArrayList<>();

        // parse beauty mode films
        for (int i = 0; i < itemsJSON.length(); i++) {
            // An entry that fails to parse is logged and skipped, so films can hold fewer items
            // than the array had.
            try {
                JSONObject filmJSON = (JSONObject) itemsJSON.get(i);
                BeautyFilm film = new BeautyFilm(filmJSON);
                films.add(film);
            } catch (Exception e) {
                Log.debugThrowable("ListBeautyFilmResponse",
                        "parse beauty film metadata exception", e);
            }
        }

        // parse total count
        this.totalCount = rootJSON.getInt("totalCount");
    }

    @Nullable
    public Collection<BeautyFilm> getFilms() {
        return films;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
