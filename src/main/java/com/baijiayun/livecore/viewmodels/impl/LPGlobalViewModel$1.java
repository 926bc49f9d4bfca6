/*
 * A Gson type token that keeps the full generic type Map<String, LPAnswerRecordModel> at runtime
 * so JSON can be parsed into it.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

class LPGlobalViewModel$1 extends TypeToken<Map<String, LPAnswerRecordModel>> {
    public final LPGlobalViewModel this$0;

    public LPGlobalViewModel$1(LPGlobalViewModel lPGlobalViewModel) {
        this.this$0 = lPGlobalViewModel;
    }
}
