package com.baijiayun.livecore.context;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK-wide constants and enums. Enums that travel as numbers in JSON expose the wire value through
 * getType() (see the adapters in LPJsonUtils); the others go through Gson by name or stay local.
 */
public class LPConstants {

    /**
     * Web API hosts in deploy-type order: test, beta, production. Built from the LiveSDK domain
     * settings by RoomContextImpl.initWebHosts, which every room context runs.
     */
    public static String[] HOSTS_WEB;

    /**
     * Page of the animated (H5) PPT viewer. Empty until the partner config supplies
     * live_ppt_webview_url.
     */
    public static String BASE_ANIM_PPT_URL = "";

    /**
     * Edge of the square a static PPT page is scaled to fit.
     */
    public static final int STATIC_PPT_SIZE = 1024;

    public static boolean SHOW_STATIC_PPT_ORIGIN_SIZE = false;

    public static boolean ENABLE_SHOW_SHAPE_APPEND_CURSOR = false;

    public static boolean DISABLE_DRAWING_DOODLE_IN_HANDWRITING_STYLE = false;

    // Award images by award key, one map per image kind.
    private static final Map<String, Drawable> awardPictureCache = new HashMap<>();
    private static final Map<String, Drawable> awardLogoCache = new HashMap<>();

    private static Map<String, Drawable> awardCache(AwardTypeDrawable type) {
        return type == AwardTypeDrawable.Logo ? awardLogoCache : awardPictureCache;
    }

    public static synchronized void saveAwardTypeDrawable(String key, Drawable drawable, AwardTypeDrawable type) {
        awardCache(type).put(key, drawable);
    }

    /**
     * Null until the image for that key and kind has been loaded.
     */
    public static synchronized Drawable getAwardTypeDrawable(String key, AwardTypeDrawable type) {
        return awardCache(type).get(key);
    }

    public static synchronized void clearAwardDrawableCache() {
        awardPictureCache.clear();
        awardLogoCache.clear();
    }

    public enum AwardTypeDrawable {
        Picture, Logo
    }

    /**
     * getType() indexes HOSTS_WEB and the other per-environment host arrays.
     */
    public enum LPDeployType {
        Test(0), Beta(1), Product(2);

        private final int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Declared in type order, because some requests send ordinal() where others send getType().
     */
    public enum LPUserType {
        Student(0), Teacher(1), Assistant(2), Visitor(3);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * An unknown code gives Visitor, the same default the online user list uses.
         */
        public static LPUserType from(int type) {
            for (LPUserType userType : values()) {
                if (userType.type == type) {
                    return userType;
                }
            }
            return Visitor;
        }
    }

    public enum LPUserState {
        Online(0), Invisible(1);

        private final int type;

        LPUserState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPEndType {
        PC_HTML(0), PC_H5(1), iOS(2), Android(3);

        private final int type;

        LPEndType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * An unknown code gives PC_HTML, the default the online user list uses.
         */
        public static LPEndType from(int type) {
            for (LPEndType endType : values()) {
                if (endType.type == type) {
                    return endType;
                }
            }
            return PC_HTML;
        }
    }

    /**
     * Declared in type order: LPRoomInfo parcels the ordinal.
     */
    public enum LPRoomType {
        OneOnOne(0), Single(1), Multi(2), DoubleTeachers(3), NewSmallGroup(4);

        private final int type;

