/*
 * Declares what a live look renderer exposes: the camera size, a background frame source, layer
 * updates with per-layer alphas, earring settings and a callback, a render mode, access to its
 * filter, and release.
 */
package com.pf.makeupcam.camera;

import app.makeup.background.BackgroundConfig;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.pf.pfcamera.PfCamera;

import java.util.List;

public interface LiveLookRenderer {
    PfCamera.CameraSize getCamera();
    void setFrameSource(BackgroundConfig bgConfig);
    void updateLayers(List<FilterSettings.AnchorBase> layers, List<FilterSettings.AnchorBase> layerItems, List<Integer> headResIds, List<Integer> bodyResIds, List<Float> alphas, List<List<EarringObjectSettings>> earringObjectSettings, Runnable callback);
    void setRenderMode(int mode);
    void release();
    CLMakeupLiveFilter getFilter();
}
