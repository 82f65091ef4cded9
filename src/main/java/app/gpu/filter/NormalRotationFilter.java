/*
 * Ignores the texture coordinates passed to onDraw and always uses its own, computed once from
 * Rotation.NORMAL with the flags false and true.
 */
package app.gpu.filter;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import texture.TextureCoordinates;

/**
 * Draws with its own texture coordinates for {@link Rotation#NORMAL} instead of the ones passed in
 */
public class NormalRotationFilter extends EffectFilter {

  public final FloatBuffer textureBuffer;

  public NormalRotationFilter() {
    final float textureCoordinates[] = TextureCoordinates.getRotation(Rotation.NORMAL, false, true);
    // A direct buffer in native byte order, four bytes per float, so GL can read it as native
    // memory. The position is reset to 0 after filling.
    textureBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    textureBuffer.put(textureCoordinates).position(0);
  }

  @Override
  public void onDraw(int sourceTexId, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
    super.onDraw(sourceTexId, vertexBuffer, this.textureBuffer);
  }

}
