/*
 * Adapts one retry export to Guava's Function. The constructor captures the task and its inputs,
 * and apply passes them unchanged, with the argument as export parameters, to
 * CloudAlbumRetryExportTask.callExportImage and returns its result.
 */
package app.export.tasks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.CloudAlbumExporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.CloudAlbumExporter.CloudAlbumRetryExportTask;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.google.common.base.Function;

import java.io.File;

public final class ProcessorLoadFunction implements Function {
    public final CloudAlbumRetryExportTask processor;
    public final long timestamp;
    public final File outputFile;
    public final CImageBuffer buffer;
    public final String label;
    public final String path;
    public final File sourceFile;

    public ProcessorLoadFunction(CloudAlbumRetryExportTask processor, long timestamp, File outputFile, CImageBuffer buffer, String label, String path, File sourceFile) {
        this.processor = processor;
        this.timestamp = timestamp;
        this.outputFile = outputFile;
        this.buffer = buffer;
        this.label = label;
        this.path = path;
        this.sourceFile = sourceFile;
    }

    @Override
    public Object apply(Object s) {
        // The argument must be an ExportParams or null, or this cast throws ClassCastException.
        // Each apply repeats the call with the same captured values.
        return CloudAlbumExporter.CloudAlbumRetryExportTask.callExportImage(this.processor, this.timestamp, this.outputFile, this.buffer, this.label, this.path, this.sourceFile, (CloudAlbumExporter.ExportParams) s);
    }
}
