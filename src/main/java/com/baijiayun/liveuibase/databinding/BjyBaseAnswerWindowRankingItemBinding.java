/*
 * Binds the answer ranking row: bind looks up each required child by id in a fixed order and, if
 * any is absent, throws naming the first one that is missing. The root view must be the
 * LinearLayout itself, since bind casts it.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baijiayun.liveuibase.R;

/**
 * Binding for one row of the answer ranking: the praise check box, rank, name, group, whether the
 * answer was right and the praise count.
 */
public final class BjyBaseAnswerWindowRankingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAnswerTrueOrFalse;

  @NonNull
  public final TextView tvGroupName;

  @NonNull
  public final TextView tvPraiseScore;

  @NonNull
  public final TextView tvRankingName;

  @NonNull
  public final TextView tvRankingNumber;

  /**
   * Typed only as View, so any view type under this id satisfies bind.
   */
  @NonNull
  public final View viewSelect;

  /**
   * Private: instances come only from bind, after every child was found.
   */
  private BjyBaseAnswerWindowRankingItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAnswerTrueOrFalse, @NonNull TextView tvGroupName,
      @NonNull TextView tvPraiseScore, @NonNull TextView tvRankingName,
      @NonNull TextView tvRankingNumber, @NonNull View viewSelect) {
    this.rootView = rootView;
    this.ivAnswerTrueOrFalse = ivAnswerTrueOrFalse;
    this.tvGroupName = tvGroupName;
    this.tvPraiseScore = tvPraiseScore;
    this.tvRankingName = tvRankingName;
    this.tvRankingNumber = tvRankingNumber;
    this.viewSelect = viewSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BjyBaseAnswerWindowRankingItemBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was not
    // found.
    int id;
    // Every break out of this labeled block leads to the throw below; only a full set of children
    // reaches the return.
    missingId: {
      id = R.id.iv_answer_true_or_false;
      // findChildViewById searches the descendants of rootView, not rootView itself.
      ImageView ivAnswerTrueOrFalse = ViewBindings.findChildViewById(rootView, id);
      if (ivAnswerTrueOrFalse == null) {
        break missingId;
      }
      id = R.id.tv_group_name;
      TextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }
      id = R.id.tv_praise_score;
      TextView tvPraiseScore = ViewBindings.findChildViewById(rootView, id);
      if (tvPraiseScore == null) {
        break missingId;
      }
      id = R.id.tv_ranking_name;
      TextView tvRankingName = ViewBindings.findChildViewById(rootView, id);
      if (tvRankingName == null) {
        break missingId;
      }
      id = R.id.tv_ranking_number;
      TextView tvRankingNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvRankingNumber == null) {
        break missingId;
      }
      id = R.id.view_select;
      View viewSelect = ViewBindings.findChildViewById(rootView, id);
      if (viewSelect == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new BjyBaseAnswerWindowRankingItemBinding((LinearLayout) rootView, ivAnswerTrueOrFalse,
          tvGroupName, tvPraiseScore, tvRankingName, tvRankingNumber, viewSelect);
    }
    // getResourceName gives the package, type and entry of the id, in the form package:id/name,
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
