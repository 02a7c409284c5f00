/*
 * View binding for activity_forcelogin: a ConstraintLayout root with a login button, a heading
 * text and a description text. inflate creates the view tree and passes it to bind, which assigns
 * each field by id and throws a NullPointerException naming the first required child it cannot
 * find.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class ActivityForceloginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnForceLogin;

  /**
   * Refers to the same view as rootView.
   */
  @NonNull
  public final ConstraintLayout clForceLogin;

  @NonNull
  public final TextView tvForceLogin;

  @NonNull
  public final TextView tvForceLogingDesc;

  private ActivityForceloginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnForceLogin, @NonNull ConstraintLayout clForceLogin,
      @NonNull TextView tvForceLogin, @NonNull TextView tvForceLogingDesc) {
    this.rootView = rootView;
    this.btnForceLogin = btnForceLogin;
    this.clForceLogin = clForceLogin;
    this.tvForceLogin = tvForceLogin;
    this.tvForceLogingDesc = tvForceLogingDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForceloginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForceloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only provides layout params; the view is added
    // afterwards by hand, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_forcelogin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForceloginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run btnForceLogin, tvForceLogin, tvForceLogingDesc; the first null exits this block
    // and skips the rest.
    missingId: {
      id = R.id.btnForceLogin;
      Button btnForceLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnForceLogin == null) {
        break missingId;
      }

      // Taken from the root itself, so it cannot be missing.
      ConstraintLayout clForceLogin = (ConstraintLayout) rootView;

      id = R.id.tvForceLogin;
      TextView tvForceLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvForceLogin == null) {
        break missingId;
      }

      id = R.id.tvForceLogingDesc;
      TextView tvForceLogingDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvForceLogingDesc == null) {
        break missingId;
      }

      return new ActivityForceloginBinding((ConstraintLayout) rootView, btnForceLogin,
          clForceLogin, tvForceLogin, tvForceLogingDesc);
    }
    // Example: with only tvForceLogingDesc absent, the first two lookups succeed and the message
    // carries that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
