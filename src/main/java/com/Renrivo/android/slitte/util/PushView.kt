/*
 * Builds and posts Android notifications for incoming pushes: one path for email pushes with
 * custom layouts and action buttons, one for general pushes with optional category buttons or a
 * direct-reply action, plus a group summary. Both public posting methods prepare PendingIntents
 * aimed at PushProcessorService and ClearNotificationCounterBroadcastReceiver, then hand
 * everything to createNotification, which applies only the options that are non-null. On Android N
 * and later the content is shown in RemoteViews, with separate portrait and landscape layouts and
 * an avatar that is either a bitmap or the sender's initial on a colored square. After each post
 * the shared message counter is incremented and updateSummary rebuilds the group summary
 * notification. updateSummary reads the SELECTED_CHANNEL_ID preference, which the email path
 * writes just before calling it.
 */
package com.Renrivo.android.slitte.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.Time
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.c2dm.ClearNotificationCounterBroadcastReceiver
import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel
import com.Renrivo.android.slitte.manager.NotificationChannelManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.PushProcessorService
import com.Renrivo.android.slitte.utils.Preferences
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.util.Locale

/**
 * PushView
 * This class creates and displays push notifications.
 */
object PushView {

    /**
     * Keys for the extras put on intents sent to PushProcessorService and into the email
     * notification's extras Bundle; the receiver must read them with the same strings.
     */
    const val NOTIFICATION_FOLDER_ID: String = "NOTIFICATION_FOLDER_ID"
    const val NOTIFICATION_EMAIL_ID: String = "NOTIFICATION_EMAIL_ID"
    const val NOTIFICATION_SERVER_SITEID: String = "NOTIFICATION_SERVER_SITEID"
    const val NOTIFICATION_ID: String = "NOTIFICATION_ID"
    const val NOTIFICATION_PERSON_ID: String = "NOTIFICATION_PERSON_ID"
    /**
     * INTENT_ACTION_SUBJECT is used as an extra key for the subject text, while the other
     * INTENT_ACTION_* values are set as the intent action so one service can tell open,
     * mark-as-read, delete and agree apart.
     */
    const val INTENT_ACTION_SUBJECT: String = "INTENT_ACTION_SUBJECT"
    const val INTENT_ACTION_OPEN_EMAIL: String = "INTENT_ACTION_OPEN_EMAIL"
    const val INTENT_ACTION_EMAIL_MARK_AS_READ: String = "INTENT_ACTION_EMAIL_MARK_AS_READ"
    const val INTENT_ACTION_EMAIL_DELETE: String = "INTENT_ACTION_EMAIL_DELETE"
    const val INTENT_ACTION_EMAIL_AGREE: String = "INTENT_ACTION_EMAIL_AGREE"
    /**
     * Result key of the RemoteInput attached to the reply action; the text the user types is
     * stored under this key.
     */
    const val DIRECT_REPLY_KEY: String = "DIRECT_REPLY_KEY"

    /**
     * Every notification posted here, the summary included, uses this group key, so Android
     * bundles them under the summary that updateSummary posts.
     */
    private const val NOTIFICATION_GROUP_KEY = "chayns®Notification"

    /** Request code of the next push PendingIntent: each intent of a push gets its own (equal intents would share one). */
    private var requestCode = System.currentTimeMillis().toInt()

    /**
     * @param context Context
     * @param mBodyPreview String
     */
    fun notifyEmailPush(
        context: Context,
        notificationManager: NotificationManager,
        mailId: String?,
        mailFolderId: String?,
        personId: String?,
        currentNotificationId: Int,
        serverSiteId: String?,
        subject: String?,
        hasComments: Boolean,
        allowComments: Boolean,
        mBodyPreview: String?,
        previewBitmap: Bitmap?,
        domain: String?,
        from: String?,
        channelId: String,
        emailPriority: Int,
        canceled: Boolean,
        uri: Uri?
    ) {
        // A null subject becomes "", which later selects the nc_nosubject string for the action
        // intents, while the visible title stays empty.
        val title = subject ?: ""
        // The subject is wrapped in strong tags and parsed as HTML, so entities and tags inside
        // the subject are interpreted too; for example "a &amp; b" is shown as "a & b". API N and
        // later pass FROM_HTML_MODE_COMPACT, older versions use the one-argument overload.
        val pushTitle = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(
                String.format(
                    Locale.getDefault(),
                    "<strong>%s</strong>",
                    title
                ),
                Html.FROM_HTML_MODE_COMPACT
            )
            else -> Html.fromHtml(
                String.format(
                    Locale.getDefault(),
                    "<strong>%s</strong>",
                    title
                )
            )
        }.let {
            // The InboxStyle branch receives the styled text, while every other use calls
            // pushTitle.toString(), which carries only the characters and not the bold span.
            SpannableString(it)
        }

