/*
 * Holds one face's brow geometry as plain public fields: image and face size, head pose angles,
 * camera and translation values, a template eyebrow given by nine model points, eye centres and
 * widths, and six source and six destination brow points per side. It has no behaviour of its own;
 * callers fill the fields and pass the whole object on. The KeepClassMembers annotation tells
 * ProGuard to keep these members, so renaming them is not a local change.
 */
package app.makeup.background;

import android.graphics.PointF;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class BrowLayout {
    public int image_width;
    public int image_height;
    public int face_width;
    public int face_height;
    public float yaw;
    public float pitch;
    public float roll;

    public float camera_fovy;
    public float camera_focal_length;
    public float camera_far;
    public float translation_x;
    public float translation_y;
    public float translation_z;

    public float src_brow_thickness_factor;

    /**
     * Default template brow in model coordinates, running from the head at x 13 to the tail at x
     * 221; the top point has the smallest y of the three.
     */
    public PointF model_eyebrow_head = new PointF(13.0f, 97.0f);
    public PointF model_eyebrow_top = new PointF(161.0f, 53.0f);
    public PointF model_eyebrow_tail = new PointF(221.0f, 86.0f);

    /**
     * Upper and lower outline points pair by index; the middle pair spans y 36 to 68, a 32-unit
     * thickness.
     */
    public PointF model_eyebrow_upper1 = new PointF(48.0f, 65.0f);
    public PointF model_eyebrow_upper2 = new PointF(159.0f, 36.0f);
    public PointF model_eyebrow_upper3 = new PointF(199.0f, 58.0f);
    public PointF model_eyebrow_lower1 = new PointF(60.0f, 96.0f);
    public PointF model_eyebrow_lower2 = new PointF(162.0f, 68.0f);
    public PointF model_eyebrow_lower3 = new PointF(195.0f, 76.0f);
    public PointF face_center = new PointF(0.0f, 0.0f);
    public PointF left_eye_center = new PointF(0.0f, 0.0f);
    public PointF right_eye_center = new PointF(0.0f, 0.0f);
    public float left_eye_width;
    public float right_eye_width;

    /**
     * All twelve stay at the origin until filled; each src point has a dst point with the same
     * side and position name.
     */
    public PointF left_brow_outer_src = new PointF(0.0f, 0.0f);
    public PointF left_brow_middle_src = new PointF(0.0f, 0.0f);
    public PointF left_brow_inner_src = new PointF(0.0f, 0.0f);
    public PointF right_brow_outer_src = new PointF(0.0f, 0.0f);
    public PointF right_brow_middle_src = new PointF(0.0f, 0.0f);
    public PointF right_brow_inner_src = new PointF(0.0f, 0.0f);
    public PointF left_brow_outer_dst = new PointF(0.0f, 0.0f);
    public PointF left_brow_middle_dst = new PointF(0.0f, 0.0f);
    public PointF left_brow_inner_dst = new PointF(0.0f, 0.0f);
    public PointF right_brow_outer_dst = new PointF(0.0f, 0.0f);
    public PointF right_brow_middle_dst = new PointF(0.0f, 0.0f);
    public PointF right_brow_inner_dst = new PointF(0.0f, 0.0f);
}
