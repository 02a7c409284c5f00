package com.Renrivo.android.slitte.events;

/** Posted when the list of cached web view resources changed. */
public class OnWebviewResourcesChanged {
    public OnWebviewResourcesChanged() {
    }
}
