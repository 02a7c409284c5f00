/*
 * Holds typed references to the views of the waitcursor layout: a button, two progress bars, a
 * RelativeLayout and two text views. Both inflate overloads build the layout and pass its root to
 * bind. bind resolves all six children by ID before it constructs the binding, so a binding exists
 * only when every one of them was found.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class WaitcursorBinding implements ViewBinding {
  /**
   * Returned by getRoot. The public fields are children found inside this root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ProgressBar pbSlitteActivity;

  @NonNull
  public final ProgressBar pbWaitCursor;

  @NonNull
  public final RelativeLayout rlWaitCursor;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvWaitCursor;

  private WaitcursorBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull ProgressBar pbSlitteActivity, @NonNull ProgressBar pbWaitCursor,
      @NonNull RelativeLayout rlWaitCursor, @NonNull TextView tvProgress,
      @NonNull TextView tvWaitCursor) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.pbSlitteActivity = pbSlitteActivity;
    this.pbWaitCursor = pbWaitCursor;
    this.rlWaitCursor = rlWaitCursor;
    this.tvProgress = tvProgress;
    this.tvWaitCursor = tvWaitCursor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitcursorBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflated root detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitcursorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent by hand, and only when attachToParent is true; parent must then
    // be non-null. Passing parent to the inflater still lets it size the root for that container.
    View root = inflater.inflate(R.layout.waitcursor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitcursorBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its ID.
    int id;
    // The six lookups run in field order. If two views are missing, only the first one checked is
    // named in the error; for example, btnCancel is reported ahead of pbSlitteActivity.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.pbSlitteActivity;
      ProgressBar pbSlitteActivity = ViewBindings.findChildViewById(rootView, id);
      if (pbSlitteActivity == null) {
        break missingId;
      }

      id = R.id.pbWaitCursor;
      ProgressBar pbWaitCursor = ViewBindings.findChildViewById(rootView, id);
      if (pbWaitCursor == null) {
        break missingId;
      }

      id = R.id.rlWaitCursor;
      RelativeLayout rlWaitCursor = ViewBindings.findChildViewById(rootView, id);
      if (rlWaitCursor == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvWaitCursor;
      TextView tvWaitCursor = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitCursor == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException instead
      // of the missing-view error.
      return new WaitcursorBinding((ConstraintLayout) rootView, btnCancel, pbSlitteActivity,
          pbWaitCursor, rlWaitCursor, tvProgress, tvWaitCursor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
