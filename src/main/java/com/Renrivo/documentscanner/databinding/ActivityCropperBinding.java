/*
 * Holds the crop screen's views in typed fields so callers need not look them up again. Callers
 * either inflate the activity_cropper layout, which then hands its root to bind, or pass an
 * already inflated root straight to bind. bind looks up each required child by id in a fixed order
 * and builds the object only when every lookup succeeds; otherwise it throws, naming the first
 * missing id. All fields are final and set once, so a binding always refers to the views of one
 * tree.
 */
package com.renrivo.documentscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.renrivo.documentscanner.R;
import com.renrivo.documentscanner.presentation.PaperRectangle;

public final class ActivityCropperBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout close;

    @NonNull
    public final ImageView closeArrow;

    @NonNull
    public final ConstraintLayout confirm;

    @NonNull
    public final TextView confirmText;

    @NonNull
    public final PaperRectangle cropHud;

    @NonNull
    public final PhotoView cropPreview;

    @NonNull
    public final PhotoView cropResultPreview;

    /**
     * This is the same object that getRoot returns, because bind casts the root view itself
     * instead of searching for a child.
     */
    @NonNull
    public final ConstraintLayout cropRootView;

    @NonNull
    public final ConstraintLayout cropWrap;

    @NonNull
    public final ImageView rotLeft;

    private ActivityCropperBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout close,
            @NonNull ImageView closeArrow, @NonNull ConstraintLayout confirm,
            @NonNull TextView confirmText, @NonNull PaperRectangle cropHud,
            @NonNull PhotoView cropPreview, @NonNull PhotoView cropResultPreview,
            @NonNull ConstraintLayout cropRootView, @NonNull ConstraintLayout cropWrap,
            @NonNull ImageView rotLeft) {
        this.rootView = rootView;
        this.close = close;
        this.closeArrow = closeArrow;
        this.confirm = confirm;
        this.confirmText = confirmText;
        this.cropHud = cropHud;
        this.cropPreview = cropPreview;
        this.cropResultPreview = cropResultPreview;
        this.cropRootView = cropRootView;
        this.cropWrap = cropWrap;
        this.rotLeft = rotLeft;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCropperBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attach, the root gets no layout params from a parent and stays
        // detached.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the root is then passed to
     * parent.addView.
     */
    @NonNull
    public static ActivityCropperBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout's own root, where true would return
        // parent, so bind below always gets that root; parent still supplies its layout params.
        View root = inflater.inflate(R.layout.activity_cropper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a ConstraintLayout or the casts below throw ClassCastException;
     * ViewBindings.findChildViewById searches for each id under rootView.
     */
    @NonNull
    public static ActivityCropperBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported below.
        int id;
        // The id is stored before each lookup, so a break leaves it naming the missing view; for
        // example, if confirm is absent, id is R.id.confirm, close and closeArrow were already
        // found, and nothing after confirm is looked up.
        missingId: {
            id = R.id.close;
            ConstraintLayout close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.closeArrow;
            ImageView closeArrow = ViewBindings.findChildViewById(rootView, id);
            if (closeArrow == null) {
                break missingId;
            }

            id = R.id.confirm;
            ConstraintLayout confirm = ViewBindings.findChildViewById(rootView, id);
            if (confirm == null) {
                break missingId;
            }

            id = R.id.confirmText;
            TextView confirmText = ViewBindings.findChildViewById(rootView, id);
            if (confirmText == null) {
                break missingId;
            }

            id = R.id.cropHud;
            PaperRectangle cropHud = ViewBindings.findChildViewById(rootView, id);
            if (cropHud == null) {
                break missingId;
            }

            id = R.id.cropPreview;
            PhotoView cropPreview = ViewBindings.findChildViewById(rootView, id);
            if (cropPreview == null) {
                break missingId;
            }

            id = R.id.cropResultPreview;
            PhotoView cropResultPreview = ViewBindings.findChildViewById(rootView, id);
            if (cropResultPreview == null) {
                break missingId;
            }

            // The root view is the cropRootView view, so it is cast rather than searched for, and
            // no break can happen here.
            ConstraintLayout cropRootView = (ConstraintLayout) rootView;

            id = R.id.cropWrap;
            ConstraintLayout cropWrap = ViewBindings.findChildViewById(rootView, id);
            if (cropWrap == null) {
                break missingId;
            }

            id = R.id.rotLeft;
            ImageView rotLeft = ViewBindings.findChildViewById(rootView, id);
            if (rotLeft == null) {
                break missingId;
            }

            // This is reached only when every lookup returned a view, so every argument is
            // non-null.
            return new ActivityCropperBinding((ConstraintLayout) rootView, close, closeArrow,
                    confirm, confirmText, cropHud, cropPreview, cropResultPreview, cropRootView,
                    cropWrap, rotLeft);
        }
        // This runs only after a break; getResourceName turns the numeric id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
