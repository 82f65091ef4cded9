/*
 * Carries one face's size, pose, camera and translation values, plus a smoothing weight and two
 * fixed-size float arrays; all public and kept by ProGuard.
 */
package app.makeup.background;

import android.graphics.PointF;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class FaceParams {
    public final int max_vector_size = 2;
    public int image_width;
    public int image_height;
    public int face_width;
    public int face_height;
    public float yaw;
    public float pitch;
    public float roll;
    public PointF face_center = new PointF(0.0f, 0.0f);

    public float camera_fovy;
    public float camera_focal_length;
    public float camera_far;
    public float translation_x;
    public float translation_y;
    public float translation_z;

    public float smooth_weight;
    /**
     * Both arrays are allocated once per instance at 504 and 84 entries, so writers must stay
     * within those lengths.
     */
    public float smooth_vector_data[] = new float[504];
    public float smooth_vector_size[] = new float[84];
}
