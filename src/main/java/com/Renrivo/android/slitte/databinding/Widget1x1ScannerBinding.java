/*
 * Binds the widget_1x1_scanner layout, whose only bound view is its RelativeLayout root. bind does
 * no ID lookups: it checks for null, casts the root, and stores that one object in both rootView
 * and mainLayout.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.Renrivo.android.slitte.R;

public final class Widget1x1ScannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainLayout;

  private Widget1x1ScannerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainLayout) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Widget1x1ScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget1x1ScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the root is added to parent by hand, so parent must be
    // non-null.
    View root = inflater.inflate(R.layout.widget_1x1_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget1x1ScannerBinding bind(@NonNull View rootView) {
    // A Java cast of null succeeds. Without this check, a null rootView would produce a binding
    // with null fields instead of failing here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RelativeLayout throws ClassCastException.
    RelativeLayout mainLayout = (RelativeLayout) rootView;

    return new Widget1x1ScannerBinding((RelativeLayout) rootView, mainLayout);
  }
}
