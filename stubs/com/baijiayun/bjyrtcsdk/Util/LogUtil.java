// Stand-in for the vendor RTC SDK's log utility (com.baijiayun.bjyrtcsdk.Util), which this slice only calls.
package com.baijiayun.bjyrtcsdk.Util;

import android.content.Context;
import android.util.Log;

import com.baijiayun.log.BJFileLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Logs to android.util.Log and appends every line to bjyLogFile/bjyrtc.log in the app's external
 * files dir (internal files dir when there is none), the folder where the RTC engines also keep
 * their logs. write() goes to the file only; LPLogger does its own console output.
 * File work runs on one background thread, in call order.
 */
public class LogUtil {
    private static final String LOG_DIR = "bjyLogFile";
    private static final String LOG_FILE = "bjyrtc.log";
    // The file starts over once it grows past this size
    private static final long MAX_LOG_SIZE = 10L * 1024 * 1024;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "bjyrtc-log");
        thread.setDaemon(true);
        return thread;
    });
    // Used on the executor thread only
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    // Only touched on the executor thread
    private static Context appContext;
    private static File logFile;
    private static Writer writer;

    private LogUtil() {
    }

    public static void v(String tag, String msg) {
        log(LogLevel.VERBOSE.val, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LogLevel.DEBUG.val, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LogLevel.INFO.val, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LogLevel.WARN.val, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LogLevel.ERROR.val, tag, msg);
    }

    /**
     * Appends one line to the log file; level is a LogLevel val.
     */
    public static void write(String tag, String msg, int level) {
        long time = System.currentTimeMillis();
        executor.execute(() -> append(timeFormat.format(new Date(time)) + " " + levelLetter(level) + "/" + tag + ": " + msg + "\n"));
    }

    /**
     * Zips the log folder into the cache dir, after every line logged so far is written, and
     * reports the zip's path (or the failure) to the callback on the log thread.
     */
    public static void getZipLogFile(Context context, BJFileLog.IZipCallback callback) {
        executor.execute(() -> {
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            try {
                if (writer != null) {
                    writer.flush();
                }
                File dir = logDir();
                if (dir == null || !dir.isDirectory()) {
                    callback.zipFailed("no log folder");
                    return;
                }
                String name = LOG_DIR + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".zip";
                File zipFile = new File(context.getCacheDir(), name);
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
                    zipDir(out, dir, LOG_DIR);
                }
                callback.zipSuccess(zipFile.getAbsolutePath());
            } catch (IOException e) {
                callback.zipFailed(String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Deletes a file, e.g. a zip made by getZipLogFile once it is uploaded.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    private static void log(int level, String tag, String msg) {
        Log.println(level, tag, msg == null ? "null" : msg);
        write(tag, msg, level);
    }

    private static char levelLetter(int level) {
        for (LogLevel logLevel : LogLevel.values()) {
            if (logLevel.val == level) {
                return logLevel.name().charAt(0);
            }
        }
        return '?';
    }

    private static void append(String line) {
        try {
            if (writer == null || logFile.length() > MAX_LOG_SIZE) {
                openWriter();
            }
            if (writer != null) {
                writer.write(line);
                writer.flush();
            }
        } catch (IOException e) {
            closeWriter();
        }
    }

    private static void openWriter() throws IOException {
        closeWriter();
        File dir = logDir();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        logFile = new File(dir, LOG_FILE);
        writer = new FileWriter(logFile, logFile.length() <= MAX_LOG_SIZE);
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    private static File logDir() {
        Context context = context();
        if (context == null) {
            return null;
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, LOG_DIR);
    }

    // No caller hands over a context before logging, so the running application is looked up.
    private static Context context() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                appContext = (Context) app;
            } catch (Exception ignored) {
            }
        }
        return appContext;
    }

    private static void zipDir(ZipOutputStream out, File dir, String path) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            String entryName = path + "/" + file.getName();
            if (file.isDirectory()) {
                zipDir(out, file, entryName);
                continue;
            }
            out.putNextEntry(new ZipEntry(entryName));
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
