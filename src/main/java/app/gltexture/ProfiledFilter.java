/*
 * Subclasses the GPUImage renderer only to bracket each onDrawFrame call with an EffectData trace
 * section.
 */
package app.gltexture;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import javax.microedition.khronos.opengles.GL10;

import app.profiling.EffectData;

/**
 * Times every frame under the trace name YmkGPU.DrawFrame. FACTORY supplies instances wherever a
 * GPUImageRenderer.Factory is taken.
 */
public class ProfiledFilter extends GPUImageRenderer {
    public static final GPUImageRenderer.Factory FACTORY = new GPUImageRenderer.Factory() {
        @Override public GPUImageRenderer create(GPUImage gpuImage) {
            return new ProfiledFilter(gpuImage);
        }
    };

    public final EffectData timer;

    public ProfiledFilter(GPUImage gpuImage) {
        super(gpuImage);
        // Timing is enabled only when the test config's live-FPS debug option is on.
        timer = EffectData.create(TestConfigHelper.getInstance().isDebugLiveFps(), "YmkGPU.DrawFrame");
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        EffectData.TraceSection s = timer.begin();
        try {
            super.onDrawFrame(unused);
        } finally {
            s.end();
        }
    }
}
