/*
 * Entry activity for incoming shares and pkpass files that hands them on to the main app. Each
 * intent, from onCreate or onNewIntent, goes through handleIntent, which first makes this the
 * single static instance. A logged-in user with a send action or a pkpass gets a copy of the
 * intent started on SlitteActivity, tagged with a destination read from the component's meta-data.
 * Every other case starts the splash screen.
 */
package com.Renrivo.android.slitte

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.ShareExtensionManager
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class ShareActivity : AppCompatActivity() {

    companion object {
        val TAG = ShareActivity::class.java.simpleName
        const val extraPkPass = "EXTRA_PKPASS"
        const val customPkPassMimeType = "custom/pkpass"
        const val extraShareDelay = "EXTRA_SHARE_DELAY"
        @SuppressLint("StaticFieldLeak")
        var instance: ShareActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.also { intent ->
            handleIntent(intent)
        }
    }

    private fun handleIntent(intent: Intent) {
        // Only one ShareActivity is kept: a different earlier instance is finished before this one
        // takes the static field.
        instance?.also {
            if (this != it) {
                it.finish()
            }
        }
        instance = this

        var destination: String? = null

        var pkPassDataString: String? = null
        // If reading or checking the pkpass data throws, it is logged and treated as not a pkpass,
        // so the intent falls through to the normal send check.
        val isPkPass = try {
            pkPassDataString = getPkPassDataString(intent)
            isPkPass(pkPassDataString)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "HandleIntent. Failed pkpass check", LogData().add("activity state", lifecycle.currentState))
            false
        }

        if (LoginManager.instance.isLoggedIn && (intent.action == Intent.ACTION_SEND_MULTIPLE || intent.action == Intent.ACTION_SEND || isPkPass)) {

            try {
                // The resolved component's DESTINATION meta-data is copied into the extras and the
                // alias-share preference is set true. If the lookup throws, it is logged and the
                // preference is cleared, but only while the preference is still true.
                intent.component?.let { componentName ->
                    destination = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)?.metaData?.getString("DESTINATION")
                    intent.putExtra("DESTINATION", destination)
                    Preferences.setPreference(this, ShareExtensionManager.PREFERENCE_ALIAS_SHARE, true)
                } ?: Log.e(SlitteSplashScreenActivity.TAG, "Missing intent.component for sharing")
            } catch (e: Exception) {
                e.printStackTrace()
                if (Preferences.getPreference(this, ShareExtensionManager.PREFERENCE_ALIAS_SHARE, true)) {
                    Log.e(SlitteSplashScreenActivity.TAG, "SelectDestination. Missing meta-data key")
                    Preferences.setPreference(this, ShareExtensionManager.PREFERENCE_ALIAS_SHARE, false)
                }
            }

            val newIntent = Intent(this, SlitteActivity::class.java)
            // Pkpass input is forwarded as ACTION_SEND with the custom pkpass MIME type, and its
            // URI string goes in EXTRA_PKPASS.
            newIntent.action = if (isPkPass) Intent.ACTION_SEND else intent.action
            newIntent.clipData = intent.clipData
            newIntent.data = intent.data
            newIntent.type = if (isPkPass) customPkPassMimeType else intent.type
            // The original extras, which now include DESTINATION, replace the new intent's extras.
            newIntent.replaceExtras(intent.extras)
            if (isPkPass) {
                newIntent.putExtra(extraPkPass, pkPassDataString)
            }

            // When no SlitteActivity exists or it is destroyed, the share is flagged for delay; a
            // null instance makes the check true.
            if (SlitteActivity.instance?.isDestroyed != false) newIntent.putExtra(extraShareDelay, true)

            // Brings an existing SlitteActivity to the front instead of stacking a new one.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            startActivity(newIntent)
        } else {
            val newIntent = Intent(this, SlitteSplashScreenActivity::class.java)
            newIntent.action = Intent.ACTION_MAIN
            startActivity(newIntent)
        }
    }

    private fun getPkPassDataString(intent: Intent): String? {
        // ACTION_VIEW takes the URI from the intent data. Other actions use clipData only when it
        // holds exactly one item, then fall back to the data string, then to the data.
        val pathAndDataString = when {
            intent.action == Intent.ACTION_VIEW -> intent.dataString ?: intent.data?.toString()
            else -> {
                /* Get the URI via clipData */
                intent.clipData?.takeIf { cd -> cd.itemCount == 1 }?.getItemAt(0)?.uri?.toString()
                        /* Get the URI from the data string */
                        ?: intent.dataString
                        /* Get the URI from the intent data */
                        ?: intent.data?.toString()
            }
        }

        val isPkPass = isPkPass(pathAndDataString)

        return if (isPkPass) pathAndDataString else null
    }

    private fun isPkPass(dataString: String?): Boolean {
        if (dataString == null) return false

        // A substring match on the raw string is enough. Otherwise the URI is turned into a path
        // with FileManager.getPath and checked the same way.
        if (dataString.contains(".pkpass")) return true

        val path = FileManager.getPath(SlitteApp.appContext, Uri.parse(dataString))
        return path != null && path.contains(".pkpass")
    }

    /**
     * Finishes the stored instance unless it is already finishing, then clears the static
     * reference.
     */
    fun finishActivity() {
        if (instance?.isFinishing == false) {
            instance?.finish()
        }
        instance = null
    }

    override fun onNewIntent(intent: Intent?) {
        intent?.also {
            handleIntent(it)
        }
        super.onNewIntent(intent)
    }
}
