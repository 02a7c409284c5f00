/*
 * Binds the views of the widget_4x2_cert layout into one object that holds a typed field for each
 * required child. inflate creates the tree from that layout and passes its root to bind, which
 * looks up the children by id in a fixed order and throws NullPointerException naming the first id
 * it cannot find. Unlike Widget3x2CertBinding, mainLayout here is a looked-up child, and the root
 * itself is exposed as rlRootLayout as well as through getRoot. The fields are final and set once,
 * so they keep the views that were found when bind ran.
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

public final class Widget4x2CertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * defaultLayout is a RelativeLayout here, while Widget3x2CertBinding types the same id as a
   * LinearLayout, so code cannot use that field the same way for both bindings.
   */
  @NonNull
  public final RelativeLayout defaultLayout;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final ImageView ivUserProfile;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final GridLayout rlMainContent;

  /**
   * rlRootLayout and rootView refer to the same RelativeLayout object.
   */
  @NonNull
  public final RelativeLayout rlRootLayout;

  /**
   * The eight tv2G and tv3G TextViews come in On/Off pairs. Each one is required, so a layout
   * missing any of them fails in bind.
   */
  @NonNull
  public final TextView tv2GOff;

  @NonNull
  public final TextView tv2GOn;

  @NonNull
  public final TextView tv2GPlusOff;

  @NonNull
  public final TextView tv2GPlusOn;

  @NonNull
  public final TextView tv3GOff;

  @NonNull
  public final TextView tv3GOn;

  @NonNull
  public final TextView tv3GPlusOff;

  @NonNull
  public final TextView tv3GPlusOn;

  @NonNull
  public final TextView tvAddCert;

  @NonNull
  public final TextView tvBirthday;

  @NonNull
  public final TextView tvName;

  /**
   * Private, and its only caller is bind, which passes the root twice: once as rootView and once
   * as rlRootLayout.
   */
  private Widget4x2CertBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout defaultLayout, @NonNull ImageView ivQrCode,
      @NonNull ImageView ivUserProfile, @NonNull RelativeLayout mainLayout,
      @NonNull GridLayout rlMainContent, @NonNull RelativeLayout rlRootLayout,
      @NonNull TextView tv2GOff, @NonNull TextView tv2GOn, @NonNull TextView tv2GPlusOff,
      @NonNull TextView tv2GPlusOn, @NonNull TextView tv3GOff, @NonNull TextView tv3GOn,
      @NonNull TextView tv3GPlusOff, @NonNull TextView tv3GPlusOn, @NonNull TextView tvAddCert,
      @NonNull TextView tvBirthday, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.defaultLayout = defaultLayout;
    this.ivQrCode = ivQrCode;
    this.ivUserProfile = ivUserProfile;
    this.mainLayout = mainLayout;
    this.rlMainContent = rlMainContent;
    this.rlRootLayout = rlRootLayout;
    this.tv2GOff = tv2GOff;
    this.tv2GOn = tv2GOn;
    this.tv2GPlusOff = tv2GPlusOff;
    this.tv2GPlusOn = tv2GPlusOn;
    this.tv3GOff = tv3GOff;
    this.tv3GOn = tv3GOn;
    this.tv3GPlusOff = tv3GPlusOff;
    this.tv3GPlusOn = tv3GPlusOn;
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
  public static Widget4x2CertBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is created without a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget4x2CertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, because the parent only supplies layout
    // params. The root is added by hand below, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.widget_4x2_cert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget4x2CertBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    // The lookup order matches the field order. The first null leaves this block with id still
    // naming that view, and no binding is built.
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

      id = R.id.ivUserProfile;
      ImageView ivUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivUserProfile == null) {
        break missingId;
      }

      // mainLayout is searched for among the root's descendants here, not taken from the root as
      // in the 3x2 binding.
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

      // The root is cast, not looked up. A root that is not a RelativeLayout throws
      // ClassCastException here instead of the missing-view error.
      RelativeLayout rlRootLayout = (RelativeLayout) rootView;

      id = R.id.tv2GOff;
      TextView tv2GOff = ViewBindings.findChildViewById(rootView, id);
      if (tv2GOff == null) {
        break missingId;
      }

      id = R.id.tv2GOn;
      TextView tv2GOn = ViewBindings.findChildViewById(rootView, id);
      if (tv2GOn == null) {
        break missingId;
      }

      id = R.id.tv2GPlusOff;
      TextView tv2GPlusOff = ViewBindings.findChildViewById(rootView, id);
      if (tv2GPlusOff == null) {
        break missingId;
      }

      id = R.id.tv2GPlusOn;
      TextView tv2GPlusOn = ViewBindings.findChildViewById(rootView, id);
      if (tv2GPlusOn == null) {
        break missingId;
      }

      id = R.id.tv3GOff;
      TextView tv3GOff = ViewBindings.findChildViewById(rootView, id);
      if (tv3GOff == null) {
        break missingId;
      }

      id = R.id.tv3GOn;
      TextView tv3GOn = ViewBindings.findChildViewById(rootView, id);
      if (tv3GOn == null) {
        break missingId;
      }

      id = R.id.tv3GPlusOff;
      TextView tv3GPlusOff = ViewBindings.findChildViewById(rootView, id);
      if (tv3GPlusOff == null) {
        break missingId;
      }

      id = R.id.tv3GPlusOn;
      TextView tv3GPlusOn = ViewBindings.findChildViewById(rootView, id);
      if (tv3GPlusOn == null) {
        break missingId;
      }

      id = R.id.tvAddCert;
      TextView tvAddCert = ViewBindings.findChildViewById(rootView, id);
      if (tvAddCert == null) {
        break missingId;
      }

      id = R.id.tvBirthday;
      TextView tvBirthday = ViewBindings.findChildViewById(rootView, id);
      if (tvBirthday == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new Widget4x2CertBinding((RelativeLayout) rootView, defaultLayout, ivQrCode,
          ivUserProfile, mainLayout, rlMainContent, rlRootLayout, tv2GOff, tv2GOn, tv2GPlusOff,
          tv2GPlusOn, tv3GOff, tv3GOn, tv3GPlusOff, tv3GPlusOn, tvAddCert, tvBirthday, tvName);
    }
    // Reached only through a break. The resource name of the last id tried becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