        // Tapping the notification starts PushProcessorService with INTENT_ACTION_OPEN_EMAIL and
        // the ids needed to locate the mail. The notification id travels under the literal key
        // "INTENT_EXTRA_NOTIFICATION_ID", not under NOTIFICATION_ID.
        val strIntent = Intent(context, PushProcessorService::class.java).apply {
            putExtra(NOTIFICATION_EMAIL_ID, mailId)
            putExtra(NOTIFICATION_FOLDER_ID, mailFolderId)
            putExtra(NOTIFICATION_SERVER_SITEID, serverSiteId)
            putExtra(NOTIFICATION_PERSON_ID, personId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("INTENT_EXTRA_NOTIFICATION_ID", currentNotificationId)
            action = INTENT_ACTION_OPEN_EMAIL
        }
        // The request code is the low 32 bits of the current time in milliseconds, so pushes
        // posted in different milliseconds get separate PendingIntents. With flags 0, a
        // PendingIntent that matches an existing one is returned as it is, with its earlier
        // extras.
        val contentIntent = PendingIntent.getService(
            context,
            System.currentTimeMillis().toInt(),
            strIntent,
            0
        )
        // This is only the Intent. createNotification wraps it into a broadcast PendingIntent
        // whose request code is the notification id.
        val deleteIntent =
            Intent(context, ClearNotificationCounterBroadcastReceiver::class.java).apply {
                putExtra("INTENT_EXTRA_NOTIFICATION_ID", currentNotificationId)
            }

        // Attached through setExtras, so the mail, site, person and notification ids can be read
        // back from the posted notification.
        val extras = Bundle().apply {
            putString(NOTIFICATION_EMAIL_ID, mailId)
            putString(NOTIFICATION_SERVER_SITEID, serverSiteId)
            putInt(NOTIFICATION_ID, currentNotificationId)
            putString(NOTIFICATION_PERSON_ID, personId)
        }

        // Used only as the subject extra of the three action intents: the subject when non-empty,
        // otherwise the nc_nosubject string.
        val nosubject = if (title.isNotEmpty()) title else context.resources?.getString(R.string.nc_nosubject)

        // The three action intents carry identical extras and differ only in their action string.
        // That difference alone makes them unequal Intents, so each button gets its own
        // PendingIntent.
        val intentMarkAsRead = Intent(context, PushProcessorService::class.java).apply {
            action = INTENT_ACTION_EMAIL_MARK_AS_READ
            putExtra(NOTIFICATION_EMAIL_ID, mailId)
            putExtra(INTENT_ACTION_SUBJECT, nosubject)
            putExtra(NOTIFICATION_SERVER_SITEID, serverSiteId)
            putExtra(NOTIFICATION_ID, currentNotificationId)
        }

        // A second time-based id. If toInt() yields 1000, mark-as-read uses request code 1001,
        // delete 1002 and agree 1003. FLAG_UPDATE_CURRENT replaces the extras of any existing
        // matching PendingIntent with these.
        val id = System.currentTimeMillis().toInt()

        val pendingIntentMarkAsRead =
            PendingIntent.getService(context, id + 1, intentMarkAsRead, PendingIntent.FLAG_UPDATE_CURRENT)

        val intentDelete = Intent(context, PushProcessorService::class.java).apply {
            action = INTENT_ACTION_EMAIL_DELETE
            putExtra(NOTIFICATION_EMAIL_ID, mailId)
            putExtra(INTENT_ACTION_SUBJECT, nosubject)
            putExtra(NOTIFICATION_SERVER_SITEID, serverSiteId)
            putExtra(NOTIFICATION_ID, currentNotificationId)
        }

        val pendingIntentDelete =
            PendingIntent.getService(context, id + 2, intentDelete, PendingIntent.FLAG_UPDATE_CURRENT)

        val intentAgree = Intent(context, PushProcessorService::class.java).apply {
            action = INTENT_ACTION_EMAIL_AGREE
            putExtra(NOTIFICATION_EMAIL_ID, mailId)
            putExtra(INTENT_ACTION_SUBJECT, nosubject)
            putExtra(NOTIFICATION_SERVER_SITEID, serverSiteId)
            putExtra(NOTIFICATION_ID, currentNotificationId)
        }

        val pendingIntentAgree =
            PendingIntent.getService(context, id + 3, intentAgree, PendingIntent.FLAG_UPDATE_CURRENT)

        // The order of the adds below is the order of the buttons: agree (only sometimes), mark as
        // read, then delete.
        val actions = arrayListOf<NotificationCompat.Action>()

        // The agree button appears only when the mail already has comments or allows them.
        if (hasComments || allowComments) {
            actions.add(
                NotificationCompat.Action.Builder(
                    null,
                    context.resources?.getString(R.string.push_notification_action_agree),
                    pendingIntentAgree
                ).build()
            )
        }

        actions.add(
            NotificationCompat.Action.Builder(
                null,
                context.resources?.getString(R.string.push_notification_action_mark_as_read),
                pendingIntentMarkAsRead
            ).build()
        )

        // The delete label is red: the color int resolved from notification_action_red is written
        // into a font tag and parsed in legacy mode.
        actions.add(
            NotificationCompat.Action.Builder(
                null,
                HtmlCompat.fromHtml(
                    "<font color=\"${ContextCompat.getColor(context, R.color.notification_action_red)}\">" +
                            "${context.resources?.getString(R.string.push_notification_action_delete)}</font>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ),
                pendingIntentDelete
            ).build()
        )

        // These stay null except on the synchronous N+ path, so below N createNotification gets no
        // custom views and uses the InboxStyle only.
        var contentView: RemoteViews? = null
        var bigContentView: RemoteViews? = null

        // On N and later this builds custom RemoteViews and a DecoratedCustomViewStyle, on older
        // versions an InboxStyle. On the favicon path it leaves the method early instead of
        // producing a style.
        val style = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                val groupCount = notificationManager.activeNotifications.size

                // Preview text for the collapsed layouts, in the notification_group_message
                // layout. The expanded layouts use remoteViewMessage from notification_message
                // instead. The same child is nested into both orientation variants.
                val remoteGroupView =
                    RemoteViews(context.packageName, R.layout.notification_group_message).apply {
                        setTextViewText(
                            R.id.message_text,
                            HtmlCompat.fromHtml(
                                String.format(Locale.getDefault(), "%s", mBodyPreview ?: ""),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        )
                    }

                // Four container views are built: collapsed and expanded, each in portrait and
                // landscape. All four show the same plain-text title and get their avatar set
                // later by setRemoteViewImage.
                val groupRemoteViewPortraitCollapsed =
                    RemoteViews(context.packageName, R.layout.notification_collapsed_portrait).apply {
                        addView(
                            R.id.notification_group_messages_container,
                            remoteGroupView
                        )

                        setTextViewText(R.id.message_title, pushTitle.toString())
                    }

                val groupRemoteViewLandScapeCollapsed =
                    RemoteViews(context.packageName, R.layout.notification_collapsed_landscape).apply {
                        addView(
                            R.id.notification_group_messages_container,
                            remoteGroupView
                        )

                        setTextViewText(R.id.message_title, pushTitle.toString())
                    }

                val remoteViewMessage =
                    RemoteViews(context.packageName, R.layout.notification_message).apply {
                        setTextViewText(
                            R.id.message_text,
                            HtmlCompat.fromHtml(
                                String.format(Locale.getDefault(), "%s", mBodyPreview ?: ""),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        )
                    }

                val groupRemoteViewPortraitExpanded =
                    RemoteViews(context.packageName, R.layout.notification_expanded_portrait).apply {
                        addView(
                            R.id.notification_group_messages_container,
                            remoteViewMessage
                        )

                        setTextViewText(R.id.message_title, pushTitle.toString())
                    }

                val groupRemoteViewLandScapeExpanded =
                    RemoteViews(context.packageName, R.layout.notification_expanded_landscape).apply {
                        addView(
                            R.id.notification_group_messages_container,
                            remoteViewMessage
                        )

                        setTextViewText(R.id.message_title, pushTitle.toString())
                    }

                // This style lets the system draw its own header and the action buttons around the
                // custom content and big content views.
                val decoratedCustomViewStyle =
                    NotificationCompat.DecoratedCustomViewStyle()

                // Favicon path, taken only when there is no preview bitmap but a domain is given.
                // The domain replaces the placeholder in the URL template, and Glide loads the
                // result as a Bitmap. Both callbacks finish the work and post the notification, so
                // nothing is shown until the load ends.
                if (previewBitmap == null && domain != null) {
                    Glide.with(context)
                        .asBitmap()
                        .load("https://##domain##/favicon.ico".replace("##domain##", domain))
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                                // Do nothing
                            }

                            // On failure every view is given null, so setRemoteViewImage falls
                            // back to the initial of from, or to the app icon when no initial can
                            // be taken. The notification is still posted.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                setRemoteViewImage(
                                    groupRemoteViewPortraitCollapsed,
                                    from,
                                    null
                                )
                                setRemoteViewImage(
                                    groupRemoteViewLandScapeCollapsed,
                                    from,
                                    null
                                )
                                setRemoteViewImage(
                                    groupRemoteViewPortraitExpanded,
                                    from,
                                    null
                                )
                                setRemoteViewImage(
                                    groupRemoteViewLandScapeExpanded,
                                    from,
                                    null
                                )

                                // RemoteViews(landscape, portrait) holds both layouts, and the
                                // system inflates the one that matches the current orientation.
                                val remoteViewsExpanded = RemoteViews(
                                    groupRemoteViewLandScapeExpanded,
                                    groupRemoteViewPortraitExpanded
                                )

                                val remoteViewsCollapsed = RemoteViews(
                                    groupRemoteViewLandScapeCollapsed,
                                    groupRemoteViewPortraitCollapsed
                                )

                                // bitmap is previewBitmap, which is null on this path, so no large
                                // icon is set. Any image lives only inside the custom views.
                                val notification = createNotification(
                                    context = context,
                                    channel = channelId,
                                    contentIntent = contentIntent,
                                    deleteIntent = deleteIntent,
                                    extras = extras,
                                    pushId = currentNotificationId,
                                    replyAction = null,
                                    buttonActions = actions,
                                    message = mBodyPreview,
                                    title = pushTitle.toString(),
                                    prioLevel = emailPriority,
                                    style = decoratedCustomViewStyle,
                                    bitmap = previewBitmap,
                                    expandedRemoteView = remoteViewsExpanded,
                                    collapsedRemoteView = remoteViewsCollapsed,
                                    sound = uri,
                                    groupId = NOTIFICATION_GROUP_KEY
                                )

                                // When canceled is true, posting waits 100 ms. Otherwise it is
                                // queued with no delay but still runs after the current message on
                                // that looper.
                                val delay = if (canceled) 100L else 0L

                                // Posts on the calling thread's looper if it has one, else on the
                                // main looper. The order matters: SELECTED_CHANNEL_ID is stored
                                // before updateSummary, which reads that preference, so the
                                // summary uses this push's channel.
                                Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                                    notificationManager.notify(currentNotificationId, notification)
                                    C2DMMessageManager.getInstance().addNotificationCounter()
                                    Preferences.setPreference(
                                        context,
                                        "SELECTED_CHANNEL_ID",
                                        channelId
                                    )
                                    updateSummary(context)
                                }, delay)
                            }

