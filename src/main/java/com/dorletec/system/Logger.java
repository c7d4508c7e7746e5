/*
 * Appends messages to log.txt through one shared buffered writer, and every access goes through
 * lock. FlushLog writes out buffered text and can close the writer, after which the next Log
 * reopens the file in append mode. I/O errors are silently ignored.
 */
package com.dorletec.system;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Logger {

    static BufferedWriter mFileLog;
    static Object lock = new Object();

    public static void Log(String msg) {
        synchronized (lock) {
            if (mFileLog == null) {
                try {
                    mFileLog = new BufferedWriter(new FileWriter("log.txt", true));
                    // These nested calls re-enter the same lock, which Java allows, and find
                    // mFileLog already set, so they write the banner without reopening.
                    Log("\n\n=======================================");
                    Log("Log opened " + new Date().toString());
                    Log("=======================================\n");
                } catch (Exception ex) {
                }
            }

            if (mFileLog != null) {
                try {
                    mFileLog.write(msg + "\n");
                } catch (Exception ex) {
                }
            }
        }
    }

    public static void FlushLog(boolean close) {
        synchronized (lock) {
            if (mFileLog != null) {
                try {
                    mFileLog.flush();
                    if (close) {
                        mFileLog.close();
                        mFileLog = null;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    static void Close() {
        FlushLog(true);
    }
}
