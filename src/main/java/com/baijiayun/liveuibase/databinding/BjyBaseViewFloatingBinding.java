/*
 * Binds a floating layout with two icon and label pairs, screen_share_audio and screen_share_stop,
 * each an AppCompatImageView with a TextView, to typed final fields on a ConstraintLayout root.
 * inflate builds the tree from R.layout.bjy_base_view_floating and passes the root to bind, which
 * checks the four IDs in the order audio icon, audio text, stop icon, stop text, and constructs
 * the binding only when all four exist.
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

public final class BjyBaseViewFloatingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView screenShareAudioIv;

  @NonNull
  public final TextView screenShareAudioTv;

  @NonNull
  public final AppCompatImageView screenShareStopIv;

  @NonNull
  public final TextView screenShareStopTv;

  private BjyBaseViewFloatingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView screenShareAudioIv, @NonNull TextView screenShareAudioTv,
      @NonNull AppCompatImageView screenShareStopIv, @NonNull TextView screenShareStopTv) {
    this.rootView = rootView;
    this.screenShareAudioIv = screenShareAudioIv;
    this.screenShareAudioTv = screenShareAudioTv;
    this.screenShareStopIv = screenShareStopIv;
    this.screenShareStopTv = screenShareStopTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and leaves the root detached; the caller must add getRoot() to a
   * container itself.
   */
  @NonNull
  public static BjyBaseViewFloatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BjyBaseViewFloatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; when attaching is requested, it is done by the addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bjy_base_view_floating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BjyBaseViewFloatingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out with id still holding that view's ID; e.g. if only
    // screen_share_stop_iv is absent, both audio views are found, the third lookup returns null
    // and the message names screen_share_stop_iv.
    missingId: {
      id = R.id.screen_share_audio_iv;
      AppCompatImageView screenShareAudioIv = ViewBindings.findChildViewById(rootView, id);
      if (screenShareAudioIv == null) {
        break missingId;
      }

      id = R.id.screen_share_audio_tv;
      TextView screenShareAudioTv = ViewBindings.findChildViewById(rootView, id);
      if (screenShareAudioTv == null) {
        break missingId;
      }

      id = R.id.screen_share_stop_iv;
      AppCompatImageView screenShareStopIv = ViewBindings.findChildViewById(rootView, id);
      if (screenShareStopIv == null) {
        break missingId;
      }

      id = R.id.screen_share_stop_tv;
      TextView screenShareStopTv = ViewBindings.findChildViewById(rootView, id);
      if (screenShareStopTv == null) {
        break missingId;
      }

      return new BjyBaseViewFloatingBinding((ConstraintLayout) rootView, screenShareAudioIv,
          screenShareAudioTv, screenShareStopIv, screenShareStopTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
