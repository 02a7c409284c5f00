/*
 * Holds typed references to the views of the unity_player_overlay layout, so callers don't repeat
 * ID lookups. Either inflate overload builds the layout and passes its root to bind. bind finds
 * each required child by ID, casts the root to ConstraintLayout and calls the private constructor.
 * bind can also be called directly on a root inflated elsewhere. Every field is final and set
 * once, so the binding reflects the view tree as it was when bound.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class UnityPlayerOverlayBinding implements ViewBinding {
  /**
   * The layout's root. It is private and reached only through getRoot, which returns this same
   * object on every call.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSwipeLeft;

  @NonNull
  public final ImageView ivSwipeRight;

  @NonNull
  public final View layoutMoreTab;

  @NonNull
  public final View layoutPushChayns;

  @NonNull
  public final View layoutTab1;

  @NonNull
  public final View layoutTab2;

  @NonNull
  public final View layoutTab3;

  @NonNull
  public final ConstraintLayout rlBottomNavigationViewContainer;

  @NonNull
  public final ImageView tvExitAr;

  private UnityPlayerOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivSwipeLeft, @NonNull ImageView ivSwipeRight, @NonNull View layoutMoreTab,
      @NonNull View layoutPushChayns, @NonNull View layoutTab1, @NonNull View layoutTab2,
      @NonNull View layoutTab3, @NonNull ConstraintLayout rlBottomNavigationViewContainer,
      @NonNull ImageView tvExitAr) {
    this.rootView = rootView;
    this.ivSwipeLeft = ivSwipeLeft;
    this.ivSwipeRight = ivSwipeRight;
    this.layoutMoreTab = layoutMoreTab;
    this.layoutPushChayns = layoutPushChayns;
    this.layoutTab1 = layoutTab1;
    this.layoutTab2 = layoutTab2;
    this.layoutTab3 = layoutTab3;
    this.rlBottomNavigationViewContainer = rlBottomNavigationViewContainer;
    this.tvExitAr = tvExitAr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnityPlayerOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnityPlayerOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below only when
    // asked. parent is still passed so the inflater can give the root layout parameters suited to
    // that container. When attachToParent is true, parent must be non-null or the addView call
    // throws.
    View root = inflater.inflate(R.layout.unity_player_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnityPlayerOverlayBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    // Lookups run in field order and stop at the first missing view. For example, if ivSwipeLeft
    // is found but ivSwipeRight is not, id still holds R.id.ivSwipeRight when the block exits, so
    // that is the name reported.
    missingId: {
      id = R.id.ivSwipeLeft;
      ImageView ivSwipeLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivSwipeLeft == null) {
        break missingId;
      }

      id = R.id.ivSwipeRight;
      ImageView ivSwipeRight = ViewBindings.findChildViewById(rootView, id);
      if (ivSwipeRight == null) {
        break missingId;
      }

      id = R.id.layout_more_tab;
      View layoutMoreTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreTab == null) {
        break missingId;
      }

      id = R.id.layout_push_chayns;
      View layoutPushChayns = ViewBindings.findChildViewById(rootView, id);
      if (layoutPushChayns == null) {
        break missingId;
      }

      id = R.id.layout_tab1;
      View layoutTab1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutTab1 == null) {
        break missingId;
      }

      id = R.id.layout_tab2;
      View layoutTab2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutTab2 == null) {
        break missingId;
      }

      id = R.id.layout_tab3;
      View layoutTab3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutTab3 == null) {
        break missingId;
      }

      id = R.id.rlBottomNavigationViewContainer;
      ConstraintLayout rlBottomNavigationViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomNavigationViewContainer == null) {
        break missingId;
      }

      id = R.id.tvExitAr;
      ImageView tvExitAr = ViewBindings.findChildViewById(rootView, id);
      if (tvExitAr == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Any other root type fails
      // here with a ClassCastException rather than the missing-view error.
      return new UnityPlayerOverlayBinding((ConstraintLayout) rootView, ivSwipeLeft, ivSwipeRight,
          layoutMoreTab, layoutPushChayns, layoutTab1, layoutTab2, layoutTab3,
          rlBottomNavigationViewContainer, tvExitAr);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name,
    // so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
