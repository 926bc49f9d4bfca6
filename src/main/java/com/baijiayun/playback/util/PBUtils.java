/*
 * Static helpers for the playback layer: quiet closing, Activity liveness checks, MD5 hashing,
 * tar.gz extraction kept inside a target directory, a pipe-separated device and version string,
 * header text escaping, and conversion of failures into LPError. The only shared state is the UI
 * SDK version read from the app's manifest meta-data and cached in a static field; getUAString
 * reads it through getUiSdkVersion.
 */
package com.baijiayun.playback.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.baijiayun.network.HttpException;
import com.baijiayun.playback.context.LPError;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class PBUtils {

    private static String sUiSdkVersion = "";
    /**
     * Closes a possibly null resource and prints any failure instead of throwing it, so it can sit
     * in cleanup paths.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true for a null context and the Activity's isDestroyed result on API 17 and above.
     * It returns false for an Activity on older releases and for any other context.
     */
    public static boolean assertNotDestroyed(Context context) {
        if (context == null) {
            return true;
        }

        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return ((Activity) context).isDestroyed();
            } else {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * A context is usable unless it is null or an Activity that is finishing or destroyed; the
     * destroyed check runs only on API 17 and above, where isDestroyed exists. Non-Activity
     * contexts always pass.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return false;
                }
            } else {
                if (activity.isFinishing()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取md5值
     *
     * @param string 字符串
     * @return 生成的md5值
     */
    public static String md5Hex(String string) {
        final MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // Output is 32 lowercase hex digits produced by okio's ByteString; a null string
            // throws NullPointerException.
            return ByteString.of(md.digest(string.getBytes("UTF-8"))).hex();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // Every Java platform must support MD5 and UTF-8, so these exceptions are rethrown as
            // AssertionError rather than declared.
            throw new AssertionError(e);
        }
    }

    /**
     * 解压缩tar.gz文件
     *
     * @param inputFile tar.gz文件
     * @param outputDir 解压目标文件夹
     * @return 解压获取的文件列表
     * @throws IOException
     */
    public static List<String> unTar(final File inputFile, final String outputDir)
            throws IOException {
        // If the gzip wrapper fails, for example on a file without a valid gzip header, the raw
        // stream is closed before rethrowing, because the finally below does not cover this step.
        final InputStream is = new FileInputStream(inputFile);
        final TarArchiveInputStream debInputStream;
        try {
            debInputStream = new TarArchiveInputStream(new GzipCompressorInputStream(is));
        } catch (IOException | RuntimeException e) {
            closeQuietly(is);
            throw e;
        }
        TarArchiveEntry entry = null;
        // The returned list holds entry names as stored in the archive, relative to outputDir, not
        // absolute paths.
        List<String> filePathList = new ArrayList<>();
        try {
            // 用于拦截解压到目标文件夹之外的条目
            final String canonicalOutputDir = new File(outputDir).getCanonicalPath();
            while ((entry = debInputStream.getNextTarEntry()) != null) {
                final String outputFileName = outputDir + File.separator + entry.getName();

                final File outputFile = new File(outputFileName);
                final String canonicalOutputPath = outputFile.getCanonicalPath();
                // An entry is accepted only if its resolved path equals the target or lies beneath
                // it; appending the separator stops a sibling such as /data/out2 from passing for
                // /data/out. An entry named ../x resolves outside, so extraction stops with
                // IOException and files already written remain.
                if (!canonicalOutputPath.equals(canonicalOutputDir)
                        && !canonicalOutputPath.startsWith(canonicalOutputDir + File.separator)) {
                    throw new IOException("entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!outputFile.isDirectory()) {
                        if (!outputFile.mkdirs()) {
                            throw new IOException("failed to create directory " + outputFile);
                        }
                    }
                    filePathList.add(entry.getName());
                } else {
                    final File parentDir = outputFile.getParentFile();
                    if (!parentDir.isDirectory()) {
                        if (!parentDir.mkdirs()) {
                            throw new IOException("failed to create directory " + parentDir);
                        }
                    }
                    final OutputStream outputFileStream = new FileOutputStream(outputFile);
                    try {
                        // IOUtils.copy reads only to the end of the current tar entry, so the next
                        // getNextTarEntry call starts at the following header.
                        IOUtils.copy(debInputStream, outputFileStream);
                    } finally {
                        outputFileStream.close();
                    }
                    filePathList.add(entry.getName());
                }
            }
        } finally {
            // Closing the tar stream also closes the gzip and file streams it wraps.
            debInputStream.close();
        }
        return filePathList;
    }

    /**
     * The value is cached in a static field after the first lookup. Any failure, such as the app
     * having no meta-data bundle, stores "unknown". If the key is absent, getString gives null,
     * which isEmpty treats as empty, so the lookup repeats on every call and returns null.
     */
    public static String getUiSdkVersion(Context context) {
        if (!TextUtils.isEmpty(sUiSdkVersion)) {
            return sUiSdkVersion;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sUiSdkVersion = appInfo.metaData.getString("VideoPlayerUIVersion");
        } catch (Exception e) {
            e.printStackTrace();
            sUiSdkVersion = "unknown";
        }
        return sUiSdkVersion;
    }

    /**
     * Builds
     * BRAND|MODEL-android-RELEASE|packageName:<pkg>|packageVersion:<versionName>|VideoPlayerCore:<core>|VideoPlayerUI:<ui>.
     * If the package lookup fails, the stack trace is printed and the partial string ending in
     * packageName: is returned.
     */
    public static String getUAString(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(android.os.Build.BRAND);
            builder.append("|");
            builder.append(android.os.Build.MODEL);
            builder.append("-");
            builder.append("android-");
            builder.append(android.os.Build.VERSION.RELEASE);
            builder.append("|");
            builder.append("packageName:");
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builder.append(info.packageName);
            builder.append("|packageVersion:");
            builder.append(info.versionName);
            builder.append("|VideoPlayerCore:");
            builder.append("3.23.3");
            builder.append("|VideoPlayerUI:");
            builder.append(getUiSdkVersion(context));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }



    public static String encodeHeadInfo(String value) {
        StringBuffer buffer = new StringBuffer();
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            if (ch <= 31 || ch >= 127) {
                buffer.append(String.format("\\u%04x", (int) ch));
            } else {
                buffer.append(ch);
            }
        }

        return buffer.toString();
    }

    /**
     * An HttpException with code -1 or no response becomes a -1 error with a fixed
     * connection-timeout message; other HTTP errors keep their code and message. An LPError is
     * returned unchanged, and anything else is wrapped by LPError.getNewError.
     */
    public static LPError convertException(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            if(httpException.getCode() == -1 || httpException.getResponse() == null) {
                return new LPError(-1, "连接超时，请检查网络连接");
            }
            return new LPError(httpException.getCode(), httpException.getMessage());
        } else if (e instanceof LPError) {
            return (LPError) e;
        } else {
            return LPError.getNewError(e);
        }
    }
}
