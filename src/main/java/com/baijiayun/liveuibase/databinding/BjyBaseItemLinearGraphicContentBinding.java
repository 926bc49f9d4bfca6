/*
 * Binds one linear graphic content row: the publisher's avatar, name and publish time, the content
 * text and a FlexboxLayout. bind checks the five children in that order and throws naming the
 * first one absent; otherwise it returns a binding whose fields are all non-null.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.baijiayun.liveuibase.R;

/**
 * References for the bjy_base_item_linear_graphic_content layout.
 */
public final class BjyBaseItemLinearGraphicContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemPublisherAvatar;

  @NonNull
  public final TextView itemPublisherName;

  @NonNull
  public final TextView itemPublishTime;

  @NonNull
  public final TextView itemPublishContent;

  /**
   * The flexbox library's wrapping layout; bind requires this type under flexbox_layout.
   */
  @NonNull
  public final FlexboxLayout flexboxLayout;

  private BjyBaseItemLinearGraphicContentBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemPublisherAvatar, @NonNull TextView itemPublisherName, @NonNull TextView itemPublishTime, @NonNull TextView itemPublishContent, @NonNull FlexboxLayout flexboxLayout) {
    this.rootView = rootView;
    this.itemPublisherAvatar = itemPublisherAvatar;
    this.itemPublisherName = itemPublisherName;
    this.itemPublishTime = itemPublishTime;
    this.itemPublishContent = itemPublishContent;
    this.flexboxLayout = flexboxLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BjyBaseItemLinearGraphicContentBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of the block skips the return and falls through to the missing-view throw.
    missingId: {
      // Each step sets id first, so the error after a break reports that step's id.
      id = R.id.item_publisher_avatar;
      ImageView itemPublisherAvatar = ViewBindings.findChildViewById(rootView, id);
      if (itemPublisherAvatar == null) {
        break missingId;
      }

      id = R.id.item_publisher_name;
      TextView itemPublisherName = ViewBindings.findChildViewById(rootView, id);
      if (itemPublisherName == null) {
        break missingId;
      }

      id = R.id.item_publish_time;
      TextView itemPublishTime = ViewBindings.findChildViewById(rootView, id);
      if (itemPublishTime == null) {
        break missingId;
      }

      id = R.id.item_publish_content;
      TextView itemPublishContent = ViewBindings.findChildViewById(rootView, id);
      if (itemPublishContent == null) {
        break missingId;
      }

      id = R.id.flexbox_layout;
      // A view of another type under this id fails the implicit cast with ClassCastException, not
      // with the missing-view error.
      FlexboxLayout flexboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (flexboxLayout == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout for this cast to pass.
      return new BjyBaseItemLinearGraphicContentBinding((LinearLayout) rootView, itemPublisherAvatar, itemPublisherName, itemPublishTime, itemPublishContent, flexboxLayout);
    }
    // For example, an absent publish time gives a message ending in its resource name, of the form
    // package:id/item_publish_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
