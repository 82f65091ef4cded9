/*
 * Wraps a swappable inner filter and forwards init, output-size, scale-type and draw calls to it,
 * drawing with the base effect itself when no inner filter is set. Swapping the inner filter goes
 * through a caller-supplied dispatcher, so the old filter's destroy and the new filter's init
 * happen on whatever thread that dispatcher runs. Region rectangles are copied into wrapper-owned
 * objects under a lock and handed to the current filter. They are also reapplied on each swap, so
 * regions set earlier carry over to a new filter. An advance effect is stored through an executor
 * in the same way.
 */
package app.media2;

import android.graphics.RectF;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.AdvanceEffectSetting;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.EffectFilter;

import java.nio.FloatBuffer;
import java.util.concurrent.Executor;

public final class GpuFilterWrapper extends EffectFilter {

    /**
     * Guards regions so that copying new rectangles and handing the array to a freshly swapped-in
     * filter cannot interleave.
     */
    public final Object lock = new Object();

    /**
     * Volatile so that a swap made on the dispatcher's thread is seen by the draw and lifecycle
     * methods.
     */
    @Nullable
    public volatile EffectFilter filter;

    /**
     * Wrapper-owned copies of the last rectangles given to setRegions; null after a count of zero
     * or below.
     */
    @GuardedBy("lock")
    @Nullable
    public RectF[] regions;

    /**
     * Destroys the current filter before replacing it, then brings the new one up to the wrapper's
     * present scale type and output size, with normal rotation and zero orientation, so a swap
     * needs no further setup calls; null leaves the wrapper drawing itself.
     */
    private void setFilter(@Nullable final EffectFilter filter) {
        if (this.filter != null) {
            this.filter.destroy();
        }
        this.filter = filter;
        if (this.filter != null) {
            this.filter.init();
            this.filter.setScaleType(scaleType);
            this.filter.onOutputSizeChanged(outputWidth, outputHeight);
            this.filter.setInputSize(outputWidth, outputHeight);
            this.filter.setRotation(Rotation.NORMAL);
            this.filter.setOrientation(0, false);
            // Reapplies the stored regions, so regions set before the swap still apply afterwards.
            synchronized (this.lock) {
                this.filter.setRegions(this.regions);
            }
        }
    }

    public void setFilterAsync(@NonNull Dispatcher dispatcher, @Nullable final EffectFilter filter) {
        dispatcher.execute(() -> setFilter(filter));
    }

    /**
     * Copies the first count rectangles into reused RectF objects and reallocates only when the
     * length changes; calls with counts 3, 3, then 2 allocate twice. Nothing is stored while no
     * inner filter is set.
     */
    public void setRegions(@Nullable RectF[] regions, int count) {
        EffectFilter filter = this.filter;
        if (filter != null) {
            synchronized (lock) {
                // A zero or negative count clears the regions on both the wrapper and the filter.
                if (count <= 0) {
                    this.regions = null;
                    filter.setRegions(null);
                    return;
                }
                if (this.regions == null || this.regions.length != count) {
                    this.regions = new RectF[count];
                    for (int i = 0; i < count; ++i) {
                        this.regions[i] = new RectF();
                    }
                }
                for (int i = 0; i < count; ++i) {
                    this.regions[i].set(regions[i]);
                }
                filter.setRegions(this.regions);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (filter != null) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDraw(int texName, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks run before the filter is chosen, so a swap queued this way takes effect in
        // the same frame.
        runPendingOnDrawTasks();
        if (filter != null) {
            filter.onDraw(texName, cubeBuffer, textureBuffer);
        } else {
            super.onDraw(texName, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void runOnDraw(final Runnable runnable) {
        super.runOnDraw(runnable);
    }

    @Override
    public void onInit() {
        // The base filter initialises first, then the inner filter, if one is set.
        super.onInit();
        if (filter != null) {
            filter.onInit();
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (filter != null) {
            filter.onInitialized();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void setScaleType(GPUImage.ScaleType scaleType) {
        super.setScaleType(scaleType);
        if (filter != null) {
            filter.setScaleType(scaleType);
        }
    }

    /**
     * Reports ready whether or not an inner filter is set.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /** The advance effect (colour table, layers, frame) drawn over the image; null for none. */
    @Nullable
    public volatile AdvanceEffectSetting advanceEffect;

    /**
     * Sets the advance effect on the executor's thread; null clears it. The filter drawn under it
     * is left as it is.
     */
    public void setAdvanceEffect(@NonNull Executor executor, @Nullable final AdvanceEffectSetting effect) {
        executor.execute(() -> advanceEffect = effect);
    }

    public interface Dispatcher {
        void execute(final Runnable runnable);
    }
}
