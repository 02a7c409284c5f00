// Stand-in for Sceneform's com.google.ar.sceneform.ux.TransformationSystem: keeps the selected node and shows it
// through the selection visualizer (gesture recognition is not rebuilt).
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class TransformationSystem {
    private SelectionVisualizer selectionVisualizer;
    private BaseTransformableNode selectedNode;

    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
        this.selectionVisualizer = selectionVisualizer;
    }

    public SelectionVisualizer getSelectionVisualizer() { return selectionVisualizer; }

    public BaseTransformableNode getSelectedNode() { return selectedNode; }

    /**
     * This always succeeds here, whereas Sceneform returns false while the selected node is still
     * being transformed.
     */
    public boolean selectNode(BaseTransformableNode node) {
        if (selectedNode != null) selectionVisualizer.removeSelectionVisual(selectedNode);
        selectedNode = node;
        if (node != null) selectionVisualizer.applySelectionVisual(node);
        return true;
    }

    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {}
}
