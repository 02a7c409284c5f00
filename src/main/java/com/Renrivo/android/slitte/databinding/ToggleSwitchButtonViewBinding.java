/*
 * Wraps the toggle_switch_button_view layout, whose root is a single TextView, so the binding
 * needs no id lookups and cannot fail for a missing view.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.Renrivo.android.slitte.R;

public final class ToggleSwitchButtonViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView; bind passes the cast root for both.
   */
  @NonNull
  public final TextView textView;

  private ToggleSwitchButtonViewBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ToggleSwitchButtonViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToggleSwitchButtonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toggle_switch_button_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToggleSwitchButtonViewBinding bind(@NonNull View rootView) {
    // Explicit null check because there is no lookup to fail; without it a null root would pass
    // the cast and be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView textView = (TextView) rootView;

    return new ToggleSwitchButtonViewBinding((TextView) rootView, textView);
  }
}
