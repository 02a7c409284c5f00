// Stand-in for Sceneform's com.google.ar.sceneform.rendering.ModelRenderable: a 3D model; the builder records
// its source and completes at once without loading anything.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final Object source;

    private ModelRenderable(Object source) { this.source = source; }

    public Object getSource() { return source; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Object source;

        public Builder setSource(Context context, int resource) { source = resource; return this; }

        public Builder setSource(Context context, Uri uri) { source = uri; return this; }

        public Builder setSource(Context context, com.google.ar.sceneform.assets.RenderableSource source) { this.source = source; return this; }

        public Builder setRegistryId(Object registryId) { return this; }

        public CompletableFuture<ModelRenderable> build() {
            return CompletableFuture.completedFuture(new ModelRenderable(source));
        }
    }
}
