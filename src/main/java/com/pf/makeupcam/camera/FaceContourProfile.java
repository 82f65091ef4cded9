package com.pf.makeupcam.camera;

import android.graphics.Point;

/**
 * A face contour or highlight mask as the makeup engine takes and returns it: one byte per pixel
 * (m_stride bytes a row), with the point of the face where its top-left corner goes.
 */
public final class FaceContourProfile {
    public int m_width;
    public int m_height;
    public int m_stride;
    public byte[] m_data;
    public final Point m_roi_start = new Point();

    /** Takes other's size, pixels and origin (the pixels are copied). */
    public void set(FaceContourProfile other) {
        m_width = other.m_width;
        m_height = other.m_height;
        m_stride = other.m_stride;
        m_data = other.m_data != null ? other.m_data.clone() : null;
        m_roi_start.set(other.m_roi_start.x, other.m_roi_start.y);
    }
}
