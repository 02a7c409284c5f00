package com.Renrivo.android.slitte

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * Robolectric with the manifest's content providers installed before SlitteApp.onCreate, as Android does:
 * androidx.startup's InitializationProvider runs the app's initializers that SlitteApp relies on. Each test is a new start of
 * the app's process: ML Kit's init provider finds no context left from an earlier test.
 * Activities get their own context on the default display, as Android gives them (Robolectric's shared context has
 * none, so Activity.getDisplay() would throw, e.g. in StartLoginActivity's DisplayHelper).
 * Used with `@Config(application = SlitteApp::class)`; the other tests run on a plain Application (robolectric.properties).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        System.clearProperty(ACTIVITY_CONTEXTS)
        super.afterTest(method, bootstrappedMethod)
    }

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        System.setProperty(ACTIVITY_CONTEXTS, "true")
        val environment = (sandbox as AndroidSandbox).testEnvironment
        val install = environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
        install.invoke(environment, true)
        val mlKit = sandbox.robolectricClassLoader.loadClass("com.google.mlkit.common.sdkinternal.MlKitContext")
        mlKit.declaredFields.first { Modifier.isStatic(it.modifiers) && it.type == mlKit }.apply { isAccessible = true }.set(null, null)
        try {
            super.beforeTest(sandbox, method, bootstrappedMethod)
        } finally {
            install.invoke(environment, false) // the sandbox is shared with other test classes
        }
    }

    private companion object {
        const val ACTIVITY_CONTEXTS = "robolectric.createActivityContexts"
    }
}
