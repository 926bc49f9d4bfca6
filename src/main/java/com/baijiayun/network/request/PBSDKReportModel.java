package com.baijiayun.network.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baijiayun.livecore.models.request.LPRequestModel;

import com.google.gson.annotations.SerializedName;

/**
 * The report a playback room sends once it has entered: which SDK, app and recording it is.
 */
public class PBSDKReportModel extends LPRequestModel {
    @SerializedName("sdk_name")
    public String sdkName;
    @SerializedName("sdk_version")
    public String sdkVersion;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("app_build_version")
    public String appBuildVersion;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("video_id")
    public String videoId;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("session_id")
    public String sessionId;
    @SerializedName("clip_version")
    public int clipVersion;
    @SerializedName("room_type")
    public int roomType;

    /**
     * Reads the app version from the package; "" when it can't be read.
     */
    public PBSDKReportModel(Context context) {
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
    }
}
