// Stand-in for Sceneform's com.google.ar.sceneform.assets.RenderableSource: a glTF/GLB model source for
// ModelRenderable's builder, which loads nothing here.
package com.google.ar.sceneform.assets;

import android.content.Context;
import android.net.Uri;

public class RenderableSource {
    public enum SourceType { GLTF2, GLB }

    private RenderableSource() {}

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        public Builder setSource(Context context, Uri uri, SourceType type) { return this; }

        public Builder setScale(float scale) { return this; }

        public RenderableSource build() { return new RenderableSource(); }
    }
}
