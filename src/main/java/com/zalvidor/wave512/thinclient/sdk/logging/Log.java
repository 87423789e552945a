package com.zalvidor.wave512.thinclient.sdk.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logging for lazy people.
 */
public final class Log {

    /**
     * Level constants mirror android.util.Log, so backends can compare priorities with the
     * platform's own values.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;

    public static final int DEBUG = android.util.Log.DEBUG;

    public static final int INFO = android.util.Log.INFO;

    public static final int WARN = android.util.Log.WARN;

    public static final int ERROR = android.util.Log.ERROR;

    public static final int ASSERT = android.util.Log.ASSERT;

    /**
     * All static calls go through this one shared instance. tag() returns it so a one-shot tag can
     * be chained onto a call.
     */
    private static final LogInstance INSTANCE = new LogInstance();

    public static class LogInstance {

        /**
         * Static, so setLogger() swaps the backend for every LogInstance at once. While it is
         * null, every log call is dropped.
         */
        private static Logger logger;

        /**
         * Frame 0 is prepareLog, 1 is the LogInstance level method, 2 is the static Log wrapper
         * and 3 is the caller. This holds only when the call comes through a static Log method.
         */
        private static final int CALL_STACK_INDEX = 3;

        /**
         * 23 characters is the classic Android log tag length limit.
         */
        private static final int MAX_TAG_LENGTH = 23;
        /**
         * Matches trailing anonymous-class suffixes, for example "Foo$1$2" becomes "Foo".
         */
        private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");

        /**
         * Per-thread tag set by tag(). It is cleared when read, so it applies to a single call on
         * that thread.
         */
        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        /**
         * Returns the pending tag and clears it. Returns null when none was set.
         */
        String getTag() {
            String tag = explicitTag.get();
            if (tag != null) {
                explicitTag.remove();
            }
            return tag;
        }

        /** Log a verbose message with optional format args. */
        public void v(String message, Object... args) {
            prepareLog(VERBOSE, null, message, args);
        }

        /** Log a verbose exception and a message with optional format args. */
        public void v(Throwable t, String message, Object... args) {
            prepareLog(VERBOSE, t, message, args);
        }

        /** Log a verbose exception. */
        public void v(Throwable t) {
            prepareLog(VERBOSE, t, null);
        }

        /** Log a debug message with optional format args. */
        public void d(String message, Object... args) {
            prepareLog(DEBUG, null, message, args);
        }

        /** Log a debug exception and a message with optional format args. */
        public void d(Throwable t, String message, Object... args) {
            prepareLog(DEBUG, t, message, args);
        }

        /** Log a debug exception. */
        public void d(Throwable t) {
            prepareLog(DEBUG, t, null);
        }

        /** Log a info message with optional format args. */
        public void i(String message, Object... args) {
            prepareLog(INFO, null, message, args);
        }

        /** Log a info exception and a message with optional format args. */
        public void i(Throwable t, String message, Object... args) {
            prepareLog(INFO, t, message, args);
        }

        /** Log a info exception. */
        public void i(Throwable t) {
            prepareLog(INFO, t, null);
        }

        /** Log a warning message with optional format args. */
        public void w(String message, Object... args) {
            prepareLog(WARN, null, message, args);
        }

        /** Log a warning exception and a message with optional format args. */
        public void w(Throwable t, String message, Object... args) {
            prepareLog(WARN, t, message, args);
        }

        /** Log a warning exception. */
        public void w(Throwable t) {
            prepareLog(WARN, t, null);
        }

        /** Log an error message with optional format args. */
        public void e(String message, Object... args) {
            prepareLog(ERROR, null, message, args);
        }

        /** Log an error exception and a message with optional format args. */
        public void e(Throwable t, String message, Object... args) {
            prepareLog(ERROR, t, message, args);
        }

        /** Log an error exception. */
        public void e(Throwable t) {
            prepareLog(ERROR, t, null);
        }

