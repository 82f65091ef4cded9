package com.torletro.beautycircle.controller.activity;

import com.renvivel.model.Model;

/**
 * The waterfall (grid) pages' parameters: a page's fragment reads them from its "Params" argument,
 * as JSON.
 */
public final class GeneralWaterFallActivity {
    private GeneralWaterFallActivity() {
    }

    /** The circles a user follows. */
    public static class ParamsFollowingCircles extends Model {
        public Long userId;
    }
}
