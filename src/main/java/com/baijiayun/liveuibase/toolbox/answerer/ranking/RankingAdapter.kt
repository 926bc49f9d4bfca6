/*
 * Shows an answer ranking in a RecyclerView and tracks which students are picked for praise.
 * setRankList fills the rows and rebuilds the list of students who can still be praised. Row taps
 * and selectAll move user numbers in and out of waitPraiseList, and row taps report 0 (none), 1
 * (some) or 2 (all) through SelectedListener. Callers read getWaitPraiseList and then call
 * praisedUser for each praised student. praisedUser moves that student to hasPraisedList and
 * reports -1 once nobody is left to praise, otherwise 0.
 */
package com.baijiayun.liveuibase.toolbox.answerer.ranking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.baijiayun.livecore.models.LPAnswerRankModel
import com.baijiayun.livecore.models.LPGroupItem
import com.baijiayun.livecore.models.LPInteractionAwardModel
import com.baijiayun.livecore.models.LPUserAnswerDetail
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.databinding.BjyBaseAnswerWindowRankingItemBinding

class RankingAdapter
/**
 * @param context
 * @param lpGroupItems 课程里面全部分组
 * @param currentGroup 当前用户所在的分组
 * @param awardValue 奖励数据
 * @param selectedListener 选中监听
 */(
  private val context: Context,
  private var lpGroupItems: List<LPGroupItem>,
  private var currentGroup: LPResRoomGroupInfoModel.GroupItem,
  private var awardValue: LPInteractionAwardModel.AwardValue? = null,
  private val selectedListener: SelectedListener
) : RecyclerView.Adapter<RankingAdapter.RankingViewHolder>() {

  // Null means no answer details yet, so every row shows the wrong-answer icon. Entries are looked
  // up by the row's userNumber string.
  private var userNumber2DetailMap: Map<Any, LPUserAnswerDetail>? = null
  private val rankContentList: MutableList<LPAnswerRankModel.AnswerRankContent> = ArrayList()
  // User numbers ticked but not yet praised. setRankList, reset and selectAll with any status
  // other than 2 all clear it.
  private val waitPraiseList: MutableList<String> = ArrayList()
  private val hasPraisedList: MutableList<String> = ArrayList() //已经点赞的学生
  // Holds users from the last setRankList call who were not already praised. After that, only
  // praisedUser shrinks it. Row taps compare its size with waitPraiseList's size to decide "all
  // selected".
  private val curCanPraiseList: MutableList<String> = ArrayList() //当前可以点赞的学生

  // Uses a linear search. An id with no match returns a new placeholder item with id 0, labelled
  // as all groups, so a row never lacks a group name.
  private fun getGroupItemWithId(id: Int): LPGroupItem {
    for (groupItem in lpGroupItems) {
      if (groupItem.id == id) {
        return groupItem
      }
    }

    val lpGroupItem = LPGroupItem(0)
    val groupItem = LPResRoomGroupInfoModel.GroupItem(0)
    groupItem.name = "全部分组"
    lpGroupItem.groupItemModel = groupItem
    return lpGroupItem
  }

  // Returns true only when the user has an award record with a non-null typeCount whose praise
  // count is missing or non-zero. For example, praise 0 gives false and no praise key gives true.
  private fun hasPraiseValue(userNumber: String): Boolean {
    if (awardValue != null
        && awardValue!!.recordAward.isNotEmpty()
        && awardValue!!.recordAward[userNumber] != null) {
      if (awardValue!!.recordAward[userNumber]!!.typeCount != null) {
        val praiseNum = awardValue!!.recordAward[userNumber]!!.typeCount["praise"]
        return praiseNum == null || praiseNum != 0
      }
      return false
    }
    return false
  }

  fun callBackSelected(status: Int) {
    selectedListener.selected(status)
  }

  override fun getItemCount(): Int = rankContentList.size

  // Returns a copy, so callers can call praisedUser while going through it without changing the
  // list they hold.
  fun getWaitPraiseList(): MutableList<String> {
    return ArrayList(waitPraiseList)
  }

  val isPraisedFull: Boolean
    get() = curCanPraiseList.isEmpty()

  // A user who was not waiting is still removed from the praiseable list but is not marked as
  // praised. This method does not refresh the rows.
  fun praisedUser(userNumber: String) {
    if (waitPraiseList.contains(userNumber)) {
      waitPraiseList.remove(userNumber)
      hasPraisedList.add(userNumber)
    }
    curCanPraiseList.remove(userNumber)
    if (isPraisedFull) {
      selectedListener.selected(-1)
    } else {
      selectedListener.selected(0)
    }
  }

  // Leaves rankContentList and curCanPraiseList as they are and does not refresh the rows.
  fun reset() {
    waitPraiseList.clear()
    hasPraisedList.clear()
  }

  /**
   * 全选/全不选
   */
  fun selectAll(status: Int) {
    // Status 2 adds every row that is neither praised nor already waiting, so nothing is
    // duplicated. Any other value clears all ticks.
    if (status == 2) {
      for (content in rankContentList) {
        if (!hasPraisedList.contains(content.userNumber) && !waitPraiseList.contains(content.userNumber)) {
          waitPraiseList.add(content.userNumber)
        }
      }
    } else {
      waitPraiseList.clear()
    }
    notifyDataSetChanged()
  }

  fun setRankList(list: List<LPAnswerRankModel.AnswerRankContent>) {
    this.rankContentList.clear()
    this.rankContentList.addAll(list)
    // The selection resets with each new list, but hasPraisedList survives, so praised students
    // stay out of curCanPraiseList.
    waitPraiseList.clear() //清空选中
    curCanPraiseList.clear()
    for (content in this.rankContentList) {
      if (!hasPraisedList.contains(content.userNumber)) {
        curCanPraiseList.add(content.userNumber)
      }
    }
    notifyDataSetChanged()
  }

  fun updateAward(awardValue: LPInteractionAwardModel.AwardValue?) {
    this.awardValue = awardValue
    notifyDataSetChanged()
  }

  // 更新答题详情
  fun updateDetail(userNumber2DetailMap: Map<Any, LPUserAnswerDetail>?) {
    this.userNumber2DetailMap = userNumber2DetailMap
    notifyDataSetChanged()
  }

  // 更新分组信息
  fun updateGroups(groups: List<LPGroupItem>, selectedGroupItem: LPResRoomGroupInfoModel.GroupItem) {
    lpGroupItems = groups
    currentGroup = selectedGroupItem
  }


  interface SelectedListener {
    fun selected(selectStatus: Int)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
    val binding: BjyBaseAnswerWindowRankingItemBinding = BjyBaseAnswerWindowRankingItemBinding.bind(LayoutInflater.from(parent.context)
        .inflate(R.layout.bjy_base_answer_window_ranking_item, parent, false))
    return RankingViewHolder(binding)
  }

  override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
    val binding = holder.binding
    val content = rankContentList[position]
    // Praised rows hide the selector and stop taking clicks. Other rows show a tick only while
    // they are in waitPraiseList.
    if (hasPraisedList.contains(content.userNumber)) {
      binding.viewSelect.visibility = View.INVISIBLE
      binding.root.isClickable = false
    } else {
      binding.viewSelect.visibility = View.VISIBLE
      binding.root.isClickable = true
      binding.viewSelect.isSelected = waitPraiseList.contains(content.userNumber)
    }

    binding.root.setOnClickListener {
      if (hasPraisedList.contains(content.userNumber)) return@setOnClickListener
      if (binding.viewSelect.isSelected) {
        waitPraiseList.remove(content.userNumber)
      } else {
        waitPraiseList.add(content.userNumber)
      }
      binding.viewSelect.isSelected = binding.viewSelect.isSelected.not()
      // With 3 praiseable students, ticking 3 reports 2, ticking 1 reports 1, and unticking all
      // reports 0.
      if (waitPraiseList.isEmpty()) {
        callBackSelected(0)
      } else if (waitPraiseList.size == curCanPraiseList.size) {
        callBackSelected(2)
      } else {
        callBackSelected(1)
      }
    }
    // Clears any medal background first, because a recycled view may still hold one from an
    // earlier top-three row.
    binding.tvRankingNumber.setBackgroundResource(0)
    // When the current group id is 0, ranks 1 to 3 get medal drawables with blank text. Every
    // other case shows the rank number.
    if (currentGroup.id == 0) {// 全部分组
      binding.tvRankingNumber.text = " "
      when (content.rank) {
        1 -> binding.tvRankingNumber.setBackgroundResource(R.drawable.base_answer_rank_first_icon)
        2 -> binding.tvRankingNumber.setBackgroundResource(R.drawable.base_answer_rank_second_icon)
        3 -> binding.tvRankingNumber.setBackgroundResource(R.drawable.base_answer_rank_third_icon)
        else -> binding.tvRankingNumber.text = content.rank.toString()
      }
    } else {
      binding.tvRankingNumber.text = content.rank.toString()  // 显示排名
    }

    binding.tvRankingName.text = content.userName
    // The group name is hidden when no groups are known. Otherwise the name comes from
    // getGroupItemWithId.
    if (lpGroupItems.isEmpty()) {
      binding.tvGroupName.visibility = View.GONE
    } else {
      binding.tvGroupName.visibility = View.VISIBLE
      binding.tvGroupName.text = getGroupItemWithId(content.groupId)
          .groupItemModel.name
    }

    // A missing map and a missing user entry both give the wrong-answer icon. Only isCorrect true
    // gives the right-answer icon.
    val iconId = if (userNumber2DetailMap == null) {
      R.drawable.base_answer_false_icon
    } else {
      if (userNumber2DetailMap!![content.userNumber] != null) {
        val userAnswerDetail = userNumber2DetailMap!![content.userNumber]!!
        if (userAnswerDetail.isCorrect) {
          R.drawable.base_answer_true_icon
        } else {
          R.drawable.base_answer_false_icon
        }
      } else {
        R.drawable.base_answer_false_icon
      }
    }
    binding.ivAnswerTrueOrFalse.setImageResource(iconId)

    // Shows the user's count for awardValue.awardType. When hasPraiseValue is false, the text is
    // formatted with 0 and set INVISIBLE, so the row keeps its layout space.
    binding.tvPraiseScore.text = context.getString(R.string
      .base_ranking_score, if (hasPraiseValue(content.userNumber)) {
      binding.tvPraiseScore.visibility = View.VISIBLE
      awardValue!!.recordAward[content.userNumber]!!.typeCount[awardValue!!.awardType]
    } else {
      binding.tvPraiseScore.visibility = View.INVISIBLE
      0
    })
  }

  class RankingViewHolder(val binding: BjyBaseAnswerWindowRankingItemBinding) : RecyclerView.ViewHolder(binding.root)
}
