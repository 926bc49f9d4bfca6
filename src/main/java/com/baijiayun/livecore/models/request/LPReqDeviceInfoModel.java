package com.baijiayun.livecore.models.request;

/**
 * Device report sent after entering a room.
 */
public class LPReqDeviceInfoModel extends LPRequestModel {
}
