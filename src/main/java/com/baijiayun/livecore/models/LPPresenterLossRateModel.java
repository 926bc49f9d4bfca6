package com.baijiayun.livecore.models;

/**
 * The presenter's uplink loss rate, broadcast to everyone as "presenter_uplink_loss_rate".
 */
public class LPPresenterLossRateModel extends LPDataModel {
}
