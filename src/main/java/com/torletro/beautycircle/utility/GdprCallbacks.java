package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.ui.GdprManager;

/**
 * What the consent dialog does for an activity: agreeing carries on with what the activity waited
 * for; the terms and privacy links open in the browser.
 */
public final class GdprCallbacks {

    private GdprCallbacks() {
    }

    public static GdprManager.GdprActions create(@NonNull final Activity activity, @NonNull final Runnable onAgreed) {
        return new GdprManager.GdprActions() {
            @Override
            public void onAgree() {
                onAgreed.run();
            }

            @Override
            public void openTerms(@NonNull String label, @NonNull String url) {
                open(activity, url);
            }

            @Override
            public void openPrivacy(@NonNull String label, @NonNull String url) {
                open(activity, url);
            }
        };
    }

    private static void open(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // no browser on the device: the dialog stays
        }
    }
}
