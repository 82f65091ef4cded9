/*
 * Re-runs a cloud album export from an image buffer already held in an ImageBufferWrapper, using
 * the orientation and location choice the caller passes in. doInBackground encodes the buffer into
 * the photo save directory, then chains four steps: a metadata name lookup, ExportParams built
 * from the last makeup state, album data saved with the given timestamp and path, and a final
 * step. Unlike the first export, a failed encode and a false or null copy result both go through
 * CloudAlbumExporter.failExportWith. The wrapper is not released here; it is handed on to
 * whichever final step runs.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess;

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
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import java.io.File;

import makeup.state.BeautifierStateHelper;

class CloudAlbumRetryExportTask extends AsyncTask<Void, Void, Void> {
    private final CloudAlbumExporter exporter;
    private final SettableFuture resultFuture;
    private final ImageBufferWrapper imageWrapper;
    private final UIImageOrientation orientation;
    private final boolean includeLocation;
    private final String guid;
    private final long timestamp;
    private final String path;

    public CloudAlbumRetryExportTask(CloudAlbumExporter exporter, SettableFuture resultFuture, ImageBufferWrapper imageWrapper, UIImageOrientation orientation, boolean includeLocation, String guid, long timestamp, String path) {
        this.exporter = exporter;
        this.resultFuture = resultFuture;
        this.imageWrapper = imageWrapper;
        this.orientation = orientation;
        this.includeLocation = includeLocation;
        this.guid = guid;
        this.timestamp = timestamp;
        this.path = path;
    }

    /**
     * Saves the album data with the given timestamp and path, clears the exporter's template id,
     * then copies bmPath to dstPath. Throwables are rethrown unchecked, so the chain fails.
     */
    private Boolean exportImage(long timestamp,
                                File bmPath,
                                CImageBuffer srcImageBuffer,
                                String guid,
                                String path,
                                File dstPath,
                                CloudAlbumExporter.ExportParams params) {
        try {
            Preconditions2.checkNotNull(params);
            CloudAlbumExporter.saveFileAlbumData(
                    timestamp, bmPath, srcImageBuffer.getWidth(), srcImageBuffer.getHeight(),
                    guid, params, path
            );
            // The template id is cleared only after the album data is saved, so a failure in
            // saveFileAlbumData skips it.
            CloudAlbumExporter.clearTemplateId(this.exporter);
            return Exporter.exportFile(bmPath.getPath(), dstPath.getPath(), "image/*");
        } catch (Throwable tr) {
            throw Exceptions.propagate(tr);
        }
    }

    /**
     * A null result counts as failure. Only true leads to finishSave; anything else cleans up
     * through failExportWith with both filePath and outputFile.
     */
    private ListenableFuture finishExport(File outputFile, UIImageCodecErrorCode errorCode, ImageBufferWrapper imageBuffer, UIImageOrientation orientation, Exporter.GeoInfo geotagInfo, File filePath, Boolean exportSuccess) throws Exception {
        if (exportSuccess != null && exportSuccess) {
            return Exporter.finishSave(-1, outputFile, errorCode, imageBuffer, orientation, geotagInfo);
        } else {
            return CloudAlbumExporter.failExportWith(this.exporter, filePath, outputFile, imageBuffer, errorCode);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        File exportDir = new File(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getConsultationExportDir() : Exporter.getExportDir());
        // The directory is checked only when storage is not ready, and the task stops only if that
        // check fails too.
        if (!Exporter.isStorageReady() && !Exporter.checkExportDir(this.resultFuture, exportDir)) {
            return null;
        }

        // Without a wrapper there is nothing to encode, so the task fails resultFuture and
        // returns.
        if (this.imageWrapper == null) {
            this.resultFuture.setException(new IllegalStateException("imageWrapper is null"));
            return null;
        }
        try {
            CImageBuffer imageBufferSrc = this.imageWrapper.getImageBuffer();
            // The encode uses the orientation passed in rather than a fixed rotation.
            final EncodeParams encodeParams = new EncodeParams(100, this.orientation);

            File outputFile = new File(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getConsultationExportPath() : Exporter.getExportPath());
            // The image is encoded under outputFile's name in the photo save directory;
            // exportImage later copies it to outputFile.
            File filePath = new File(CloudAlbumExporter.getPhotoSaveDir(), outputFile.getName());

            // Setup Exif Info.
            Exporter.GeoInfo geotagInfo = null;
            ExifWriter exifinfo = null;
            // Location is added only when the caller asked for it and a cached location exists.
            if (this.includeLocation) {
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

            if (errorCode != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                // Cannot export image
                this.resultFuture.setFuture(CloudAlbumExporter.failExportWith(this.exporter, filePath, outputFile, this.imageWrapper, errorCode));
            } else {
                // The lambdas below need an effectively final variable, and geotagInfo is assigned
                // twice, so it is copied here.
                final Exporter.GeoInfo geoInfo = geotagInfo;
                resultFuture.setFuture(
                        ChainedFuture.wrap(PanelDataCenter.getMetadataNameAsync(this.guid))
                                .transformAsync(CloudAlbumRetryExportTask::createFuture)
                                .transform(exportParams -> exportImage(timestamp, filePath, imageBufferSrc, guid, path, outputFile, exportParams))
                                .transformAsync(exportSuccess -> finishExport(outputFile, errorCode, this.imageWrapper, this.orientation, geoInfo, filePath, exportSuccess))
                );
            }
        } catch (Throwable t) {
            // Any throwable here is logged and reported as an out-of-memory export error.
            Log.errorThrowable("CloudAlbumExporter", "", t);
            // memory is not enough
            resultFuture.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
        }
        return null;
    }

    /**
     * The last makeup state is read when the metadata name arrives, not when the task was created,
     * and availability is computed for that state.
     */
    private static ListenableFuture<CloudAlbumExporter.ExportParams> createFuture(final String guid) throws Exception {
        return ChainedFuture.wrap(IAPUtils.getAvailability(BeautifierStateHelper.getLastMakeupState()))
                .transform(availabilityResult -> createParams(guid, availabilityResult));
    }

    private static CloudAlbumExporter.ExportParams createParams(final String guid, final IAPUtils.AvailabilityResult availabilityResult) {
        // getLastMakeupState is called once for each of the three values, rather than being read
        // once and reused.
        return new CloudAlbumExporter.ExportParams(guid, availabilityResult, NftUtils.INSTANCE.isNftLookApplied(BeautifierStateHelper.getLastMakeupState()), NftUtils.INSTANCE.hasUnpurchasedNftEffects(BeautifierStateHelper.getLastMakeupState()));
    }

}
