package widget;

/**
 * Keeps the device orientation of the last skin care capture (quick launch reopens the result in
 * it).
 */
public final class OrientationRecorder {
    private static final OrientationRecorder INSTANCE = new OrientationRecorder();

    private volatile int orientation = -1;

    private OrientationRecorder() {
    }

    public static OrientationRecorder getInstance() {
        return INSTANCE;
    }

    public void record(int orientation) {
        this.orientation = orientation;
    }
}
