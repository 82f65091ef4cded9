/*
 * Adapts one bitmap export to Guava's Function. The constructor captures the task, bitmap, buffer,
 * look settings and files, and apply passes them, with the argument as export parameters, to
 * CloudAlbumExportTask.callExportImage and returns its result.
 */
package app.export.tasks;

import android.graphics.Bitmap;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.CloudAlbumExporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.CloudAlbumExporter.CloudAlbumExportTask;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.google.common.base.Function;

import java.io.File;

public final class ProcessorSaveFunction implements Function {
    public final CloudAlbumExportTask processor;
    public final Bitmap bitmap;
    public final File outputFile;
    public final CImageBuffer buffer;
    public final String label;
    public final MakeupLookSettings editor;
    public final File sourceFile;

    public ProcessorSaveFunction(CloudAlbumExportTask processor, Bitmap bitmap, File outputFile, CImageBuffer buffer, String label, MakeupLookSettings editor, File sourceFile) {
        this.processor = processor;
        this.bitmap = bitmap;
        this.outputFile = outputFile;
        this.buffer = buffer;
        this.label = label;
        this.editor = editor;
        this.sourceFile = sourceFile;
    }

    @Override
    public Object apply(Object s) {
        // Any argument other than an ExportParams or null fails this cast with ClassCastException.
        // Repeated applies reuse the same captured bitmap, buffer and settings.
        return CloudAlbumExporter.CloudAlbumExportTask.callExportImage(this.processor, this.bitmap, this.outputFile, this.buffer, this.label, this.editor, this.sourceFile, (CloudAlbumExporter.ExportParams) s);
    }
}
