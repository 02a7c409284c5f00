/*
 * Binds the views of the widget_3x2_cert layout into one object that holds a typed field for each
 * required child. inflate builds the view tree from the layout and hands its root to bind. bind
 * looks up each child by id and fails with the name of the first id it cannot find, and callers
 * may also call bind directly on a tree they inflated themselves. The root must be a
 * RelativeLayout, and it is exposed both through getRoot and through mainLayout.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class Widget3x2CertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout defaultLayout;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final ImageView ivUserProfile;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final GridLayout rlMainContent;

  @NonNull
  public final TextView tvAddCert;

  @NonNull
  public final TextView tvBirthday;

  @NonNull
  public final TextView tvName;

  /**
   * Private, so instances come only from bind, and only after every required child has been found.
   */
  private Widget3x2CertBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout defaultLayout, @NonNull ImageView ivQrCode,
      @NonNull ImageView ivUserProfile, @NonNull RelativeLayout mainLayout,
      @NonNull GridLayout rlMainContent, @NonNull TextView tvAddCert, @NonNull TextView tvBirthday,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.defaultLayout = defaultLayout;
    this.ivQrCode = ivQrCode;
    this.ivUserProfile = ivUserProfile;
    this.mainLayout = mainLayout;
    this.rlMainContent = rlMainContent;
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
  public static Widget3x2CertBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget3x2CertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_3x2_cert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget3x2CertBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    // The lookups run in this fixed order and leave the block on the first null, so only one
    // missing view is reported even when several are absent.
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

      id = R.id.ivUserProfile;
      ImageView ivUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivUserProfile == null) {
        break missingId;
      }

      // mainLayout is the root itself rather than a child, so it needs no lookup. The cast throws
      // ClassCastException if the root is some other view type.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.rlMainContent;
      GridLayout rlMainContent = ViewBindings.findChildViewById(rootView, id);
      if (rlMainContent == null) {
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

      return new Widget3x2CertBinding((RelativeLayout) rootView, defaultLayout, ivQrCode,
          ivUserProfile, mainLayout, rlMainContent, tvAddCert, tvBirthday, tvName);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a missing tvName is
    // reported by its full resource name rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
