/*
 * A View that only forwards its two constructors to View; setFaceMePreference takes a
 * FacePreference but has an empty body, so calls change nothing.
 */
package w.faceme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import preference.FacePreference;

public class FaceView extends View {

    public FaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFaceMePreference(FacePreference facePreference)
    {
    }
}
