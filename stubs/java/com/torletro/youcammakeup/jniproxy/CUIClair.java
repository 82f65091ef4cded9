package com.torletro.youcammakeup.jniproxy;

/**
 * Stand-in for the native Clair person-segmentation engine's JNI proxy (ModelHelper). The engine
 * is not on this host: it loads from the given folders without effect and segments nothing, so
 * runSegmentation leaves the output buffer as it is and reports failure; callers then go on
 * without a person mask.
 */
public class CUIClair {

    private final String soDir;
    private final String nativeLibDir;

    public CUIClair(String soDir, String nativeLibDir) {
        this.soDir = soDir;
        this.nativeLibDir = nativeLibDir;
    }

    public boolean runSegmentation(CImageBuffer input, CImageBuffer output, String modelPath, boolean useCache) {
        return false;
    }
}
