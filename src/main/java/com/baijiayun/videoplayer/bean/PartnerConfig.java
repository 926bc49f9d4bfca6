package com.baijiayun.videoplayer.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The partner's settings for a playback room. Besides the typed fields it carries free key/value
 * settings in config; mergeConfig lays the playback-specific ones over them.
 */
public class PartnerConfig implements Serializable {
    @SerializedName("room_type")
    public int roomType;
    @SerializedName("cdn_host_default")
    public String cdnHostDefault;
    @SerializedName("cdn_host_fallbacks")
    public List<String> cdnHostFallbacks;
    @SerializedName("report_sdk_url")
    public String reportSDKUrl;
    /**
     * Comma-separated tabs shown in playback, such as "chat,user"; empty means all.
     */
    @SerializedName("playback_feature_tabs")
    public String playbackFeatureTabs;
    @SerializedName("enable_playback_question_answer")
    public int enablePlaybackQuestionAnswer;
    @SerializedName("enable_playback_quiz_and_answer")
    public int enablePlaybackQuizAndAnswer;
    @SerializedName("enable_prevent_screen_capture")
    public boolean enablePreventScreenCapture;
    public HashMap<String, String> config;
    @SerializedName("playback_config")
    public HashMap<String, String> playbackConfig;

    public boolean isEnablePlaybackQuizAndAnswer() {
        return enablePlaybackQuizAndAnswer == 1;
    }

    /**
     * Playback values replace general ones of the same key. Safe to call more than once.
     */
    public void mergeConfig() {
        if (config == null) {
            config = new HashMap<>();
        }
        if (playbackConfig != null) {
            config.putAll(playbackConfig);
        }
    }

    /**
     * "" when the key is absent.
     */
    public String getStringConfig(String key) {
        if (config == null || config.get(key) == null) {
            return "";
        }
        return config.get(key);
    }

    /**
     * 0 when the key is absent or not a whole number.
     */
    public int getIntConfig(String key) {
        String value = getStringConfig(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
