/*
 * Lets a view ask whether controls are shown and toggle the toolbar.
 */
package com.Renrivo.android.slitte.data.model;

public interface IVisibilityCallback {
    boolean areControlsShown();
    void toggleToolbar();
}
