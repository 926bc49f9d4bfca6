/*
 * Builds a report payload that describes the app, device and network, with Gson keys given by each
 * SerializedName. The constructor fills the environment fields straight away from the Context,
 * using LPReportUtil, SystemInfoUtils, LPDeviceUuidFactory and Build. The partner, room, user,
 * role, group, session, SDK, webrtc and video fields are left for the caller to assign before the
 * model is sent.
 */
package com.baijiayun.livecore.models.request;

import android.content.Context;
import android.os.Build;

import com.baijiayun.livecore.SystemInfoUtils;
import com.baijiayun.livecore.utils.LPDeviceUuidFactory;
import com.baijiayun.livecore.utils.LPReportUtil;
import com.google.gson.annotations.SerializedName;

public class LPSDKReportModel extends LPRequestModel {
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("app_platform")
    public int appPlatForm = 4;// platform code
    @SerializedName("room_type")
    public int roomType;
    @SerializedName("user_role")
    public int userRole;
    @SerializedName("user_group")
    public int userGroup;
    /**
     * Starts as an empty string rather than null, as do videoId and extInfo, so a report that
     * never sets them still carries a value.
     */
    @SerializedName("session_id")
    public String sessionId = "";
    @SerializedName("app_id")
    public String appId;
    @SerializedName("sdk_name")
    public String sdkName;
    @SerializedName("sdk_version")
    public String sdkVersion;
    @SerializedName("webrtc_type")
    public int webrtcType;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("clip_version")
    public int clipVersion;
    @SerializedName("video_id")
    public String videoId = "";

    @SerializedName("app_name")
    public String appName;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("app_build_version")
    public String appBuildVersion;
    @SerializedName("network_type")
    public String networkType;
    @SerializedName("carrier_name")
    public String carrierName;
    @SerializedName("system_name")
    public String systemName = "Android";
    @SerializedName("system_version")
    public String systemVersion;
    @SerializedName("device_supplier")
    public String deviceSupplier;
    @SerializedName("device_model")
    public String deviceModel;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("screen_resolution")
    public String screenResolution;
    @SerializedName("screen_size")
    public String screenSize;

    @SerializedName("ext_info")
    public String extInfo = "";

    /**
     * Each value is read once, here. A later change of network or carrier is not reflected unless
     * the caller reassigns the field.
     */
    public LPSDKReportModel(Context context) {
        appId = LPReportUtil.getPackageName(context);
        appName = LPReportUtil.getAppName(context);
        appVersion = LPReportUtil.getVersionName(context);
        // The numeric version code is turned into text because appBuildVersion is a String; for
        // example, code 42 becomes "42".
        appBuildVersion = String.valueOf(LPReportUtil.getVersionCode(context));
        networkType = SystemInfoUtils.getNetworkType(context);
        carrierName = LPReportUtil.getCellularOperatorType(context);
        systemVersion = SystemInfoUtils.getOsVersion();
        deviceSupplier = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        // A new factory is created for each report, and the device id it returns is converted to a
        // string for the device_id key.
        deviceId = new LPDeviceUuidFactory(context).getDeviceUuid().toString();
        screenResolution = LPReportUtil.getScreenResolution(context);
        screenSize = LPReportUtil.getScreenPointSize(context);
    }
}
