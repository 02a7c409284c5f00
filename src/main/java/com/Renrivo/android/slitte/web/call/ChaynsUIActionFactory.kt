package com.Renrivo.android.slitte.web.call

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.Vibrator
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Base64
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.Renrivo.android.chayns.api.models.LayoutOptions
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall
import com.Renrivo.android.chayns.calls.action.general.ScreencastCall
import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.factories.UiActionFactory
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.extensions.isBase64Url
import com.Renrivo.android.helpers.DeviceSetupUtil
import com.Renrivo.android.helpers.FileViewHelper
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.ExclusiveActivity
import com.Renrivo.android.slitte.FullScreenVideoActivity
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.ImageSliderActivity
import com.Renrivo.android.slitte.IntercomThreadActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlittePreferenceActivity
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.data.model.SaveStatusCallback
import com.Renrivo.android.slitte.data.model.SliderImage
import com.Renrivo.android.slitte.data.model.SubTapp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.events.OnShowMyChaynsPushNotification
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SubTappManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.qrscanner.LocationAutoLoginHelper
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.SimpleWebActivity
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renrivo.javaLogger.Log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Factory class for ui calls triggered by [UiActionFactory]. Contains all specific implementations.
 *
 * @param webView associated [IChaynsWebView] for the UiActionFactory instance
 */
@Suppress("SpellCheckingInspection")
class ChaynsUIActionFactory(private val webView: IChaynsWebView) : UiActionFactory {

	companion object {
		val TAG: String = ChaynsUIActionFactory::class.java.simpleName
		@JvmField
		var INTERNAL_URL_CLOSE_RESULT = 6347
		const val chaynsSiteUrlPrefix = "https://chayns.net/"
		const val chaynsTappIdUrlPath = "/tapp/index/"
		internal fun drawableToBitmap(drawable: Drawable?): Bitmap {
			if (drawable is BitmapDrawable) {
				val bitmapDrawable = drawable
				if (bitmapDrawable.bitmap != null) {
					return bitmapDrawable.bitmap
				}
			}

			val bitmap = if (drawable!!.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
				Bitmap.createBitmap(
					drawable.intrinsicWidth,
					drawable.intrinsicHeight,
					Bitmap.Config.ARGB_8888
				)
			} else {
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
			}

			val canvas = Canvas(bitmap)
			drawable.setBounds(0, 0, canvas.width, canvas.height)
			drawable.draw(canvas)
			return bitmap
		}
	}

	/**
	 * selects the album with the given id.
	 *
	 * @param id album id
	 */
	override fun selectAlbumById(id: Long) {
		EventBus.getInstance().post(OnSelectAlbumEvent("" + id))
	}

	/**
	 * selects the album with the given name.
	 *
	 * @param name album name
	 */
	override fun selectAlbumByName(name: String?) {
		if (name != null) {
			EventBus.getInstance().post(OnSelectAlbumEvent(name))
		}
	}

	/**
	 * selects the tapp with the given id and sends params as parameter.
	 *
	 * @param id     Tapp-ID of the Tapp that is requested
	 * @param params parameters, which sends along with the request
	 */
	override fun selectTappById(id: Int, params: String?) {
		@Suppress("NAME_SHADOWING")
		var id = id
		if (webView.activity !is SlitteActivity) {
			val subTapp = SubTappManager.getINSTANCE().getSubTapp(id)
			if (subTapp != null && subTapp.isIndependent) {
				val intent = Intent(webView.activity, WebActivity::class.java)
				intent.putExtra("INTENT_EXTRA_TAPP", subTapp as Parcelable)
				webView.activity.startActivity(intent)
				return
			}
		}

		if (webView.activity is ExclusiveActivity) {
			val tapp = TabManager.getINSTANCE()
				.getTapp(TabManager.getINSTANCE().currentTappId)
			if (tapp != null && tapp.layoutOptions.viewMode == LayoutOptions.ViewModes.EXCLUSIVE) {
				(webView.activity as ExclusiveActivity).finish()
			}
		} else if (webView.activity is IntercomThreadActivity) {
			// IntercomThreadActivity has to be closed
			webView.activity.finish()

			if (id == Integer.parseInt("58585")) {
				id = Integer.parseInt("251441")
			}
		}

		if (webView.activity is SlitteActivity && id == 412464) { // Tapp is getting changed to new device tapp
			DeviceSetupUtil.executeSwitchToSetupNewDevicePage(
				webView.activity,
				params
			) // Execute method to switch to new device page
		} else {
			if (SlitteApp.isChaynsApp) {
				EventBus.getInstance().post(
					OnSelectTapEvent(
						if (id == 552789) -2 else id,
						params,
						OnSelectTapEvent.TapEventType.TAPPID,
						false
					)
				)
			}
		}
	}

