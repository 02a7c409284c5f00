/*
 * Shows the images of one album in a grid. onCreate colors the background and header text from
 * ColorManager, then handleIntent reads the Album parcel, sets the action bar title, shows or
 * hides the description header, loads the album's images from DBAlbumsManager and builds an
 * AlbumImageAdapter. That adapter is attached to the grid as both its adapter and its click
 * listener only when it exists. Back presses go to an open web dialog through the event bus when
 * one is showing; otherwise the activity finishes.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.GridView
import android.widget.TextView

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.database.manager.DBAlbumsManager
import com.Renrivo.android.slitte.adapters.AlbumImageAdapter
import com.Renrivo.android.slitte.data.model.Album
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log

class PhotoAlbumImagesActivity : BaseActivity() {

    private var m_gvPhotoGallery: GridView? = null
    private var m_vInfoHeader: View? = null
    private var m_tvInfoHeader: TextView? = null
    private var m_aiaImagesAdapter: AlbumImageAdapter? = null
    private var m_album: Album? = null

    companion object {
        /***
         * LOG TAG definitions
         */
        val TAG: String = PhotoAlbumImagesActivity::class.java.name

        /**
         * Keys for the intent extra fields
         */
        const val INTENT_EXTRA_ALBUM_DATA = "INTENT_EXTRA_ALBUM_DATA"
    }

    ///////////////////////////////////////////////////
    // Activity Lifecycle
    ///////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photoalbumimages)
        findViewById<View>(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
        m_gvPhotoGallery = findViewById<View>(R.id.gvPhotoAlbumGallery) as GridView
        m_vInfoHeader = findViewById<View>(R.id.vAlbumInfoHeader)
        m_tvInfoHeader = m_vInfoHeader?.findViewById<View>(R.id.tvText) as? TextView
        // Requires vAlbumInfoHeader to hold a TextView with id tvText; otherwise the as? cast
        // gives null and !! throws.
        m_tvInfoHeader!!.setTextColor(ColorManager.getINSTANCE().bodyText)
        if (intent != null) {
            handleIntent(intent)
        }
        // Without the album extra, handleIntent creates no adapter, so the grid stays empty and
        // has no click handling.
        m_aiaImagesAdapter?.let {
            m_gvPhotoGallery?.adapter = it
            m_gvPhotoGallery?.onItemClickListener = it
        }
    }

    override fun onResume() {
        Log.v(TAG, "onResume")
        super.onResume()
    }

    override fun onStart() {
        Log.v(TAG, "onStart")
        super.onStart()
    }

    override fun onStop() {
        Log.v(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        Log.v(TAG, "onDestroy")
        // Drops the adapter reference before the activity is destroyed.
        m_aiaImagesAdapter = null
        super.onDestroy()
    }

    override fun onPause() {
        Log.v(TAG, "onPause")
        super.onPause()
    }

    //////////////////////////////////////////////////////
    // Intent handling
    //////////////////////////////////////////////////////
    private fun handleIntent(p_iIntent: Intent) {
        Log.v(TAG, "handleIntent")

        // check if the intent has the album
        if (p_iIntent.hasExtra(INTENT_EXTRA_ALBUM_DATA)) {
            m_album = p_iIntent.getParcelableExtra(INTENT_EXTRA_ALBUM_DATA)
            supportActionBar?.title = m_album?.getName()

            // check if we have a description to show
            if (!TextUtils.isEmpty(m_album?.getDescription())) {
                findViewById<View>(R.id.svAlbumsInfo).visibility = View.VISIBLE
                m_vInfoHeader?.visibility = View.VISIBLE
                m_tvInfoHeader?.text = m_album?.getDescription()
            } else {
                findViewById<View>(R.id.svAlbumsInfo).visibility = View.GONE
                m_vInfoHeader?.visibility = View.GONE
            }

            // load the images from the db for the given album
            m_album?.let {
                // Replaces the album's image list with the database rows for its id before the
                // adapter is built, so the adapter sees the loaded images.
                it.setImages(DBAlbumsManager.getInstance().getAlbumImages(it.getId()))
            }
            m_aiaImagesAdapter = AlbumImageAdapter(this@PhotoAlbumImagesActivity, m_album)
        }
    }

    /////////////////////////////////////////////////
    // Menu related handling
    /////////////////////////////////////////////////
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.v(TAG, "onOptionItemSelected")
        // Home triggers onBackPressed and then still falls through to super, whose result is
        // returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * While WebDialogWrapper reports a shown web dialog, the back press is posted as an
     * OnBackPressedEvent and the activity stays open; otherwise finish() is called directly, and
     * super.onBackPressed is never used.
     */
    override fun onBackPressed() {
        Log.v(TAG, "onBackPressed")
        val webDialogWrapper = WebDialogWrapper.instance
        if (webDialogWrapper != null && webDialogWrapper.isWebDialogShown) {
            EventBus.getInstance().post(OnBackPressedEvent())
        } else {
            finish()
        }
    }
}
