/*
 * Prepares the signal files of a playback room and hands them to the signal engine. loadRoomData
 * only stores the room data and returns an Observable; the engine is loaded on each subscription,
 * which then emits that room data. processSignals picks the main signal file, decides whether user
 * signals are on, and builds the chat file list, falling back to the main file where needed.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.signalanalysisengine.SAEngine;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RoomDataLoader {
    public SAEngine signalEngine;
    public PBRoomData roomData;

    public RoomDataLoader(SAEngine signalEngine) {
        this.signalEngine = signalEngine;
    }

    public Observable<PBRoomData> loadRoomData(PBRoomData roomData) {
        this.roomData = roomData;
        // The field is read at subscription, not now, so another loadRoomData call before
        // subscribing changes what gets loaded.
        return Observable.create(this::emitRoomData);
    }

    private void emitRoomData(ObservableEmitter<PBRoomData> observableEmitter) throws Exception {
        processSignals();
        observableEmitter.onNext(roomData);
    }

    public final void processSignals() {
        PBRoomData.PBSignal signal = roomData.signal;
        PBRoomData.FileUrl allFileUrl = signal.all;
        DownloadModel videoDownloadModel = roomData.videoDownloadModel;
        //已下载视频的版本满足条件且videoId不超过阈值时，按信令单文件处理
        boolean forceSingleFile = (videoDownloadModel != null && ((videoDownloadModel.version > 0 || videoDownloadModel.version == -1) && videoDownloadModel.videoId <= 67240300L));
        // Unless forced to a single file, a command file with a local copy replaces signal.all as
        // the main file.
        if (!forceSingleFile && signal.command != null && signal.command.localFile != null) {
            allFileUrl = signal.command;
        }
        String playbackFeatureTabs = roomData.partnerConfig == null ? "" : roomData.partnerConfig.playbackFeatureTabs;
        // An empty tab setting enables user signals, while a non-empty one must contain "user";
        // this has to run before the isUserSignalEnabled check below.
        signalEngine.setUserSignalEnabled(TextUtils.isEmpty(playbackFeatureTabs) || playbackFeatureTabs.contains("user"));
        PBRoomData.FileUrl user = roomData.signal.user != null && BJYPlayerSDK.enablePlaybackUserSignal && signalEngine.isUserSignalEnabled() ? roomData.signal.user : null;
        File userLocalFile = user == null ? null : user.localFile;
        // A non-empty tab setting without "chat" loads no chat files.
        if (!TextUtils.isEmpty(playbackFeatureTabs) && !playbackFeatureTabs.contains("chat")) {
            //若聊天回放标签未勾选
            signalEngine.loadSignalFiles(allFileUrl.localFile, userLocalFile, null);
        } else {
            FileDownloadItem[] chatFiles = null;
            if (roomData.signal.chat != null && !forceSingleFile) {
                chatFiles = new FileDownloadItem[roomData.signal.chat.length];
                for (int i = 0; i < roomData.signal.chat.length; i++) {
                    // Each per-part chat item passes Integer.MIN_VALUE for both numeric arguments
                    // and keeps its url.
                    FileDownloadItem chatInfo = new FileDownloadItem(Integer.MIN_VALUE, Integer.MIN_VALUE, roomData.signal.chat[i].localFile);
                    chatInfo.url  = roomData.signal.chat[i].url;
                    chatFiles[i] = chatInfo;
                }
            } else {
                chatFiles = new FileDownloadItem[1];
                FileDownloadItem chatInfo = new FileDownloadItem();
                // This fallback reads signal.all, not allFileUrl, even when a command file was
                // chosen above, and marks the start time as -1.
                chatInfo.localFile  = roomData.signal.all.localFile;
                chatInfo.startTime = -1;
                chatFiles[0] = chatInfo;
            }
            signalEngine.loadSignalFiles(allFileUrl.localFile, userLocalFile, chatFiles);
        }
    }
}
