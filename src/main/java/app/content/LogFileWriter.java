package app.content;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.common.utility.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Add a file Printer to {@code Log} if that flag {@code EN_ENABLE_LOG_TO_FILE} is set.
 */
public final class LogFileWriter {

    /**
     * Written only by initialize on the main thread.
     */
    @Nullable
    public static LogFileWriter instance;
    public final File logFile;
    public boolean enabled;

    public LogFileWriter() {
        final Date now = new Date();
        logFile = createLogFile(now);
    }

    @MainThread
    public static void initialize(final Context context) {
        // A second call is a no-op once an instance exists, even if starting the file printer
        // failed.
        if (instance == null && isEnabled(context)) {
            instance = new LogFileWriter();
            instance.startLogging();
        }
    }

    public final void startLogging() {
        try {
            Log.addPrinter(Log.StreamPrinter.forFile(logFile));
            enabled = true;
        } catch (Throwable ignore) {

        }
    }

    public static File createLogFile(Date now) {
        // Locale.US keeps the timestamp digits ASCII; the time pattern uses '-' separators so the
        // name is valid on the storage file system.
        return new File(Environment.getExternalStorageDirectory(),
                "YMK_LOG_" + new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss.SSS", Locale.US).format(now) + ".txt");
    }

    public static boolean isEnabled(final Context context) {
        boolean enableLog;
        try {
            // A missing resource or any value other than "true", ignoring case, disables file
            // logging.
            enableLog = Boolean.parseBoolean(context.getString(R.string.EN_ENABLE_LOG_TO_FILE));
        } catch (Throwable e) {
            enableLog = false;
        }
        return enableLog;
    }
}
