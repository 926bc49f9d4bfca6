/*
 * Gives typed, non-null handles to every view of the room-control settings layout so callers can
 * reach them without their own lookups. The static inflate methods build the view tree from
 * R.layout.bjy_base_layout_setting_room_control and pass its root to bind, which finds each
 * required child by ID, stops at the first one that is absent, and only then calls the private
 * constructor. The layout pairs a SettingSwitch with a TextView for several options and holds
 * open, close and text TextViews for horizontal and vertical mirroring. All fields are final, so
 * one instance stays tied to the single view tree it was bound to.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.widgets.SettingSwitch;

public final class BjyBaseLayoutSettingRoomControlBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and handed out through getRoot; it is the same object as
   * bjyBaseSettingRoomControlContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public view fields are final and set once by the constructor; bind has already checked that
   * none is null, so callers can use them without checks.
   */
  @NonNull
  public final TextView bjyBaseSettingAllHorizontalMirrorClose;

  @NonNull
  public final TextView bjyBaseSettingAllHorizontalMirrorOpen;

  @NonNull
  public final TextView bjyBaseSettingAllHorizontalMirrorText;

  @NonNull
  public final TextView bjyBaseSettingAllVerticalMirrorClose;

  @NonNull
  public final TextView bjyBaseSettingAllVerticalMirrorOpen;

  @NonNull
  public final TextView bjyBaseSettingAllVerticalMirrorText;

  /**
   * Switch and text fields come in pairs with the same name stem, for example this switch and
   * bjyBaseSettingAutoPipText; bind looks each one up separately, so either one may be the view
   * reported missing.
   */
  @NonNull
  public final SettingSwitch bjyBaseSettingAutoPipSwitch;

  @NonNull
  public final TextView bjyBaseSettingAutoPipText;

  @NonNull
  public final SettingSwitch bjyBaseSettingDownloadLoadSwitch;

  @NonNull
  public final TextView bjyBaseSettingDownloadLoadText;

  @NonNull
  public final SettingSwitch bjyBaseSettingForbidAllAudioSwitch;

  @NonNull
  public final TextView bjyBaseSettingForbidAllAudioText;

  @NonNull
  public final SettingSwitch bjyBaseSettingForbidAllSwitch;

  @NonNull
  public final TextView bjyBaseSettingForbidAllText;

  @NonNull
  public final SettingSwitch bjyBaseSettingForbidRaiseHandsSwitch;

  @NonNull
  public final TextView bjyBaseSettingForbidRaiseHandsText;

  /**
   * Not looked up by ID: bind fills it with the root view itself, so this field and getRoot()
   * return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout bjyBaseSettingRoomControlContainer;

  @NonNull
  public final SettingSwitch bjyBaseSettingSeeTeacherSwitch;

  @NonNull
  public final TextView bjyBaseSettingSeeTeacherText;

  @NonNull
  public final SettingSwitch bjyBaseSettingUploadLoadSwitch;

  @NonNull
  public final TextView bjyBaseSettingUploadLoadText;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null; the constructor just stores them.
   */
  private BjyBaseLayoutSettingRoomControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bjyBaseSettingAllHorizontalMirrorClose,
      @NonNull TextView bjyBaseSettingAllHorizontalMirrorOpen,
      @NonNull TextView bjyBaseSettingAllHorizontalMirrorText,
      @NonNull TextView bjyBaseSettingAllVerticalMirrorClose,
      @NonNull TextView bjyBaseSettingAllVerticalMirrorOpen,
      @NonNull TextView bjyBaseSettingAllVerticalMirrorText,
      @NonNull SettingSwitch bjyBaseSettingAutoPipSwitch,
      @NonNull TextView bjyBaseSettingAutoPipText,
      @NonNull SettingSwitch bjyBaseSettingDownloadLoadSwitch,
      @NonNull TextView bjyBaseSettingDownloadLoadText,
      @NonNull SettingSwitch bjyBaseSettingForbidAllAudioSwitch,
      @NonNull TextView bjyBaseSettingForbidAllAudioText,
      @NonNull SettingSwitch bjyBaseSettingForbidAllSwitch,
      @NonNull TextView bjyBaseSettingForbidAllText,
      @NonNull SettingSwitch bjyBaseSettingForbidRaiseHandsSwitch,
      @NonNull TextView bjyBaseSettingForbidRaiseHandsText,
      @NonNull ConstraintLayout bjyBaseSettingRoomControlContainer,
      @NonNull SettingSwitch bjyBaseSettingSeeTeacherSwitch,
      @NonNull TextView bjyBaseSettingSeeTeacherText,
      @NonNull SettingSwitch bjyBaseSettingUploadLoadSwitch,
      @NonNull TextView bjyBaseSettingUploadLoadText) {
    this.rootView = rootView;
    this.bjyBaseSettingAllHorizontalMirrorClose = bjyBaseSettingAllHorizontalMirrorClose;
    this.bjyBaseSettingAllHorizontalMirrorOpen = bjyBaseSettingAllHorizontalMirrorOpen;
    this.bjyBaseSettingAllHorizontalMirrorText = bjyBaseSettingAllHorizontalMirrorText;
    this.bjyBaseSettingAllVerticalMirrorClose = bjyBaseSettingAllVerticalMirrorClose;
    this.bjyBaseSettingAllVerticalMirrorOpen = bjyBaseSettingAllVerticalMirrorOpen;
    this.bjyBaseSettingAllVerticalMirrorText = bjyBaseSettingAllVerticalMirrorText;
    this.bjyBaseSettingAutoPipSwitch = bjyBaseSettingAutoPipSwitch;
    this.bjyBaseSettingAutoPipText = bjyBaseSettingAutoPipText;
    this.bjyBaseSettingDownloadLoadSwitch = bjyBaseSettingDownloadLoadSwitch;
    this.bjyBaseSettingDownloadLoadText = bjyBaseSettingDownloadLoadText;
    this.bjyBaseSettingForbidAllAudioSwitch = bjyBaseSettingForbidAllAudioSwitch;
    this.bjyBaseSettingForbidAllAudioText = bjyBaseSettingForbidAllAudioText;
    this.bjyBaseSettingForbidAllSwitch = bjyBaseSettingForbidAllSwitch;
    this.bjyBaseSettingForbidAllText = bjyBaseSettingForbidAllText;
    this.bjyBaseSettingForbidRaiseHandsSwitch = bjyBaseSettingForbidRaiseHandsSwitch;
    this.bjyBaseSettingForbidRaiseHandsText = bjyBaseSettingForbidRaiseHandsText;
    this.bjyBaseSettingRoomControlContainer = bjyBaseSettingRoomControlContainer;
    this.bjyBaseSettingSeeTeacherSwitch = bjyBaseSettingSeeTeacherSwitch;
    this.bjyBaseSettingSeeTeacherText = bjyBaseSettingSeeTeacherText;
    this.bjyBaseSettingUploadLoadSwitch = bjyBaseSettingUploadLoadSwitch;
    this.bjyBaseSettingUploadLoadText = bjyBaseSettingUploadLoadText;
  }

  /**
   * Satisfies ViewBinding; the return type is narrowed to ConstraintLayout because bind casts the
   * root to that type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent, so the root gets no layout params from a parent and
   * stays detached; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static BjyBaseLayoutSettingRoomControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because the method then
   * calls parent.addView on it; with attachToParent false the parent may be null.
   */
  @NonNull
  public static BjyBaseLayoutSettingRoomControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always deferred here and done below by addView, so the tree is never attached twice.
    View root = inflater.inflate(R.layout.bjy_base_layout_setting_room_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so if a required view is missing, the exception is thrown
    // only after the root has already been added to the parent.
    return bind(root);
  }

  /**
   * Accepts a root that was inflated elsewhere; it must be a ConstraintLayout whose descendants
   * include every required child ID, or the method throws.
   */
  @NonNull
  public static BjyBaseLayoutSettingRoomControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each failed lookup breaks out of it with id still set to the ID that failed,
    // so the code after the block knows which view to name; success returns from inside and never
    // reaches that code.
    missingId: {
      // id is reassigned before each lookup and lookups run in a fixed order, so only the first
      // missing view is reported; e.g. if only bjy_base_setting_auto_pip_text is absent, the six
      // mirror views and the auto PiP switch are found, id is set to that text's ID, the lookup
      // returns null and the exception names it.
      id = R.id.bjy_base_setting_all_horizontal_mirror_close;
      // ViewBindings.findChildViewById searches the root's children and their descendants, not the
      // root itself, and returns null when no view matches.
      TextView bjyBaseSettingAllHorizontalMirrorClose = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingAllHorizontalMirrorClose == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_all_horizontal_mirror_open;
      TextView bjyBaseSettingAllHorizontalMirrorOpen = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingAllHorizontalMirrorOpen == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_all_horizontal_mirror_text;
      TextView bjyBaseSettingAllHorizontalMirrorText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingAllHorizontalMirrorText == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_all_vertical_mirror_close;
      TextView bjyBaseSettingAllVerticalMirrorClose = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingAllVerticalMirrorClose == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_all_vertical_mirror_open;
      TextView bjyBaseSettingAllVerticalMirrorOpen = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingAllVerticalMirrorOpen == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_all_vertical_mirror_text;
      TextView bjyBaseSettingAllVerticalMirrorText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingAllVerticalMirrorText == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_auto_pip_switch;
      SettingSwitch bjyBaseSettingAutoPipSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingAutoPipSwitch == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_auto_pip_text;
      TextView bjyBaseSettingAutoPipText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingAutoPipText == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_download_load_switch;
      SettingSwitch bjyBaseSettingDownloadLoadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingDownloadLoadSwitch == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_download_load_text;
      TextView bjyBaseSettingDownloadLoadText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingDownloadLoadText == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_forbid_all_audio_switch;
      SettingSwitch bjyBaseSettingForbidAllAudioSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingForbidAllAudioSwitch == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_forbid_all_audio_text;
      TextView bjyBaseSettingForbidAllAudioText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingForbidAllAudioText == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_forbid_all_switch;
      SettingSwitch bjyBaseSettingForbidAllSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingForbidAllSwitch == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_forbid_all_text;
      TextView bjyBaseSettingForbidAllText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingForbidAllText == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_forbid_raise_hands_switch;
      SettingSwitch bjyBaseSettingForbidRaiseHandsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingForbidRaiseHandsSwitch == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_forbid_raise_hands_text;
      TextView bjyBaseSettingForbidRaiseHandsText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingForbidRaiseHandsText == null) {
        break missingId;
      }

      // The container is the root, cast rather than searched, so it cannot be missing; this step
      // leaves id unchanged.
      ConstraintLayout bjyBaseSettingRoomControlContainer = (ConstraintLayout) rootView;

      id = R.id.bjy_base_setting_see_teacher_switch;
      SettingSwitch bjyBaseSettingSeeTeacherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingSeeTeacherSwitch == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_see_teacher_text;
      TextView bjyBaseSettingSeeTeacherText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingSeeTeacherText == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_upload_load_switch;
      SettingSwitch bjyBaseSettingUploadLoadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingUploadLoadSwitch == null) {
        break missingId;
      }

      id = R.id.bjy_base_setting_upload_load_text;
      TextView bjyBaseSettingUploadLoadText = ViewBindings.findChildViewById(rootView, id);
      if (bjyBaseSettingUploadLoadText == null) {
        break missingId;
      }

      // Reached only when all twenty child lookups succeeded; the root is cast again here for the
      // private rootView field.
      return new BjyBaseLayoutSettingRoomControlBinding((ConstraintLayout) rootView,
          bjyBaseSettingAllHorizontalMirrorClose, bjyBaseSettingAllHorizontalMirrorOpen,
          bjyBaseSettingAllHorizontalMirrorText, bjyBaseSettingAllVerticalMirrorClose,
          bjyBaseSettingAllVerticalMirrorOpen, bjyBaseSettingAllVerticalMirrorText,
          bjyBaseSettingAutoPipSwitch, bjyBaseSettingAutoPipText, bjyBaseSettingDownloadLoadSwitch,
          bjyBaseSettingDownloadLoadText, bjyBaseSettingForbidAllAudioSwitch,
          bjyBaseSettingForbidAllAudioText, bjyBaseSettingForbidAllSwitch,
          bjyBaseSettingForbidAllText, bjyBaseSettingForbidRaiseHandsSwitch,
          bjyBaseSettingForbidRaiseHandsText, bjyBaseSettingRoomControlContainer,
          bjyBaseSettingSeeTeacherSwitch, bjyBaseSettingSeeTeacherText,
          bjyBaseSettingUploadLoadSwitch, bjyBaseSettingUploadLoadText);
    }
    // Runs only after a break; getResourceName turns the numeric id into its full resource name
    // (package, type and entry) so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException instead of returning a partial binding, so every field of a
    // returned instance is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
