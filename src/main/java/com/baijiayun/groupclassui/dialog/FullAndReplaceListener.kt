/*
 * Narrows IUserInteractionListener so implementers need only handle user-data and active-user-data
 * changes; every other callback gets an empty default body here and is ignored unless overridden.
 */
package com.baijiayun.groupclassui.dialog

import com.baijiayun.groupclassui.user.IUserInteractionListener

interface FullAndReplaceListener : IUserInteractionListener {
    /**
     * Redeclared without a body, so it stays abstract for implementers.
     */
    override fun notifyUserDataChange()

    override fun notifyActiveUserDataChange()

    // default implementation for FullAndReplaceListener
    override fun notifyCurrentSeatFull() {}

    override fun notifyForbidHandUp(isForbidden: Boolean) {}

    override fun notifyOnlineUserCountChange() {}

    override fun notifyOnlineUserDataSetChange() {}

    override fun notifyHandsUpUserDataSetChange() {}

    override fun notifySpeakApplyResult() {}

    override fun notifyStudyRoomSwitch() {}

    override fun showBlockedUserFreeAllUI() {}

    override fun notifyForbidStatus() {}
}
