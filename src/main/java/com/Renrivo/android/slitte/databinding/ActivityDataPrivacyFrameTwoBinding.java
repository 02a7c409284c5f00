/*
 * View binding for activity_data_privacy_frame_two, with the same set of views as the first
 * privacy frame: a ConstraintLayout root, next button, logo, scroll view, title and main text.
 * inflate creates the tree and bind wires each field, failing with a NullPointerException that
 * carries the resource name of the first absent child.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class ActivityDataPrivacyFrameTwoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNext;

  /**
   * The same object as rootView, exposed under its own field.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvMainText;

  @NonNull
  public final TextView tvTitle;

  private ActivityDataPrivacyFrameTwoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNext, @NonNull ConstraintLayout clRoot, @NonNull ImageView ivLogo,
      @NonNull ScrollView scrollView, @NonNull TextView tvMainText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.clRoot = clRoot;
    this.ivLogo = ivLogo;
    this.scrollView = scrollView;
    this.tvMainText = tvMainText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDataPrivacyFrameTwoBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached view tree with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataPrivacyFrameTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout params during inflation; attaching happens
    // afterwards via addView, so attachToParent true with a null parent cannot work.
    View root = inflater.inflate(R.layout.activity_data_privacy_frame_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataPrivacyFrameTwoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Children are checked in declaration order; as soon as one lookup returns null, control
    // leaves the labeled block and the later lookups never run.
    missingId: {
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // Comes from the root, so it needs no lookup.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvMainText;
      TextView tvMainText = ViewBindings.findChildViewById(rootView, id);
      if (tvMainText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityDataPrivacyFrameTwoBinding((ConstraintLayout) rootView, btnNext, clRoot,
          ivLogo, scrollView, tvMainText, tvTitle);
    }
    // Example: if only tvMainText is absent, the first three lookups succeed, id ends as
    // R.id.tvMainText, and that resource name appears in the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
