package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the room's study report list: the report's number and the page that shows it.
 */
public class LPStudyReportModel {
    @SerializedName("report_no")
    public String reportNumber;
    @SerializedName("report_url")
    public String reportUrl;
}
