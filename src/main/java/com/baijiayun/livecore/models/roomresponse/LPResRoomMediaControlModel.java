package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.google.gson.annotations.SerializedName;

/**
 * Turns a user's audio and video on or off: a speak-apply answer or a remote control. speak_state
 * 0 means the apply was agreed, 1 refused or withdrawn.
 */
public class LPResRoomMediaControlModel extends LPResRoomModel implements IMediaControlModel {
    @SerializedName("user")
    public LPUserModel user;
    @SerializedName("audio_on")
    public boolean audio_on;
    @SerializedName("video_on")
    public boolean video_on;
    @SerializedName("speak_state")
    public int speak_state;
    /**
     * Id of the user a remote control is meant for.
     */
    @SerializedName("send_to")
    public String sendTo;

    @Override
    public LPUserModel getUser() {
        return user;
    }

    @Override
    public boolean isApplyAgreed() {
        return speak_state == 0;
    }

    @Override
    public boolean isAudioOn() {
        return audio_on;
    }

    @Override
    public boolean isVideoOn() {
        return video_on;
    }
}
