/*
 * Gson reads the enter-room reply into the room, the admitted user, the parent room and its user,
 * the sub rooms, the feature config and the still-raw partner config. The nested static classes
 * give those pieces their shapes. LPPartnerConfig is the bound partner config, its fields grouped
 * as media, speaking, whiteboard and documents, chat, room features and reporting. Primitive
 * switches without an initializer read as 0 or false when their key is missing, while initialized
 * fields keep their initial value. Apart from returning screenShareDefinition as is, its methods
 * derive values from raw fields: a definition by role, a raise-hand timeout with a fallback, and
 * the dual-stream decision.
 */
package com.baijiayun.livecore.models.launch;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Reply of the enter-room request. partner_config stays raw JSON here: the room context merges the
 * platform overrides into it and then parses it into an LPPartnerConfig.
 */
public class LPEnterRoomNative extends LPDataModel {
    /**
     * The token for this room; entering the parent room uses the separate token carried in
     * LPEnterRoomParentUser.
     */
    @SerializedName("token")
    public String token;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("special_environment")
    public String specialEnvironment;
    @SerializedName("class_data")
    public LPRoomInfo roomInfo;
    /**
     * The parent-room user in parentRoomInfo has these same fields and adds only its own token.
     */
    @SerializedName("user_data")
    public LPEnterRoomUser userData;
    /**
     * Gson keeps this key as an unbound JsonObject tree; nothing in this class turns it into an
     * LPPartnerConfig.
     */
    @SerializedName("partner_config")
    public JsonObject partnerConfig;
    @SerializedName("feature_config")
    public LPFeatureConfig featureConfig;
    /**
     * Null unless the room is a sub room of a parent class.
     */
    @SerializedName("parent_room_info")
    public LPParentRoomInfo parentRoomInfo;
    /**
     * Null when the reply has no sub_room_list key, since the field has no initializer and Gson
     * creates no empty list.
     */
    @SerializedName("sub_room_list")
    public List<LPSubRoomModel> subRoomList;

    /**
     * The user as the server admitted them.
     */
    public static class LPEnterRoomUser extends LPDataModel {
        @SerializedName("name")
        public String name;
        @SerializedName("number")
        public String number;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("type")
        public LPConstants.LPUserType type;
        /**
         * Bound from the key group.
         */
        @SerializedName("group")
        public int groupId;
        /**
         * Held as an int, so the JSON must send a number here; Gson will not read true or false
         * into an int field.
         */
        @SerializedName("is_audition")
        public int isAudition;
        @SerializedName("audition_duration")
        public int auditionDuration;
        @SerializedName("ext_info")
        public String extraInfo;
        @SerializedName("is_organization_user")
        public boolean isOrganizationUser;
    }

    /**
     * The user in the parent room, with the token for entering it.
     */
    public static class LPEnterRoomParentUser extends LPEnterRoomUser {
        /**
         * Added to the inherited user fields; this token is for the parent room, not the top-level
         * token of the reply.
         */
        @SerializedName("token")
        public String token;
    }

    /**
     * Uses the same class_data and user_data keys as the outer reply, but for the parent room, so
     * one LPRoomInfo type describes both rooms.
     */
    public static class LPParentRoomInfo extends LPDataModel {
        @SerializedName("class_data")
        public LPRoomInfo parentRoomInfo;
        @SerializedName("user_data")
        public LPEnterRoomParentUser enterRoomParentUser;
    }

    /**
     * Declares no fields of its own, so each sub-room entry binds nothing beyond what LPDataModel
     * declares.
     */
    public static class LPSubRoomModel extends LPDataModel {
    }

    /**
     * One watermark: an image address and an integer position code; the partner config's
     * water_mark holds one of these.
     */
    public static class LPWaterMark extends LPDataModel {
        @SerializedName("url")
        public String url;
        @SerializedName("pos")
        public int pos;
    }

    /**
     * Ascending packet-loss thresholds, read from a JSON array by LPJsonUtils.
     */
    public static class LPPacketLossRate extends LPDataModel {
        public List<Integer> packetLossRateLevel;
    }

