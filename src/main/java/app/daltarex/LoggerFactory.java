/*
 * Creates log writers for the live player, chat-style messages and caption streams. Each factory
 * returns a new FileLogger when the developer live-player dump flag is on, or the shared
 * disabledWriter otherwise. All three test that same flag. A FileLogger names its file by a prefix
 * plus the current formatted date inside the DaltaRex LOG directory. It gathers lines in memory
 * and appends them to the file once the buffer passes 8192 characters. Text below that size stays
 * in memory until flush is called.
 */
package app.daltarex;

import com.pf.common.utility.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import app.logging.LogWriter;

public abstract class LoggerFactory extends LogWriter {

    public static synchronized LogWriter createCcLogger() {
        // Each call with the flag on makes a new file name from the current time, so separate
        // calls can give separate files.
        return DaltaRexPrefs.isDeveloperDumpLivePlayerLog() ? new LoggerFactory.FileLogger("CC_" + dateFormat.format(new Date()) + ".txt") : disabledWriter;
    }

    public static synchronized LogWriter createMessageLogger() {
        return DaltaRexPrefs.isDeveloperDumpLivePlayerLog() ? new LoggerFactory.FileLogger("MESSAGE_" + dateFormat.format(new Date()) + ".txt") : disabledWriter;
    }

    public static synchronized LogWriter createPlayerLogger() {
        return DaltaRexPrefs.isDeveloperDumpLivePlayerLog() ? new LoggerFactory.FileLogger("PLAYER_" + dateFormat.format(new Date()) + ".txt") : disabledWriter;
    }

    public static class FileLogger extends LogWriter {
        public String buffer;
        public final File file;

        public FileLogger(String fileName) {
            this.buffer = "";
            // The directory comes from getLogDirectory, which may be "" if building it threw.
            this.file = new File(DaltaRexConfig.getLogDirectory(), fileName);

            try {
                if (!this.file.exists()) {
                    // Failure here is only logged. The append-mode FileWriter in flush also
                    // creates the file if it is missing.
                    this.file.createNewFile();
                }
            } catch (IOException e) {
                Log.error("Logger", "" + e);
            }

        }

        // Buffers lines and writes them out once the buffer exceeds 8192 characters.
        @Override
        public void write(String content) {
            Date current = new Date();
            // Writing "hello" appends "[" plus the formatted time, then "] hello" and a newline.
            this.buffer += "[" + dateFormat.format(current) + "] " + content + "\n";
            // The check is strictly greater than 8192, and the whole buffer, including the line
            // that crossed the limit, is written at once.
            if (this.buffer.length() > 8192) {
                this.flush();
                // Reset after flushing so the next write starts a new batch.
                this.buffer = "";
            }

        }

        @Override
        public void flush() {
            BufferedWriter writer = null;

            try {
                // Opened in append mode, so each flush adds to the file. The file is opened and
                // closed on every flush.
                writer = new BufferedWriter(new FileWriter(this.file, true));
                writer.write(this.buffer);
                writer.flush();
            } catch (Throwable e) {
                Log.error("Logger", "" + e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }

            }

        }
    }
}
