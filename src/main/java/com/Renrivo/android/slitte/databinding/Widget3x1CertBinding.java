/*
 * Binds the widget_3x1_cert layout to typed fields. bind requires defaultLayout, ivQrCode,
 * mainLayout, rlMainContent and tvAddCert, and takes rlRootLayout from the RelativeLayout root. It
 * accepts ivUserProfile, tvBirthday and tvName being absent and stores null for them. Callers must
 * null-check those three fields before use. The inflate overloads create the layout and delegate
 * to bind.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class Widget3x1CertBinding implements ViewBinding {
  /**
   * rootView and rlRootLayout refer to the same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout defaultLayout;

  @NonNull
  public final ImageView ivQrCode;

  /**
   * Null when the bound view tree has no view with this ID.
   */
  @Nullable
  public final ImageView ivUserProfile;

  /**
   * Unlike the smaller widget bindings, mainLayout here is a child found by ID, not the root.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final GridLayout rlMainContent;

  @NonNull
  public final RelativeLayout rlRootLayout;

  @NonNull
  public final TextView tvAddCert;

  @Nullable
  public final TextView tvBirthday;

  @Nullable
  public final TextView tvName;

  private Widget3x1CertBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout defaultLayout, @NonNull ImageView ivQrCode,
      @Nullable ImageView ivUserProfile, @NonNull RelativeLayout mainLayout,
      @NonNull GridLayout rlMainContent, @NonNull RelativeLayout rlRootLayout,
      @NonNull TextView tvAddCert, @Nullable TextView tvBirthday, @Nullable TextView tvName) {
    this.rootView = rootView;
    this.defaultLayout = defaultLayout;
    this.ivQrCode = ivQrCode;
    this.ivUserProfile = ivUserProfile;
    this.mainLayout = mainLayout;
    this.rlMainContent = rlMainContent;
    this.rlRootLayout = rlRootLayout;
    this.tvAddCert = tvAddCert;
    this.tvBirthday = tvBirthday;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Widget3x1CertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget3x1CertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the root is added to parent by hand, so parent must be
    // non-null.
    View root = inflater.inflate(R.layout.widget_3x1_cert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget3x1CertBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID;
    // ivUserProfile, tvBirthday and tvName are optional.
    int id;
    missingId: {
      id = R.id.defaultLayout;
      RelativeLayout defaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultLayout == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      // Looked up with R.id directly rather than through id. A missing view therefore neither
      // triggers the break nor changes which ID a later error reports.
      ImageView ivUserProfile = ViewBindings.findChildViewById(rootView, R.id.ivUserProfile);

      id = R.id.mainLayout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.rlMainContent;
      GridLayout rlMainContent = ViewBindings.findChildViewById(rootView, id);
      if (rlMainContent == null) {
        break missingId;
      }

      // A cast, not a lookup; a root that is not a RelativeLayout throws ClassCastException.
      RelativeLayout rlRootLayout = (RelativeLayout) rootView;

      id = R.id.tvAddCert;
      TextView tvAddCert = ViewBindings.findChildViewById(rootView, id);
      if (tvAddCert == null) {
        break missingId;
      }

      // Uses the same optional pattern, and a null result flows straight into the @Nullable field.
      TextView tvBirthday = ViewBindings.findChildViewById(rootView, R.id.tvBirthday);

      TextView tvName = ViewBindings.findChildViewById(rootView, R.id.tvName);

      return new Widget3x1CertBinding((RelativeLayout) rootView, defaultLayout, ivQrCode,
          ivUserProfile, mainLayout, rlMainContent, rlRootLayout, tvAddCert, tvBirthday, tvName);
    }
    // Only required IDs can reach this message, since the optional lookups never break out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
