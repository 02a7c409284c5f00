/*
 * Binds the qrscanner_switch_item_layout layout, whose LinearLayout root holds a single ImageView,
 * to typed fields; inflate creates the root, and bind finds the image by id or throws naming its
 * id.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class QrscannerSwitchItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivToggleIcon;

  private QrscannerSwitchItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivToggleIcon) {
    this.rootView = rootView;
    this.ivToggleIcon = ivToggleIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrscannerSwitchItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrscannerSwitchItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; attaching happens here and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.qrscanner_switch_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrscannerSwitchItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup there is only one id that can be missing; the labeled block still routes
    // that case to the shared error path below.
    missingId: {
      id = R.id.ivToggleIcon;
      ImageView ivToggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivToggleIcon == null) {
        break missingId;
      }

      // The LinearLayout cast comes after the image is found, so a missing image is reported
      // before a wrong root type would be.
      return new QrscannerSwitchItemLayoutBinding((LinearLayout) rootView, ivToggleIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
