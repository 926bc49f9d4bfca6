/*
 * Describes one user's media stream as sent in room messages and exposes it through IMediaModel.
 * getMediaId and getRealMediaId derive stream ids by comparing mediaId with the user's userId.
 * getMediaSourceType classifies the stream by the derived id through LPMediaIdUtils. This model
 * never reports extra streams, warming up or mixed streams. Optional fields fall back to an empty
 * list or 0 when absent.
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LPMediaModel extends LPResRoomModel implements IMediaModel {
    public LPUserModel user;
    @SerializedName("has_low_stream")
    public int hasLowStream;
    @SerializedName("video_on")
    public boolean videoOn;
    @SerializedName("audio_on")
    public boolean audioOn;
    @SerializedName("keep_alive")
    public boolean keepAlive;
    @SerializedName("media_id")
    public String mediaId;
    @SerializedName("publish_server")
    public LPIpAddress publishServer;
    @SerializedName("link_type")
    public LPConstants.LPLinkType link_type;
    @SerializedName("publish_index")
    public int publishIndex;

    /**
     * Set locally, not from messages, since transient fields are skipped by Gson.
     */
    public transient boolean screenShareFlag;
    public transient boolean isHandUp;

    @SerializedName("skip_release")
    public int skipRelease;

    @SerializedName("is_screen_sharing")
    public int isScreenSharing;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    /**
     * Starts at 1, and a value in the message overwrites it.
     */
    @SerializedName("support_mute_stream")
    public int supportMuteStream = 1;

    @SerializedName("video_resolution")
    public LPMediaResolutionModel videoResolution;

    @SerializedName("definitions")
    public ArrayList<LPConstants.VideoDefinition> videoDefinitions;

    /**
     * user must be set, because every branch reads user.userId.
     */
    @Override
    public String getMediaId() {
        if (TextUtils.isEmpty(mediaId)) {
            return user.userId;
        } else if (mediaId.equals(user.userId)) {
            return mediaId;
        } else {
            // mid defaults high so an unparsable mediaId still falls into the "greater" branch:
            // parsing stops at mediaId, uid stays 0, giving userId + "_2147483647".
            int mid = Integer.MAX_VALUE;
            int uid = 0;
            try {
                mid = Integer.parseInt(mediaId);
                uid = Integer.parseInt(user.userId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Example: userId "100", mediaId "102" gives "100_2"; mediaId "50" gives "100_50".
            if (mid > uid) {
                return user.userId + "_" + (mid - uid);
            } else {
                return user.userId + "_" + mediaId;
            }
        }
    }

    @Override
    public String getRealMediaId() {
        if (TextUtils.isEmpty(mediaId)) {
            return user.userId;
        } else if (mediaId.equals(user.userId)) {
            return mediaId;
        } else {
            // Here mid defaults to 0, and userId is parsed first, so if either parse fails the
            // comparison usually falls to the else branch and appends the raw mediaId.
            int mid = 0;
            int uid = 0;
            try {
                uid = Integer.parseInt(user.userId);
                mid = Integer.parseInt(mediaId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Drops userId's last character and appends a suffix: userId "100", mediaId "102"
            // gives "10" + "2" = "102"; mediaId "50" gives "10" + "50" = "1050".
            if (mid > uid) {
                return user.userId.substring(0, user.userId.length() - 1) + (mid - uid);
            } else {
                return user.userId.substring(0, user.userId.length() - 1) + mediaId;
            }
        }
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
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
    public IUserModel getUser() {
        return user;
    }

    @Override
    public boolean isKeepAlive() {
        return keepAlive;
    }

    @Override
    public List<? extends IMediaModel> getExtraStreams() {
        // No extra streams: this returns null and hasExtraStreams returns false.
        return null;
    }

    @Override
    public List<LPConstants.VideoDefinition> getVideoDefinitions() {
        // When no definitions arrived, callers get a new empty list, so changes to it do not reach
        // the model.
        return videoDefinitions == null ? new ArrayList<>() : videoDefinitions;
    }

    @Override
    public boolean isScreenShare() {
        return screenShareFlag;
    }

    @Override
    public void setScreenShareFlag(boolean screenShareFlag) {
        this.screenShareFlag = screenShareFlag;
    }

    @Override
    public boolean hasExtraStreams() {
        return false;
    }


    @Override
    public LPConstants.MediaSourceType getMediaSourceType() {
        // Classifies by the derived id from getMediaId, not by the raw mediaId.
        return LPMediaIdUtils.getMediaSourceType(getMediaId());
    }

    @Override
    public boolean isHandUp() {
        return isHandUp;
    }

    @Override
    public int skipRelease() {
        return skipRelease;
    }

    @Override
    public int getOriginalVideoWidth() {
        // 0 means the original resolution is unknown.
        return videoResolution == null ? 0 : videoResolution.width;
    }

    @Override
    public int getOriginalVideoHeight() {
        return videoResolution == null ? 0 : videoResolution.height;
    }

    public void setVideoResolution(LPMediaResolutionModel resolution){
        this.videoResolution = resolution;
    }

    @Override
    public String toString() {
        return "LPMediaModel{" +
                "mediaId=" + mediaId +
                ", videoOn=" + videoOn +
                ", audioOn=" + audioOn +
                ", user=" + user +
                '}';
    }

    @Override
    public boolean isWarmingUpVideo() {
        return false;
    }

    @Override
    public boolean isMixedStream() {
        return false;
    }
}
