/*
 * Contour-style effect panel for facial highlight that reports the HIGHLIGHT item subtype and
 * sends a feature page-view event every time it resumes.
 */
package app.beauty.settings;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.ContourEffectPanel;

import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

/**
 * Facial highlight panel
 */
public class HighlightMakeupPanel extends ContourEffectPanel {

    @Override
    public void onResume() {
        super.onResume();
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceHighlight).send();
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.HIGHLIGHT;
    }
}
