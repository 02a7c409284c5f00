// Stand-in for Sceneform's com.google.ar.sceneform.rendering.PlaneRenderer: shows detected planes; holds only
// its enabled and shadow flags.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean enabled = true;
    private boolean shadowReceiver = true;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isShadowReceiver() { return shadowReceiver; }

    public void setShadowReceiver(boolean shadowReceiver) { this.shadowReceiver = shadowReceiver; }
}
