// Stand-in for Sceneform's com.google.ar.sceneform.ux.ArFragment: a fragment showing an ArSceneView with its
// plane discovery controller and transformation system; it creates no ARCore session (no camera or engine here),
// so getSessionConfiguration is only called by whoever sets one up, and nothing is rendered.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;

public class ArFragment extends Fragment {
    private ArSceneView arSceneView;
    private PlaneDiscoveryController planeDiscoveryController;
    private TransformationSystem transformationSystem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(requireContext());
        planeDiscoveryController = new PlaneDiscoveryController(null);
        transformationSystem = new TransformationSystem(getResources().getDisplayMetrics(), new SelectionVisualizer() {
            @Override public void applySelectionVisual(BaseTransformableNode node) {}
            @Override public void removeSelectionVisual(BaseTransformableNode node) {}
        });
        return arSceneView;
    }

    public ArSceneView getArSceneView() { return arSceneView; }

    public PlaneDiscoveryController getPlaneDiscoveryController() { return planeDiscoveryController; }

    public TransformationSystem getTransformationSystem() { return transformationSystem; }

    protected Config getSessionConfiguration(Session session) { return new Config(session); }

    public void onWindowFocusChanged(boolean hasFocus) {}

    @Override
    public void onDestroy() {
        if (arSceneView != null) arSceneView.destroy();
        super.onDestroy();
    }
}
