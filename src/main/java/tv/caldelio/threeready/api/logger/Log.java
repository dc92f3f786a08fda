/*
 * Routes each log call through two separately filtered channels. Logcat is gated by
 * logCatLogLevel. Event reporting is gated by reportedLogLevel; it wraps the message, tag, level,
 * error text and truncated stack trace into an Event for the EventHandler taken from Components.
 * init sets both thresholds and a weak Context reference; until it runs, nothing is logged or
 * reported. Page views and arbitrary Kind enums go through the same event path, while the Intent
 * overload of d writes straight to logcat.
 */
package tv.caldelio.threeready.api.logger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

import okio.ByteString;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;

/**
 * The Log class is the logging/reporting facilities for the application.
 * It can be used for
 * Reporting user interactions.
 * Logging the actions of the application and the internal parts.
 * Reporting events through the registered event handler.
 *
 */
public class Log {

    /**
     * Upper bound, in bytes, on the stack trace attached to a reported event.
     */
    private static final int MAX_DETAIL_SIZE = 5120;
    /**
     * Limits how many Intent extras the Intent overload of d prints.
     */
    private static final int MAX_EXTRA_DATA = 100;

    // Logging related variables
    private static Level logCatLogLevel;
    /**
     * Minimum level forwarded to the EventHandler; null, the state before init, turns reporting
     * off.
     */
    private static Level reportedLogLevel;
    /**
     * Starts empty, so event reporting is skipped until init supplies a context, and stops again
     * if the referenced context is collected.
     */
    private static WeakReference<Context> context = new WeakReference<>(null);


    /**
     * Resolved once when the Log class is initialized, so the EventHandler must already be
     * registered with Components by then; later registrations are not seen.
     */
    private static final EventHandler eventHandler = Components.get(EventHandler.class);

    /**
     * Can be called again to change both thresholds; passing null for either level disables that
     * channel.
     */
    public static void init(Context context, Level logCatLogLevel, Level reportedLogLevel) {
        Log.reportedLogLevel = reportedLogLevel;
        Log.logCatLogLevel = logCatLogLevel;

        Log.context = new WeakReference<>(context);
    }

    //region Log levels

    public static void v(String tag, String message, Throwable throwable) {
        // Logcat output and reporting are filtered separately, so one call may reach either, both
        // or neither.
        logCatLog(Level.Verbose, tag, message, throwable);
        event(Level.Verbose, tag, message, throwable);
    }

    public static void v(String tag, String message) {
        v(tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        logCatLog(Level.Debug, tag, message, throwable);
        event(Level.Debug, tag, message, throwable);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message, (Throwable) null);
    }

