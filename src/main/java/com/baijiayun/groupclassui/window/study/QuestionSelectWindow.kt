/*
 * Builds a popup with two stacked tappable rows, a quick-question row above a question-record row,
 * and reports which one was tapped. addTextView places each row in a ConstraintLayout, chaining it
 * below the previous row by generated view id, and can attach a small red dot. Two subscriptions
 * made in init dismiss the popup when a tutor answer arrives and hide the record row's red dot
 * when Question_Record_Open is posted through the router. Tapping a row sends 0 or 1 to
 * itemClickListener and dismisses; onDestroy disposes both subscriptions.
 */
package com.baijiayun.groupclassui.window.study

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.utils.drawable.StateListDrawableBuilder
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 快捷提问&答疑记录选择弹窗
 */
class QuestionSelectWindow(context: Context, val router: IRouter, showRed: Boolean) : BaseAutoArrangePopupWindow(context) {

    var itemClickListener: QuestionSelectWindow.OnItemClickListener? = null
    /**
     * Both subscriptions are disposed in onDestroy.
     */
    private var disposableOfNewMsg: Disposable? = null
    private var disposableOfNewMsgClose: Disposable? = null

    init {
        val container = ConstraintLayout(context)
        setDirectionMode(1)
        container.background = DrawableBuilder()
                .cornerRadius(context.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .strokeColor(ContextCompat.getColor(context, R.color.base_bg_stroke_10))
                .strokeWidth(1)
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color)).build()
        InteractiveUtils.setRoundCorner(container, context.resources.getDimension(R.dimen.bjy_base_common_bg_radius))
        val quickQuestionText = context.getString(R.string.bjysc_study_room_quick_question)
        val tvQuestion = addTextView(container, null, quickQuestionText, true)

        tvQuestion.setOnClickListener(this::handleQuickQuestionClick)

        val recordText = context.getString(R.string.bjysc_study_room_question_record)
        // showRed is passed only here, but the quick-question row still gets a hidden red dot
        // because the default false is non-null. This record-row dot is added last, so
        // container.tag ends up pointing at it.
        val tvRecord = addTextView(container, tvQuestion, recordText, false, showRed)

        tvRecord.setOnClickListener(this::handleRecordClick)

        createView(container, false)

        // Any tutor answer closes the popup; it is observed on the main thread because dismissing
        // touches views.
        disposableOfNewMsg = router.liveRoom.studyRoomVM.observableOfTutorAnswer.observeOn(AndroidSchedulers.mainThread()).subscribe {
            dismiss()
        }
        // container.tag holds the last red dot added, which is the record row's, so this hides
        // that dot once the record is opened; the null check covers a container that has no dot.
        disposableOfNewMsgClose = router.getSubjectByKey<DisplayStudyQuestion>(EventKey.DisplayStudyQuestion).observeOn(AndroidSchedulers.mainThread()).subscribe { display ->
            if (display == DisplayStudyQuestion.Question_Record_Open && container.tag != null) {
                (container.tag as View).visibility = View.GONE
            }
        }
    }

    /**
     * Returns the new row so the caller can attach a click handler and chain the next row below
     * it. showRed defaults to false rather than null, so a red dot view is created on every call
     * unless null is passed; the dot is visible only when showRed is true.
     */
    private fun addTextView(container: ConstraintLayout, topView: TextView?, text: String, hasDivide: Boolean, showRed: Boolean? = false): TextView {
        val tvQuestion = TextView(context)
        // A generated id is needed because the next row, the divider and the red dot all constrain
        // themselves to this view by id.
        tvQuestion.id = View.generateViewId()
        tvQuestion.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color))
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // The first row is pinned to the parent top; later rows sit under topView.
        if (topView == null) {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            layoutParams.topToBottom = topView.id
        }
        val paddingSize = DisplayUtils.dip2px(context, 8f)
        tvQuestion.setPadding(paddingSize * 2, paddingSize, paddingSize * 2, paddingSize)
        tvQuestion.text = text
        // The normal state uses an empty drawable; the pressed state fills with the theme product
        // colour as tap feedback.
        tvQuestion.background = StateListDrawableBuilder()
                .normal(DrawableBuilder().build())
                .pressed(DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build())
                .build()
        container.addView(tvQuestion, layoutParams)

        if (hasDivide) {
            val divideLine = TextView(context)
            divideLine.setBackgroundColor(ContextCompat.getColor(context, R.color.base_divider_line_other))
            val divideLineLp = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dip2px(context, 1f))
            divideLineLp.topToBottom = tvQuestion.id
            container.addView(divideLine, divideLineLp)
        }

        if (showRed != null) {
            val redOverlap = ImageView(context)
            redOverlap.id = View.generateViewId()
            redOverlap.setImageResource(R.drawable.shape_red_exclamation)
            val redOverlapSize = DisplayUtils.dip2px(context, 6f)
            val capsulePayLp = ConstraintLayout.LayoutParams(
                    redOverlapSize,
                    redOverlapSize)
            capsulePayLp.topToTop = tvQuestion.id
            capsulePayLp.endToEnd = tvQuestion.id
            // Centres the dot on the top-end corner of the text's padded area: with 8 dp padding
            // and a 6 dp dot, marginEnd is 16 - 3 = 13 dp and topMargin is 8 - 3 = 5 dp.
            capsulePayLp.marginEnd = paddingSize * 2 - redOverlapSize / 2
            capsulePayLp.topMargin = paddingSize - redOverlapSize / 2
            // Overwritten on each call, so only the last dot added stays reachable from the
            // container.
            container.tag = redOverlap
            redOverlap.visibility = if (showRed) View.VISIBLE else View.GONE
            container.addView(redOverlap, capsulePayLp)
        }

        return tvQuestion
    }

    private fun handleQuickQuestionClick(view: View) {
        // 0 means quick question; handleRecordClick sends 1.
        itemClickListener?.onItemClick(0)
        dismiss()
    }

    private fun handleRecordClick(view: View) {
        itemClickListener?.onItemClick(1)
        dismiss()
    }

    /**
     * The owner must call this when the popup is no longer needed; until then, both subscriptions
     * keep running their callbacks.
     */
    fun onDestroy() {
        LPRxUtils.dispose(disposableOfNewMsg)
        LPRxUtils.dispose(disposableOfNewMsgClose)
    }

    override fun show(view: View) {
        showWithViewOfDirection(view, 1)
    }

    override fun initViewDataHashMap() {
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
