package com.baijiayun.livecore.models.livereward;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Payment parameters returned for a recharge.
 */
public class LPRechargeParamsModel extends LPDataModel {
}
