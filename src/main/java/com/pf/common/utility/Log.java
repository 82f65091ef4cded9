/*
 * Routes log messages through a static pipeline. The level methods build a message, prefixed with
 * the call site in debuggable builds, and pass it to println. println feeds each registered
 * printer and then, if the level reaches minLevel, the main printer. The Args variants,
 * info(String) and infoWithCode do nothing unless enabled is set, and they take their tag from the
 * calling class via TraceMessage. Adding a printer installs CrashHandler, which on an uncaught
 * exception lets each printer report, flushes and closes it, and then defers to the previous
 * default handler.
 */
package com.pf.common.utility;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.pf.common.io.IO;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.appinfo.PfCommons;
import checks.Preconditions2;
import app.util.Exceptions;

/**
 * Wrapper around {@link android.util.Log}. Messages below {@code minLevel} are dropped for the
 * main printer; every registered printer receives all messages.
 * <p/>
 * The {@code ...Args} variants are only active when {@code enabled} is set and prefix the
 * message with the caller's location, e.g. "(TestActivity.java:50)[onCreate] ".
 */
public final class Log {
  /**
   * Gates the Args variants, info(String) and infoWithCode. The tag/msg methods log regardless of
   * this flag.
   */
  public static boolean enabled = false;
  /**
   * Compared against android.util.Log priorities. For example, with WARN (5), a DEBUG (3) call
   * skips the main printer but still reaches every registered printer.
   */
  public static int minLevel = android.util.Log.VERBOSE;

  /**
   * Replaces the tag only for the main printer; registered printers still see the caller's tag.
   */
  public static String forcedTag = null;

  public static volatile Printer printer = Printers.DEFAULT;
  /**
   * Copy-on-write, so printers can be added while another thread iterates in println, wtf or
   * CrashHandler without a ConcurrentModificationException.
   */
  public static final List<Printer> printers = new CopyOnWriteArrayList<Printer> ();

  /**
   * Returns the main printer's result, or 0 when the level is filtered out; results from
   * registered printers are discarded.
   */
  public static int println(int priority, String tag, String msg) {
    for (Printer p : printers) {
      p.println(priority, tag, msg);
    }

    if (priority < minLevel) {
      return 0;
    }

    String t = (forcedTag != null) ? forcedTag : tag;
    return printer.println(priority, t, msg);
  }

  public static final class LogFormatter {
    /**
     * One SimpleDateFormat per thread, because the class is not thread-safe and format2 may run on
     * any logging thread.
     */
    public static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat> () {
      @Override
      public DateFormat initialValue() {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
      }
    };

    /**
     * Produces "MM-dd HH:mm:ss.SSS <thread id> <level char>/<tag>: <msg>", e.g. "... 1 D/Main:
     * started" for a DEBUG call on thread 1.
     */
    public static String format2(int priority, String tag, String msg) {
      StringBuilder buf = new StringBuilder();
      DateFormat d = dateFormat.get();
      buf.append(d.format(new Date()))
          .append(' ')
          .append(Thread.currentThread().getId())
          .append(' ')
          .append(levelChar(priority))
          .append('/')
          .append(tag)
          .append(": ")
          .append(msg);
      return buf.toString();
    }

    /**
     * Maps the six android.util.Log priorities to letters; any other value, such as 0, gives '?'.
     */
    public static char levelChar(int i) {
      switch (i) {
        case android.util.Log.VERBOSE:
          return 'V';
        case android.util.Log.DEBUG:
          return 'D';
        case android.util.Log.INFO:
          return 'I';
        case android.util.Log.WARN:
          return 'W';
        case android.util.Log.ERROR:
          return 'E';
        case android.util.Log.ASSERT:
          return 'A';
        default:
          return '?';
      }
    }
  }

  public static int verbose(String tag, String msg) {
    // Frame 4 of the stack trace is the code that called this method, because resolveTag sits one
    // frame deeper than it.
    return println(android.util.Log.VERBOSE, tag, resolveTag(msg, 4));
  }

