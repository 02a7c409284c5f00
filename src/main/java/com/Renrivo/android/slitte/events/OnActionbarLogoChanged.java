package com.Renrivo.android.slitte.events;

/** Posted when the action bar logo of the site was downloaded or removed. */
public class OnActionbarLogoChanged {
    public OnActionbarLogoChanged() {
    }
}
