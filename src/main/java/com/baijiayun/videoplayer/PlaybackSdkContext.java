/*
 * Playback-side LPSDKContext that holds the Android Context and SAEngine. It lazily creates one
 * shared RoomServerImpl, two placeholder users and a GlobalViewModel, and caches cloud video items
 * keyed by file id. The chat and room servers are the same RoomServerImpl instance, created by
 * whichever getter is called first. Cloud videos stored through addCloudVideoInfo are turned into
 * a single-definition VideoItem when they are looked up. onDestroy disposes the view model and
 * drops the Context; a later getGlobalVM call creates a fresh view model.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import com.baijiayun.playback.bean.models.LPUserModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.mockserver.ChatServer;
import com.baijiayun.playback.mockserver.RoomServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.SectionItem;
import com.baijiayun.videoplayer.bean.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaybackSdkContext implements LPSDKContext {
    public Context context;
    public SAEngine saEngine;
    public RoomServerImpl roomServer;

    public LPUserModel currentUser;
    public LPUserModel teacherUser;

    public GlobalViewModel globalViewModel;

    public OnLiveRoomListener roomListener;

    public Map<String, CloudVideoItem> cloudVideoItems;

    public PlaybackSdkContext(Context context, SAEngine saEngine) {
        this.context = context;
        this.saEngine = saEngine;
        globalViewModel = new GlobalViewModel(this);
    }

    /**
     * Builds a VideoItem with one definition, "low", whose stream uses the cloud video's url array
     * as its CDN list. Only playInfo.low is set here, so it is the stream that CdnInfoResolver
     * finds for SD.
     */
    public final VideoItem toVideoItem(CloudVideoItem videoInfo) {
        if (videoInfo == null) {
            return null;
        }
        VideoItem videoItem = new VideoItem();
        // The nested videoInfo must be non-null; the null check above covers only the outer
        // object.
        videoItem.initPicture = videoInfo.videoInfo.cover;
        videoItem.audioUrl = videoInfo.videoInfo.mp3;
        videoItem.audioSize = videoInfo.videoInfo.mp3Size;
        videoItem.definition = new ArrayList<>();
        videoItem.videoInfo = new SectionItem();
        videoItem.vodDefaultDefinition = "low";
        VideoItem.DefinitionItem definitionItem = new VideoItem.DefinitionItem();
        definitionItem.type = "low";
        definitionItem.name = "标清";
        videoItem.definition.add(definitionItem);
        PlayItem playItem = new PlayItem();
        playItem.cdnList = videoInfo.videoInfo.urls;
        playItem.definition = "标清";
        VideoItem.PlayInfo playInfo = new VideoItem.PlayInfo();
        playInfo.low = playItem;
        videoItem.playInfo = playInfo;
        return videoItem;
    }

    @Override
    public String getVersion() {
        return "3.23.3";
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setRoomListener(OnLiveRoomListener listener) {
        roomListener = listener;
    }

    @Override
    public OnLiveRoomListener getRoomListener() {
        return roomListener;
    }

    @Override
    public LPUserModel getCurrentUser() {
        // Created on the first call and reused afterwards. The id is Integer.MIN_VALUE as a
        // string, "-2147483648", and the state is Invisible.
        if (currentUser == null) {
            currentUser = new LPUserModel();
            currentUser.endType = PBConstants.LPEndType.Android;
            currentUser.type = PBConstants.LPUserType.Assistant;
            currentUser.userId = String.valueOf(Integer.MIN_VALUE);
            currentUser.status = PBConstants.LPUserState.Invisible;
        }
        return currentUser;
    }

    @Override
    public boolean isTeacherOrAssistant() {
        return false;
    }

    @Override
    public LPUserModel getTeacherUser() {
        if (teacherUser == null) {
            teacherUser = new LPUserModel();
            teacherUser.endType = PBConstants.LPEndType.Android;
            teacherUser.type = PBConstants.LPUserType.Teacher;
            teacherUser.name = "老师";
            // The teacher id "-2147483647" is one above the current user's id, so the two
            // placeholder users never share an id.
            teacherUser.userId = String.valueOf(-2147483647);
            teacherUser.status = PBConstants.LPUserState.Online;
        }
        return teacherUser;
    }

    @Override
    public ChatServer getChatServer() {
        // Shared with getRoomServer: whichever getter runs first creates the single RoomServerImpl
        // that both return.
        if (roomServer == null) {
            roomServer = new RoomServerImpl(saEngine);
        }
        return roomServer;
    }

    @Override
    public SAEngine getSAEngine() {
        return saEngine;
    }

    @Override
    public RoomServer getRoomServer() {
        if (roomServer == null) {
            roomServer = new RoomServerImpl(saEngine);
        }
        return roomServer;
    }

    @Override
    public GlobalViewModel getGlobalVM() {
        if (globalViewModel == null) {
            globalViewModel = new GlobalViewModel(this);
        }
        return globalViewModel;
    }

    @Override
    public void onDestroy() {
        // After this, getGlobalVM builds a new view model, but getContext returns null until
        // context is assigned again.
        if (globalViewModel != null) {
            globalViewModel.dispose();
            globalViewModel = null;
        }
        context = null;
    }


    @Override
    public VideoItem getCloudVideoInfo(String fileId) {
        // No cloud video has been added yet, so every lookup misses.
        if (cloudVideoItems == null) {
            return null;
        }

        CloudVideoItem vi = cloudVideoItems.get(fileId);
        if (vi == null) {
            return null;
        }
        // Each lookup builds a new VideoItem, so changes to fields of the returned item are not
        // stored in the cache.
        return toVideoItem(vi);

    }

    @Override
    public void addCloudVideoInfo(CloudVideoItem videoItem) {
        if (cloudVideoItems == null) {
            cloudVideoItems = new HashMap<>();
        }
        // Items are keyed by fid, so adding another item with the same fid replaces the earlier
        // one. A null item or a null nested videoInfo throws NullPointerException.
        cloudVideoItems.put(videoItem.videoInfo.fid, videoItem);

    }
}
