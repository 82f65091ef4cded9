package analysis;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.jniproxy.UIFaceRect;

import java.util.ArrayList;
import java.util.List;

/**
 * One acne camera shot: the picture, the picture the acne engine marked, the faces found, and the
 * engine's score (all zero until the shot is detected).
 */
public final class AcneCapture {
    private final Bitmap original;
    private Bitmap result;
    private final List<UIFaceRect> faceRects;
    private AcneScore score = new AcneScore(0, 0, 0, 0);

    public AcneCapture(Bitmap original, Bitmap result, List<UIFaceRect> faceRects) {
        this.original = original;
        this.result = result != null ? result : original;
        this.faceRects = new ArrayList<>(faceRects);
    }

    public Bitmap getOriginal() {
        return original;
    }

    public Bitmap getResult() {
        return result;
    }

    /**
     * The marked picture, shown after the original in the compare view.
     */
    public Bitmap getAfterImage() {
        return result;
    }

    public void setResult(Bitmap result) {
        this.result = result;
    }

    public List<UIFaceRect> getFaceRects() {
        return faceRects;
    }

    public AcneScore getScore() {
        return score;
    }

    public void setScore(AcneScore score) {
        this.score = score;
    }
}
