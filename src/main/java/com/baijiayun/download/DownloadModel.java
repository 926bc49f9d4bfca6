/*
 * Holds one download task's state: the ids of the video, room and session, the target file,
 * progress counters and playback extras such as subtitles, CDN hosts and partner settings. Two
 * models are equal when videoId, fileType, roomId, sessionId and version all match, and hashCode
 * uses the same fields except fileType. getKey is coarser: it joins only videoId and the file
 * type's code. Models can be chained through nextModel, and toString prints that chain
 * recursively.
 */
package com.baijiayun.download;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.SubtitleItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class DownloadModel implements Serializable {
    public long videoId;
    public long sessionId;
    /**
     * -1 is the default, so two models that never had a version set still compare equal on this
     * field.
     */
    public int version = -1;
    public long roomId;
    public long partnerId;
    public int recordType;
    public String url;
    public VideoDefinition definition;
    public long videoDuration;
    public FileType fileType;
    public String targetName;
    public TaskStatus status = TaskStatus.New;
    public String targetFolder;
    public long totalLength;
    public long downloadLength;
    public long speed;
    public Serializable data;
    public String coverUrl;
    public boolean isEncrypt;
    public String whiteboardUrl;
    public String videoToken;
    public String guid;
    public String videoName;
    public String extraInfo;
    public PlayItem playItem;
    /**
     * Transient, so Java serialization and Gson's default field handling both skip it. After Java
     * deserialization it is null because the initializer does not run; Gson builds the object with
     * the no-arg constructor and so leaves a fresh empty list.
     */
    public transient LinkedList<String> availableCDN = new LinkedList<>();
    public List<SubtitleItem> subtitleItems;
    public DownloadModel nextModel;
    public PartnerConfig partnerConfig;
    /**
     * 1v1黑板页数
     */
    public int live1v1BlackboardPages;
    /**
     * Under Gson, this field is read from and written to the JSON key "template".
     */
    @SerializedName("template")
    public PBConstants.TemplateType templateName;
    public int smallCourseRecordType;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadModel)) {
            return false;
        }
        DownloadModel model = (DownloadModel) o;
        // Enum constants are singletons, so == is enough for fileType. hashCode leaves fileType
        // out, which still agrees with equals: models that differ only in fileType share a hash
        // but are unequal.
        if (videoId != model.videoId || fileType != model.fileType) {
            return false;
        }
        if (roomId != model.roomId) {
            return false;
        }
        if (sessionId != model.sessionId) {
            return false;
        }
        return version == model.version;
    }

    /**
     * Ignores sessionId, roomId and version, so unequal models can share a key. With videoId 123
     * and a type code of 1 the key is "1231". It throws NullPointerException when fileType is
     * null.
     */
    public String getKey() {
        return String.valueOf(videoId) + fileType.getType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(videoId, sessionId, roomId, version);
    }

    @Override
    public String toString() {
        // Prints only some fields, and it walks nextModel recursively through the chain.
        return "DownloadModel{" +
                "videoId=" + videoId +
                ", sessionId=" + sessionId +
                ", version=" + version +
                ", roomId=" + roomId +
                ", url='" + url + '\'' +
                ", definition=" + definition +
                ", videoDuration=" + videoDuration +
                ", fileType=" + fileType +
                ", targetName='" + targetName + '\'' +
                ", status=" + status +
                ", targetFolder='" + targetFolder + '\'' +
                ", totalLength=" + totalLength +
                ", downloadLength=" + downloadLength +
                ", speed=" + speed +
                ", data=" + data +
                ", coverUrl=" + coverUrl + '\'' +
                ", isEncrypt=" + isEncrypt +
                ", videoToken='" + videoToken + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", nextModel=" + nextModel +
                '}';
    }
}
