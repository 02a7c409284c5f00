/*
 * Gives typed access to the twenty-two views of the qrscanner_top_dialog layout, among them a
 * CardView and a ToggleSwitch from the app's own widgets package. Callers either inflate the
 * layout, optionally adding it to a parent, or bind an existing hierarchy. bind looks up every
 * child by id in a fixed order and constructs the instance only when all are present. If any is
 * absent it throws a NullPointerException naming the first absent id, so a layout that drops or
 * renames one of these ids fails at bind time rather than when the field is first used.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.widgets.toggleswitch.ToggleSwitch;

public final class QrscannerTopDialogBinding implements ViewBinding {
  /**
   * Kept as the RelativeLayout that bind casts the root to, so getRoot returns it without callers
   * casting.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View blackGradient;

  @NonNull
  public final CardView cvHandle;

  @NonNull
  public final FrameLayout flCameraPreview;

  @NonNull
  public final FrameLayout flFadeView;

  @NonNull
  public final ImageView ivQrUser;

  /**
   * A RelativeLayout; bind assigns the lookup to this type, so a layout element of another type
   * with id llHandle makes bind throw ClassCastException.
   */
  @NonNull
  public final RelativeLayout llHandle;

  @NonNull
  public final View mainLayoutBackground;

  @NonNull
  public final LinearLayout mainLayoutQR;

  /**
   * Bound from the id qr_icon, the only id in this binding not spelled exactly like its field.
   */
  @NonNull
  public final ImageView qrIcon;

  @NonNull
  public final RelativeLayout rlCameraOverlay;

  /**
   * A LinearLayout, looked up under that type as every field is.
   */
  @NonNull
  public final LinearLayout rlControls;

  @NonNull
  public final RelativeLayout rlHandleParent;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final RelativeLayout rlScannerContent;

  /**
   * Typed as the app's own ToggleSwitch, so the element with id sbControls must be that class or a
   * subclass of it.
   */
  @NonNull
  public final ToggleSwitch sbControls;

  @NonNull
  public final View topBorder;

  @NonNull
  public final TextView tvScanner;

  @NonNull
  public final TextView tvToggleHint;

  @NonNull
  public final RelativeLayout vQrFrame;

  @NonNull
  public final RelativeLayout vQrUser;

  @NonNull
  public final ImageView vRounded;

  @NonNull
  public final ImageView vRoundedBorder;

  /**
   * Private and called only from bind after all twenty-two lookups succeed, so each public field
   * stays non-null and fixed for the life of the instance.
   */
  private QrscannerTopDialogBinding(@NonNull RelativeLayout rootView, @NonNull View blackGradient,
      @NonNull CardView cvHandle, @NonNull FrameLayout flCameraPreview,
      @NonNull FrameLayout flFadeView, @NonNull ImageView ivQrUser,
      @NonNull RelativeLayout llHandle, @NonNull View mainLayoutBackground,
      @NonNull LinearLayout mainLayoutQR, @NonNull ImageView qrIcon,
      @NonNull RelativeLayout rlCameraOverlay, @NonNull LinearLayout rlControls,
      @NonNull RelativeLayout rlHandleParent, @NonNull RelativeLayout rlRoot,
      @NonNull RelativeLayout rlScannerContent, @NonNull ToggleSwitch sbControls,
      @NonNull View topBorder, @NonNull TextView tvScanner, @NonNull TextView tvToggleHint,
      @NonNull RelativeLayout vQrFrame, @NonNull RelativeLayout vQrUser,
      @NonNull ImageView vRounded, @NonNull ImageView vRoundedBorder) {
    this.rootView = rootView;
    this.blackGradient = blackGradient;
    this.cvHandle = cvHandle;
    this.flCameraPreview = flCameraPreview;
    this.flFadeView = flFadeView;
    this.ivQrUser = ivQrUser;
    this.llHandle = llHandle;
    this.mainLayoutBackground = mainLayoutBackground;
    this.mainLayoutQR = mainLayoutQR;
    this.qrIcon = qrIcon;
    this.rlCameraOverlay = rlCameraOverlay;
    this.rlControls = rlControls;
    this.rlHandleParent = rlHandleParent;
    this.rlRoot = rlRoot;
    this.rlScannerContent = rlScannerContent;
    this.sbControls = sbControls;
    this.topBorder = topBorder;
    this.tvScanner = tvScanner;
    this.tvToggleHint = tvToggleHint;
    this.vQrFrame = vQrFrame;
    this.vQrUser = vQrUser;
    this.vRounded = vRounded;
    this.vRoundedBorder = vRoundedBorder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-specific layout params and is attached
   * nowhere.
   */
  @NonNull
  public static QrscannerTopDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Hands parent to the inflater only for layout params and never lets it attach; the root is
   * added here when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static QrscannerTopDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qrscanner_top_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrscannerTopDialogBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the error path below knows which id was not found.
    int id;
    // Every failed lookup breaks out of this block to the error path; the return inside it is
    // reached only when all twenty-two views exist, checked from blackGradient to vRoundedBorder
    // in that order.
    missingId: {
      id = R.id.blackGradient;
      View blackGradient = ViewBindings.findChildViewById(rootView, id);
      if (blackGradient == null) {
        break missingId;
      }

      id = R.id.cvHandle;
      CardView cvHandle = ViewBindings.findChildViewById(rootView, id);
      if (cvHandle == null) {
        break missingId;
      }

      id = R.id.flCameraPreview;
      FrameLayout flCameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (flCameraPreview == null) {
        break missingId;
      }

      id = R.id.flFadeView;
      FrameLayout flFadeView = ViewBindings.findChildViewById(rootView, id);
      if (flFadeView == null) {
        break missingId;
      }

      id = R.id.ivQrUser;
      ImageView ivQrUser = ViewBindings.findChildViewById(rootView, id);
      if (ivQrUser == null) {
        break missingId;
      }

      id = R.id.llHandle;
      RelativeLayout llHandle = ViewBindings.findChildViewById(rootView, id);
      if (llHandle == null) {
        break missingId;
      }

      id = R.id.mainLayoutBackground;
      View mainLayoutBackground = ViewBindings.findChildViewById(rootView, id);
      if (mainLayoutBackground == null) {
        break missingId;
      }

      id = R.id.mainLayoutQR;
      LinearLayout mainLayoutQR = ViewBindings.findChildViewById(rootView, id);
      if (mainLayoutQR == null) {
        break missingId;
      }

      id = R.id.qr_icon;
      ImageView qrIcon = ViewBindings.findChildViewById(rootView, id);
      if (qrIcon == null) {
        break missingId;
      }

      id = R.id.rlCameraOverlay;
      RelativeLayout rlCameraOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rlCameraOverlay == null) {
        break missingId;
      }

      id = R.id.rlControls;
      LinearLayout rlControls = ViewBindings.findChildViewById(rootView, id);
      if (rlControls == null) {
        break missingId;
      }

      id = R.id.rlHandleParent;
      RelativeLayout rlHandleParent = ViewBindings.findChildViewById(rootView, id);
      if (rlHandleParent == null) {
        break missingId;
      }

      id = R.id.rlRoot;
      RelativeLayout rlRoot = ViewBindings.findChildViewById(rootView, id);
      if (rlRoot == null) {
        break missingId;
      }

      id = R.id.rlScannerContent;
      RelativeLayout rlScannerContent = ViewBindings.findChildViewById(rootView, id);
      if (rlScannerContent == null) {
        break missingId;
      }

      id = R.id.sbControls;
      // findChildViewById infers ToggleSwitch from this assignment, so a view of another type
      // under this id throws ClassCastException here rather than the missing-id error.
      ToggleSwitch sbControls = ViewBindings.findChildViewById(rootView, id);
      if (sbControls == null) {
        break missingId;
      }

      id = R.id.topBorder;
      View topBorder = ViewBindings.findChildViewById(rootView, id);
      if (topBorder == null) {
        break missingId;
      }

      id = R.id.tvScanner;
      TextView tvScanner = ViewBindings.findChildViewById(rootView, id);
      if (tvScanner == null) {
        break missingId;
      }

      id = R.id.tvToggleHint;
      TextView tvToggleHint = ViewBindings.findChildViewById(rootView, id);
      if (tvToggleHint == null) {
        break missingId;
      }

      id = R.id.vQrFrame;
      RelativeLayout vQrFrame = ViewBindings.findChildViewById(rootView, id);
      if (vQrFrame == null) {
        break missingId;
      }

      id = R.id.vQrUser;
      RelativeLayout vQrUser = ViewBindings.findChildViewById(rootView, id);
      if (vQrUser == null) {
        break missingId;
      }

      id = R.id.vRounded;
      ImageView vRounded = ViewBindings.findChildViewById(rootView, id);
      if (vRounded == null) {
        break missingId;
      }

      id = R.id.vRoundedBorder;
      ImageView vRoundedBorder = ViewBindings.findChildViewById(rootView, id);
      if (vRoundedBorder == null) {
        break missingId;
      }

      // rootView is cast only here, after all lookups, so a wrong root type still passes every
      // child check and then fails with ClassCastException.
      return new QrscannerTopDialogBinding((RelativeLayout) rootView, blackGradient, cvHandle,
          flCameraPreview, flFadeView, ivQrUser, llHandle, mainLayoutBackground, mainLayoutQR,
          qrIcon, rlCameraOverlay, rlControls, rlHandleParent, rlRoot, rlScannerContent, sbControls,
          topBorder, tvScanner, tvToggleHint, vQrFrame, vQrUser, vRounded, vRoundedBorder);
    }
    // Reached only through a break; e.g. a layout without vQrUser reports that name via
    // getResourceName, even if vRounded and vRoundedBorder are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
