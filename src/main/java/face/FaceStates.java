package face;

/**
 * The per-session state LiveSettings keeps for the face, the lips and the eyes (one instance
 * each); reset() leaves them in place.
 */
public final class FaceStates {
}
