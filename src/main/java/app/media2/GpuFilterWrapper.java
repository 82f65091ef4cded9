package app.media2;

import android.graphics.RectF;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gl.ConcealerConfig;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.c_2;

import java.nio.FloatBuffer;

/**
 * Forwards drawing and lifecycle calls to an optional filter that can be swapped; with no filter
 * set, m falls back to the base class.
 */
public final class GpuFilterWrapper extends ConcealerConfig {

    /**
     * Guards regions and every H call that passes it.
     */
    public final Object lock = new Object();

    @Nullable
    public volatile c_2 filter;

    @GuardedBy("lock")
    @Nullable
    public RectF[] regions;

    /**
     * The outgoing filter gets e() before the new one is stored and set up. Regions are read under
     * lock, so a filter installed after setRegions starts with the latest regions.
     */
    private void setFilter(@Nullable final c_2 filter) {
        if (this.filter != null) {
            this.filter.e();
        }
        this.filter = filter;
        if (this.filter != null) {
            this.filter.i();
            this.filter.z(k);
            this.filter.q(h, i);
            this.filter.J(h, i);
            this.filter.I(Rotation.NORMAL);
            this.filter.G(0, false);
            synchronized (this.lock) {
                this.filter.H(this.regions);
            }
        }
    }

    /**
     * Returns before the swap happens; setFilter runs on the dispatcher's thread.
     */
    public void setFilterAsync(@NonNull Dispatcher dispatcher, @Nullable final c_2 filter) {
        dispatcher.execute(() -> setFilter(filter));
    }

    /**
     * Copies regions[0..count) into RectF objects this class owns, so callers may reuse theirs.
     * regions must hold at least count non-null entries. Nothing is stored while no filter is set.
     */
    public void setRegions(@Nullable RectF[] regions, int count) {
        // Local copy so the null check and the calls below see the same filter even if setFilter
        // swaps it meanwhile.
        c_2 filter = this.filter;
        if (filter != null) {
            synchronized (lock) {
                if (count <= 0) {
                    filter.H(null);
                    return;
                }
                // Reallocates only when the count changes; otherwise the existing RectF objects
                // are overwritten in place.
                if (this.regions == null || this.regions.length != count) {
                    this.regions = new RectF[count];
                    for (int i = 0; i < count; ++i) {
                        this.regions[i] = new RectF();
                    }
                }
                for (int i = 0; i < count; ++i) {
                    this.regions[i].set(regions[i]);
                }
                filter.H(this.regions);
            }
        }
    }

    @Override
    public void l() {
        if (filter != null) {
            filter.e();
        }
        super.l();
    }

    @Override
    public void m(int texName, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        s();
        if (filter != null) {
            filter.m(texName, cubeBuffer, textureBuffer);
        } else {
            super.m(texName, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void r(final Runnable runnable) {
        super.r(runnable);
    }

    @Override
    public void o() {
        super.o();
        if (filter != null) {
            filter.o();
        }
    }

    @Override
    public void p() {
        super.p();
        if (filter != null) {
            filter.p();
        }
    }

    @Override
    public void q(int width, int height) {
        super.q(width, height);
        if (filter != null) {
            filter.q(width, height);
        }
    }

    @Override
    public void z(GPUImage.ScaleType scaleType) {
        super.z(scaleType);
        if (filter != null) {
            filter.z(scaleType);
        }
    }

    @Override
    public boolean D() {
        return true;
    }

    public interface Dispatcher {
        void execute(final Runnable runnable);
    }
}
