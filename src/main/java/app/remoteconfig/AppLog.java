package app.remoteconfig;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Static logging helper. The shared tag stays "<unknown>" until an instance is constructed.
 */
public final class AppLog {
  public static String tag = "<unknown>";
  public static final boolean traceEnabled =
      SystemProperties.getBoolean("persist.ascom.trace.useclstags", false);

  public static WeakReference instanceRef;

  public final Context context;

  /**
   * The label is read under a US-locale configuration, so the tag does not change with the device
   * language. On any failure it falls back to the package manager label in the current locale.
   */
  public AppLog(Context context) {
    this.context = context;
    try {
      final Configuration config = new Configuration(this.context.getResources().getConfiguration());
      config.setLocale(Locale.US);
      final Context ctx = this.context.createConfigurationContext(config);
      tag = ctx.getResources().getString(ctx.getApplicationInfo().labelRes);
    }
    catch (Exception ex) {
      Log.e("t", ex.getMessage(), ex);
      tag = this.context.getApplicationInfo().loadLabel(this.context.getPackageManager()).toString();
    }
  }

  /**
   * Logs an error message.
   *
   * @param msg the message
   */
  public static void error(String msg, Object... objects) {
    // A Throwable is built only when tracing is on, because capturing a stack trace costs on every
    // call.
    final Throwable opt = traceEnabled ? new Throwable() : null;
    final String prefixed = withCallerPrefix(msg, opt);
    final String mg = formatMessage(prefixed, objects);
    Log.e(tag, mg);
  }

  /**
   * Logs an error message plus exception details.
   *
   * @param ex the exception
   */
  public static void logException(Exception ex) {
    final Throwable opt = traceEnabled ? new Throwable() : null;
    // With tracing off the prefix is null, so the message part is empty and the entry starts with
    // a newline.
    final String prefixed = withCallerPrefix(null, opt);
    final StringBuilder sb = new StringBuilder(2048);
    sb.append(formatMessage(prefixed, (Object) null)).append('\n').append(Log.getStackTraceString(ex));
    Log.e(tag, sb.toString());
  }

  /**
   * Logs an error message plus exception details.
   *
   * @param ex the exception
   * @param msg the message
   */
  public static void errorWithThrowable(Throwable ex, String msg, Object... objects) {
    final Throwable opt = traceEnabled ? new Throwable() : null;
    final String prefixed = withCallerPrefix(msg, opt);
    final StringBuilder sb = new StringBuilder(2048);
    sb.append(formatMessage(prefixed, objects)).append('\n').append(Log.getStackTraceString(ex));
    Log.e(tag, sb.toString());
  }

  /**
   * Formats a message with arguments, handling spurious argument placeholders in a graceful manner.
   *
   * @param msg the message
   * @param objects the arguments
   * @return the formatted message
   */
  public static String formatMessage(String msg, Object... objects) {
    // A null message yields an empty string rather than an exception from String.format.
    if (msg == null) {
      return "";
    }
    try {
      // Locale.US fixes number formatting. For example, "%.1f" with 1.5 gives "1.5", never "1,5".
      return String.format(Locale.US, msg, objects);
    }
    catch (IllegalFormatException ex) {
      // A mismatched pattern never throws out of a log call. The raw message is kept and the
      // format error is appended.
      return String.format("%s IllegalFormatException: %s", msg, String.valueOf(ex.getMessage()));
    }
  }

  /**
   * Logs a debug message.
   *
   * @param msg the message
   */
  public static void debug(String msg, Object... objects) {
    final Throwable opt = traceEnabled ? new Throwable() : null;
    final String prefixed = withCallerPrefix(msg, opt);
    final String mg = formatMessage(prefixed, objects);
    Log.d(tag, mg);
  }

  /**
   * Logs an info message.
   *
   * @param msg the message
   */
  public static void info(String msg, Object... objects) {
    final Throwable opt = traceEnabled ? new Throwable() : null;
    final String prefixed = withCallerPrefix(msg, opt);
    final String mg = formatMessage(prefixed, objects);
    Log.i(tag, mg);
  }

  /**
   * Frame 1 is the caller of the logging method, but only while the Throwable is created directly
   * inside that method. The class name is cut after the last dot, e.g. "a.b.Foo" becomes "Foo:
   * msg".
   */
  public static String withCallerPrefix(String msg, Throwable throwable) {
    if (throwable != null) {
      final StackTraceElement elem = throwable.getStackTrace()[1];
      String cn = elem.getClassName();
      cn = cn.substring(cn.lastIndexOf(".") + 1);
      return String.format("%s: %s", cn, msg == null ? "" : msg);
    }
    // With no Throwable, the message is returned unchanged and may be null.
    return msg;
  }

  /**
   * Logs a verbose message.
   *
   * @param msg the message
   */
  public static void verbose(String msg, Object... objects) {
    final Throwable opt = traceEnabled ? new Throwable() : null;
    final String prefixed = withCallerPrefix(msg, opt);
    final String mg = formatMessage(prefixed, objects);
    Log.v(tag, mg);
  }

  /**
   * Logs a warning message.
   *
   * @param msg the message
   */
  public static void warn(String msg, Object... objects) {
    final Throwable opt = traceEnabled ? new Throwable() : null;
    final String prefixed = withCallerPrefix(msg, opt);
    final String mg = formatMessage(prefixed, objects);
    Log.w(tag, mg);
  }
}