	/**
	 * selects the tapp with the given name and sends params as parameter.
	 *
	 * @param name   Name of the Tapp that is requested
	 * @param params parameters, which sends along with the request
	 */
	override fun selectTappByName(name: String, params: String?) {
		EventBus.getInstance()
			.post(OnSelectTapEvent(name, params, OnSelectTapEvent.TapEventType.NAME))
	}

	/**
	 * selects the tapp with the given showName and sends params as parameter.
	 *
	 * @param showName showName of the Tapp that is requested
	 * @param params   parameters, which sends along with the request
	 */
	override fun selectTappByShowName(showName: String, params: String?) {
		EventBus.getInstance()
			.post(OnSelectTapEvent(showName, params, OnSelectTapEvent.TapEventType.TEXT))
	}

	/**
	 * selects the tapp with the given position in the tab bar
	 *
	 * @param position Position of the Tapp that is requested
	 * @param params   parameters, which sends along with the request
	 */
	override fun selectTappByPositition(position: Int, params: String?) {
		EventBus.getInstance().post(
			OnSelectTapEvent(
				position,
				params,
				OnSelectTapEvent.TapEventType.POSITION,
				false
			)
		)
	}

	/**
	 * selects the tapp with the given tapp.
	 *
	 * @param tapp   correct tapp
	 * @param params parameters, which sends along with the request
	 */
	override fun selectTapp(tapp: Tapp, params: String?) {
		if (webView.activity is SlitteActivity) {
			(webView.activity as SlitteActivity).selectTapp(Tab(tapp), params)
		}
	}


	/**
	 * Opens the image slider to a start image and adds the given images
	 *
	 * @param startIndex picture index on which the images starts
	 * @param urls       list of pictures
	 * @param items      only if there is some information about the image it is set
	 */
	override fun showImageViewer(
		startIndex: Int,
		urls: ArrayList<String>?,
		items: ArrayList<ShowPictureCall.PictureItem>?
	) {
		val context = webView.activity
		val fileViewHelper = FileViewHelper(context)
		val images = ArrayList<SliderImage>()
		if (items != null && items.size > 0) {
			for (imageData in items) {
				if (!TextUtils.isEmpty(imageData.url)) {
					if (imageData.url.isBase64Url()) {
						val cachedBase64Image = fileViewHelper.cacheBase64Image(imageData.url)
						imageData.setUrl(cachedBase64Image)
					}
					images.add(
						SliderImage(
							imageData.url,
							imageData.description,
							imageData.title,
							null,
							imageData.isPreventCache
						)
					)
				} else if (!TextUtils.isEmpty(imageData.dataUrl)) {
					val dataUrl: String? = fileViewHelper.cacheBase64Image(imageData.dataUrl)
					images.add(
						SliderImage(
							null,
							imageData.description,
							imageData.title,
							dataUrl,
							imageData.isPreventCache
						)
					)
				}
			}
		} else if (urls != null && urls.size > 0) {
			for (url in urls) {
				if (url.isBase64Url()) {
					val dataUrl: String? = fileViewHelper.cacheBase64Image(url)
					images.add(SliderImage(null, null, null, dataUrl))
				} else {
					images.add(SliderImage(null, null, null, url))
				}
			}
		}
		if (images.size > 0) {
			val i = Intent(webView.activity, ImageSliderActivity::class.java)
			i.putParcelableArrayListExtra("images", images)
			i.putExtra("startIndex", startIndex)
			webView.activity.startActivity(i)
		}
	}


