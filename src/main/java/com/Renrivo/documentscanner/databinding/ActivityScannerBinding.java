/*
 * Binds the views of the camera scanner layout to typed fields: the viewfinder preview, the paper
 * outline overlay, the shutter and flash controls, a close icon, a progress bar and an image
 * preview. inflate loads activity_scanner and passes the root to bind. bind resolves each child by
 * id in order and throws, naming the first id it cannot find. The root view is stored twice, once
 * privately for getRoot and once as the public rootView field.
 */
package com.renrivo.documentscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrivo.documentscanner.R;
import com.renrivo.documentscanner.presentation.CameraButton;
import com.renrivo.documentscanner.presentation.PaperRectangle;

public final class ActivityScannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView closeScanner;

  @NonNull
  public final ImageButton flashToggle;

  @NonNull
  public final PaperRectangle hud;

  @NonNull
  public final ImageView opencvPreview;

  @NonNull
  public final ProgressBar progress;

  /**
   * This is not looked up as a child: bind passes the cast root here as well, so rootView and
   * getRoot() are the same view.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CameraButton shutter;

  @NonNull
  public final PreviewView viewFinder;

  private ActivityScannerBinding(@NonNull ConstraintLayout root, @NonNull ImageView closeScanner,
      @NonNull ImageButton flashToggle, @NonNull PaperRectangle hud,
      @NonNull ImageView opencvPreview, @NonNull ProgressBar progress,
      @NonNull ConstraintLayout rootView, @NonNull CameraButton shutter,
      @NonNull PreviewView viewFinder) {
    this.root = root;
    this.closeScanner = closeScanner;
    this.flashToggle = flashToggle;
    this.hud = hud;
    this.opencvPreview = opencvPreview;
    this.progress = progress;
    this.rootView = rootView;
    this.shutter = shutter;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root rather than parent, so bind below always receives that
    // root; parent still provides layout params.
    View root = inflater.inflate(R.layout.activity_scanner, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScannerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The id is set before each lookup, so a break leaves it holding the missing view's id and
    // skips every later lookup.
    missingId: {
      id = R.id.closeScanner;
      ImageView closeScanner = ViewBindings.findChildViewById(rootView, id);
      if (closeScanner == null) {
        break missingId;
      }

      id = R.id.flashToggle;
      ImageButton flashToggle = ViewBindings.findChildViewById(rootView, id);
      if (flashToggle == null) {
        break missingId;
      }

      id = R.id.hud;
      PaperRectangle hud = ViewBindings.findChildViewById(rootView, id);
      if (hud == null) {
        break missingId;
      }

      // The layout id is opencv_preview, while the field is named opencvPreview.
      id = R.id.opencv_preview;
      ImageView opencvPreview = ViewBindings.findChildViewById(rootView, id);
      if (opencvPreview == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // This casts the root itself and throws ClassCastException if the inflated root is not a
      // ConstraintLayout.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.shutter;
      CameraButton shutter = ViewBindings.findChildViewById(rootView, id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      return new ActivityScannerBinding((ConstraintLayout) rootView, closeScanner, flashToggle, hud,
          opencvPreview, progress, rootView_, shutter, viewFinder);
    }
    // Converts the stored id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
