package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Task that generates the class experience report.
 */
public class LPExpReportTaskModel extends LPDataModel {
}
