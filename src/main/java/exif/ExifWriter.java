package exif;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.pf.common.utility.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.storage.OutputStreamProvider;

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
        if (source == null && !hasLocation) {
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
            exif.saveAttributes();
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "writeTags " + path, t);
        }
    }
}
