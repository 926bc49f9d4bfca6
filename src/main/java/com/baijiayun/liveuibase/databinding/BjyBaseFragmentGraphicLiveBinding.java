/*
 * Binds the graphic live fragment layout: bind finds the place and sequence image and text pairs,
 * the SmartRefreshLayout with its RecyclerView, and the no-content image and text. It builds the
 * binding only when all eight are present. The first absent id ends the search at once and is
 * thrown with its resource name.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.baijiayun.liveuibase.R;

/**
 * References for the bjy_base_fragment_graphic_live layout.
 */
public final class BjyBaseFragmentGraphicLiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView placeIv;

  @NonNull
  public final TextView placeTv;

  @NonNull
  public final ImageView sequenceIv;

  @NonNull
  public final TextView sequenceTv;

  /**
   * Typed as the refresh library's SmartRefreshLayout; another view type under this id fails
   * bind's assignment with ClassCastException.
   */
  @NonNull
  public final SmartRefreshLayout smartRefreshLayout;

  @NonNull
  public final RecyclerView graphicContentRecycler;

  @NonNull
  public final ImageView graphicNoContentIv;

  @NonNull
  public final TextView graphicNoContentTv;

  /**
   * Only bind calls this, so every field here is non-null.
   */
  private BjyBaseFragmentGraphicLiveBinding(@NonNull LinearLayout rootView, @NonNull ImageView placeIv, @NonNull TextView placeTv, @NonNull ImageView sequenceIv, @NonNull TextView sequenceTv, @NonNull SmartRefreshLayout smartRefreshLayout, @NonNull RecyclerView graphicContentRecycler, @NonNull ImageView graphicNoContentIv, @NonNull TextView graphicNoContentTv) {
    this.rootView = rootView;
    this.placeIv = placeIv;
    this.placeTv = placeTv;
    this.sequenceIv = sequenceIv;
    this.sequenceTv = sequenceTv;
    this.smartRefreshLayout = smartRefreshLayout;
    this.graphicContentRecycler = graphicContentRecycler;
    this.graphicNoContentIv = graphicNoContentIv;
    this.graphicNoContentTv = graphicNoContentTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BjyBaseFragmentGraphicLiveBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run top to bottom and stop at the first failure, so with several ids absent only the
    // first in this order is reported.
    missingId: {
      // id is updated before each lookup so that it is current when a break leaves the block.
      id = R.id.place_iv;
      ImageView placeIv = ViewBindings.findChildViewById(rootView, id);
      if (placeIv == null) {
        break missingId;
      }

      id = R.id.place_tv;
      TextView placeTv = ViewBindings.findChildViewById(rootView, id);
      if (placeTv == null) {
        break missingId;
      }

      id = R.id.sequence_iv;
      ImageView sequenceIv = ViewBindings.findChildViewById(rootView, id);
      if (sequenceIv == null) {
        break missingId;
      }

      id = R.id.sequence_tv;
      TextView sequenceTv = ViewBindings.findChildViewById(rootView, id);
      if (sequenceTv == null) {
        break missingId;
      }

      id = R.id.smart_refresh_layout;
      SmartRefreshLayout smartRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartRefreshLayout == null) {
        break missingId;
      }

      id = R.id.graphic_content_recycler;
      // As with SmartRefreshLayout, a view of another type under this id throws ClassCastException
      // rather than the missing-view error.
      RecyclerView graphicContentRecycler = ViewBindings.findChildViewById(rootView, id);
      if (graphicContentRecycler == null) {
        break missingId;
      }

      id = R.id.graphic_no_content_iv;
      ImageView graphicNoContentIv = ViewBindings.findChildViewById(rootView, id);
      if (graphicNoContentIv == null) {
        break missingId;
      }

      id = R.id.graphic_no_content_tv;
      TextView graphicNoContentTv = ViewBindings.findChildViewById(rootView, id);
      if (graphicNoContentTv == null) {
        break missingId;
      }

      // Reached only with all eight children found; the root cast requires the layout's root to be
      // a LinearLayout.
      return new BjyBaseFragmentGraphicLiveBinding((LinearLayout) rootView, placeIv, placeTv, sequenceIv, sequenceTv, smartRefreshLayout, graphicContentRecycler, graphicNoContentIv, graphicNoContentTv);
    }
    // The message carries the full resource name of the first id not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
