/*
 * Turns a requested library and facing into an open camera by passing the facing to the static
 * open call of the matching back end.
 */
package com.pf.pfcamera;

import camera1.LegacyCamera;

import app.camera2.PfCamera2;

import app.camera.source.VideoSourceCamera;

import java.io.IOException;

public final class PfCameraFactory {
    public enum CameraFacing {
        CAMERA_FACING_BACK,
        CAMERA_FACING_FRONT
    }

    public enum CameraLibrary {
        CAMERA_1,
        CAMERA_2,
        CAMERA_VIDEO_SOURCE,
    }

    /**
     * Each case returns at once, so the throw runs only for a constant with no case. A null
     * library fails earlier with a NullPointerException from the switch.
     */
    public static PfCamera create(final CameraFacing cameraFacing, final CameraLibrary cameraLibrary) throws IOException {
        switch (cameraLibrary) {
            case CAMERA_1:
                return LegacyCamera.open(cameraFacing);
            case CAMERA_2:
                return PfCamera2.open(cameraFacing);
            case CAMERA_VIDEO_SOURCE:
                return VideoSourceCamera.open(cameraFacing);

            default:
        }

        throw new IllegalArgumentException("Library " + cameraLibrary + " is not supported!");
    }
}
