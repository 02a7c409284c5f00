/*
 * View binding for account_item_layout: a LinearLayout root holding an account TextView and a
 * circular profile image. inflate builds the view tree and hands it to bind, which looks up each
 * child by id and fails fast with the resource name of the first one missing.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class AccountItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final CircleImageView profileImage;

  private AccountItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountText, @NonNull CircleImageView profileImage) {
    this.rootView = rootView;
    this.accountText = accountText;
    this.profileImage = profileImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; the view is then added by
    // hand, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.account_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountItemLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.account_text;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.profileImage;
      CircleImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout.
      return new AccountItemLayoutBinding((LinearLayout) rootView, accountText, profileImage);
    }
    // id still holds the lookup that failed, e.g. R.id.profileImage when only the image is absent,
    // so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
