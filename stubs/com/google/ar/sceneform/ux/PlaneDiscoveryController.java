// Stand-in for Sceneform's com.google.ar.sceneform.ux.PlaneDiscoveryController: hides the "move your phone"
// instruction view (no plane discovery runs here, so nothing shows it; no hand animation is rebuilt).
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {
    private View instructionView;

    public PlaneDiscoveryController(View instructionView) { this.instructionView = instructionView; }

    public void setInstructionView(View view) {
        instructionView = view;
        if (view != null) view.setVisibility(View.GONE);
    }

    public void hide() {
        if (instructionView != null) instructionView.setVisibility(View.GONE);
    }
}
