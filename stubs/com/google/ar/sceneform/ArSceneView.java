// Stand-in for Sceneform's com.google.ar.sceneform.ArSceneView (Sceneform is served by no registry here):
// the view that renders an ARCore session; here it only holds the session, rendering nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private Session session;
    private Frame arFrame;
    private final PlaneRenderer planeRenderer = new PlaneRenderer();

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public void resume() throws com.google.ar.core.exceptions.CameraNotAvailableException {
        if (session != null) {
            session.resume();
        }
    }

    public void pause() {
        if (session != null) {
            session.pause();
        }
    }

    public void destroy() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    /** The latest ARCore frame (none while nothing updates the session here). */
    public Frame getArFrame() {
        return arFrame;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }
}
