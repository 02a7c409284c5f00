// Stand-in for Sceneform's com.google.ar.sceneform.rendering.ModelRenderable: a 3D model. Sceneform's renderer is
// not part of this build, so no model can be loaded: build() fails as Sceneform does for a model it cannot load.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private ModelRenderable() {}

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        public Builder setSource(Context context, int resource) { return this; }

        public Builder setSource(Context context, Uri uri) { return this; }

        public Builder setSource(Context context, com.google.ar.sceneform.assets.RenderableSource source) { return this; }

        public Builder setRegistryId(Object registryId) { return this; }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> result = new CompletableFuture<>();
            result.completeExceptionally(new UnsupportedOperationException("Sceneform's renderer is not part of this build: no model is loaded"));
            return result;
        }
    }
}
