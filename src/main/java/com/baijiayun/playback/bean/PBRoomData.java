package com.baijiayun.playback.bean;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A playback room: its video (the VideoItem part), the signal files and the room settings. Offline
 * playback builds it from the unpacked signal archive and reads the settings from
 * videoDownloadModel instead.
 */
public class PBRoomData extends VideoItem {
    public PBSignal signal;
    @SerializedName("partner_config")
    public PartnerConfig partnerConfig;
    /**
     * Version of the recording's clip.
     */
    public int version;
    @SerializedName("record_type")
    public int recordType;
    @SerializedName("small_course_record_type")
    public int smallCourseRecordType;
    @SerializedName("live_1v1_blackboard_pages")
    public int live1v1BlackboardPages;
    @SerializedName("template")
    public PBConstants.TemplateType templateName;
    @SerializedName("whiteboard_url")
    public String whiteboardUrl;
    @SerializedName("package_signal")
    public PackageSignal packageSignal;
    /**
     * Recorded videos of the users, keyed by user id.
     */
    @SerializedName("user_video")
    public Map<String, UserVideo> userVideoMap;

    /**
     * Local PPT images of an offline playback: file name to absolute path.
     */
    public transient HashMap<String, String> pptFiles;
    public transient DownloadModel videoDownloadModel;
    /**
     * True once this room's signal files are on disk.
     */
    public transient boolean isSignalLoadSuccess;

    /**
     * The signal files. all holds every signal; command, when present, replaces it for the room
     * signals while chat holds the chat in parts; user holds the user signals.
     */
    public static class PBSignal {
        public FileUrl all;
        public FileUrl command;
        public FileUrl user;
        public FileUrl[] chat;
        public FileUrl expression;
        @SerializedName("expression_dir")
        public FileUrl expressionDir;
    }

    /**
     * A file to download (url) and where it is kept (localFile).
     */
    public static class FileUrl {
        public String url;
        public String name;
        public transient File localFile;
    }

    /**
     * All signals packed into one file.
     */
    public static class PackageSignal {
        @SerializedName("package_url")
        public String packageUrl;
    }

    /**
     * One user's recorded video.
     */
    public static class UserVideo {
    }
}
