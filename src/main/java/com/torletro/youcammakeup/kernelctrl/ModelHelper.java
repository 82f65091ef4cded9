/*
 * Wraps a native person-segmentation engine and turns its output into cached, resized,
 * single-channel masks. The engine handle in the shared static `clair` is created once by
 * `initClair`, either directly or through the reactive `ensureModelReady` and download-dialog
 * helpers. Those helpers check whether the library and model files are present, show a download
 * dialog on the main thread when they are not, and run the caller's completion function on an io
 * thread. Mask requests go from `getMaskBuffer`/`getMaskBitmap` into `computeMask`. `computeMask`
 * tries the on-disk cache through `loadMaskFile` first, and on a miss scales the image to at most
 * 513 pixels and calls `segmentPerson`. It then optionally flips the mask, center-crops it to the
 * source size and converts it to alpha.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import app.content.MaskCache;
import app.content.NativeLibLocator;
import app.common.DialogManager;
import app.imagecache.ClairLibLoader;
import app.ui.ToastHelper;
import app.util.BitmapUtils;
import app.util.FileUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ModelDownloadDialog;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.CUIClair;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.collect.Lists;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class ModelHelper {

    private static final String TAG = "ModelHelper";

    /**
     * Ends with a separator, so file names can be appended directly, as the two pose model paths
     * do with `priviLixModelDir`.
     */
    public static final String autoWaistModelDir = DownloadFolderHelper.getDownloadFolder() + File.separator + "auto_waist" +File.separator;
    /**
     * The folder name must stay equal to getPriviLixModelName().
     */
    public static final String priviLixModelDir = DownloadFolderHelper.getDownloadFolder() + File.separator + "body_tuner_model_2" + File.separator;

    /**
     * Label ids are these ordinals, so the constant order must not change. `segmentPerson` only
     * ever adds `Person` (ordinal 15), and `loadMaskFile` reads cached ids back as the same
     * integers.
     */
    public static enum LabelName {
        Background,
        Aeroplane,
        Bicycle,
        Bird,
        Boat,
        Bottle,
        Bus,
        Car,
        Cat,
        Chair,
        Cow,
        DiningTable,
        Dog,
        Horse,
        Motorbike,
        Person,
        PottedPlant,
        Sheep,
        Sofa,
        Train,
        TV
    }

    public static String getPoseDetectionModelPath() {
        return priviLixModelDir + "pose_detection.tflite";
    }

    public static String getPoseLandmarkModelPath() {
        return priviLixModelDir +"pose_landmark_full.tflite";
    }

    public static String getPriviLixModelName() {
        return "body_tuner_model_2";
    }

    /**
     * The large model is used only on Android 8.0 (API 26) and later with high photo quality;
     * otherwise the result is "SPersonSeg". Both model file names below derive from this: ".cla"
     * is used by `segmentPerson` and ".clalite" by `getModelFilePath`.
     */
    public static String getPersonSegModelBaseName() {
        return supportsLargeModel() ? "LPersonSeg" : "SPersonSeg";
    }

    public static String getPersonSegName() {
        return getPersonSegModelBaseName(); }

    public static String getPersonSegModelName() {
        return getPersonSegModelBaseName() + ".cla";
    }

    public static String getPersonSegLiteModelName() {
        return getPersonSegModelBaseName() + ".clalite";
    }

    public static String getModelDir() {
        String path = DownloadFolderHelper.getClairFolder("4024");
        return path;
    }

    /**
     * `segmentPerson` rejects any image with a side larger than this, so every caller first passes
     * its input through `scaleTo513`.
     */
    private static final int kMaxInputSize = 513;
    /**
     * Stays null until `initClair` constructs the engine, and no shown code resets it.
     * `isClairLoaded` and `segmentPerson` both read it.
     */
    public static CUIClair clair = null;

    /**
     * Downscales to at most 513 pixels, segments in forced mode, then stretches the mask back to
     * the original size with filtering. The intermediates are recycled in finally, but the
     * returned bitmap is not, so the caller owns it. The result is null on null input or on any
     * logged Throwable. The label set is local and is discarded.
     */
    @Nullable
    public static Bitmap getPersonMask(Bitmap bmp) {
        if (bmp == null)
            return null;

        // Forcing mask full frame rect
        Bitmap tmp = null;
        Bitmap bitmap = null;
        Bitmap mask = null;
        try {
            bitmap = scaleTo513(bmp);
            HashSet<Integer> labers = new HashSet<>();
            mask = segmentPerson(bitmap, true, labers);
            if (mask != null) {
                tmp = Bitmap.createScaledBitmap(mask, bmp.getWidth(), bmp.getHeight(), true);
                return tmp;
            }
        } catch (Throwable tr) {
            Log.errorThrowable(TAG, "getMaskBitmap failed", tr);
        } finally {
            BitmapUtils.recycleSafely(bitmap);
            BitmapUtils.recycleSafely(mask);
        }

        return null;
    }

    /**
     * Same flow as `getPersonMask`, except found labels go into the caller's set (which may be
     * null) and the result is passed through `MaskCache.toAlpha8`.
     */
    @Nullable
    public static Bitmap getPersonMaskWithLabels(Bitmap bmp, @Nullable Set<Integer> labels) {
        if (bmp == null)
            return null;

        // Forcing mask full frame rect
        Bitmap tmp = null;
        Bitmap bitmap = null;
        Bitmap mask = null;
        try {
            bitmap = scaleTo513(bmp);
            mask = segmentPerson(bitmap, true, labels);
            if (mask != null) {
                tmp = Bitmap.createScaledBitmap(mask, bmp.getWidth(), bmp.getHeight(), true);
                tmp = MaskCache.INSTANCE.toAlpha8(tmp);
                return tmp;
            }
        } catch (Throwable tr) {
            Log.errorThrowable(TAG, "getMaskBitmap failed", tr);
        } finally {
            BitmapUtils.recycleSafely(bitmap);
            BitmapUtils.recycleSafely(mask);
        }

        return null;
    }

    /**
     * Scales so the longest side becomes exactly 513 while keeping the aspect ratio, and enlarges
     * small images too. For example, 1026x600 gives ratio 0.5 and a 513x300 result; 200x100 gives
     * ratio 2.565 and 513x257 after rounding 256.5.
     */
    public static Bitmap scaleTo513(Bitmap bmp) {
        float ratio = kMaxInputSize / (float) Math.max(bmp.getWidth(), bmp.getHeight());
        return resizeBitmap(bmp, Math.round(bmp.getWidth() * ratio), Math.round(bmp.getHeight() * ratio));
    }

    /**
     * Builds the engine only when none exists and the shared-object directory is present.
     * Construction failures are logged and swallowed, and the result simply reports whether the
     * handle is set, so an already loaded engine returns true with no work.
     */
    public static boolean initClair() {

        File soDir = ClairLibLoader.getSoDir();
        try {
            if (clair == null) {
                if (soDir.exists()) {
                    clair = new CUIClair(soDir.getAbsolutePath(), NativeLibLocator.getNativeLibDir());
                }
            }
        } catch (Throwable tr) {
            Log.wtf(TAG, "Initialize Clair failed", tr);
        }
        return clair != null;
    }

    public static boolean supportsLargeModel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PhotoQuality.isHighQuality();
    }

    /**
     * This is a static synchronized method, so it holds the same class monitor as `segmentPerson`.
     * An engine load therefore never overlaps a segmentation call or another load.
     */
    synchronized public static boolean loadClairSync() {
        return initClair();
    }

    public static boolean isClairLoaded() {
        return clair != null;
    }


    /**
     * The loaded state is captured when the `Single` is assembled, not when it is subscribed,
     * because `Single.just` evaluates its argument immediately.
     */
    public static Single<Boolean> initClairAsync() {
        return Single.just(isClairLoaded())
                .flatMap(isLoaded -> {
                    return ensureModelReady(isLoaded);
                });
    }

    /**
     * A loaded engine yields true at once. If either the library or the model is missing, the
     * loader flag is set and the result of `prepareAsync` is chained into `reinitClair`. If both
     * files exist, the library and engine are loaded synchronously on the calling thread.
     */
    public static SingleSource<Boolean> ensureModelReady(Boolean isLoaded) throws Exception {
        if (!isLoaded) {
            if (!ClairLibLoader.isModelPresent() || !ClairLibLoader.isLibPresent()) {
                ClairLibLoader.setReady(true);
                return ClairLibLoader.prepareAsync().map(b -> {
                    // Re-initialize Clair once the preparation finishes.
                    return reinitClair(b);
                });
            } else {
                ClairLibLoader.loadSo();
                isLoaded = loadClairSync();
                Log.debug(TAG, "Init again, Init result: " + isLoaded);
            }
        }
        return Single.just(isLoaded);
    }

    /**
     * Clears the loader flag first, whatever the preparation result. A false result returns false
     * without touching the engine; a true result loads the library and engine and reports whether
     * that load succeeded.
     */
    public static Boolean reinitClair(Boolean b) throws Exception {
        ClairLibLoader.setReady(false);
        if (b) {
            ClairLibLoader.loadSo();
            boolean isLoaded = loadClairSync();
            return isLoaded;
        }
        return false;
    }

    /**
     * The presence check runs at assembly time. The dialog step runs on the main thread,
     * `onDownloadCompleted` runs on an io thread, and `run` fires after success, error or
     * disposal. The dialog step passes the presence flag through unchanged, and errors only reach
     * the log. The returned `Disposable` lets the caller cancel the chain.
     */
    @SuppressLint("CheckResult")
    public static io.reactivex.disposables.Disposable downloadModelIfAbsent(FragmentManager managerFragment, Context context, ModelDownloadDialog.ResultCallback callback, io.reactivex.functions.Function<Boolean, Boolean> onDownloadCompleted, Runnable run) {
        return Single.just(ClairLibLoader.isLibPresent() && ClairLibLoader.isModelPresent())
                .map(createDialogCallback(managerFragment, context, callback))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(onDownloadCompleted)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(run::run)
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> {
                    logErrorMessage(error);
                });
    }

    /**
     * Same threading as `downloadModelIfAbsent`, but keyed on whether the engine is loaded. When
     * the files already exist, the main-thread step loads the engine synchronously and hands that
     * load result to `onDownloadCompleted`.
     */
    @SuppressLint("CheckResult")
    public static io.reactivex.disposables.Disposable downloadModelIfNotLoaded(FragmentManager managerFragment, Context context, ModelDownloadDialog.ResultCallback callback, io.reactivex.functions.Function<Boolean, Boolean> onDownloadCompleted, Runnable run) {
        return Single.just(isClairLoaded())
                .map(reInitCallback(managerFragment,  context,  callback))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(onDownloadCompleted)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(run::run)
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> {
                    logErrorCallback(error);
                });
    }

    @NonNull
    public static String getModelFilePath() {
        return getModelDir() + File.separator + getPersonSegLiteModelName();

    }

    /**
     * Returns null only for a null or oversized input. Otherwise it returns the new output bitmap
     * even when the engine is missing, segmentation fails or a Throwable is caught. Success is
     * signalled only by adding the Person label, and `computeMask` relies on that to decide
     * whether to cache.
     */
    public static synchronized Bitmap segmentPerson(Bitmap bmp, boolean isForced, @Nullable Set<Integer> labels) {
        Log.debug(TAG, "[segmentFromClair] Start");
        if (bmp == null) {
            return null;
        }

        final int width = bmp.getWidth();
        final int height = bmp.getHeight();

        Log.warn(TAG, "[segmentFromClair]bitmap: +" + width + " x " + height + ",");
        // allow equal 513
        if (width > kMaxInputSize || height > kMaxInputSize) {
            Log.debug(TAG, "[segmentFromClair]invalid bitmap , should be:" + kMaxInputSize + " x " + kMaxInputSize + "]");
            return null;
        }

        final long start = System.currentTimeMillis();
        Bitmap out = Bitmaps.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        CImageBuffer iBuf = null;
        CImageBuffer oBuf = null;
        try {
            String pathModel = getModelDir() + java.io.File.separator + getPersonSegModelName();

            // Both buffers are released in finally, including when `runSegmentation` throws, and
            // this holds for whichever of them was attached before a failure.
            iBuf = ImageBufferBridge.attachRgba(bmp);
            oBuf = ImageBufferBridge.attachRgba(out);
            if (clair != null) {
                // The engine receives the inverse of `isForced`.
                if (clair.runSegmentation(iBuf, oBuf, pathModel, !isForced)) {
                    if (labels != null) {
                        labels.add(LabelName.Person.ordinal());
                    }
                } else {
                    Log.debug(TAG, "Get segmentation from Clair failed.");
                }
            } else {
                Log.error(TAG, "Initialize Clair failed");
            }
        } catch (Throwable tr) {
            Log.wtfThrowable(TAG, tr);
        } finally {
            if (iBuf != null)
                iBuf.release();
            if (oBuf != null)
                oBuf.release();
        }

        final long stop = System.currentTimeMillis();

        Log.debug(TAG, String.format(Locale.US, "[segmentFromClair] %d millis per core segment call.", (stop - start)));

        return out;
    }

    /**
     * Get mask byte buffer using ViewEngine.
     *
     * @return mask buffer, or null if any error happened.
     */
    @Nullable
    public static ByteBuffer getMaskBuffer(String filename, ViewEngine staticENG, ImageBufferWrapper srcBufferWrapper, boolean forVideo, boolean isForced) {
        if (staticENG == null) {
            Log.debug(TAG, "ViewEngine is null");
            return null;
        }

        Bitmap mask = null;

        try {
            // Passes a throwaway label set, so labels are not reported here. The mask comes back
            // cropped to the source bitmap's size.
            mask = getMaskBitmap(filename, srcBufferWrapper.toBitmap(), forVideo, isForced, new HashSet<>());

            if (mask == null) {
                Log.debug(TAG, "getMaskBitmap returns null");
                return null;
            }

            // The buffer is sized from `getByteCount` so the pixel copy fills it exactly. The
            // second rewind leaves position 0 for the reader, and the buffer stays valid after the
            // mask is recycled in finally.
            ByteBuffer dataBuffer = ByteBuffer.allocate(mask.getByteCount());
            dataBuffer.rewind();
            mask.copyPixelsToBuffer(dataBuffer);
            dataBuffer.rewind();
            return dataBuffer;
        } catch (Exception ex) {
            Log.debug(TAG, "getMaskBuffer exception :" + ex);
            return null;
        } finally {
            BitmapUtils.recycleSafely(mask);
        }
    }

    /**
     * Delegates with `shouldResize` set to true, which is what allows a freshly computed mask to
     * be written to the cache.
     */
    @Nullable
    public static Bitmap getMaskBitmap(String filename, Bitmap srcBitmap, boolean forVideo, boolean isForced, @Nullable Set<Integer> labels) {
        return computeMask(filename, srcBitmap, forVideo, isForced, labels, true);
    }

    /**
     * Returns null for an empty file name, a null source, a segmentation that yields null, or any
     * exception. On a cache miss the freshly segmented mask is saved only when `shouldResize` is
     * true and segmentation reported a label. Either way, the mask is optionally flipped,
     * center-cropped to the source size and converted to alpha.
     */
    public static Bitmap computeMask(String filename, Bitmap srcBitmap, boolean forVideo, boolean isForced, @Nullable Set<Integer> labels, boolean shouldResize) {
        if (TextUtils.isEmpty(filename)) {
            Log.debug(TAG, "Invalid file name");
            return null;
        }
        if (srcBitmap == null) {
            Log.debug(TAG, "inputBitmap is null");
            return null;
        }

        Bitmap mask = null;
        Bitmap scaledBitmap = null;
        Bitmap resizedBitmap = null;
        try {
            Bitmap flippedBitmap;
            // load a cached mask first
            scaledBitmap = loadMaskFile(filename, labels);
            if (scaledBitmap == null) {
                ToastHelper.showDebug("Processing");
                scaledBitmap = scaleTo513(srcBitmap);
                // call body segment and get mask at this time
                Set<Integer> foundLabels = new HashSet<>();
                // `foundLabels` stays empty when the engine is missing or fails, and that empty
                // set blocks the cache write below.
                flippedBitmap = segmentPerson(scaledBitmap, isForced, foundLabels);
                if (labels != null) {
                    labels.addAll(foundLabels);
                }
                ToastHelper.showDebug("Use Clair model");
                if (flippedBitmap == null) {
                    ToastHelper.showDebug("Mask is null");
                    Log.debug(TAG, "Mask is null");
                    return null;
                }

                // The scaled input is no longer needed once the mask exists.
                scaledBitmap.recycle();
                // A fresh mask is cached only when shouldResize is true and segmentation succeeded.
                if (shouldResize && !foundLabels.isEmpty()) {
                    MaskCache.INSTANCE.saveMask(flippedBitmap, filename, labels);
                }
            } else {
                // Ownership of the decoded cache bitmap moves to `flippedBitmap`. Nulling
                // `scaledBitmap` keeps the finally block from releasing it through that variable.
                flippedBitmap = scaledBitmap;
                scaledBitmap = null;
            }
            if (forVideo) {
                final Matrix matrixFlip = new Matrix();
                // A y scale of -1 mirrors the rows only, top to bottom.
                matrixFlip.postScale(1f, -1f); // use vertical flip only

                Bitmap unflippedBitmap = flippedBitmap;
                flippedBitmap = Bitmap.createBitmap(flippedBitmap, 0, 0, flippedBitmap.getWidth(), flippedBitmap.getHeight(), matrixFlip, false);
                // The original is recycled only when `createBitmap` produced a distinct bitmap, so
                // the flipped result is never released by mistake.
                if (flippedBitmap != unflippedBitmap) {
                    BitmapUtils.recycleSafely(unflippedBitmap);
                }
            }
            mask = flippedBitmap;
            // Resize the mask bitmap to meet the output bitmap size
            resizedBitmap = centerCropBitmap(mask, srcBitmap.getWidth(), srcBitmap.getHeight());
            Bitmap alphaMask = MaskCache.INSTANCE.toAlpha8(resizedBitmap);
            if (alphaMask == resizedBitmap) {
                // the returned bitmap must not be recycled
                resizedBitmap = null;
            }
            return alphaMask;

        } catch (Exception ex) {
            Log.debug(TAG, "getMaskBuffer exception :" + ex);
            return null;
        } finally {
            BitmapUtils.recycleSafely(resizedBitmap);
            BitmapUtils.recycleSafely(mask);
            BitmapUtils.recycleSafely(scaledBitmap);
        }
    }
    /**
     * Returns null for an empty name or a missing cache file. The sidecar named filename + ".iml"
     * holds one label integer per line. A non-numeric line makes `Integer.valueOf` throw out of
     * this method, which `computeMask` turns into a null result.
     */
    @Nullable
    public static Bitmap loadMaskFile(String filename, @Nullable Set<Integer> labels) {

        if (TextUtils.isEmpty(filename))
            return null;
        MaskCache cache = MaskCache.INSTANCE;
        File maskFile = cache.getCacheFile(filename);
        if (!maskFile.exists())
            return null;
        if (labels != null) {
            File mapFile = cache.getCacheFile(filename + ".iml");
            if (mapFile.exists()) {
                labels.addAll(Lists.transform(FileUtils2.readLines(mapFile), Integer::valueOf));
            }
        }
        return Bitmaps.newFileDecoder(maskFile.getAbsolutePath()).decode(null, null);
    }

    /**
     * Stretches the input into a new ARGB_8888 bitmap of the requested size, ignoring aspect
     * ratio. The input is not recycled.
     */
    public static Bitmap resizeBitmap(Bitmap in, int resizedWidth, int resizedHeight) {
        if (in == null)
            return null;

        Bitmap out = Bitmap.createBitmap(resizedWidth, resizedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(in, new Rect(0, 0, in.getWidth(), in.getHeight()),
                new Rect(0, 0, resizedWidth, resizedHeight), null);
        return out;
    }

    public static Bitmap cropBitmap(Bitmap in, int x, int y, int width, int height) {
        if (in == null)
            return null;

        return Bitmap.createBitmap(in, x, y, width, height);
    }

    /**
     * `width` and `height` select the source region starting at (0,0). The output is that region
     * multiplied by `ratio`, with filtering.
     */
    public static Bitmap scaleBitmap(Bitmap in, float ratio, int width, int height) {
        if (in == null)
            return null;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(in, 0, 0, width, height, matrix, true);
    }

    /**
     * Returns the input itself for a null input or a non-positive target. When both sides exceed
     * the target, it scales by the larger ratio so the target is covered, then center-crops. When
     * only one side exceeds, it crops that axis and keeps the other unchanged, so the result can
     * be smaller than the target. When neither exceeds, it stretches into a new ALPHA_8 bitmap.
     */
    public static Bitmap centerCropBitmap(Bitmap in, int width, int height) {
        if (in == null)
            return null;

        if (width <= 0 || height <= 0)
            return in;

        int inWidth = in.getWidth();
        int inHeight = in.getHeight();
        if (inWidth > width) {
            if (inHeight > height) {
                float ratioWidth = width / (float) inWidth;
                float ratioHeight = height / (float) inHeight;
                // For example, 800x600 into 400x200 gives ratios 0.5 and 0.333. Width wins, so the
                // image is scaled to 400x300 and then cropped from y = (300 - 200) / 2 = 50,
                // giving 400x200.
                if (ratioWidth > ratioHeight) {
                    //scale then crop vertical
                    Bitmap scaledBitmap = scaleBitmap(in, ratioWidth, inWidth, inHeight);
                    if (scaledBitmap == null)
                        return in;
                    return cropBitmap(scaledBitmap, 0, (scaledBitmap.getHeight() - height) / 2, width, height);

                } else {
                    //scale then crop horizontal
                    Bitmap scaledBitmap = scaleBitmap(in, ratioHeight, inWidth, inHeight);
                    if (scaledBitmap == null)
                        return in;
                    return cropBitmap(scaledBitmap, (scaledBitmap.getWidth() - width) / 2, 0, width, height);
                }
            } else {
                //Crop horizontal
                return cropBitmap(in, (in.getWidth() - width) / 2, 0, width, inHeight);
            }
        } else {
            // For example, 300x500 into 400x400 crops rows starting at y = 50 and returns 300x400;
            // the narrower width is not enlarged.
            if (inHeight > height) {
                //Crop vertical
                return cropBitmap(in, 0, (in.getHeight() - height) / 2, inWidth, height);
            } else {
                //scale
                Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                Canvas canvas = new Canvas(out);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.drawBitmap(in, new Rect(0, 0, in.getWidth(), in.getHeight()),
                        new Rect(0, 0, width, height), paint);
                return out;
            }
        }
    }

    /**
     * Does nothing when the manager is null or destroyed, or the dialog is null or already added.
     * Any fragment already holding the tag is removed in the same transaction, so only one copy
     * remains. Pending transactions are executed before returning, and exceptions from showing are
     * logged.
     */
    public static void showDialogSafely(FragmentManager fm, DialogFragment dialogFragment, String tag) {
        if (fm != null && !fm.isDestroyed()) {

            if (dialogFragment != null && !dialogFragment.isAdded()) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
                fragmentTransaction.addToBackStack(null);
                try {
                    dialogFragment.show(fragmentTransaction, tag);
                    fm.executePendingTransactions();
                } catch (Exception ex) {
                    Log.error(TAG, ex.getMessage());
                }
            }
        }
    }

    public static void logErrorCallback(Object throwable) throws Exception {
        Log.infoWithCode(throwable);
    }

    /**
     * Adapts `showDownloadDialogIfNotReady` into the map function used by
     * `downloadModelIfNotLoaded`.
     */
    public static io.reactivex.functions.Function<Boolean, Boolean> reInitCallback(FragmentManager managerFragment, Context context, ModelDownloadDialog.ResultCallback callback) {
        return isReady -> showDownloadDialogIfNotReady(callback, managerFragment, isReady);
    }

    /**
     * Adapts `showDownloadDialogIfNeeded` into the map function used by `downloadModelIfAbsent`.
     */
    public static io.reactivex.functions.Function<Boolean, Boolean> createDialogCallback(FragmentManager managerFragment, Context context, ModelDownloadDialog.ResultCallback callback) {
        return isReady -> showDownloadDialogIfNeeded(callback, managerFragment, isReady);
    }

    public static void logErrorMessage(Object error) throws Exception {
        Log.infoWithCode(error);
    }

    /**
     * Acts only on `Boolean.FALSE`; true or null pass through unchanged. If a file is missing, it
     * shows a non-cancelable download dialog and still returns false. Otherwise it loads the
     * engine and returns that load result.
     */
    public static Boolean showDownloadDialogIfNotReady(ModelDownloadDialog.ResultCallback callback, FragmentManager managerFragment, Boolean isClairLoaded) throws Exception {
        if (Boolean.FALSE.equals(isClairLoaded)) {
            if (!ClairLibLoader.isModelPresent() || !ClairLibLoader.isLibPresent()) {
                ModelDownloadDialog dialog = new ModelDownloadDialog();
                dialog.setCallback(callback);
                dialog.setCancelable(false);
                showDialogSafely(managerFragment, dialog, ModelDownloadDialog.class.getName());
            } else {
                ClairLibLoader.loadSo();
                isClairLoaded = loadClairSync();
                Log.debug(TAG, "Init again, Init result: " + isClairLoaded);
            }
        }
        return isClairLoaded;
    }

    /**
     * `isReady` is unboxed, so a null value throws `NullPointerException` into the Rx chain's
     * error handler. The value is returned unchanged; showing the dialog does not alter it.
     */
    public static Boolean showDownloadDialogIfNeeded(ModelDownloadDialog.ResultCallback callback, FragmentManager managerFragment, Boolean isReady) throws Exception {
        if (!isReady) {
            ModelDownloadDialog downloadConfirmDialog = new ModelDownloadDialog(ModelDownloadDialog.ModelType.PriviLix);

            downloadConfirmDialog.setCallback(callback);
            downloadConfirmDialog.setCancelable(false);
            DialogManager.showFragmentNoCancel(managerFragment, downloadConfirmDialog, ModelDownloadDialog.class.getName());
        }
        return isReady;
    }

}
