/*
 * Holds six float head-pose values (x, y and z translation, plus pitch, roll and yaw), with member
 * names kept for the shrinker.
 */
package app.makeup.background;

import proguard.annotation.KeepClassMembers;

/**
 * Container for head pose values.
 */
@KeepClassMembers
public class HeadPose {
    public float trans_x;
    public float trans_y;
    public float trans_z;
    public float pitch;
    public float roll;
    public float yaw;
}
