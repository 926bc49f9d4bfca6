/*
 * Inflates the uibase_window_responder layout, or accepts a view already inflated from it, and
 * collects twenty-five of its child views into final public fields. These include text views,
 * linear and relative layouts, a list view, a nested ConstraintLayout, and StateButton and
 * CircleColorView widgets. The inflate overloads funnel into bind, which searches for each
 * required id in a fixed order and creates an instance only when all are found. The first absent
 * id stops the search and is reported in a NullPointerException. getRoot returns the
 * ConstraintLayout root that those lookups searched.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.widgets.StateButton;

/**
 * The constructor is private and only bind calls it, so no field can be null. The fields are
 * final, so views later swapped into the hierarchy under the same ids are not picked up.
 */
public final class UibaseWindowResponderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView baseWindowTitleClose;

  @NonNull
  public final TextView baseWindowTitleName;

  /**
   * Declared as plain View, so the divider_view lookup accepts any view class and cannot fail with
   * a cast error, unlike the typed fields.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final LinearLayout llResponderWinnerContainer;

  @NonNull
  public final TextView responderBingoGroupTv;

  @NonNull
  public final TextView responderBingoUserTv;

  @NonNull
  public final TextView responderCountdownTimeTv;

  /**
   * The five StateButton fields are assigned from generic lookups. A view of another class under
   * their ids makes bind throw ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final StateButton responderEditAgainBtn;

  @NonNull
  public final StateButton responderFinishBtn;

  @NonNull
  public final TextView responderInviteAnswerBtn;

  @NonNull
  public final TextView responderPlusBtn;

  @NonNull
  public final StateButton responderPublishBtn;

  @NonNull
  public final TextView responderPublishSuccess;

  @NonNull
  public final RelativeLayout responderPublishingRl;

  /**
   * Only the ListView itself is bound here; nothing in this class sets its adapter or rows.
   */
  @NonNull
  public final ListView responderRecordListview;

  @NonNull
  public final TextView responderRecordTv;

  @NonNull
  public final TextView responderReduceBtn;

  @NonNull
  public final StateButton responderResetBtn;

  @NonNull
  public final StateButton responderRevokeBtn;

  @NonNull
  public final LinearLayout responderToPublishContentLl;

  @NonNull
  public final LinearLayout responderToPublishLl;

  @NonNull
  public final RelativeLayout rlFooterContainer;

  /**
   * A ConstraintLayout nested under the root and distinct from rootView; getRoot never returns it.
   */
  @NonNull
  public final ConstraintLayout topCl;

  /**
   * Bound like any other view; this class calls none of its methods.
   */
  @NonNull
  public final CircleColorView viewGroupColor;

  @NonNull
  public final LinearLayout winnerGroupItem;

  /**
   * Many parameters share a type, so swapping two TextView arguments would still compile but
   * assign views to the wrong fields. The argument order in bind must match this signature
   * exactly.
   */
  private UibaseWindowResponderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView baseWindowTitleClose, @NonNull TextView baseWindowTitleName,
      @NonNull View dividerView, @NonNull LinearLayout llResponderWinnerContainer,
      @NonNull TextView responderBingoGroupTv, @NonNull TextView responderBingoUserTv,
      @NonNull TextView responderCountdownTimeTv, @NonNull StateButton responderEditAgainBtn,
      @NonNull StateButton responderFinishBtn, @NonNull TextView responderInviteAnswerBtn,
      @NonNull TextView responderPlusBtn, @NonNull StateButton responderPublishBtn,
      @NonNull TextView responderPublishSuccess, @NonNull RelativeLayout responderPublishingRl,
      @NonNull ListView responderRecordListview, @NonNull TextView responderRecordTv,
      @NonNull TextView responderReduceBtn, @NonNull StateButton responderResetBtn,
      @NonNull StateButton responderRevokeBtn, @NonNull LinearLayout responderToPublishContentLl,
      @NonNull LinearLayout responderToPublishLl, @NonNull RelativeLayout rlFooterContainer,
      @NonNull ConstraintLayout topCl, @NonNull CircleColorView viewGroupColor,
      @NonNull LinearLayout winnerGroupItem) {
    this.rootView = rootView;
    this.baseWindowTitleClose = baseWindowTitleClose;
    this.baseWindowTitleName = baseWindowTitleName;
    this.dividerView = dividerView;
    this.llResponderWinnerContainer = llResponderWinnerContainer;
    this.responderBingoGroupTv = responderBingoGroupTv;
    this.responderBingoUserTv = responderBingoUserTv;
    this.responderCountdownTimeTv = responderCountdownTimeTv;
    this.responderEditAgainBtn = responderEditAgainBtn;
    this.responderFinishBtn = responderFinishBtn;
    this.responderInviteAnswerBtn = responderInviteAnswerBtn;
    this.responderPlusBtn = responderPlusBtn;
    this.responderPublishBtn = responderPublishBtn;
    this.responderPublishSuccess = responderPublishSuccess;
    this.responderPublishingRl = responderPublishingRl;
    this.responderRecordListview = responderRecordListview;
    this.responderRecordTv = responderRecordTv;
    this.responderReduceBtn = responderReduceBtn;
    this.responderResetBtn = responderResetBtn;
    this.responderRevokeBtn = responderRevokeBtn;
    this.responderToPublishContentLl = responderToPublishContentLl;
    this.responderToPublishLl = responderToPublishLl;
    this.rlFooterContainer = rlFooterContainer;
    this.topCl = topCl;
    this.viewGroupColor = viewGroupColor;
    this.winnerGroupItem = winnerGroupItem;
  }

  /**
   * Returns the same object, the view given to bind, for the whole life of the binding.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and does not attach, so the root gets no layout params generated from a
   * container.
   */
  @NonNull
  public static UibaseWindowResponderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UibaseWindowResponderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent lets the inflater build the root's layout params from it. attachToRoot
    // false keeps the inflater returning the root instead of parent, which bind needs.
    View root = inflater.inflate(R.layout.uibase_window_responder, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after attaching, so a missing id throws with the root already inside parent.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout with all twenty-five ids below it. Lookups
   * search inside rootView, and the first miss aborts the rest.
   */
  @NonNull
  public static UibaseWindowResponderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each assignment to id comes before its lookup, so on a break id names the view just
      // missed. For example, if top_cl is absent, twenty-two views have already been found,
      // view_group_color and winner_group_item are never searched, and the message names top_cl.
      id = R.id.base_window_title_close;
      AppCompatImageView baseWindowTitleClose = ViewBindings.findChildViewById(rootView, id);
      if (baseWindowTitleClose == null) {
        break missingId;
      }

      id = R.id.base_window_title_name;
      TextView baseWindowTitleName = ViewBindings.findChildViewById(rootView, id);
      if (baseWindowTitleName == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.ll_responder_winner_container;
      LinearLayout llResponderWinnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (llResponderWinnerContainer == null) {
        break missingId;
      }

      id = R.id.responder_bingo_group_tv;
      TextView responderBingoGroupTv = ViewBindings.findChildViewById(rootView, id);
      if (responderBingoGroupTv == null) {
        break missingId;
      }

      id = R.id.responder_bingo_user_tv;
      TextView responderBingoUserTv = ViewBindings.findChildViewById(rootView, id);
      if (responderBingoUserTv == null) {
        break missingId;
      }

      id = R.id.responder_countdown_time_tv;
      TextView responderCountdownTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (responderCountdownTimeTv == null) {
        break missingId;
      }

      id = R.id.responder_edit_again_btn;
      StateButton responderEditAgainBtn = ViewBindings.findChildViewById(rootView, id);
      if (responderEditAgainBtn == null) {
        break missingId;
      }

      id = R.id.responder_finish_btn;
      StateButton responderFinishBtn = ViewBindings.findChildViewById(rootView, id);
      if (responderFinishBtn == null) {
        break missingId;
      }

      id = R.id.responder_invite_answer_btn;
      TextView responderInviteAnswerBtn = ViewBindings.findChildViewById(rootView, id);
      if (responderInviteAnswerBtn == null) {
        break missingId;
      }

      id = R.id.responder_plus_btn;
      TextView responderPlusBtn = ViewBindings.findChildViewById(rootView, id);
      if (responderPlusBtn == null) {
        break missingId;
      }

      id = R.id.responder_publish_btn;
      StateButton responderPublishBtn = ViewBindings.findChildViewById(rootView, id);
      if (responderPublishBtn == null) {
        break missingId;
      }

      id = R.id.responder_publish_success;
      TextView responderPublishSuccess = ViewBindings.findChildViewById(rootView, id);
      if (responderPublishSuccess == null) {
        break missingId;
      }

      id = R.id.responder_publishing_rl;
      RelativeLayout responderPublishingRl = ViewBindings.findChildViewById(rootView, id);
      if (responderPublishingRl == null) {
        break missingId;
      }

      id = R.id.responder_record_listview;
      // A view under this id that is not a ListView fails at this assignment with
      // ClassCastException, before the null check is reached.
      ListView responderRecordListview = ViewBindings.findChildViewById(rootView, id);
      if (responderRecordListview == null) {
        break missingId;
      }

      id = R.id.responder_record_tv;
      TextView responderRecordTv = ViewBindings.findChildViewById(rootView, id);
      if (responderRecordTv == null) {
        break missingId;
      }

      id = R.id.responder_reduce_btn;
      TextView responderReduceBtn = ViewBindings.findChildViewById(rootView, id);
      if (responderReduceBtn == null) {
        break missingId;
      }

      id = R.id.responder_reset_btn;
      StateButton responderResetBtn = ViewBindings.findChildViewById(rootView, id);
      if (responderResetBtn == null) {
        break missingId;
      }

      id = R.id.responder_revoke_btn;
      StateButton responderRevokeBtn = ViewBindings.findChildViewById(rootView, id);
      if (responderRevokeBtn == null) {
        break missingId;
      }

      id = R.id.responder_to_publish_content_ll;
      LinearLayout responderToPublishContentLl = ViewBindings.findChildViewById(rootView, id);
      if (responderToPublishContentLl == null) {
        break missingId;
      }

      id = R.id.responder_to_publish_ll;
      LinearLayout responderToPublishLl = ViewBindings.findChildViewById(rootView, id);
      if (responderToPublishLl == null) {
        break missingId;
      }

      id = R.id.rl_footer_container;
      RelativeLayout rlFooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlFooterContainer == null) {
        break missingId;
      }

      id = R.id.top_cl;
      ConstraintLayout topCl = ViewBindings.findChildViewById(rootView, id);
      if (topCl == null) {
        break missingId;
      }

      id = R.id.view_group_color;
      CircleColorView viewGroupColor = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupColor == null) {
        break missingId;
      }

      id = R.id.winner_group_item;
      LinearLayout winnerGroupItem = ViewBindings.findChildViewById(rootView, id);
      if (winnerGroupItem == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups succeed. The cast of rootView still throws
      // ClassCastException if the root is not a ConstraintLayout, even though every child was
      // found.
      return new UibaseWindowResponderBinding((ConstraintLayout) rootView, baseWindowTitleClose,
          baseWindowTitleName, dividerView, llResponderWinnerContainer, responderBingoGroupTv,
          responderBingoUserTv, responderCountdownTimeTv, responderEditAgainBtn, responderFinishBtn,
          responderInviteAnswerBtn, responderPlusBtn, responderPublishBtn, responderPublishSuccess,
          responderPublishingRl, responderRecordListview, responderRecordTv, responderReduceBtn,
          responderResetBtn, responderRevokeBtn, responderToPublishContentLl, responderToPublishLl,
          rlFooterContainer, topCl, viewGroupColor, winnerGroupItem);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, and
    // it runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is carried in the message, so whoever catches this exception can see which
    // layout id was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
