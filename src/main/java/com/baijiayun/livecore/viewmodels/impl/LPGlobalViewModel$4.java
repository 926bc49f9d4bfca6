/*
 * A Gson type token keeping the generic type List<LPStudyRoomTutorModel> at runtime so JSON arrays
 * can be parsed into it.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class LPGlobalViewModel$4 extends TypeToken<List<LPStudyRoomTutorModel>> {
    public final LPGlobalViewModel this$0;

    public LPGlobalViewModel$4(LPGlobalViewModel lPGlobalViewModel) {
        this.this$0 = lPGlobalViewModel;
    }
}
