/*
 * Keeps one set of makeup metadata per face, for up to three faces, and passes the sets around as
 * a unit. initMetadata fills every per-face slot once and binds each array by reference into a
 * single MetadataClass, so the holder's arrays and the filter's metadata are the same objects.
 * isAllReady asks the live engine to fill those objects and the face-detected flags in place.
 * applyFaceDetected or applyNoFaceDetected then sends the metadata to the makeup filter with a
 * detection mask, and sends background data to the background filter when there is one. Applying
 * before isAllReady sends whatever values the objects held last.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import android.graphics.PointF;

import com.torletro.clgpuimage.CLMakeupLive3DEyebrowFilter;
import com.torletro.clgpuimage.CLMakeupLive3DEyebrowWarpFilter;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveBlush3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveCubeEyewearFilter;
import com.torletro.clgpuimage.CLMakeupLiveAlmeZaFilter;
import com.torletro.clgpuimage.CLMakeupLiveEyeFilter;
import com.torletro.clgpuimage.CLMakeupLiveEyeSparkleFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceArtFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceContourFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceDistortionFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceReshapeFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveFoundationFilter;
import com.torletro.clgpuimage.CLMakeupLivePeltaRelFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.clgpuimage.CLMakeupLiveLiplinerFilter;
import com.torletro.clgpuimage.CLMakeupLiveObject3DWarpFilter;
import com.torletro.clgpuimage.CLMakeupLiveSmoothFilter;
import com.torletro.clgpuimage.CLMakeupLiveTeethWhitenFilter;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * In live mode, one venusLive supports a maximum of three sets of metadata, which corresponds to
 * up to three people. Usually when you apply metadata, you have to pass all three sets of metadata,
 * which is a bit cumbersome. Here they are managed in one place.
 */
public final class LiveMetadataHolder {
    /**
     * Shared by every holder. Passing it marks all three faces as not detected while leaving their
     * data in place, so writing into it would change that for every holder.
     */
    public static final boolean[] noFaceDetectedArray = new boolean[] {false, false, false};
    /**
     * The engine that isAllReady reads the per-face and background metadata from.
     */
    public final BaseVenusLive liveModel;
    /**
     * May be null; applyFaceDetectedArray then skips the background output.
     */
    public final GPUImageBackgroundFilter backgroundFilter;
    public final CLMakeupLiveFilter makeupFilter;
    // Each set of individual allocated metadata arrays is convenient to corresponding data.
    public final boolean[] faceDetectedArray = new boolean[3];
    /**
     * Every per-face array here has length three, and index i is face i. initMetadata fills each
     * slot before any use.
     */
    public final CLMakeupLiveAlmeZaFilter.LiveAlmeZaMetadata[] almeZaData = new CLMakeupLiveAlmeZaFilter.LiveAlmeZaMetadata[3];
    public final CLMakeupLiveEyeSparkleFilter.LiveEyeSparkleMetadata[] eyeSparkleData = new CLMakeupLiveEyeSparkleFilter.LiveEyeSparkleMetadata[3];
    /**
     * The outer index is the face; initMetadata creates each inner array with two entries.
     */
    public final CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[][] eyeMakeupData = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[3][];
    public final CLMakeupLiveLipStickFilter.LipstickData[] lipstickData = new CLMakeupLiveLipStickFilter.LipstickData[3];
    public final CLMakeupLiveLiplinerFilter.LiplinerData[] linerData = new CLMakeupLiveLiplinerFilter.LiplinerData[3];
    public final CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[] blush3dData = new CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[3];
    public final CLMakeupLiveSmoothFilter.LiveSmoothMetadata[] smoothData = new CLMakeupLiveSmoothFilter.LiveSmoothMetadata[3];
    public final CLMakeupLiveFilter.LiveFrameInformation[] frameInfo = new CLMakeupLiveFilter.LiveFrameInformation[3];
    public final CLMakeupLiveFoundationFilter.LiveFoundationData[] foundationData = new CLMakeupLiveFoundationFilter.LiveFoundationData[3];
    public final CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[] faceReshapeData = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[3];
    public final CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[] faceDistortionData = new CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[3];
    public final CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[] object3dWarpData = new CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[3];
    public final CLMakeupLive3DFilter.LiveObject3DMetadata[] object3dData = new CLMakeupLive3DFilter.LiveObject3DMetadata[3];
    public final CLMakeupLive3DFilter.LiveEarringMetadata[] earringData = new CLMakeupLive3DFilter.LiveEarringMetadata[3];
    public final CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata[] faceArtData = new CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata[3];
    public final CLMakeupLiveFilter.LiveDynamicRangeMetadata[] dynamicRangeData = new CLMakeupLiveFilter.LiveDynamicRangeMetadata[3];
    public final CLStickerLiveFilter.StickerData[] stickerData = new CLStickerLiveFilter.StickerData[3];
    public final CLMakeupLivePeltaRelFilter.PeltaRelData[] peltaRelData = new CLMakeupLivePeltaRelFilter.PeltaRelData[3];
    public final CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[] eyebrow3dData = new CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[3];
    public final CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[] eyebrowWarp3dData = new CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[3];
    public final CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[] faceContourData = new CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[3];
    public final CLMakeupLiveTeethWhitenFilter.TeethWhitenMetaData[] teethWhitenData = new CLMakeupLiveTeethWhitenFilter.TeethWhitenMetaData[3];
    public final CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData[] cubeEyewearData = new CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData[3];
    /**
     * Built in the constructor and wired to the arrays by reference in initMetadata, so refilling
     * the arrays changes what applyMetadata receives without reassigning anything.
     */
    public final CLMakeupLiveFilter.MetadataClass metadata;
    /**
     * Filled by isAllReady alongside the face metadata and sent to the background filter on apply.
     */
    public final GPUImageBackgroundFilter.BackgroundData backgroundData;

