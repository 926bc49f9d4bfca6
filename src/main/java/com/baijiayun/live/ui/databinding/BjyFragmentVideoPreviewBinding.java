/*
 * Binds the video preview layout, whose root is a FrameLayout, to fields for its camera view and
 * three text views, and checks that each of those children exists. inflate builds the layout, adds
 * it to the parent only when asked, and passes the root to bind. bind looks the four ids up in a
 * fixed order and returns the binding only if all four are found. Otherwise it throws a
 * NullPointerException naming the first id it could not find.
 */
package com.baijiayun.live.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baijiayun.live.ui.R;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;

/**
 * Binds bjy_fragment_video_preview: the camera preview, start class, and the beauty and camera
 * setting entries.
 */
public final class BjyFragmentVideoPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView beautyTv;

  @NonNull
  public final TextView cameraSettingTv;

  @NonNull
  public final LPCameraView cameraView;

  @NonNull
  public final TextView startClassBtn;

  private BjyFragmentVideoPreviewBinding(@NonNull FrameLayout rootView, @NonNull TextView beautyTv,
      @NonNull TextView cameraSettingTv, @NonNull LPCameraView cameraView, @NonNull TextView startClassBtn) {
    this.rootView = rootView;
    this.beautyTv = beautyTv;
    this.cameraSettingTv = cameraSettingTv;
    this.cameraView = cameraView;
    this.startClassBtn = startClassBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BjyFragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than the parent, so
    // bind below always gets the layout root; the root is added to the parent by hand only when
    // attachToParent asks for it.
    View root = inflater.inflate(R.layout.bjy_fragment_video_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BjyFragmentVideoPreviewBinding bind(@NonNull View rootView) {
    // Holds the id looked up last, so after a break it names the missing view in the error
    // message.
    int id;
    // Any missing child breaks out of this labeled block to the throw below; the block returns
    // only when all four lookups succeed.
    missingId: {
      id = R.id.beauty_tv;
      TextView beautyTv = ViewBindings.findChildViewById(rootView, id);
      if (beautyTv == null) {
        break missingId;
      }

      id = R.id.camera_setting_tv;
      TextView cameraSettingTv = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingTv == null) {
        break missingId;
      }

      id = R.id.camera_view;
      LPCameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.start_class_btn;
      TextView startClassBtn = ViewBindings.findChildViewById(rootView, id);
      if (startClassBtn == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a root of another type would throw ClassCastException
      // here.
      return new BjyFragmentVideoPreviewBinding((FrameLayout) rootView, beautyTv, cameraSettingTv,
          cameraView, startClassBtn);
    }
    // getResourceName turns the numeric id into its package:type/name form, for example an id
    // ending in id/camera_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
