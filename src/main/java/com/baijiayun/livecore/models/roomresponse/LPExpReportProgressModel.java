package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Progress of the class experience report.
 */
public class LPExpReportProgressModel extends LPDataModel {
}
