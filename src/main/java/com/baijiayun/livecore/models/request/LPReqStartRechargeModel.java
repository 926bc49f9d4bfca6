/*
 * Request body that starts a recharge; the constructor sets all six fields at once. Here roomId is
 * a string, unlike the long room ids of the other request models.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the payment parameters of a recharge.
 */
public class LPReqStartRechargeModel extends LPRequestModel {
    @SerializedName("type")
    public String type;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("amount")
    public int amount;
    @SerializedName("pay_result")
    public String payResult;

    /**
     * Arguments are stored as given, with no check on the sign of amount or on null strings.
     */
    public LPReqStartRechargeModel(String type, String roomId, String userNumber, String userName, int amount,
                                   String payResult) {
        this.type = type;
        this.roomId = roomId;
        this.userNumber = userNumber;
        this.userName = userName;
        this.amount = amount;
        this.payResult = payResult;
    }
}