  public static int verboseThrowable(String tag, String msg, Throwable tr) {
    return println(android.util.Log.VERBOSE, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  /** The same as verboseThrowable: the message with the throwable's stack trace. */
  public static int verbose(String tag, String msg, Throwable tr) {
    return println(android.util.Log.VERBOSE, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  public static int verboseArgs(Object...args) {
    if (!enabled) return 0;
    // Frame 3 is the method that called verboseArgs; TraceMessage uses it for both the location
    // prefix and the tag.
    Log.TraceMessage message = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], args);
    return println(android.util.Log.VERBOSE, message.tag, message.message);
  }

  public static int debug(String tag, String msg) {
    return println(android.util.Log.DEBUG, tag, resolveTag(msg, 4));
  }

  public static int debugThrowable(String tag, String msg, Throwable tr) {
    return println(android.util.Log.DEBUG, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  public static int debugArgs(Object...args) {
    if (!enabled) return 0;
    Log.TraceMessage message = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], args);
    return println(android.util.Log.DEBUG, message.tag, message.message);
  }

  public static int info(String tag, String msg) {
    return println(android.util.Log.INFO, tag, resolveTag(msg, 4));
  }

  public static int infoThrowable(String tag, String msg, Throwable tr) {
    return println(android.util.Log.INFO, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  /** The same as infoThrowable: the message with the throwable's stack trace. */
  public static int info(String tag, String msg, Throwable tr) {
    return println(android.util.Log.INFO, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  /**
   * Bypasses println, so minLevel, forcedTag, enabled and all printers are ignored. The header
   * goes out at DEBUG and the frames at INFO under the "Code-" tag.
   */
  public static int infoWithStack(int depth, Object... args) {
    Log.TraceMessage message = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], args);
    int result =  android.util.Log.d("Code-" + message.tag
        , message.message);

    // Starts one frame above the caller and prints one frame per pass before decrementing depth.
    // Depth 2 prints two frames, and depth 0 or less still prints one, because the check comes
    // after printing.
    for (int i = 4; i < Thread.currentThread().getStackTrace().length; i++) {
      StackTraceElement element = Thread.currentThread().getStackTrace()[i];
      android.util.Log.i("Code-" + message.tag, "\t - "
          +  "(" + element.getFileName() + ":" + element.getLineNumber() + ")" + "["
          + element.getMethodName() +"]");
      depth--;
      if (depth <= 0) {
        break;
      }
    }

    return result;
  }

  public static int infoWithCode(Object... args) {
    if (!enabled) return 0;
    Log.TraceMessage message = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], args);
    // Writes straight to android.util.Log, skipping minLevel, forcedTag and the printers.
    return android.util.Log.i("Code-" + message.tag
        , message.message);
  }

  /** The message under the calling class's tag, as infoArgs gives it. */
  public static int info(String msg) {
    if (!enabled) return 0;
    Log.TraceMessage message = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], msg);
    return println(android.util.Log.INFO, message.tag, message.message);
  }

