package com.baijiayun.live.ui.speakpanel

import com.baijiayun.live.ui.mainvideopanel.MainVideoFragment
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IUserModel

/**
 * The one speaker beside the teacher: the first student on the stage.
 */
class SingleSpeakFragment : MainVideoFragment() {

    override fun isShownUser(user: IUserModel?) = user?.type == LPConstants.LPUserType.Student

    companion object {
        fun newInstance() = SingleSpeakFragment()
    }
}