        /** Log an assert message with optional format args. */
        public void wtf(String message, Object... args) {
            prepareLog(ASSERT, null, message, args);
        }

        /** Log an assert exception and a message with optional format args. */
        public void wtf(Throwable t, String message, Object... args) {
            prepareLog(ASSERT, t, message, args);
        }

        /** Log an assert exception. */
        public void wtf(Throwable t) {
            prepareLog(ASSERT, t, null);
        }

        /**
         * An empty message counts as null. A null message with no throwable is dropped. With a
         * throwable, its stack trace becomes the message.
         */
        private void prepareLog(int priority, Throwable t, String message, Object... args) {
            // Reads the static backend once, so a concurrent setLogger() cannot make it null
            // between the check and the log call.
            final Logger depLogger = logger;
            if (depLogger != null) {
                String tag = getTag();
                if (message != null && message.length() == 0) {
                    message = null;
                }
                if (message == null) {
                    if (t == null) {
                        return; // Swallow message if it's null and there's no throwable.
                    }
                    message = getStackTraceString(t);
                } else {
                    // An empty args array skips String.format, so a literal "%" is kept: d("100%")
                    // logs "100%". Args are null only when the caller passes null explicitly.
                    if (args == null || args.length > 0) {
                        message = String.format(message, args);
                    }
                    if (t != null) {
                        message += "\n" + getStackTraceString(t);
                    }
                }

                int callerStackTraceLineNum = 0;
                String callerFilename = null;
                String callerStackTraceString = null;
                if(depLogger.shouldIncludeMetadata()) {
                    // Caller metadata comes from a synthetic stack trace. This costs one Throwable
                    // per call, so it is only done when the backend asks for it.
                    final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                    // Calls chained onto tag() skip the static Log wrapper, so the caller is one
                    // frame closer.
                    final int index = stackTrace.length > CALL_STACK_INDEX - 1
                            && Log.class.getName().equals(stackTrace[CALL_STACK_INDEX - 1].getClassName())
                            ? CALL_STACK_INDEX : CALL_STACK_INDEX - 1;
                    // Too few frames cannot reach the caller, so this throws instead of
                    // logging.
                    if (stackTrace.length <= index) {
                        throw new IllegalStateException(
                                "Synthetic stacktrace didn't have enough elements: are you using proguard?");
                    }
                    callerStackTraceString = createStackElementTag(stackTrace[index]);
                    callerFilename = stackTrace[index].getFileName();
                    callerStackTraceLineNum = stackTrace[index].getLineNumber();
                }

                depLogger.log(priority, callerStackTraceString, callerFilename, callerStackTraceLineNum, tag, message, t);
            }
        }

        /**
         * Example: "com.x.Foo$Bar$1" loses "$1", then everything up to the last '.', giving
         * "Foo$Bar". Only numeric suffixes are removed.
         */
        private String createStackElementTag(StackTraceElement element) {
            String tag = element.getClassName();
            final Matcher m = ANONYMOUS_CLASS.matcher(tag);
            if (m.find()) {
                tag = m.replaceAll("");
            }
            tag = tag.substring(tag.lastIndexOf('.') + 1);
            if (tag.length() > MAX_TAG_LENGTH) {
                return tag.substring(0, MAX_TAG_LENGTH);
            }
            return tag;
        }

        /**
         * Renders the trace, including causes, as printStackTrace writes it.
         */
        private String getStackTraceString(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }
    }

    /**
     * Throws even if the constructor is reached through reflection.
     */
    private Log() {
        throw new AssertionError("No instances.");
    }

    /** Log a verbose message with optional format args.
     */
    public static void v(String message, Object... args) {
        INSTANCE.v(message, args);
    }

    /** Log a verbose exception and a message with optional format args.
     */
    public static void v(Throwable t, String message, Object... args) {
        INSTANCE.v(t, message, args);
    }

