/*
 * Static image and profile helpers: saving a bitmap as JPEG, shrinking a bitmap so its longer side
 * fits a limit, locating faces in a bitmap with Android's FaceDetector, and checking that the
 * signed-in user's profile has every required field filled in. The methods share no state and can
 * be called independently; scaleBitmap takes its factor from calcScale.
 */
package com.torletro.beautycircle.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.torletro.beautycircle.model.UserAtrribute;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

import app.ui.ToastHelper;

public class ImageUtils2 {

    // save the bitmap to file in JPEG format
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        // Never overwrites: an existing path returns false, as do a null bitmap and any exception
        // while writing. quality goes straight to Bitmap.compress, whose range is 0 to 100, and
        // try-with-resources closes the stream even when compress fails.
        boolean saveOk = false;
        if (bitmap == null)
            return false;

        File file = new File(path);
        if (file.exists())
            return false;

        try (FileOutputStream fos = new FileOutputStream(file)) {
            saveOk = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception ignored) {
        }

        return saveOk;
    }

    // Use matrix to scale the bitmap down when a side exceeds maxSize
    public static Bitmap scaleBitmap(Bitmap srcBitmap, int dstLen, int maxSize) {
        if (srcBitmap == null)
            return null;

        int originWidth = srcBitmap.getWidth();
        int originHeight = srcBitmap.getHeight();

        // Only shrinks: when both sides are at or below maxSize the same instance comes back. For
        // 4000x3000 with maxSize 2000, calcScale gives 2000/4000 = 0.5 and the result is
        // 2000x1500.
        if (originWidth > maxSize || originHeight > maxSize) {
            Matrix matrix = new Matrix();
            float scale = calcScale(originWidth, originHeight, maxSize);
            matrix.postScale(scale, scale);
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, originWidth, originHeight, matrix, true);
        }
        return srcBitmap;
    }

    public static float calcScale(int width, int height, int max) {
        // Divides by the longer side so both sides end up within max; for a square the height is
        // used, which gives the same value.
        return width > height ? max / (float) width : max / (float) height;
    }

    public static PointF detectFaceCenter(Bitmap bitmap){
        FaceDetector faceDetector;
        FaceDetector.Face[] faces;
        RectF faceBdr = new RectF();
        int width, height, facesCount;
        PointF center = new PointF();
        if(bitmap == null){
            return center;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // At most ten faces are found; faces.length sets both the array size and the detector's
        // limit.
        faces = new FaceDetector.Face[10];
        faceDetector = new FaceDetector(width, height, faces.length);
        try {
            // findFaces accepts only RGB_565 bitmaps, so the work is done on a converted copy that
            // is recycled afterwards, leaving the caller's bitmap usable.
            if ((bitmap = bitmap.copy(Bitmap.Config.RGB_565, false))!= null) {
                facesCount = faceDetector.findFaces(bitmap, faces);
                for (int i = 0; i < facesCount; i++) {
                    FaceDetector.Face face = faces[i];
                    float eyeDistance = face.eyesDistance();
                    PointF point = new PointF();
                    face.getMidPoint(point);
                    faceBdr.union(new RectF(
                            point.x - eyeDistance,
                            point.y - eyeDistance ,
                            point.x + eyeDistance ,
                            point.y + eyeDistance * 2
                    ));
                    // The center is a running pairwise average rather than an equal-weight mean:
                    // for midpoints x = 0, 100, 200 it becomes 0, then 50, then (50 + 200) / 2 =
                    // 125, so later faces weigh more.
                    if (i == 0) {
                        center = point;
                    } else {
                        center.x = (center.x + point.x) / 2;
                        center.y = (center.y + point.y) / 2;
                    }
                }
                // Converts pixels to fractions of width and height in the range 0 to 1; when no
                // face is found the center stays (0, 0).
                center.x /= bitmap.getWidth();
                center.y /= bitmap.getHeight();
                bitmap.recycle();
                ToastHelper.show5("[FaceDetect] Found "+ facesCount + " faces. Eye midpoint (" + center.x + ", " + center.y + ")");
            }
        } catch (IllegalArgumentException ignored){
        }
        // A null bitmap, a failed copy or a swallowed IllegalArgumentException all return (0, 0),
        // the same value as finding no face.
        return center;
    }


    /**
     * Returns false at the first required field that is null or empty, and true only when every
     * check passes.
     */
    public static boolean isProfileComplete(){
        final UserInfo info = AccountManager.getUserInfo();
        if (info == null) {
            return false;
        }
        //basic information
        if (info.birthDay == null || info.birthDay.isEmpty()) {
            return false;
        }
        if (info.gender == null || info.gender.isEmpty()) {
            return false;
        }
        //contact information
        if (info.name == null || info.name.isEmpty()) {
            return false;
        }
        final String phoneNumber = info.phone;
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return false;
        }
        final String email = info.email;
        final String recvEmail = info.receiveEmail;
        // Either address is enough: this fails only when both email and receiveEmail are empty.
        if ((email == null || email.isEmpty()) && (recvEmail == null || recvEmail.isEmpty())) {
            return false;
        }
        if (info.address == null || info.address.isEmpty()) {
            return false;
        }
        // Skin, eye and hair fields come from the JSON string in info.attribute; a parse that
        // yields null counts as incomplete.
        final UserAtrribute userAtrribute = Model.parseFromJSON(UserAtrribute.class, info.attribute);
        if (userAtrribute == null) {
            return false;
        }
        //skin information
        if (userAtrribute.skinType == null || userAtrribute.skinType.isEmpty()) {
            return false;
        }
        if (userAtrribute.skinColor == null || userAtrribute.skinColor.isEmpty()) {
            return false;
        }
        //not null only
        if (userAtrribute.isSensitive == null) {
            return false;
        }
        //eye information
        if (userAtrribute.eyeColor == null || userAtrribute.eyeColor.isEmpty()) {
            return false;
        }
        if (userAtrribute.lashLength == null || userAtrribute.lashLength.isEmpty()) {
            return false;
        }
        //hair information
        if (userAtrribute.hairTexture == null || userAtrribute.hairTexture.isEmpty()) {
            return false;
        }
        if (userAtrribute.hairColor == null || userAtrribute.hairColor.isEmpty()) {
            return false;
        }
        if (userAtrribute.hairType == null || userAtrribute.hairType.isEmpty()) {
            return false;
        }
        return true;
    }
}
