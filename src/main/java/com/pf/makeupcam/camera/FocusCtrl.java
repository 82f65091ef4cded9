package com.pf.makeupcam.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.util.Collections;

import app.makeup.background.SoundPlayer;

/**
 * Focuses the open camera on a spot of the preview: shows the focus ring on the focus view, sets
 * the focus and metering area, runs auto focus and shows whether it succeeded (with the focus
 * sound). The spot is given in preview view coordinates.
 */
public class FocusCtrl {
    private static final String TAG = "FocusCtrl";
    /**
     * Half the side of the focus area, in the camera's -1000..1000 area coordinates.
     */
    private static final int AREA_HALF_SIZE = 100;

    public final SoundPlayer soundPlayer;
    public final FocusAreaView focusAreaView;
    @Nullable
    public volatile Camera camera;
    public volatile boolean backCamera;

    public FocusCtrl(SoundPlayer soundPlayer, FocusAreaView focusAreaView) {
        this.soundPlayer = soundPlayer;
        this.focusAreaView = focusAreaView;
    }

    /**
     * null when the camera is closed; focusing then does nothing.
     */
    public void setCamera(@Nullable Camera camera) {
        this.camera = camera;
    }

    public void setBackCamera(boolean backCamera) {
        this.backCamera = backCamera;
    }

    /**
     * Focuses on the point (x, y) of a preview of the given size. Returns false when no camera is
     * open or the camera has no focus areas.
     */
    public boolean focusAt(float x, float y, int viewWidth, int viewHeight) {
        Camera current = camera;
        if (current == null || viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        // The front camera preview is mirrored, so its x runs the other way.
        float fx = backCamera ? x : viewWidth - x;
        int cx = Math.round(fx / viewWidth * 2000F - 1000F);
        int cy = Math.round(y / viewHeight * 2000F - 1000F);
        Rect area = new Rect(clamp(cx - AREA_HALF_SIZE), clamp(cy - AREA_HALF_SIZE),
                clamp(cx + AREA_HALF_SIZE), clamp(cy + AREA_HALF_SIZE));
        try {
            Camera.Parameters parameters = current.getParameters();
            if (parameters.getMaxNumFocusAreas() <= 0) {
                return false;
            }
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            }
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            current.setParameters(parameters);
            focusAreaView.setFocusCenter(x, y);
            focusAreaView.showFocusArea();
            current.cancelAutoFocus();
            current.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusAreaView.showResult(success);
                    if (success) {
                        soundPlayer.play(0);
                    }
                }
            });
            return true;
        } catch (RuntimeException e) {
            Log.errorThrowable(TAG, "focusAt", e);
            return false;
        }
    }

    /**
     * Focuses on the middle of a face found in a preview of the given size.
     */
    public boolean focusOnFace(Rect face, int viewWidth, int viewHeight) {
        return focusAt(face.exactCenterX(), face.exactCenterY(), viewWidth, viewHeight);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