    public static class LPAVConfig extends LPDataModel {
        @SerializedName("buffer_tcp_default")
        public float bufferTcpDefault;
        @SerializedName("index_change")
        public int indexChange;
    }

    /**
     * Master-server settings: an address, the wss_ip value and a list of proxy entries, each bound
     * as LPIpAddress.
     */
    public static class LPMasterServerConfig extends LPDataModel {
        @SerializedName("url")
        public String url;
        @SerializedName("wss_ip")
        public String wssIp;
        @SerializedName("proxy")
        public List<LPIpAddress> proxy;
    }

    public static class LPCustomerBroadcast extends LPDataModel {
        /**
         * Comma-separated keys of the custom broadcasts.
         */
        @SerializedName("keys")
        public String keys;
        @SerializedName("max_length")
        public int maxLength;
    }

    /**
     * Partner (customer) settings of the room.
     */
    public static class LPPartnerConfig extends LPDataModel {
        /**
         * The typed master-server settings; msConfig beside it carries untyped settings.
         */
        @SerializedName("ms")
        public LPMasterServerConfig ms;
        /**
         * Untyped, so Gson builds it from the JSON's shape: numbers become Double, nested objects
         * become maps, and keys arrive as strings.
         */
        @SerializedName("ms_config")
        public Map<Object, Object> msConfig;
        @SerializedName("av_config")
        public LPAVConfig avConfig;
        @SerializedName("live_udp_foreign_proxy")
        public int liveUDPForeignProxy;
        @SerializedName("live_tcp_foreign_proxy")
        public int liveTCPForeignProxy;
        @SerializedName("special_customer")
        public int specialCustomer;
        @SerializedName("live_link_type_consistency")
        public int liveLinkTypeConsistency;
        @SerializedName("live_teacher_preferred_link_type")
        public LPConstants.LPLinkType liveTeacherPreferredLinkType;
        @SerializedName("live_student_preferred_link_type")
        public LPConstants.LPLinkType liveStudentPreferredLinkType;
        @SerializedName("udp2tcp_delay")
        public float udp2tcpDelay;
        @SerializedName("webrtc2tcp_delay_v2")
        public float webrtc2TcpDelayV2;
        @SerializedName("disable_play_tcp_with_ijk_lt_version")
        public int disablePlayTcpWithIjkLtVersion;
        @SerializedName("webrtc_codec")
        public String webRTCCodec;
        @SerializedName("mcu_video_ratio")
        public String mcuVideoRatio;
        @SerializedName("class_live_type")
        public int classLiveType;
        @SerializedName("pure_webrtc_large_class")
        public int pureWebrtcLargeClass;
        /**
         * Same untyped handling as msConfig: each entry is a map whose numeric values arrive as
         * Double.
         */
        @SerializedName("media_block_config")
        public List<Map<String, Object>> lpMediaBlockConfig;
        @SerializedName("packet_loss_rate")
        public LPPacketLossRate packetLossRate;
        @SerializedName("packet_loss_duration")
        public int packetLossDuration;
        @SerializedName("disable_keep_alive")
        public boolean disableKeepAlive;