        LPRoomType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPMediaType {
        Video(0), Audio(1);

        private final int type;

        LPMediaType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * TCP is 0: the debug view reports getType() == 0 as "TCP".
     */
    public enum LPLinkType {
        TCP(0), UDP(1);

        private final int type;

        LPLinkType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPSpeakState {
        Free(0), Limit(1);

        private final int type;

        LPSpeakState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Wire value getType(). The client names no gift kind, so none is declared yet.
     */
    public enum LPGiftType {
        ;

        private final int type;

        LPGiftType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Stream definitions from worst to best, carried as strings in JSON.
     */
    public enum VideoDefinition {
        Std("std"), Low("low"), High("high"), Super("super"), _720P("720p"), _1080P("1080p");

        private final String type;

        VideoDefinition(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Looks up by ordinal; an index out of range gives Std.
         */
        public static VideoDefinition from(int index) {
            VideoDefinition[] values = values();
            return index >= 0 && index < values.length ? values[index] : Std;
        }
    }

    /**
     * Wire value getSourceType(). The client names no source, so none is declared yet.
     */
    public enum MediaSource {
        ;

        private final int sourceType;

        MediaSource(int sourceType) {
            this.sourceType = sourceType;
        }

        public int getSourceType() {
            return sourceType;
        }
    }

    /**
     * The value is the last digit of a media id ("userId_N"); a plain user id is MainCamera.
     */
    public enum MediaSourceType {
        MainCamera(0), ExtCamera(1), MainScreenShare(2), ExtScreenShare(3), Media(4), ExtMedia(5);

        private final int value;

        MediaSourceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A user's audio or video device state. None means unknown and is never sent.
     */
    public enum MediaState {
        None(-1), Normal(0), PermissionDeny(1), Backstage(2), Unavailable(3);

        private final int state;

        MediaState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Parses the numeric state; anything unknown or not a number gives Normal.
         */
        public static MediaState from(String state) {
            try {
                int value = Integer.parseInt(state.trim());
                for (MediaState mediaState : values()) {
                    if (mediaState.state == value) {
                        return mediaState;
                    }
                }
            } catch (Exception e) {
                // falls through to Normal
            }
            return Normal;
        }
    }

    /**
     * Wire value getEffectName() of an interaction_effect broadcast. The code names no effect; a
     * teacher's praise is the one the dual-teacher job needs.
     */
    public enum LPDualTeacherInteractionEffect {
        Praise("praise");

        private final String effectName;

        LPDualTeacherInteractionEffect(String effectName) {
            this.effectName = effectName;
        }

        public String getEffectName() {
            return effectName;
        }
    }

    /**
     * Capture resolutions in ascending height; the type is the value partner configs use.
     */
    public enum LPResolutionType {
        LOW(0, 320, 240), _360(1, 640, 360), HIGH(2, 640, 480), _540(3, 960, 540), _720(4, 1280, 720), _1080(5, 1920, 1080);

        private final int type;
        private final int resolutionWidth;
        private final int resolutionHeight;

        LPResolutionType(int type, int resolutionWidth, int resolutionHeight) {
            this.type = type;
            this.resolutionWidth = resolutionWidth;
            this.resolutionHeight = resolutionHeight;
        }

        public int getType() {
            return type;
        }

        public int getResolutionWidth() {
            return resolutionWidth;
        }

        public int getResolutionHeight() {
            return resolutionHeight;
        }

        /**
         * An unknown type gives LOW.
         */
        public static LPResolutionType from(int type) {
            for (LPResolutionType resolutionType : values()) {
                if (resolutionType.type == type) {
                    return resolutionType;
                }
            }
            return LOW;
        }

        /**
         * The type of the highest resolution whose height does not exceed the given height, or
         * LOW's type below that. For example 600 gives _540's type.
         */
        public static int getTypeValue(int height) {
            LPResolutionType result = LOW;
            for (LPResolutionType resolutionType : values()) {
                if (resolutionType.resolutionHeight <= height && resolutionType.resolutionHeight > result.resolutionHeight) {
                    result = resolutionType;
                }
            }
            return result.type;
        }
    }

    public enum LPAspectRatio {
        Fit, Fill
    }

    public enum LPVideoViewType {
        SURFACE_VIEW, TEXTURE_VIEW
    }

    public enum LPScreenShareState {
        INIT, START, PAUSE, RESUME, STOP, ERROR
    }

    public enum LPCDNResolution {
        ORIGINAL
    }

    public enum MediaNetworkQuality {
    }

    public enum VolumeLevel {
        NONE, LOW, MIDDLE, HIGH
    }

    public enum LPPlayerAction {
    }

    public enum LPPKStatus {
        PK_END
    }

    public enum LPFileType {
        H5
    }

    public enum MessageType {
        Text, Emoji, Image, Reward
    }

    public enum LPForbidChatType {
        TYPE_ALL, TYPE_GROUP
    }

    public enum LPPPTShowWay {
        SHOW_FULL_SCREEN
    }

    public enum PPTEditMode {
        Normal, PPTTouchMode, ShapeMode
    }

    public enum ShapeType {
        Doodle, MarkerDoodle, Mouse, Text, Rectangle, Arrow
    }

    public enum H5PlayMode {
        None
    }

    public enum TemplateType {
        VIDEO, LIVE_WALL
    }

    public enum SmallClassTemplateType {
        ONEONONE
    }

    /**
     * getStatus() is the recording flag the cloud-record broadcast carries: 1 only while
     * recording.
     */
    public enum CloudRecordStatus {
        Stopped(0), Recording(1);

        private final int status;

        CloudRecordStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    public enum RoomLayoutMode {
        BOARD(0), GALLERY(1);

        private final int layoutMode;

        RoomLayoutMode(int layoutMode) {
            this.layoutMode = layoutMode;
        }

        public int getLayoutMode() {
            return layoutMode;
        }

        /**
         * An unknown mode gives BOARD, the initial layout.
         */
        public static RoomLayoutMode from(int layoutMode) {
            for (RoomLayoutMode mode : values()) {
                if (mode.layoutMode == layoutMode) {
                    return mode;
                }
            }
            return BOARD;
        }
    }

    /**
     * Study room modes, sent and received as numbers. Tutoring and discussion show the videos in
     * a gallery.
     */
    public enum StudyRoomMode {
        @SerializedName("0")
        SelfStudy(0, false),
        @SerializedName("1")
        Tutor(1, true),
        @SerializedName("2")
        Discuss(2, true);

        private final int studyRoomModeValue;
        private final boolean galleryLayout;

        StudyRoomMode(int studyRoomModeValue, boolean galleryLayout) {
            this.studyRoomModeValue = studyRoomModeValue;
            this.galleryLayout = galleryLayout;
        }

        public int getStudyRoomModeValue() {
            return studyRoomModeValue;
        }

        public boolean isGalleryLayout() {
            return galleryLayout;
        }
    }

    /**
     * Tool components closed by a component_destroy broadcast; the value is the component key.
     */
    public enum ComponentType {
        Answerer("tool_answer"), Responder("tool_answer_racer");

        private final String componentType;

        ComponentType(String componentType) {
            this.componentType = componentType;
        }

        public String getComponentType() {
            return componentType;
        }
    }

    /**
     * getStatus() is the play_cloud_video status: 0 stopped, 1 playing, 2 paused.
     */
    public enum LPCloudVideoStatus {
        Stop(0), Play(1), Pause(2);

        private final int status;

        LPCloudVideoStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * What a bonus points rank list ranks (the request's type): the users, or the groups.
     */
    public enum BonusPointType {
        User(0), Group(1);

        private final int type;

        BonusPointType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Kind of the quiz the detail and export calls name; the web API's type. The client only
     * makes quizzes, so it is the one kind.
     */
    public enum LPExamQuizType {
        Quiz(0);

        private final int type;

        LPExamQuizType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPQuizCacheStauts {
        QUIZ_ADD(0), QUIZ_START(1), QUIZ_END(2), QUIZ_SOLUTION(3), QUIZ_DELETE(4);

        private final int type;

        LPQuizCacheStauts(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Connection kinds of the handwriting pen SDK; the values are the SDK's own codes.
     */
    public enum ZXYBConnectType {
        TYPE_BLE(0), TYPE_SERIALPORT(1), TYPE_USB(4);

        private final int type;

        ZXYBConnectType(int type) {
            this.type = type;
        }

        /**
         * An unknown code gives TYPE_BLE.
         */
        public static ZXYBConnectType from(int type) {
            for (ZXYBConnectType connectType : values()) {
                if (connectType.type == type) {
                    return connectType;
                }
            }
            return TYPE_BLE;
        }
    }

    /**
     * Pen connection states; SDK status 1 means connected.
     */
    public enum ZXYBConnectStatus {
        CONNECT_STATUS_UNKOWN(-1), CONNECT_STATUS_UNIT(0), CONNECT_STATUS_SUCCESS(1), CONNECT_STATUS_SLEEP(2);

        private final int status;

        ZXYBConnectStatus(int status) {
            this.status = status;
        }

        /**
         * An unknown code gives CONNECT_STATUS_UNKOWN.
         */
        public static ZXYBConnectStatus from(int status) {
            for (ZXYBConnectStatus connectStatus : values()) {
                if (connectStatus.status == status) {
                    return connectStatus;
                }
            }
            return CONNECT_STATUS_UNKOWN;
        }
    }
}
