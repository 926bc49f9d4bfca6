/*
 * Binds the views of the uibase_window_bonus_points layout to typed final fields, so callers reach
 * 19 child views and the ConstraintLayout root without repeated lookups. Either inflate overload
 * builds the layout and passes its root to bind. bind looks up every required child by id and
 * constructs the instance only if all of them are found. Otherwise it throws a
 * NullPointerException that names the first missing id. Every field is assigned once by the
 * private constructor, so a binding stays tied to the root it was built from.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.liveuibase.R;
import com.google.android.material.tabs.TabLayout;

public final class UibaseWindowBonusPointsBinding implements ViewBinding {
  /**
   * The root is private and reached only through getRoot, which the ViewBinding interface
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView bonusPointsCloseIv;

  @NonNull
  public final AppCompatImageView bonusPointsHelpIv;

  @NonNull
  public final ImageView bonusPointsIv;

  @NonNull
  public final TextView bonusPointsMyTv;

  /**
   * Declared as the material TabLayout, so the view carrying this id must be a TabLayout or a
   * subclass when bind runs.
   */
  @NonNull
  public final TabLayout bonusPointsTab;

  @NonNull
  public final AppCompatImageView bonusPointsTabHelpIv;

  @NonNull
  public final TextView bonusPointsTv;

  @NonNull
  public final ViewPager bonusPointsViewpager;

  @NonNull
  public final ConstraintLayout bottomContainer;

  /**
   * divBottom, divSubtitle and divTab are declared as plain View, so bind accepts any widget class
   * under those ids.
   */
  @NonNull
  public final View divBottom;

  @NonNull
  public final View divSubtitle;

  @NonNull
  public final View divTab;

  @NonNull
  public final ConstraintLayout pointsRankDescContainer;

  @NonNull
  public final TextView remainTv;

  @NonNull
  public final RelativeLayout selectLlContainer;

  @NonNull
  public final AppCompatImageView selectTopArrowIv;

  @NonNull
  public final TextView selectTopTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final RelativeLayout topRl;

  /**
   * Private so that only bind creates instances, and bind calls it only after every lookup has
   * returned non-null; the references are stored as given.
   */
  private UibaseWindowBonusPointsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView bonusPointsCloseIv, @NonNull AppCompatImageView bonusPointsHelpIv,
      @NonNull ImageView bonusPointsIv, @NonNull TextView bonusPointsMyTv,
      @NonNull TabLayout bonusPointsTab, @NonNull AppCompatImageView bonusPointsTabHelpIv,
      @NonNull TextView bonusPointsTv, @NonNull ViewPager bonusPointsViewpager,
      @NonNull ConstraintLayout bottomContainer, @NonNull View divBottom, @NonNull View divSubtitle,
      @NonNull View divTab, @NonNull ConstraintLayout pointsRankDescContainer,
      @NonNull TextView remainTv, @NonNull RelativeLayout selectLlContainer,
      @NonNull AppCompatImageView selectTopArrowIv, @NonNull TextView selectTopTv,
      @NonNull TextView titleTv, @NonNull RelativeLayout topRl) {
    this.rootView = rootView;
    this.bonusPointsCloseIv = bonusPointsCloseIv;
    this.bonusPointsHelpIv = bonusPointsHelpIv;
    this.bonusPointsIv = bonusPointsIv;
    this.bonusPointsMyTv = bonusPointsMyTv;
    this.bonusPointsTab = bonusPointsTab;
    this.bonusPointsTabHelpIv = bonusPointsTabHelpIv;
    this.bonusPointsTv = bonusPointsTv;
    this.bonusPointsViewpager = bonusPointsViewpager;
    this.bottomContainer = bottomContainer;
    this.divBottom = divBottom;
    this.divSubtitle = divSubtitle;
    this.divTab = divTab;
    this.pointsRankDescContainer = pointsRankDescContainer;
    this.remainTv = remainTv;
    this.selectLlContainer = selectLlContainer;
    this.selectTopArrowIv = selectTopArrowIv;
    this.selectTopTv = selectTopTv;
    this.titleTv = titleTv;
    this.topRl = topRl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build LayoutParams from, so the root's layout
   * attributes are not applied and the caller must supply params when adding the root somewhere.
   */
  @NonNull
  public static UibaseWindowBonusPointsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater turn the root's layout attributes into matching LayoutParams.
   * Attachment is done afterwards with addView, so parent must be non-null whenever attachToParent
   * is true.
   */
  @NonNull
  public static UibaseWindowBonusPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, because inflate with true would return parent instead
    // of the new root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.uibase_window_bonus_points, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required ids in a fixed order inside the missingId block, searching rootView's
   * descendants each time. The first null result breaks out with id still holding that view's id.
   * Example: if bonus_points_help_iv and div_tab are both absent, the close icon is found, the
   * help icon lookup returns null and the block exits, so the message names bonus_points_help_iv
   * and div_tab is never checked.
   */
  @NonNull
  public static UibaseWindowBonusPointsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.bonus_points_close_iv;
      // The generic lookup result is cast to the declared type on assignment, so a view with this
      // id but an unrelated class throws ClassCastException here instead of breaking out.
      AppCompatImageView bonusPointsCloseIv = ViewBindings.findChildViewById(rootView, id);
      if (bonusPointsCloseIv == null) {
        break missingId;
      }

      id = R.id.bonus_points_help_iv;
      AppCompatImageView bonusPointsHelpIv = ViewBindings.findChildViewById(rootView, id);
      if (bonusPointsHelpIv == null) {
        break missingId;
      }

      id = R.id.bonus_points_iv;
      ImageView bonusPointsIv = ViewBindings.findChildViewById(rootView, id);
      if (bonusPointsIv == null) {
        break missingId;
      }

      id = R.id.bonus_points_my_tv;
      TextView bonusPointsMyTv = ViewBindings.findChildViewById(rootView, id);
      if (bonusPointsMyTv == null) {
        break missingId;
      }

      id = R.id.bonus_points_tab;
      TabLayout bonusPointsTab = ViewBindings.findChildViewById(rootView, id);
      if (bonusPointsTab == null) {
        break missingId;
      }

      id = R.id.bonus_points_tab_help_iv;
      AppCompatImageView bonusPointsTabHelpIv = ViewBindings.findChildViewById(rootView, id);
      if (bonusPointsTabHelpIv == null) {
        break missingId;
      }

      id = R.id.bonus_points_tv;
      TextView bonusPointsTv = ViewBindings.findChildViewById(rootView, id);
      if (bonusPointsTv == null) {
        break missingId;
      }

      id = R.id.bonus_points_viewpager;
      ViewPager bonusPointsViewpager = ViewBindings.findChildViewById(rootView, id);
      if (bonusPointsViewpager == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.div_bottom;
      View divBottom = ViewBindings.findChildViewById(rootView, id);
      if (divBottom == null) {
        break missingId;
      }

      id = R.id.div_subtitle;
      View divSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (divSubtitle == null) {
        break missingId;
      }

      id = R.id.div_tab;
      View divTab = ViewBindings.findChildViewById(rootView, id);
      if (divTab == null) {
        break missingId;
      }

      id = R.id.points_rank_desc_container;
      ConstraintLayout pointsRankDescContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointsRankDescContainer == null) {
        break missingId;
      }

      id = R.id.remain_tv;
      TextView remainTv = ViewBindings.findChildViewById(rootView, id);
      if (remainTv == null) {
        break missingId;
      }

      id = R.id.select_ll_container;
      RelativeLayout selectLlContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectLlContainer == null) {
        break missingId;
      }

      id = R.id.select_top_arrow_iv;
      AppCompatImageView selectTopArrowIv = ViewBindings.findChildViewById(rootView, id);
      if (selectTopArrowIv == null) {
        break missingId;
      }

      id = R.id.select_top_tv;
      TextView selectTopTv = ViewBindings.findChildViewById(rootView, id);
      if (selectTopTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.top_rl;
      RelativeLayout topRl = ViewBindings.findChildViewById(rootView, id);
      if (topRl == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires the root handed to bind to be
      // a ConstraintLayout and throws ClassCastException for any other root class.
      return new UibaseWindowBonusPointsBinding((ConstraintLayout) rootView, bonusPointsCloseIv,
          bonusPointsHelpIv, bonusPointsIv, bonusPointsMyTv, bonusPointsTab, bonusPointsTabHelpIv,
          bonusPointsTv, bonusPointsViewpager, bottomContainer, divBottom, divSubtitle, divTab,
          pointsRankDescContainer, remainTv, selectLlContainer, selectTopArrowIv, selectTopTv,
          titleTv, topRl);
    }
    // Converts the numeric id kept from the failed lookup into its full resource name, so the
    // message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means any binding that bind or inflate returns has
    // every field populated.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
