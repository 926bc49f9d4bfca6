package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Map;

/**
 * A user in the room, as the room and chat servers send it. Two models are equal when their user
 * ids are, so a model holding only the id finds and removes the full one in sets and lists.
 */
public class LPUserModel extends LPDataModel implements IUserModel {
    @SerializedName("id")
    public String userId;
    @SerializedName("number")
    public String number;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("type")
    public LPConstants.LPUserType type;
    @SerializedName("end_type")
    public LPConstants.LPEndType endType;
    @SerializedName("group")
    public int groupId;
    @SerializedName("status")
    public LPConstants.LPUserState status;
    @SerializedName("audio_state")
    public LPConstants.MediaState audioState;
    @SerializedName("video_state")
    public LPConstants.MediaState videoState;
    @SerializedName("camera_cover")
    public String cameraCover;
    @SerializedName("video_fit")
    public int videoFit;
    @SerializedName("custom_str")
    public String customStr;
    @SerializedName("ext_info")
    public String extraInfo;
    @SerializedName("session")
    public String session;
    // number of the user whose camera this user (a phone used as camera) replaces
    @SerializedName("replace_user_number")
    public String replaceUserNumber;
    // number of the user that replaces this user's camera
    @SerializedName("user_number_replace_me")
    public String userNumberReplaceMe;
    @SerializedName("is_audition")
    public boolean isAudition;
    @SerializedName("audition_duration")
    public long audition_duration;
    @SerializedName("join_time")
    public Date joinTime;
    @SerializedName("webrtc_info")
    public Map<String, Object> webRTCInfo;
    @SerializedName("ip")
    public String ip;

    public transient LPResRoomGroupInfoModel.GroupItem groupItem;

    public LPUserModel() {
    }

    public LPUserModel(String userId) {
        this.userId = userId;
    }

    /**
     * Copies the common user fields; an LPUserModel is copied with its media states and cover.
     */
    public static LPUserModel newLPUserModel(IUserModel user) {
        if (user == null) {
            return null;
        }
        LPUserModel model = new LPUserModel(user.getUserId());
        model.number = user.getNumber();
        model.name = user.getName();
        model.avatar = user.getAvatar();
        model.type = user.getType();
        model.endType = user.getEndType();
        model.groupId = user.getGroup();
        model.replaceUserNumber = user.getReplaceNumber();
        if (user instanceof LPUserModel) {
            LPUserModel other = (LPUserModel) user;
            model.status = other.status;
            model.audioState = other.audioState;
            model.videoState = other.videoState;
            model.cameraCover = other.cameraCover;
            model.videoFit = other.videoFit;
        }
        return model;
    }

    /**
     * The user itself; subclasses that also act as media or messages return it as their user.
     */
    public LPUserModel getUser() {
        return this;
    }

    /**
     * Copies every field of the given user into this one. A null user leaves it unchanged.
     */
    public void setUser(LPUserModel user) {
        if (user == null) {
            return;
        }
        this.userId = user.userId;
        this.number = user.number;
        this.name = user.name;
        this.avatar = user.avatar;
        this.type = user.type;
        this.endType = user.endType;
        this.groupId = user.groupId;
        this.status = user.status;
        this.audioState = user.audioState;
        this.videoState = user.videoState;
        this.cameraCover = user.cameraCover;
        this.videoFit = user.videoFit;
        this.customStr = user.customStr;
        this.extraInfo = user.extraInfo;
        this.session = user.session;
        this.replaceUserNumber = user.replaceUserNumber;
        this.userNumberReplaceMe = user.userNumberReplaceMe;
        this.isAudition = user.isAudition;
        this.audition_duration = user.audition_duration;
        this.joinTime = user.joinTime;
        this.webRTCInfo = user.webRTCInfo;
        this.ip = user.ip;
        this.groupItem = user.groupItem;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type;
    }

    @Override
    public LPConstants.LPEndType getEndType() {
        return endType;
    }

    @Override
    public int getGroup() {
        return groupId;
    }

    @Override
    public String getReplaceNumber() {
        return replaceUserNumber;
    }

    /**
     * True when this user is a camera device standing in for the given user.
     */
    @Override
    public boolean canReplaceOtherUser(IUserModel user) {
        return user != null && !TextUtils.isEmpty(replaceUserNumber)
                && replaceUserNumber.equals(user.getNumber());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LPUserModel)) return false;
        LPUserModel other = (LPUserModel) obj;
        return userId == null ? other.userId == null : userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public String toString() {
        return "LPUserModel{" +
                "userId='" + userId + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", groupId=" + groupId +
                '}';
    }
}
