/*
 * Prepares a room's signal data for offline playback. The constructor chooses an output directory
 * named from roomId plus the positive bpdId and bpdIndex values. loadRoomData either reuses files
 * already extracted there or un-tars the signal file into it. It then builds a PBRoomData of local
 * files (all, command, user, expression, chat parts and png or jpg images) and sends it to the
 * emitter, or sends an LPError when there are no entries. findEntry and findChatFiles search the
 * entries list by suffix and file name.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.PBRoomImpl;
import com.baijiayun.playback.util.FileUtils;
import com.baijiayun.playback.util.PBUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.reactivex.ObservableEmitter;

public class SignalUnpacker {
    public File outDir;
    public File signalFile;
    public List<String> entries;
    public long roomId;
    public PBRoomImpl.OfflineEntry offlineEntry;


    /**
     * @param outDir 文件解压目录
     */
    public SignalUnpacker(String signalFilePath,
                          File outDir,
                          long roomId,
                          long bpdId,
                          int bpdIndex, PBRoomImpl.OfflineEntry offlineEntry) {
        this.signalFile = new File(signalFilePath);
        String dirName = String.valueOf(roomId);
        // For example, roomId 123, bpdId 45 and bpdIndex 0 give the folder "123_45".
        if (bpdId > 0) dirName += "_" + bpdId;
        if (bpdIndex > 0) dirName += "_" + bpdIndex;
        this.outDir = new File(outDir, dirName);
        this.roomId = roomId;
        this.offlineEntry = offlineEntry;

        PlaybackLogReporter.getInstance().logError(
                "signalFilePath(待解压信令路径):" + signalFilePath + ", outDir(待解压目录):" + this.outDir.getAbsolutePath());
    }


    /**
     * 加载解压文件
     */
    public void loadRoomData(ObservableEmitter<? super PBRoomData> emitter) {
        // Reuse needs both outDir and its roomId subfolder to be non-empty; then outDir is
        // narrowed to that subfolder, and entries are its direct child names.
        boolean signalDirExist = outDir.exists() && outDir.listFiles().length > 0;
        if (signalDirExist) {
            File roomIdDir = new File(outDir, String.valueOf(roomId));
            if (roomIdDir.exists() && roomIdDir.listFiles().length > 0) {
                signalDirExist = true;
            } else {
                signalDirExist = false;
            }
        }
        if (signalDirExist) {
            outDir = new File(outDir, String.valueOf(roomId));
            entries = new ArrayList<>(Arrays.asList(outDir.list()));
            PlaybackLogReporter.getInstance().logError("isSignalDirExist true。 mOutDir.size=" + outDir.list().length);
        } else {
            try {
                entries = PBUtils.unTar(signalFile, outDir.getAbsolutePath());
            } catch (IOException e) {
                PlaybackLogReporter.getInstance().logInfo("解压报错:" + e.getMessage());
                e.printStackTrace();
                // A failed extraction leaves entries null, which leads to the LPError below.
                entries = null;
            }
        }

        if (offlineEntry != null) {
            // The size is recorded even when extraction failed.
            offlineEntry.signalSize = FileUtils.sizeOfDirectory(outDir);
        }

        PBRoomData roomData = new PBRoomData();
        roomData.signal = new PBRoomData.PBSignal();
        roomData.signal.expression = new PBRoomData.FileUrl();
        roomData.signal.expressionDir = new PBRoomData.FileUrl();
        // Safe to run before the entries check because findChatFiles returns an empty array for
        // null entries.
        File[] chatFiles = findChatFiles();
        if (chatFiles.length > 0) {
            roomData.signal.chat = new PBRoomData.FileUrl[chatFiles.length];
            for (int i = 0; i < roomData.signal.chat.length; i++) {
                roomData.signal.chat[i] = new PBRoomData.FileUrl();
                roomData.signal.chat[i].localFile = chatFiles[i];
                roomData.signal.chat[i].name = "chat_" + i + ".json";
            }
        }

        roomData.pptFiles = new HashMap<>();

        // On this path the emitter gets onError and never onNext.
        if (this.entries == null || this.entries.size() == 0) {
            PlaybackLogReporter.getInstance().logInfo("数据文件解压失败，请检查文件完整性");
            emitter.onError(new LPError(1, "数据文件解压失败，请检查文件完整性"));
            return;
        }

        String allEntry = this.findEntry("all.json");
        if (!TextUtils.isEmpty(allEntry)) {
            roomData.signal.all = new PBRoomData.FileUrl();
            roomData.signal.all.localFile = new File(outDir, allEntry);
        }
        String commandEntry = findEntry("command.json");
        if (!TextUtils.isEmpty(commandEntry)) {
            roomData.signal.command = new PBRoomData.FileUrl();
            roomData.signal.command.localFile = new File(outDir, commandEntry);
        }
        String userEntry = findEntry("user.json");
        if (!TextUtils.isEmpty(userEntry)) {
            roomData.signal.user = new PBRoomData.FileUrl();
            roomData.signal.user.localFile = new File(outDir, userEntry);
        }
        String expressionEntry = findEntry("expression.json");
        if (TextUtils.isEmpty(expressionEntry)) {
            roomData.signal.expression.localFile = null;
        } else {
            roomData.signal.expression.localFile = new File(outDir, expressionEntry);
        }
        // The suffix is "expression" for reused files and "expression" plus the separator for
        // un-tarred entries.
        String expressionDirEntry = findEntry("expression" + (signalDirExist ? "" : File.separator));
        if (TextUtils.isEmpty(expressionDirEntry)) {
            roomData.signal.expressionDir.localFile = null;
        } else {
            roomData.signal.expressionDir.localFile = new File(outDir, expressionDirEntry);
        }

        File f;
        for (String entry : this.entries) {
            // Images are keyed by file name, so same-named images in different folders overwrite
            // each other and the last one wins; paths containing "expression" are skipped.
            if ((entry.endsWith(".png") || entry.endsWith(".jpg")) && !entry.contains("expression")) {
                f = new File(outDir, entry);
                roomData.pptFiles.put(f.getName(), f.getAbsolutePath());
            }
        }
        emitter.onNext(roomData);
    }

    /**
     * Returns the first entry in list order that ends with the suffix, or "" when none does;
     * callers test the result with isEmpty. Entries must be non-null.
     */
    public final String findEntry(String suffix) {
        for (String entry : this.entries) {
            if (entry.endsWith(suffix)) {
                return entry;
            }
        }
        return "";
    }

    /**
     * Takes the highest number N among .json entries named chat_N and the folder of the first such
     * entry. It returns files chat_0 through chat_N in that folder under outDir, whether or not
     * each exists. For example, a/chat_0.json and a/chat_2.json give three files. With no chat
     * entries the result is empty, and a non-numeric N makes parseInt throw.
     */
    public final File[] findChatFiles() {
        if (entries == null) {
            return new File[0];
        }
        int chatMaxIndex = -1;
        String chatPathTemp = "";
        for (String entry : entries) {
            if (entry.endsWith(".json")) {
                String[] split = entry.split(File.separator);
                if (split.length > 0 && split[split.length - 1].startsWith("chat_")) {
                    int index = Integer.parseInt(split[split.length - 1].substring(5).split(".json")[0]);
                    if (TextUtils.isEmpty(chatPathTemp)) {
                        chatPathTemp = entry;
                    }
                    chatMaxIndex = Math.max(chatMaxIndex, index);
                }
            }
        }

        String[] split = chatPathTemp.split(File.separator);
        StringBuilder baseChatPath = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            baseChatPath.append(File.separator).append(split[i]);
        }
        baseChatPath.append(File.separator);
        File[] chatFiles = new File[chatMaxIndex + 1];
        for (int i = 0; i < chatFiles.length; i++) {
            chatFiles[i] = new File(outDir, baseChatPath.toString() + "chat_" + i + ".json");
        }

        return chatFiles;
    }
}
