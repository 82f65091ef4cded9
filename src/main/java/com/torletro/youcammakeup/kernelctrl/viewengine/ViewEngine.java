package com.torletro.youcammakeup.kernelctrl.viewengine;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.imagecodec.ImageCodec;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;

/**
 * The images the editor works on, by image id. A positive id is a photo of the device's media
 * store: it is decoded from its file on first use. Negative ids name images the app made itself
 * (-7 the camera shot, -10/-11 event and share pictures, -12 the consultation still...): they exist
 * only once put here. The source buffer of an id is what the view shows (the rendered result);
 * without one it shows the image itself.
 */
public class ViewEngine {
    private static final String TAG = "ViewEngine";
    private static final ViewEngine INSTANCE = new ViewEngine();

    private final Map<Long, ImageBufferWrapper> images = new ConcurrentHashMap<>();
    private final Map<Long, ImageBufferWrapper> sources = new ConcurrentHashMap<>();
    private final Map<Long, Exporter.ExifData> exif = new ConcurrentHashMap<>();
    private final Map<Long, Frame> peltaRelMasks = new ConcurrentHashMap<>();
    private final AtomicLong nextBufferId = new AtomicLong(-1000L);
    private volatile long sourceImageId = -1L;

    public static ViewEngine getInstance() {
        return INSTANCE;
    }

    private ViewEngine() {
    }

    // ---- ids ----

    public static final class ImageId {
        private ImageId() {
        }

        /** A media-store photo, or an image the app put in. */
        public static boolean isValid(@Nullable Long id) {
            return id != null && (id > 0 || INSTANCE.images.containsKey(id));
        }
    }

    public static final class ImageIds {
        private ImageIds() {
        }

        /** The app's own images (camera shot, event and share pictures) have negative ids. */
        public static boolean isSpecialId(long id) {
            return id < 0 && id > -1000L;
        }
    }

    public static final class IdHelper {
        private IdHelper() {
        }

        /** Buffers added by an edit (addBuffer) get ids from -1000 down. */
        public static boolean isEditId(long id) {
            return id <= -1000L;
        }
    }

    public static final class SessionPolicy {
        private SessionPolicy() {
        }

        public static boolean isSessionImageId(long id) {
            return IdHelper.isEditId(id);
        }
    }

    public static final class ImageSessions {
        private ImageSessions() {
        }

        public static boolean hasImage(long id) {
            return INSTANCE.images.containsKey(id) || INSTANCE.sources.containsKey(id);
        }
    }

    public enum TaskRole {
        ROLE_SV_VIEWER, ROLE_EXPORT, ROLE_THUMBNAIL
    }

    public enum TaskCancelType {
        NONE, CANCEL_ALL, CANCEL_OLDER
    }

    /** How a view task is run. */
    public static class TaskOptions {
        public final TaskRole role;
        public boolean forceUpdate;

        public TaskOptions(TaskRole role) {
            this.role = role;
        }
    }

    /** A mask picture: its size and pixels. */
    public static class Frame {
        public final FrameInfo info;
        public final byte[] data;

        public Frame(FrameInfo info, byte[] data) {
            this.info = info;
            this.data = data;
        }
    }

    public static class FrameInfo {
        public final long width;
        public final long height;

        public FrameInfo(long width, long height) {
            this.width = width;
            this.height = height;
        }
    }

    // ---- reading ----

    /**
     * The image at the given scale (1.0 = full size). A media-store photo is decoded from its file
     * the first time; null when it can't be read (no such photo, empty or broken file).
     */
    @Nullable
    public ImageBufferWrapper getImageBuffer(long id, double scale, @Nullable DevelopSetting setting) {
        ImageBufferWrapper image = images.get(id);
        if (image == null && id > 0) {
            image = decode(id);
            if (image != null) {
                final ImageBufferWrapper prior = images.putIfAbsent(id, image);
                if (prior != null) {
                    release(image);
                    image = prior;
                }
            }
        }
        if (image == null) {
            return null;
        }
        if (scale <= 0 || scale >= 1.0) {
            return copyOf(image);
        }
        return scaleWrapper(image, (float) scale);
    }

