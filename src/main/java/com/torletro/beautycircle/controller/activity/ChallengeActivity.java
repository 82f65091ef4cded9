package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

/**
 * A beauty-circle challenge (a contest event) page: its "RedirectUrl" in the web viewer, for the
 * challenge "ChallengeId".
 */
public class ChallengeActivity extends WebViewerActivity {
    public String challengeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        challengeId = getIntent().getStringExtra("ChallengeId");
    }

    @Override
    public String getPageName() {
        return "ChallengeActivity";
    }
}
