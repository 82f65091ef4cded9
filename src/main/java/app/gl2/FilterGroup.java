/*
 * Runs a list of EffectFilters as one filter. updateFilterChain flattens nested groups into
 * mergedFilters. Once an output size is known, it allocates one framebuffer with a colour texture
 * for every merged filter except the last. onDraw passes the input texture to the first filter,
 * each offscreen result to the next, and lets the last filter draw into the framebuffer bound on
 * entry. onDestroy frees the framebuffers and, only when ownsFilters is set, the listed filters
 * too.
 */
package app.gl2;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.torletro.clgpuimage.EffectFilter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chain of filters drawn one after another: each one draws the previous one's output (kept in
 * an offscreen texture of the group's size), and the last one draws into the framebuffer bound
 * when the group draws. filters is the chain; after changing it call updateFilterChain. Nested
 * groups are flattened into their filters.
 */
public class FilterGroup extends EffectFilter {
    public final List<EffectFilter> filters = new ArrayList<>();
    /**
     * This is the flat list that actually draws, rebuilt by updateFilterChain. It never holds
     * nulls or groups.
     */
    private final List<EffectFilter> mergedFilters = new ArrayList<>();
    /** When true the group destroys its filters with itself. */
    private final boolean ownsFilters;
    /**
     * Index i holds the output of merged filter i. The array is null until a size is known, or
     * when fewer than two filters are merged.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    public FilterGroup(@Nullable List<EffectFilter> filters, boolean ownsFilters) {
        this.ownsFilters = ownsFilters;
        if (filters != null) {
            this.filters.addAll(filters);
        }
        // The chain is flattened at once, so getMergedFilters is filled before the first init or
        // draw.
        updateFilterChain();
    }

    /** The filters actually drawn, nested groups flattened. */
    public List<EffectFilter> getMergedFilters() {
        return Collections.unmodifiableList(mergedFilters);
    }

    /** Rebuilds the drawn chain from filters (and the framebuffers once a size is known). */
    public void updateFilterChain() {
        mergedFilters.clear();
        for (EffectFilter filter : filters) {
            if (filter instanceof FilterGroup) {
                ((FilterGroup) filter).updateFilterChain();
                mergedFilters.addAll(((FilterGroup) filter).getMergedFilters());
            } else if (filter != null) {
                mergedFilters.add(filter);
            }
        }
        // Once the group is initialized, filters added later need init too. Every merged filter's
        // init is called, including ones already set up.
        if (isInitialized()) {
            for (EffectFilter filter : mergedFilters) {
                filter.init();
            }
        }
        // The framebuffer count follows the merged size, so the framebuffers are remade whenever
        // the chain changes; for example, 3 filters get 2 framebuffers.
        if (outputWidth > 0 && outputHeight > 0) {
            createFrameBuffers(outputWidth, outputHeight);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // This loop iterates filters, not mergedFilters, so a nested group is initialized as a
        // group and reaches its own filters through its onInit.
        for (EffectFilter filter : filters) {
            if (filter != null) filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // The framebuffers belong to the group and always go. The listed filters are destroyed
        // only when owned; otherwise the caller still holds them.
        destroyFrameBuffers();
        if (ownsFilters) {
            for (EffectFilter filter : filters) {
                if (filter != null) filter.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (EffectFilter filter : filters) {
            if (filter != null) filter.onOutputSizeChanged(width, height);
        }
        // Each child draws a full-size pass, so every child gets the same size. The intermediate
        // textures are reallocated at the new size.
        createFrameBuffers(width, height);
    }

    /** Called each time before the chain draws; groups that rebuild themselves do it here. */
    public void onPrepareDraw() {
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Tasks queued with runOnDraw run here, even when the chain then draws nothing.
        runPendingOnDrawTasks();
        onPrepareDraw();
        if (!isInitialized() || mergedFilters.isEmpty()) {
            return;
        }
        final int[] bound = new int[1];
        // Records the caller's framebuffer so the last filter draws into it and it can be bound
        // again at the end.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int input = textureId;
        final int last = mergedFilters.size() - 1;
        for (int i = 0; i <= last; i++) {
            final EffectFilter filter = mergedFilters.get(i);
            // A filter draws offscreen only if it is not the last and it has a framebuffer. With
            // no framebuffers yet, every filter reads the original textureId and draws straight
            // into the caller's target.
            final boolean offscreen = i < last && frameBuffers != null && i < frameBuffers.length;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, offscreen ? frameBuffers[i] : bound[0]);
            if (offscreen) {
                // Clearing to transparent keeps areas a filter does not cover from showing an
                // older frame.
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            filter.onDraw(input, cubeBuffer, textureBuffer);
            if (offscreen) {
                // With filters A, B and C: A reads textureId into texture 0, B reads texture 0
                // into texture 1, and C reads texture 1 into the caller's framebuffer.
                input = frameBufferTextures[i];
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
    }

    private void createFrameBuffers(int width, int height) {
        destroyFrameBuffers();
        // One or zero merged filters need no framebuffer; for example, a single filter returns
        // here after the old framebuffers have been freed.
        final int count = mergedFilters.size() - 1;
        if (count <= 0) {
            return;
        }
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, frameBufferTextures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data allocates RGBA storage of width x height with undefined contents, which
            // the filter then renders into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            // Attaching the texture as the colour target means drawing into frameBuffers[i] fills
            // frameBufferTextures[i].
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
        }
        // Unbinding afterwards keeps later GL calls from changing the last texture or framebuffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Both arrays are nulled after deletion, so a second call deletes nothing twice and onDraw
     * finds no framebuffers.
     */
    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
