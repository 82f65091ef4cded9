package com.torletro.beautycircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.pip.CameraPanelUIControl;

/**
 * The brand wall's camera reference view: it lies over the area where the camera panel shows
 * (the full-screen target, or the panel's dragged picture-in-picture view) and hands the touches
 * it gets to that view. Tapping it while nothing takes the touch brings the camera up over the
 * product info.
 */
public class LauncherCameraView extends FrameLayout {
    @Nullable
    private View touchReferenceView;
    @Nullable
    private View productInfoView;
    @Nullable
    private CameraPanelUIControl.CameraPanelTransition transition;

    public LauncherCameraView(Context context) {
        super(context);
    }

    public LauncherCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(@Nullable View fullscreenTarget, CameraPanelUIControl.CameraPanelTransition transition, @Nullable View productInfoTarget) {
        this.transition = transition;
        this.productInfoView = productInfoTarget;
        setTouchReferenceView(fullscreenTarget);
    }

    public void setTouchReferenceView(@Nullable View view) {
        touchReferenceView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchReferenceView != null && touchReferenceView != this && touchReferenceView.getVisibility() == VISIBLE
                && touchReferenceView.dispatchTouchEvent(event)) {
            return true;
        }
        // With a product shown, a tap here brings the camera up full screen.
        if (transition != null && productInfoView != null && productInfoView.getVisibility() == VISIBLE) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                transition.showRequested = true;
                transition.mode = CameraPanelUIControl.CameraPanelTransition.PipMode.FULL_SCREEN;
                transition.execute();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
