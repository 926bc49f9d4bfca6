/*
 * Draws a three-state select-all box whose background follows selectedStatus: 0 unselected, 1
 * partly selected, 2 selected. These are the same values RankingAdapter reports. The start value
 * comes from the selected_status XML attribute, defaulting to 0, and setSelectStatus changes it
 * and redraws.
 */
package com.baijiayun.liveuibase.toolbox.answerer.ranking

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.baijiayun.liveuibase.R

class SelectAllView :
    View {
  private var selectedStatus = 0

  constructor(context: Context) : super(context) {
    init(context, null)
  }

  /**
   * The attribute constructors chain down to the four-argument one, so init runs once. The
   * one-argument constructor calls init with no attributes, keeping status 0.
   */
  constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

  constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : this(context, attributeSet, defStyleAttr, 0)

  constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes) {
    init(context, attributeSet)
  }

  private fun init(context: Context, attributeSet: AttributeSet?) {
    if (attributeSet != null) {
      // Reads the selected_status attribute and recycles the typed array straight after.
      val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SelectAllView)
      selectedStatus = typedArray.getInt(R.styleable.SelectAllView_selected_status, 0)
      typedArray.recycle()
    }
    updateBackground()
  }

  private fun updateBackground() {
    // Any value outside 0 to 2 falls back to the unselected drawable.
    background = when (selectedStatus) {
      0 -> ContextCompat.getDrawable(context, R.drawable.base_answer_ranking_unselected)
      1 -> ContextCompat.getDrawable(context, R.drawable.base_answer_ranking_part_selected)
      2 -> ContextCompat.getDrawable(context, R.drawable.base_answer_ranking_selected)
      else -> ContextCompat.getDrawable(context, R.drawable.base_answer_ranking_unselected)
    }
  }

  fun getSelectedStatus(): Int = selectedStatus

  /**
   * Stores any value without a range check. Values outside 0 to 2 are kept as given and drawn as
   * unselected.
   */
  fun setSelectStatus(selectedStatus: Int) {
    this.selectedStatus = selectedStatus
    updateBackground()
  }

}
