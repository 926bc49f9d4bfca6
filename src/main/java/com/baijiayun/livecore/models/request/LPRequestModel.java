package com.baijiayun.livecore.models.request;

import com.baijiayun.livecore.models.LPDataModel;

/**
 * Base of the HTTP request bodies. LPJsonUtils.convertRequestJsonToMap flattens a subclass into
 * form fields named by its SerializedName keys.
 */
public class LPRequestModel extends LPDataModel {
}
