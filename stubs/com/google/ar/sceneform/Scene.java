// Stand-in for Sceneform's com.google.ar.sceneform.Scene: the root of the node tree of a SceneView with its
// update and touch listeners (no rendering loop runs them here).
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;

public class Scene extends NodeParent {
    public interface OnUpdateListener { void onUpdate(FrameTime frameTime); }

    public interface OnPeekTouchListener { void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent); }

    private final ArrayList<OnUpdateListener> updateListeners = new ArrayList<>();
    private final ArrayList<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();

    private final Node sunlight = new Node();

    public Scene() {}

    /** The directional light of the scene. */
    public Node getSunlight() { return sunlight; }

    public void addOnUpdateListener(OnUpdateListener listener) { updateListeners.add(listener); }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) { peekTouchListeners.add(listener); }
}
