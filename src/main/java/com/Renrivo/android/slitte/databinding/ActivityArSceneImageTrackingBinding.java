/*
 * View binding for activity_ar_scene_image_tracking: a LinearLayout root with an exit ImageView
 * and a FragmentContainerView. inflate builds the tree and bind fills the fields, throwing a
 * NullPointerException with the resource name of the first required child it cannot find.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class ActivityArSceneImageTrackingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnExit;

  /**
   * Refers to the same view as rootView.
   */
  @NonNull
  public final LinearLayout linearLayoutARCore;

  @NonNull
  public final FragmentContainerView uxFragment;

  private ActivityArSceneImageTrackingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnExit, @NonNull LinearLayout linearLayoutARCore,
      @NonNull FragmentContainerView uxFragment) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.linearLayoutARCore = linearLayoutARCore;
    this.uxFragment = uxFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArSceneImageTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArSceneImageTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent only supplies layout params, then added explicitly
    // when attachToParent is true; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_ar_scene_image_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArSceneImageTrackingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.btn_exit;
      ImageView btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      // Taken from the root itself, so no lookup or null check is needed.
      LinearLayout linearLayoutARCore = (LinearLayout) rootView;

      id = R.id.ux_fragment;
      FragmentContainerView uxFragment = ViewBindings.findChildViewById(rootView, id);
      if (uxFragment == null) {
        break missingId;
      }

      return new ActivityArSceneImageTrackingBinding((LinearLayout) rootView, btnExit,
          linearLayoutARCore, uxFragment);
    }
    // id holds whichever lookup failed; btn_exit is checked first, so when both children are
    // absent the message names btn_exit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
