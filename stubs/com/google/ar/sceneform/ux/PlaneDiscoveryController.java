// Stand-in for Sceneform's com.google.ar.sceneform.ux.PlaneDiscoveryController: shows or hides the "move your
// phone" instruction view while no plane is found (no hand animation is rebuilt).
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {
    private View instructionView;
    private boolean shown;

    public PlaneDiscoveryController(View instructionView) { this.instructionView = instructionView; }

    public void setInstructionView(View view) {
        instructionView = view;
        if (view != null) view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void show() {
        shown = true;
        if (instructionView != null) instructionView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        shown = false;
        if (instructionView != null) instructionView.setVisibility(View.GONE);
    }
}
