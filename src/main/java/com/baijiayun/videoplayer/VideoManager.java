package com.baijiayun.videoplayer;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.SectionItem;
import com.baijiayun.videoplayer.bean.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video a player has set up, online (a video item and its CDN addresses) or local (a
 * downloaded file), and the definition chosen for it.
 */
public class VideoManager {
    public VideoItem videoItem;
    public DownloadModel downloadModel;
    public VideoDefinition selectedDefinition;
    public List<VideoDefinition> preferredDefinitions = new ArrayList<>(Arrays.asList(
            VideoDefinition.HD, VideoDefinition.SD, VideoDefinition.SHD, VideoDefinition._720P,
            VideoDefinition._1080P, VideoDefinition.Audio));

    /**
     * Selects the first preferred definition the video has.
     */
    public void setupOnline(VideoItem videoItem) {
        this.videoItem = videoItem;
        downloadModel = null;
        selectedDefinition = null;
        for (VideoDefinition definition : preferredDefinitions) {
            if (hasDefinition(definition)) {
                selectedDefinition = definition;
                break;
            }
        }
    }

    /**
     * A downloaded video plays from its file, in the definition it was downloaded in.
     */
    public void setupLocal(DownloadModel model) {
        downloadModel = model;
        selectedDefinition = model.definition;
        videoItem = new VideoItem();
        videoItem.videoId = model.videoId;
        videoItem.guid = model.guid;
        videoItem.duration = (int) model.videoDuration;
        videoItem.videoInfo = new SectionItem();
        videoItem.videoInfo.videoId = model.videoId;
        videoItem.videoInfo.partnerId = model.partnerId;
        videoItem.videoInfo.title = model.videoName;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public boolean isOnlineVideo() {
        return downloadModel == null;
    }

    public boolean hasDefinition(VideoDefinition definition) {
        return videoItem != null && CdnInfoResolver.isDefinitionAvailable(videoItem, definition);
    }

    public VideoDefinition getSelectedDefinition() {
        return selectedDefinition;
    }

    public void changeSelectedDefinition(VideoDefinition definition) {
        selectedDefinition = definition;
    }

    public void setPreferredDefinitions(Iterable<VideoDefinition> definitions) {
        preferredDefinitions.clear();
        for (VideoDefinition definition : definitions) {
            preferredDefinitions.add(definition);
        }
    }

    /**
     * The play item of the selected definition; a local video's is the one it was downloaded with.
     */
    public PlayItem getPlayItem() {
        if (!isOnlineVideo()) {
            return downloadModel.playItem;
        }
        if (videoItem == null || videoItem.playInfo == null || selectedDefinition == null) {
            return null;
        }
        VideoItem.PlayInfo playInfo = videoItem.playInfo;
        switch (selectedDefinition) {
            case SD:
                return playInfo.low;
            case SHD:
                return playInfo.superHD;
            case _720P:
                return playInfo._720p;
            case _1080P:
                return playInfo._1080p;
            case Audio:
                return playInfo.audio;
            default:
                return playInfo.high;
        }
    }

    /**
     * The address to play: the file of a local video, else the CDN entry at cdnIndex; null when
     * there is none.
     */
    public String getPlayUrl(int cdnIndex) {
        if (!isOnlineVideo()) {
            return new File(downloadModel.targetFolder, downloadModel.targetName).getAbsolutePath();
        }
        PlayItem playItem = getPlayItem();
        if (playItem == null || playItem.cdnList == null || cdnIndex >= playItem.cdnList.length) {
            return null;
        }
        return playItem.cdnList[cdnIndex].url;
    }

    public String getCdn(int cdnIndex) {
        PlayItem playItem = getPlayItem();
        if (!isOnlineVideo() || playItem == null || playItem.cdnList == null || cdnIndex >= playItem.cdnList.length) {
            return "";
        }
        return playItem.cdnList[cdnIndex].cdn;
    }
}
