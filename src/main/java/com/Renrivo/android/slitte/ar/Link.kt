package com.Renrivo.android.slitte.ar

import android.content.Context
import android.net.Uri
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.DownloadTask
import com.google.ar.sceneform.assets.RenderableSource
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.Renderable
import com.renrivo.javaLogger.Log
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * Node showing a shared link model.
 *
 * The model is downloaded once, cached and reused by every [Link] instance.
 */
class Link(
    context: Context,
    uri: Uri,
    coordinator: Coordinator,
    settings: Settings
) : Nodes(

    "Link",
    coordinator,
    settings,
    null) {

    init { run {
        if (isPreparing) return@run
        if (isPrepared()) {
            renderable = preparedModel
            return@run
        }
        prepare(context, uri) {
            renderable = preparedModel
        }
    } }

    companion object {
        private var preparedModel: Renderable? = null
        fun isPrepared(): Boolean = preparedModel != null

        private var isPreparing = false

        fun prepare(
            context: Context,
            uri: Uri,
            onStartDownload: (() -> Unit)? = null,
            onProgressDownload: ((progress: Int) -> Unit)? = null,
            onFinishDownload: (() -> Unit)? = null
        ) {

            if (isPreparing) return
            isPreparing = true

            val cachedModelFile: File = cacheFileNamed(context, uri.getFileName())
            val downloadTask = DownloadTask(context)

            // If the file exists with the expected size we already downloaded the model
            downloadTask.onInterceptDownload = { size ->
                cachedModelFile.exists() && cachedModelFile.length() == size.toLong()
            }

            // Keep track of the downloads progress
            downloadTask.onUpdateDownload = Callback { onProgressDownload?.invoke(it) }
            downloadTask.onPreDownload = (object : Callback<Void?> {

                override fun callback(v: Void?) {
                    onStartDownload?.invoke()
                }
            })

            // Here we check that the model file actually exists
            downloadTask.onPostDownload = Callback setOnPostDownload@{ errorMessage: String? ->

                if (errorMessage != null) {
                    Log.w("Link", "Model download failed: $errorMessage")
                    isPreparing = false
                    return@setOnPostDownload
                }

                if (!cachedModelFile.exists() || cachedModelFile.length() == 0L) {
                    Log.w("Link", "File doesn't exist or empty after download!")
                    isPreparing = false
                    return@setOnPostDownload
                }

                val cachedModelFileUri = Uri.fromFile(cachedModelFile)

                // This loads the model file from disk
                warmup(context, cachedModelFileUri).thenAccept {
                    preparedModel = it
                    isPreparing = false
                    onFinishDownload?.invoke()
                }.exceptionally {
                    isPreparing = false
                    onFinishDownload?.invoke()
                    null
                }
            }
            downloadTask.startDownload(uri.toString(), cachedModelFile.absolutePath)
        }

        /**
         * Builds a model from the provided *Uri*
         *
         * GLTF and GLB files are loaded through a [RenderableSource], other files directly.
         *
         * @param context
         * @param uri the model to load
         *
         * @return a [ModelRenderable] that can be used in the scene
         */
        private fun warmup(context: Context, uri: Uri): CompletableFuture<ModelRenderable> {
            val contextRef = context.applicationContext
            val modelUri = uri

            val modelBuilder = ModelRenderable.builder()

            if (modelUri.toString().endsWith("GLTF", ignoreCase = true)) {

                // This is an GLTF Model
                modelBuilder.setSource(
                    contextRef,
                    RenderableSource.builder()
                        .setSource(
                            contextRef,
                            modelUri,
                            RenderableSource.SourceType.GLTF2)
                        .setScale(1f)
                        .build()
                )
            } else if (modelUri.toString().endsWith("GLB", ignoreCase = true)) {

                // This is an GLB Model
                modelBuilder.setSource(
                    contextRef,
                    RenderableSource.builder()
                        .setSource(contextRef, modelUri, RenderableSource.SourceType.GLB)
                        .setScale(1f)
                        .build()
                )
            } else {
                // This is an unknown model, probably Obj/Fbx or other
                modelBuilder.setSource(contextRef, modelUri)
            }

            return modelBuilder
                .setRegistryId(uri.toString())
                .build()
        }
    }
}
