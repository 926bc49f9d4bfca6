/*
 * Static helpers that translate SDK session types into engine session types and turn either a
 * height value (vinci) with an aspect flag, or a numeric level, into a resolution. The methods
 * share no state and can be called in any order. Each resolution method returns a new
 * VideoResolution built as (width, height).
 */
package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;

public class Utility {
    /**
     * 把Enums sessiontype 转成 BJYSessiontype
     * @param type Enums sessiontype
     * @return BJYSessiontype
     */
    public static BJYRtcCommon.BJYSessionType convertFromSDKSessionType(Enums.BJYSessionType type) {
        // Starts as UNKNOWN, so any SDK type without a case below returns UNKNOWN; a null type
        // throws NullPointerException at the switch.
        BJYRtcCommon.BJYSessionType rtcType = BJYRtcCommon.BJYSessionType.BJY_SESSION_TYPE_UNKNOWN;
        switch (type) {
            case BJY_SESSION_CAMERA_MASTER:
                rtcType = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
                break;
            case BJY_SESSION_CAMERA_BACKUP:
                // Every BACKUP value maps to its SLAVE counterpart.
                rtcType = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_SLAVE;
                break;
            case BJY_SESSION_SCREEN_MASTER:
                rtcType = BJYRtcCommon.BJYSessionType.BJY_SESSION_SCREEN_MASTER;
                break;
            case BJY_SESSION_SCREEN_BACKUP:
                rtcType = BJYRtcCommon.BJYSessionType.BJY_SESSION_SCREEN_SLAVE;
                break;
            case BJY_SESSION_FILE_MASTER:
                rtcType = BJYRtcCommon.BJYSessionType.BJY_SESSION_FILE_MASTER;
                break;
            case BJY_SESSION_FILE_BACKUP:
                rtcType = BJYRtcCommon.BJYSessionType.BJY_SESSION_FILE_SLAVE;
                break;
            default:break;
        }

        return rtcType;
    }

    //获取小分辨率的方法
    public static VideoBaseProps.VideoResolution getSmallVideoResolution(int direction, int vinci) {
        int size = 0;
        // Direction 0 uses 4:3 and any other value 16:9. Multiplication comes before integer
        // division, so 180 gives 240 or 320.
        if (direction ==  0) {//4:3
            size = vinci * 4/3;
        } else {//16:9
            size = vinci * 16/9;
        }
        // Snaps the computed width to a fixed step for each height. For 180, 360 and 720 the
        // result depends on direction, e.g. 360 gives 480 for 4:3 and 640 for 16:9. The other
        // listed heights ignore direction.
        switch (vinci) {
            case 180:
                if (size > 240 && size < 320) {
                    size = 240;
                } else if (size >= 320) {
                    size = 320;
                } else if (size <= 240) {
                    size = 240;
                }
                break;
            case 240:
                size = 320;
                break;
            case 270:
                size = 480;
                break;
            case 360:
                if (size <= 480 || size > 480 && size < 640) {
                    size = 480;
                } else if (size >= 640) {
                    size = 640;
                }
                break;
            case 480:
                size = 640;
                break;
            case 540:
                size = 960;
                break;
            case 720:
                if (size <= 960 || size > 960 && size < 1280) {
                    size = 960;
                } else if (size >= 1280) {
                    size = 1280;
                }
                break;
            case 1080:
                size = 1920;
                break;
            // Any unlisted height, including 0 or a negative value, falls back to 320 by 240.
            default:
                size = 320;
                vinci = 240;
                break;
        }
        return new VideoBaseProps.VideoResolution(size, vinci);
    }

    /**
     * 根据客户端选择上传的分辨率来获取相应的分辨率
     */
    public static VideoBaseProps.VideoResolution getVideoResolutionByLevel(int resolution) {
        // The default label shares case 0's branch, so unknown levels also get 320 by 240 and the
        // method never returns null.
        switch (resolution) {
            case 0://QVGA --> 320*240
            default:
                return new VideoBaseProps.VideoResolution(320, 240);
            case 1://VGA --> 640*480
                return new VideoBaseProps.VideoResolution(640, 480);
            case 2://720P --> 1280*720
                return new VideoBaseProps.VideoResolution(1280, 720);
            case 3://1080P --> 1920*1080
                return new VideoBaseProps.VideoResolution(1920, 1080);
            case 4://480*360
                return new VideoBaseProps.VideoResolution(480, 360);
            case 5://540P  --> 960*540
                return new VideoBaseProps.VideoResolution(960, 540);
        }
    }
}
