/*
 * Binds the uibase_window_common_title_layout views, a ConstraintLayout root with two
 * AppCompatImageViews and a TextView, to typed final fields. An instance comes from inflate, which
 * creates the layout. It can also come from bind on an existing view, as
 * UibaseWindowCommonLayoutBinding does with its title container, whose view must then be this
 * layout's ConstraintLayout root.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baijiayun.liveuibase.R;

public final class UibaseWindowCommonTitleLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView baseWindowTitleClose;

  @NonNull
  public final AppCompatImageView baseWindowTitleIcon;

  @NonNull
  public final TextView baseWindowTitleName;

  /**
   * Private, so instances exist only after bind has found all three child views.
   */
  private UibaseWindowCommonTitleLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView baseWindowTitleClose,
      @NonNull AppCompatImageView baseWindowTitleIcon, @NonNull TextView baseWindowTitleName) {
    this.rootView = rootView;
    this.baseWindowTitleClose = baseWindowTitleClose;
    this.baseWindowTitleIcon = baseWindowTitleIcon;
    this.baseWindowTitleName = baseWindowTitleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UibaseWindowCommonTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used for LayoutParams and is attached to only through addView, so it must be
   * non-null when attachToParent is true.
   */
  @NonNull
  public static UibaseWindowCommonTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.uibase_window_common_title_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the close icon, the icon and the name in that order, stopping at the first null. With
   * the close icon present but both the icon and name missing, the exception names
   * base_window_title_icon.
   */
  @NonNull
  public static UibaseWindowCommonTitleLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.base_window_title_close;
      AppCompatImageView baseWindowTitleClose = ViewBindings.findChildViewById(rootView, id);
      if (baseWindowTitleClose == null) {
        break missingId;
      }

      id = R.id.base_window_title_icon;
      AppCompatImageView baseWindowTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (baseWindowTitleIcon == null) {
        break missingId;
      }

      id = R.id.base_window_title_name;
      TextView baseWindowTitleName = ViewBindings.findChildViewById(rootView, id);
      if (baseWindowTitleName == null) {
        break missingId;
      }

      // The cast accepts only a ConstraintLayout root. A root of another class fails with
      // ClassCastException, even after all three lookups succeed.
      return new UibaseWindowCommonTitleLayoutBinding((ConstraintLayout) rootView,
          baseWindowTitleClose, baseWindowTitleIcon, baseWindowTitleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
