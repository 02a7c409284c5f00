/*
 * Gives typed access to the views of the qrscanner_activity_main layout, so callers need no
 * lookups of their own. Both inflate overloads inflate the layout and pass its root to bind. bind
 * finds each of twelve child views by id and builds the instance only when all are present;
 * otherwise it throws a NullPointerException naming the first absent id. The root itself must be a
 * RelativeLayout and is kept for getRoot.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class QrscannerActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View backgroundOverlay;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnFlash;

  @NonNull
  public final LinearLayout cPreview;

  @NonNull
  public final FrameLayout cameraPreviewHolder;

  @NonNull
  public final FrameLayout flCameraPreview;

  @NonNull
  public final LinearLayout llHeaders;

  @NonNull
  public final LinearLayout llTobitLogo;

  @NonNull
  public final LinearLayout mainLayoutQR;

  /**
   * Found by id beneath the root, so it is a different view from rootView even though both are
   * RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is its only caller; bind passes views only after checking each for null,
   * which keeps every public field non-null.
   */
  private QrscannerActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull View backgroundOverlay, @NonNull Button btnClose, @NonNull Button btnFlash,
      @NonNull LinearLayout cPreview, @NonNull FrameLayout cameraPreviewHolder,
      @NonNull FrameLayout flCameraPreview, @NonNull LinearLayout llHeaders,
      @NonNull LinearLayout llTobitLogo, @NonNull LinearLayout mainLayoutQR,
      @NonNull RelativeLayout rlRoot, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backgroundOverlay = backgroundOverlay;
    this.btnClose = btnClose;
    this.btnFlash = btnFlash;
    this.cPreview = cPreview;
    this.cameraPreviewHolder = cameraPreviewHolder;
    this.flCameraPreview = flCameraPreview;
    this.llHeaders = llHeaders;
    this.llTobitLogo = llTobitLogo;
    this.mainLayoutQR = mainLayoutQR;
    this.rlRoot = rlRoot;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from one and is attached nowhere.
   */
  @NonNull
  public static QrscannerActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root's layout params are built for it; attaching
   * is done here instead, so attachToParent true needs a non-null parent or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static QrscannerActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qrscanner_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrscannerActivityMainBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a failed lookup breaks out, it still holds the id that
    // was not found.
    int id;
    // Each failed lookup breaks to the single error path after this block, and reaching the return
    // means all twelve were found; lookups run in a fixed order, so when several views are absent
    // only the first, e.g. btnClose before tvTitle, is reported.
    missingId: {
      id = R.id.backgroundOverlay;
      View backgroundOverlay = ViewBindings.findChildViewById(rootView, id);
      if (backgroundOverlay == null) {
        break missingId;
      }

      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnFlash;
      Button btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.cPreview;
      LinearLayout cPreview = ViewBindings.findChildViewById(rootView, id);
      if (cPreview == null) {
        break missingId;
      }

      id = R.id.cameraPreviewHolder;
      FrameLayout cameraPreviewHolder = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewHolder == null) {
        break missingId;
      }

      id = R.id.flCameraPreview;
      FrameLayout flCameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (flCameraPreview == null) {
        break missingId;
      }

      id = R.id.llHeaders;
      LinearLayout llHeaders = ViewBindings.findChildViewById(rootView, id);
      if (llHeaders == null) {
        break missingId;
      }

      id = R.id.llTobitLogo;
      LinearLayout llTobitLogo = ViewBindings.findChildViewById(rootView, id);
      if (llTobitLogo == null) {
        break missingId;
      }

      id = R.id.mainLayoutQR;
      LinearLayout mainLayoutQR = ViewBindings.findChildViewById(rootView, id);
      if (mainLayoutQR == null) {
        break missingId;
      }

      id = R.id.rlRoot;
      RelativeLayout rlRoot = ViewBindings.findChildViewById(rootView, id);
      if (rlRoot == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new QrscannerActivityMainBinding((RelativeLayout) rootView, backgroundOverlay,
          btnClose, btnFlash, cPreview, cameraPreviewHolder, flCameraPreview, llHeaders,
          llTobitLogo, mainLayoutQR, rlRoot, tvSubtitle, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the absent view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
