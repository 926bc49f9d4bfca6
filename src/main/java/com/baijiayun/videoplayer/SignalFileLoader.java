/*
 * Streams downloaded signal files into a SignalCache, one file at a time. A query's timestamp
 * picks the file whose offset range holds it. When that file differs from currentFileIndex, the
 * cache is cleared and the new file is parsed, with each JSON object passed to the cache's
 * doSelector. getRecentSignals and getSignalsAt differ only in the size limit and clear flag they
 * give to the cache's query.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SignalFileLoader {

    public FileDownloadItem[] files;
    public SignalCache signalCache;
    /**
     * Index of the file whose signals are in the cache; -1 means none, which forces a load on the
     * next query that finds a file.
     */
    public volatile int currentFileIndex;

    public SignalFileLoader(FileDownloadItem[] files) {
        this.signalCache = new SignalCache();
        this.files = files;
        currentFileIndex = -1;
    }

    public void clearCache() {
        signalCache.clear();
    }

    public List<? extends JsonItem> getRecentSignals(int historyCount, int offsetTimestamp) {
        return queryCachedSignals(historyCount, offsetTimestamp, 50, true);
    }

    public void resetFileIndex() {
        currentFileIndex = -1;
    }

    /**
     * Skips null or not-downloaded files; otherwise reads one top-level array element by element
     * and closes the reader even when parsing throws.
     */
    public final void loadFile(FileDownloadItem file) throws IOException {
        if (file == null || !file.downloaded) {
            return;
        }
        JsonReader reader = PBJsonUtils.gson.newJsonReader(new FileReader(file.localPath));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                parseSignal(reader);
            }
            reader.endArray();
        } finally {
            reader.close();
        }
    }

    public void trimCache(int min) {
        signalCache.trim(min);
    }

    public FileDownloadItem[] getFiles() {
        return files;
    }

    public final void parseSignal(JsonReader reader) throws IOException {
        JsonElement jsonElement = TypeAdapters.JSON_ELEMENT.read(reader);
        // Non-objects, and objects without message_type or offset_timestamp, are skipped.
        if (!(jsonElement instanceof JsonObject)) {
            return;
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has("message_type")) {
            return;
        }
        if (!jsonObject.has("offset_timestamp")) {
            return;
        }
        String messageType = jsonObject.get("message_type").getAsString();
        int timestamp = jsonObject.get("offset_timestamp").getAsInt();

        this.signalCache.doSelector(messageType, timestamp, jsonObject);
    }

    public List<? extends JsonItem> getSignalsAt(int historyCount, int offsetTimestamp) {
        return queryCachedSignals(historyCount, offsetTimestamp, Integer.MAX_VALUE, false);
    }

    /**
     * Returns an empty list when no files are set. The clear flag sent to the cache starts as
     * persist and is forced true after a file switch. A failed load is only printed, and the
     * emptied cache is still queried.
     */
    public List<? extends JsonItem> queryCachedSignals(int historyCount, int offsetTimestamp, int expectSize, boolean persist) {
        if (files == null) {
            return Collections.emptyList();
        }

        int i = findFileIndex(offsetTimestamp);
        boolean needClear = persist;
        if (i >= 0 && i != currentFileIndex) {
            needClear = true;
            signalCache.clear();
            currentFileIndex = i;
            try {
                loadFile(files[currentFileIndex]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return signalCache.query(historyCount, offsetTimestamp, expectSize, needClear);
    }

    public void setCacheEnabled(boolean flag) {
        signalCache.setEnabled(flag);
    }

    /**
     * The empty branches fall through to return i. File 0 takes times up to its endOffset, the
     * last file takes times past its endOffset, and the others take times in the range from the
     * previous endOffset, exclusive, to their own, inclusive. E.g. endOffsets 100, 200, 300: 50
     * gives 0, 150 gives 1, 350 gives 2. Files not downloaded are skipped, and the result is -1
     * when none matches.
     */
    public final int findFileIndex(int timestamp) {
        for (int i = 0; i < files.length; i++) {
            FileDownloadItem fileItem = files[i];
            if (!fileItem.downloaded) {
                continue;
            }
            if (i == 0 && timestamp <= fileItem.endOffset) {

            } else if (i == files.length - 1 && timestamp > fileItem.endOffset) {

            } else if (timestamp <= fileItem.endOffset && timestamp > files[i - 1].endOffset) {

            } else {
                continue;
            }
            return i;
        }
        return -1;
    }

}
