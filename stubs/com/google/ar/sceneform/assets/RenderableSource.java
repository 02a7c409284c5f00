// Stand-in for Sceneform's com.google.ar.sceneform.assets.RenderableSource: a glTF/GLB model source (uri, type, scale).
package com.google.ar.sceneform.assets;

import android.content.Context;
import android.net.Uri;

public class RenderableSource {
    public enum SourceType { GLTF2, GLB }

    public final Uri uri;
    public final SourceType type;
    public final float scale;

    private RenderableSource(Uri uri, SourceType type, float scale) { this.uri = uri; this.type = type; this.scale = scale; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Uri uri;
        private SourceType type;
        private float scale = 1f;

        public Builder setSource(Context context, Uri uri, SourceType type) { this.uri = uri; this.type = type; return this; }

        public Builder setScale(float scale) { this.scale = scale; return this; }

        public RenderableSource build() { return new RenderableSource(uri, type, scale); }
    }
}
