/*
 * Serves as a base for filters that chain other filters through off-screen rendering. It owns a
 * pair of frame buffers sized to the group's width and height and creates them lazily through
 * ensureFrameBuffers. renderWithEffect draws one filter into a given frame buffer id. Subclasses
 * call ensureFrameBuffers before drawing and destroyTexturedFrameBuffers on teardown. After
 * ensureFrameBuffers the list holds either two buffers or none.
 */
package app.gpu.filter;

import android.opengl.GLES20;

import com.torletro.clgpuimage.EffectFilter;
import com.pf.common.debug.NotAnError;
import com.pf.common.opengl.GLMoreUtils;
import com.pf.common.utility.Log;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.util.CollectionUtils;

import app.gltexture.FrameBuffer;

public class FilterGroup extends EffectFilter {

  /**
   * A zero or negative width or height keeps ensureFrameBuffers from creating any buffer.
   */
  public int width = 0;
  public int height = 0;
  /**
   * Holds the two ping-pong frame buffers, not filters. It stays empty until ensureFrameBuffers
   * runs with a positive size.
   */
  public final List<FrameBuffer> filters = new ArrayList<>();

  public FilterGroup(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Clears to fully transparent black, so areas a filter does not draw come out with alpha 0.
   */
  public static void clearFrame() {
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
  }

  /**
   * Ownership of the returned frame buffer passes to the caller
   */
  public static FrameBuffer createEffectFrameBuffer(int width, int height) {
    final FrameBuffer effectTexture = new FrameBuffer(width, height, false, false);
    // The GL error check runs right after allocation, so a failure is reported against the buffer
    // creation.
    GLMoreUtils.checkGlError("BaseFilterGroupcreateEffectFrameBuffer");
    return effectTexture;
  }

  /**
   * A null buffer is accepted and ignored.
   */
  public static void destroyEffectFrameBuffer(FrameBuffer effectTexture) {
    if (effectTexture != null) {
      effectTexture.release();
      GLMoreUtils.checkGlError("BaseFilterGroupdestroyEffectFrameBuffer");
    }
  }

  public void createTexturedFrameBuffers(int width, int height) {
    Log.debug("BaseFilterGroup", "createTexturedFrameBuffers");
    try {
      FrameBuffer frameBuffer1 = createEffectFrameBuffer(width, height);
      filters.add(frameBuffer1);
      FrameBuffer frameBuffer2 = createEffectFrameBuffer(width, height);
      filters.add(frameBuffer2);
    } catch (Throwable e) {
      // If creating the second buffer fails, the first one is released and the list emptied.
      // ensureFrameBuffers will then try again on the next draw.
      destroyTexturedFrameBuffers();
      Log.debugThrowable("BaseFilterGroup", "createTexturedFrameBuffers failed", e);
    }
  }

  public void destroyTexturedFrameBuffers() {
    // A fresh NotAnError is passed only so the log records the calling stack.
    Log.debugThrowable("BaseFilterGroup", "destroyTexturedFrameBuffers", new NotAnError());
    try {
      for (FrameBuffer frameBuffer : filters) {
        destroyEffectFrameBuffer(frameBuffer);
      }
    } catch (Throwable e) {
      Log.debugThrowable("BaseFilterGroup", "destroyTexturedFrameBuffers failed", e);
    } finally {
      // Clearing in finally empties the list even if a release throws, so released buffers are not
      // handed out again.
      filters.clear();
    }
  }

  public void renderWithEffect(int inTexture, FloatBuffer gLVertexArray,
      FloatBuffer gLTextureArray, int frameBufferId, EffectFilter effectFilter) {
    // Set the framebuffer as the output for all following draws
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    GLMoreUtils.checkGlError("BaseFilterGroupglBindFramebuffer");
    // Clear the frame before each draw
    clearFrame();
    GLMoreUtils.checkGlError("BaseFilterGroupclearFramebuffer");
    // The viewport uses the group's width and height, the same values ensureFrameBuffers passed
    // when creating the buffers.
    GLES20.glViewport(0, 0, width, height);
    // Render the shaders to our output framebuffer, with the previous filter output as input
    effectFilter.onDraw(inTexture, gLVertexArray, gLTextureArray);
    GLMoreUtils.checkGlError("BaseFilterGroupeffectFilter.onDraw");

    // Unbind the framebuffer
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLMoreUtils.checkGlError("BaseFilterGroupglBindFramebuffer");
  }

  public void ensureFrameBuffers() {
    // Creation happens only when the list is empty, so calling this before every draw costs a
    // single check.
    if (CollectionUtils.isEmpty(filters) && width > 0 && height > 0) {
      createTexturedFrameBuffers(width, height);
    }
  }
}
