/*
 * Binds the widget_1x1_greenpass layout to typed fields. Its one required child is an ImageView
 * found under R.id.mainLayout, and its RelativeLayout root doubles as rlRootLayout. The inflate
 * overloads create the layout and pass its root to bind.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class Widget1x1GreenpassBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the ImageView child found by ID. In this binding the field is a child, not the root.
   */
  @NonNull
  public final ImageView mainLayout;

  /**
   * Refers to the same object as rootView.
   */
  @NonNull
  public final RelativeLayout rlRootLayout;

  private Widget1x1GreenpassBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView mainLayout, @NonNull RelativeLayout rlRootLayout) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.rlRootLayout = rlRootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Widget1x1GreenpassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget1x1GreenpassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached to parent only when attachToParent is true, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.widget_1x1_greenpass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget1x1GreenpassBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    // With only one required lookup, the error can only ever name R.id.mainLayout.
    missingId: {
      id = R.id.mainLayout;
      ImageView mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // A cast, not a lookup; a root that is not a RelativeLayout throws ClassCastException.
      RelativeLayout rlRootLayout = (RelativeLayout) rootView;

      return new Widget1x1GreenpassBinding((RelativeLayout) rootView, mainLayout, rlRootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
