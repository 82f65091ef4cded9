package app.gltexture;

import com.torletro.clgpuimage.GpuImage;
import com.torletro.clgpuimage.GpuImageRenderer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import javax.microedition.khronos.opengles.GL10;

import app.profiling.EffectData;

/**
 * Times every frame under the trace name YmkGPU.DrawFrame. FACTORY supplies instances wherever a
 * GpuImageRenderer.Factory is taken.
 */
public class ProfiledFilter extends GpuImageRenderer {
    public static final GpuImageRenderer.Factory FACTORY = new GpuImageRenderer.Factory() {
        @Override public GpuImageRenderer create(GpuImage gpuImage) {
            return new ProfiledFilter(gpuImage);
        }
    };

    public final EffectData timer;

    public ProfiledFilter(GpuImage gpuImage) {
        super(gpuImage);
        timer = EffectData.create(TestConfigHelper.getInstance().isDebugLiveFps(), "YmkGPU.DrawFrame");
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        EffectData.TraceSection s = timer.begin();
        // finally ends the section even when drawing throws, so no section is left open.
        try {
            super.onDrawFrame(unused);
        } finally {
            s.end();
        }
    }
}
