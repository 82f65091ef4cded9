package com.torletro.beautycircle.utility.doserver;

import android.content.Context;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one-on-one consultation's log: each line (info through onAdd, warnings and errors through
 * onRemove, debug through onUpdate, failures through onDelete) goes to the app log and to the
 * channel's file in the log directory, which the consultation uploads with a call's record.
 * Channels: 0 the server calls, 1 the video call, 2 the consultation app, 4 the server log.
 */
public final class Logger implements PairCallback {
    private static final String TAG = "DoLogger";
    private static final Logger[] channels = new Logger[8];
    private static File baseDir;

    /** A logger that drops every line. */
    public static final PairCallback NO_OP = new PairCallback() {
        @Override
        public void onAdd(String key, String value) {
        }

        @Override
        public void onRemove(String key, String value) {
        }

        @Override
        public void onUpdate(String key, String value) {
        }

        @Override
        public void onDelete(String key, String value) {
        }
    };

    private final File file;

    private Logger(File file) {
        this.file = file;
    }

    /** The channel's logger (one per channel, made on first use). */
    public static synchronized Logger create(Context context, int channel) {
        if (baseDir == null) {
            baseDir = new File(context.getApplicationContext().getFilesDir(), "doserver");
        }
        if (channels[channel] == null) {
            channels[channel] = new Logger(new File(getLogDirectory(), "channel" + channel + ".log"));
        }
        return channels[channel];
    }

    /** Where the channels' log files are. */
    public static synchronized File getLogDirectory() {
        return mkdirs(new File(dir(), "log"));
    }

    /** Where the calls' audio records wait for upload: beside the logs, where PFRTCHandler puts them. */
    public static synchronized File getRecordDir() {
        return getLogDirectory();
    }

    private static File dir() {
        if (baseDir == null) {
            baseDir = new File(app.appinfo.PfCommons.getAppContext().getFilesDir(), "doserver");
        }
        return baseDir;
    }

    private static File mkdirs(File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.warn(TAG, "cannot make " + dir);
        }
        return dir;
    }

    private boolean closed;

    /** As onAdd. */
    public void info(String tag, String message) {
        onAdd(tag, message);
    }

    /** As onRemove. */
    public void warn(String tag, String message) {
        onRemove(tag, message);
    }

    /** Later lines go to the app log only, not to the channel's file. */
    public synchronized void close() {
        closed = true;
    }

    private synchronized void write(String level, @Nullable String tag, @Nullable String message) {
        if (closed) {
            return;
        }
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + "/" + tag + ": " + message + "\n";
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.warn(TAG, "cannot write " + file + ": " + e);
        }
    }

    @Override
    public void onAdd(String tag, String message) {
        Log.info(tag, message);
        write("I", tag, message);
    }

    @Override
    public void onRemove(String tag, String message) {
        Log.warn(tag, message);
        write("W", tag, message);
    }

    @Override
    public void onUpdate(String tag, String message) {
        Log.debug(tag, message);
        write("D", tag, message);
    }

    @Override
    public void onDelete(String tag, String message) {
        Log.error(tag, message);
        write("E", tag, message);
    }
}
