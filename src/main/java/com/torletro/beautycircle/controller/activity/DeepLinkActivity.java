package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.pf.common.utility.Log;

/**
 * Opens a community link (ybc://post/..., ybc://profile/..., ybc://live/...) the shop pages and
 * notifications hand over as the intent's data, on its screen, then finishes.
 */
public class DeepLinkActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Intents.openUri(this, getIntent().getData())) {
            Log.warn("DeepLinkActivity", "cannot open " + getIntent().getData());
        }
        finish();
    }
}
