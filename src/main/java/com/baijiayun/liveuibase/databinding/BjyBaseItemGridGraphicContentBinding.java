/*
 * Binds a layout whose root is the ImageFilterView itself, so bind looks up no children, and
 * getRoot and itemGraphicIv give the same view.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewbinding.ViewBinding;

/**
 * References for the bjy_base_item_grid_graphic_content layout.
 */
public final class BjyBaseItemGridGraphicContentBinding implements ViewBinding {
  @NonNull
  private final ImageFilterView rootView;

  @NonNull
  public final ImageFilterView itemGraphicIv;

  private BjyBaseItemGridGraphicContentBinding(@NonNull ImageFilterView rootView) {
    this.rootView = rootView;
    this.itemGraphicIv = rootView;
  }

  @Override
  @NonNull
  public ImageFilterView getRoot() {
    return rootView;
  }

  @NonNull
  public static BjyBaseItemGridGraphicContentBinding bind(@NonNull View rootView) {
    // An explicit check, since with no child lookups nothing else would reject null before the
    // cast, which lets null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new BjyBaseItemGridGraphicContentBinding((ImageFilterView) rootView);
  }
}
