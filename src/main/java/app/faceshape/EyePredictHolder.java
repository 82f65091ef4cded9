package app.faceshape;

import com.torletro.youcammakeup.jniproxy.faceshape.EyePredictResult;

import proguard.annotation.KeepClassMembers;

/** Holder for a predicted eye result. */
@KeepClassMembers
public final class EyePredictHolder {
    /**
     * Created up front, so the field is non-null unless something reassigns it.
     */
    public EyePredictResult eye =  new EyePredictResult();
}