    public LiveMetadataHolder(BaseVenusLive liveModel, CLMakeupLiveFilter makeupFilter, GPUImageBackgroundFilter backgroundFilter) {
        // Both objects must exist before initMetadata runs, because it writes into metadata.
        metadata = new CLMakeupLiveFilter.MetadataClass();
        backgroundData = new GPUImageBackgroundFilter.BackgroundData();
        this.liveModel = liveModel;
        this.makeupFilter = makeupFilter;
        this.backgroundFilter = backgroundFilter;
        initMetadata();
    }

    /**
     * Get you feature points of the first face.
     */
    public List<PointF> getFeaturePoints() {
        ImmutableList.Builder<PointF> builder = ImmutableList.builder();

        // Reads face 0 only. Each point is copied, so callers cannot alter the engine-filled frame
        // data through the returned list, which is itself immutable.
        for (PointF point : frameInfo[0].feature_points) {
            builder.add(new PointF(point.x, point.y));
        }

        return builder.build();
    }

    public final void initMetadata() {
        // The bound 3 matches the length of every per-face array and the detected_face_length set
        // below.
        for (int i = 0; i < 3; ++i) {
            almeZaData[i] = new CLMakeupLiveAlmeZaFilter.LiveAlmeZaMetadata();
            eyeSparkleData[i] = new CLMakeupLiveEyeSparkleFilter.LiveEyeSparkleMetadata();
            // Eye makeup keeps two entries per face, unlike the single object used for every other
            // kind.
            eyeMakeupData[i] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[2];
            eyeMakeupData[i][0] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata();
            eyeMakeupData[i][1] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata();
            lipstickData[i] = new CLMakeupLiveLipStickFilter.LipstickData();
            linerData[i] = new CLMakeupLiveLiplinerFilter.LiplinerData();
            blush3dData[i] = new CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata();
            smoothData[i] = new CLMakeupLiveSmoothFilter.LiveSmoothMetadata();
            frameInfo[i] = new CLMakeupLiveFilter.LiveFrameInformation();
            foundationData[i] = new CLMakeupLiveFoundationFilter.LiveFoundationData();
            faceReshapeData[i] = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata();
            faceDistortionData[i] = new CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata();
            object3dWarpData[i] = new CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata();
            object3dData[i] = new CLMakeupLive3DFilter.LiveObject3DMetadata();
            earringData[i] = new CLMakeupLive3DFilter.LiveEarringMetadata();
            faceArtData[i] = new CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata();
            dynamicRangeData[i] = new CLMakeupLiveFilter.LiveDynamicRangeMetadata();
            stickerData[i] = new CLStickerLiveFilter.StickerData();
            peltaRelData[i] = new CLMakeupLivePeltaRelFilter.PeltaRelData();
            eyebrow3dData[i] = new CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata();
            eyebrowWarp3dData[i] = new CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata();
            faceContourData[i] = new CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata();
            teethWhitenData[i] = new CLMakeupLiveTeethWhitenFilter.TeethWhitenMetaData();
            cubeEyewearData[i] = new CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData();

        }

        // The use of this metadata is actually just a set of references.
        metadata.eye_contact_metadata = almeZaData;
        metadata.eye_sparkle_metadata = eyeSparkleData;
        metadata.eye_makeup_metadata = eyeMakeupData;
        metadata.lipstick_data = lipstickData;
        metadata.lipliner_data = linerData;
        metadata.blush_3d_data = blush3dData;
        metadata.smooth_data = smoothData;
        metadata.eyebrow_3d_data = eyebrow3dData;
        metadata.eyebrow_warp_3d_data = eyebrowWarp3dData;
        metadata.frame_information = frameInfo;
        metadata.foundation_data = foundationData;
        metadata.face_reshape_data = faceReshapeData;
        metadata.face_distortion_data = faceDistortionData;
        metadata.object3d_warp_data = object3dWarpData;
        metadata.object3d_data = object3dData;
        metadata.earring_data = earringData;
        metadata.faceart_data = faceArtData;
        metadata.dynamic_range = dynamicRangeData;
        metadata.sticker_data = stickerData;
        metadata.hair_dye_data = peltaRelData;
        metadata.face_contour_metadata = faceContourData;
        metadata.teeth_whiten_metadata = teethWhitenData;
        metadata.cube_eyewear_metadata = cubeEyewearData;
        // Tells the filter that all three slots are populated, whether or not a face is present in
        // each.
        metadata.detected_face_length = 3;
    }

