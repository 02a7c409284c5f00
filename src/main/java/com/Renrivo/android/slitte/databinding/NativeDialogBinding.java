/*
 * Binds the native_dialog layout: an icon, a progress bar, three relative layouts, a button row,
 * and title and text views, all found below a LinearLayout root. llNativeDialog differs from the
 * other fields, because bind sets it to the root itself instead of searching for it. It and
 * getRoot therefore refer to the same view. inflate builds the tree from the layout. bind fills
 * every field or throws naming the first missing ID.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class NativeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNativeDialogIcon;

  /**
   * Holds the same object as rootView, not a distinct child, so changes to it affect the whole
   * dialog view.
   */
  @NonNull
  public final LinearLayout llNativeDialog;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlButtons;

  /**
   * Despite its prefix this is a LinearLayout, unlike rlButtons, rlMessage and rlTitle.
   */
  @NonNull
  public final LinearLayout rlCenteredButtons;

  @NonNull
  public final RelativeLayout rlMessage;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextView tvNativeDialogText;

  @NonNull
  public final TextView tvNativeDialogTitle;

  private NativeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivNativeDialogIcon, @NonNull LinearLayout llNativeDialog,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout rlButtons,
      @NonNull LinearLayout rlCenteredButtons, @NonNull RelativeLayout rlMessage,
      @NonNull RelativeLayout rlTitle, @NonNull TextView tvNativeDialogText,
      @NonNull TextView tvNativeDialogTitle) {
    this.rootView = rootView;
    this.ivNativeDialogIcon = ivNativeDialogIcon;
    this.llNativeDialog = llNativeDialog;
    this.progressBar = progressBar;
    this.rlButtons = rlButtons;
    this.rlCenteredButtons = rlCenteredButtons;
    this.rlMessage = rlMessage;
    this.rlTitle = rlTitle;
    this.tvNativeDialogText = tvNativeDialogText;
    this.tvNativeDialogTitle = tvNativeDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no container layout parameters and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always deferred to the next step, so parent only supplies layout parameters;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.native_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The child lookups search only below rootView, which is why the root's own view is taken by
   * cast further down rather than looked up.
   */
  @NonNull
  public static NativeDialogBinding bind(@NonNull View rootView) {
    // The first required child that is missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.iv_native_dialog_icon;
      ImageView ivNativeDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNativeDialogIcon == null) {
        break missingId;
      }

      // This step sets no id and cannot break out. A root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view exception.
      LinearLayout llNativeDialog = (LinearLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rl_buttons;
      RelativeLayout rlButtons = ViewBindings.findChildViewById(rootView, id);
      if (rlButtons == null) {
        break missingId;
      }

      id = R.id.rl_centered_buttons;
      LinearLayout rlCenteredButtons = ViewBindings.findChildViewById(rootView, id);
      if (rlCenteredButtons == null) {
        break missingId;
      }

      id = R.id.rl_message;
      RelativeLayout rlMessage = ViewBindings.findChildViewById(rootView, id);
      if (rlMessage == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.tv_native_dialog_text;
      TextView tvNativeDialogText = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeDialogText == null) {
        break missingId;
      }

      id = R.id.tv_native_dialog_title;
      TextView tvNativeDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeDialogTitle == null) {
        break missingId;
      }

      // rootView appears twice, once as the root and once through llNativeDialog, so both fields
      // reference one view.
      return new NativeDialogBinding((LinearLayout) rootView, ivNativeDialogIcon, llNativeDialog,
          progressBar, rlButtons, rlCenteredButtons, rlMessage, rlTitle, tvNativeDialogText,
          tvNativeDialogTitle);
    }
    // Example: if rl_message is missing, the first four lookups pass and id keeps R.id.rl_message.
    // rl_title and both text views are never searched for, and the message ends with
    // package:id/rl_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
