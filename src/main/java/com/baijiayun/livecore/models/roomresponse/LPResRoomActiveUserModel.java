/*
 * Describes one user's media stream in a room. It is built either by Gson from JSON or by copying
 * an LPMediaModel, and getMediaModel converts it back. getMediaId and getRealMediaId derive stream
 * identifiers from userId and mediaId. getMediaSourceType classifies the stream by the last
 * character of the getMediaId result. Extra streams nest as further instances of this class in
 * extMedia. Gson skips the transient flags, which are set locally.
 */
package com.baijiayun.livecore.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LPResRoomActiveUserModel extends LPResRoomUserModel implements IMediaModel {
    /**
     * Nested streams of the same type. getMediaSourceType reads the first entry when this object
     * is a placeholder with userId "-1".
     */
    @SerializedName(value = "media_ext")
    public List<LPResRoomActiveUserModel> extMedia;
    @SerializedName(value = "video_on")
    public boolean videoOn;
    @SerializedName(value = "audio_on")
    public boolean audioOn;

    @SerializedName(value = "publish_index")
    public int publishIndex;
    @SerializedName(value = "publish_server")
    public LPIpAddress publishServer;
    @SerializedName(value = "link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName(value = "definitions")
    public ArrayList<LPConstants.VideoDefinition> videoDefinitions;
    @SerializedName(value = "media_id")
    public String mediaId;
    @SerializedName(value = "keep_alive")
    public boolean keepAlive;
    @SerializedName(value = "video_resolution")
    public LPMediaResolutionModel videoResolution;

    @SerializedName(value = "is_screen_sharing")
    public int isScreenSharing;
    public boolean isMixedStream; // 是否是混流模式
    /**
     * Transient, so Gson neither reads nor writes this field, and neither does screenShareFlag;
     * both keep only local state.
     */
    public transient boolean isWarmingUpVideo;
    public transient boolean screenShareFlag;
    /**
     * Copied by setMedia and getMediaModel but not by the LPMediaModel constructor, which leaves
     * it at 0.
     */
    public int skipRelease;

    /**
     * Copies the user and the stream fields. mediaId, keepAlive and isScreenSharing are not
     * touched, so they keep whatever values they held before.
     */
    public void setMedia(LPMediaModel mediaModel) {
        super.setUser(mediaModel.user);
        this.videoOn = mediaModel.videoOn;
        this.audioOn = mediaModel.audioOn;
        this.publishIndex = mediaModel.publishIndex;
        this.publishServer = mediaModel.publishServer;
        this.linkType = mediaModel.link_type;
        this.videoDefinitions = mediaModel.videoDefinitions;
        this.skipRelease = mediaModel.skipRelease;
    }

    /**
     * Returns userId when mediaId is empty and mediaId when the two are equal. Otherwise both are
     * parsed as ints. For userId "1000" and mediaId "1002", mediaId is larger, so the result is
     * "1000_2". For mediaId "5", it is not larger, so the result is "1000_5". If either parse
     * fails, mediaIdInt becomes Integer.MAX_VALUE and userIdInt stays 0, which gives
     * "1000_2147483647".
     */
    @Override
    public String getMediaId() {
        if (TextUtils.isEmpty(mediaId)) {
            return userId;
        }
        if (mediaId.equals(userId)) {
            return mediaId;
        }
        // mediaIdInt needs no initializer because either the try block or the catch block assigns
        // it.
        int mediaIdInt;
        int userIdInt = 0;
        try {
            mediaIdInt = Integer.parseInt(mediaId);
            userIdInt = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            mediaIdInt = Integer.MAX_VALUE;
            e.printStackTrace();
        }
        if (mediaIdInt > userIdInt) {
            return userId + "_" + (mediaIdInt - userIdInt);
        } else {
            return userId + "_" + mediaId;
        }
    }

    /**
     * The returned model's user is this very object, not a copy. This method also carries mediaId,
     * keepAlive and isScreenSharing, which the LPMediaModel constructor does not bring in.
     */
    public LPMediaModel getMediaModel() {
        LPMediaModel media = new LPMediaModel();
        media.user = this;
        media.videoOn = this.videoOn;
        media.audioOn = this.audioOn;
        media.link_type = this.linkType;
        media.publishIndex = this.publishIndex;
        media.publishServer = this.publishServer;
        media.isScreenSharing = this.isScreenSharing;
        media.skipRelease = this.skipRelease;
        media.videoDefinitions = this.videoDefinitions;
        media.mediaId = this.mediaId;
        media.keepAlive = this.keepAlive;
        return media;
    }

    public LPResRoomActiveUserModel() {
    }

    /**
     * Copies fewer fields than setMedia, so skipRelease, mediaId and keepAlive stay at their
     * defaults.
     */
    public LPResRoomActiveUserModel(LPMediaModel mediaModel) {
        super.setUser(mediaModel.user);
        this.videoOn = mediaModel.videoOn;
        this.audioOn = mediaModel.audioOn;
        this.publishIndex = mediaModel.publishIndex;
        this.publishServer = mediaModel.publishServer;
        this.linkType = mediaModel.link_type;
        this.videoDefinitions = mediaModel.videoDefinitions;
    }

    /**
     * When there is no mediaId and userId is "-1", the answer comes from the first extra stream.
     * If there are no extra streams, the normal rule applies. An id without "_" counts as
     * MainCamera. Otherwise only the final character matters: "1000_2" gives MainScreenShare,
     * "1000_12" also ends in 2 and gives MainScreenShare, and digits 6 to 9 fall back to
     * MainCamera.
     */
    @Override
    public LPConstants.MediaSourceType getMediaSourceType() {
        if (TextUtils.isEmpty(mediaId) && "-1".equals(userId)) {
            // 无 mediaId 且 userId 为 -1 时，返回第一个额外流的类型
            if (extMedia != null && extMedia.size() > 0) {
                return extMedia.get(0).getMediaSourceType();
            }
        }
        // This local variable shadows the field and holds the derived id built by getMediaId, not
        // the raw mediaId.
        String mediaId = getMediaId();
        if (TextUtils.isEmpty(mediaId) || !mediaId.contains("_")) {
            return LPConstants.MediaSourceType.MainCamera;
        }
        String character = mediaId.substring(mediaId.length() - 1);
        switch (character) {
            case "0":
                return LPConstants.MediaSourceType.MainCamera;
            case "1":
                return LPConstants.MediaSourceType.ExtCamera;
            case "2":
                return LPConstants.MediaSourceType.MainScreenShare;
            case "3":
                return LPConstants.MediaSourceType.ExtScreenShare;
            case "4":
                return LPConstants.MediaSourceType.Media;
            case "5":
                return LPConstants.MediaSourceType.ExtMedia;
            default:
                return LPConstants.MediaSourceType.MainCamera;
        }
    }

    @Override
    public boolean hasExtraStreams() {
        return extMedia != null && extMedia.size() > 0;
    }

    @Override
    public List<? extends IMediaModel> getExtraStreams() {
        return extMedia;
    }

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    /**
     * Swaps the last character of userId for the offset or for mediaId. For userId "1000" and
     * mediaId "1002", the result is "100" + "2" = "1002". For mediaId "3", it is "1003". When
     * parsing fails, the ints that were not parsed stay 0, so the else branch appends the raw
     * mediaId.
     */
    @Override
    public String getRealMediaId() {
        if (TextUtils.isEmpty(mediaId)) {
            return userId;
        }
        if (mediaId.equals(userId)) {
            return mediaId;
        }
        int mediaIdInt = 0;
        int userIdInt = 0;
        try {
            userIdInt = Integer.parseInt(userId);
            mediaIdInt = Integer.parseInt(mediaId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (mediaIdInt > userIdInt) {
            return userId.substring(0, userId.length() - 1) + (mediaIdInt - userIdInt);
        } else {
            return userId.substring(0, userId.length() - 1) + mediaId;
        }
    }

    @Override
    public List<LPConstants.VideoDefinition> getVideoDefinitions() {
        // Returns a new empty list when the field is null, so callers can iterate safely. Adding
        // to that list does not change the field.
        return videoDefinitions == null ? new ArrayList<LPConstants.VideoDefinition>() : videoDefinitions;
    }

    @Override
    public String toString() {
        return "LPResRoomActiveUserModel{" +
                "videoOn=" + videoOn +
                ", audioOn=" + audioOn +
                ", mediaId='" + mediaId + '\'' +
                ", userId='" + userId + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", endType=" + endType +
                '}';
    }

    @Override
    public boolean isKeepAlive() {
        return keepAlive;
    }

    @Override
    public int skipRelease() {
        return skipRelease;
    }

    @Override
    public boolean isHandUp() {
        // Always false for this type.
        return false;
    }

    /**
     * Reports the locally set screenShareFlag, not the isScreenSharing value that Gson reads from
     * JSON.
     */
    @Override
    public boolean isScreenShare() {
        return screenShareFlag;
    }

    @Override
    public void setScreenShareFlag(boolean isScreenShare) {
        this.screenShareFlag = isScreenShare;
    }

    @Override
    public boolean isMixedStream() {
        return isMixedStream;
    }

    @Override
    public boolean isWarmingUpVideo() {
        return isWarmingUpVideo;
    }

    @Override
    public int getOriginalVideoWidth() {
        // 0 means no resolution was received, which also applies to the height below.
        return videoResolution == null ? 0 : videoResolution.width;
    }

    @Override
    public int getOriginalVideoHeight() {
        return videoResolution == null ? 0 : videoResolution.height;
    }
}
