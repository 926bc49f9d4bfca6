package com.baijiayun.playback.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes a file, or a directory with everything in it. A null or missing file is ignored,
     * and so are files that can't be deleted.
     */
    public static void safeDeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                safeDeleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Total size in bytes of the files under a directory, counted recursively; the size of a
     * plain file, and 0 for null or a missing path.
     */
    public static long sizeOfDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return 0L;
        }
        if (directory.isFile()) {
            return directory.length();
        }
        long size = 0L;
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOfDirectory(child);
            }
        }
        return size;
    }

    /**
     * Inserts content (UTF-8) at byte position pos of the file; the bytes from pos on move back
     * after it.
     */
    public static void insert(String filePath, long pos, String content) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
            long length = file.length();
            pos = Math.max(0L, Math.min(pos, length));
            byte[] tail = new byte[(int) (length - pos)];
            file.seek(pos);
            file.readFully(tail);
            file.seek(pos);
            file.write(content.getBytes(StandardCharsets.UTF_8));
            file.write(tail);
        }
    }
}
