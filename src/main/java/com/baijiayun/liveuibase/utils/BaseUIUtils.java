/*
 * Static helpers that delete a regular file by path and recognise image extensions.
 */
package com.baijiayun.liveuibase.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class BaseUIUtils {

    private BaseUIUtils() {
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Directories and missing paths give false without deleting anything; the result is true
        // only when the delete succeeds.
        return file.isFile() && file.delete();
    }

    /**
     * fExt with or without its dot, e.g. ".png" or "JPG".
     */
    public static boolean isImageFile(String fExt) {
        if (TextUtils.isEmpty(fExt)) {
            return false;
        }
        // Locale.ROOT keeps case folding the same in every locale: ".PNG" becomes "png" and
        // matches, while "..png" loses only one dot and does not match.
        String ext = fExt.toLowerCase(Locale.ROOT);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
            case "webp":
                return true;
            default:
                return false;
        }
    }
}
