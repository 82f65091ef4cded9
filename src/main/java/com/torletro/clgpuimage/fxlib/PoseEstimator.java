/*
 * Runs a two-stage pose estimate on an Android bitmap and derives body measurements from it. The
 * constructor maps two TFLite model files read-only, and initModels hands both buffers to
 * PoseEstimationUtils. detectPose reads the bitmap stored by setInputImage and sends a padded
 * 224x224 copy to the detector. It then cuts the returned rotated box out of a copy scaled to
 * scaledSize and sends that at 256x256 to the landmark stage; on success it fills the 33 landmarks
 * and a segmentation mask mapped back into scaledSize space. The mask drives the arm refinement
 * and the edge scores, while the torso, getter and missing-part methods read the landmarks, so
 * they expect a successful detectPose first.
 */
package com.torletro.clgpuimage.fxlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.SizeF;

import app.appinfo.PfCommons;
import app.gpu.filter.Vector2;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Holds the model buffers, the working image, the last landmarks and mask, and the missing-part
 * flags as mutable public state. One detectPose call replaces most of that state, so an instance
 * works on one image at a time.
 */
public class PoseEstimator {
    /**
     * The whole detector model file, mapped read-only from offset 0. A mapping stays valid after
     * its channel is closed, which the constructor's try-with-resources does at once.
     */
    public final MappedByteBuffer detectorModelBuffer;
    public final MappedByteBuffer landmarkModelBuffer;
    /**
     * Person mask in scaledSize pixels, built by detectPose. computeEdgeScore and refineLandmark
     * treat any pixel with a blue channel of 0 as background. It is null until a successful
     * detectPose.
     */
    public  Bitmap segmentationMask;
    /**
     * Side of the square bitmap handed to the detector in detectPose.
     */
    public final int detectorWidth = 224;
    public final int detectorHeight = 224;
    /**
     * Side of the square crop handed to the landmark stage. It is also the fixed grid of
     * segmentationToBitmap and the source rectangle in rotateAndCrop.
     */
    public final int landmarkWidth = 256;
    public final int landmarkHeight = 256;
    /**
     * Sized to 33 by the constructor, with every slot null until detectPose succeeds. x and y are
     * read as fractions of the image: they are multiplied by scaledSize or the input size to get
     * pixels, and checked against 0..1.
     */
    public Landmark[] landmarks;
    /**
     * Working size used when both input sides are under 500 pixels, whatever the aspect ratio.
     */
    public final Vector2 defaultSize = new Vector2(100, 100);
    /**
     * Working size for the landmark crop and the mask, set by detectPose. It is changed in place
     * because only the field, not the Vector2 it holds, is final.
     */
    public final Vector2 scaledSize = new Vector2(100, 100);
    /**
     * Passed to both PoseEstimationUtils model calls in detectPose.
     */
    public final boolean useGpu = false;
    public boolean smoothOutput = true;
    /**
     * Set by detectPose from the detector's fail flag. Once true, isTorsoMissing returns it as is
     * and only recomputes it while it is false.
     */
    public boolean torsoMissing = false;
    /**
     * When set, lowerBodyScore returns 0 without reading any landmarks.
     */
    public boolean lowerBodyMissing = false;
    /**
     * When set, upperBodyScore returns 0 without reading any landmarks.
     */
    public boolean upperBodyMissing = false;
    /**
     * True only when the detector's value at index 9 is exactly 1.0.
     */
    public boolean multiPerson = false;
    public Bitmap inputImage;
    /**
     * Builds both model paths by plain concatenation, so pathPrefix needs its own trailing
     * separator. Each file is opened through the app's ContentResolver with a file Uri and mapped
     * whole. Any failure, including a missing file, surfaces as a RuntimeException from the
     * constructor.
     */
    public PoseEstimator(String pathPrefix) {
        String detectModelPath = pathPrefix + "pose_detection.tflite";
        String landModelPath = pathPrefix + "pose_landmark_full.tflite";
        landmarks = new Landmark[33];
        try (ParcelFileDescriptor detectModelPathFd = PfCommons.getAppContext().getContentResolver().openFileDescriptor(Uri.fromFile(new File(detectModelPath)), "r");
             FileInputStream inputStream = new FileInputStream(detectModelPathFd.getFileDescriptor())){
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = 0;
            long length = fileChannel.size();

            detectorModelBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, length);

        } catch(Throwable t){

            // The rethrow is also needed to compile: the final buffer field must be definitely
            // assigned whenever the block completes normally.
            throw new RuntimeException(t);
        }
        try (ParcelFileDescriptor landModelPathFd = PfCommons.getAppContext().getContentResolver().openFileDescriptor(Uri.fromFile(new File(landModelPath)), "r");
             FileInputStream inputStream = new FileInputStream(landModelPathFd.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = 0;
            long length = fileChannel.size();
            landmarkModelBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, length);
        } catch(Throwable t){
            throw new RuntimeException(t);
        }
    }

    /**
     * Centres bitmap inside black borders in two passes. The first canvas adds padWidth on the
     * left and padHeight on the top. The second adds the same amounts again on the right and
     * bottom by drawing the first result at the origin. Example: 400x300 with padWidth 0 and
     * padHeight 50 gives 400x350 with the image at y 50, then 400x400 with the image spanning y 50
     * to 350.
     */
    public static Bitmap padBitmap(Bitmap bitmap, int padWidth, int padHeight) {
        int width = bitmap.getWidth() + padWidth;
        int height = bitmap.getHeight() + padHeight;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFF000000);  // Fill background with opaque black
        canvas.drawBitmap(bitmap, padWidth, padHeight, null);

        // Extend by the same padding again on the right and bottom
        int newWidth = result.getWidth() + padWidth;
        int newHeight = result.getHeight() + padHeight;
        Bitmap resultEven = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resultEven);
        canvas.drawColor(0xFF000000);  // Fill background with opaque black

        // Draw the first result at the top-left of the second canvas
        canvas.drawBitmap(result, 0, 0, null);

        return resultEven;
    }

    /**
     * Cuts the rotated box (left, top, bboxWidth, bboxHeight) out of bitmap as an upright image of
     * the box's truncated size. The source is turned by 2π minus angle, which equals turning by
     * minus angle, about the box centre. Anything outside the source stays black. rotateAndCrop
     * applies the reverse steps. Example: an angle of π/2 gives 3π/2 radians, so postRotate
     * receives 270 degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float left, float top, float bboxWidth, float bboxHeight, float angle){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix transform = new Matrix();

        double radians = 2*Math.PI-angle;
        float degrees = (float)(radians / Math.PI * 180.0);
        transform.postRotate(degrees, bboxWidth / 2 + left, bboxHeight / 2 + top);
        // The translation is posted after the rotation. The rotation leaves the box centre in
        // place, and the translation then moves that centre to (bboxWidth/2, bboxHeight/2) in the
        // output.
        transform.postTranslate(-left, -top);

        Bitmap rotatedBitmap = Bitmap.createBitmap((int)bboxWidth, (int)bboxHeight, Bitmap.Config.ARGB_8888);
        Canvas rotateCanvas = new Canvas(rotatedBitmap);
        rotateCanvas.drawColor(0xFF000000);  // Fill background with opaque black
        rotateCanvas.drawBitmap(bitmap, transform, paint);
        return rotatedBitmap;
    }

    /**
     * Stores the reference only. releaseResources later recycles this same bitmap, so the caller's
     * bitmap becomes unusable after that.
     */
    public void setInputImage(Bitmap bitmap) {
        inputImage = bitmap;
    }

    /**
     * Standard 2D rotation by angle radians, counterclockwise in y-up axes. Example: (3, 4) at π/2
     * gives about (-4, 3). cos(π/2) in floating point is not exactly 0, so small residues remain.
     */
    public static Vector2 rotatePoint(Vector2 point, float angle) {
        Vector2 rotatedPoint = new Vector2();
        rotatedPoint.x = (float) ((float) point.x * Math.cos(angle) - (float) point.y * Math.sin(angle));
        rotatedPoint.y = (float) ((float) point.x * Math.sin(angle) + (float) point.y * Math.cos(angle));
        return rotatedPoint;
    }

    /**
     * Reads segmentation[0] as a row-major 256x256 grid of at least 65536 values, mapping row i to
     * y and column j to x. Values above 0 become blue. All others, including 0 and NaN, become
     * opaque black, whose blue channel of 0 is what the later scans test.
     */
    public static Bitmap segmentationToBitmap(float[][] segmentation) {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // Fill the bitmap with colors based on the segmentation array
        for (int i = 0; i < 256; i++) {
            for (int j = 0; j < 256; j++) {
                float value = segmentation[0][i * 256 + j];
                if (value > 0) {
                    bitmap.setPixel(j, i, Color.BLUE);  // Blue color for person parts
                } else {
                    bitmap.setPixel(j, i, 0xFF000000);  // Black for background
                }
            }
        }
        return bitmap;
    }

    /**
     * Moves the six arm points (12, 14, 16 and 11, 13, 15) toward the middle of the mask across
     * each limb. The search reach is half the longest of the four arm segments in scaledSize
     * pixels, truncated. Example: a longest segment of 87.6 pixels gives 43 steps.
     */
    public void refineLandmarks(){
        Vector2 lt = new Vector2(landmarks[12].x*scaledSize.x, landmarks[12].y*scaledSize.y);
        Vector2 rt = new Vector2(landmarks[14].x*scaledSize.x, landmarks[14].y*scaledSize.y);
        Vector2 lb = new Vector2(landmarks[16].x*scaledSize.x, landmarks[16].y*scaledSize.y);
        Vector2 ll = new Vector2(landmarks[11].x*scaledSize.x, landmarks[11].y*scaledSize.y);
        Vector2 rl = new Vector2(landmarks[13].x*scaledSize.x, landmarks[13].y*scaledSize.y);
        Vector2 rb = new Vector2(landmarks[15].x*scaledSize.x, landmarks[15].y*scaledSize.y);

        float lengthLt = distance(lt, rt);
        float lengthRt = distance(rt, lb);
        float lengthLl = distance(ll, rl);
        float lengthRl = distance(rl, rb);
        float maxLength = (Math.max(Math.max(lengthLt, lengthRt), Math.max(lengthLl, lengthRl)));
        int refineLength = (int)(0.5 * maxLength);

        // Order matters because refineLandmark changes the passed Landmark in place. The call for
        // 14 already sees the moved 12, and the call for 16 sees the moved 14; the same chain runs
        // for 11, 13 and 15.
        landmarks[12] = refineLandmark(landmarks[12], refineLength, landmarks[12], landmarks[14]);
        landmarks[14] = refineLandmark(landmarks[14], refineLength, landmarks[12], landmarks[14]);
        landmarks[16] = refineLandmark(landmarks[16], refineLength, landmarks[14], landmarks[16]);
        landmarks[11] = refineLandmark(landmarks[11], refineLength, landmarks[11], landmarks[13]);
        landmarks[13] = refineLandmark(landmarks[13], refineLength, landmarks[11], landmarks[13]);
        landmarks[15] = refineLandmark(landmarks[15], refineLength, landmarks[13], landmarks[15]);
    }

    /**
     * Scores how wide the legs are in the mask, as the largest of four edge scores: hip-knee and
     * knee-ankle on each side, in fractional units. The step count comes from pixel lengths.
     * maxLength is then recomputed from the raw fractions, because computeEdgeScore walks in
     * pixels but adds 0.3 times maxLength to a score measured in fractions.
     */
    public float lowerBodyScore() {
        if(lowerBodyMissing) return 0;
        Vector2 lh = new Vector2(landmarks[24].x*scaledSize.x, landmarks[24].y*scaledSize.y);
        Vector2 lk = new Vector2(landmarks[26].x*scaledSize.x, landmarks[26].y*scaledSize.y);
        Vector2 la = new Vector2(landmarks[28].x*scaledSize.x, landmarks[28].y*scaledSize.y);
        Vector2 rh = new Vector2(landmarks[23].x*scaledSize.x, landmarks[23].y*scaledSize.y);
        Vector2 rk = new Vector2(landmarks[25].x*scaledSize.x, landmarks[25].y*scaledSize.y);
        Vector2 ra = new Vector2(landmarks[27].x*scaledSize.x, landmarks[27].y*scaledSize.y);

        float lengthLh = distance(lh, lk);
        float lengthLk = distance(lk, la);
        float lengthRh = distance(rh, rk);
        float lengthRk = distance(rk, ra);
        float maxLength = (Math.max(Math.max(lengthLh, lengthLk), Math.max(lengthRh, lengthRk)));
        int refineLength = (int)(0.5 * maxLength);

        // The raw fractions are used again because computeEdgeScore checks its centre against 0..1
        // and measures in these units.
        lh = new Vector2(landmarks[24].x, landmarks[24].y);
        lk = new Vector2(landmarks[26].x, landmarks[26].y);
        la = new Vector2(landmarks[28].x, landmarks[28].y);
        rh = new Vector2(landmarks[23].x, landmarks[23].y);
        rk = new Vector2(landmarks[25].x, landmarks[25].y);
        ra = new Vector2(landmarks[27].x, landmarks[27].y);

        lengthLh = distance(lh, lk);
        lengthLk = distance(lk, la);
        lengthRh = distance(rh, rk);
        lengthRk = distance(rk, ra);
        maxLength = (Math.max(Math.max(lengthLh, lengthLk), Math.max(lengthRh, lengthRk)));

        float lTotalLength = computeEdgeScore(lh, lk, refineLength, maxLength);
        float rTotalLength = computeEdgeScore(rh, rk, refineLength, maxLength);
        float lTotalWidth = computeEdgeScore(lk, la, refineLength, maxLength);
        float rTotalWidth = computeEdgeScore(rk, ra, refineLength, maxLength);
        float totalScore = Math.max(lTotalLength, lTotalWidth);
        totalScore = Math.max(totalScore, rTotalLength);
        totalScore = Math.max(totalScore, rTotalWidth);

        return totalScore;
    }

    /**
     * Halfway point of A and B; SizeF only holds the float delta.
     */
    public Vector2 midpoint(Vector2 pointA, Vector2 pointB) {
        SizeF vector = new SizeF(pointB.x - pointA.x, pointB.y - pointA.y);
        return new Vector2(pointA.x + vector.getWidth() / 2, pointA.y + vector.getHeight() / 2);
    }

    /**
     * Euclidean distance in the plane.
     */
    public static float distance(Vector2 pointA, Vector2 pointB) {
        return (float)Math.sqrt((pointA.x - pointB.x) * (pointA.x - pointB.x) + (pointA.y - pointB.y) * (pointA.y - pointB.y));
    }

    /**
     * Same formula applied to Landmark x and y; z is ignored.
     */
    public static float landmarkDistance(Landmark pointA, Landmark pointB) {
        return (float)Math.sqrt((pointA.x - pointB.x) * (pointA.x - pointB.x) + (pointA.y - pointB.y) * (pointA.y - pointB.y));
    }

    /**
     * Runs the full pipeline on inputImage, so setInputImage must be called first. When both sides
     * are under 500 the working size is 100x100. Otherwise the longer side becomes 500 and the
     * other keeps the ratio: 1000x2000 gives 250x500, 2000x1000 gives 500x250 and 600x400 gives
     * 500x333.3. A square 600x600 takes the last branch and becomes 500x500.
     */
    public void detectPose() {
        if(inputImage.getWidth() < 500 && inputImage.getHeight() < 500){
            scaledSize.x = defaultSize.x;
            scaledSize.y = defaultSize.y;
        }else if(inputImage.getHeight() >= 500 && inputImage.getHeight() > inputImage.getWidth()){
            scaledSize.x = ((float)inputImage.getWidth()/(float)inputImage.getHeight()) * 500;
            scaledSize.y = 500;
        }else{
            scaledSize.y = ((float)inputImage.getHeight()/(float)inputImage.getWidth()) * 500;
            scaledSize.x = 500;
        }

        int padLeft = 0;
        int padBottom = 0;
        // Padding uses the raw pixel difference of the input image, and its direction also comes
        // from the input image.
        if(inputImage.getWidth() > inputImage.getHeight()) {
            padLeft = (inputImage.getWidth() - inputImage.getHeight()) / 2;
        } else {
            padBottom = (inputImage.getHeight() - inputImage.getWidth()) / 2;
        }

        // Copy of the input image, stretched from a source cropped at the right and bottom edges
        Bitmap stretchedCopy = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas stretchedCanvas = new Canvas(stretchedCopy);
        stretchedCanvas.drawBitmap(inputImage, new Rect(0, 0, inputImage.getWidth() - 3, inputImage.getHeight() - 2), new RectF(0, 0, inputImage.getWidth(), inputImage.getHeight()), null);

        // Copy of inputImage resized to the truncated working size. The detector's resized box and
        // the final mask both live in these pixels, and the landmark crop is cut from this copy
        // rather than from the stretched one.
        Bitmap bitmap = Bitmap.createBitmap((int)scaledSize.x, (int)scaledSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(inputImage, new Rect(0, 0, inputImage.getWidth(), inputImage.getHeight()),
                new RectF(0, 0, (int)scaledSize.x, (int)scaledSize.y), null);

        // padLeft is passed as the vertical padding and padBottom as the horizontal one, so the
        // shorter side is padded. Example: 400x300 gives padLeft 50, so padBitmap(copy, 0, 50)
        // grows it to 400x350 and then to 400x400. An odd size difference leaves the result one
        // pixel short of square.
        Bitmap detectorInput = padBitmap(stretchedCopy, padBottom, padLeft);

        // With filter false, sampling is nearest-neighbour; the nearly square image becomes
        // 224x224.
        detectorInput = Bitmap.createScaledBitmap(detectorInput, detectorWidth, detectorHeight, false);

        // Row 0 is read up to index 10. Indices 0 to 3 are the box in working-size pixels and 4 to
        // 7 the box in the original image. Index 8 is the angle, used as radians by rotateBitmap;
        // 9 is the multi-person flag and 10 the fail flag.
        float[][] detectResult = PoseEstimationUtils.runPoseDetection(detectorInput, scaledSize.x, scaledSize.y, inputImage.getWidth(), inputImage.getHeight(), useGpu, smoothOutput);

        multiPerson = detectResult[0][9] == 1.0f;
        float failFlag = detectResult[0][10];
        // All three flags follow the same fail flag. Any value other than 1.0 clears them, which
        // lets the is...Missing methods test the landmarks again.
        torsoMissing = failFlag == 1.0f;
        lowerBodyMissing = failFlag == 1.0f;
        upperBodyMissing = failFlag == 1.0f;
        // Only an exact 0 runs the landmark stage. Any other value leaves landmarks and
        // segmentationMask as an earlier call left them, which is null on the first call.
        if(failFlag == 0) {
            PoseEstimationData detectData = new PoseEstimationData();
            detectData.resizedX = detectResult[0][0];
            detectData.resizedY = detectResult[0][1];
            detectData.resizedBboxWidth = detectResult[0][2];
            detectData.resizedBboxHeight = detectResult[0][3];
            detectData.originX = detectResult[0][4];
            detectData.originY = detectResult[0][5];
            detectData.bboxWidth = detectResult[0][6];
            detectData.bboxHeight = detectResult[0][7];
            detectData.angle = detectResult[0][8];
            detectData.isMultiPerson = detectResult[0][9];
            detectData.isFailed = detectResult[0][10];
            // The crop uses the box in working-size pixels because bitmap is at scaledSize, not at
            // the input size.
            bitmap = rotateBitmap(bitmap, detectData.resizedX, detectData.resizedY, detectData.resizedBboxWidth, detectData.resizedBboxHeight, detectData.angle);
            bitmap = Bitmap.createScaledBitmap(bitmap, landmarkWidth, landmarkHeight, false);

            float[][] lmResult;
            lmResult = PoseEstimationUtils.getLandmarks(bitmap, scaledSize.x, scaledSize.y, inputImage.getWidth(), inputImage.getHeight(), detectData, useGpu, smoothOutput);
            // Each landmark takes five floats: x, y, z, visibility and presence, so 165 values are
            // read. Landmark 12, for example, comes from indices 60 to 64. Fresh Landmark objects
            // replace the earlier ones.
            for (int i = 0; i < 33; ++i) {
                landmarks[i] = new Landmark();
                landmarks[i].x = lmResult[0][i*5];
                landmarks[i].y = lmResult[0][i*5 + 1];
                landmarks[i].z = lmResult[0][i*5 + 2];
                landmarks[i].visibility = lmResult[0][i*5 + 3];
                landmarks[i].presence = lmResult[0][i*5 + 4];
            }
            // The mask must be mapped back before refineLandmarks, which samples it in scaledSize
            // pixels across each arm segment.
            segmentationMask = segmentationToBitmap(PoseEstimationUtils.getSegmentation());
            segmentationMask = rotateAndCrop(segmentationMask, detectResult[0][0], detectResult[0][1], detectResult[0][2], detectResult[0][3], detectResult[0][8]);
            refineLandmarks();
        }
    }

    /**
     * Reverses rotateBitmap for the mask. The 256x256 mask is stretched to the box size, turned by
     * plus angle about the box centre and moved to (resizedX, resizedY) on a black scaledSize
     * canvas, so it lines up with the scaled input. Anti-aliasing can leave partly blue edge
     * pixels, and only a blue channel of exactly 0 counts as background later.
     */
    public Bitmap rotateAndCrop(Bitmap segmentationMask, float resizedX, float resizedY, float resizedBboxWidth, float resizedBboxHeight, float angle) {
        Bitmap cropLabel = Bitmap.createBitmap((int)resizedBboxWidth, (int)resizedBboxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropLabel);
        canvas.drawColor(0xFF000000);
        canvas.drawBitmap(segmentationMask,  new Rect(0, 0, landmarkWidth, landmarkHeight), new RectF(0, 0, (int)resizedBboxWidth, (int)resizedBboxHeight), null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix transform = new Matrix();

        float radians = (float)(angle);
        float degrees = (float)(radians / Math.PI * 180.0);
        transform.postRotate(degrees, resizedBboxWidth / 2, resizedBboxHeight / 2);
        transform.postTranslate(resizedX, resizedY);

        Bitmap rotatedBitmap = Bitmap.createBitmap((int)scaledSize.x, (int)scaledSize.y, Bitmap.Config.ARGB_8888);
        Canvas rotateCanvas = new Canvas(rotatedBitmap);
        rotateCanvas.drawColor(0xFF000000);  // Fill background with opaque black
        rotateCanvas.drawBitmap(cropLabel, transform, paint);

        return rotatedBitmap;
    }

    /**
     * Angle of the line from the shoulder midpoint (12, 11) to the hip midpoint (24, 23), in
     * degrees from 0 up to 360, measured on the fractional coordinates. Subtracting atan2(1, 0),
     * which is π/2, makes straight down in image axes equal 0. dx 0 with dy above 0 gives 0
     * degrees; dx above 0 with dy 0 gives -90, wrapped to 270.
     */
    public float torsoAngle() {
        float angle = 0;
        if(landmarks.length > 0){
            Vector2 lt = new Vector2(landmarks[12].x, landmarks[12].y);
            Vector2 lb = new Vector2(landmarks[11].x, landmarks[11].y);
            Vector2 rt = new Vector2(landmarks[24].x, landmarks[24].y);
            Vector2 rb = new Vector2(landmarks[23].x, landmarks[23].y);
            Vector2 middleTop = midpoint(lt, lb);
            Vector2 middleBottom = midpoint(rt, rb);

            float dy = (float) (middleBottom.y - middleTop.y);
            float dx = (float) (middleBottom.x - middleTop.x);

            float torsoAngle = (float)(Math.atan2(dy, dx) - Math.atan2(1, 0));
            if (torsoAngle < 0) {
                torsoAngle += 2 * Math.PI;
            }
            angle = (float)(torsoAngle / Math.PI * 180.0);
        }
        return angle;
    }

    /**
     * Point a quarter of the way back from the hip midpoint toward the shoulder midpoint, in
     * fractions. Example: a shoulder midpoint y of 0.2 and a hip midpoint y of 0.6 give a delta of
     * 0.1 and a centre y of 0.5.
     */
    public Vector2 torsoCenter() {
        Vector2 center = new Vector2(0, 0);
        if(landmarks.length > 0){
            Vector2 lt = new Vector2(landmarks[12].x, landmarks[12].y);
            Vector2 lb = new Vector2(landmarks[11].x, landmarks[11].y);
            Vector2 rt = new Vector2(landmarks[24].x, landmarks[24].y);
            Vector2 rb = new Vector2(landmarks[23].x, landmarks[23].y);
            Vector2 middleTop = midpoint(lt, lb);
            Vector2 middleBottom = midpoint(rt, rb);
            SizeF delta = new SizeF((middleBottom.x - middleTop.x) / 4.0f,(middleBottom.y - middleTop.y) / 4.0f);
            center.x = middleBottom.x - delta.getWidth();
            center.y = middleBottom.y - delta.getHeight();
        }
        return center;
    }

    /**
     * Distance from the shoulder midpoint to the hip midpoint in input-image pixels. The fractions
     * are scaled by the input size first, so the result follows the image's real aspect.
     */
    public float torsoLength() {
        float length = 0;
        if(landmarks.length > 0){
            Vector2 lt = new Vector2(landmarks[12].x * inputImage.getWidth(), landmarks[12].y * inputImage.getHeight());
            Vector2 lb = new Vector2(landmarks[11].x * inputImage.getWidth(), landmarks[11].y * inputImage.getHeight());
            Vector2 rt = new Vector2(landmarks[24].x * inputImage.getWidth(), landmarks[24].y * inputImage.getHeight());
            Vector2 rb = new Vector2(landmarks[23].x * inputImage.getWidth(), landmarks[23].y * inputImage.getHeight());
            Vector2 middleTop = midpoint(lt, lb);
            Vector2 middleBottom = midpoint(rt, rb);
            SizeF delta = new SizeF(Math.abs(middleTop.x - middleBottom.x), Math.abs(middleTop.y - middleBottom.y));
            length = (float)Math.sqrt(Math.pow(delta.getWidth(), 2) + Math.pow(delta.getHeight(), 2));
        }
        return length;
    }

    /**
     * Distance between landmarks 12 and 11 in input-image pixels.
     */
    public float shoulderWidth(){
        float width = 0;
        if(landmarks.length > 0){
            Vector2 lt = new Vector2(landmarks[12].x * inputImage.getWidth(), landmarks[12].y * inputImage.getHeight());
            Vector2 rt = new Vector2(landmarks[11].x * inputImage.getWidth(), landmarks[11].y * inputImage.getHeight());
            SizeF delta = new SizeF(Math.abs(lt.x - rt.x), Math.abs(lt.y - rt.y));
            width = (float)Math.sqrt(Math.pow(delta.getWidth(), 2) + Math.pow(delta.getHeight(), 2));
        }
        return width;
    }

    /**
     * Uses the same scheme as lowerBodyScore on the arms: shoulder-elbow and elbow-wrist on each
     * side. The step count comes from pixel lengths, maxLength and the scores are in fractions,
     * and the largest of the four is returned.
     */
    public float upperBodyScore(){
        if(upperBodyMissing) return 0;
        Vector2 lt = new Vector2(landmarks[12].x*scaledSize.x, landmarks[12].y*scaledSize.y);
        Vector2 rt = new Vector2(landmarks[14].x*scaledSize.x, landmarks[14].y*scaledSize.y);
        Vector2 lb = new Vector2(landmarks[16].x*scaledSize.x, landmarks[16].y*scaledSize.y);
        Vector2 ll = new Vector2(landmarks[11].x*scaledSize.x, landmarks[11].y*scaledSize.y);
        Vector2 rl = new Vector2(landmarks[13].x*scaledSize.x, landmarks[13].y*scaledSize.y);
        Vector2 rb = new Vector2(landmarks[15].x*scaledSize.x, landmarks[15].y*scaledSize.y);

        float lengthLt = distance(lt, rt);
        float lengthRt = distance(rt, lb);
        float lengthLl = distance(ll, rl);
        float lengthRl = distance(rl, rb);
        float maxLength = (Math.max(Math.max(lengthLt, lengthRt), Math.max(lengthLl, lengthRl)));
        int refineLength = (int)(0.5 * maxLength);

        lt = new Vector2(landmarks[12].x, landmarks[12].y);
        rt = new Vector2(landmarks[14].x, landmarks[14].y);
        lb = new Vector2(landmarks[16].x, landmarks[16].y);
        ll = new Vector2(landmarks[11].x, landmarks[11].y);
        rl = new Vector2(landmarks[13].x, landmarks[13].y);
        rb = new Vector2(landmarks[15].x, landmarks[15].y);

        lengthLt = distance(lt, rt);
        lengthRt = distance(rt, lb);
        lengthLl = distance(ll, rl);
        lengthRl = distance(rl, rb);
        maxLength = (Math.max(Math.max(lengthLt, lengthRt), Math.max(lengthLl, lengthRl)));

        float lTotalLength = computeEdgeScore(lt, rt, refineLength, maxLength);
        float rTotalLength = computeEdgeScore(ll, rl, refineLength, maxLength);
        float lTotalWidth = computeEdgeScore(rt, lb, refineLength, maxLength);
        float rTotalWidth = computeEdgeScore(rl, rb, refineLength, maxLength);

        float totalScore = Math.max(lTotalLength, lTotalWidth);
        totalScore = Math.max(totalScore, rTotalLength);
        totalScore = Math.max(totalScore, rTotalWidth);

        return totalScore;
    }

    /**
     * Measures the mask's width across segment lp-rp at its midpoint, with both points in
     * fractions. The walk starts at the midpoint's pixel and moves along the perpendicular, scaled
     * to length 1 in fractional units, one step at a time for up to refineLength steps each way.
     * Each side adds the fractional distance to the first background pixel, or 0.3 times maxLength
     * if its last step is still person, or nothing if the walk leaves the mask. The sum is halved.
     */
    public float computeEdgeScore(Vector2 lp, Vector2 rp, int refineLength, float maxLength) {
        Vector2 center_lr = new Vector2((lp.x + rp.x) / 2, (lp.y + rp.y) / 2);
        Vector2 verticalDir = new Vector2(rp.x - lp.x, rp.y - lp.y);
        verticalDir = rotatePoint(verticalDir, (float)(Math.PI / 2));
        float lrDistance = distance(lp, rp);
        verticalDir.x = verticalDir.x / lrDistance;
        verticalDir.y = verticalDir.y / lrDistance;
        float score = 0;

        // A midpoint outside 0..1 scores 0 without touching the mask. refineLength 0 also gives 0,
        // since neither loop runs.
        if(center_lr.x < 0 || center_lr.x > 1 || center_lr.y < 0 || center_lr.y > 1){
            return score;
        }

        for (int t = 0; t < refineLength; t++) {
            int ax = (int)(center_lr.x * scaledSize.x + verticalDir.x * t);
            int ay = (int)(center_lr.y * scaledSize.y + verticalDir.y * t);
            if(ax < 0 || ax >= segmentationMask.getWidth() || ay < 0 || ay >= segmentationMask.getHeight()) break;
            int blue = Color.blue(segmentationMask.getPixel((int)(center_lr.x * scaledSize.x + verticalDir.x * t), (int)(center_lr.y * scaledSize.y + verticalDir.y * t)));
            if(blue == 0){
                // Step t is in pixels, so dividing by scaledSize turns it back into fractions
                // before measuring. Example: on a 500-wide mask, background at step 10 along (1,
                // 0) adds 10/500 = 0.02.
                Vector2 last = new Vector2(center_lr.x + (verticalDir.x * t) / scaledSize.x, center_lr.y + (verticalDir.y * t) / scaledSize.y);
                score += distance(center_lr, last);
                break;
            }else if(t == refineLength - 1){
                // Reached only when every earlier step was person and stayed inside the mask.
                score += 0.3 * maxLength;
            }
        }

        // Same walk in the opposite perpendicular direction.
        for (int t = 0; t < refineLength; t++) {
            int ax = (int)(center_lr.x * scaledSize.x - verticalDir.x * t);
            int ay = (int)(center_lr.y * scaledSize.y - verticalDir.y * t);
            if(ax < 0 || ax >= segmentationMask.getWidth() || ay < 0 || ay >= segmentationMask.getHeight()) break;
            int blue = Color.blue(segmentationMask.getPixel((int)(center_lr.x * scaledSize.x - verticalDir.x * t), (int)(center_lr.y * scaledSize.y - verticalDir.y * t)));
            if(blue == 0){
                Vector2 last = new Vector2(center_lr.x - (verticalDir.x * t) / scaledSize.x, center_lr.y - (verticalDir.y * t) / scaledSize.y);
                score += distance(center_lr, last);
                break;
            }else if(t == refineLength - 1){
                score += 0.3 * maxLength;
            }
        }

        score /= 2.f;
        return score;
    }

    /**
     * Re-centres lv across the limb segment up-down. Both points are ordered by y so the
     * perpendicular points the same way whatever the input order. The mask is then walked from the
     * segment midpoint both ways until background. Each reach is applied to lv as an offset
     * divided by the mask size, and lv moves to the average of the two. Example: background at
     * step 8 one way and 20 the other, along (1, 0) on a 500-wide mask, moves x by (0.016 - 0.04)
     * / 2 = -0.012.
     */
    public Landmark refineLandmark(Landmark lv, int refineLength, Landmark up, Landmark down) {
        if (up.y > down.y) {
            Landmark temp = up;
            up = down;
            down = temp;
        }
        Vector2 centroid_ud = new Vector2((up.x + down.x) / 2, (up.y + down.y) / 2);
        Vector2 verticalDir = new Vector2(down.x - up.x, down.y - up.y);
        verticalDir = rotatePoint(verticalDir, (float)(Math.PI / 2));

        float udDistance = landmarkDistance(up, down);
        verticalDir.x = verticalDir.x / udDistance;
        verticalDir.y = verticalDir.y / udDistance;
        // This is the same 0..1 guard as in computeEdgeScore; lv is returned unmoved.
        if(centroid_ud.x < 0 || centroid_ud.x > 1 || centroid_ud.y < 0 || centroid_ud.y > 1) return lv;

        // Each side starts at lv, so a walk that leaves the mask adds no offset on that side.
        Vector2 p1 = new Vector2(lv.x, lv.y);
        Vector2 p2 = new Vector2(lv.x, lv.y);
        for (int t = 0; t < refineLength; t++) {
            int ax = (int)(centroid_ud.x * scaledSize.x + verticalDir.x * t);
            int ay = (int)(centroid_ud.y * scaledSize.y + verticalDir.y * t);
            if(ax < 0 || ax >= segmentationMask.getWidth() || ay < 0 || ay >= segmentationMask.getHeight()) break;
            int blue = Color.blue(segmentationMask.getPixel((int)(centroid_ud.x * scaledSize.x + verticalDir.x * t), (int)(centroid_ud.y * scaledSize.y + verticalDir.y * t)));
            if(blue == 0){
                p1 = new Vector2(lv.x + (verticalDir.x * t) / segmentationMask.getWidth(), lv.y + (verticalDir.y * t) / segmentationMask.getHeight());
                break;
            }else if(t == refineLength - 1){
                // When no background is found, the full reach refineLength is used as the offset.
                p1 = new Vector2(lv.x + (verticalDir.x * refineLength) / segmentationMask.getWidth(), lv.y + (verticalDir.y * refineLength) / segmentationMask.getHeight());
            }
        }
        for (int t = 0; t < refineLength; t++) {
            int ax = (int)(centroid_ud.x * scaledSize.x - verticalDir.x * t);
            int ay = (int)(centroid_ud.y * scaledSize.y - verticalDir.y * t);
            if(ax < 0 || ax >= segmentationMask.getWidth() || ay < 0 || ay >= segmentationMask.getHeight()) break;
            int blue = Color.blue(segmentationMask.getPixel((int)(centroid_ud.x * scaledSize.x - verticalDir.x * t), (int)(centroid_ud.y * scaledSize.y - verticalDir.y * t)));
            if(blue == 0){
                p2 = new Vector2(lv.x - (verticalDir.x * t) / segmentationMask.getWidth(), lv.y - (verticalDir.y * t) / segmentationMask.getHeight());
                break;
            }else if(t == refineLength - 1){
                p2 = new Vector2(lv.x - (verticalDir.x * refineLength) / segmentationMask.getWidth(), lv.y - (verticalDir.y * refineLength) / segmentationMask.getHeight());
            }
        }
        // lv is changed in place and returned, so the caller's array entry and any alias of it see
        // the new position.
        lv.x = (p1.x + p2.x) / 2;
        lv.y = (p1.y + p2.y) / 2;
        return lv;
    }

    /**
     * Prepares the shared PoseEstimationUtils instance and then hands it both mapped models; any
     * failure is rethrown unchecked.
     */
    public void initModels(){
        try {
            PoseEstimationUtils.getInstance().prepare();
            PoseEstimationUtils.initModel(detectorModelBuffer, landmarkModelBuffer);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Frees the models and recycles inputImage, which is the caller's bitmap from setInputImage,
     * unless it is already recycled. segmentationMask and landmarks are left as they are.
     */
    public void releaseResources(){
        PoseEstimationUtils.deallocModel();
        if(inputImage != null && !inputImage.isRecycled()){
            inputImage.recycle();
            inputImage = null;
        }
    }

    /**
     * A landmark counts as weak only when both its visibility and its presence are under 0.8. The
     * torso is missing if either shoulder (12, 11) or either hip (24, 23) is weak. A true result
     * is cached in torsoMissing and returned early until detectPose resets the flag.
     */
    public boolean isTorsoMissing(){
        if(torsoMissing) return torsoMissing;
        if((landmarks[12].visibility < 0.8 && landmarks[12].presence < 0.8) || (landmarks[11].visibility < 0.8 && landmarks[11].presence < 0.8)){
            torsoMissing = true;
        }else if((landmarks[24].visibility < 0.8 && landmarks[24].presence < 0.8) || (landmarks[23].visibility < 0.8 && landmarks[23].presence < 0.8)){
            torsoMissing = true;
        }else{
            torsoMissing = false;
        }
        return torsoMissing;
    }

    /**
     * Uses presence only. Any of the six leg points (24, 26, 28, 23, 25, 27) under 0.8 marks the
     * lower body missing, and the result is cached as in isTorsoMissing.
     */
    public boolean isLowerBodyMissing(){
        if(lowerBodyMissing) return lowerBodyMissing;
        if(landmarks[24].presence < 0.8 || landmarks[26].presence < 0.8 ||   landmarks[28].presence < 0.8){
            lowerBodyMissing = true;
        } else lowerBodyMissing = landmarks[23].presence < 0.8 || landmarks[25].presence < 0.8 || landmarks[27].presence < 0.8;
        return lowerBodyMissing;
    }

    /**
     * Marks the upper body missing only when all three points of one arm, 12, 14, 16 or 11, 13,
     * 15, have presence under 0.8. The result is cached as in isTorsoMissing.
     */
    public boolean isUpperBodyMissing(){
        if(upperBodyMissing) return upperBodyMissing;

        if(landmarks[12].presence < 0.8 && landmarks[14].presence < 0.8 && landmarks[16].presence < 0.8){
            upperBodyMissing = true;
        }else upperBodyMissing = (landmarks[11].presence < 0.8 && landmarks[13].presence < 0.8 && landmarks[15].presence < 0.8);
        return upperBodyMissing;
    }

    public float getLeftShoulderVisibility() {
        return landmarks[11].visibility;
    }

    /**
     * Point 30 percent of the way from landmark 11 toward 13. Example: x values of 0.4 and 0.5
     * give 0.43.
     */
    public float getLeftUpperArmPointX(){
        return (float) (landmarks[11].x + (landmarks[13].x - landmarks[11].x) * 0.3);
    }

    public float getLeftUpperArmPointY(){
        return (float) (landmarks[11].y + (landmarks[13].y - landmarks[11].y) * 0.3);
    }

    public float getLeftElbowVisibility() {
        return landmarks[13].visibility;
    }

    public float getLeftElbowX(){
        return landmarks[13].x;
    }

    public float getLeftElbowY(){
        return landmarks[13].y;
    }

    public float getLeftWristVisibility() {
        return landmarks[15].visibility;
    }

    /**
     * Measured from the wrist end: 30 percent of the way from 15 toward 13.
     */
    public float getLeftForearmPointX(){
        return (float) (landmarks[15].x + (landmarks[13].x - landmarks[15].x) * 0.3);
    }

    public float getLeftForearmPointY(){
        return (float) (landmarks[15].y + (landmarks[13].y - landmarks[15].y) * 0.3);
    }

    public float getLeftHipVisibility() {
        return landmarks[23].visibility;
    }

    /**
     * Point 30 percent of the way from 23 toward 25.
     */
    public float getLeftThighPointX(){
        return (float) (landmarks[23].x + (landmarks[25].x - landmarks[23].x) * 0.3);
    }

    public float getLeftThighPointY(){
        return (float) (landmarks[23].y + (landmarks[25].y - landmarks[23].y) * 0.3);
    }

    public float getLeftKneeVisibility() {
        return landmarks[25].visibility;
    }

    public float getLeftKneeX(){
        return landmarks[25].x;
    }

    public float getLeftKneeY(){
        return landmarks[25].y;
    }

    public float getLeftAnkleVisibility() {
        return landmarks[27].visibility;
    }

    /**
     * Point only 20 percent of the way from 27 toward 25, unlike the 30 percent used by the other
     * limb points.
     */
    public float getLeftLowerLegPointX(){
        return (float) (landmarks[27].x + (landmarks[25].x - landmarks[27].x) * 0.2);
    }

    public float getLeftLowerLegPointY(){
        return (float) (landmarks[27].y + (landmarks[25].y - landmarks[27].y) * 0.2);
    }

    public float getRightShoulderVisibility() {
        return landmarks[12].visibility;
    }

    /**
     * Mirror of getLeftUpperArmPointX, using landmarks 12 and 14.
     */
    public float getRightUpperArmPointX(){
        return (float) (landmarks[12].x + (landmarks[14].x - landmarks[12].x) * 0.3);
    }

    public float getRightUpperArmPointY(){
        return (float) (landmarks[12].y + (landmarks[14].y - landmarks[12].y) * 0.3);
    }

    public float getRightElbowVisibility() {
        return landmarks[14].visibility;
    }

    public float getRightElbowX(){
        return landmarks[14].x;
    }

    public float getRightElbowY(){
        return landmarks[14].y;
    }

    public float getRightWristVisibility() {
        return landmarks[16].visibility;
    }

    /**
     * Point 30 percent of the way from 16 toward 14.
     */
    public float getRightForearmPointX(){
        return (float) (landmarks[16].x + (landmarks[14].x - landmarks[16].x) * 0.3);
    }

    public float getRightForearmPointY(){
        return (float) (landmarks[16].y + (landmarks[14].y - landmarks[16].y) * 0.3);
    }

    public float getRightHipVisibility() {
        return landmarks[24].visibility;
    }

    /**
     * Point 30 percent of the way from 24 toward 26.
     */
    public float getRightThighPointX(){
        return (float) (landmarks[24].x + (landmarks[26].x - landmarks[24].x) * 0.3);
    }

    public float getRightThighPointY(){
        return (float) (landmarks[24].y + (landmarks[26].y - landmarks[24].y) * 0.3);
    }

    public float getRightKneeVisibility() {
        return landmarks[26].visibility;
    }

    public float getRightKneeX(){
        return landmarks[26].x;
    }

    public float getRightKneeY(){
        return landmarks[26].y;
    }

    public float getRightAnkleVisibility() {
        return landmarks[28].visibility;
    }

    /**
     * Point 20 percent of the way from 28 toward 26.
     */
    public float getRightLowerLegPointX(){
        return (float) (landmarks[28].x + (landmarks[26].x - landmarks[28].x) * 0.2);
    }

    public float getRightLowerLegPointY(){
        return (float) (landmarks[28].y + (landmarks[26].y - landmarks[28].y) * 0.2);
    }

    /**
     * Returns a pair of fractions built from the torso. y is half the torso length over the input
     * height, and x depends on depth: a z gap above 0.0025 between the shoulders or between the
     * hips fixes x at 0.13. Otherwise x is the shoulder width over the input width. Example:
     * shoulders 200 pixels apart on a 1000-wide image give x 0.2, and a 400-pixel torso on an
     * 800-high image gives y 0.25.
     */
    public Vector2 getRoiCenter(){
        Vector2 center = new Vector2(0, 0);
        if(landmarks.length > 0) {
            float gapY = Math.abs(landmarks[11].z - landmarks[12].z);
            float gapB = Math.abs(landmarks[23].z - landmarks[24].z);

            // w is half the shoulder width in pixels, so 2w below is the full width.
            float w = shoulderWidth() / 2.f;
            float h = torsoLength() / inputImage.getHeight() / 2.f;

            if (gapY > 0.0025 || gapB > 0.0025) {
                float temp = 0.13f;
                center = new Vector2(temp, h);
            } else {
                center = new Vector2(2.f * w / inputImage.getWidth(), h);
            }
        }
        return center;
    }
}
