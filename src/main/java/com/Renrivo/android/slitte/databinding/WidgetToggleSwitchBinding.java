/*
 * Wraps the root of the widget_toggle_switch layout, which is a single LinearLayout used directly
 * as the container; bind looks up no children by id.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.Renrivo.android.slitte.R;

public final class WidgetToggleSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout toggleSwitchesContainer;

  private WidgetToggleSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout toggleSwitchesContainer) {
    this.rootView = rootView;
    this.toggleSwitchesContainer = toggleSwitchesContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetToggleSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetToggleSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_toggle_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetToggleSwitchBinding bind(@NonNull View rootView) {
    // This explicit check makes a null root fail with a NullPointerException whose message is
    // rootView, before either cast below runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so toggleSwitchesContainer and getRoot return the same
    // object. A root of another type throws ClassCastException.
    LinearLayout toggleSwitchesContainer = (LinearLayout) rootView;

    return new WidgetToggleSwitchBinding((LinearLayout) rootView, toggleSwitchesContainer);
  }
}
