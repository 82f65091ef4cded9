package com.pf.makeupcam.camera;

/**
 * The face, eye and lip analysis of the current live session, held by LiveSettings until
 * reset() clears it.
 */
public final class FaceEyeLipAnalysis {
}
