package exif;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.pf.common.utility.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.storage.OutputStreamProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;

/**
 * Writes an exported photo to its file and then tags the file's EXIF: the software that made it
 * and, when set, the GPS location. Tagging failures are logged; the photo itself stays written.
 */
public class ExifWriter implements OutputStreamProvider {

    private static final String TAG = "ExifWriter";

    @Nullable
    private String source;
    private boolean hasLocation;
    private double latitude;
    private double longitude;
    @Nullable
    private String dateTime;
    @Nullable
    private Exporter.ExifOptions options;

    public ExifWriter() {
    }

    /** A writer with the same source, location, date and options. */
    public ExifWriter(ExifWriter other) {
        this.source = other.source;
        this.hasLocation = other.hasLocation;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.dateTime = other.dateTime;
        this.options = other.options;
    }

    /** Which fields readFromFile takes from a source picture; without options it takes all. */
    public void setOptions(@Nullable Exporter.ExifOptions options) {
        this.options = options;
    }

    /** Takes the location and the date taken of the picture at path, as the options allow; throws when the file can't be read. */
    public void readFromFile(String path) throws IOException {
        final ExifInterface exif = new ExifInterface(path);
        final double[] latLong = exif.getLatLong();
        if (latLong != null && (options == null || options.copyLocation)) {
            setLocation(latLong[0], latLong[1]);
        }
        final String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (taken != null && (options == null || options.copyDate)) {
            dateTime = taken;
        }
    }

    public void setSource(@Nullable String source) {
        this.source = source;
    }

    public void setLocation(double latitude, double longitude) {
        this.hasLocation = true;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setGpsLocation(double latitude, double longitude) {
        setLocation(latitude, longitude);
    }

    /** Takes the GPS location of the photo at path (none when it has none); throws when the file can't be read. */
    public void setSourcePath(String path) throws IOException {
        double[] latLong = new ExifInterface(path).getLatLong();
        if (latLong != null) {
            setLocation(latLong[0], latLong[1]);
        }
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public OutputStream openOutputStream(final String path) throws IOException {
        return new FileOutputStream(path) {
            private boolean closed;

            @Override
            public void close() throws IOException {
                super.close();
                if (!closed) {
                    closed = true;
                    writeTags(path);
                }
            }
        };
    }

    /** Tags the written file; only JPEG and the other formats ExifInterface can save get the tags. */
    public void writeTags(String path) {
        if (source == null && !hasLocation && dateTime == null) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            if (source != null) {
                exif.setAttribute(ExifInterface.TAG_SOFTWARE, source);
            }
            if (hasLocation) {
                exif.setLatLong(latitude, longitude);
            }
            if (dateTime != null) {
                exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime);
            }
            exif.saveAttributes();
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "writeTags " + path, t);
        }
    }
}
