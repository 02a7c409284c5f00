/*
 * Binds the activity_preference layout: six required children under a ScrollView root are looked
 * up and held as public final fields. They are two lists, a linear layout, a relative layout and
 * two text views. inflate creates the tree from the layout and hands it to bind. bind checks each
 * ID in turn and returns a fully filled binding, or throws naming the first absent ID.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class ActivityPreferenceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ListView lvPushPreferences;

  /**
   * Despite its prefix this is a RecyclerView, unlike lvPushPreferences, so it takes RecyclerView
   * calls rather than ListView ones.
   */
  @NonNull
  public final RecyclerView lvSitesPreferences;

  /**
   * Looked up by ID below the root, so it is a child of the ScrollView, not the ScrollView that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout mainScroll;

  @NonNull
  public final RelativeLayout rlPushSites;

  @NonNull
  public final TextView tvPushTitle;

  @NonNull
  public final TextView tvSitesTitle;

  private ActivityPreferenceBinding(@NonNull ScrollView rootView,
      @NonNull ListView lvPushPreferences, @NonNull RecyclerView lvSitesPreferences,
      @NonNull LinearLayout mainScroll, @NonNull RelativeLayout rlPushSites,
      @NonNull TextView tvPushTitle, @NonNull TextView tvSitesTitle) {
    this.rootView = rootView;
    this.lvPushPreferences = lvPushPreferences;
    this.lvSitesPreferences = lvSitesPreferences;
    this.mainScroll = mainScroll;
    this.rlPushSites = rlPushSites;
    this.tvPushTitle = tvPushTitle;
    this.tvSitesTitle = tvSitesTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays unattached
    // until the caller adds it, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left to the step below, so parent here only shapes layout parameters;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and ViewBindings.findChildViewById searches only below rootView,
   * so an ID on the root itself never satisfies a check.
   */
  @NonNull
  public static ActivityPreferenceBinding bind(@NonNull View rootView) {
    // The first required child that is missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.lvPushPreferences;
      ListView lvPushPreferences = ViewBindings.findChildViewById(rootView, id);
      if (lvPushPreferences == null) {
        break missingId;
      }

      id = R.id.lvSitesPreferences;
      RecyclerView lvSitesPreferences = ViewBindings.findChildViewById(rootView, id);
      if (lvSitesPreferences == null) {
        break missingId;
      }

      id = R.id.mainScroll;
      LinearLayout mainScroll = ViewBindings.findChildViewById(rootView, id);
      if (mainScroll == null) {
        break missingId;
      }

      id = R.id.rlPushSites;
      RelativeLayout rlPushSites = ViewBindings.findChildViewById(rootView, id);
      if (rlPushSites == null) {
        break missingId;
      }

      id = R.id.tvPushTitle;
      TextView tvPushTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPushTitle == null) {
        break missingId;
      }

      id = R.id.tvSitesTitle;
      TextView tvSitesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSitesTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast requires the layout root to be a
      // ScrollView, otherwise ClassCastException is thrown instead.
      return new ActivityPreferenceBinding((ScrollView) rootView, lvPushPreferences,
          lvSitesPreferences, mainScroll, rlPushSites, tvPushTitle, tvSitesTitle);
    }
    // Example: if tvPushTitle is absent, the first four checks pass and id keeps R.id.tvPushTitle.
    // The message then names it in package:id/tvPushTitle form, and tvSitesTitle is never searched
    // for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
