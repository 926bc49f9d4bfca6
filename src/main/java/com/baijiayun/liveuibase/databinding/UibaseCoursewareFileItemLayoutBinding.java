/*
 * Binds the views of the uibase_courseware_file_item_layout resource to typed, final fields so
 * callers can reach each child without repeated lookups. Callers get an instance either from
 * inflate, which inflates the layout and optionally adds it to a parent, or from bind when the
 * view tree already exists; both paths end in bind. bind looks up every required child under the
 * root by resource ID, and only when all are found does it call the private constructor, which
 * stores them. The root must be a RelativeLayout, and a missing child stops binding with a
 * NullPointerException that names its ID.
 */
package com.baijiayun.liveuibase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.widgets.common.ProgressCircleView;
import com.baijiayun.liveuibase.widgets.common.StateTextView;

/**
 * Holds one reference per required child view plus the root, and nothing changes after
 * construction, since every field is final. Implementing ViewBinding lets generic code call
 * getRoot without knowing this concrete layout.
 */
public final class UibaseCoursewareFileItemLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; bind casts the passed view
   * to RelativeLayout before it is stored here.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView baseCourseCommonUploadTime;

  @NonNull
  public final RelativeLayout baseCourseFileItemCloudContainer;

  @NonNull
  public final AppCompatImageView baseCourseFileItemCloudDelete;

  @NonNull
  public final AppCompatImageView baseCourseFileItemCloudMore;

  @NonNull
  public final AppCompatImageView baseCourseFileItemCloudPlay;

  @NonNull
  public final TextView baseCourseFileItemCloudSize;

  @NonNull
  public final TextView baseCourseFileItemCloudUploadTime;

  @NonNull
  public final AppCompatImageView baseCourseFileItemDeleteHomework;

  @NonNull
  public final AppCompatImageView baseCourseFileItemDeleteUploading;

  @NonNull
  public final RelativeLayout baseCourseFileItemDocContainer;

  @NonNull
  public final AppCompatImageView baseCourseFileItemDocDelete;

  @NonNull
  public final AppCompatImageView baseCourseFileItemDocIsRelate;

  @NonNull
  public final AppCompatImageView baseCourseFileItemDocMore;

  @NonNull
  public final AppCompatImageView baseCourseFileItemDocPlay;

  @NonNull
  public final AppCompatImageView baseCourseFileItemDocPreview;

  @NonNull
  public final TextView baseCourseFileItemDocSize;

  @NonNull
  public final TextView baseCourseFileItemDocUserName;

  @NonNull
  public final AppCompatImageView baseCourseFileItemDownload;

  /**
   * Typed as ProgressCircleView, so the lookup in bind succeeds only if the view under this ID can
   * be cast to that class.
   */
  @NonNull
  public final ProgressCircleView baseCourseFileItemDownloadProgress;

  @NonNull
  public final TextView baseCourseFileItemFailDir;

  @NonNull
  public final RelativeLayout baseCourseFileItemHomeworkContainer;

  /**
   * Declared as plain View, the loosest type here: any view the layout puts under this ID
   * satisfies the lookup, and callers get only View methods unless they cast.
   */
  @NonNull
  public final View baseCourseFileItemHomeworkGuideView;

  @NonNull
  public final AppCompatImageView baseCourseFileItemHomeworkMore;

  @NonNull
  public final TextView baseCourseFileItemHomeworkUploadTime;

  @NonNull
  public final TextView baseCourseFileItemHomeworkUploadUserName;

  @NonNull
  public final AppCompatImageView baseCourseFileItemIcon;

  @NonNull
  public final TextView baseCourseFileItemName;

  @NonNull
  public final RelativeLayout baseCourseFileItemNameContainer;

  @NonNull
  public final AppCompatImageView baseCourseFileItemOpenFile;

  @NonNull
  public final AppCompatImageView baseCourseFileItemPlayHomework;

  @NonNull
  public final AppCompatImageView baseCourseFileItemPreviewHomework;

  @NonNull
  public final AppCompatImageView baseCourseFileItemReUpload;

  @NonNull
  public final TextView baseCourseFileItemSizeHomework;

  /**
   * Typed as StateTextView, so callers can use that class's own methods on this field without a
   * cast.
   */
  @NonNull
  public final StateTextView baseCourseFileItemState;

  @NonNull
  public final AppCompatImageView baseCourseFileItemStickyIcon;

  @NonNull
  public final AppCompatImageView baseCourseFileItemUploadByNormal;

  @NonNull
  public final TextView baseCourseFileItemUploadCancel;

  /**
   * The only ConstraintLayout among the fields; the other container fields are RelativeLayouts.
   */
  @NonNull
  public final ConstraintLayout baseCourseFileItemUploadingContainer;

  /**
   * Private, so instances come only from bind, which passes every argument after checking that it
   * is non-null. The arguments arrive in the same order as bind's lookups and are stored
   * unchanged.
   */
  private UibaseCoursewareFileItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView baseCourseCommonUploadTime,
      @NonNull RelativeLayout baseCourseFileItemCloudContainer,
      @NonNull AppCompatImageView baseCourseFileItemCloudDelete,
      @NonNull AppCompatImageView baseCourseFileItemCloudMore,
      @NonNull AppCompatImageView baseCourseFileItemCloudPlay,
      @NonNull TextView baseCourseFileItemCloudSize,
      @NonNull TextView baseCourseFileItemCloudUploadTime,
      @NonNull AppCompatImageView baseCourseFileItemDeleteHomework,
      @NonNull AppCompatImageView baseCourseFileItemDeleteUploading,
      @NonNull RelativeLayout baseCourseFileItemDocContainer,
      @NonNull AppCompatImageView baseCourseFileItemDocDelete,
      @NonNull AppCompatImageView baseCourseFileItemDocIsRelate,
      @NonNull AppCompatImageView baseCourseFileItemDocMore,
      @NonNull AppCompatImageView baseCourseFileItemDocPlay,
      @NonNull AppCompatImageView baseCourseFileItemDocPreview,
      @NonNull TextView baseCourseFileItemDocSize, @NonNull TextView baseCourseFileItemDocUserName,
      @NonNull AppCompatImageView baseCourseFileItemDownload,
      @NonNull ProgressCircleView baseCourseFileItemDownloadProgress,
      @NonNull TextView baseCourseFileItemFailDir,
      @NonNull RelativeLayout baseCourseFileItemHomeworkContainer,
      @NonNull View baseCourseFileItemHomeworkGuideView,
      @NonNull AppCompatImageView baseCourseFileItemHomeworkMore,
      @NonNull TextView baseCourseFileItemHomeworkUploadTime,
      @NonNull TextView baseCourseFileItemHomeworkUploadUserName,
      @NonNull AppCompatImageView baseCourseFileItemIcon, @NonNull TextView baseCourseFileItemName,
      @NonNull RelativeLayout baseCourseFileItemNameContainer,
      @NonNull AppCompatImageView baseCourseFileItemOpenFile,
      @NonNull AppCompatImageView baseCourseFileItemPlayHomework,
      @NonNull AppCompatImageView baseCourseFileItemPreviewHomework,
      @NonNull AppCompatImageView baseCourseFileItemReUpload,
      @NonNull TextView baseCourseFileItemSizeHomework,
      @NonNull StateTextView baseCourseFileItemState,
      @NonNull AppCompatImageView baseCourseFileItemStickyIcon,
      @NonNull AppCompatImageView baseCourseFileItemUploadByNormal,
      @NonNull TextView baseCourseFileItemUploadCancel,
      @NonNull ConstraintLayout baseCourseFileItemUploadingContainer) {
    // Plain assignments with no re-validation: the non-null guarantee on each field comes entirely
    // from bind's checks, not from anything done here.
    this.rootView = rootView;
    this.baseCourseCommonUploadTime = baseCourseCommonUploadTime;
    this.baseCourseFileItemCloudContainer = baseCourseFileItemCloudContainer;
    this.baseCourseFileItemCloudDelete = baseCourseFileItemCloudDelete;
    this.baseCourseFileItemCloudMore = baseCourseFileItemCloudMore;
    this.baseCourseFileItemCloudPlay = baseCourseFileItemCloudPlay;
    this.baseCourseFileItemCloudSize = baseCourseFileItemCloudSize;
    this.baseCourseFileItemCloudUploadTime = baseCourseFileItemCloudUploadTime;
    this.baseCourseFileItemDeleteHomework = baseCourseFileItemDeleteHomework;
    this.baseCourseFileItemDeleteUploading = baseCourseFileItemDeleteUploading;
    this.baseCourseFileItemDocContainer = baseCourseFileItemDocContainer;
    this.baseCourseFileItemDocDelete = baseCourseFileItemDocDelete;
    this.baseCourseFileItemDocIsRelate = baseCourseFileItemDocIsRelate;
    this.baseCourseFileItemDocMore = baseCourseFileItemDocMore;
    this.baseCourseFileItemDocPlay = baseCourseFileItemDocPlay;
    this.baseCourseFileItemDocPreview = baseCourseFileItemDocPreview;
    this.baseCourseFileItemDocSize = baseCourseFileItemDocSize;
    this.baseCourseFileItemDocUserName = baseCourseFileItemDocUserName;
    this.baseCourseFileItemDownload = baseCourseFileItemDownload;
    this.baseCourseFileItemDownloadProgress = baseCourseFileItemDownloadProgress;
    this.baseCourseFileItemFailDir = baseCourseFileItemFailDir;
    this.baseCourseFileItemHomeworkContainer = baseCourseFileItemHomeworkContainer;
    this.baseCourseFileItemHomeworkGuideView = baseCourseFileItemHomeworkGuideView;
    this.baseCourseFileItemHomeworkMore = baseCourseFileItemHomeworkMore;
    this.baseCourseFileItemHomeworkUploadTime = baseCourseFileItemHomeworkUploadTime;
    this.baseCourseFileItemHomeworkUploadUserName = baseCourseFileItemHomeworkUploadUserName;
    this.baseCourseFileItemIcon = baseCourseFileItemIcon;
    this.baseCourseFileItemName = baseCourseFileItemName;
    this.baseCourseFileItemNameContainer = baseCourseFileItemNameContainer;
    this.baseCourseFileItemOpenFile = baseCourseFileItemOpenFile;
    this.baseCourseFileItemPlayHomework = baseCourseFileItemPlayHomework;
    this.baseCourseFileItemPreviewHomework = baseCourseFileItemPreviewHomework;
    this.baseCourseFileItemReUpload = baseCourseFileItemReUpload;
    this.baseCourseFileItemSizeHomework = baseCourseFileItemSizeHomework;
    this.baseCourseFileItemState = baseCourseFileItemState;
    this.baseCourseFileItemStickyIcon = baseCourseFileItemStickyIcon;
    this.baseCourseFileItemUploadByNormal = baseCourseFileItemUploadByNormal;
    this.baseCourseFileItemUploadCancel = baseCourseFileItemUploadCancel;
    this.baseCourseFileItemUploadingContainer = baseCourseFileItemUploadingContainer;
  }

  /**
   * Returns the stored root with its narrower RelativeLayout type, which Java allows as a
   * covariant override of the ViewBinding method that returns View.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attach: the root's layout_ attributes are not turned into
   * LayoutParams, as LayoutInflater behaves with a null parent, and the caller must add getRoot()
   * to a view tree itself.
   */
  @NonNull
  public static UibaseCoursewareFileItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false keeps the null parent from ever reaching the addView call.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call below throws NullPointerException.
   */
  @NonNull
  public static UibaseCoursewareFileItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the inflater returns the layout's own root
    // rather than the parent; parent is still passed so the root gets LayoutParams suited to that
    // container.
    View root = inflater.inflate(R.layout.uibase_courseware_file_item_layout, parent, false);
    // Attaching by hand afterwards keeps root pointing at the inflated RelativeLayout, which bind
    // needs for its cast.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so if a child is missing, the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a RelativeLayout holding all the required IDs, whether it
   * was inflated just now or elsewhere, and never returns null. A missing ID ends in the
   * NullPointerException at the bottom; a child of the wrong class, or a root that is not a
   * RelativeLayout, throws ClassCastException instead.
   */
  @NonNull
  public static UibaseCoursewareFileItemLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    // Labeled block: each failed lookup breaks out to the throw below, while the success path
    // returns from inside, so the throw runs only after a break. id is set just before each
    // lookup, so after a break it still holds the ID that was not found.
    missingId: {
      // Example: if this first ID is absent, the break happens with id equal to
      // R.id.base_course_common_upload_time, and none of the later lookups run.
      id = R.id.base_course_common_upload_time;
      // findChildViewById returns null when no child carries the ID; its generic result is cast to
      // the local's type on assignment, so a view of another class under this ID throws
      // ClassCastException before the null check.
      TextView baseCourseCommonUploadTime = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseCommonUploadTime == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_cloud_container;
      RelativeLayout baseCourseFileItemCloudContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemCloudContainer == null) {
        break missingId;
      }

      // Example: if the cloud_delete and doc_more IDs were both absent, the break happens here
      // with the cloud_delete ID and the doc_more lookup never runs, so supplying one missing view
      // can reveal the next on a later bind.
      id = R.id.base_course_file_item_cloud_delete;
      AppCompatImageView baseCourseFileItemCloudDelete = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemCloudDelete == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_cloud_more;
      AppCompatImageView baseCourseFileItemCloudMore = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemCloudMore == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_cloud_play;
      AppCompatImageView baseCourseFileItemCloudPlay = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemCloudPlay == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_cloud_size;
      TextView baseCourseFileItemCloudSize = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemCloudSize == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_cloud_upload_time;
      TextView baseCourseFileItemCloudUploadTime = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemCloudUploadTime == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_delete_homework;
      AppCompatImageView baseCourseFileItemDeleteHomework = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDeleteHomework == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_delete_uploading;
      AppCompatImageView baseCourseFileItemDeleteUploading = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDeleteUploading == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_doc_container;
      RelativeLayout baseCourseFileItemDocContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDocContainer == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_doc_delete;
      AppCompatImageView baseCourseFileItemDocDelete = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDocDelete == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_doc_is_relate;
      AppCompatImageView baseCourseFileItemDocIsRelate = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDocIsRelate == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_doc_more;
      AppCompatImageView baseCourseFileItemDocMore = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDocMore == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_doc_play;
      AppCompatImageView baseCourseFileItemDocPlay = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDocPlay == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_doc_preview;
      AppCompatImageView baseCourseFileItemDocPreview = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDocPreview == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_doc_size;
      TextView baseCourseFileItemDocSize = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDocSize == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_doc_user_name;
      TextView baseCourseFileItemDocUserName = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDocUserName == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_download;
      AppCompatImageView baseCourseFileItemDownload = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDownload == null) {
        break missingId;
      }

      // Assigning to a ProgressCircleView local makes this lookup enforce that class, matching the
      // field's type.
      id = R.id.base_course_file_item_download_progress;
      ProgressCircleView baseCourseFileItemDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemDownloadProgress == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_fail_dir;
      TextView baseCourseFileItemFailDir = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemFailDir == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_homework_container;
      RelativeLayout baseCourseFileItemHomeworkContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemHomeworkContainer == null) {
        break missingId;
      }

      // The local is typed View, so this step checks only that the ID is present; no class
      // constraint applies.
      id = R.id.base_course_file_item_homework_guide_view;
      View baseCourseFileItemHomeworkGuideView = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemHomeworkGuideView == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_homework_more;
      AppCompatImageView baseCourseFileItemHomeworkMore = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemHomeworkMore == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_homework_upload_time;
      TextView baseCourseFileItemHomeworkUploadTime = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemHomeworkUploadTime == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_homework_upload_user_name;
      TextView baseCourseFileItemHomeworkUploadUserName = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemHomeworkUploadUserName == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_icon;
      AppCompatImageView baseCourseFileItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemIcon == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_name;
      TextView baseCourseFileItemName = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemName == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_name_container;
      RelativeLayout baseCourseFileItemNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemNameContainer == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_open_file;
      AppCompatImageView baseCourseFileItemOpenFile = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemOpenFile == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_play_homework;
      AppCompatImageView baseCourseFileItemPlayHomework = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemPlayHomework == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_preview_homework;
      AppCompatImageView baseCourseFileItemPreviewHomework = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemPreviewHomework == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_re_upload;
      AppCompatImageView baseCourseFileItemReUpload = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemReUpload == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_size_homework;
      TextView baseCourseFileItemSizeHomework = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemSizeHomework == null) {
        break missingId;
      }

      // As with the other specialized types, a view under this ID must be a StateTextView or a
      // subclass, or the assignment throws.
      id = R.id.base_course_file_item_state;
      StateTextView baseCourseFileItemState = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemState == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_sticky_icon;
      AppCompatImageView baseCourseFileItemStickyIcon = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemStickyIcon == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_upload_by_normal;
      AppCompatImageView baseCourseFileItemUploadByNormal = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemUploadByNormal == null) {
        break missingId;
      }

      id = R.id.base_course_file_item_upload_cancel;
      TextView baseCourseFileItemUploadCancel = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemUploadCancel == null) {
        break missingId;
      }

      // Last lookup; once it passes, every required child has been found and the constructor call
      // below can proceed.
      id = R.id.base_course_file_item_uploading_container;
      ConstraintLayout baseCourseFileItemUploadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseCourseFileItemUploadingContainer == null) {
        break missingId;
      }

      // Reached only when no break happened; the cast still requires the root to be a
      // RelativeLayout and throws ClassCastException otherwise, even though every child was found.
      return new UibaseCoursewareFileItemLayoutBinding((RelativeLayout) rootView,
          baseCourseCommonUploadTime, baseCourseFileItemCloudContainer, baseCourseFileItemCloudDelete,
          baseCourseFileItemCloudMore, baseCourseFileItemCloudPlay, baseCourseFileItemCloudSize,
          baseCourseFileItemCloudUploadTime, baseCourseFileItemDeleteHomework,
          baseCourseFileItemDeleteUploading, baseCourseFileItemDocContainer,
          baseCourseFileItemDocDelete, baseCourseFileItemDocIsRelate, baseCourseFileItemDocMore,
          baseCourseFileItemDocPlay, baseCourseFileItemDocPreview, baseCourseFileItemDocSize,
          baseCourseFileItemDocUserName, baseCourseFileItemDownload, baseCourseFileItemDownloadProgress,
          baseCourseFileItemFailDir, baseCourseFileItemHomeworkContainer,
          baseCourseFileItemHomeworkGuideView, baseCourseFileItemHomeworkMore,
          baseCourseFileItemHomeworkUploadTime, baseCourseFileItemHomeworkUploadUserName,
          baseCourseFileItemIcon, baseCourseFileItemName, baseCourseFileItemNameContainer,
          baseCourseFileItemOpenFile, baseCourseFileItemPlayHomework, baseCourseFileItemPreviewHomework,
          baseCourseFileItemReUpload, baseCourseFileItemSizeHomework, baseCourseFileItemState,
          baseCourseFileItemStickyIcon, baseCourseFileItemUploadByNormal, baseCourseFileItemUploadCancel,
          baseCourseFileItemUploadingContainer);
    }
    // Reached only after a break. getResourceName turns the numeric id into a full name of the
    // form package:id/entry, so a missing icon view produces a message ending in
    // id/base_course_file_item_icon. Throwing here keeps a binding with a null @NonNull field from
    // ever being returned.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
