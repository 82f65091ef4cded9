/*
 * Cache handler that reads an ad status response through the racing mode JSON cache helper, adding
 * no behavior.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.AdStatusResponse;

public class GetRacingModeDataHandler extends ApiCacheHandler<AdStatusResponse, AdStatusResponse> {

    public GetRacingModeDataHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.racingModeHelper);
    }
}
