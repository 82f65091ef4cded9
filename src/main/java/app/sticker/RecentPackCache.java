/*
 * Process-wide lazy singleton, created through a holder class. It caches a list of pack ids parsed
 * from a JSON array of strings held by the app context, and answers whether a pack's id is in that
 * list.
 */
package app.sticker;

import com.torletro.you.database.StickerPackObj;

import java.util.ArrayList;
import java.util.List;

import app.db.AppContext;

import app.social.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentPackCache {

    public static class SingletonHolder {
        public static final RecentPackCache INSTANCE = new RecentPackCache();

        public static RecentPackCache getInstance() {
            return INSTANCE;
        }
    }

    public static RecentPackCache getInstance() {
        return SingletonHolder.getInstance();
    }

    public ApiRequest recentSource = null;
    public List<Long> cachedIds;

    public final List<Long> loadIds() {
        // Parsed only once: after a JSON or number error, the ids read so far stay cached and
        // parsing is not retried; e.g. ["5","x","7"] caches only 5.
        if (cachedIds == null) {
            cachedIds = new ArrayList<>();
            try {
                JSONArray idArray = new JSONArray(AppContext.getInstance().getPackIdsJson());
                for (int i = 0; i < idArray.length(); ++i) {
                    cachedIds.add(Long.valueOf(idArray.getString(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return cachedIds;
    }

    public boolean containsPack(StickerPackObj pack) {
        if (pack != null) {
            return loadIds().contains(pack.getPackId());
        } else {
            return false;
        }
    }
}
