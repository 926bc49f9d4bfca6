package com.baijiayun.livecore;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

@SuppressLint("DefaultLocale")
public class StreamUrlUtils {

    public static final String RTMP_APP = "mgclient";
    public static final int RTMP_PORT = 1935;

    /**
     * 串流名称构建规则
     * <p>
     * 【roomId】-【uid】【三位 srcId】1
     *
     * @param roomId room id
     * @param uid    user id
     * @param srcId  source id
     * @return stream name
     */
    public static String buildStreamName(String roomId, String uid, int srcId) {
        // roomId "123", uid "45", srcId 7 give "123-450071". srcId is padded to three digits, and
        // values above 999 make the name longer.
        return String.format("%s-%s%03d%d", roomId, uid, srcId, 1L);
    }

    /**
     * 串流地址构建规则：
     * <p>
     * rtmp://【流媒体服务器地址】:【端口】/mgclient/【串流名称】
     *
     * @param serverHost 流媒体服务器地址（域名或 IP）
     * @return build rtmp url
     */
    public static String buildRtmpUrl(String serverHost, String streamName) {
        return String.format("rtmp://%s:%d/%s/%s", serverHost, RTMP_PORT, RTMP_APP, streamName);
    }

    /**
     * 串流播放地址构建规则：
     * <p>
     * rtmp://【流媒体服务器地址】:【端口】/mgclient/【串流名称】
     *
     * @param ip         流媒体服务器地址（域名或 IP）
     * @param streamName 串流名称
     * @return build rtmp url
     */
    public static String buildRtmpPlayUrl(String ip, String streamName) {
        return String.format("rtmp://%s:%d/%s/%s", ip, RTMP_PORT, RTMP_APP, streamName);
    }

    public static String buildRtpUrl(String ip, int port) {
        return String.format("rtp://%s:%d", ip, port);
    }

    /**
     * 截取 pull 或 push 之后到第一个 '-' 之前的部分，失败时返回空串
     */
    @NonNull
    public static String extractStreamName(String rtmpUrl) {
        if (TextUtils.isEmpty(rtmpUrl)) {
            return "";
        }
        try {
            int index = 0;
            if (rtmpUrl.contains("pull")) {
                index = rtmpUrl.indexOf("pull");
            }
            if (rtmpUrl.contains("push")) {
                index = rtmpUrl.indexOf("push");
            }
            return rtmpUrl.substring(index + 4, rtmpUrl.indexOf("-"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
