/*
 * Keeps one process-wide map of shopping links keyed by guid. loadLinks gets the links from cached
 * JSON, or from a network source when the cache gives nothing. refreshLinks is the path that fills
 * the map: it subscribes to loadLinks and swaps the map contents for the result. getLink and
 * hasLink look up that same map, and clearCache empties it after calling load on the cache config.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.lookspanel;

import app.content.CacheConfig;
import app.response.ShoppingLinkResponse;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.annotations.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.Single;

/**
 * An enum with no constants, used only as a holder for static members.
 */
public enum MakeupStoreShoppingHelper {
    ;

    /**
     * Shared through getLinks, getLink and hasLink. refreshLinks clears and refills it when it
     * succeeds, and clearCache empties it.
     */
    public static final Map<String, String> shoppingLinks = new HashMap<>();

    public static void clearCache() {
        CacheConfig.makeupStoreShoppingLinkStatus.load();
        shoppingLinks.clear();
    }

    public static Single<Map<String, String>> loadLinks() {
        final CacheConfig config = CacheConfig.makeupStoreShoppingLinkStatus;

        // Read cached data first
        Map<String, String> linksFromCache = Collections.emptyMap();
        // The cache is used only when it has not expired and parses to a non-empty map. An expired
        // cache, missing JSON or an empty link set all fall through to the network source.
        if (!config.isExpired()) {
            JSONObject cacheData = config.getJsonObject();
            if (cacheData != null) {
                linksFromCache = ShoppingLinkResponse.parseShoppingLinks(cacheData);
            }
        }

        if (!linksFromCache.isEmpty()) {
            return Single.just(linksFromCache);
        } else {
            // The fetched response is reduced to its guid-to-link map.
            return new Factory.StoreLinksSource(config).create()
                    .map(new Function<ShoppingLinkResponse, Map<String, String>>() {
                        @NonNull
                        @Override
                        public Map<String, String> apply(@NonNull ShoppingLinkResponse response) throws Exception {
                            return response.getShoppingLinks();
                        }
                    });
        }
    }

    public static void refreshLinks() {
        loadLinks().subscribe(new Consumer<Map<String, String>>() {
                                  @Override
                                  public void accept(Map<String, String> shoppingLinks) throws Exception {
                                      Log.debug("MakeupStoreShoppingHelper", "processMakeupStoreShoppingLinks: " + shoppingLinks);
                                      // Clearing before putAll drops any guid that is missing from
                                      // the new result instead of keeping its old link.
                                      MakeupStoreShoppingHelper.getLinks().clear();
                                      MakeupStoreShoppingHelper.getLinks().putAll(shoppingLinks);
                                  }
                              },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is logged and the current map is left as it was.
                        Log.errorThrowable("MakeupStoreShoppingHelper", "processMakeupStoreShoppingLinks",
                                throwable);
                    }
                }
        );
    }

    public static Map getLinks() {
        return shoppingLinks;
    }

    public static String getLink(@NonNull String guid) {
        // Returns null for a guid that has no entry. hasLink tells that case apart from a stored
        // null.
        return shoppingLinks.get(guid);
    }

    public static boolean hasLink(@NonNull String guid) {
        return shoppingLinks.containsKey(guid);
    }
}
