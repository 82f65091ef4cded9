/*
 * Receives a skin-care check result together with a progress value.
 */
package app.makeup.background;

import com.pf.makeupcam.camera.SkinCare.SkinCareCheckResult;

public interface SkinCareCheckCallback {
    public void onSkinCareChecked(SkinCareCheckResult result, float progress);
}
