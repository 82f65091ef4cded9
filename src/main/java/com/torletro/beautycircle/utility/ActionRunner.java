/*
 * Pushes an AppConfig's server URLs into ServerUrls and its photo path into Cloud, then makes it
 * the shared AppConfig instance; it also keeps one static callback slot that any caller can fill
 * and fire.
 */
package com.torletro.beautycircle.utility;

import androidx.annotation.NonNull;

import app.network.response.ServerUrls;
import com.torletro.beautycircle.model.Cloud;
import app.config.AppConfig;

public final class ActionRunner {
    /**
     * Single shared slot: setCallback replaces any earlier action, and null clears it.
     */
    public static Action callback;

    public static void applyConfig(@NonNull AppConfig config) {
        ServerUrls.setBaseUrl(config.baseUrl);
        ServerUrls.setMallUrl(config.mallUrl);
        ServerUrls.setImageUrl(config.imageUrl);
        ServerUrls.setHelpUrl(config.helpUrl);
        ServerUrls.setLogUrl(config.logUrl);
        ServerUrls.setUploadUrl(config.uploadUrl);
        ServerUrls.setSkuUrl(config.skuUrl);
        Cloud.sSavePhotoPath = config.savePhotoPath;
        AppConfig.setInstance(config);
    }

    public static void runCallback() {
        // Firing with no callback set does nothing.
        if(callback != null)
            callback.run();
    }

    public static void setCallback(Action callback) {
        ActionRunner.callback = callback;
    }

    public interface Action {
        void run();
    }

}