    public boolean isAllReady() {
        // The single & evaluates getBackgroundMetadata even when getMakeupMetadata returns false,
        // so background data is refreshed on every call, and the result is true only when both are
        // true. For example, with makeup false and background true, backgroundData is updated but
        // this returns false.
        return liveModel.getMakeupMetadata(almeZaData, eyeSparkleData,
                eyeMakeupData, lipstickData,
                linerData, blush3dData, smoothData,
                frameInfo, foundationData,
                faceReshapeData, faceDistortionData,
                object3dWarpData, object3dData, earringData,
                faceArtData, dynamicRangeData, stickerData,
                peltaRelData, eyebrow3dData, eyebrowWarp3dData,
                faceContourData, teethWhitenData,
                cubeEyewearData, faceDetectedArray) &
                liveModel.getBackgroundMetadata(backgroundData);
    }

    // Core method，apply metadata and update。
    public final void applyFaceDetectedArray(boolean[] is_face_detected_array) {
        // Set the following metadata, corresponding to the array itself
        metadata.is_face_detected_array = is_face_detected_array;
        // The metadata carries references to the holder's arrays, so the filter receives the
        // values most recently filled by isAllReady.
        makeupFilter.applyMetadata(metadata);

        // If there is a background filter, pass the background data to it
        if (backgroundFilter != null) {
            // Only face 0's PeltaRelData goes along with the background data, whatever the other
            // two faces hold.
            backgroundFilter.applyBackgroundData(backgroundData, peltaRelData[0]);
        }
    }

    public boolean[] getFaceDetectedArray() {
        // Returns the live array, not a copy. isAllReady overwrites it and applyFaceDetected sends
        // it, so any writes by callers reach the filter.
        return faceDetectedArray;
    }

    public List<CLStickerLiveFilter.StickerData> getStickerData() {
        // Copies the three references into an immutable list; copyOf rejects null elements, which
        // initMetadata rules out. The StickerData objects themselves are shared, not copied.
        return ImmutableList.copyOf(stickerData);
    }

    /**
     * It will reassign and apply the face_detected_array
     */
    public void applyFaceDetected() {
        // Sends the flags last filled by isAllReady together with the current metadata.
        applyFaceDetectedArray(faceDetectedArray);
    }

    /**
     * It will reassign and apply the no_face_detected_array
     */
    public void applyNoFaceDetected() {
        // Sends the shared all-false array; the per-face metadata is left as it was.
        applyFaceDetectedArray(noFaceDetectedArray);
    }
}
