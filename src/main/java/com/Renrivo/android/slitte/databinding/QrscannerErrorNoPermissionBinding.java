/*
 * Binds the qrscanner_error_no_permission layout, a LinearLayout root holding a button and a text
 * view, to typed fields. The inflate overloads inflate the layout and pass its root to bind. bind
 * looks up the two children by id and throws, naming the first one missing.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class QrscannerErrorNoPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btGoSettings;

  /**
   * Same object as rootView, because bind takes it from the root by cast rather than by lookup.
   */
  @NonNull
  public final LinearLayout llNoPermission;

  @NonNull
  public final TextView tvNoPermissions;

  private QrscannerErrorNoPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btGoSettings, @NonNull LinearLayout llNoPermission,
      @NonNull TextView tvNoPermissions) {
    this.rootView = rootView;
    this.btGoSettings = btGoSettings;
    this.llNoPermission = llNoPermission;
    this.tvNoPermissions = tvNoPermissions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrscannerErrorNoPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrscannerErrorNoPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qrscanner_error_no_permission, parent, false);
    // True is only valid with a non-null parent, since the root is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrscannerErrorNoPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btGoSettings;
      Button btGoSettings = ViewBindings.findChildViewById(rootView, id);
      if (btGoSettings == null) {
        break missingId;
      }

      // Lookups search only beneath the root, so this view, which is the root itself, is taken by
      // cast; a root that is not a LinearLayout throws ClassCastException here, before the second
      // lookup runs.
      LinearLayout llNoPermission = (LinearLayout) rootView;

      id = R.id.tvNoPermissions;
      TextView tvNoPermissions = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPermissions == null) {
        break missingId;
      }

      return new QrscannerErrorNoPermissionBinding((LinearLayout) rootView, btGoSettings,
          llNoPermission, tvNoPermissions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
