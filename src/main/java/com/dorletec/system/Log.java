package com.dorletec.system;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Output to the stream declared via openLogFile
 *
 */
public class Log {
    /**
     * Null until openLogFile or the first print, which falls back to System.out.
     */
    static PrintStream outputStream = null;
    public static boolean logToConsole = false; //If true, prints to console as well as to log file.
    static SimpleDateFormat sdf = null;
    public static boolean debugLogging = false; //True = DEBUG log messages appear.
    /**
     * Zero or negative disables truncation.
     */
    public static int maxLogLineLen = 300; //Cuts off long lines when writing to file. Default 300

    /*
        Opens the given log directory and file.
        If directory doesn't exist, creates it.
     */
    public static void openLogFile(String directory, String filename) throws Exception {
        File f = new File(directory);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                throw new XException("Could not create log directory " + directory + ".");
            }
        }
        // Paths are joined without a separator, so directory needs a trailing one, e.g. "logs/" +
        // "app.txt".
        outputStream = new PrintStream(directory + filename);
    }

    /*
        NULL until openLogFile is called or a log method falls back to System.out
     */
    public static PrintStream getPrintStream() {
        return outputStream;
    }

    public static void setDebugLogging(boolean isOn) {
        debugLogging = isOn;
    }

    public static void trace() {
        traceInternal();
    }

    public static void debug(String pattern, int val) {
        String str = pattern;
        // Every %d is replaced, and the formatting runs even when debug logging is off.
        str = str.replace("%d", "" + val);
        debugInternal(str);
    }

    public static void debug(String pattern, String val) {
        String str = pattern;
        // Every %s is replaced; a null val throws NullPointerException.
        str = str.replace("%s", val);
        debugInternal(str);
    }

    public static void debug(String pattern, int val, String val2) {
        String str = pattern;
        // %d is substituted before %s, so a %d inside val2 stays literal.
        str = str.replace("%d", "" + val);
        str = str.replace("%s", val2);
        debugInternal(str);
    }

    public static void debug(Exception ex) {
        if (debugLogging) {
            initOutputStream();
            debugInternal(ex.toString());
            ex.printStackTrace(outputStream);
            if (logToConsole && outputStream != System.out) {
                ex.printStackTrace(System.out);
            }
        }
    }

    public static void debug(String str) {
        debugInternal(str);
    }


    public static void warn(String str) {
        warnInternal(str);
    }

    public static void warn(String pattern, String val) {
        String str = pattern;
        str = str.replace("%s", val);
        warnInternal(str);
    }

    /**
     * Unlike debug(Exception), this logs regardless of debugLogging.
     */
    public static void warn(Exception ex) {
        initOutputStream();
        warnInternal(ex.toString());
        ex.printStackTrace(outputStream);
        if (logToConsole && outputStream != System.out) {
            ex.printStackTrace(System.out);
        }
    }

    private static void traceInternal() {
        if (debugLogging)
            print("TRACE ", "");
    }

    private static void debugInternal(String str) {
        if (debugLogging)
            print("DEBUG ", str);
    }

    private static void warnInternal(String str) {
        print("WARN  ", str);
    }

    private static void print(String header, String str) {
        initOutputStream();
        //Set log message to max len
        if (maxLogLineLen > 0 && str.length() > maxLogLineLen) {
            str = str.substring(0, maxLogLineLen);
        }
        outputStream.println(getHeader(header) + str);
        // Echoes only when writing elsewhere, so console lines are never doubled.
        if (logToConsole && outputStream != System.out) {
            System.out.println(getHeader(header) + str);
        }
    }

    /*
        Generates log header
            logic:
                current date, formatted as MM/dd/yyyy HH:mm:ss
                filename, method & source line
                tab
                level
     */
    private static String getStackInfo() {
        // Fixed frame depth. Adding or removing a wrapper call between the public method and here
        // shifts which frame is reported.
        StackTraceElement e = Thread.currentThread().getStackTrace()[7];
        return e.getFileName() + ":" + e.getMethodName() + ":(" + e.getLineNumber() + ")";
    }

    private static String getHeader(String pHeader) {
        // Console output gets only the level, with no time or caller.
        if (outputStream == System.out)
            return pHeader;

        if (sdf == null)
            sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date d = new Date();
        String header = sdf.format(d) + " " + getStackInfo() + "\t";
        header = header + pHeader;
        return header;
    }

    private static void initOutputStream() {
        if (outputStream != null)
            return;
        //Fall back to console
        outputStream = System.out;
    }

}