    @Nullable
    public ImageBufferWrapper getImageBuffer(Long id, double scale, @Nullable DevelopSetting setting) {
        return id == null ? null : getImageBuffer(id.longValue(), scale, setting);
    }

    @Nullable
    public ImageBufferWrapper getImageBuffer(long id) {
        return getImageBuffer(id, 1.0, null);
    }

    @Nullable
    public ImageBufferWrapper getBuffer(long id) {
        return getImageBuffer(id);
    }

    @Nullable
    public ImageBufferWrapper getBuffer(long id, double scale, @Nullable DevelopSetting setting) {
        return getImageBuffer(id, scale, setting);
    }

    @Nullable
    public ImageBufferWrapper getScaledBuffer(long id, double scale, @Nullable DevelopSetting setting, @Nullable Object callback) {
        return getImageBuffer(id, scale, setting);
    }

    @Nullable
    public ImageBufferWrapper getOriginalBuffer(long id) {
        return getImageBuffer(id);
    }

    @Nullable
    public ImageBufferWrapper getLargeBuffer(long id) {
        return getImageBuffer(id);
    }

    /** The image already in memory, without decoding. */
    @Nullable
    public ImageBufferWrapper getCachedBuffer(long id) {
        return images.get(id);
    }

    /**
     * What the view shows for the id: the last rendered result, else the image itself.
     */
    @Nullable
    public ImageBufferWrapper renderBuffer(long id, double scale, @Nullable DevelopSetting setting) {
        final ImageBufferWrapper source = sources.get(id);
        if (source != null) {
            return scale <= 0 || scale >= 1.0 ? copyOf(source) : scaleWrapper(source, (float) scale);
        }
        return getImageBuffer(id, scale, setting);
    }

    /**
     * The buffer a tool edits (what the view shows, see renderBuffer), handed to the callback at
     * once: onSuccess with a handle holding the image id, or onError when there is none.
     */
    public void getEditBuffer(long id, double scale, @Nullable DevelopSetting setting, @Nullable TaskOptions options,
                              EditBufferCallback callback, @Nullable Object data) {
        final ImageBufferWrapper buffer;
        try {
            buffer = renderBuffer(id, scale, setting);
        } catch (RuntimeException e) {
            callback.onError(String.valueOf(e.getMessage()), data);
            return;
        }
        if (buffer == null) {
            callback.onError("no buffer for image " + id, data);
            return;
        }
        callback.onSuccess(new app.imagebuffer.ImageBufferHandle(id, buffer), data);
    }

    @Nullable
    public Frame getPeltaRelMask(long id) {
        return peltaRelMasks.get(id);
    }

    // ---- writing ----

    public void setSourceBuffer(long id, @Nullable ImageBufferWrapper buffer) {
        if (buffer == null || buffer.getImageBuffer() == null) {
            throw new IllegalArgumentException("no source buffer for " + id);
        }
        release(sources.put(id, copyOf(buffer)));
    }

    public void setSourceImageId(long id) {
        sourceImageId = id;
    }

    public long getSourceImageId() {
        return sourceImageId;
    }

    public void setBuffer(long id, @Nullable ImageBufferWrapper buffer) {
        if (buffer == null) {
            releaseImage(id);
            return;
        }
        release(images.put(id, copyOf(buffer)));
        release(sources.remove(id));
    }

    public void putImage(long id, ImageBufferWrapper buffer) {
        setBuffer(id, buffer);
    }

    public void cacheImage(long id, ImageBufferWrapper buffer) {
        setBuffer(id, buffer);
    }

    /**
     * The edited image replaces the current one (the status manager's image).
     */
    public void setImageBuffer(ImageBufferWrapper buffer) {
        setBuffer(com.torletro.youcammakeup.kernelctrl.status.StatusManager.getDefault().getImageId(), buffer);
    }