	/**
	 * closes the activity or the fragment, depending on the navigation state
	 *
	 * @param params for additional information about the call
	 */
	override fun closeCurrentView(params: CloseInternalURLCall.CloseInternalURLCallData?, animate: Boolean) {
		if (webView.activity is BaseFragmentActivity) {
			(webView.activity as BaseFragmentActivity).setChaynsCallResultData(params)
			if (webView.activity.intent.hasExtra("INTENT_EXTRA_URL_EXTERN")) {
				webView.activity.finish()
			}
		} else if (webView.activity is IntercomThreadActivity) {
			(webView.activity as IntercomThreadActivity).removeLastView(params)
		}
	}

	/**
	 * removes the SubTapp with the given tapp id and closes the WebActivity showing it
	 *
	 * @param tappID correct tapp id
	 */
	override fun removeSubTapp(tappID: Int) {
		SubTappManager.getINSTANCE().removeSubTapp(tappID)
		if (webView.tab.tappID == tappID) {
			if (webView.activity is WebActivity) {
				webView.activity.finish()
			}
		}
	}


	/**
	 * Closes the current WebActivity or SimpleWebActivity.
	 */
	override fun closeCurrentView() {
		if (webView.activity is WebActivity || webView.activity is SimpleWebActivity) {
			webView.activity.finish()
		}
	}

	/**
	 * creates a new or updates an existing SubTapp
	 *
	 * @param subTapp correct tapp
	 */
	override fun createOrUpdateSubTapp(subTapp: com.Renrivo.android.chayns.calls.data.Tapp) {
		val tapp = SubTapp(subTapp)
		tapp.isIndependent = webView.activity !is SlitteActivity
		tapp.parentTappID = arrayListOf(webView.tab.tappID)
		tapp.type = Tapp.TAPP_TYPE.URL.ordinal
		tapp.name = "SubTapp" + tapp.tappID
		SubTappManager.getINSTANCE().addSubTapp(tapp)
	}

	/**
	 * creates a tapp shortcut to the correct activity
	 *
	 * @param name     text under the image
	 * @param imageUrl Url to the image
	 */
	override fun createTappShortcut(name: String?, imageUrl: String?) {
		if (webView.activity is SlitteActivity) {
			val tab = webView.tab
			if (name != null && name.trim { it <= ' ' }.length > 0) {
				tab.text = name
			}
			ShortcutBuilder.createShortcut(tab, imageUrl)
		}
	}

	/**
	 * creates a shortcut for the given site and tapp id
	 *
	 * @param _siteId     correct siteId
	 * @param tappId      correct tappId
	 * @param targetUri   uri the shortcut opens
	 * @param _name       title of the shortcut
	 * @param base64Image icon of the shortcut as base64 string
	 */
	override fun createShortcut(
		_siteId: String?,
		tappId: Int?,
		targetUri: String?,
		_name: String?,
		base64Image: String?
	) {
		var siteId = _siteId
		var title = _name
		if (siteId == null) {
			siteId = ""
		}

		val p = Pattern.compile("\\d{5}-\\d{5}")
		val matcher = p.matcher(siteId)
		if (!matcher.matches()) {
			siteId = SlitteApp.siteID
		}

		if (!SlitteApp.isChaynsApp) {
			siteId = SlitteApp.siteID
		}

		var tappUri: Uri? = null
		if (targetUri != null && targetUri.isNotEmpty()) {
			tappUri = Uri.parse(targetUri)
		}

		if (title == null || title.isEmpty()) {
			title = SlitteApp.appName
		}

		var iconBitmap: Bitmap? = null
		if (base64Image != null && base64Image.length % 4 == 0) { // Bild ist ein Base64 code
			try {
				val icon = Base64.decode(base64Image, Base64.DEFAULT)
				iconBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.size)
			} catch (e: IllegalArgumentException) {
				Log.w(TAG, e, "createShortcut, image is not a valid base64 string")
			}
		}

