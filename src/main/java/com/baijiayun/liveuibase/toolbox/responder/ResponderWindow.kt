package com.baijiayun.liveuibase.toolbox.responder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.baijiahulian.common.cropperv2.uikit.CircleColorView
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPGroupItem
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseAdapter
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.base.ViewHolder
import com.baijiayun.liveuibase.toolbox.responder.model.ResponderRecordModel
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.dp
import com.baijiayun.liveuibase.utils.responderRecord
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class ResponderWindow(context: Context) : BaseWindow(context) {
    private var countdownTime: Int = 0
    var finishTimerDisposable: Disposable? = null
    private lateinit var groupCircleColorView: CircleColorView

    enum class ResponderStatus {
        TO_PUBLISH, PUBLISHING, PUBLISHED, RECORD
    }

    private var responderStatus: ResponderStatus? = ResponderStatus.TO_PUBLISH
    private var preResponderStatus: ResponderStatus? = ResponderStatus.TO_PUBLISH
    private var lpUserModel: LPUserModel? = null
    private val responderRecordList: ListView by lazy {
        view.findViewById(R.id.responder_record_listview)
    }

    private val responderAdapter by lazy { ResponderAdapter(context) }

    override fun onCreateView(context: Context): View {
        val view = View.inflate(context, R.layout.uibase_window_responder, null)
        if (DisplayUtils.isPortrait(context)) {
            view.background = DrawableBuilder()
                .rectangle()
                .solidColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        R.attr.base_theme_window_bg_color
                    )
                )
                .cornerRadii(12f.dp.toInt(), 12f.dp.toInt(), 0, 0)
                .build()
        } else {
            view.background = ThemeDataUtil.getCommonWindowBg(context)
        }
        this.groupCircleColorView = view.findViewById(R.id.view_group_color)
        return view
    }

    init {
        initView()
        subscribe()
    }

    private fun initView() {
        addClickAction()
        responderRecordList.dividerHeight = 0
        responderRecordList.adapter = responderAdapter
        resetCountdownStatus()
    }

    private fun getGroupItem(groupId: Int): LPGroupItem? {
        val groupList = routerListener.liveRoom?.onlineUserVM?.groupList as List<LPGroupItem>
        for (i in groupList.indices) {
            val item = groupList[i]
            if (item.id == groupId) {
                return item
            }
        }
        return null
    }

    private fun resetCountdownStatus() {
        countdownTime = 0
        `$`.id(R.id.responder_countdown_time_tv).text(countdownTime.toString())
    }

    private fun showGroupName(model: LPUserModel): LPResRoomGroupInfoModel.GroupItem? {
        var item: LPResRoomGroupInfoModel.GroupItem? = null
        val groupItem = getGroupItem(model.groupId)
        if (groupItem == null || groupItem.id == 0 || null == groupItem.groupItemModel) {
            `$`.id(R.id.winner_group_item).visibility(View.GONE)
        } else {
            `$`.id(R.id.winner_group_item).visibility(View.VISIBLE)
            `$`.id(R.id.responder_bingo_group_tv).text(groupItem.groupItemModel.name)

            if (!TextUtils.isEmpty(groupItem.groupItemModel.color)) {
                groupCircleColorView.setColor(Color.parseColor(groupItem.groupItemModel.color))
                groupCircleColorView.visibility = View.VISIBLE
            } else {
                groupCircleColorView.visibility = View.GONE
            }
            item = groupItem.groupItemModel
        }

        return item
    }

    private fun startFinishTimer() {
        LPRxUtils.dispose(finishTimerDisposable)
        val endTime = 30
        finishTimerDisposable = Observable.interval(
            0,
            1,
            TimeUnit.SECONDS
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it >= endTime) {
                    routerListener.liveRoom?.let { liveRoom ->
                        liveRoom.toolBoxVM.requestAnswerRacerEnd(false)
                    }
                    `$`.id(R.id.responder_finish_btn)
                        .text(R.string.base_responder_finish)
                    LPRxUtils.dispose(finishTimerDisposable)
                } else {
                    `$`.id(R.id.responder_finish_btn)
                        .text(`$`.contentView().context.getString(R.string.base_responder_finish) + "(" + (endTime - it) + ")")

                }
            }
        compositeDisposable.add(finishTimerDisposable!!)
    }

    private fun addClickAction() {
        `$`.id(R.id.responder_plus_btn).clicked { updateCountdownText(true) }
            .id(R.id.responder_reduce_btn).clicked { updateCountdownText(false) }
            .id(R.id.responder_publish_btn).clicked { routerListener.liveRoom?.let { it.toolBoxVM.requestAnswerRacerStart(countdownTime) } }
            .id(R.id.responder_revoke_btn).clicked { routerListener.liveRoom?.let { it.toolBoxVM.requestAnswerRacerEnd(true) } }
            .id(R.id.responder_reset_btn).clicked { resetCountdownStatus() }
            .id(R.id.responder_revoke_btn).clicked { routerListener.liveRoom?.let { it.toolBoxVM.requestAnswerRacerEnd(true) } }
            .id(R.id.responder_finish_btn).clicked { routerListener.liveRoom?.let { it.toolBoxVM.requestAnswerRacerEnd(false) } }
            .id(R.id.responder_edit_again_btn).clicked { changeStatus(ResponderStatus.TO_PUBLISH, "") }
            .id(R.id.responder_record_tv).clicked {
                if (responderStatus == ResponderStatus.RECORD) {
                    if (preResponderStatus == ResponderStatus.PUBLISHED && lpUserModel != null) {
                        changeStatus(
                            ResponderStatus.PUBLISHED,
                            lpUserModel!!.name,
                            lpUserModel, true
                        )
                    } else {
                        changeStatus(preResponderStatus, "", null, true)
                    }

                } else {
                    preResponderStatus = responderStatus
                    changeStatus(ResponderStatus.RECORD, "")
                }
            }
            .id(R.id.base_window_title_close).clicked {
                routerListener.liveRoom?.toolBoxVM?.requestComponentDestroy(LPConstants.ComponentType.Responder)
                if (responderStatus == ResponderStatus.PUBLISHING) {
                    routerListener.liveRoom?.toolBoxVM?.requestAnswerRacerEnd(true)
                }
            }
            .id(R.id.responder_invite_answer_btn).clicked {
                lpUserModel?.let {
                    routerListener.inviteToSpeak(it) //邀请连麦抢答成员
                }
            }
    }

    private fun subscribe() {
        routerListener.liveRoom?.let {
            compositeDisposable.addAll(
                it.toolBoxVM.observableOfAnswerRacerEnd.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (it.isRevoke) {
                            changeStatus(ResponderStatus.TO_PUBLISH, "")
                        } else if (it.winner != null) {
                            changeStatus(
                                ResponderStatus.PUBLISHED, it.winner.name, it.winner
                            )
                        } else {
                            changeStatus(ResponderStatus.PUBLISHED, "")
                        }

                    }
            )
        }
    }

    private fun updateCountdownText(isPlus: Boolean) {
        if (isPlus) {
            countdownTime++
        } else {
            countdownTime--
        }
        if (countdownTime >= 10) {
            countdownTime = 10
        } else if (countdownTime <= 0) {
            countdownTime = 0
        }
        `$`.id(R.id.responder_countdown_time_tv).text(countdownTime.toString())
    }

    fun changeStatus(responderStatus: ResponderStatus?, uName: String) {
        changeStatus(responderStatus, uName, null)
    }

    private fun changeStatus(
        responderStatus: ResponderStatus?,
        uName: String,
        lpUserModel: LPUserModel?
    ) {
        changeStatus(responderStatus, uName, lpUserModel, false)
    }

    private fun changeStatus(
        responderStatus: ResponderStatus?,
        uName: String,
        lpUserModel: LPUserModel?,
        isClick: Boolean
    ) {
        this.responderStatus = responderStatus
        when (responderStatus) {
            ResponderStatus.TO_PUBLISH -> {
                `$`.id(R.id.responder_to_publish_ll).visible()
                    .id(R.id.responder_publishing_rl).visibility(View.GONE)
                    .id(R.id.responder_to_publish_content_ll).visible()
                    .id(R.id.responder_publish_success).visibility(View.GONE)
                    .id(R.id.ll_responder_winner_container).visibility(View.GONE)
                    .id(R.id.responder_record_listview).visibility(View.GONE)


            }
            ResponderStatus.PUBLISHING -> {
                `$`.id(R.id.responder_publishing_rl).visible()
                    .id(R.id.responder_to_publish_ll).visibility(View.GONE)
                    .id(R.id.responder_revoke_btn).visible()
                    .id(R.id.responder_finish_btn).visible()
                    .id(R.id.responder_edit_again_btn).visibility(View.GONE)

                `$`.id(R.id.responder_to_publish_content_ll).visibility(View.GONE)
                    .id(R.id.responder_publish_success).visible()
                    .text(R.string.base_responder_publish_success)
                    .id(R.id.ll_responder_winner_container).visibility(View.GONE)
                    .id(R.id.rl_layout_group).visibility(View.GONE)
                    .id(R.id.responder_record_listview).visibility(View.GONE)



                if (!isClick) {
                    startFinishTimer()
                }
            }
            ResponderStatus.PUBLISHED -> {
                `$`.id(R.id.responder_publishing_rl).visible()
                    .id(R.id.responder_to_publish_ll).visibility(View.GONE)
                    .id(R.id.responder_revoke_btn).visibility(View.GONE)
                    .id(R.id.responder_finish_btn).visibility(View.GONE)
                    .id(R.id.responder_edit_again_btn).visible()
                `$`.id(R.id.responder_to_publish_content_ll).visibility(View.GONE)
                    .id(R.id.responder_publish_success).visibility(View.GONE)
                    .id(R.id.ll_responder_winner_container).visible()
                    .id(R.id.responder_record_listview).visibility(View.GONE)
                LPRxUtils.dispose(finishTimerDisposable)

                if (TextUtils.isEmpty(uName)) {
                    `$`.id(R.id.responder_publish_success).visible()
                        .text(R.string.base_responder_nobody_rob)
                        .id(R.id.ll_responder_winner_container).visibility(View.GONE)
                } else {
                    (`$`.id(R.id.responder_bingo_user_tv).view() as TextView).text =
                        CommonUtils.getEncodePhoneNumber(uName)
                    var responderItem: LPResRoomGroupInfoModel.GroupItem? = null
                    if (lpUserModel != null) {
                        responderItem = showGroupName(lpUserModel)
                    } else {
                        `$`.id(R.id.responder_bingo_group_tv).visibility(View.GONE)
                    }
                    if (!isClick) {
                        val recordList = responderRecord as MutableList<ResponderRecordModel>
                        val model = ResponderRecordModel()
                        model.userName = uName
                        model.publishCount = routerListener.liveRoom?.onlineUserVM?.studentList?.size ?: 0
                        responderItem?.let {
                            model.groupName = it.name
                        }
                        recordList.add(model)
                        responderRecord = recordList
                    }
                }
                this.lpUserModel = lpUserModel
            }
            ResponderStatus.RECORD -> {
                `$`.id(R.id.responder_to_publish_content_ll).visibility(View.GONE)
                    .id(R.id.responder_publish_success).visibility(View.GONE)
                    .id(R.id.ll_responder_winner_container).visibility(View.GONE)
                    .id(R.id.responder_record_listview).visible()
                responderAdapter.setNewData(responderRecord)
            }
            null -> {}
        }

        `$`.id(R.id.responder_record_tv).text(
            getString(
                if (responderStatus == ResponderStatus.RECORD) {
                    R.string.base_back
                } else {
                    R.string.base_responder_review_record
                }
            )
        )
        `$`.id(R.id.responder_record_tv).visibility(
            if (responderRecord.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        )
    }

    override fun onDestroy() {
        routerListener.liveRoom?.toolBoxVM?.requestComponentDestroy(LPConstants.ComponentType.Responder)
        if (responderStatus == ResponderStatus.PUBLISHING) {
            routerListener.liveRoom?.toolBoxVM?.requestAnswerRacerEnd(true)
        }
        super.onDestroy()

    }

    class ResponderAdapter(context: Context) :
        BaseAdapter<ResponderRecordModel>(context, R.layout.uibase_item_responder, null) {

        @SuppressLint("SetTextI18n")
        override fun convert(helper: ViewHolder, item: ResponderRecordModel, position: Int) {
            val tvSerial = helper.getView<TextView>(R.id.tv_serial_number)
            val tvUserName = helper.getView<TextView>(R.id.tv_responder_username)
            val tvGroupName = helper.getView<TextView>(R.id.tv_responder_group_name)
            val tvPublishCount = helper.getView<TextView>(R.id.tv_responder_count)

            tvSerial.text = "${position + 1}"
            tvUserName.text = CommonUtils.getEncodePhoneNumber(item.userName)
            tvPublishCount.text = "${item.publishCount}人"

            if (item.groupName.isNullOrEmpty()) {
                tvGroupName.visibility = View.GONE
            } else {
                tvGroupName.text = item.groupName
                tvGroupName.visibility = View.VISIBLE
                tvPublishCount.visibility = View.VISIBLE
            }
        }

    }
}
