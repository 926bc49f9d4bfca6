/*
 * Request body that returns a lottery winner's contact form to the server. The constructor fills
 * every field at once, so a caller builds it in one step and Gson names each field by its key.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Contact details of a lottery winner. userNumber is the submitter, number and name the winner.
 */
public class LPReqLotteryResultModel extends LPRequestModel {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("token")
    public String token;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("name")
    public String name;
    @SerializedName("number")
    public String number;
    @SerializedName("wx_nick_name")
    public String wxNickName;
    @SerializedName("command_id")
    public long commandId;

    /**
     * Copies each argument into the field of the same name. Nothing is checked, so null strings
     * stay null.
     */
    public LPReqLotteryResultModel(long roomId, String token, String userNumber, String name, String number,
                                   String wxNickName, long commandId) {
        this.roomId = roomId;
        this.token = token;
        this.userNumber = userNumber;
        this.name = name;
        this.number = number;
        this.wxNickName = wxNickName;
        this.commandId = commandId;
    }
}
