/*
 * Pairs two Arm values, each starting with all joints at (0, 0).
 */
package body.tuner

data class Arms(
    val arm1: Arm = Arm(),
    val arm2: Arm = Arm()
)
