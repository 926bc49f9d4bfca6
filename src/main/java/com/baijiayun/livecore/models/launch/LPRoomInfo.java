/*
 * Holds a room's settings as Gson fills them from snake_case JSON keys, and lets a subset of them
 * be passed between Android components as a Parcelable. writeToParcel writes fourteen fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. Every other field
 * comes back from a parcel at its Java default or field initializer. roomType is sent as its enum
 * ordinal, with -1 standing for null. isNewGroupClass derives a yes/no answer from the
 * newGroupLive code.
 */
package com.baijiayun.livecore.models.launch;

import android.os.Parcel;
import android.os.Parcelable;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveConfigModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPRoomInfo extends LPDataModel implements Parcelable {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("title")
    public String title;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("start_time_ts")
    public long startTimets;
    @SerializedName("type")
    public LPConstants.LPRoomType roomType;
    @SerializedName("cover")
    public String cover;

    @SerializedName("admin_code")
    public String adminCode;
    @SerializedName("teacher_code")
    public String teacherCode;
    @SerializedName("user_code")
    public String userCode;

    @SerializedName("auto_playback_record")
    public int autoStartCloudRecord;//是否打开自动录制
    @SerializedName("record_signal")
    public int recordSignal = 1;
    @SerializedName("live_audio_codec")
    public int audioCodec;
    @SerializedName("sub_type")
    public int classSubType;

    @SerializedName("media_type")
    public LPConstants.LPMediaType mediaType;
    @SerializedName("speak_camera_turnon")
    public int speakCameraTurnOn;// 连麦时是否自动开摄像头
    @SerializedName("disable_switch_class")
    public boolean disableSwitchClass;
    @SerializedName("class_end_operation")
    public boolean classEndOperation;
    @SerializedName("is_default_whiteboard")
    public boolean isDefaultWhiteboard; // 是否使用自定义白板背景图
    @SerializedName("is_push_live")
    public boolean isPushLive; //是否推流到第三方
    @SerializedName("is_long_term")
    public boolean isLongTerm; //是否为长期班
    @SerializedName("enable_use_bonus_points")
    public boolean enableUseBonusPoints; //是否启用积分设置
    @SerializedName("auto_on_stage")
    public int autoOnStage;// 进入课程之后是否自动上台
    @SerializedName("custom_color")
    public CustomColor customColor;
    @SerializedName("custom_decorate")
    public LPCustomDecorate customDecorate;
    @SerializedName("is_mock_live")
    public boolean isMockLive;
    @SerializedName("is_discuss_live")
    public boolean isDiscussLive;
    @SerializedName("rtc_ext_config")
    public String rtcExtConfig;
    @SerializedName("enable_self_study_tutor")
    public int enableSelfStudyTutor;
    @SerializedName("enable_self_study_discuss")
    public int enableSelfStudyDiscuss;
    @SerializedName("have_coach_assistant")
    public boolean haveCoachAssistant;
    @SerializedName("webrtc_type")
    public int webRTCType;
    @SerializedName("graphic_live_config")
    public LPGraphicLiveConfigModel graphicLiveConfig;
    @SerializedName("is_group_live")
    public int isGroupLive;
    // 新版小班课
    @SerializedName("new_group_live")
    public int newGroupLive;
    @SerializedName("link_capability")
    public int linkCapability;
    @SerializedName("room_type")
    public int liveRoomType;
    @SerializedName("max_users")
    public int maxActiveUsers;
    @SerializedName("max_backup_users")
    public int maxBackupUsers;

    // 老师显示扫码签到可以触发助教扫码签到
    @SerializedName("teacher_display_sign_in_trigger_by_assistant")
    public int teacherDisplaySignInTriggerByAssistant;

    // 学生拉取仅音频
    @SerializedName("enable_pull_audio_only")
    public int enablePullAudioOnly;
    @SerializedName("is_new_small_course")
    public int isNewSmallCourse;
    @SerializedName("template_name")
    public String pcTemplateName;
    @SerializedName("template_type")
    public LPConstants.SmallClassTemplateType templateType;
    @SerializedName("forbidden_end_types")
    public List<Integer> forbiddenEndTypes;
    @SerializedName("enable_live_sell")
    public int enableLiveSell;
    @SerializedName("switch_room_role")
    public int switchRoomRole;//房间切换角色
    @SerializedName("enable_group_users_public")
    public int enableGroupUsersPublic;//是否允许小班课公开参与用户
    /**
     * Returns 0 because none of the parcelled values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // 学生私聊
    @SerializedName("student_private_chat_role")
    public int studentPrivateChatRole;//学生私聊权限
    @SerializedName("assistant_permission_detail")
    public LPAdminAuthModel assistantPermissionDetail; // 动态权限
    @SerializedName("background_url")
    public String roomBackgroundUrl;//背景图;
    @SerializedName("from_self_study_teach_outside")
    public boolean fromSelfStudyTeachOutside;//是否是家教课程
    @SerializedName("whiteboard_url")
    public String whiteboardUrl;
    // 有课程结束问卷 0 无 1 有
    @SerializedName(value ="has_class_end_evaluation" )
    public int hasClassEndEvaluation;
    //学生支持连麦
    @SerializedName(value ="has_student_raise" )
    public boolean hasStudentRaise;

    public LPRoomInfo() {
    }

    /**
     * True only when newGroupLive is exactly 2. A value of 0, 1 or any other number gives false,
     * and isGroupLive plays no part in the answer.
     */
    public boolean isNewGroupClass() {
        return newGroupLive == 2;
    }

    /**
     * Android calls this CREATOR to rebuild instances on the receiving side. Each object goes
     * through LPRoomInfo(Parcel), while newArray only allocates an array of nulls.
     */
    public static final Creator<LPRoomInfo> CREATOR = new Creator<LPRoomInfo>() {
        @Override
        public LPRoomInfo createFromParcel(Parcel source) {
            return new LPRoomInfo(source);
        }

        @Override
        public LPRoomInfo[] newArray(int size) {
            return new LPRoomInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format. Each write here has a read at the same position in
        // LPRoomInfo(Parcel). Adding, removing or reordering one side without the other shifts
        // every later value.
        dest.writeLong(this.roomId);
        dest.writeString(this.title);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        // Null is encoded as -1, which no ordinal can equal; for example, the third constant of
        // the enum goes out as 2.
        dest.writeInt(this.roomType == null ? -1 : this.roomType.ordinal());
        dest.writeString(this.cover);
        dest.writeString(this.adminCode);
        dest.writeString(this.teacherCode);
        dest.writeString(this.userCode);
        dest.writeInt(this.audioCodec);
        dest.writeInt(this.webRTCType);
        dest.writeString(this.roomBackgroundUrl);
        dest.writeString(this.whiteboardUrl);
        dest.writeInt(this.enableGroupUsersPublic);
    }


    /**
     * Reads the fourteen values back in write order. Every field that is not parcelled, such as
     * mediaType, customColor or forbiddenEndTypes, stays null, false or 0.
     */
    public LPRoomInfo(Parcel in) {
        this.roomId = in.readLong();
        this.title = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        int tmpRoomType = in.readInt();
        // values()[i] throws ArrayIndexOutOfBoundsException when i is outside the enum's range, so
        // this line relies on the int having come from writeToParcel.
        this.roomType = tmpRoomType == -1 ? null : LPConstants.LPRoomType.values()[tmpRoomType];
        this.cover = in.readString();
        this.adminCode = in.readString();
        this.teacherCode = in.readString();
        this.userCode = in.readString();
        this.audioCodec = in.readInt();
        this.webRTCType = in.readInt();
        this.roomBackgroundUrl = in.readString();
        this.whiteboardUrl = in.readString();
        this.enableGroupUsersPublic = in.readInt();
    }

}