        // Video definitions
        @SerializedName("support_720p")
        public boolean support720p;
        @SerializedName("support_1080p")
        public boolean support1080p;
        /**
         * Raw code that getDefaultDefinition reads for students; liveTeacherDefaultDefinition
         * below is read for the other side.
         */
        @SerializedName("live_student_default_definition")
        public int liveStudentDefaultDefinition;
        @SerializedName("live_teacher_default_definition")
        public int liveTeacherDefaultDefinition;
        /**
         * Returned unchanged by getScreenShareDefinition.
         */
        @SerializedName("screen_share_definition")
        public int screenShareDefinition;
        @SerializedName("small_course_resolution")
        public LPMediaResolutionModel smallCourseResolution;
        /**
         * shouldUseDualStream counts only the value 1, and only together with a positive
         * videoStreamLowHeight.
         */
        @SerializedName("enable_dual_stream")
        public int enableDualStream;
        @SerializedName("video_stream_low_height")
        public int videoStreamLowHeight;
        /**
         * Not read by shouldUseDualStream; only the low-stream height takes part there.
         */
        @SerializedName("video_stream_low_ratio")
        public float videoStreamLowRatio;
        @SerializedName("enable_teacher_switch_back_camera")
        public boolean enableTeacherSwitchBackCamera;
        @SerializedName("enable_beauty")
        public boolean enableBeauty;
        @SerializedName("water_mark")
        public LPWaterMark waterMark;
        /**
         * LPPartnerConfig has only its implicit no-arg constructor, so Gson builds it through that
         * constructor and this 100 survives when the key is absent; a sent value replaces it. The
         * student volume below, and the other fields with initializers, behave the same way.
         */
        @SerializedName("live_teacher_speaker_custom_volume")
        public float liveTeacherSpeakerCustomVolume = 100;
        @SerializedName("live_student_speaker_custom_volume")
        public float liveStudentSpeakerCustomVolume = 100;

        // Speaking
        @SerializedName("live_max_speakers")
        public int liveMaxSpeakers = -1;
        @SerializedName("live_student_default_audio_on")
        public int liveStudentDefaultAudioOn;
        @SerializedName("live_raise_hand_timeout")
        public int liveRaiseHandTimeout;
        /**
         * Defaults to 1 when the key is absent, unlike the int switches around it, which default
         * to 0.
         */
        @SerializedName("is_enable_switch_presenter")
        public int isEnableSwitchPresenter = 1;
        @SerializedName("enable_assistant_turn_presenter")
        public boolean enableAssistantTurnPresenter;
        @SerializedName("enable_auto_close_old_presenter_media")
        public boolean enableAutoCloseOldPresenterMedia;
        @SerializedName("enable_attach_phone_camera")
        public int enableAttachPhoneCamera;
        @SerializedName("enable_1v1_teacher_off_stage")
        public boolean enable1v1TeacherOffStage;
        @SerializedName("is_video_main")
        public int isVideoMain;

        // Whiteboard and documents
        @SerializedName("auto_grant_active_student_brush")
        public boolean autoGrantActiveStudentBrush;
        @SerializedName("live_disable_grant_student_brush")
        public int liveDisableGrantStudentBrush;
        @SerializedName("live_enable_use_hand_writing_board")
        public boolean liveEnableUseHandWritingBoard;
        @SerializedName("enable_student_operate_paint")
        public boolean enableStudentOperatePaint;
        @SerializedName("enable_erase_teacher_paint")
        public boolean enableEraseTeacherPaint;
        @SerializedName("live_painter_show_trace_before_draw")
        public boolean livePainterShowTraceBeforeDraw;
        @SerializedName("enable_show_shape_append_cursor")
        public boolean enableShowShapeAppendCursor;
        @SerializedName("disable_drawing_doodle_in_handwriting_style")
        public boolean disableDrawingDoodleInHandwritingStyle;
        /**
         * Held as a String, unlike the boolean and int switches around it; Gson reads a JSON
         * number or boolean here as its text.
         */
        @SerializedName("enable_multi_whiteboard")
        public String enableMultiWhiteboard;
        @SerializedName("enable_h5_ppt_page_down")
        public boolean enableH5PPTPageDown;
        @SerializedName("live_student_disable_page_change_default")
        public int liveStudentDisablePageChangeDefault;
        @SerializedName("live_ppt_webview_url")
        public String livePPTWebviewUrl;
        @SerializedName("enable_image_show_as_doc")
        public boolean enableImageShowAsDoc;
        @SerializedName("enable_use_home_work")
        public int enableUseHomeWork;
        @SerializedName("enable_webpage_synchronize")
        public boolean enableWebpageSynchronize;
        @SerializedName("backup_pic_hosts")
        public List<String> backupPicHosts;
        @SerializedName("default_pic_host")
        public String defaultPicHost;

