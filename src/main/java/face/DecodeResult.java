package face;

/**
 * An int the makeup engine writes back (SWIG's int out-parameter): a decoded frame's width,
 * height or delay, a loaded model's id.
 */
public class DecodeResult {
    public int value;
}
