/*
 * Shows a ranking of study-room users in a list dialog. The list comes from two sources:
 * setStudyRankList can seed it before the dialog is shown, and, when the host context is a
 * RouterListener, the StudyRankList router subject pushes updates on the main thread. Both sources
 * store the list in lpStudyTimeRanks, which is then handed to StudyRankAdapter. The subscription
 * is disposed in onDestroyView. The nested adapter renders each user's study status, name,
 * duration and rank badge.
 */
package com.baijiayun.groupclassui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.global.RouterListener
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.groupclassui.util.convertTime
import com.baijiayun.livecore.models.LPStudyUserStatus
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.base.BaseAdapter
import com.baijiayun.liveuibase.base.ViewHolder
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.common.StateTextView

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

class StudyRankDialog : BaseDialogFragment() {
    /**
     * Disposed in onDestroyView because the subscriber calls requireView(), which throws once the
     * view is gone.
     */
    private var disposableOfTimeRank: Disposable? = null
    /**
     * Latest list, written by setStudyRankList from callers and from each non-empty router
     * emission. Null or empty shows the empty layout when the view is created.
     */
    private var lpStudyTimeRanks: List<LPStudyUserStatus>? = null
    private var studyRankAdapter: StudyRankAdapter? = null

    override fun getLayout(): Int {
        return R.layout.bjysc_dialog_study_rank
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposableOfTimeRank?.apply {
            LPRxUtils.dispose(this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        // Corners are rounded in onStart, when the view already exists. The radius is 4 dp
        // converted to pixels.
        view?.let {
            InteractiveUtils.setRoundCorner(
                it,
                DisplayUtils.dip2px(it.context, 4f)
            )
        }
    }

    override fun initView(view: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as? RouterListener)?.let { routerListener ->
            routerListener.router.getSubjectByKey<List<LPStudyUserStatus>>(EventKey.StudyRankList)
                .observeOn(AndroidSchedulers.mainThread())
                .also { observable ->
                    disposableOfTimeRank = observable.subscribe {
                        // observeOn(mainThread) makes emissions arrive on the UI thread, so views
                        // are touched directly here.
                        if (it.isNullOrEmpty()) {
                            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.GONE
                            // studyRankAdapter is assigned further down in onViewCreated. The ?.
                            // call skips the push if an emission is handled before that.
                            this.setStudyRankList(it)
                            studyRankAdapter?.setNewData(lpStudyTimeRanks)
                        }
                    }
                }
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The adapter and divider are set up here even for an empty list, so later router updates
        // reach the rows.
        if (lpStudyTimeRanks.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.GONE
        }
        requireView().findViewById<ListView>(R.id.listView).apply {
            this.divider = DrawableBuilder()
                .solidColor(ContextCompat.getColor(view.context, R.color.base_divider_line_other))
                .build()
            // The divider is 1 dp tall and filled with the base_divider_line_other color.
            this.dividerHeight = DisplayUtils.dip2px(requireContext(), 1f)
        }
        // A new adapter is made each time the view is created. It is seeded with the cached list,
        // so data given through setStudyRankList before showing appears at once.
        studyRankAdapter = StudyRankAdapter(requireContext())
        requireView().findViewById<ListView>(R.id.listView).adapter = studyRankAdapter
        studyRankAdapter?.setNewData(lpStudyTimeRanks)
    }

    /**
     * Only stores the list and does not notify the adapter. Callers made after the view exists
     * need a separate setNewData to refresh, as the router subscriber does.
     */
    fun setStudyRankList(lpStudyTimeRanks: List<LPStudyUserStatus>) {
        this.lpStudyTimeRanks = lpStudyTimeRanks
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        // Height follows the screen: 330/376 of its pixel height, truncated. For example, a 1080
        // px screen gives 1080 × 330 / 376 = 947.87, which becomes 947 px. Width is a fixed 320
        // dp.
        windowParams.height = (DisplayUtils.getScreenHeightPixels(context) * 330f / 376).toInt()
        windowParams.width = DisplayUtils.dip2px(context, 320f)
        windowParams.gravity = Gravity.CENTER
    }

    /**
     * Starts with null data. Rows arrive through setNewData.
     */
    class StudyRankAdapter(context: Context) : BaseAdapter<LPStudyUserStatus>(
        context,
        R.layout.bjysc_item_study_rank,
        null
    ) {
        /**
         * Status choice, for example: isLeave=0, isHangUp=0, isActive=1, isTutor=1 gives the
         * "helping" string, with both texts enabled. isActive=0 gives the seat-down string. Either
         * leave flag set to 1 wins over all other fields.
         */
        override fun convert(helper: ViewHolder, item: LPStudyUserStatus, position: Int) {
            // 在线且没有被请下麦的状态，离开和请下暗色显示
            var studyStatus = if (item.isLeave == 1 || item.isHangUp == 1) {
                // Enabled state is set in both branches, so a reused row view never keeps the
                // dimming of an earlier item.
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus).isEnabled = false
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration).isEnabled = false
                mContext.getString(R.string.bjysc_study_room_study_seat_leave)
            } else {
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus).isEnabled = true
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration).isEnabled = true
                if (item.isActive == 1) {
                    if (item.isTutor == 1) {
                        mContext.getString(R.string.bjysc_study_room_tutor_status_helping)
                    } else {
                        mContext.getString(R.string.bjysc_study_room_study_seat_up)
                    }
                } else {
                    mContext.getString(R.string.bjysc_study_room_study_seat_down)
                }

            }
            helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus).text = studyStatus
            helper.convertView.findViewById<TextView>(R.id.tvStudyUserName).text = item.userName
            // convertTime formats the duration value into the text shown in the row.
            helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration).text = convertTime(item.duration)

            // 排行背景、用户排名
            when (item.rank) {
                1 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setBackgroundResource(R.drawable.uibase_ic_study_rank_1)
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text = ""
                }
                2 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setBackgroundResource(R.drawable.uibase_ic_study_rank_2)
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text = ""
                }
                3 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setBackgroundResource(R.drawable.uibase_ic_study_rank_3)
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text = ""
                }
                else -> {
                    // The background is cleared here so a row that earlier showed a medal does not
                    // keep it. For example, rank 4 shows the text "4" with no background.
                    helper.convertView.findViewById<TextView>(R.id.tvRank).background = null
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text = "${item.rank}"
                }
            }
        }
    }
}