  public static int infoArgs(Object...args) {
    if (!enabled) return 0;
    Log.TraceMessage message = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], args);
    return println(android.util.Log.INFO, message.tag, message.message);
  }

  public static int warn(String tag, String msg) {
    return println(android.util.Log.WARN, tag, resolveTag(msg, 4));
  }

  /** warn with a throwable (the android.util.Log.w form). */
  public static int warn(String tag, String msg, Throwable tr) {
    return println(android.util.Log.WARN, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  public static int warnThrowable(String tag, String msg, Throwable tr) {
    return println(android.util.Log.WARN, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  public static int warnArgs(Object...args) {
    if (!enabled) return 0;
    Log.TraceMessage message = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], args);
    return println(android.util.Log.WARN, message.tag, message.message);
  }

  public static int error(String tag, String msg) {
    return println(android.util.Log.ERROR, tag, resolveTag(msg, 4));
  }

  /** error with a throwable (the android.util.Log.e form). */
  public static int error(String tag, String msg, Throwable tr) {
    return println(android.util.Log.ERROR, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  public static int errorThrowable(String tag, String msg, Throwable tr) {
    return println(android.util.Log.ERROR, tag, resolveTag(msg, 4) + '\n'
        + stackTraceOf(tr));
  }

  public static int errorArgs(Object...args) {
    if (!enabled) return 0;
    Log.TraceMessage message = new Log.TraceMessage(Thread.currentThread().getStackTrace()[3], args);
    return println(android.util.Log.ERROR, message.tag, message.message);
  }

  public static int wtf(String tag, String msg, Throwable tr) {

    // Guarantees that every printer receives a non-null throwable, whose text records the tag and
    // message.
    if (tr == null) {
      tr = new AssertionError("WTF tag:" + tag + " msg:" + msg);
    }

    for (Printer p : printers) {
      p.wtf(tag, msg, tr);
    }

    // Called after the registered printers and not filtered by minLevel or forcedTag. With
    // Printers.DEFAULT this call ends by throwing, so wtf then does not return normally.
    return printer.wtf(tag, msg, tr);
  }

  public static int wtfThrowable(String tag, Throwable tr) {
    // The throwable's own message becomes the log message and may be null.
    return wtf(tag, tr.getMessage(), tr);
  }

  public static int assertLog(String tag, String msg) {
    int res = println(android.util.Log.ASSERT, tag, resolveTag(msg, 4));

    return res;
  }

  public static String stackTraceOf(Throwable tr) {
    // For an UnknownHostException, logs only its message, or "" when that is null, in place of a
    // full stack trace.
    return (tr instanceof UnknownHostException) ? Strings.nullToEmpty(tr.getMessage()) : android.util.Log.getStackTraceString(tr);
  }

  // In debuggable builds, prefixes the message with the location of stack frame i.
  public static String resolveTag(String msg, int i) {
    // Null messages and non-debuggable builds pass through unchanged, so the stack is only walked
    // when the prefix will be used.
    if (msg == null || !PfCommons.isDebuggable()) return msg;
    final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[i];
    final Log.TraceMessage trace = new Log.TraceMessage(stackTraceElement, msg);

    return trace.message;
  }

  public static class CrashLogger implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
      // Goes through assertLog and println, so the crash text reaches every registered printer and
      // the main printer at ASSERT.
      assertLog("CrashPrinter", "Uncaught Exception!\n" + stackTraceOf(ex));
    }
  }

  public static class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Created when the class initializes, which addPrinter triggers through getInstance, so the
     * handler is installed at most once that way.
     */
    public final static CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
      return instance;
    }

    public CrashHandler() {
      // Captures the current default before replacing it, so CrashHandler can chain to it
      // afterwards.
      previousHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
      try {
        for (Printer p : (List<Printer>) Log.getPrinters()) {
          try {
            // A StreamPrinter is a CrashLogger, so it logs the crash here. Errors from any printer
            // are swallowed so that the remaining printers still run.
            if (p instanceof Thread.UncaughtExceptionHandler)
              ((Thread.UncaughtExceptionHandler) p).uncaughtException(thread, ex);
            if (p instanceof Log.StreamPrinter)
              ((Log.StreamPrinter) p).flush();
          } catch (Throwable t) {
            // ignore
          }
          // Each printer is closed after the crash, so later output to a StreamPrinter goes to a
          // closed stream.
          if (p instanceof Closeable) IO.closeQuietly((Closeable)p);
        }
      } finally {
        // Runs even if the loop throws, so the earlier handler, such as the platform's crash
        // handling, still sees the exception.
        if (previousHandler != null)
          previousHandler.uncaughtException(thread, ex);
      }
    }
  }

  /**
   * Inherits CrashLogger so CrashHandler routes uncaught exceptions through it, and is Closeable
   * so CrashHandler closes it afterwards.
   */
  public static final class StreamPrinter extends Log.CrashLogger
      implements Printer, Closeable {
    public final PrintStream printStream;

    public StreamPrinter(@NonNull PrintStream printStream) {
      this.printStream = Preconditions2.requireNonNull(printStream);
    }

    public static StreamPrinter forFile(@NonNull File file) {
      try {
        // FileOutputStream(File) truncates an existing file; a missing directory or an unwritable
        // path raises FileNotFoundException, which is rethrown through Exceptions.propagate.
        return forStream(new FileOutputStream(Preconditions2.checkNotNull(file, "file == null")));
      } catch (FileNotFoundException e) {
        throw Exceptions.propagate(e);
      }
    }

    public static StreamPrinter forStream(@NonNull OutputStream os) {
      // Autoflush is true, so each println is flushed as it is written.
      return forPrintStream(new PrintStream(Preconditions2.checkNotNull(os, "os == null"), true));
    }

    public static StreamPrinter forPrintStream(@NonNull PrintStream os) {
      return new StreamPrinter(os);
    }

    @Override
    public int println(int priority, String tag, String msg) {
      // Ignores minLevel and forcedTag, because println in Log applies those only to the main
      // printer.
      printStream.println(Log.LogFormatter.format2(priority, tag, msg));
      return 0;
    }

    @Override
    public int wtf(String tag, String msg, Throwable tr) {
      // Unlike Printers.DEFAULT, this writes the trace at ASSERT and returns normally.
      return println(android.util.Log.ASSERT, tag, msg + '\n'
          + stackTraceOf(tr));
    }

    @Override
    public void close() throws IOException {
      printStream.close();
    }

    public void flush() {
      printStream.flush();
    }
  }

  public interface Printer {
    int println(int priority, String tag, String msg);
    int wtf(String tag, String msg, Throwable tr);
  }

  public enum Printers implements Printer {
    DEFAULT() {
      @Override
      public int println(int priority, String tag, String msg) {
        try {
          // Returns android.util.Log's byte count. Any throwable, for example when the Android log
          // is unavailable, drops to the stderr line below.
          return android.util.Log.println(priority, tag, msg);
        } catch (Throwable e) {
          // fall back to stderr when android.util.Log is unavailable
          System.err.println(Log.LogFormatter.format2(priority, tag, msg));
          return 0;
        }
      }

      @Override
      public int wtf(String tag, String msg, Throwable tr) {
        // Logs first, then throws whatever Exceptions.propagate returns for tr, so a wtf through
        // the main printer interrupts the caller.
        android.util.Log.wtf(tag, msg, tr);
        throw Exceptions.propagate(tr);
      }
    },

    /**
     * Discards everything; installing it as the main printer leaves only registered printers
     * active.
     */
    NOP() {
      @Override
      public int println(int priority, String tag, String msg) {
        return 0;
      }

      @Override
      public int wtf(String tag, String msg, Throwable tr) {
        return 0;
      }
    };
  }

  public static void registerLifecycle(@NonNull Application application) {
    // Each lifecycle event is then logged at DEBUG through debug(), so it is subject to minLevel.
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  public static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      debug("ActivityLifecycle", "onActivityCreated " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
      debug("ActivityLifecycle", "onActivityStarted " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
      debug("ActivityLifecycle", "onActivityResumed " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
      debug("ActivityLifecycle", "onActivityPaused " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
      debug("ActivityLifecycle", "onActivityStopped " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      debug("ActivityLifecycle", "onActivitySaveInstanceState " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      debug("ActivityLifecycle", "onActivityDestroyed " + activity);
    }
  };

  public static class TraceMessage {
    public String tag;
    public String message;

    /**
     * Two decimal places with at least one integer digit, e.g. 3.14159 becomes "3.14" and 0.5
     * becomes "0.50". Shared across threads, hence the lock in formatDecimal.
     */
    public final static DecimalFormat decimalFormat = new java.text.DecimalFormat("#0.00");

    private static String formatDecimal(Object o) {
      synchronized (decimalFormat) {
        return decimalFormat.format(o);
      }
    }

    public TraceMessage(StackTraceElement stackTraceElement, Object... args) {
      super();
      StringBuilder stringBuilder = new StringBuilder();

      // Prefix in the form "(Foo.java:50)[onCreate] "; the arguments are appended after it without
      // separators.
      stringBuilder
          .append('(')
          .append(stackTraceElement.getFileName())
          .append(':')
          .append(stackTraceElement.getLineNumber())
          .append(')')
          .append('[')
          .append(stackTraceElement.getMethodName())
          .append("] ");

      for (Object o : args) {
        if (o == null) {
          stringBuilder.append("null");
          continue;
        }

        // Boxed Float and Double arguments are rounded through decimalFormat instead of using
        // their full toString.
        if (Float.class.isAssignableFrom(o.getClass()) || float.class.isAssignableFrom(o.getClass()) || Double.class.isAssignableFrom(o.getClass()) || double.class.isAssignableFrom(o.getClass())) {
          stringBuilder.append(formatDecimal(o));
          continue;
        }

        if (PointF.class.isAssignableFrom(o.getClass())) {
          PointF pointF = (PointF) o;
          stringBuilder.append("PointF[").append(formatDecimal(pointF.x)).append(", ").append(formatDecimal(pointF.y))
              .append(']')
          ;
          continue;
        }

        // Rect coordinates are ints and print as is; the RectF branch below rounds its floats.
        if (Rect.class.isAssignableFrom(o.getClass())) {
          Rect rect = (Rect) o;
          stringBuilder.append("Rect[").append(rect.left).append(", ").append(rect.top).append(", ").append(rect.right).append(", ")
              .append(rect.bottom)
              .append(']')
          ;
          continue;
        }

        if (RectF.class.isAssignableFrom(o.getClass())) {
          RectF rect = (RectF) o;
          stringBuilder.append("RectF[").append(formatDecimal(rect.left)).append(", ").append(formatDecimal(rect.top)).append(", ")
              .append(formatDecimal(rect.right))
              .append(", ")
              .append(formatDecimal(rect.bottom))
              .append(']');
          continue;
        }

        if (o instanceof Throwable) {
          // A throwable argument contributes its full stack trace, not just toString.
          stringBuilder.append(Throwables.getStackTraceAsString((Throwable) o));
          continue;
        }

        stringBuilder.append(o.toString());
      }

      this.message = stringBuilder.toString();
      // Keeps the simple name of the outermost class, e.g. "com.example.Foo$Inner" gives "Foo", so
      // inner and anonymous classes log under their enclosing class.
      this.tag = Log.last(stackTraceElement.getClassName().split("\\.")).split("\\$")[0];
    }
  }

  /**
   * Throws ArrayIndexOutOfBoundsException for an empty array.
   */
  public static <T> T last(T[] a) {
    return a[a.length - 1];
  }

  public static void setEnabled(boolean enabled) {
    Log.enabled = enabled;
  }

  public static void addPrinter(@NonNull Printer printer) {
    // Registering any printer also makes sure the crash handler is installed, so the printer gets
    // flushed and closed on an uncaught exception.
    printers.add(Preconditions2.checkNotNull(printer, "printer == null"));
    CrashHandler.getInstance();
  }

  public static List getPrinters() {
    // Returns the live list, not a copy, so additions through it take effect immediately.
    return printers;
  }
}
