/*
 * Binds the error_layout_image_slider layout, holding a button, an icon and a text view found
 * beneath a ConstraintLayout root. inflate builds the tree and delegates to bind. bind checks the
 * three IDs in order and either returns a binding with all of them set or throws on the first one
 * absent.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class ErrorLayoutImageSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button errorButton;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final TextView errorText;

  private ErrorLayoutImageSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button errorButton, @NonNull ImageView errorIcon, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.errorButton = errorButton;
    this.errorIcon = errorIcon;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorLayoutImageSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout parameters and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorLayoutImageSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left to the next step, so parent here only supplies layout parameters;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.error_layout_image_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search only below rootView, so the three IDs must belong to descendants, not to the
   * root.
   */
  @NonNull
  public static ErrorLayoutImageSliderBinding bind(@NonNull View rootView) {
    // The first required child that is missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.errorButton;
      Button errorButton = ViewBindings.findChildViewById(rootView, id);
      if (errorButton == null) {
        break missingId;
      }

      id = R.id.errorIcon;
      ImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast requires the root element to be a
      // ConstraintLayout, otherwise ClassCastException is thrown.
      return new ErrorLayoutImageSliderBinding((ConstraintLayout) rootView, errorButton, errorIcon,
          errorText);
    }
    // Example: if errorIcon is missing, errorButton passes, id keeps R.id.errorIcon, errorText is
    // never checked, and the message ends with package:id/errorIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
