/*
 * Binds the widget_1x1_cert_square layout to typed fields. bind resolves defaultLayout and
 * ivQrCode by ID and reuses the RelativeLayout root as mainLayout. Either inflate overload creates
 * the layout and hands its root to bind.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class Widget1x1CertSquareBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout defaultLayout;

  @NonNull
  public final ImageView ivQrCode;

  /**
   * Refers to the same object as rootView, so getRoot and this field return one view.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  private Widget1x1CertSquareBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout defaultLayout, @NonNull ImageView ivQrCode,
      @NonNull RelativeLayout mainLayout) {
    this.rootView = rootView;
    this.defaultLayout = defaultLayout;
    this.ivQrCode = ivQrCode;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Widget1x1CertSquareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget1x1CertSquareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the root is added by hand and parent must be non-null.
    View root = inflater.inflate(R.layout.widget_1x1_cert_square, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget1x1CertSquareBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    // There are only two lookups. If defaultLayout is missing, ivQrCode is never checked and the
    // error names defaultLayout.
    missingId: {
      id = R.id.defaultLayout;
      LinearLayout defaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultLayout == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      // Taken from the root by cast rather than lookup; a root of another type throws
      // ClassCastException here.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      return new Widget1x1CertSquareBinding((RelativeLayout) rootView, defaultLayout, ivQrCode,
          mainLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