    /**
     * Keeps buffer under a new id of its own; -1 for no buffer.
     */
    public long addBuffer(@Nullable ImageBufferWrapper buffer) {
        if (buffer == null) {
            return -1L;
        }
        final long id = nextBufferId.getAndDecrement();
        images.put(id, copyOf(buffer));
        return id;
    }

    public void setExifData(long id, Exporter.ExifData data) {
        exif.put(id, data);
    }

    public Exporter.ExifData getExifData(long id) {
        final Exporter.ExifData data = exif.get(id);
        return data == null ? Exporter.ExifData.DEFAULT_INSTANCE : data;
    }

    public Exporter.ExifData getExif(long id) {
        return getExifData(id);
    }

    /**
     * What saving the image needs: its id and its exif data.
     */
    public Exporter.ExportRequest createExportRequest(long id) {
        return new Exporter.ExportRequest(id, getExifData(id));
    }

    public Exporter.ExportRequest getExportRequest(long id) {
        return createExportRequest(id);
    }

    // ---- releasing ----

    public void releaseImage(long id) {
        release(images.remove(id));
        release(sources.remove(id));
        exif.remove(id);
        peltaRelMasks.remove(id);
    }

    /** Drops the id's image; the request's exif data stays for the next one. */
    public void resetImage(long id, Exporter.ExportRequest request) {
        releaseImage(id);
        exif.put(id, request.exifData);
    }

    public void removeImage(long id) {
        releaseImage(id);
    }

    public void releaseBuffers(long id) {
        releaseImage(id);
    }

    public void clearBuffer(long id) {
        releaseImage(id);
    }

    /** Drops the id's image; its exif data stays when keepExif. */
    public void clearBuffer(long id, boolean keepExif) {
        final Exporter.ExifData kept = exif.get(id);
        releaseImage(id);
        if (keepExif && kept != null) {
            exif.put(id, kept);
        }
    }

    public void clearCache(long id) {
        releaseImage(id);
    }

    public void clearImageCache(long id) {
        releaseImage(id);
    }

    // ---- buffers ----

    public ImageBufferWrapper scaleWrapper(ImageBufferWrapper buffer, float scale) {
        return scaleBuffer(buffer, scale);
    }

    public static ImageBufferWrapper scaleBuffer(ImageBufferWrapper buffer, float scale) {
        final int width = Math.max(1, Math.round(buffer.getWidth() * scale));
        final int height = Math.max(1, Math.round(buffer.getHeight() * scale));
        return resizeBuffer(buffer, width, height);
    }

    public static ImageBufferWrapper resizeBuffer(ImageBufferWrapper buffer, int width, int height) {
        return buffer.createScaledCopy(width, height);
    }

    private static ImageBufferWrapper copyOf(ImageBufferWrapper buffer) {
        final ImageBufferWrapper copy = new ImageBufferWrapper();
        copy.createBufferFromImageBuffer(buffer);
        return copy;
    }

    private static void release(@Nullable ImageBufferWrapper buffer) {
        if (buffer != null) {
            buffer.release();
        }
    }

    /**
     * Decodes the media-store photo of the id from its file; null (and a log line with the codec's
     * error) when the photo is missing, empty or can't be decoded.
     */
    @Nullable
    private static ImageBufferWrapper decode(long id) {
        final String path = queryPath(id);
        if (path == null) {
            Log.error(TAG, "no file for image " + id);
            return null;
        }
        final CImageBuffer pixels = new CImageBuffer();
        final UIImageCodecErrorCode code = new ImageCodec().decodeFile(path, pixels, null, null);
        if (code != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
            Log.error(TAG, "cannot decode " + path + ": " + code);
            pixels.release();
            return null;
        }
        final ImageBufferWrapper buffer = new ImageBufferWrapper();
        buffer.createBufferFromImageBuffer(pixels);
        pixels.release();
        return buffer;
    }

    @Nullable
    static String queryPath(long id) {
        final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        try (Cursor cursor = Globals.getInstance().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.errorThrowable(TAG, "query " + uri, e);
        }
        return null;
    }
}