		if (iconBitmap != null) {
			ShortcutBuilder.createShortcut(siteId, tappId, tappUri, iconBitmap, title)
			return
		}

		// Check if pushData is known, then we can use the iconUrl
		val pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId)
		var iconUrl: String? = null
		if (pushData != null) {
			iconUrl = pushData.iconUrl
		}

		// Use default SlitteApp icon
		val appContext = SlitteApp.appContext
		val appLogo = ContextCompat.getDrawable(appContext!!, R.drawable.app_icon)

		if (iconUrl == null) {
			val defaultIconBitmap = drawableToBitmap(appLogo)
			ShortcutBuilder.createShortcut(siteId, tappId, tappUri, defaultIconBitmap, title)
		} else { // Download Icon for Shortcut

			val finalSiteId: String? = siteId
			val finalTappUri: Uri? = tappUri
			val finalTitle = title
			val finalImageUrl = iconUrl
			Glide.with(webView.activity).asBitmap()
				.load(iconUrl)
				.into(object : CustomTarget<Bitmap?>() {
					override fun onResourceReady(
						bitmap: Bitmap,
						transition: Transition<in Bitmap?>?
					) {
						ShortcutBuilder.createShortcut(
							finalSiteId,
							tappId,
							finalTappUri,
							bitmap,
							finalTitle
						)
					}

					override fun onLoadFailed(errorDrawable: Drawable?) {
						Log.e(
							TAG,
							"Failed to download icon for Tapp-Shortcut, URL: $finalImageUrl"
						)
						val defaultIconBitmap = drawableToBitmap(appLogo)
						ShortcutBuilder.createShortcut(
							finalSiteId,
							tappId,
							finalTappUri,
							defaultIconBitmap,
							finalTitle
						)
						super.onLoadFailed(errorDrawable)
					}

					override fun onLoadCleared(placeholder: Drawable?) {
						/*NOP */
					}
				})
		}
	}

	/**
	 * Opens the link in an CustomTab or in the default browser.
	 *
	 * @param url                correct url
	 * @param inAppBrowser       on whether it opens in the app (CustomTab) or in the default browser
	 * @param checkForChaynsSite activates the check for whether the link is a chayns site
	 */
	override fun openExternalUrl(url: String?, inAppBrowser: Boolean, checkForChaynsSite: Boolean) {
		val locationUrl = url ?: return

		if (url.startsWith("tel:")) { // open on a dialer
			val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
			webView.activity.startActivity(dialIntent)
			return
		} else if (url.startsWith("mailto:")) { // Open on an email app
			val uri = MailTo.parse(url)
			val intent = Intent(Intent.ACTION_SEND)
			intent.type = "text/plain"
			intent.putExtra(
				Intent.EXTRA_EMAIL,
				if (uri.to == null) arrayOf<String>() else uri.to!!.split(",".toRegex()).toTypedArray()
			)
			intent.putExtra(
				Intent.EXTRA_CC,
				if (uri.cc == null) arrayOf<String>() else uri.cc!!.split(",".toRegex()).toTypedArray()
			)
			intent.putExtra(Intent.EXTRA_SUBJECT, if (uri.subject == null) "" else uri.subject)
			intent.putExtra(Intent.EXTRA_TEXT, if (uri.body != null) uri.body else "")
			webView.activity.startActivity(intent)
			return
		}

		if (checkForChaynsSite) { // check is it a protocoll or a chayns site
			// check Url is chayns site, then open in app
			SlitteURLHelper.isChaynsSite(locationUrl) { chaynsSiteUrl: String ->
				if (chaynsSiteUrl.lowercase(Locale.ROOT).startsWith("chayns-6002108989://") && null != SlitteActivity.getInstance()) {
					// open with chayns protocol
					val intent = Intent()
					intent.data = Uri.parse(chaynsSiteUrl)
					intent.action = Intent.ACTION_VIEW
					// set intent to be handled by the main activity
					webView.activity.runOnUiThread {
						SlitteActivity.getInstance()!!.handleOnResumeAction(
							intent,
							"INTENT_ACTION_CHAYNS_PROTOCOL"
						)
					}
				} else if (inAppBrowser) {
					SlitteApp.openCustomTabIntent(webView.activity, true, url)
				} else {
					webView.activity.startActivity(
						Intent(
							Intent.ACTION_VIEW,
							Uri.parse(url)
						)
					)
				}
			}
		} else {
			if (inAppBrowser) {
				// Try launching Chrome Tabs
				SlitteApp.openCustomTabIntent(webView.activity, true, url)
			} else {
				webView.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
			}
		}
	}

	@Suppress("NAME_SHADOWING")
	override fun openExternalUrl(
		siteID: String?,
		color: String?,
		colorMode: Int,
		tappIdUrl: String?,
		title: String?,
		noPushCheck: Boolean,
		login: Boolean?,
		param: String?,
		customDomain: String?
	) {
		val intentSiteId = siteID ?: return

		var siteUrl: String = chaynsSiteUrlPrefix + intentSiteId
		var selectedLocation = false

		if (webView.activity is WebActivity) {
			webView.activity.finish()
			// Falls man aus den Einstellungen kommt müssen diese geschlossen werden
			if (SlittePreferenceActivity.prefActivity != null) {
				SlittePreferenceActivity.prefActivity!!.finish()
			}
		}
		if (tappIdUrl != null) {
			siteUrl += tappIdUrl
			selectedLocation = true
		}

		var title: String? = title
		if (title == null) {
			title = SlitteApp.appContext!!.getString(R.string.location_name)
		}

		var color: String? = color
		if (color != null && !color.contains("#")) {
			color = "#$color"
		}

		var param = param
		if (param != null) {  // param als Getparameter anhaengen
			if (param.isNotEmpty()) {
				if (param.startsWith("?")) {
					param =
						param.substring(1, param.length)
				}
				if (param.startsWith("&")) {
					param =
						param.substring(1, param.length)
				}
			}
			siteUrl = if (siteUrl.contains("?")) {
				"$siteUrl&$param"
			} else {  // parameter anhaengen
				"$siteUrl?$param"
			}
		}

		val finalSiteUrl = siteUrl
		val finalTitle = title
		val finalMainColor = color
		val finalSelectedLocation = selectedLocation
		val finalAdditionalTappParams = param
		CoroutineScope(Dispatchers.Main).launch {
			val bundle = Bundle()
			bundle.putString("INTENT_EXTRA_URL_EXTERN", finalSiteUrl)
			bundle.putString("INTENT_EXTRA_TITLE", finalTitle)
			bundle.putString("INTENT_MAIN_COLOR", finalMainColor)
			bundle.putString("INTENT_COLOR_MODE", colorMode.toString())
			bundle.putString("INTENT_SITEID", intentSiteId)
			bundle.putBoolean(
				"INTENT_NOPUSHNOTIFICATION",
				noPushCheck
			)
			bundle.putBoolean(
				"INTENT_LOGIN", login ?: LocationAutoLoginHelper.shouldAutoLogin(
					webView.activity,
					intentSiteId
				)
			)
			bundle.putString("TAPP_ID_URL", tappIdUrl)
			bundle.putString("TAPP_ADDITIONAL_PARAM", finalAdditionalTappParams)
			bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", finalSelectedLocation)
			bundle.putString("BUNDLE_CUSTOM_DOMAIN", customDomain)

			if (webView.activity is SlitteActivity) {
				SlitteActivity.getInstance()?.createChaynsSiteView(bundle)
			} else {
				webView.activity.finish()

				// give the main activity time to come up
				if (SlitteActivity.getInstance() == null) {
					delay(150L)
				}

				val activity = SlitteActivity.getInstance() ?: return@launch

				activity.lifecycle
					?.addObserver(object : LifecycleObserver {
						@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
						fun onResume() {
							SlitteActivity.getInstance()?.createChaynsSiteView(bundle)
							SlitteActivity.getInstance()?.lifecycle?.removeObserver(this)
						}
					})
			}
		}
	}

	/**
	 * Opens the url in a new view in the app
	 *
	 * @param url           correct url
	 * @param title         title of the opened view
	 * @param exclusiveView should the new view be exclusive
	 * @param type          with [ShowInternalURL.TYPE.WEB] the url is displayed in the WebActivity
	 * @param animation     element from [ShowInternalURL.ANIMATION]
	 * @param callback      receives the result when the opened view is closed
	 * @param openInApp     passed to the opened view as bottom margin flag
	 * @param chayns        if true the url is displayed in the SimpleWebActivity
	 * @param sendAuth      if true, the auth code is added as a header field
	 */
	override fun openInternalURL(
		url: String?,
		title: String?,
		exclusiveView: Boolean,
		type: ShowInternalURL.TYPE?,
		animation: ShowInternalURL.ANIMATION?,
		callback: Callback<String?>?,
		openInApp: Boolean,
		chayns: Boolean,
		sendAuth: Boolean,
	) {
		var intent: Intent? = null
		if (type == ShowInternalURL.TYPE.WEB) {
			intent = Intent(
				webView.activity,
				if (exclusiveView) ExclusiveActivity::class.java else WebActivity::class.java
			)
		}

		if (chayns) {
			intent = Intent(
				webView.activity,
				if (exclusiveView) ExclusiveActivity::class.java else SimpleWebActivity::class.java
			)
		}

		if (intent == null) {
			return
		}

		intent.putExtra("INTENT_EXTRA_URL_EXTERN", url)

		@Suppress("NAME_SHADOWING") var title = title
		if (title == null) {
			title = SlitteApp.appContext!!.getString(R.string.location_name)
		}
		intent.putExtra("INTENT_EXTRA_TITLE", title)

		if (webView.tab != null) {
			intent.putExtra("INTENT_EXTRA_ICON", webView.tab.icon)
		}
		intent.putExtra("INTENT_EXTRA_BOTTOM_MARGIN", openInApp)
		intent.putExtra("INTENT_EXTRA_CHAYNS", chayns)
		intent.putExtra("INTENT_EXTRA_SEND_AUTH", sendAuth)
		if (animation == ShowInternalURL.ANIMATION.BOTTOM) {
			intent.putExtra("INTENT_EXTRA_ANIMATION_BOTTOM", true)
		}

		webView.setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL) { result: Any? ->
			if (result is String) {
				callback?.callback(result)
			} else {
				callback?.callback("")
			}
		}
		webView.activity.startActivityForResult(intent, INTERNAL_URL_CLOSE_RESULT)
		@Suppress("DEPRECATION")
		webView.activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
	}

	/**
	 * Opens fullscreen video with the given url.
	 *
	 * @param url correct url
	 */
	override fun showVideo(url: String?) {
		if (url == null) {
			return
		}

		val intent = Intent(webView.activity, FullScreenVideoActivity::class.java)
		intent.putExtra("INTENT_EXTRA_URL", Uri.parse(url).toString())
		webView.activity.startActivity(intent)
	}

	/**
	 * Vibrates once with the given pattern
	 *
	 * @param pattern timings of the vibration
	 */
	override fun vibrate(pattern: LongArray) {
		try {
			val vibrator =
				SlitteApp.appContext!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
			vibrator.vibrate(pattern, -1)
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	/**
	 * triggers chayns! intern event to show the myChayns notification dialog
	 *
	 * @param siteId correct siteId
	 */
	override fun showMyChaynsNotificationsDialog(siteId: String?, locationId: String?) {
		if (siteId == null) return
		val pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId)
		if (pushData != null && !pushData.enabled) {
			/* wait ~ 2 seconds before showing push dialog when push notifications aren't enabled yet */
			Handler(Looper.getMainLooper()).postDelayed({
				EventBus.getInstance().post(OnShowMyChaynsPushNotification(siteId))
			}, 2000)
		}
	}


	/**
	 * Switches between admin and user mode
	 *
	 * @param enable parameter for admin state
	 */
	override fun enableAdminSwitch(enable: Boolean) {
		if (enable) {
			SlitteActivity.getInstance()!!.toggleMode(Globals.eUserModes.Admin)
			SlitteActivity.getInstance()!!.checkReloadAdminModeTapp()
		} else {
			SlitteActivity.getInstance()!!.toggleMode(Globals.eUserModes.User)
			SlitteActivity.getInstance()!!.checkReloadAdminModeTapp()
		}
	}

	/**
	 * Changes the icon of the bottom menu item of the given tapp
	 *
	 * @param tappId id of the tapp
	 * @param icon   new icon
	 */
	override fun changeBottomMenuItemIcon(tappId: Int, icon: String?) {
		if (webView.activity is SlitteActivity) {
			(webView.activity as SlitteActivity).changeBottomMenuItemIcon(tappId, icon)
		}
	}

	/**
	 * Will open the general phone settings of this app
	 */
	override fun openPhoneSettings() {
		if (webView.activity != null) {
			try {
				WebDialogWrapper.instance?.resetWebDialogs()
			} catch (e: Exception) {
				Log.w(TAG, e, "openPhoneSettings, failed to dismissAll webDialogs")
			}

			val intent = Intent()
			intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
			intent.data = Uri.fromParts("package", webView.activity.packageName, null)
			webView.activity.startActivity(intent)
		}
	}

	// Create a function to get a bitmap from the view
	private fun getBitmapFromView(view: View): Bitmap {
		val returnedBitmap =
			Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(returnedBitmap)
		view.draw(canvas)
		return returnedBitmap
	}

	/**
	 * Function to create a screenshot (image of the whole main activity)
	 */
	override fun screenshot(
		saveInGallery: Boolean,
		callback: Callback<ScreenshotCall.Result>?
	) {
		if (webView.activity == null) {
			return
		}

		// By default we return these values
		var requestResultStatus: Int = ScreenshotCall.Result.STATUS_FAILED
		var saveInGalleryStatus: Int = ScreenshotCall.Result.STATUS_NOT_EXECUTED
		var base64Image: String? = null

		try {
			val view: View? = webView.activity.window.decorView.rootView
			if (view != null) {

				// Create bitmap from view
				val bitmap = getBitmapFromView(view)
				base64Image = getBase64String(bitmap)
				requestResultStatus = ScreenshotCall.Result.STATUS_OK

				// Save the screenshot in the gallery
				if (saveInGallery) {
					val currentDate = Date()
					val now: String =
						DateFormat.format("yyyy-MM-dd_hh:mm:ss", currentDate).toString()


					if (webView.activity is SlitteActivity) {
						saveBitmapInGallery(
							webView.activity as SlitteActivity,
							bitmap,
							now
						) {
							callback?.callback(
								ScreenshotCall.Result(
									requestResultStatus,
									it,
									base64Image
								)
							)
						}
					} else {
						callback?.callback(
							ScreenshotCall.Result(
								requestResultStatus,
								saveInGalleryStatus,
								base64Image
							)
						)
					}
				} else {
					callback?.callback(
						ScreenshotCall.Result(
							requestResultStatus,
							saveInGalleryStatus,
							base64Image
						)
					)
				}
			}
		} catch (e: Throwable) {
			e.printStackTrace()
			Log.w(TAG, e, "saveBitmapInGallery failed")
			callback?.callback(
				ScreenshotCall.Result(
					requestResultStatus,
					saveInGalleryStatus,
					base64Image
				)
			)
		}
	}

	/**
	 * Function to create a screencast (screencast of the whole main activity)
	 */
	override fun screencast(
		callback: Callback<ScreencastCall.Result>?,
		recording: Boolean,
		saveInGallery: Boolean,
		microphoneEnabled: Boolean,
		uploadUrl: String?,
		formParameterName: String?,
	) {
		if (webView.activity !is SlitteActivity) {
			return
		}

		ChaynsScreenRecordingFactory.getInstance().screencastCall(
			webView.activity as SlitteActivity,
			callback,
			recording,
			saveInGallery,
			microphoneEnabled,
			uploadUrl,
			formParameterName
		)
	}


	/***
	 * opens the smart client with the specific sites and mailIds
	 * @param siteId: string
	 * @param folderId: string
	 * @param mailId: string
	 * @param type: string
	 */
	override fun selectSmartClient(
		siteId: String,
		folderId: String?,
		mailId: String?,
		type: String?
	) {
		if (webView.activity is SlitteActivity) {
			SlitteActivity.getInstance()!!.openEmail(
				siteId,
				folderId,
				mailId,
				type
			)
		}
	}

	override fun selectSmartClientEntry(entry: String?) {
		if (webView.activity is SlitteActivity) {
			SlitteActivity.getInstance()!!.selectSmartClientEntry(entry)
		}
	}

	override fun selectBottomTapp(id: Int, position: Int, screenOnly: Boolean) {
		/* NOP */
	}

	override fun refreshView(type: Int, clearCache: Boolean) {
		/* NOP */
	}

	/**
	 * Save the screenshot in the gallery
	 * @param bitmap the bitmap to save
	 * @param filename the name of the screenshot
	 */
	private fun saveBitmapInGallery(
		activity: SlitteActivity,
		bitmap: Bitmap,
		filename: String,
		saveStatusCallback: SaveStatusCallback
	) {
		activity.requestStoragePermission { hasPermission ->
			if (!hasPermission) {
				saveStatusCallback.callback(ScreenshotCall.Result.STATUS_NO_PERMISSION)
				return@requestStoragePermission
			}

			// Get editable image url of stored image
			var fos: OutputStream? = null
			var status = false
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					val resolver: ContentResolver =
						SlitteApp.appContext!!.contentResolver
					val contentValues = ContentValues()
					contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
					contentValues.put(
						MediaStore.MediaColumns.MIME_TYPE,
						"image/jpeg"
					)
					contentValues.put(
						MediaStore.MediaColumns.RELATIVE_PATH,
						Environment.DIRECTORY_PICTURES + "/" + Environment.DIRECTORY_SCREENSHOTS
					)
					val imageUri = resolver.insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						contentValues
					)
					if (imageUri == null) {
						// Uri could not be created so we return a failing status
						Log.w(
							TAG, "saveBitmapInGallery failed, imageUri is null"
						)
						return@requestStoragePermission
					}
					// Create a output stream pointing to the target
					fos = resolver.openOutputStream(imageUri)
				} else {
					val imagesDir = (Environment.getExternalStorageDirectory().toString()
							+ "/Pictures/Screenshots")
					val file = File(imagesDir)
					if (!file.exists()) {
						val success = file.mkdirs()
						if (!success) {
							return@requestStoragePermission
						}
					}
					val image = File(imagesDir, "$filename.jpg")
					fos = FileOutputStream(image)
				}
				status =
					bitmap.compress(
						Bitmap.CompressFormat.JPEG,
						100,
						fos
					)
				if (!status) {
					Log.w(
						TAG,
						"saveBitmapInGallery failed, bitmap.compress failed"
					)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			} finally {
				try {
					if (fos != null) {
						fos.flush()
						fos.close()
					}
				} catch (e: Exception) {
					Log.w(
						TAG,
						"saveBitmapInGallery, flush stream failed"
					)
					status = false
				}
				if (status) {
					saveStatusCallback.callback(ScreenshotCall.Result.STATUS_OK)
				} else {
					saveStatusCallback.callback(ScreenshotCall.Result.STATUS_FAILED)
				}
			}
		}
	}

	private fun getBase64String(bitmap: Bitmap): String {
		val baos = ByteArrayOutputStream()
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
		val b: ByteArray = baos.toByteArray()
		return Base64.encodeToString(b, Base64.DEFAULT)
	}
}
