/*
 * Renders a square inset in a top corner of the output that shows a region of the input texture,
 * framed by a border texture, with a textured point cursor drawn at the inset's center. onInit
 * loads both textures, builds the separate cursor program and sizes edgeThreshold.
 * onOutputSizeChanged and updateAlignment place the inset quad and cursor point in clip space
 * through updateVertices. updateTextureCoords chooses which part of the image the inset samples
 * around a point, scaled by a zoom matrix. Each onDraw draws the framed inset first and the cursor
 * on top, using its own buffers rather than the ones passed in.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.opengl.GLES20;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.appinfo.PfCommons;
import app.gl.GlUtils;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.QuadGeometry;
import com.torletro.clgpuimage.Rotation;

import texture.TextureCoordinates;

import opengl2.GLES20DebugWrapper;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TordeDexFilter extends EffectFilter {

	/**
	 * Passes positions through unchanged and forwards both texture coordinates as varyings.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private static final String VERTEX_SHADER =
			"attribute vec4 position;\n" +
					"attribute vec4 inputTextureCoordinate;\n" +
					"attribute vec4 inputBorderTextureCoordinate;\n" +
					" \n" +
					"varying vec2 textureCoordinate;\n" +
					"varying vec2 borderTextureCoordinate;\n" +
					" \n" +
					"void main()\n" +
					"{\n" +
					"    gl_Position = position;\n" +
					"    textureCoordinate = inputTextureCoordinate.xy;\n" +
					"    borderTextureCoordinate = inputBorderTextureCoordinate.xy;\n" +
					"}";

	/**
	 * A border pixel with red exactly 0 and alpha exactly 1 acts as the window. Inside it, the
	 * image is shown, or opaque black where the image coordinate falls outside 0..1, so a window
	 * reaching past the image edge shows black. Every other border pixel is drawn as the border
	 * color.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
					"varying vec2 textureCoordinate;\n" +
					"varying vec2 borderTextureCoordinate;\n" + "\n" +

					"uniform sampler2D inputImageTexture;\n" +
					"uniform sampler2D borderTexture;\n" + "\n" +
					"void main()\n" +
					"{\n" +
					"    vec4 borderColor = texture2D(borderTexture, borderTextureCoordinate);\n" +
					"    vec4 imageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
					"    if (borderColor.r == 0.0 && borderColor.a == 1.0) { \n" +
					"\t    if ( textureCoordinate.x > 1.0 || textureCoordinate.x < 0.0 || textureCoordinate.y > 1.0 || textureCoordinate.y < 0.0 ) {\n" +
					"\t\t    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
					"       }       else { \n" +
					"\t\t    gl_FragColor = imageColor;\n" +
					"       }" +
					"    }" +
					"    else \n" +
					"\t\tgl_FragColor = borderColor;\n" +
					"}";

	/**
	 * Chooses which horizontal side of the top edge holds the inset.
	 */
	public enum Alignment {
		LEFT,
		RIGHT
	}

	/**
	 * Starts as the shared full quad and is overwritten by updateVertices with the inset
	 * rectangle.
	 */
	public final FloatBuffer positionBuffer;
	/**
	 * Coordinates into the input image; updateTextureCoords rewrites them to the sampled window.
	 */
	public final FloatBuffer textureCoordBuffer;

	/**
	 * Keeps the initial coordinates, so the border texture always spans the whole inset.
	 */
	public final FloatBuffer borderCoordBuffer;
	/**
	 * Holds one clip-space point, the inset center; 8 bytes fit exactly two floats.
	 */
	public final FloatBuffer cursorCoordBuffer;

	/**
	 * -1 marks "not yet loaded" and is passed to GlUtils.loadTexture as the existing id.
	 */
	public int backgroundTexture = -1;
	public int cursorTexture = -1;
	public int cursorProgram = -1;

	// Size of the bird view in pixels
	public float edgeThreshold = 180;
	public Alignment alignment = Alignment.LEFT;

	public TordeDexFilter() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);

		float[] vertexPoints = QuadGeometry.VERTICES;
		// GL reads these through native memory, so buffers are direct, in native byte order, and
		// sized at 4 bytes per float.
		positionBuffer = ByteBuffer.allocateDirect(vertexPoints.length * 4)
		                           .order(ByteOrder.nativeOrder())
		                           .asFloatBuffer();
		positionBuffer.put(vertexPoints).position(0);

		// The same coordinate array seeds both the image and the border buffers.
		float[] textureCoords = TextureCoordinates.getRotation(Rotation.NORMAL, false, true);
		textureCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
		                               .order(ByteOrder.nativeOrder())
		                               .asFloatBuffer();
		textureCoordBuffer.put(textureCoords).position(0);

		borderCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		borderCoordBuffer.put(textureCoords).position(0);

		cursorCoordBuffer = ByteBuffer.allocateDirect(8)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		cursorCoordBuffer.put(new float[]{
				0, 0
		}).position(0);
	}

	/**
	 * Acts only when y lies within edgeThreshold of the top. A touch in the top-left square moves
	 * the inset right, and one in the top-right square moves it left, keeping it away from the
	 * finger. For example, with outputWidth 1080 and threshold 490, the point (100, 100) selects
	 * RIGHT. Vertices are recomputed on every call, even when nothing changed.
	 */
	public void updateAlignment(float x, float y) {
		if (y < edgeThreshold) {
			if (x < edgeThreshold) {
				alignment = Alignment.RIGHT;
			}
			if (x > outputWidth - edgeThreshold) {
				alignment = Alignment.LEFT;
			}
		}
		updateVertices(outputWidth, outputHeight);
	}

	public final void updateVertices(int w, int h) {
		//Convert pixel to OpenGL coordinate
		float left = (alignment == Alignment.LEFT) ? -1f + 5f / w * 2f : 1f - (edgeThreshold + (float) 5f) / w * 2f;
		float right = left + (edgeThreshold / w) * 2f;
		// The inset is edgeThreshold pixels tall, measured down from the top; for example, 490 px
		// on a 1920 px output gives a bottom of about 0.4896.
		float bottom = 1f - (edgeThreshold / h) * 2f;
		float top = 1f;
		// Corner order top-left, top-right, bottom-left, bottom-right matches the triangle strip
		// used in drawBorder.
		float vertexPoints[] = {
				left, top,
				right, top,
				left, bottom,
				right, bottom
		};
		positionBuffer.put(vertexPoints).position(0);

		// Half the inset width in clip space is edgeThreshold / w, so this is the inset center.
		// For example, w = 1080, h = 1920 and threshold 490 with LEFT give about (-0.537, 0.745).
		cursorCoordBuffer.put(new float[]{
				left + edgeThreshold / w,
				1f - edgeThreshold / h
		}).position(0);
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		// Re-places the inset for the new size, since its clip-space extent depends on width and
		// height.
		updateVertices(width, height);
	}

	@Override
	public void onDraw(final int textureId, FloatBuffer vertex, FloatBuffer texCoord) {
		runPendingOnDrawTasks();
		// The vertex and texCoord arguments are ignored. The viewport covers the whole output, and
		// the border is drawn before the cursor so the cursor ends up on top.
		GLES20DebugWrapper.glViewport(0, 0, outputWidth, outputHeight);
		drawBorder(textureId);
		drawCursor();
	}

	@Override
	public void onInit() {
		// Runs after the base init, where a GL context is current. initEdgeThreshold replaces the
		// 180 px default used by any earlier updateVertices call.
		super.onInit();
		loadBitmaps();
		createCursorProgram();
		initEdgeThreshold();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the cursor program and both textures this class created; the base class handles
		// its own program.
		GLES20DebugWrapper.glDeleteProgram(cursorProgram);
		GLES20.glDeleteTextures(2, new int[]{backgroundTexture, cursorTexture}, 0);
	}

	/**
	 * Reads corner values from the given buffer as clip-space positions and writes the resulting
	 * window into the field buffer of the same name. If fewer than capacity floats remain from the
	 * buffer's position, it returns without changes.
	 */
	public void updateTextureCoords(final float x, final float y, @NonNull FloatBuffer textureCoordBuffer, @NonNull Matrix matrix) {
		float[] textureCoords = new float[textureCoordBuffer.capacity()];
		try {
			textureCoordBuffer.get(textureCoords).position(0);
		} catch (BufferUnderflowException e) {
			return;
		}
		// A clip-space span of 2 equals the full output, so |x0 - x1| * outputWidth / 2 is the
		// image's on-screen width; coordinates from -1 to 1 with outputWidth 1080 give 1080 px.
		final float imageWidth = Math.abs(textureCoords[0] - textureCoords[2]) * outputWidth / 2f;
		final float imageHeight = Math.abs(textureCoords[3] - textureCoords[5]) * outputHeight / 2f;

		final float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		// Only the x scale of the matrix is used, for both axes.
		final float scale = matrixValues[0];

		// The window half-size shrinks as zoom grows, so the inset matches the zoomed view. With
		// threshold 490, scale 1 and imageWidth 1080, the half-width is about 0.2269, giving a
		// window 0.4537 wide.
		float horizontalOffset = edgeThreshold / scale / 2f / imageWidth;
		float verticalOffset = edgeThreshold / scale / 2f / imageHeight;

		//flip y
		float revisedY = 1 - y;

		// The window is centered on (x, 1 - y) in texture space.
		float left = x - horizontalOffset;
		float top = revisedY + verticalOffset;
		float right = x + horizontalOffset;
		float bottom = revisedY - verticalOffset;

		float vertexPoints[] = {
				left, top,
				right, top,
				left, bottom,
				right, bottom
		};
		try {
			// A field buffer too small for 8 floats keeps its old coordinates.
			this.textureCoordBuffer.put(vertexPoints).position(0);
		} catch (BufferOverflowException e) {
			//ignore
		}
	}

	public final int dpToPx(float dp) {
		Context context = PfCommons.getAppContext();
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round; for example, density 3 turns 180 dp into 540 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * With no app context, the 180 px default stays. The dp-based size applies only when the
	 * window manager or display is unavailable; otherwise the screen width replaces it.
	 */
	public final void initEdgeThreshold() {
		Context context = PfCommons.getAppContext();
		if (context == null) {
			return;
		}

		edgeThreshold = dpToPx(180);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) {
			return;
		}

		Display display = windowManager.getDefaultDisplay();
		if (display == null) {
			return;
		}
		Point sizePoint = new Point();
		display.getSize(sizePoint);
		int screenWidth = sizePoint.x;

		// For example, a 1080 px screen gives 1080 / 2.2 = 490.9, truncated to 490.
		edgeThreshold = (int) (screenWidth / 2.2f);
	}

	public final void loadBitmaps() {
		Context context = PfCommons.getAppContext();
		Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bgbirdview_new);
		// Passes the previous id back to the helper along with the freshly decoded bitmap.
		backgroundTexture = GlUtils.loadTexture(background, backgroundTexture, true);

		Bitmap cursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.tordedex_curcolor);
		cursorTexture = GlUtils.loadTexture(cursor, cursorTexture, true);
	}

	public final void drawBorder(int videoTextureId) {
		GLES20.glUseProgram(programId);
		// Locations are looked up on every draw instead of being cached.
		int positionAttribute = GLES20DebugWrapper.glGetAttribLocation(programId, "position");
		int textureCoordAttribute = GLES20DebugWrapper.glGetAttribLocation(programId, "inputTextureCoordinate");
		int borderTexCoordAttribute = GLES20DebugWrapper.glGetAttribLocation(programId, "inputBorderTextureCoordinate");
		int videoTextureUniform = GLES20DebugWrapper.glGetUniformLocation(programId, "inputImageTexture");
		int borderTextureUniform = GLES20DebugWrapper.glGetUniformLocation(programId, "borderTexture");

		positionBuffer.position(0);
		GLES20DebugWrapper.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
		GLES20DebugWrapper.glEnableVertexAttribArray(positionAttribute);

		textureCoordBuffer.position(0);
		GLES20DebugWrapper.glVertexAttribPointer(textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
		GLES20DebugWrapper.glEnableVertexAttribArray(textureCoordAttribute);

		borderCoordBuffer.position(0);
		GLES20DebugWrapper.glVertexAttribPointer(borderTexCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, borderCoordBuffer);
		GLES20DebugWrapper.glEnableVertexAttribArray(borderTexCoordAttribute);

		// Texture unit 0 carries the input image and unit 1 the border, matching the sampler
		// uniforms.
		GLES20DebugWrapper.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, videoTextureId);
		//bind texture id to a index first.
		//binded id will stay until next change
		GLES20DebugWrapper.glUniform1i(videoTextureUniform, 0);

		GLES20DebugWrapper.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture);
		GLES20DebugWrapper.glUniform1i(borderTextureUniform, 1);

		// Blending is enabled so transparent border pixels composite over what is already in the
		// framebuffer, and it is switched off again after the draw.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20DebugWrapper.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisable(GLES20.GL_BLEND);

		// Disabling the arrays and unbinding the texture keep this state from leaking into the
		// next program's draw.
		GLES20DebugWrapper.glDisableVertexAttribArray(positionAttribute);
		GLES20DebugWrapper.glDisableVertexAttribArray(textureCoordAttribute);
		GLES20DebugWrapper.glDisableVertexAttribArray(borderTexCoordAttribute);
		GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

	}

	/**
	 * Draws one GL_POINTS vertex, so the cursor is a point sprite whose texture is sampled through
	 * gl_PointCoord.
	 */
	public final void drawCursor() {
		GLES20.glUseProgram(cursorProgram);
		int positionAttribute = GLES20DebugWrapper.glGetAttribLocation(cursorProgram, "cursorCoordinate");
		int textureUniform = GLES20DebugWrapper.glGetUniformLocation(cursorProgram, "cursorTexture");

		cursorCoordBuffer.position(0);
		GLES20DebugWrapper.glVertexAttribPointer(
				positionAttribute, 2, GLES20.GL_FLOAT, false, 0, cursorCoordBuffer);
		GLES20DebugWrapper.glEnableVertexAttribArray(positionAttribute);

		// Reuses unit 0, which drawBorder left active only for the image texture.
		GLES20DebugWrapper.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, cursorTexture);
		GLES20DebugWrapper.glUniform1i(textureUniform, 0);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20DebugWrapper.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		GLES20.glDisable(GLES20.GL_BLEND);

		GLES20DebugWrapper.glDisableVertexAttribArray(positionAttribute);

		//unbind texture id
		GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/**
	 * The point is a fixed 60 px square regardless of output size; the program id is freed in
	 * onDestroy.
	 */
	public final void createCursorProgram() {
		@SuppressWarnings("SpellCheckingInspection")
		final String VERTEX_SHADER = "" +
				"precision mediump float;\n" +
				"attribute vec2 cursorCoordinate;\n" +
				"void main()\n" +
				"{\n" +
				"    gl_Position = vec4(cursorCoordinate.x, cursorCoordinate.y, 0.0, 1.0);\n" +
				"    gl_PointSize = 60.0; \n" +
				"}";

		@SuppressWarnings("SpellCheckingInspection")
		final String FRAGMENT_SHADER = "" +
				"precision mediump float;\n" +
				"uniform sampler2D cursorTexture;\n" +
				"void main() {\n" +
				"     gl_FragColor = texture2D(cursorTexture, gl_PointCoord);\n" +
				"}";

		cursorProgram = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
	}

}
