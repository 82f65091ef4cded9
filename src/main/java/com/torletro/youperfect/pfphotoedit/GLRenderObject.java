/*
 * Base class for an OpenGL ES 2.0 drawable. init compiles and links the vertex and fragment
 * shaders a subclass supplies and looks up its vPosition attribute and uMVPMatrix uniform. draw
 * binds the vertex buffer and the chosen matrix, then hands off to onDraw, and release deletes the
 * program and shaders. Work queued with runOnDraw sits in a concurrent queue and runs at the start
 * of the next draw, so other threads can hand GL work to the drawing thread. init must run before
 * draw, since draw uses the program and handles it sets, and all three calls need a current GL
 * context.
 */
package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.gl.GlUtils;

import app.gl2.TextureFramebuffer;

import java.nio.FloatBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class GLRenderObject {
    /**
     * Each vertex is x, y, z, and setVertexCoordinates divides the array length by this to get the
     * vertex count; for example, 18 floats give 6 vertices, which is two triangles for the default
     * GL_TRIANGLES draw.
     */
    public static final int COORDINATES_PER_VERTEX = 3;
    public static final int VERTEX_STRIDE         = COORDINATES_PER_VERTEX * 4;   // 4 bytes per vertex coordinate.

    public Double timeStamp = 0.0;
    public int  mProgram;
    public int  mVertexShader;
    public int  mFragmentShader;
    public int  mPositionHandle;
    public int  mMVPMatrixHandle;
    /**
     * Holds the matrix last uploaded by draw; it is null until the first draw, so
     * checkMVPMatrixChange reports a change on the first frame.
     */
    public float[] mMvpMatrix;
    public RectF mProjectionRect = new RectF();
    public final Context mContext;
    public FloatBuffer mVertexBuffer;
    private int mVertexCount;
    private boolean mSkipDraw;
    private boolean mIsControl;
    public boolean mIsGlobalScaled = true;  // Selects the normalized matrix over the MVP matrix in draw.
    public boolean mIsFocus = false;
    public boolean mIsFront = false;
    /**
     * Holds tasks queued by runOnDraw; draw drains it under its own lock before any GL call of the
     * frame.
     */
    private final Queue<Runnable> mRunOnDraw = new ConcurrentLinkedQueue<>();
    private PhotoEditGlRenderer.RenderCallback mRendererChangeListener;

    public GLRenderObject(Context context, float[] vertex) {
        mContext = context;
        setVertexCoordinates(vertex);
    }

    /**
     * Rewinds the buffer first because glVertexAttribPointer reads from the buffer's current
     * position; a buffer left elsewhere would feed shifted coordinates.
     */
    static public void setPositionVertexPtrArray(int positionHandle, FloatBuffer vertexBuffer) {
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(
                positionHandle,
                COORDINATES_PER_VERTEX,
                GLES20.GL_FLOAT,
                false,
                VERTEX_STRIDE,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
    }

    /**
     * Compares only entries 0 and 5 (the x and y diagonal) and entries 12 and 13 (the x and y
     * translation) of the column-major matrix, so a change confined to other entries is not
     * reported.
     */
    public void checkMVPMatrixChange(float[] mvpMatrix) {
        boolean isMVPMatrixChange = false;
        if (mMvpMatrix == null)
            isMVPMatrixChange = true;
        else if ((mMvpMatrix[0] != mvpMatrix[0]) || (mMvpMatrix[5] != mvpMatrix[5]) || (mMvpMatrix[12] != mvpMatrix[12]) || (mMvpMatrix[13] != mvpMatrix[13]))
            isMVPMatrixChange = true;

        if (isMVPMatrixChange)
            onMVPMatrixChange(mvpMatrix);
    }

    public void onMVPMatrixChange(float[] mvpMatrix) {

    }

    public float[] transformMVPMatrix(float[] mvpMatrix) {
        return mvpMatrix;
    }

    /**
     * Copies and clears the pending tasks while holding the lock, then runs them after the lock is
     * released; other threads can keep queueing meanwhile, and anything queued during the run,
     * including by a task itself, waits for the next draw.
     */
    public final void draw(int lastTexture, float[] mMPVMatrix, float[] mNormalizedMatrix, boolean isFront, TextureFramebuffer previewFBO) {
        Queue<Runnable> runTasks;
        synchronized (mRunOnDraw) {
            runTasks = new LinkedBlockingDeque<>(mRunOnDraw);
            mRunOnDraw.clear();
        }
        while (!runTasks.isEmpty()) {
            Runnable runnable = runTasks.poll();
            if (runnable != null)
                runnable.run();
        }

        // mIsGlobalScaled selects the normalized matrix, otherwise the MVP matrix; a subclass may
        // still replace it in transformMVPMatrix before the change check sees it.
        float[] mvpMatrix = mIsGlobalScaled ? mNormalizedMatrix : mMPVMatrix;
        mvpMatrix = transformMVPMatrix(mvpMatrix);

        // The check runs before mMvpMatrix is reassigned below, so onMVPMatrixChange can still
        // read the previous frame's matrix from the field.
        checkMVPMatrixChange(mvpMatrix);

        GLES20.glUseProgram(mProgram);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        // Stores the caller's array by reference, not a copy; the next frame's check compares
        // against whatever that array then holds.
        mMvpMatrix = mvpMatrix;
        setPositionVertexPtrArray(mPositionHandle, mVertexBuffer);

        onDraw(lastTexture, isFront, previewFBO);
        // Disables the attribute that setPositionVertexPtrArray enabled, once the subclass has
        // finished drawing.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    public abstract String getVertexShaderCode();
    public abstract String getFragmentShaderCode();
    public abstract void onInit();
    public abstract void onRelease();

    public void onDraw(int lastTexture, boolean isFront, TextureFramebuffer previewFBO) {
        int arrayType = GLES20.GL_TRIANGLES;
        GLES20.glDrawArrays(arrayType, 0, mVertexCount);
    }

    /**
     * Copies the projection rect's values rather than keeping the caller's object.
     */
    public final void init(RectF projectionRect) {
        mProjectionRect.set(projectionRect);

        mVertexShader = GLUtility.compileShader(GLES20.GL_VERTEX_SHADER, getVertexShaderCode());
        mFragmentShader = GLUtility.compileShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShaderCode());

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, mVertexShader);
        GLES20.glAttachShader(mProgram, mFragmentShader);
        GLES20.glLinkProgram(mProgram);

        // These names must match the attribute and uniform names in the shader sources; GL returns
        // -1 for a name the linked program lacks.
        mPositionHandle     = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mMVPMatrixHandle    = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

        // onInit runs last, after linking, so subclasses can look up their own handles in the
        // finished program.
        onInit();
    }

    public final void release() {
        // Subclass cleanup runs first, while the program and shaders still exist.
        onRelease();

        GLES20.glDetachShader(mProgram, mVertexShader);
        GLES20.glDetachShader(mProgram, mFragmentShader);
        GLES20.glDeleteShader(mVertexShader);
        GLES20.glDeleteShader(mFragmentShader);
        GLES20.glDeleteProgram(mProgram);
    }

    public String readShaderFromResource(int resourceId) {
        return GlUtils.readShaderFromRaw(resourceId);
    }

    public void runOnDraw(final Runnable runnable) {
        runOnDraw(runnable, false);
    }

    /**
     * With resetPrev set, the first queued entry equal to the runnable is removed before it is
     * added again at the end. Without it, the same runnable can be queued and run several times in
     * one frame.
     */
    public void runOnDraw(final Runnable runnable, boolean resetPrev) {
        synchronized (mRunOnDraw) {
            if (resetPrev)
                mRunOnDraw.remove(runnable);
            mRunOnDraw.add(runnable);
        }
    }

    /**
     * Writes normalized RGBA into the first four slots, so the array needs at least four; for
     * example, 0x80FF0000 gives 1, 0, 0 and about 0.502.
     */
    public void convertColor(float[] colorArray, int color) {
        colorArray[0] = ((float) Color.red(color))   / 255.0f;
        colorArray[1] = ((float) Color.green(color)) / 255.0f;
        colorArray[2] = ((float) Color.blue(color))  / 255.0f;
        colorArray[3] = ((float) Color.alpha(color)) / 255.0f;
    }

    public void setSkipDraw(boolean skipDraw) {
        mSkipDraw = skipDraw;
    }

    public boolean skipDraw() {
        return mSkipDraw;
    }

    public void setIsControl(boolean isControl) {
        mIsControl = isControl;
    }

    public boolean isControl() {
        return mIsControl;
    }

    public void setVertexCoordinates(float[] pos) {
        // Integer division drops trailing coordinates that do not make a full vertex; for example,
        // 10 floats give 3 vertices.
        mVertexCount = pos.length / COORDINATES_PER_VERTEX;
        mVertexBuffer = GLUtility.createFloatBuffer(pos);
    }

    public void setIsGlobalScaled(boolean isGlobalScaled) {
        mIsGlobalScaled = isGlobalScaled;
    }

    public void setIsFocus(boolean isFocus) {
        mIsFocus = isFocus;
    }

    public boolean isFocus() {
        return mIsFocus;
    }

    public boolean isFront() {
        return mIsFront;
    }

    public void setIsFront(boolean isFront) {
        mIsFront = isFront;
    }

    public void setRendererChangeListener(PhotoEditGlRenderer.RenderCallback listener) {
        mRendererChangeListener = listener;
    }

    /**
     * Does nothing until a listener has been set.
     */
    public void requestRender() {
        if (mRendererChangeListener != null)
            mRendererChangeListener.onRender();
    }
}
