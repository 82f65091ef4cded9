/*
 * Callback interface that receives a skin analysis report and a skin care check result.
 */
package app.makeup.background;

import com.pf.makeupcam.camera.SkinCare;

public interface SkinCareListener {
    public void onSkinAnalysisReport(SkinCare.SkinAnalysisReport skinAnalysisReport);

    public void onSkinCareChecked(SkinCare.SkinCareCheckResult skinCareCheckResult);
}