    /** Log a verbose exception.
     */
    public static void v(Throwable t) {
        INSTANCE.v(t);
    }

    /** Log a debug message with optional format args.
     */
    public static void d(String message, Object... args) {
        INSTANCE.d(message, args);
    }

    /** Log a debug exception and a message with optional format args.
     */
    public static void d(Throwable t, String message, Object... args) {
        INSTANCE.d(t, message, args);
    }

    /** Log a debug exception.
     */
    public static void d(Throwable t) {
        INSTANCE.d(t);
    }

    /** Log an info message with optional format args.
     */
    public static void i(String message, Object... args) {
        INSTANCE.i(message, args);
    }

    /** Log an info exception and a message with optional format args.
     */
    public static void i(Throwable t, String message, Object... args) {
        INSTANCE.i(t, message, args);
    }

    /** Log an info exception.
     */
    public static void i(Throwable t) {
        INSTANCE.i(t);
    }

    /** Log a warning message with optional format args.
     */
    public static void w(String message, Object... args) {
        INSTANCE.w(message, args);
    }

    /** Log a warning exception and a message with optional format args.
     */
    public static void w(Throwable t, String message, Object... args) {
        INSTANCE.w(t, message, args);
    }

    /** Log a warning exception.
     */
    public static void w(Throwable t) {
        INSTANCE.w(t);
    }

    /** Log an error message with optional format args.
     */
    public static void e(String message, Object... args) {
        INSTANCE.e(message, args);
    }

    /** Log an error exception and a message with optional format args.
     */
    public static void e(Throwable t, String message, Object... args) {
        INSTANCE.e(t, message, args);
    }

    /** Log an error exception.
     */
    public static void e(Throwable t) {
        INSTANCE.e(t);
    }

    /** Log an assert message with optional format args.
     */
    public static void wtf(String message, Object... args) {
        INSTANCE.wtf(message, args);
    }

    /** Log an assert exception and a message with optional format args.
     */
    public static void wtf(Throwable t, String message, Object... args) {
        INSTANCE.wtf(t, message, args);
    }

    /** Log an assert exception.
     */
    public static void wtf(Throwable t) {
        INSTANCE.wtf(t);
    }
    /**
     * Set a one-time tag for use on the next logging call.
     */
    public static LogInstance tag(String tag) {
        // The tag is stored per thread on the shared instance and is consumed by the next log call
        // on that thread.
        final LogInstance instance = INSTANCE;
        instance.explicitTag.set(tag);
        return instance;
    }

    /**
     * Sets the logging backend.
     */
    public static void setLogger(Logger logger) {
        // Applies globally. Passing null turns all logging off.
        LogInstance.logger = logger;
    }

    /** Return the char for the given {@code priority}. */
    public static char priorityToChar(int priority) {
        // Priorities outside VERBOSE..ASSERT map to 'U'.
        switch (priority) {
            case VERBOSE:
                return 'V';
            case DEBUG:
                return 'D';
            case INFO:
                return 'I';
            case WARN:
                return 'W';
            case ERROR:
                return 'E';
            case ASSERT:
                return 'A';
            default:
                return 'U';
        }
    }

    /**
     * Full level name. Unknown priorities give "UNKNOWN".
     */
    public static String priorityToString(int priority) {
        switch (priority) {
            case VERBOSE:
                return "VERBOSE";
            case DEBUG:
                return "DEBUG";
            case INFO:
                return "INFO";
            case WARN:
                return "WARN";
            case ERROR:
                return "ERROR";
            case ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    /** A backend for logging. */
    public interface Logger {
        /**
         * Create a Log item from the log call.
         */
        void log(int priority, String stackTrace, String filename, int line, String tag, String message, Throwable t);

        /**
        * Check with the logger to determine if we should include metadata (currently stack trace + col/line num) in the output.
        * */
        boolean shouldIncludeMetadata();
    }
}
