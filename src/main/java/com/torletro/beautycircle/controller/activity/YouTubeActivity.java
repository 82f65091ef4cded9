package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;

import app.appinfo.PfCommons;

/**
 * The in-app YouTube player. This build has no YouTube player library, so YouTube videos go to
 * the YouTube app (Intents.viewYouTubeVideo); what stands here is the check whether one is there.
 */
public final class YouTubeActivity {
    private YouTubeActivity() {
    }

    /** Whether an app on the device plays YouTube videos. */
    public static boolean isYouTubePlayerAvailable() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"));
        return intent.resolveActivity(PfCommons.getAppContext().getPackageManager()) != null;
    }
}
