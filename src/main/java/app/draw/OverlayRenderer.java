package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.camera.CameraPipeline;

import bannerkit.BannerResponse;

/**
 * 實作這類別，來畫自己的 Overlay。
 */
public interface OverlayRenderer {

    /**
     * 畫自己的 Overlay。
     *
     * @param canvas 畫布
     * @param p      畫筆
     */
    void drawOverlay(final Canvas canvas, final CameraPipeline env, final BannerResponse item, final float x, final float y,
                     final Paint p);
};
