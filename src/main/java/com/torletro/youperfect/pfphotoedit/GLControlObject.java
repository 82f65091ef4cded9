package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

import java.util.EnumSet;

import com.torletro.youperfect.pfphotoedit.datastruct.IconPosition;

import datastruct.ViewTransform;

/**
 * The control frame of the selected layer: its outline, edge handles and corner icons, laid out
 * on the layer's clip rect. The renderer draws control objects after the other layers. There is
 * no GL drawing here (the GL layer is a stand-in): the frame keeps its layout and which handles
 * and icons show, for the gesture code and the renderer.
 */
public class GLControlObject extends GLRenderObject {

    private static final float[] QUAD = {-1f, 1f, -1f, -1f, 1f, -1f, 1f, 1f};

    private final RectF clipRect = new RectF();
    private final ViewTransform clipFactors = new ViewTransform();
    private final EnumSet<IconPosition> enabledIcons = EnumSet.allOf(IconPosition.class);
    private boolean highlighted;
    private boolean horizontalEdges = true;
    private boolean verticalEdges = true;

    public GLControlObject(Context context) {
        super(context, QUAD);
        setIsControl(true);
    }

    /** Puts the frame on the layer's clip rect with its transform; highlighted while it is touched. */
    public void setLayout(RectF rect, ViewTransform factors, boolean highlight) {
        clipRect.set(rect);
        clipFactors.copyFrom(factors);
        highlighted = highlight;
        requestRender();
    }

    /** Which edge handles show: the side ones (horizontal resize) and the top/bottom ones. */
    public void setEdgeVisibility(boolean horizontal, boolean vertical) {
        horizontalEdges = horizontal;
        verticalEdges = vertical;
        requestRender();
    }

    public void setIconEnabled(IconPosition position, boolean enabled) {
        if (enabled) {
            enabledIcons.add(position);
        } else {
            enabledIcons.remove(position);
        }
        requestRender();
    }

    public boolean isIconEnabled(IconPosition position) {
        return enabledIcons.contains(position);
    }

    public RectF getClipRect() {
        return new RectF(clipRect);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean hasHorizontalEdges() {
        return horizontalEdges;
    }

    public boolean hasVerticalEdges() {
        return verticalEdges;
    }

    @Override
    public String getVertexShaderCode() {
        return "uniform mat4 uMVPMatrix;\nattribute vec4 vPosition;\nvoid main() {\n    gl_Position = uMVPMatrix * vPosition;\n}\n";
    }

    @Override
    public String getFragmentShaderCode() {
        return "precision mediump float;\nuniform vec4 vColor;\nvoid main() {\n    gl_FragColor = vColor;\n}\n";
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onRelease() {
    }
}
