/*
 * Binds the toggle_switch_button layout, which is inflated straight into a required parent, to
 * three child views. Unlike the other bindings in this package, the binding's root is that parent,
 * and no overload inflates without one.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

import java.util.Objects;

public final class ToggleSwitchButtonBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever parent the caller supplied, not a view from the
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout clickableWrapper;

  @NonNull
  public final RelativeLayout relativeLayoutContainer;

  @NonNull
  public final View separator;

  private ToggleSwitchButtonBinding(@NonNull View rootView,
      @NonNull LinearLayout clickableWrapper, @NonNull RelativeLayout relativeLayoutContainer,
      @NonNull View separator) {
    this.rootView = rootView;
    this.clickableWrapper = clickableWrapper;
    this.relativeLayoutContainer = relativeLayoutContainer;
    this.separator = separator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToggleSwitchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front with a NullPointerException whose message is parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout's contents to parent, and bind then searches
    // parent itself. The layout's views are added after any children parent already had, so if an
    // earlier child already carries one of these three ids, that earlier view is bound instead.
    inflater.inflate(R.layout.toggle_switch_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ToggleSwitchButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clickable_wrapper;
      LinearLayout clickableWrapper = ViewBindings.findChildViewById(rootView, id);
      if (clickableWrapper == null) {
        break missingId;
      }

      id = R.id.relative_layout_container;
      RelativeLayout relativeLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutContainer == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      return new ToggleSwitchButtonBinding(rootView, clickableWrapper, relativeLayoutContainer,
          separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
