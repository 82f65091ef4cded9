/*
 * Supplies the image codec with output streams, passing each open on to
 * Exporter.createOutputStream for the given path.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess;

import app.imagecodec.ImageCodec;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class ExportStreamFactory implements ImageCodec.OutputStreamFactory {
    private final CloudAlbumExporter exporter;

    public ExportStreamFactory(CloudAlbumExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public OutputStream openOutputStream(String path) throws FileNotFoundException {
        return Exporter.createOutputStream(path);
    }
}
