package com.baijiayun.livecore.models.studyreport;

/**
 * Images of a study report; whiteboardUrl is set from the report when present.
 */
public class LPStudyReportInfo {
    public String whiteboardUrl;
}
