package com.baijiayun.livecore.models.launch;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Custom decoration of the room ("custom_decorate").
 */
public class LPCustomDecorate extends LPDataModel {
}
