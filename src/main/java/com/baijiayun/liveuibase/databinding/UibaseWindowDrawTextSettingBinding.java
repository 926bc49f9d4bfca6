/*
 * Binds the uibase_window_draw_text_setting layout, a RelativeLayout root, to typed final fields
 * for 11 child views: image views, linear and relative layouts, a scroll view, a text view and
 * plain views. inflate creates the layout and forwards its root to bind. bind looks up every id in
 * declaration order and constructs the instance only when all are found. The first missing id is
 * reported by name in a NullPointerException, and no partial binding is ever returned.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baijiayun.liveuibase.R;

public final class UibaseWindowDrawTextSettingBinding implements ViewBinding {
  /**
   * Private, exposed only through getRoot as the ViewBinding contract requires.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView baseToolbarTextSettingBold;

  @NonNull
  public final LinearLayout baseToolbarTextSettingColorContainer;

  @NonNull
  public final RelativeLayout baseToolbarTextSettingContainer;

  @NonNull
  public final View baseToolbarTextSettingDivideLine;

  @NonNull
  public final TextView baseToolbarTextSettingSizeSelectorPreview;

  @NonNull
  public final LinearLayout baseToolbarTextSettingSizeSelectorSizes;

  /**
   * Declared as ScrollView, so the view with this id must be a ScrollView or a subclass when bind
   * runs.
   */
  @NonNull
  public final ScrollView baseToolbarTextSettingSizes;

  @NonNull
  public final RelativeLayout baseToolbarTextSettingSizesContainer;

  @NonNull
  public final View baseToolbarTextSettingSizesDividerLine;

  /**
   * Declared as plain View, so bind accepts any view class under this id, unlike the more specific
   * fields around it.
   */
  @NonNull
  public final View baseToolbarTextSettingTextSize;

  @NonNull
  public final AppCompatImageView baseToolbarTextSettingTilt;

  /**
   * Private, so the only way in is bind, which passes each argument only after its lookup returned
   * non-null.
   */
  private UibaseWindowDrawTextSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView baseToolbarTextSettingBold,
      @NonNull LinearLayout baseToolbarTextSettingColorContainer,
      @NonNull RelativeLayout baseToolbarTextSettingContainer,
      @NonNull View baseToolbarTextSettingDivideLine,
      @NonNull TextView baseToolbarTextSettingSizeSelectorPreview,
      @NonNull LinearLayout baseToolbarTextSettingSizeSelectorSizes,
      @NonNull ScrollView baseToolbarTextSettingSizes,
      @NonNull RelativeLayout baseToolbarTextSettingSizesContainer,
      @NonNull View baseToolbarTextSettingSizesDividerLine,
      @NonNull View baseToolbarTextSettingTextSize,
      @NonNull AppCompatImageView baseToolbarTextSettingTilt) {
    this.rootView = rootView;
    this.baseToolbarTextSettingBold = baseToolbarTextSettingBold;
    this.baseToolbarTextSettingColorContainer = baseToolbarTextSettingColorContainer;
    this.baseToolbarTextSettingContainer = baseToolbarTextSettingContainer;
    this.baseToolbarTextSettingDivideLine = baseToolbarTextSettingDivideLine;
    this.baseToolbarTextSettingSizeSelectorPreview = baseToolbarTextSettingSizeSelectorPreview;
    this.baseToolbarTextSettingSizeSelectorSizes = baseToolbarTextSettingSizeSelectorSizes;
    this.baseToolbarTextSettingSizes = baseToolbarTextSettingSizes;
    this.baseToolbarTextSettingSizesContainer = baseToolbarTextSettingSizesContainer;
    this.baseToolbarTextSettingSizesDividerLine = baseToolbarTextSettingSizesDividerLine;
    this.baseToolbarTextSettingTextSize = baseToolbarTextSettingTextSize;
    this.baseToolbarTextSettingTilt = baseToolbarTextSettingTilt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater cannot build LayoutParams, so the root's layout attributes are not
   * applied until the caller adds it with its own params.
   */
  @NonNull
  public static UibaseWindowDrawTextSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies the LayoutParams type for the root. Attachment happens separately through
   * addView, so a null parent together with attachToParent true is not allowed.
   */
  @NonNull
  public static UibaseWindowDrawTextSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false, because inflating with true would return parent, while bind must receive the
    // layout's own RelativeLayout root.
    View root = inflater.inflate(R.layout.uibase_window_draw_text_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches rootView's descendants, and a null result breaks out of the block with id
   * still holding that view's id. Example: if only base_toolbar_text_setting_sizes is absent, the
   * six lookups before it succeed, the seventh returns null, and the message names that id; the
   * four later ids are never looked up.
   */
  @NonNull
  public static UibaseWindowDrawTextSettingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.base_toolbar_text_setting_bold;
      // The generic result is cast to the declared type on assignment, so a view with this id but
      // an unrelated class throws ClassCastException here, not the missing-view exception.
      AppCompatImageView baseToolbarTextSettingBold = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingBold == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_color_container;
      LinearLayout baseToolbarTextSettingColorContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingColorContainer == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_container;
      RelativeLayout baseToolbarTextSettingContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingContainer == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_divide_line;
      View baseToolbarTextSettingDivideLine = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingDivideLine == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_size_selector_preview;
      TextView baseToolbarTextSettingSizeSelectorPreview = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingSizeSelectorPreview == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_size_selector_sizes;
      LinearLayout baseToolbarTextSettingSizeSelectorSizes = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingSizeSelectorSizes == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_sizes;
      ScrollView baseToolbarTextSettingSizes = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingSizes == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_sizes_container;
      RelativeLayout baseToolbarTextSettingSizesContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingSizesContainer == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_sizes_divider_line;
      View baseToolbarTextSettingSizesDividerLine = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingSizesDividerLine == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_text_size;
      View baseToolbarTextSettingTextSize = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingTextSize == null) {
        break missingId;
      }

      id = R.id.base_toolbar_text_setting_tilt;
      AppCompatImageView baseToolbarTextSettingTilt = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbarTextSettingTilt == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed. The cast requires the root to be a
      // RelativeLayout, and any other root class throws ClassCastException.
      return new UibaseWindowDrawTextSettingBinding((RelativeLayout) rootView,
          baseToolbarTextSettingBold, baseToolbarTextSettingColorContainer,
          baseToolbarTextSettingContainer, baseToolbarTextSettingDivideLine,
          baseToolbarTextSettingSizeSelectorPreview, baseToolbarTextSettingSizeSelectorSizes,
          baseToolbarTextSettingSizes, baseToolbarTextSettingSizesContainer,
          baseToolbarTextSettingSizesDividerLine, baseToolbarTextSettingTextSize,
          baseToolbarTextSettingTilt);
    }
    // Turns the numeric id from the failed lookup into its full resource name so the message
    // points at the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
