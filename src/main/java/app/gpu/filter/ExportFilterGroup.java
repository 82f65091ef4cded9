/*
 * Runs an ordered list of EffectFilter objects as one filter. Each filter except the last renders
 * into one of the two frame buffers inherited from FilterGroup, and the next filter reads that
 * buffer's texture, so output alternates between the pair. The last filter draws into whatever
 * frame buffer is bound at that point. A Builder collects the size and the filters. Init, size
 * change and destroy calls are forwarded to every filter in list order, and any failure is logged
 * rather than rethrown.
 */
package app.gpu.filter;

import com.torletro.clgpuimage.EffectFilter;
import com.google.common.collect.Iterables;
import com.pf.common.utility.Log;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import app.gltexture.FrameBuffer;

public class ExportFilterGroup extends FilterGroup {

  /**
   * Filters in draw order. The constructor stores the builder's own list object rather than a
   * copy, so adding through the builder after build() also changes this chain.
   */
  public ArrayList<EffectFilter> filterList;

  public ExportFilterGroup(final Builder builder) {
    super(Builder.getWidth(builder), Builder.getHeight(builder));
    filterList = Builder.getFilters(builder);
  }

  @Override
  public void onDestroy() {
    try {
      super.onDestroy();
      for (final EffectFilter filter : filterList) {
        filter.destroy();
      }
      // Frame buffers are released after the filters, and the buffer list is emptied, so a later
      // draw would create fresh ones.
      destroyTexturedFrameBuffers();
    } catch (Throwable e) {
      Log.errorThrowable("ExportFilterGroup", "onDestroy failed", e);
    }
  }

  @Override
  public void onInit() {
    try {
      super.onInit();
      for (final EffectFilter filter : filterList) {
        filter.init();
      }
    } catch (Throwable e) {
      Log.errorThrowable("ExportFilterGroup", "onInit failed", e);
    }
  }

  @Override
  public void onOutputSizeChanged(int width, int height) {
    try {
      super.onOutputSizeChanged(width, height);
      for (final EffectFilter filter : filterList) {
        filter.onOutputSizeChanged(width, height);
      }
    } catch (Throwable e) {
      Log.errorThrowable("ExportFilterGroup", "onOutputSizeChanged failed", e);
    }
  }

  @Override
  public void onDraw(int textureId, FloatBuffer gLVertexArray, FloatBuffer gLTextureArray) {
    try {
      Log.debug("ExportFilterGroup", "onDraw with textureId=" + textureId);

      drawChain(textureId, gLVertexArray, gLTextureArray);

    } catch (Throwable e) {
      Log.errorThrowable("ExportFilterGroup", "onDraw failed", e);
    }
  }

  public final void drawChain(final int sourceTexId, final FloatBuffer gLVertexArray,
      final FloatBuffer gLTextureArray) {
    // Pending tasks run first. The buffers are then created lazily, only when none exist and the
    // group's width and height are both positive.
    runPendingTasks();
    ensureFrameBuffers();

    // The first filter reads the caller's texture, and each later filter reads the texture its
    // predecessor wrote.
    int previousTexture = sourceTexId;

    // Use an infinite supply of a pair of frame buffers
    Iterator<FrameBuffer> frameBuffers = Iterables.cycle(filters).iterator();

    // A new cycling iterator is made on each draw, so the first intermediate filter always writes
    // to buffer 1. With filters A, B, C, D, A renders the source into buffer 1, B renders buffer 1
    // into buffer 2, C renders buffer 2 into buffer 1, and D draws buffer 1 to the bound target.
    // If no buffers exist and there are two or more filters, next() throws NoSuchElementException,
    // which onDraw catches and logs.
    FrameBuffer frameBuffer;

    for (final EffectFilter effectFilter : filterList) {
      // The last filter is found by reference identity with the final list element. A
      // single-filter list therefore draws straight from the source texture to the caller's bound
      // target.
      if (effectFilter != filterList.get(filterList.size() - 1)) {
        frameBuffer = frameBuffers.next();
        renderWithEffect(previousTexture, gLVertexArray, gLTextureArray,
            frameBuffer.getFramebuffer(), effectFilter);

        // Set the previous texture for the next effect to use
        previousTexture = frameBuffer.getTexture();
      } else {
        // Nothing is bound or cleared here. After any intermediate step, renderWithEffect has left
        // frame buffer 0 bound with a viewport of the group's width and height, so this draw lands
        // there.
        effectFilter.onDraw(previousTexture, gLVertexArray, gLTextureArray);
      }
    }
  }

  /**
   * Collects the output size and the filters. Both add methods append to the end and silently drop
   * null.
   */
  public static final class Builder {

    public int width;
    public int height;
    public ArrayList<EffectFilter> filters = new ArrayList<>();

    public Builder(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public Builder addFilter(EffectFilter effect) {
      if (effect != null) {
        filters.add(effect);
      }
      return this;
    }

    public Builder appendFilter(EffectFilter effect) {
      if (effect != null) {
        filters.add(effect);
      }
      return this;
    }

    public static int getWidth(Builder builder) {
      return builder.width;
    }

    public static int getHeight(Builder builder) {
      return builder.height;
    }

    /**
     * Returns the builder's live list as a raw ArrayList, which the group constructor stores
     * directly.
     */
    public static ArrayList getFilters(Builder builder) {
      return builder.filters;
    }

    public ExportFilterGroup build() {
      return new ExportFilterGroup(this);
    }

  }
}
