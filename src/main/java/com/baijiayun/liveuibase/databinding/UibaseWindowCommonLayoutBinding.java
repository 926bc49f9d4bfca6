/*
 * Binds the uibase_window_common_layout root, a RelativeLayout, to its content container and to a
 * nested title binding. inflate builds the layout and hands its root to bind. bind finds the
 * content container, then finds the title container as a plain View and delegates it to
 * UibaseWindowCommonTitleLayoutBinding.bind, which checks that sub-layout's own views.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baijiayun.liveuibase.R;

public final class UibaseWindowCommonLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout uibaseWindowContentContainer;

  /**
   * Holds a nested binding rather than a view; the nested binding's getRoot is the title container
   * found under this layout's root.
   */
  @NonNull
  public final UibaseWindowCommonTitleLayoutBinding uibaseWindowTitleContainer;

  private UibaseWindowCommonLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout uibaseWindowContentContainer,
      @NonNull UibaseWindowCommonTitleLayoutBinding uibaseWindowTitleContainer) {
    this.rootView = rootView;
    this.uibaseWindowContentContainer = uibaseWindowContentContainer;
    this.uibaseWindowTitleContainer = uibaseWindowTitleContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UibaseWindowCommonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the layout root rather than parent comes back, then adds it by
   * hand; parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static UibaseWindowCommonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.uibase_window_common_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UibaseWindowCommonLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.uibase_window_content_container;
      RelativeLayout uibaseWindowContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (uibaseWindowContentContainer == null) {
        break missingId;
      }

      id = R.id.uibase_window_title_container;
      // Only presence is checked here, so the view is held as a plain View. Its class is enforced
      // later by the nested bind's ConstraintLayout cast.
      View uibaseWindowTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (uibaseWindowTitleContainer == null) {
        break missingId;
      }
      // The nested bind can throw its own NullPointerException naming an id inside the title
      // layout, such as base_window_title_name, even though both lookups here succeeded.
      UibaseWindowCommonTitleLayoutBinding binduibaseWindowTitleContainer = UibaseWindowCommonTitleLayoutBinding.bind(uibaseWindowTitleContainer);

      return new UibaseWindowCommonLayoutBinding((RelativeLayout) rootView,
          uibaseWindowContentContainer, binduibaseWindowTitleContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