        // Chat and broadcasts
        @SerializedName("expressions")
        public List<LPExpressionModel> expressions;
        @SerializedName("enable_use_at_user")
        public boolean enableUseAtUser;
        @SerializedName("use_secret_msg_send_forbid")
        public boolean useSecretMsgSendForbid;
        @SerializedName("can_wisper_teacher_in_forbid_all_mode")
        public int canWisperTeacherInForbidAllMode;
        /**
         * Defaults to 1 when the key is absent, like isEnableSwitchPresenter.
         */
        @SerializedName("is_live_can_whisper")
        public int isLiveCanWhisper = 1;
        @SerializedName("enable_hide_student_phone_number")
        public boolean enableHideStudentPhoneNumber;
        @SerializedName("enable_tip_assistant_in_out_room")
        public boolean enableTipAssistantInOutRoom;
        @SerializedName("customer_broadcast")
        public LPCustomerBroadcast customerBroadcast;
        @SerializedName("live_room_broadcast")
        public boolean liveRoomBroadcast;
        @SerializedName("broadcast_trigger_speed")
        public int broadcastTriggerSpeed;

        // Room features
        @SerializedName("template_name")
        public LPConstants.TemplateType templateName;
        @SerializedName("industry_type")
        public int industryType;
        @SerializedName("enable_live_sell_user_public_button")
        public boolean enableLiveSellUserPublicButton;
        @SerializedName("self_study_teach_quickly")
        public int selfStudyTeachQuickly;
        @SerializedName("cloud_record_type")
        public int cloudRecordType;
        @SerializedName("use_secret_cloud_record")
        public boolean useSecretCloudRecord;
        @SerializedName("enable_live_question_answer")
        public int enableLiveQuestionAnswer;
        @SerializedName("enable_assistant_roll_call")
        public boolean enableAssistantRollCall;
        @SerializedName("display_accumulate_users")
        public int displayAccumulateUsers;
        @SerializedName("live_class_switch_keep_group_new")
        public int liveClassSwitchKeepGroupNew;
        @SerializedName("enable_generate_course_exp")
        public int enableGenerateCourseExp;
        @SerializedName("enable_hide_other_student_video")
        public boolean enableHideOtherStudentVideo;
        @SerializedName("not_star_student_interface_type")
        public String notStarStudentInterfaceType;
        @SerializedName("audition_end_tip")
        public String auditionEndTip;
        @SerializedName("audition_end_link")
        public String auditionEndLink;
        /**
         * An array rather than a List, with one LPAwardConfig per award type; null when the key is
         * absent.
         */
        @SerializedName("award_config")
        public LPAwardConfig[] awardConfig;

        // Reporting
        @SerializedName("report_sdk_url")
        public String reportSDKUrl;
        @SerializedName("ali_log_url")
        public String aliLogUrl;
        @SerializedName("ali_log_level")
        public int aliLogLevel;

        /**
         * Default capture definition, for students or for the teacher side.
         */
        public LPConstants.LPResolutionType getDefaultDefinition(boolean isStudent) {
            // Picks one raw int by role and converts it. For example, isStudent true with
            // liveStudentDefaultDefinition 2 passes 2 to LPResolutionType.from, and a missing key
            // passes 0.
            return LPConstants.LPResolutionType.from(isStudent ? liveStudentDefaultDefinition : liveTeacherDefaultDefinition);
        }

        /**
         * 3 asks for 1080p screen sharing, anything else for 720p.
         */
        public int getScreenShareDefinition() {
            return screenShareDefinition;
        }

        /**
         * Seconds a raised hand waits for an answer; 30 when not configured.
         */
        public int getRaiseHandTimeout() {
            // Only positive values are kept: 45 returns 45, while 0 from a missing key, or any
            // negative value, returns 30.
            return liveRaiseHandTimeout > 0 ? liveRaiseHandTimeout : 30;
        }

        /**
         * Both tests must hold. enableDualStream 1 with videoStreamLowHeight 0 returns false, 1
         * with 180 returns true, and any enableDualStream other than 1 returns false whatever the
         * height; videoStreamLowRatio plays no part.
         */
        public boolean shouldUseDualStream() {
            return enableDualStream == 1 && videoStreamLowHeight > 0;
        }
    }
}
