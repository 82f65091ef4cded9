package com.torletro.you.utility;

import android.app.Activity;

import androidx.annotation.NonNull;

import consent.BipaConsentManager;
import consent.ConsentListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * Asks for the BIPA consent on the screen in front: the dialog shows only where the consent is
 * required and not yet given (else the callback hears onSkipped); with no screen open nothing is
 * shown.
 */
public final class ConsentDialogs {

    private ConsentDialogs() {
    }

    public interface Callback {
        void onSkipped();

        void onCancel();

        void onAgree();

        void onShow();

        void onOpenPrivacyPolicy(@NonNull Activity activity, @NonNull String title, @NonNull String url);
    }

    public static void show(@NonNull final Callback callback) {
        final Activity activity = Globals.getTopActivity();
        if (activity == null) {
            return;
        }
        new BipaConsentManager().showConsentIfNeeded(activity, new ConsentListener() {
            @Override
            public void onSkipped() {
                callback.onSkipped();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onAgree() {
                callback.onAgree();
            }

            @Override
            public void onShow() {
                callback.onShow();
            }

            @Override
            public void onOpenPrivacyPolicy(@NonNull String title, @NonNull String uri) {
                callback.onOpenPrivacyPolicy(activity, title, uri);
            }
        });
    }
}