                            // Same steps as the failure branch, but with the loaded favicon placed
                            // in all four views.
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {

                                setRemoteViewImage(
                                    groupRemoteViewPortraitCollapsed,
                                    from,
                                    resource
                                )
                                setRemoteViewImage(
                                    groupRemoteViewLandScapeCollapsed,
                                    from,
                                    resource
                                )
                                setRemoteViewImage(
                                    groupRemoteViewPortraitExpanded,
                                    from,
                                    resource
                                )
                                setRemoteViewImage(
                                    groupRemoteViewLandScapeExpanded,
                                    from,
                                    resource
                                )

                                // As in the failure branch, bitmap is the null previewBitmap. The
                                // favicon appears only through the RemoteViews built inline here.
                                val notification = createNotification(
                                    context = context,
                                    channel = channelId,
                                    contentIntent = contentIntent,
                                    deleteIntent = deleteIntent,
                                    extras = extras,
                                    pushId = currentNotificationId,
                                    replyAction = null,
                                    buttonActions = actions,
                                    message = mBodyPreview,
                                    title = pushTitle.toString(),
                                    prioLevel = emailPriority,
                                    style = decoratedCustomViewStyle,
                                    bitmap = previewBitmap,
                                    expandedRemoteView = RemoteViews(
                                        groupRemoteViewLandScapeExpanded,
                                        groupRemoteViewPortraitExpanded
                                    ),
                                    collapsedRemoteView = RemoteViews(
                                        groupRemoteViewLandScapeCollapsed,
                                        groupRemoteViewPortraitCollapsed
                                    ),
                                    sound = uri,
                                    groupId = NOTIFICATION_GROUP_KEY
                                )

                                val delay = if (canceled) 100L else 0L

                                Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                                    notificationManager.notify(currentNotificationId, notification)
                                    C2DMMessageManager.getInstance().addNotificationCounter()
                                    Preferences.setPreference(
                                        context,
                                        "SELECTED_CHANNEL_ID",
                                        channelId
                                    )
                                    updateSummary(context)
                                }, delay)
                            }
                        })
                    // return early, the notification is posted once the favicon has loaded or failed
                    return
                }

                // Synchronous path. previewBitmap can be null here only when domain is null too,
                // and in that case each view shows the sender's initial or the app icon.
                setRemoteViewImage(
                    groupRemoteViewPortraitCollapsed,
                    from,
                    previewBitmap
                )
                setRemoteViewImage(
                    groupRemoteViewLandScapeCollapsed,
                    from,
                    previewBitmap
                )
                setRemoteViewImage(
                    groupRemoteViewPortraitExpanded,
                    from,
                    previewBitmap
                )
                setRemoteViewImage(
                    groupRemoteViewLandScapeExpanded,
                    from,
                    previewBitmap
                )

                // Kept in the outer variables so the shared createNotification call below attaches
                // them.
                bigContentView = RemoteViews(
                    groupRemoteViewLandScapeExpanded,
                    groupRemoteViewPortraitExpanded
                )

                contentView = RemoteViews(
                    groupRemoteViewLandScapeCollapsed,
                    groupRemoteViewPortraitCollapsed
                )

                decoratedCustomViewStyle
            }

            else -> {
                // Below N there are no custom views: the styled title and the body preview become
                // two inbox lines.
                NotificationCompat.InboxStyle()
                    .addLine(pushTitle)
                    .addLine(mBodyPreview)
            }
        }

        // Reached only without the early return: on every pre-N device, and on N+ when a preview
        // bitmap exists or no domain is given.
        val notification = createNotification(
            context = context,
            channel = channelId,
            contentIntent = contentIntent,
            deleteIntent = deleteIntent,
            extras = extras,
            pushId = currentNotificationId,
            replyAction = null,
            buttonActions = actions,
            message = mBodyPreview,
            title = pushTitle.toString(),
            prioLevel = emailPriority,
            style = style,
            bitmap = previewBitmap,
            expandedRemoteView = bigContentView,
            collapsedRemoteView = contentView,
            sound = uri,
            groupId = NOTIFICATION_GROUP_KEY
        )

        // Same delayed post, counter increment, channel preference write and summary refresh as in
        // the favicon callbacks.
        val delay = if (canceled) 100L else 0L

        Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
            notificationManager.notify(currentNotificationId, notification)
            C2DMMessageManager.getInstance().addNotificationCounter()
            Preferences.setPreference(
                context,
                "SELECTED_CHANNEL_ID",
                channelId
            )
            updateSummary(context)
        }, delay)
    }

    /**
     * @param _bPlaySoundAndVibrate Boolean
     * @param _fIsHighPrio Boolean
     */
    fun notifyChaynsPush(
        context: Context,
        notificationManager: NotificationManager,
        _jsonPushMessage: JsonPushKeyModel,
        strMessage: String?,
        strTitle: String? = "",
        bitmap: Bitmap?,
        notificationIntent: Intent,
        _style: NotificationCompat.Style?,
        tp1: JsonPushTp1Model?,
        addVibrate: Boolean,
        addSound: Boolean,
        bigPicture: Boolean,
        _bPlaySoundAndVibrate: Boolean,
        _strType: String?,
        _tappName: String?,
        alertOnlyOnce: Boolean?,
        _fIsHighPrio: Boolean
    ) {
        // Null message and title become "". For the title this means the avatar shows the app
        // icon: substring(0, 1) on "" throws, the exception is caught, and the initial ends up
        // empty.
        var strMessage = strMessage ?: ""
        val strTitle = strTitle ?: ""

        // Starts as the caller's style and is replaced by DecoratedCustomViewStyle only when
        // custom views are built.
        var style = _style
        var contentView: RemoteViews? = null
        var bigContentView: RemoteViews? = null

        // Custom layouts are built only on N and later and only when bigPicture is false.
        // Otherwise the caller's _style is used unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !bigPicture) {
            val remoteViewMessage =
                RemoteViews(context.packageName, R.layout.notification_group_message).apply {
                    setTextViewText(
                        R.id.message_text,
                        HtmlCompat.fromHtml(strMessage, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    )
                }

            // strTitle serves both as the visible heading and as the sender whose first letter
            // becomes the avatar.
            val groupRemoteViewPortraitCollapsed =
                RemoteViews(context.packageName, R.layout.notification_collapsed_portrait).apply {
                    addView(
                        R.id.notification_group_messages_container,
                        remoteViewMessage
                    )

                    setRemoteViewImage(
                        this@apply,
                        strTitle,
                        bitmap
                    )

                    setTextViewText(R.id.message_title, strTitle)
                }

            val groupRemoteViewLandScapeCollapsed =
                RemoteViews(context.packageName, R.layout.notification_collapsed_landscape).apply {
                    addView(
                        R.id.notification_group_messages_container,
                        remoteViewMessage
                    )

                    setRemoteViewImage(
                        this@apply,
                        strTitle,
                        bitmap
                    )

                    setTextViewText(R.id.message_title, strTitle)
                }

            // Newlines become <br /> only after the collapsed views are built. The collapsed HTML
            // therefore turns "a\nb" into "a b", while the expanded view shows two lines. The
            // converted string also goes into the action intents' "text" extra and into the
            // content text.
            strMessage = strMessage.replace("\n", "<br />")

            val remoteViewMessage2 =
                RemoteViews(context.packageName, R.layout.notification_message).apply {
                    setTextViewText(
                        R.id.message_text,
                        HtmlCompat.fromHtml(
                            strMessage,
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                    )
                }

            val groupRemoteViewPortraitExpanded =
                RemoteViews(context.packageName, R.layout.notification_expanded_portrait).apply {
                    addView(
                        R.id.notification_group_messages_container,
                        remoteViewMessage2
                    )

                    setRemoteViewImage(
                        this@apply,
                        strTitle,
                        bitmap
                    )

                    setTextViewText(R.id.message_title, strTitle)
                }

            val groupRemoteViewLandScapeExpanded =
                RemoteViews(context.packageName, R.layout.notification_expanded_landscape).apply {
                    addView(
                        R.id.notification_group_messages_container,
                        remoteViewMessage2
                    )

                    setRemoteViewImage(
                        this@apply,
                        strTitle,
                        bitmap
                    )

                    setTextViewText(R.id.message_title, strTitle)
                }

            // As in the email path, each RemoteViews pair lets the system pick the landscape or
            // portrait layout by orientation.
            bigContentView = RemoteViews(
                groupRemoteViewLandScapeExpanded,
                groupRemoteViewPortraitExpanded
            )

            contentView = RemoteViews(
                groupRemoteViewLandScapeCollapsed,
                groupRemoteViewPortraitCollapsed
            )

            style = NotificationCompat.DecoratedCustomViewStyle()
        }

        // Vibration only when both flags are true. The pattern {0, 100} means no initial wait,
        // then 100 ms of vibration.
        val vibrate = if (_bPlaySoundAndVibrate) {
            if (addVibrate) longArrayOf(0, 100) else null
        } else null

        // Sound only when both flags are true. Even then getSound returns null when aps.sound is
        // null or empty.
        val uri = if (_bPlaySoundAndVibrate) {
            if (addSound) {
                getSound(context, _jsonPushMessage.aps?.sound)
            } else null
        } else null

        // An "IntercomNoti" type, compared ignoring case, ends the call without posting anything,
        // after the views above were built. A null _strType does not match.
        if (_strType.equals("IntercomNoti", ignoreCase = true)) return

        val actions: ArrayList<NotificationCompat.Action> = arrayListOf()
        var replyAction: NotificationCompat.Action? = null

        // tp1 adds data to the tap intent and supplies the action types of the category buttons.
        if (tp1 != null) {
            val tappId = tp1.tappId ?: ""

            // The tappId extra is set only when it is non-empty.
            if (!TextUtils.isEmpty(tappId)) {
                notificationIntent.putExtra("tappId", tappId)
            }

            // Buttons need all three: an actions array, an aps object and a non-empty category.
            if (tp1.actions != null && _jsonPushMessage.aps != null && !TextUtils.isEmpty(_jsonPushMessage.aps?.category)) {
                // The first action whose buttonId is -1 puts its actionType on the tap intent.
                // Later entries with -1 are ignored.
                for (action in tp1.actions ?: emptyArray()) {
                    if (action.buttonId == -1) {
                        notificationIntent.putExtra("actionType", action.actionType)
                        break
                    }
                }

                // The category's button definitions come from SettingsManager, using the
                // application context.
                _jsonPushMessage.aps?.category?.let { category ->

                    val pushCategory = SettingsManager.getINSTANCE(SlitteApp.appContext)
                        .getPushCategory(category)

                    if (pushCategory != null && pushCategory.buttons != null) {

                        // Direct reply is used when the category defines a textInput label and the
                        // device runs N or later. The code assumes at least one button, because it
                        // takes buttons[0].id. return@let then skips the button loop, so a reply
                        // notification has no other buttons.
                        if (!TextUtils.isEmpty(pushCategory.textInput)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                val remoteInput =
                                    RemoteInput.Builder(DIRECT_REPLY_KEY).setLabel(pushCategory.textInput)
                                        .build()

                                val buttonId = pushCategory.buttons[0].id

                                // Stays -1 when no tp1 action names this button id.
                                var actionType = -1

                                for (action in tp1.actions ?: emptyArray()) {
                                    if (action.buttonId == buttonId) {
                                        actionType = action.actionType
                                        break
                                    }
                                }

                                // Each button intent carries the message, type, tapp name, button
                                // id, action type and the whole push serialized by Gson, so the
                                // service can act without the original payload.
                                val intent = Intent(context, PushProcessorService::class.java).apply {
                                    putExtra("text", strMessage)
                                    putExtra("type", _strType)
                                    putExtra("tappname", _tappName)
                                    putExtra("buttonId", buttonId)
                                    putExtra("actionType", actionType)
                                    putExtra(
                                        "jsonPush",
                                        Gson().toJson(_jsonPushMessage)
                                    )
                                }

                                // requestCode++ gives every PendingIntent of the push its own
                                // request code. Int addition wraps silently past Int.MAX_VALUE.
                                val pendingIntent = PendingIntent.getService(
                                    context,
                                    requestCode++,
                                    intent,
                                    0
                                )

                                replyAction = NotificationCompat.Action.Builder(
                                    -1,
                                    pushCategory.textInput,
                                    pendingIntent
                                )
                                    .addRemoteInput(remoteInput)
                                    .build()

                                return@let
                            }
                        }

                        // Without direct reply, each category button becomes one action, in
                        // category order, labelled with the button's title.
                        for (button in pushCategory.buttons) {
                            var actionType = -1

                            val buttonId = button.id

                            for (action in tp1.actions ?: emptyArray()) {
                                if (action.buttonId == buttonId) {
                                    actionType = action.actionType
                                    break
                                }
                            }

                            val intent = Intent(context, PushProcessorService::class.java).apply {
                                putExtra("text", strMessage)
                                putExtra("type", _strType)
                                putExtra("tappname", _tappName)
                                putExtra("buttonId", button.id)
                                putExtra("actionType", actionType)
                                putExtra(
                                    "jsonPush",
                                    Gson().toJson(_jsonPushMessage)
                                )
                            }

                            // Same request code scheme as the reply intent. The title comes from
                            // the category, the action type from tp1.
                            val pendingIntent = PendingIntent.getService(
                                context,
                                requestCode++,
                                intent,
                                0
                            )

                            actions.add(
                                NotificationCompat.Action(
                                    -1,
                                    button.title,
                                    pendingIntent
                                )
                            )
                        }
                    }
                }
            }
        }

        // The caller's notificationIntent, now possibly carrying tappId and actionType, is started
        // as a service when the notification is tapped.
        val pendingIntent = PendingIntent.getService(
            context,
            requestCode++,
            notificationIntent,
            0
        )

        // This delete intent is keyed by pushId, which createNotification also uses as its
        // broadcast request code.
        val deleteIntent =
            Intent(context, ClearNotificationCounterBroadcastReceiver::class.java).apply {
                putExtra("INTENT_EXTRA_NOTIFICATION_ID", _jsonPushMessage.pushId)
            }

        // The channel is the one last stored by the email path. It falls back to "channel_id1"
        // when the preference is missing or null.
        val channelId = Preferences.getPreference(
            context,
            "SELECTED_CHANNEL_ID",
            "channel_id1"
        ) ?: "channel_id1"

        // prioLevel is left at its default of null, so _fIsHighPrio alone decides whether the
        // priority becomes PRIORITY_HIGH. alertOnlyOnce, when non-null, overrides the builder's
        // default of true.
        val notification =
            createNotification(
                context = context,
                channel = channelId,
                contentIntent = pendingIntent,
                deleteIntent = deleteIntent,
                extras = null,
                pushId = _jsonPushMessage.pushId,
                replyAction = replyAction,
                buttonActions = actions,
                message = strMessage,
                title = strTitle,
                alertOnlyOnce = alertOnlyOnce,
                isHighPrio = _fIsHighPrio,
                style = style,
                bitmap = bitmap,
                expandedRemoteView = bigContentView,
                collapsedRemoteView = contentView,
                vibrate = vibrate,
                sound = uri,
                groupId = NOTIFICATION_GROUP_KEY
            )

        // Posted at once, with no delay. A later push with the same pushId replaces this
        // notification.
        notificationManager.notify(_jsonPushMessage.pushId, notification)

        C2DMMessageManager.getInstance().addNotificationCounter()

        updateSummary(context)
    }

    /**
     * Fills the avatar area of one RemoteViews: a given bitmap goes into
     * notification_message_image, otherwise the sender's initial is drawn on a colored background
     * in notification_message_image_fallback, and the app icon is used when there is no initial.
     */
    private fun setRemoteViewImage(
        remoteView: RemoteViews,
        sender: String?,
        previewBitmap: Bitmap?
    ) {
        // A bitmap always wins, and the initial text view is hidden.
        if (previewBitmap != null) {
            remoteView.setViewVisibility(R.id.notification_message_image, View.VISIBLE)
            remoteView.setViewVisibility(
                R.id.notification_message_image_fallback,
                View.GONE
            )

            remoteView.setImageViewBitmap(
                R.id.notification_message_image,
                previewBitmap
            )
        } else {
            // The initial is the first character of the trimmed, upper-cased sender. A null sender
            // gives "" with a warning. A blank sender makes substring throw, and the catch also
            // gives "". Upper-casing with Locale.ROOT can lengthen text, for example "ß" becomes
            // "SS", so the initial is "S".
            val firstLetter: String = try {
                sender?.trim()?.uppercase(Locale.ROOT)?.substring(0, 1) ?: run {
                    Log.w("PushView", "Failed to get first letter, no sender", LogData().add("sender", sender))
                    ""
                }
            } catch (exception: Exception) {
                exception.printStackTrace()

                Log.w("PushView", "Failed to get first letter", LogData().add("sender", sender))

                ""
            }

            // Each Latin letter A to Z has a fixed color, so a sender always gets the same color.
            // Digits and other characters, "Ä" for example, get the default color in the else
            // branch.
            val backgroundColor = when (firstLetter) {
                "A" -> Color.rgb(232, 78, 64)
                "B" -> Color.rgb(236, 64, 122)
                "C" -> Color.rgb(171, 71, 188)
                "D" -> Color.rgb(126, 87, 194)
                "E" -> Color.rgb(5, 198, 188)
                "F" -> Color.rgb(115, 143, 254)
                "G" -> Color.rgb(41, 182, 246)
                "H" -> Color.rgb(38, 198, 218)
                "I" -> Color.rgb(38, 166, 154)
                "J" -> Color.rgb(43, 175, 43)
                "K" -> Color.rgb(124, 179, 66)
                "L" -> Color.rgb(175, 180, 43)
                "M" -> Color.rgb(251, 192, 45)
                "N" -> Color.rgb(255, 179, 0)
                "O" -> Color.rgb(251, 140, 0)
                "P" -> Color.rgb(255, 112, 67)
                "Q" -> Color.rgb(141, 110, 99)
                "R" -> Color.rgb(158, 158, 158)
                "S" -> Color.rgb(120, 144, 156)
                "T" -> Color.rgb(186, 104, 200)
                "U" -> Color.rgb(77, 115, 255)
                "V" -> Color.rgb(0, 176, 255)
                "W" -> Color.rgb(18, 199, 0)
                "X" -> Color.rgb(255, 171, 64)
                "Y" -> Color.rgb(161, 136, 127)
                "Z" -> Color.rgb(144, 164, 174)
                else -> Color.rgb(0, 184, 212)
            }

            var contrastColor = Color.WHITE

            // Darkness is 1 minus the weighted brightness (0.299 R + 0.587 G + 0.114 B) divided by
            // 255. For "A" (232, 78, 64): 69.37 + 45.79 + 7.30 = 122.45, 122.45 / 255 = 0.48,
            // darkness 0.52, so the text stays white. For "M" (251, 192, 45): 192.88 / 255 = 0.76,
            // darkness 0.24 < 0.5, so the text becomes black.
            val darkness =
                1 - (0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor) + 0.114 * Color.blue(
                    backgroundColor
                )) / 255
            if (darkness < 0.5) {
                contrastColor = Color.BLACK
            }

            // No initial: the image view shows the app icon, and the fallback text view is hidden.
            if (firstLetter.isEmpty()) {
                remoteView.setViewVisibility(R.id.notification_message_image, View.VISIBLE)
                remoteView.setViewVisibility(
                    R.id.notification_message_image_fallback,
                    View.GONE
                )

                remoteView.setImageViewResource(
                    R.id.notification_message_image,
                    R.drawable.app_icon
                )
            } else {
                remoteView.setViewVisibility(R.id.notification_message_image, View.GONE)
                remoteView.setViewVisibility(R.id.notification_message_image_fallback, View.VISIBLE)

                // The letter passes through the HTML parser with flags 0 before it is set as the
                // text.
                remoteView.setTextViewText(
                    R.id.notification_message_image_fallback,
                    HtmlCompat.fromHtml(String.format(Locale.getDefault(), "%s", firstLetter), 0)
                )

                remoteView.setTextColor(R.id.notification_message_image_fallback, contrastColor)

                // RemoteViews applies the background color by calling setBackgroundColor by name
                // on the fallback view, because it has no direct setter for it.
                remoteView.setInt(
                    R.id.notification_message_image_fallback,
                    "setBackgroundColor",
                    backgroundColor
                )
            }
        }
    }

    /**
     * Central builder used by every posting path, the summary included. Fixed settings (icon,
     * lights, group, auto-cancel, timestamp, delete intent, sound, accent color) are always
     * applied, while each optional argument is applied only when non-null. The result is a built
     * Notification that the caller posts.
     */
    private fun createNotification(
        context: Context,
        channel: String,
        contentIntent: PendingIntent?,
        deleteIntent: Intent,
        extras: Bundle?,
        pushId: Int,
        replyAction: NotificationCompat.Action?,
        buttonActions: ArrayList<NotificationCompat.Action>?,
        message: String?,
        title: String?,
        alertOnlyOnce: Boolean? = null,
        isHighPrio: Boolean = false,
        prioLevel: Int? = null,
        style: NotificationCompat.Style?,
        bitmap: Bitmap?,
        expandedRemoteView: RemoteViews?,
        collapsedRemoteView: RemoteViews?,
        vibrate: LongArray? = null,
        sound: Uri?,
        isGroupSummary: Boolean = false,
        groupId: String?
    ): Notification {
        // The deprecated Time API yields the current wall-clock time in milliseconds. The true
        // argument tells toMillis to ignore the daylight-saving flag.
        val timeStamp = Time().run {
            setToNow()
            toMillis(true)
        }

        val notificationBuilder =
            NotificationCompat.Builder(context, channel).apply {
                // The icontransparence integer resource picks the small icon: 1 selects
                // R.drawable.push, any other value R.drawable.push_chayns.
                if (context.resources.getInteger(R.integer.icontransparence) == 1) {
                    setSmallIcon(R.drawable.push)
                } else {
                    setSmallIcon(R.drawable.push_chayns)
                }

                // The LED uses the color from ColorManager, blinking 500 ms on and 5000 ms off.
                // The same color becomes the accent color below.
                setLights(ColorManager.getINSTANCE().getColor(1f), 500, 5000)

                setGroupSummary(isGroupSummary)

                setGroup(groupId)

                setAutoCancel(true)

                setWhen(timeStamp)

                // The delete broadcast uses pushId as its request code, so each notification id
                // has its own delete PendingIntent. With flags 0, a second intent for the same
                // pushId reuses the first one's extras.
                setDeleteIntent(
                    PendingIntent.getBroadcast(context, pushId, deleteIntent, 0)
                )

                setSound(sound)

                // Default is to alert only once. A non-null alertOnlyOnce below overrides it.
                setOnlyAlertOnce(true)

                color = ColorManager.getINSTANCE().getColor(1f)

                // The message is parsed as HTML for both the content text and the ticker. N+ uses
                // HtmlCompat with flags 0, older versions the one-argument Html.fromHtml.
                if (message != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setContentText(HtmlCompat.fromHtml(message, 0))
                        setTicker(HtmlCompat.fromHtml(message, 0))
                    } else {
                        @Suppress("DEPRECATION")
                        setContentText(Html.fromHtml(message))
                        @Suppress("DEPRECATION")
                        setTicker(Html.fromHtml(message))
                    }
                }

                if (contentIntent != null) {
                    setContentIntent(contentIntent)
                }

                if (extras != null) {
                    setExtras(extras)
                }

                // The custom views are attached only when they were built. The style set below
                // decides how the system frames them.
                if (expandedRemoteView != null) {
                    setCustomBigContentView(
                        expandedRemoteView
                    )
                }

                if (collapsedRemoteView != null) {
                    setCustomContentView(
                        collapsedRemoteView
                    )
                }

                if (style != null) {
                    setStyle(style)
                }

                // The large icon is set only below N. On newer versions the image is shown only
                // inside the custom views.
                if (bitmap != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        setLargeIcon(bitmap)
                    }
                }

                // The reply action is added before the button actions, so it is always the first
                // action.
                if (replyAction != null) {
                    addAction(replyAction)
                }

                if (title != null) {
                    @Suppress("DEPRECATION")
                    setContentTitle(title)
                }

                if (alertOnlyOnce != null) {
                    setOnlyAlertOnce(alertOnlyOnce)
                }

                // prioLevel takes precedence over isHighPrio. For example, prioLevel 0 with
                // isHighPrio true gives priority 0. With neither, the builder keeps its default
                // priority.
                if (prioLevel != null) {
                    priority = prioLevel
                } else if (isHighPrio) {
                    priority = NotificationCompat.PRIORITY_HIGH
                }

                if (vibrate != null) {
                    setVibrate(vibrate)
                }

                // Only the icon, title and PendingIntent of each action are carried over into a
                // new action.
                if (buttonActions != null) {
                    for (action in buttonActions) {
                        addAction(action.icon, action.title, action.actionIntent)
                    }
                }
            }

        return notificationBuilder.build()
    }

    @JvmStatic
    fun updateSummary(context: Context) {
        // No summary is posted before API N, where activeNotifications is not available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val activeNotifications = notificationManager.activeNotifications

        // One less than the number of active notifications. Three active notifications give 2,
        // which turns "##MessageCount" into "2" together with the plural word.
        val dataSize = activeNotifications.size - 1
        var style: NotificationCompat.InboxStyle? = null
        var summary = ""

        val template = context.resources.getString(R.string.push_notification_summary_title)

        // Exactly 1 uses the singular strings for both placeholders. Every other value, 0 and -1
        // included, takes the plural branch, but that text is used only when dataSize is positive.
        val messageSummary = if (dataSize == 1) template
            .replace(
                "##MessageCount",
                context.resources.getString(R.string.push_notification_summary_title_message_count_singular)
            )
            .replace(
                "##message",
                context.resources.getString(R.string.push_notification_summary_title_message_singular)
            )
        else template
            .replace("##MessageCount", "$dataSize")
            .replace(
                "##message",
                context.resources.getString(R.string.push_notification_summary_title_message_plural)
            )

        // With dataSize 0 or below, style stays null, so the summary is still posted, just without
        // summary text.
        if (dataSize > 0) {
            summary = messageSummary
            style = NotificationCompat.InboxStyle().setSummaryText(summary)
        }

        val channelId = Preferences.getPreference(
            context,
            "SELECTED_CHANNEL_ID",
            "channel_id1"
        ) ?: "channel_id1"

        // On O and later, the summary is skipped entirely when NotificationChannelManager reports
        // the stored channel as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = notificationManager.getNotificationChannel(channelId)

            val isEnabled = NotificationChannelManager.getInstance()
                .isNotificationChannelEnabled(channel.group, channel.id)

            if (!isEnabled) return
        }

        var notification: StatusBarNotification? = null

        // the most recently posted notification provides the summary's content intent
        activeNotifications.forEach { activeNotification ->
            notification = if (notification == null || activeNotification.postTime > notification!!.postTime) {
                activeNotification
            } else {
                notification
            }
        }

        // Null when nothing is active, in which case the summary gets no content intent.
        val operation = notification?.notification?.contentIntent

        val deleteIntent =
            Intent(context, ClearNotificationCounterBroadcastReceiver::class.java)

        // The fixed id 6515 is both the notify id and the request code of the summary's delete
        // intent, so each call replaces the previous summary instead of adding one.
        val notification1 = createNotification(
            context = context,
            channel = channelId,
            contentIntent = operation,
            deleteIntent = deleteIntent,
            extras = null,
            pushId = 6515,
            replyAction = null,
            buttonActions = null,
            message = null,
            title = null,
            alertOnlyOnce = null,
            isHighPrio = false,
            prioLevel = null,
            style = style,
            bitmap = null,
            expandedRemoteView = null,
            collapsedRemoteView = null,
            vibrate = null,
            sound = null,
            isGroupSummary = true,
            groupId = NOTIFICATION_GROUP_KEY
        )

        notificationManager.notify(6515, notification1)
    }

    /**
     * @return Uri?
     */
    private fun getSound(context: Context, sound: String?): Uri? {
        // Default sound for any non-empty name that matches none of the cases below.
        var soundResource = R.raw.new_notification

        // No sound name means no sound: the caller receives null and createNotification calls
        // setSound(null).
        if (TextUtils.isEmpty(sound)) {
            Log.v("PushView", "Kein Push Sound!")
            return null
        } else if (sound.equals("x.caf", ignoreCase = true)) {
            soundResource = R.raw.tor
        } else if (sound.equals("y.caf", ignoreCase = true)) {
            soundResource = R.raw.gegentor
        } else if (sound.equals("z.caf", ignoreCase = true)) {
            soundResource = R.raw.pfiff
        } else if (sound.equals("i.caf", ignoreCase = true) || sound.equals(
                "intercom.caf",
                ignoreCase = true
            )
        ) {
            soundResource = R.raw.intercom
        } else if (sound.equals("b.caf", ignoreCase = true) || sound.equals(
                "buchung.caf",
                ignoreCase = true
            ) || sound.equals("booking.caf", ignoreCase = true)
        ) {
            soundResource = R.raw.buchung
        }

        // The resource id is turned into an android.resource URI: package name, then the numeric
        // raw resource id.
        return Uri.parse("android.resource://" + context.packageName + "/" + soundResource)
    }

}
