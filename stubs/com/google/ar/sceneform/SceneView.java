// Stand-in for Sceneform's com.google.ar.sceneform.SceneView: a view owning a Scene; it renders nothing and
// mirrors nothing to a recording surface.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;

public class SceneView extends SurfaceView {
    private final Scene scene = new Scene();

    public SceneView(Context context) { super(context); }

    public SceneView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Scene getScene() { return scene; }

    public void startMirroringToSurface(Surface surface, int left, int bottom, int width, int height) {}

    public void stopMirroringToSurface(Surface surface) {}
}
