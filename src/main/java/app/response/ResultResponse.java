/*
 * Gson model whose "result" array becomes AdUnitPayload entries; it reads as an immutable empty
 * list when the key is absent.
 */
package app.response;

import ad.unit.AdUnitPayload;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class ResultResponse extends GsonBaseResponse {
    private final List<AdUnitPayload> result = Collections.emptyList();

    public ResultResponse() {
    }

    public List<AdUnitPayload> getResult() {
        return result;
    }
}
