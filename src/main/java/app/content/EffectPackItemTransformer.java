/*
 * Converts an effect pack item's engine data into the GPU library's AdvanceEffectSetting.
 * createAdvanceEffect is the entry point, and the public helpers each read item.getEngineData()
 * and build one part of it: the color table path, the three blend-layer groups (pre, out-of-face
 * and post), an optional out-of-face blur percent and an optional frame. Layer and frame bitmaps
 * are loaded through BitmapLoader.load, which returns the bitmap directly, from paths made by
 * joining the item's root folder to a file name. A bad layer is logged and dropped rather than
 * failing the whole effect.
 */
package app.content;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.appinfo.PfCommons;
import app.effect.EffectPackItemInfo;
import bitmap.BitmapLoader;
import app.threading.ThreadChecks;

import com.torletro.clgpuimage.AdvanceEffectSetting;
import com.torletro.clgpuimage.IAdvanceEffect;
import com.google.common.base.Preconditions;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class EffectPackItemTransformer {

    private static final String TAG = "EffectPackItemTransformer";

    /**
     * Create a {@code AdvanceEffectSetting} instance from given {@code EffectPackItemInfo}.
     *
     * @param item       The source pack item.
     * @param effectType Intended effect type
     * @param skipAlign  Skip face align.
     * @return A new {@code AdvanceEffectSetting} instance. {@code null} if failed.
     */
    @CheckResult
    @Nullable
    @WorkerThread
    public static AdvanceEffectSetting createAdvanceEffect(@NonNull EffectPackItemInfo item, @NonNull IAdvanceEffect.AdvanceEffectType effectType, boolean skipAlign) {
        // Required because building the setting loads every layer and frame bitmap from the item's
        // folder before returning.
        ThreadChecks.checkWorkerThread();
        Objects.requireNonNull(item);
        Objects.requireNonNull(effectType);
        // Only template format 2 is handled; any other value throws IllegalArgumentException
        // instead of returning null.
        Preconditions.checkArgument(item.templateFormat == 2, "unsupported template format " + item.templateFormat);
        // Every image path below is built from the root folder, so an empty one yields null before
        // any bitmap is loaded.
        if (TextUtils.isEmpty(item.rootFolder)) {
            Log.error(TAG, item.guid + " has empty root folder");
            return null;
        }
        // A null percent means the engine data has no blur value, which turns the blur flag off
        // and passes 0 as its amount.
        final Integer blurPercent = getOutOfFaceBlurPercent(item);
        return new AdvanceEffectSetting(
                effectType,
                IAdvanceEffect.AdvanceEffectSmoothType.ADVANCE_DISABLE_SMOOTH,
                getColorTablePath(item),
                buildLayers(item, item.getEngineData().preOutOfFaceBlend),
                blurPercent != null,
                blurPercent != null ? blurPercent : 0,
                buildLayers(item, item.getEngineData().outOfFaceBlend),
                buildLayers(item, item.getEngineData().postOutOfFaceBlend),
                buildFrameInfo(item),
                PfCommons.getAppContext().getAssets(), false, 0.0f, skipAlign
        );
    }

    /**
     * A missing color table is reported through Log.wtf but does not stop the effect: the empty
     * string is returned as the path.
     */
    @NonNull
    public static String getColorTablePath(@NonNull EffectPackItemInfo item) {
        final EffectPackItemInfo.EffectPackEngineData engineData = item.getEngineData();
        if (TextUtils.isEmpty(engineData.colorTable)) {
            Log.wtf(TAG, "Corrupted effect. pack=" + item.packGuid + ", item=" + item.guid, new IllegalArgumentException(item.guid + " has no color table"));
            return "";
        } else {
            String rootFolder = item.rootFolder;
            if (rootFolder.startsWith("assets://")) {
                rootFolder = IO.toFolderPath(item.rootFolder.replaceFirst("assets://", "asset://"));
            } else {
                rootFolder = IO.toFolderPath(item.rootFolder);
            }
            return rootFolder + engineData.colorTable;
        }
    }

    /**
     * Returns null when the engine data has no frame, when the frame bitmap fails to load, or when
     * the frame's image name is empty or its stretch is null. Each of these cases except the
     * missing frame is logged first.
     */
    @Nullable
    public static AdvanceEffectSetting.FrameInfo buildFrameInfo(
            @NonNull EffectPackItemInfo item) {
        final EffectPackItemInfo.EffectPackEngineData engineData = item.getEngineData();
        if (engineData.frame == null)
            return null;

        final String imageUrl = IO.toFolderPath(item.rootFolder) + engineData.frame.image;
        final Bitmap bitmap = BitmapLoader.load(PfCommons.getAppContext(), imageUrl);
        if (bitmap == null) {
            Log.error(TAG, "pack=" + item.packGuid + ", item=" + item.guid + " has invalid frame image");
            return null;
        }

        if (TextUtils.isEmpty(engineData.frame.image)) {
            Log.error(TAG, "pack=" + item.packGuid + ", item=" + item.guid + " has empty frame image");
            return null;
        }

        if (engineData.frame.stretch == null) {
            Log.error(TAG, "pack=" + item.packGuid + ", item=" + item.guid + " has null frame stretch");
            return null;
        }

        final AdvanceEffectSetting.FrameInfo frameInfo = new AdvanceEffectSetting.FrameInfo();
        frameInfo.bitmap = bitmap;
        // The stretch edges are copied field by field into a new RectF, so later changes to the
        // engine data's stretch do not reach the returned FrameInfo.
        frameInfo.stretch = new RectF(engineData.frame.stretch.left, engineData.frame.stretch.top, engineData.frame.stretch.right, engineData.frame.stretch.bottom);
        return frameInfo;
    }

    @Nullable
    public static Integer getOutOfFaceBlurPercent(@NonNull EffectPackItemInfo item) {
        final Double outOfFaceBlur = item.getEngineData().outOfFaceBlur;
        // Scales the fraction to a percent and truncates toward zero. For example, 0.355 becomes
        // 35.5 and then 35, and 0.999 becomes 99.
        return outOfFaceBlur != null ? (int) (outOfFaceBlur * 100) : null;
    }

    /**
     * Returns null, not an empty array, when the group is absent. Otherwise each layer is checked
     * in order: it is skipped with an error log if it is null, has an empty image name, its bitmap
     * fails to load, it has an empty mode or its mode is unknown. The layers that pass keep their
     * source order, so the result can be an empty array.
     */
    @Nullable
    public static AdvanceEffectSetting.Layer[] buildLayers(@NonNull EffectPackItemInfo item, @Nullable Iterable<EffectPackItemInfo.EffectPackEngineData.Layer> layers) {
        if (layers == null)
            return null;

        List<AdvanceEffectSetting.Layer> layerList = new ArrayList<>();
        for (EffectPackItemInfo.EffectPackEngineData.Layer layer : layers) {
            AdvanceEffectSetting.Layer clgLayer;
            if (layer == null) {
                Log.error(TAG, "pack=" + item.packGuid + ", item=" + item.guid + " has null layer");
                continue;
            }

            if (TextUtils.isEmpty(layer.image)) {
                Log.error(TAG, "pack=" + item.packGuid + ", item=" + item.guid + " has empty layer image");
                continue;
            }

            final String imageUrl = IO.toFolderPath(item.rootFolder) + layer.image;
            final Bitmap bitmap = BitmapLoader.load(PfCommons.getAppContext(), imageUrl);
            if (bitmap == null) {
                Log.error(TAG, "pack=" + item.packGuid + ", item=" + item.guid + " has invalid layer image");
                continue;
            }

            if (TextUtils.isEmpty(layer.mode)) {
                Log.error(TAG, "pack=" + item.packGuid + ", item=" + item.guid + " has empty layer mode");
                continue;
            }

            final IAdvanceEffect.AdvanceEffectBlendType blendType = parseBlendType(layer.mode);
            if (blendType == null) {
                Log.error(TAG, "pack=" + item.packGuid + ", item=" + item.guid + " has unknown layer mode '" + layer.mode + "'");
                continue;
            }

            clgLayer = new AdvanceEffectSetting.Layer();
            clgLayer.bitmap = bitmap;
            clgLayer.blendType = blendType;
            layerList.add(clgLayer);
        }

        return layerList.toArray(new AdvanceEffectSetting.Layer[0]);
    }

    /**
     * Matches one of five mode names, ignoring case, so "overlay" and "OVERLAY" give the same
     * type. Any other string returns null, which makes buildLayers skip the layer.
     */
    @Nullable
    public static IAdvanceEffect.AdvanceEffectBlendType parseBlendType(@NonNull String type) {
        if ("Normal".equalsIgnoreCase(type)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_NORMAL;
        } else if ("Overlay".equalsIgnoreCase(type)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_OVERLAY;
        } else if ("Screen".equalsIgnoreCase(type)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_SCREEN;
        } else if ("Multiply".equalsIgnoreCase(type)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_MULTIPLY;
        } else if ("Lighten".equalsIgnoreCase(type)) {
            return IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_LIGHTEN;
        } else {
            return null;
        }
    }
}
