/*
 * Gives typed access to the custom_toast layout through thirteen required views under a
 * ConstraintLayout root. They include cancel and icon images, link, text and timer text views, two
 * progress bars, several LinearLayout wrappers and a spacing view. inflate builds the tree from
 * the layout. bind resolves each ID below the root in a fixed order, so a binding exists only when
 * all thirteen are present. Callers reach the views through the public final fields once either
 * static method has returned.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class CustomToastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView toastCancel;

  /**
   * Found by ID below the root, so this ConstraintLayout is a separate view from the one getRoot
   * returns, even though both have that type.
   */
  @NonNull
  public final ConstraintLayout toastContainer;

  @NonNull
  public final ImageView toastIcon;

  @NonNull
  public final TextView toastLink;

  @NonNull
  public final ProgressBar toastProgress;

  @NonNull
  public final ProgressBar toastProgressCircle;

  @NonNull
  public final LinearLayout toastProgressCircleWrapper;

  /**
   * Declared as plain View, so only View-level operations such as visibility or layout parameters
   * are available without a cast.
   */
  @NonNull
  public final View toastSpacing;

  @NonNull
  public final TextView toastText;

  @NonNull
  public final TextView toastTextFake;

  @NonNull
  public final LinearLayout toastTextWrapper;

  @NonNull
  public final TextView toastTimer;

  @NonNull
  public final LinearLayout toastTimerWrapper;

  /**
   * Private, so the fourteen arguments come only from bind, after each lookup has been checked for
   * null.
   */
  private CustomToastBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView toastCancel,
      @NonNull ConstraintLayout toastContainer, @NonNull ImageView toastIcon,
      @NonNull TextView toastLink, @NonNull ProgressBar toastProgress,
      @NonNull ProgressBar toastProgressCircle, @NonNull LinearLayout toastProgressCircleWrapper,
      @NonNull View toastSpacing, @NonNull TextView toastText, @NonNull TextView toastTextFake,
      @NonNull LinearLayout toastTextWrapper, @NonNull TextView toastTimer,
      @NonNull LinearLayout toastTimerWrapper) {
    this.rootView = rootView;
    this.toastCancel = toastCancel;
    this.toastContainer = toastContainer;
    this.toastIcon = toastIcon;
    this.toastLink = toastLink;
    this.toastProgress = toastProgress;
    this.toastProgressCircle = toastProgressCircle;
    this.toastProgressCircleWrapper = toastProgressCircleWrapper;
    this.toastSpacing = toastSpacing;
    this.toastText = toastText;
    this.toastTextFake = toastTextFake;
    this.toastTextWrapper = toastTextWrapper;
    this.toastTimer = toastTimer;
    this.toastTimerWrapper = toastTimerWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToastBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root receives no layout parameters from a container and is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always deferred to the step below, so parent only supplies layout parameters;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.custom_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step sets id before its lookup, so a miss breaks out of the labelled block with id
   * holding the failing view's ID; the return is skipped and control falls through to the throw.
   */
  @NonNull
  public static CustomToastBinding bind(@NonNull View rootView) {
    // The first required child that is missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.toast_cancel;
      ImageView toastCancel = ViewBindings.findChildViewById(rootView, id);
      if (toastCancel == null) {
        break missingId;
      }

      id = R.id.toast_container;
      ConstraintLayout toastContainer = ViewBindings.findChildViewById(rootView, id);
      if (toastContainer == null) {
        break missingId;
      }

      id = R.id.toast_icon;
      ImageView toastIcon = ViewBindings.findChildViewById(rootView, id);
      if (toastIcon == null) {
        break missingId;
      }

      id = R.id.toast_link;
      TextView toastLink = ViewBindings.findChildViewById(rootView, id);
      if (toastLink == null) {
        break missingId;
      }

      id = R.id.toast_progress;
      ProgressBar toastProgress = ViewBindings.findChildViewById(rootView, id);
      if (toastProgress == null) {
        break missingId;
      }

      id = R.id.toast_progress_circle;
      ProgressBar toastProgressCircle = ViewBindings.findChildViewById(rootView, id);
      if (toastProgressCircle == null) {
        break missingId;
      }

      id = R.id.toast_progress_circle_wrapper;
      LinearLayout toastProgressCircleWrapper = ViewBindings.findChildViewById(rootView, id);
      if (toastProgressCircleWrapper == null) {
        break missingId;
      }

      id = R.id.toast_spacing;
      // Any view type carrying this ID passes the check, because the lookup asks only for a View.
      View toastSpacing = ViewBindings.findChildViewById(rootView, id);
      if (toastSpacing == null) {
        break missingId;
      }

      id = R.id.toast_text;
      TextView toastText = ViewBindings.findChildViewById(rootView, id);
      if (toastText == null) {
        break missingId;
      }

      id = R.id.toast_text_fake;
      TextView toastTextFake = ViewBindings.findChildViewById(rootView, id);
      if (toastTextFake == null) {
        break missingId;
      }

      id = R.id.toast_text_wrapper;
      LinearLayout toastTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (toastTextWrapper == null) {
        break missingId;
      }

      id = R.id.toast_timer;
      TextView toastTimer = ViewBindings.findChildViewById(rootView, id);
      if (toastTimer == null) {
        break missingId;
      }

      id = R.id.toast_timer_wrapper;
      LinearLayout toastTimerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (toastTimerWrapper == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeeded; the cast requires the layout's root
      // element to be a ConstraintLayout.
      return new CustomToastBinding((ConstraintLayout) rootView, toastCancel, toastContainer,
          toastIcon, toastLink, toastProgress, toastProgressCircle, toastProgressCircleWrapper,
          toastSpacing, toastText, toastTextFake, toastTextWrapper, toastTimer, toastTimerWrapper);
    }
    // Example: with every view present except toast_timer, the first eleven lookups pass and the
    // twelfth breaks out with id equal to R.id.toast_timer. toast_timer_wrapper is never searched
    // for, and the message ends with package:id/toast_timer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