    public static void i(String tag, String message, Throwable throwable) {
        logCatLog(Level.Info, tag, message, throwable);
        event(Level.Info, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        logCatLog(Level.Warn, tag, message, throwable);
        event(Level.Warn, tag, message, throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message, null);
    }

    /**
     * Uses the throwable's message as the text, which may be null; e itself must be non-null or
     * getMessage throws.
     */
    public static void w(String tag, Throwable e) {
        Log.w(tag, e.getMessage(), e);
    }

    public static void e(String tag, String message, Throwable throwable) {
        logCatLog(Level.Error, tag, message, throwable);
        event(Level.Error, tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message, null);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }

    //endregion

    //region Event logging

    /**
     * Send an event to the event handler.
     *
     * @param type The event kind.
     * @param <E>  The typed enum event kind.
     */
    public static <E extends Enum<E> & Event.Kind> void event(E type) {
        // Builds an event with no details, stamped with the current time, from the enum's name and
        // domain.
        event(new Event(type));
    }

    /**
     * Send an event to the event handler.
     *
     * @param event The event itself.
     */
    public static void event(Event<?, ?> event) {
        // Drops the event when no live context was given to init or it has been collected.
        if (context.get() == null) {
            return;
        }
        eventHandler.sendEvent(event);
    }

    /**
     * Log current page view.
     *
     * @param pageName Current page being viewed.
     */
    public static void pageView(String pageName) {
        Event event = new Event(ApplicationEvent.PageView);
        // addDetail ignores a null or empty name, so the page view is still sent but without the
        // PageName detail.
        event.addDetail(ApplicationDetail.PageName, pageName);

        event(event);
    }

    /**
     * Log current page view.
     *
     * @param pageName Current page being viewed.
     * @param itemId   Identifier for current viewed item.
     */
    public static void pageView(String pageName, String itemId) {
        Event event = new Event(ApplicationEvent.PageView);
        event.addDetail(ApplicationDetail.PageName, pageName);
        event.addDetail(ApplicationDetail.ItemId, itemId);

        event(event);
    }

    // endregion

    // region Utils

    public static void d(String tag, Cursor c, boolean rowLevel, int columnLevel, Throwable ignored) {
        // TODO IMPLEMENT
    }

    public static void logCatLog(Level logLevel, String tag, String message, Throwable throwable) {
        // Strict comparison: with a threshold of Info, Debug (3 < 4) is dropped while Info and
        // Warn are printed.
        if (logCatLogLevel == null || logLevel.lessThan(logCatLogLevel)) {
            return;
        }

        // Assert and None have no case and fall to default, printed as a warning with a marker
        // prefix.
        switch (logLevel) {
            case Info:
                android.util.Log.i(tag, toString(message, throwable));
                break;
            case Debug:
                android.util.Log.d(tag, toString(message, throwable));
                break;
            case Warn:
                android.util.Log.w(tag, toString(message, throwable));
                break;
            case Verbose:
                android.util.Log.v(tag, toString(message, throwable));
                break;
            case Error:
                android.util.Log.e(tag, toString(message, throwable));
                break;
            default:
                android.util.Log.w(tag, "[UNKNOWN LOG LEVEL] " + toString(message, throwable));
                break;
        }
    }

    private static void event(final Level level, final String tag, final String message, final Throwable throwable) {
        if (reportedLogLevel == null || level.lessThan(reportedLogLevel) || context.get() == null) {
            return;
        }

        // The level itself is the event kind, so the event's name is the level name and its domain
        // is Logging.
        final Event<Level, Level.Detail> event = new Event(level);
        event.addDetail(Level.Detail.message, message);
        event.addDetail(Level.Detail.level, level.name());
        event.addDetail(Level.Detail.tag, tag);

        if (throwable != null) {
            // addDetail skips this when the throwable has no message; the trace below is still
            // attached.
            event.addDetail(Level.Detail.error, throwable.getMessage());

            // Add the stack trace.
            final byte[] bytes = toString(null, throwable).getBytes();
            // A 9000-byte trace keeps bytes 0 to 5119; a 300-byte trace is kept whole.
            int nonTruncatedMessageLength = Math.min(bytes.length, MAX_DETAIL_SIZE);
            final String trace = new ByteString(bytes).substring(0, nonTruncatedMessageLength).utf8();
            event.addDetail(Level.Detail.trace, trace);
        }

        event(event);
    }

    public static void d(String tag, String msg, final Intent intent) {
        // A null intent logs nothing at all, not even msg.
        if (intent == null) {
            return;
        }

        final StringBuilder sb = new StringBuilder(msg);

        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            sb.append("\nIntent action: ").append(action);
        }

        final Uri uri = intent.getData();
        if (uri != null) {
            sb.append("\nUri: ").append(uri);
        }

        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int counter = 0;

            for (String key : bundle.keySet()) {
                // Counted before the check, so keys 1 to 100 are printed and the loop stops on the
                // 101st.
                counter++;

                if (counter > MAX_EXTRA_DATA) {
                    break;
                }

                sb.append('\n')
                        .append('[')
                        .append(key)
                        .append("]: ")
                        .append(bundle.get(key));
            }
        }

        // Always written at warn level, bypassing both thresholds, and never reported as an event.
        android.util.Log.w(tag, sb.toString());
    }

    private static String toString(final String message, final Throwable throwable) {
        if (throwable == null) {
            return message;
        }

        final StringWriter sw = new StringWriter();

        // A null message is omitted so the output starts directly with the stack trace.
        if (message != null) {
            sw.append(message)
                    .append('\n');
        }

        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Flushes the PrintWriter so the whole trace is in the StringWriter before it is read.
        pw.flush();

        return sw.toString();
    }
    //endregion


    public enum Level implements Event.Kind {

        Verbose(2),
        Debug(3),
        Info(4),
        Warn(5),
        Error(6),
        Assert(7),
        /**
         * Integer.MAX_VALUE puts every other level below None, so None as a threshold silences a
         * channel.
         */
        None(Integer.MAX_VALUE);

        private final int level;

        Level(int level) {
            this.level = level;
        }

        public boolean lessThan(Level value) {
            return value != null && this.level < value.level;
        }

        @Override
        public String domain() {
            return "Logging";
        }

        /**
         * Constant names become the keys in the event's details map.
         */
        private enum Detail implements Event.Detail<Level> {
            message,
            level,
            tag,
            error,
            trace
        }
    }

}
