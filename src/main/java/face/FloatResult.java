package face;

/**
 * A float the makeup engine writes back (SWIG's float out-parameter), such as a loaded model's
 * scale.
 */
public class FloatResult {
    public float value;
}
