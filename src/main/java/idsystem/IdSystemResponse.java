package idsystem;

import com.pf.common.gson.Gsonlizable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.look.meta.MakeupConfig;
import app.response.GsonBaseResponse;

/**
 * The ID system's answer to one request for pattern ids: one pattern config per id it knows.
 */
@Gsonlizable
public class IdSystemResponse extends GsonBaseResponse {
    private final List<MakeupConfig> results = Collections.emptyList();

    /** The configs that name a pattern; null entries and entries without a guid are dropped. */
    public List<MakeupConfig> getValidPatterns() {
        List<MakeupConfig> valid = new ArrayList<>();
        if (results != null) {
            for (MakeupConfig config : results) {
                if (config != null && config.attr_guid != null && !config.attr_guid.isEmpty()) {
                    valid.add(config);
                }
            }
        }
        return valid;
    }

    /** The valid pattern configs of one answer. */
    public static class ParsedPattern {
        private final List<MakeupConfig> config;

        public ParsedPattern(List<MakeupConfig> config) {
            this.config = config;
        }

        public List<MakeupConfig> getConfig() {
            return config;
        }
    }
}
