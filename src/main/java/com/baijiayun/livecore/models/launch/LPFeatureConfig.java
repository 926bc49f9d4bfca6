package com.baijiayun.livecore.models.launch;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Feature switches of the enter-room reply ("feature_config"), after the partner config has been
 * merged into them.
 */
public class LPFeatureConfig extends LPDataModel {
}
