/*
 * Binds the activity_pdf layout to typed fields: inflate builds the view tree from the layout,
 * then bind finds the single required PDFView below the RelativeLayout root and keeps both. The
 * constructor is private, so every instance comes from bind and holds two non-null views.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;
import com.github.barteksc.pdfviewer.PDFView;

public final class ActivityPdfBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by ID among the root's descendants, never the root itself, so it is a separate view from
   * the one getRoot returns.
   */
  @NonNull
  public final PDFView pdfView;

  private ActivityPdfBinding(@NonNull RelativeLayout rootView, @NonNull PDFView pdfView) {
    this.rootView = rootView;
    this.pdfView = pdfView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters here, because attaching is always
    // deferred to the next step; attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfBinding bind(@NonNull View rootView) {
    // The first required child that is missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      // Reached only when the lookup succeeded; the cast requires the layout's root element to be
      // a RelativeLayout, and any other type throws ClassCastException.
      return new ActivityPdfBinding((RelativeLayout) rootView, pdfView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: without a pdfView child, id still holds R.id.pdfView, and the message ends with its
    // full name in package:id/pdfView form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
