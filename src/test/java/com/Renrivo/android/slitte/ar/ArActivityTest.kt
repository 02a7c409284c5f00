package com.Renrivo.android.slitte.ar

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ArActivityTest {
    @Test
    fun onlyGltfModelsAreShown() {
        assertTrue(ArActivity.isFileSupported("https://models.example/chair.GLB?v=2"))
        assertTrue(ArActivity.isFileSupported("https://models.example/scene.gltf#node"))
        assertFalse(ArActivity.isFileSupported("https://models.example/chair.usdz"))
        assertFalse(ArActivity.isFileSupported("https://models.example/glb"))
    }
}
