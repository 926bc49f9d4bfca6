package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of a "command_send" frame that submits a student's answers to the user who started the
 * answer sheet. timeUsed is as the caller measured it.
 */
public class LPReRoomAnswerSendModel extends LPDataModel {
    @SerializedName("command_type")
    public String commandType;
    @SerializedName("to_user_id")
    public String toUserId;
    @SerializedName("answers")
    public List<LPAnswerSheetOptionModel> answers;
    @SerializedName("time_used")
    public long timeUsed;
}
