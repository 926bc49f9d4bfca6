/*
 * Maps a VideoDefinition to the matching stream in a VideoItem's playInfo, either checking that
 * the stream exists or returning its first CDN entry. isDefinitionAvailable guards playInfo and
 * the stream against null. getCdnInfo checks nothing, so calling isDefinitionAvailable first
 * avoids a NullPointerException from a missing stream.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.bean.VideoItem;

public class CdnInfoResolver {
    /**
     * Always takes index 0 of the chosen stream's cdnList, so an empty array throws
     * ArrayIndexOutOfBoundsException. Any definition without its own case falls back to the high
     * stream.
     */
    public static CDNInfo getCdnInfo(VideoItem videoItem, VideoDefinition definition) {
        switch (definition) {
            case Audio:
                return videoItem.playInfo.audio.cdnList[0];
            case HD:
                return videoItem.playInfo.high.cdnList[0];
            case SD:
                return videoItem.playInfo.low.cdnList[0];
            case SHD:
                return videoItem.playInfo.superHD.cdnList[0];
            case _720P:
                return videoItem.playInfo._720p.cdnList[0];
            case _1080P:
                return videoItem.playInfo._1080p.cdnList[0];
            default:
                return videoItem.playInfo.high.cdnList[0];
        }
    }

    public static boolean isDefinitionAvailable(VideoItem videoItem, VideoDefinition definition) {
        if (videoItem.playInfo == null) {
            return false;
        }
        switch (definition) {
            case Audio:
                if (videoItem.playInfo.audio == null) {
                    return false;
                }
                break;
            case HD:
                if (videoItem.playInfo.high == null) {
                    return false;
                }
                break;
            case SD:
                if (videoItem.playInfo.low == null) {
                    return false;
                }
                break;
            case SHD:
                if (videoItem.playInfo.superHD == null) {
                    return false;
                }
                break;
            case _720P:
                if (videoItem.playInfo._720p == null) {
                    return false;
                }
                break;
            case _1080P:
                if (videoItem.playInfo._1080p == null) {
                    return false;
                }
                break;
            // Definitions without a case here are reported as unavailable, while getCdnInfo would
            // map them to the high stream.
            default:
                return false;
        }
        return true;
    }
}
