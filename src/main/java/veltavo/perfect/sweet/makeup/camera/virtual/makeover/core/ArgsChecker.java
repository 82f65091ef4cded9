/*
 * Null and length checks placed in front of native engine calls. checkArray and checkModelCache
 * test a container and then each element, throwing through Preconditions2 with the given name in
 * the message. checkNotNull and check only report a null through Log.wtfThrowable and pass the
 * value on. PipelineRunner wraps a pipeline settings object and runs the arguments through these
 * checks before settings.set. Any Throwable from the checks or the native call is reported and
 * swallowed, so runPipeline returns normally.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.jniproxy.UIColor;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIModelBrowEngineRect;
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.pf.common.utility.Log;
import checks.Preconditions2;

public final class ArgsChecker {

    /**
     * Checks the array, its exact length and then each element. For example, a length-3 array with
     * length 4 fails before any element is looked at. The same array is returned so the call can
     * sit inline in an argument list.
     */
    public static <T> T[] checkArray(@NonNull T[] array, String name, int length) {
        Preconditions2.checkNotNull(array, name + " == null");
        if (array.length != length) {
            throw new IllegalArgumentException(name + ".length (" + array.length + ") != "
                    + length);
        }
        for (int i = 0, l = array.length; i < l; ++i) {
            Preconditions2.checkNotNull(array[i], "name[" + i + "] == null");
        }
        return array;
    }

    public static Object check(Object object) {
        return checkNotNull(object);
    }

    /**
     * Does not throw itself: a null is reported with a new NullPointerException through
     * Log.wtfThrowable, and the value, null included, is returned unchanged.
     */
    public static <T> T checkNotNull(T object) {
        if (object == null) {
            Log.wtfThrowable("ArgsChecker", new NullPointerException());
        }
        return object;
    }

    /**
     * Wraps the given settings without checking them; the checks happen later, in runPipeline.
     */
    public static PipelineRunner wrapSettings(UIVenusPipelineSettings settings) {
        return new PipelineRunner(settings);
    }

    /**
     * Vector that sends each added string through check before the native add, so a null is
     * reported at the point it enters.
     */
    public static final class CheckedCacheVector extends UIFaceModelCacheVector {
        @Override
        public void add(@NonNull String data) {
            super.add((String) check(data));
        }
    }

    public static final class PipelineRunner {

        public final UIVenusPipelineSettings settings;

        /**
         * size() is cast to int for the loop. Each element from 0 to size minus 1 is fetched and
         * checked, and the same vector is returned for inline use.
         */
        public static UIFaceModelCacheVector checkModelCache(UIFaceModelCacheVector v, String n) {
            Preconditions2.checkNotNull(v, n + " == null");
            for (int i = 0, l = (int) v.size(); i < l; ++i) {
                Preconditions2.checkNotNull(v.get(i), n + '[' + i + "] == null");
            }
            return v;
        }

        public void runPipeline(
                int warp_mode,
                int shape_mode,
                UIColor blush_color,
                UIFaceModelCacheVector model_cache,
                UIModelBrowEngineRect model_brow_rect,
                UIModelBrowEngineRect model_basic_brow_rect,
                UIModelBrowEngineRect model_basic_eye_rect,
                UIModelBrowEngineRect model_upper,
                UIModelBrowEngineRect model_lower,
                UIEyebrowMode eyebrowMode,
                int zoom_type,
                UIFaceBrow leftOriginalBrow,
                UIFaceBrow rightOriginalBrow,
                int lip_mode,
                int eye_mode,
                int skin_mode,
                int face_mode,
                int with_eyelash,
                int color_lens,
                int geo_shape_mode,
                int geo_warp_mode,
                boolean is_tear_mask_open,
                boolean isFlipHorizontalChecked,
                boolean enable_eyebrow_extrapolation) {
            // Because Throwable is caught, a failed check here is logged rather than thrown. Since
            // arguments are evaluated first, settings.set is then never reached and this call
            // leaves the settings unchanged.
            try {
                settings.set(
                        warp_mode,
                        shape_mode,
                        Preconditions2.checkNotNull(blush_color, "color == null"),
                        checkModelCache(model_cache, "model_cache"),
                        Preconditions2.checkNotNull(model_brow_rect, "model_brow_rect == null"),
                        Preconditions2.checkNotNull(model_basic_brow_rect, "model_basic_brow_rect == null"),
                        Preconditions2.checkNotNull(model_basic_eye_rect, "model_basic_eye_rect"),
                        Preconditions2.checkNotNull(model_upper, "model_upper"),
                        Preconditions2.checkNotNull(model_lower, "model_lower"),
                        eyebrowMode,
                        zoom_type,
                        Preconditions2.checkNotNull(leftOriginalBrow, "leftOriginalBrow == null"),
                        Preconditions2.checkNotNull(rightOriginalBrow, "rightOriginalBrow == null"),
                        lip_mode,
                        eye_mode,
                        skin_mode,
                        face_mode,
                        with_eyelash,
                        color_lens,
                        geo_shape_mode,
                        geo_warp_mode,
                        is_tear_mask_open,
                        isFlipHorizontalChecked,
                        enable_eyebrow_extrapolation
                );
            } catch (Throwable e) {
                // Receives both Preconditions2 failures and errors raised inside settings.set.
                Log.wtfThrowable("ArgsChecker", e);
            }
        }

        public PipelineRunner(UIVenusPipelineSettings settings) {
            this.settings = settings;
        }

    }
}
