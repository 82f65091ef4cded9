package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.content.Context;

/** Made by the splash screen with the application context; holds that context. */
public class ndx {

    final Context context;

    public ndx(Context context) {
        this.context = context;
    }
}
