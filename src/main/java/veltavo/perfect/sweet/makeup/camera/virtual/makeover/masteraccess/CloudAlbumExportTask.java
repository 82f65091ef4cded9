/*
 * Runs one export of an edited photo off the main thread and reports the outcome through
 * resultFuture. doInBackground wraps the source bitmap in a native image buffer and encodes it
 * into the photo save directory, with GPS EXIF when available. It then chains four steps: look up
 * the metadata name for guid, fetch purchase availability into ExportParams, save the album data
 * and copy the file to the export path, then finish the save. Encoding errors and any throwable
 * raised before the chain is set fail resultFuture directly; later failures travel through the
 * chained futures.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;

import checks.Preconditions2;
import app.content.LocationCache;
import exif.ExifWriter;
import app.futures.ChainedFuture;
import app.imagecodec.EncodeParams;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import java.io.File;

class CloudAlbumExportTask extends AsyncTask<Void, Void, Void> {
    private final CloudAlbumExporter exporter;
    /**
     * It is either failed directly with an exception or bound to the chain by setFuture, in which
     * case its outcome follows the last step.
     */
    private final SettableFuture resultFuture;
    private final Bitmap sourceBitmap;
    private final String guid;
    private final MakeupLookSettings lookSettings;
    private final Bitmap albumBitmap;

    public CloudAlbumExportTask(CloudAlbumExporter exporter, SettableFuture resultFuture, Bitmap sourceBitmap,
                                String guid, MakeupLookSettings lookSettings, Bitmap albumBitmap) {
        this.exporter = exporter;
        this.resultFuture = resultFuture;
        this.sourceBitmap = sourceBitmap;
        this.guid = guid;
        this.lookSettings = lookSettings;
        this.albumBitmap = albumBitmap;
    }

    /**
     * Writes the album data for the preview bitmap, then copies bmPath to dstPath and returns
     * exportFile's result. Any throwable, checked or not, is rethrown unchecked through
     * Exceptions.propagate, so the surrounding transform fails the chain.
     */
    private Boolean exportImage(Bitmap srcPreviewBitmap,
                                File bmPath,
                                CImageBuffer srcImageBuffer,
                                String guid,
                                MakeupLookSettings lookSettings,
                                File dstPath,
                                CloudAlbumExporter.ExportParams params) {
        try {
            // The params come from the previous future, and a null one fails here before anything
            // is written.
            Preconditions2.checkNotNull(params);
            CloudAlbumExporter.saveBitmapAlbumData(
                    exporter, srcPreviewBitmap, bmPath, srcImageBuffer.getWidth(), srcImageBuffer.getHeight(),
                    guid, lookSettings, params
            );
            return Exporter.exportFile(bmPath.getPath(), dstPath.getPath(), "image/*");
        } catch (Throwable tr) {
            throw Exceptions.propagate(tr);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The consultation directory is used when a brand id is stored, otherwise the normal
        // export directory. The same choice is made again for outputFile below.
        File exportDir = new File(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getConsultationExportDir() : Exporter.getExportDir());
        // The directory is checked only when storage is not ready, and the task stops only if that
        // check also fails. With storage ready, checkExportDir is never called.
        if (!Exporter.isStorageReady() && !Exporter.checkExportDir(this.resultFuture, exportDir)) {
            return null;
        }
        ImageBufferWrapper imageBuffer = new ImageBufferWrapper();
        // The native buffer is released here only on the encode-error path. On success it passes
        // to ProcessorFinishFunction and then to finishSave.
        imageBuffer.initFromBitmap(this.sourceBitmap);
        try {
            CImageBuffer imageBufferSrc = imageBuffer.getImageBuffer();
            UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
            final EncodeParams encodeParams = new EncodeParams(100, orientation);

            File outputFile = new File(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getConsultationExportPath() : Exporter.getExportPath());
            // The image is encoded to a file of the same name in the photo save directory, and
            // exportImage later copies it to outputFile.
            File filePath = new File(CloudAlbumExporter.getPhotoSaveDir(), outputFile.getName());

            // Setup Exif Info.
            Exporter.GeoInfo geotagInfo = null;
            ExifWriter exifinfo = null;
            // The EXIF writer and geotagInfo are set only when the GPS camera setting is on and a
            // cached location exists. Otherwise both stay null and the file carries no location.
            if (QuickLaunchPreferenceHelper.isCameraSettingGps()) {
                Location lastLoc = LocationCache.getInstance().getLastLocation();
                if (lastLoc != null) {
                    final Exporter.GeoInfo info = new Exporter.GeoInfo();
                    info.hasLocation = true;
                    info.latitude = lastLoc.getLatitude();
                    info.longitude = lastLoc.getLongitude();
                    geotagInfo = info;

                    exifinfo = new ExifWriter();
                    exifinfo.setSource(Exporter.exifSource);
                    exifinfo.setGpsLocation(lastLoc.getLatitude(), lastLoc.getLongitude());
                }
            }

            // Save image.
            UIImageCodecErrorCode errorCode = CloudAlbumExporter.getImageEncoder(this.exporter).saveBuffer(filePath.getPath(), imageBufferSrc, encodeParams, exifinfo);

            // saveBuffer reports failure by a code rather than an exception, so any code other
            // than no-error fails the export here.
            if (errorCode != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                // Cannot export image
                resultFuture.setException(Exporter.toException(new Exporter.Error(errorCode)));
                imageBuffer.release();
                return null;
            }
            // Each stage waits for the one before it: the metadata name, then ExportParams, then
            // the save and copy, then finishSave, whose future becomes the result.
            resultFuture.setFuture(
                    ChainedFuture.wrap(PanelDataCenter.getMetadataNameAsync(this.guid))
                            .transformAsync(name -> createExportFuture(this.lookSettings, name))
                            .transform(new ProcessorSaveFunction(this, this.albumBitmap, filePath, imageBufferSrc, this.guid, this.lookSettings, outputFile))
                            .transformAsync(new ProcessorFinishFunction(outputFile, errorCode, imageBuffer, orientation, geotagInfo))
            );
        } catch (Throwable t) {
            // Every throwable caught here is reported to the caller as an out-of-memory export
            // error, whatever its actual cause.
            Log.errorThrowable("CloudAlbumExporter", "", t);
            // memory is not enough
            resultFuture.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
        }
        return null;
    }

    /**
     * Waits for the purchase availability of the look's items, then combines it with the two NFT
     * checks into ExportParams.
     */
    private static ListenableFuture<CloudAlbumExporter.ExportParams> createExportFuture(
            final MakeupLookSettings lookSettings, String guid) throws Exception {
        return ChainedFuture.wrap(IAPUtils.getAvailability(lookSettings))
                .transform(availabilityResult -> createParams(guid, lookSettings, availabilityResult));
    }

    private static CloudAlbumExporter.ExportParams createParams(final String guid, final MakeupLookSettings lookSettings, IAPUtils.AvailabilityResult availabilityResult) {
        return new CloudAlbumExporter.ExportParams(guid, availabilityResult, NftUtils.INSTANCE.isNftLookApplied(lookSettings), NftUtils.INSTANCE.hasUnpurchasedNftEffects(lookSettings));
    }

    /**
     * Holds the task so it can call the private exportImage. Here bmPath is the encoded file in
     * the photo save directory and dstPath is the export path.
     */
    static class ProcessorSaveFunction implements Function<CloudAlbumExporter.ExportParams, Boolean> {

        private final CloudAlbumExportTask task;
        private final Bitmap srcPreviewBitmap;
        private final File bmPath;
        private final CImageBuffer srcImageBuffer;
        private final String guid;
        private final MakeupLookSettings lookSettings;
        private final File dstPath;

        public ProcessorSaveFunction(CloudAlbumExportTask task, Bitmap srcPreviewBitmap, File bmPath, CImageBuffer srcImageBuffer, String guid, MakeupLookSettings lookSettings, File dstPath) {
            this.task = task;
            this.srcPreviewBitmap = srcPreviewBitmap;
            this.bmPath = bmPath;
            this.srcImageBuffer = srcImageBuffer;
            this.guid = guid;
            this.lookSettings = lookSettings;
            this.dstPath = dstPath;
        }

        @Override
        public Boolean apply(CloudAlbumExporter.ExportParams input) {
            return task.exportImage(
                    srcPreviewBitmap, bmPath, srcImageBuffer, guid, lookSettings, dstPath, input);
        }
    }

    /**
     * apply does not look at its Boolean input, so finishSave runs whether or not exportFile
     * returned true. The errorCode it passes is always no-error, because this step is reached only
     * after a successful encode.
     */
    static class ProcessorFinishFunction implements AsyncFunction<Boolean, Object> {
        private final File outputFile;
        private final UIImageCodecErrorCode errorCode;
        private final ImageBufferWrapper imageBuffer;
        private final UIImageOrientation orientation;
        private final Exporter.GeoInfo geotagInfo;

        public ProcessorFinishFunction(File outputFile, UIImageCodecErrorCode errorCode, ImageBufferWrapper imageBuffer, UIImageOrientation orientation, Exporter.GeoInfo geotagInfo) {
            this.outputFile = outputFile;
            this.errorCode = errorCode;
            this.imageBuffer = imageBuffer;
            this.orientation = orientation;
            this.geotagInfo = geotagInfo;
        }

        @Override
        public ListenableFuture apply(Boolean input) throws Exception {
            return Exporter.finishSave(-1, outputFile, errorCode, imageBuffer, orientation, geotagInfo);
        }
    }

}
