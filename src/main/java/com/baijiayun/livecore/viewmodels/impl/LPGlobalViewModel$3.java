/*
 * Another Gson type token for List<LPStudyUserStatus>, letting Gson rebuild that generic list type
 * from JSON at runtime.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class LPGlobalViewModel$3 extends TypeToken<List<LPStudyUserStatus>> {
    public final LPGlobalViewModel this$0;

    public LPGlobalViewModel$3(LPGlobalViewModel lPGlobalViewModel) {
        this.this$0 = lPGlobalViewModel;
    }
}
