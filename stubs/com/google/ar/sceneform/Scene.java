// Stand-in for Sceneform's com.google.ar.sceneform.Scene: the root of the node tree of a SceneView with its
// update and touch listeners; dispatchUpdate/dispatchTouch run them (no rendering loop drives them here).
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;

public class Scene extends NodeParent {
    public interface OnUpdateListener { void onUpdate(FrameTime frameTime); }

    public interface OnPeekTouchListener { void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent); }

    private final SceneView view;
    private final ArrayList<OnUpdateListener> updateListeners = new ArrayList<>();
    private final ArrayList<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();

    private final Node sunlight = new Node();

    public Scene(SceneView view) { this.view = view; }

    /** The directional light of the scene. */
    public Node getSunlight() { return sunlight; }

    public SceneView getView() { return view; }

    public void addOnUpdateListener(OnUpdateListener listener) { updateListeners.add(listener); }

    public void removeOnUpdateListener(OnUpdateListener listener) { updateListeners.remove(listener); }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) { peekTouchListeners.add(listener); }

    public void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener l : new ArrayList<>(updateListeners)) l.onUpdate(frameTime);
    }

    public void dispatchTouch(HitTestResult hit, MotionEvent event) {
        for (OnPeekTouchListener l : new ArrayList<>(peekTouchListeners)) l.onPeekTouch(hit, event);
    }
}
