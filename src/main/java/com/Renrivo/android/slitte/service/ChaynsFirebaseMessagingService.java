/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications, handling two
 * kinds: mail pushes that arrive on the logged-in person's mail topic, and general pushes that
 * carry a JSON "payload" string. Mail pushes go from handleEmailPayload to an asynchronous graph
 * query in getMailData, then through getPreviewImage (an optional Glide image load) to
 * showEmailNotification. That method picks a channel and importance, replaces an older
 * notification for the same mail, removes notifications for mails already read, and hands off to
 * PushView. General pushes go through handlePayload, which drops duplicates, updates the badge,
 * posts an OnPushArrivedEvent, stores the message and calls showNotificationInner to decide sound,
 * vibration, channel and layout. Both paths share the instance field notificationManager, so it
 * must be assigned before any notification code runs; onMessageReceived and handlePayload each
 * assign it first.
 */
package com.Renrivo.android.slitte.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.calls.data.push.JsonPushAPSModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.OkHttpClientHelper;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnPushArrivedEvent;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.NotificationChannelManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.UserManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.util.PushView;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;
import com.renrivo.loggerInterface.LogstashData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ChaynsFirebaseMessagingService extends FirebaseMessagingService
{

    /**
     * Log tag used by every method here, including the static nested RequestHandler.
     */
    private static final String TAG = "ChaynsFirebaseMessaging";

    /**
     * One Gson instance parses incoming payloads and also serialises push models into event
     * strings and intent extras.
     */
    private Gson gson = new Gson();


    /**
     * Holds the uids of payloads this service instance has already handled, so a repeated uid
     * makes handlePayload return early. The list belongs to the instance, so a new service
     * instance starts with it empty.
     */
    private ArrayList<String> uidList = new ArrayList<>();
    /**
     * Static, so every service instance shares it; handlePayload uses it only for pushes whose
     * type is "1".
     */
    private static final RequestHandler m_requestHandlerBackground = new RequestHandler();
    /**
     * Created lazily in sendRegistrationToServer, and only when starting the data service throws.
     */
    private SlitteDataConnector m_sdcDataService;
    /**
     * Assigned in onMessageReceived (when data is present) and in handlePayload.
     * showEmailNotification, checkNotificationStatus, checkEmailStatus and
     * findNotificationIdByEmailId all read it, so they depend on one of those two having run
     * first.
     */
    private NotificationManager notificationManager;

    /**
     * Moves work onto background timer threads in two hops: addTask waits 1000 ms on a shared
     * daemon timer, then executeTask waits another 10 ms on a fresh daemon timer before it runs
     * the task through TaskExecutor.
     */
    private static class RequestHandler
    {
        /**
         * Created on the first addTask and reused afterwards; a daemon timer does not keep the
         * process alive.
         */
        private Timer        m_timer;
        /**
         * nextInt(45) returns 0 to 44, so the value lies between 15 and 59 inclusive (0 gives 15,
         * 44 gives 59); executeTask logs it multiplied by 1000.
         */
        private long         m_lRandomTime;

        RequestHandler()
        {
            Log.v(TAG, "RequestHandler");
            m_lRandomTime = new Random().nextInt(45) + 15;
        }


        /**
         * Each call schedules its own one-shot TimerTask on the single shared timer thread, so
         * tasks added in quick succession start one after another, each about a second after it
         * was added.
         */
        void addTask(final Runnable _task)
        {
            Log.v(TAG, "addTask");
            if (m_timer == null)
            {
                m_timer = new Timer(true);
            }
            m_timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    executeTask(_task);
                }
            }, 1000);
        }
        /**
         * Each call creates a new daemon Timer, so the task body runs on that timer's own thread
         * after 10 ms and not on the shared timer thread that called it.
         */
        void executeTask(final Runnable _task)
        {
            Log.v(TAG, "Random Time", new LogData().add("m_lRandomTime", m_lRandomTime * 1000));

            new Timer(true).schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    TaskExecutor.executeSynchronous(_task);
                }
            }, 10);
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.v(TAG, "From", new LogData().add("getFrom", remoteMessage.getFrom()));
        // When settings require a login and nobody is logged in, the whole message is dropped,
        // including the notification-part log at the end.
        if (SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).isForceLogin()
                && !LoginManager.Companion.getInstance().isLoggedIn())
        {
            Log.w(TAG, "No user logged in for push");
            return;
        }

        // Only data messages are processed; a message with an empty data map reaches nothing but
        // the notification-body log below.
        if (remoteMessage.getData()
                .size() > 0)
        {

            // Get NotificationManager external service
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            Log.v(TAG, "Message data payload: ", new LogData().add("data", remoteMessage.getData()));


            String         personID  = LoginManager.Companion.getInstance().getPersonID();
            boolean        isEmail   = remoteMessage.getFrom() != null && remoteMessage.getFrom()
                    .endsWith("_mail");
            // A mail-topic message without a logged-in person is only logged, not rejected here;
            // it falls through to the payload branch and is handled only if it carries a "payload"
            // key.
            if (TextUtils.isEmpty(personID) && isEmail)
            {
                Log.w(TAG, "E-Mail push without personId not valid.",
                        new LogData().add("getFrom", remoteMessage.getFrom()));
            }
            // Example: person id P1 gives "/topics/P1_mail". With a null person id the string
            // becomes "/topics/null_mail", and the personID != null test below keeps that from
            // matching.
            String personMailTopic = "/topics/" + personID + "_mail";
            // A match needs the sender to equal this exact topic. Mail topics of other persons
            // therefore go to the general payload branch.
            if (personID != null && remoteMessage.getFrom() != null && remoteMessage.getFrom()
                    .equals(personMailTopic))
            {
                //********** E-Mail received
                handleEmailPayload(remoteMessage.getData());
            }
            else
            {
                //********** Push received

                if (remoteMessage.getData()
                        .containsKey("payload"))
                {
                    // The payload value is a JSON string; handlePayload parses it itself.
                    handlePayload(getApplicationContext(), remoteMessage.getData()
                            .get("payload"));
                }
            }
        }

        //Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)
        {
            // The notification part is only logged; no local notification is built from it here.
            Log.v(TAG, "Message Notification Body: ",
                    new LogData().add("body", remoteMessage.getNotification()
                            .getBody()));
        }
    }

    /**
     * Called when a new token is generated.
     */
    @Override
    public void onNewToken(@NonNull String token)
    {
        Log.v(TAG, "Refreshed token");

        // Firebase calls onNewToken whenever the token changes; the new token is saved and
        // registration is triggered at once.
        sendRegistrationToServer(token);
    }

    /**
     * Persist token data
     */
    private void sendRegistrationToServer(String token)
    {
        // Saved before any upload is tried, so getTokenString returns the new token whether or not
        // either upload path succeeds.
        Preferences.setPreference(getApplicationContext(), "PREFERENCES_FIREBASE_TOKEN", token);
        try
        {
            // Starting a service can throw, for example IllegalStateException when the app may not
            // start a background service; the catch then uses the connector directly.
            startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
        }
        catch (Exception e)
        {
            try
            {
                // Created once and kept in the field, so later token refreshes on the same
                // instance reuse it.
                if (m_sdcDataService == null)
                {
                    m_sdcDataService = new SlitteDataConnector();
                }
                // Runs the upload off the Firebase callback thread.
                TaskExecutor.executeAsynchronous(()-> m_sdcDataService.saveDeviceToken());
            }
            catch (Exception ex)
            {
                // A failure here is only logged; the token stays in preferences for a later
                // attempt.
                Log.e(TAG, "sendRegistrationToServer", new LogData().add("ex_message", ex.getMessage()));
            }
        }
    }

    /**
     * Get token data
     */
    public static String getTokenString(Context context)
    {
        // Returns null until sendRegistrationToServer has stored a token.
        return Preferences.getPreference(context, "PREFERENCES_FIREBASE_TOKEN", null);
    }

    /**
     * Get e-mail data
     */
    private void handleEmailPayload(Map<String, String> payload)
    {
        // An empty data map produces no notification and no log entry.
        if (payload.size() <= 0)
        {
            return;
        }

        String mailId     = payload.get("id");
        String siteId     = payload.get("siteId");
        String personId   = payload.get("personId");
        // Mail notifications are always attached to the inbox folder.
        String folderName = "inbox";

        // Without a receiving person id the push cannot be matched to the current user, so it is
        // dropped.
        if (personId == null)
        {
            return;
        }

        String currentUser = null;
        if (LoginManager.Companion.getInstance().getPersonID() != null)
        {
            currentUser = LoginManager.Companion.getInstance().getPersonID();
        }

        // Compared ignoring case. When nobody is logged in, currentUser is null and
        // equalsIgnoreCase returns false, so the push counts as wrong and re-registration runs
        // with a null user.
        if (!personId.equalsIgnoreCase(currentUser))
        {
            //Push is meant for another user, register the device push token again.
            LoginManager.Companion.getInstance().registerDevicePushToken(false, currentUser);
            Log.w(TAG, "Wrong Push received", new LogData().add("currentUser", currentUser).add("receivingUser", personId));
            // Flushed at once so the mismatch warning is sent even though processing stops here.
            Log.flush();

            return;
        }

        // The graph query needs a mail id, so a push without one is dropped silently.
        if (TextUtils.isEmpty(mailId))
        {

            return;
        }
        // The switch is case-sensitive: "high" gives HIGH and "low" gives LOW, while any other
        // non-empty text such as "High" gives NORMAL. A missing or empty value also leaves NORMAL.
        String priorityText      = payload.get("priority");
        EmailPriority emailPriority = EmailPriority.NORMAL;
        if (!TextUtils.isEmpty(payload.get("priority")))
        {
            priorityText = payload.get("priority");
            if (priorityText != null)
            {
                switch (priorityText)
                {
                    case "high":
                        emailPriority = EmailPriority.HIGH;
                        break;

                    case "low":
                        emailPriority = EmailPriority.LOW;
                        break;

                    default:
                        emailPriority = EmailPriority.NORMAL;
                        break;
                }
            }
        }

        boolean isCC = false;
        // Boolean.parseBoolean gives true only for "true" in any letter case; other text such as
        // "yes" or "1" gives false.
        if (!TextUtils.isEmpty(payload.get("cc")))
        {
            try
            {
                isCC = Boolean.parseBoolean(payload.get("cc"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        boolean isVIP = false;
        if (!TextUtils.isEmpty(payload.get("vip")))
        {
            try
            {
                isVIP = Boolean.parseBoolean(payload.get("vip"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Effectively final copies, because the lambda below cannot capture the reassigned locals.
        EmailPriority finalEmailPriority = emailPriority;
        boolean       finalIsCC          = isCC;
        boolean       finalIsVIP         = isVIP;
        // The graph request and everything after it run off the Firebase callback thread.
        TaskExecutor.executeAsynchronous(()-> getMailData(siteId, mailId, folderName, finalEmailPriority, finalIsVIP, finalIsCC, personId));
    }

    /**
     * Get e-mail details for a given mailId
     */
    private void getMailData(String serverSiteId, String mailId, final String mailFolderId, EmailPriority emailPriority, boolean isVIP, boolean isCC, String personId)
    {
        LogData data = new LogData().add("serverSiteId", serverSiteId);
        // The endpoint is formed by appending "v1.0/graph" with no separator, so the result has a
        // slash before it only if the base URL ends with one.
        String  server   = SlitteApp.Companion.getDefaultDavidServerUrls(serverSiteId);
        // With no server known for the site, or an empty mail id, only an error is logged and no
        // notification is shown.
        if (server == null || mailId == null || TextUtils.isEmpty(mailId))
        {
            Log.e(TAG, "getMailData server is null", data.add("isServerNull", server == null)
                    .add("isMailIdNull", mailId == null || TextUtils.isEmpty(mailId)));

            return;
        }


        String graphUrl = server + "v1.0/graph";

        String        query;
        JSONObject    jsonObject = new JSONObject();
        final boolean cc         = isCC;
        final String  pMailId    = mailId;

        // the mail id is quoted and escaped as a string literal
        query = "{\n" + "email(\n" + "id: " + JSONObject.quote(mailId) + "\n" + ") {\n" + "subject\n" + "from {\n" + "name\n" + "email\n" + "}\n" + "bodyPreview\n" + "pushBodyPreview\n" +
        "previewImageUrl\n" + "allowComments\n" + "hasComments\n" + "}\n" + "}";

        try {
            // The request body becomes {"query": "<query text>"}, with the whole multi-line query
            // held in one JSON string value.
            jsonObject.put("query", query);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e, "getMailData failed to put jsonObject", data);
            return;
        }

            final MediaType  JSON  = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        // The bearer token is read from LoginManager now; the interceptor below reads it again
        // when the call is sent.
        Request request = new Request.Builder()
                .url(graphUrl)
                .header("User-Agent", SlitteApp.Companion.getUserAgent(true))
                .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                .header("Accept", "application/json")
                .post(body)
                .build();

        // Starts from the shared certificate-aware builder. The interceptor reads the user agent
        // and web token again when the request actually goes out and replaces the headers set
        // above, so a token that changed in between is the one sent.
        OkHttpClient.Builder certificateClientBuilder = OkHttpClientHelper.INSTANCE.getCertificateClientBuilder();
        certificateClientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();

            newRequest = newRequest.newBuilder()
                    .header("User-Agent", SlitteApp.Companion.getUserAgent(true))
                    .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                    .method(newRequest.method(), newRequest.body())
                    .build();
            return chain.proceed(newRequest);
        });

        OkHttpClient client = certificateClientBuilder.build();

        // enqueue returns at once; OkHttp runs the call on its dispatcher threads, and both
        // callbacks run there, not on the calling thread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e)
            {
                // A network failure is only logged; no notification is shown for that mail.
                Log.w(TAG, e, "getMailData onFailure");
            }


            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response)
            {
                LogstashData logstashData = new LogstashData().add("code", response.code())
                        .add("mailId", pMailId);
                try
                {
                    // Only status 200 is parsed; any other code is logged and the response is
                    // closed.
                    if (response.code() == 200)
                    {
                        if (response.body() == null)
                        {
                            Log.e(TAG, "getMailData , missing response body", logstashData);

                            return;
                        }

                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        final String body = response.body().string();
                        JSONObject jsonData = new JSONObject(body);

                        // A missing or null "data" member counts as failure: the raw body is
                        // logged together with the person id, if one is known.
                        if (checkJSONValue(jsonData, "data"))
                        {
                            JSONObject data = (JSONObject) jsonData.get("data");

                            // If "data" exists but "email" is null or absent, nothing is shown and
                            // nothing is logged.
                            if (checkJSONValue(data, "email"))
                            {
                                JSONObject email            = (JSONObject) data.get("email");
                                String     previewImageUrl  = null;
                                String     bodyPreview      = null;
                                String     pushBodyPreview  = null;
                                boolean    allowComments    = false;
                                boolean    hasComments      = false;
                                String     mailSubject      = null;
                                String     senderEmail      = null;
                                String     senderName       = null;


                                // Every field is optional: checkJSONValue skips absent, JSON null
                                // and empty values, so the defaults declared above stay in place.
                                if (checkJSONValue(email, "previewImageUrl"))
                                {
                                    previewImageUrl = email.get("previewImageUrl")
                                            .toString();
                                }
                                if (checkJSONValue(email, "bodyPreview"))
                                {
                                    bodyPreview = email.get("bodyPreview")
                                            .toString();
                                }
                                if (checkJSONValue(email, "pushBodyPreview"))
                                {
                                    pushBodyPreview = email.get("pushBodyPreview").toString();
                                }
                                if (checkJSONValue(email, "subject"))
                                {
                                    mailSubject = email.get("subject")
                                            .toString();
                                }
                                if (checkJSONValue(email, "allowComments"))
                                {
                                    // getBoolean accepts a JSON boolean or the strings
                                    // "true"/"false" in any letter case; anything else throws
                                    // JSONException, which is caught below and stops the
                                    // notification.
                                    allowComments = email.getBoolean("allowComments");
                                }
                                if (checkJSONValue(email, "hasComments"))
                                {
                                    hasComments = email.getBoolean("hasComments");
                                }
                                if (checkJSONValue(email, "from"))
                                {

                                    // The sender object may carry name, email, both or neither;
                                    // showEmailNotification falls back from name to email.
                                    JSONObject from = (JSONObject)email.get("from");
                                    if (checkJSONValue(from, "name"))
                                    {
                                        senderName = from.get("name").toString();
                                    }
                                    if (checkJSONValue(from, "email"))
                                    {
                                        senderEmail = from.get("email").toString();
                                    }
                                }

                                Log.d(TAG, "Email details success", logstashData);
                                Log.flush();

                                // Continues the chain: the notification is built either right away
                                // or from Glide's callbacks, depending on the image URL.
                                getPreviewImage(serverSiteId, mailFolderId, previewImageUrl, pMailId, bodyPreview, pushBodyPreview, allowComments, hasComments, mailSubject,
                                        senderName, senderEmail, emailPriority, isVIP, cc, personId);
                            }


                        }
                        else
                        {
                            if (LoginManager.Companion.getInstance().getPersonID() != null)
                            {
                                logstashData.setPersonId(LoginManager.Companion.getInstance().getPersonID());
                            }
                            logstashData.add("responseBody", body);

                            Log.e(TAG, "Failed to send notification", logstashData);
                            Log.flush();

                        }
                    }
                    else
                    {
                        Log.w(TAG, "getMailData response failed", logstashData);
                        // Closing releases the connection, since the body of a failed response is
                        // never read.
                        response.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A response shaped differently from what is expected, for example "email" not
                    // being an object, ends here through ClassCastException or JSONException, and
                    // no notification is shown.
                    Log.w(TAG, e, "getMailData exception", logstashData);
                }
            }


        });
    }

    /**
     * Load image for given previewImageUrl into bitmap
     */
    private void getPreviewImage(final String serverSiteId, final String mailFolderId, String previewImageUrl, final String pMailId, final String pBodyPreview,
                                 String pushBodyPreview, final boolean allowComments, final boolean hasComments, final String pMailSubject, final String pSenderName,
                                 final String pSenderEmail, final EmailPriority pEmailPriority, final boolean pIsVIP, final boolean pIsCC, final String personId)
    {
        // URLUtil.isValidUrl checks only for a known scheme prefix. A null or unrecognised URL
        // skips the download and shows the notification without an image.
        if (previewImageUrl == null || !URLUtil.isValidUrl(previewImageUrl))
        {
            showEmailNotification(serverSiteId, mailFolderId, pMailId, pBodyPreview, pushBodyPreview, allowComments, hasComments, pMailSubject, pSenderName, pSenderEmail,
                    pEmailPriority, pIsVIP, pIsCC, null, personId);

            return;
        }

        // Glide loads asynchronously and calls the target on the main thread, so
        // showEmailNotification runs there when an image URL is present.
        // DiskCacheStrategy.AUTOMATIC lets Glide choose what to cache on disk.
        Glide.with(getApplicationContext()).asBitmap().load(previewImageUrl).error(R.drawable.unknown_user).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>()
                {

                    // The bitmap is handed straight to the notification and no reference is kept,
                    // so there is nothing to release here.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder)
                    {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition)
                    {
                        showEmailNotification(serverSiteId, mailFolderId, pMailId, pBodyPreview, pushBodyPreview, allowComments, hasComments, pMailSubject, pSenderName,
                                pSenderEmail, pEmailPriority, pIsVIP, pIsCC, bitmap, personId);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        // On load failure the notification is still shown without an image, as
                        // long as the fallback drawable resource resolves.
                        if (ContextCompat.getDrawable(SlitteApp.Companion.getAppContext(), R.drawable.unknown_user) != null)
                        {
                            showEmailNotification(serverSiteId, mailFolderId, pMailId, pBodyPreview, pushBodyPreview, allowComments, hasComments, pMailSubject, pSenderName,
                                    pSenderEmail, pEmailPriority, pIsVIP, pIsCC, null, personId);
                        }

                    }

                });
    }

    /**
     * Returns true only when data is non-null and has the key, and the value's string form is
     * neither "null" nor empty. Example: {"subject": null} gives false, because JSONObject.NULL
     * prints as "null"; {"subject": ""} gives false; {"subject": "Hi"} gives true. A nested object
     * or a false boolean counts as present, since its string form is not empty. Any exception is
     * logged and gives false.
     */
    private boolean checkJSONValue(JSONObject data, String key)
    {
        boolean result = false;
        try
        {
            if (data != null && data.has(key) && !data.get(key)
                    .toString()
                    .equals("null") && !TextUtils.isEmpty(data.get(key)
                    .toString()))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, e, "checkJSONValue exception");
        }
        return result;
    }


    /**
     * Show email notification
     */
    public void showEmailNotification(String serverSiteId, String mailFolderId, String mailId, String bodyPreview, String pushBodyPreview, boolean allowComments,
                                      boolean hasComments, String mailSubject, String senderName, String senderEmail, EmailPriority emailPriority, boolean isVIP, boolean isCC,
                                      Bitmap previewImage, String personId)
    {

        // On Android 8+ the channel is chosen by VIP first, then CC, then priority. Below 8 it is
        // null, and the placeholder id is passed on to PushView.
        NotificationChannel mychannel = getEmailNotificationChannel(emailPriority, isVIP, isCC);
        String              channelId = "placeholder";

        if (mychannel != null)
        {
            channelId = mychannel.getId();
            // Registered before the enabled check. Registering an id that already exists keeps the
            // settings the user has changed on that channel.
            notificationManager.createNotificationChannel(mychannel);

            // The channel manager's own enabled state can stop the notification before anything
            // else is computed.
            if (!NotificationChannelManager.getInstance()
                    .isNotificationChannelEnabled(mychannel.getGroup(), mychannel.getId()))
            {
                return;
            }
        }

        String myDomain = null;
        // The domain is the text after the first "@", trimmed; a sender address without "@" leaves
        // it null.
        if (senderEmail != null && senderEmail.contains("@"))
        {
            myDomain = senderEmail.substring(senderEmail.indexOf("@") + 1)
                    .trim();
        }

        // Below Android 8 the value is a Notification.PRIORITY_* constant, on 8+ a
        // NotificationManager.IMPORTANCE_* constant; the same int goes to PushView on both.
        int importance = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Notification.PRIORITY_DEFAULT : NotificationManager.IMPORTANCE_DEFAULT;

        if (emailPriority != null)
        {
            switch (emailPriority)
            {
                case LOW:
                    importance = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Notification.PRIORITY_LOW : NotificationManager.IMPORTANCE_LOW;
                    break;
                case HIGH:
                    importance = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Notification.PRIORITY_MAX : NotificationManager.IMPORTANCE_MAX;
                    break;

                default:
                    importance = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Notification.PRIORITY_DEFAULT : NotificationManager.IMPORTANCE_DEFAULT;
            }
        }

        if (mychannel != null)
        {
            // This changes only the local channel object, after it was registered. The check that
            // follows asks the system for the registered channel's importance.
            mychannel.setImportance(importance);

            if (!isNotificationChannelEnabled(this, mychannel.getId()))
            {
                return;
            }
        }

        String mailBody;

        // Prefers pushBodyPreview, then bodyPreview, then the empty string, so encodeThumbSymbols
        // never receives null.
        if (pushBodyPreview != null)
        {
            mailBody = pushBodyPreview;
        }
        else if (bodyPreview != null)
        {
            mailBody = bodyPreview;
        }
        else
        {
            mailBody = "";
        }

        String firstBubble = "";
        // Titles of high-priority mails get a fixed symbol in front of the subject.
        if (emailPriority == EmailPriority.HIGH)
        {
            firstBubble = "\u2757";
        }

        mailBody = encodeThumbSymbols(mailBody);
        if (mailSubject == null)
        {
            mailSubject = getString(R.string.nc_nosubject);
        }
        String mailTitle = firstBubble + mailSubject;
        // A result of 0 means no active notification carries this mail id; a positive id is
        // cancelled, and the new one is flagged as an update.
        int oldNoti = findNotificationIdByEmailId(mailId);

        boolean isUpdateNotifcation = false;

        if (oldNoti > 0)
        {
            isUpdateNotifcation = true;
            notificationManager.cancel(oldNoti);
        }
        // Runs before the new notification is posted: each active mail notification gets an
        // asynchronous read-status check that may cancel it.
        checkNotificationStatus(serverSiteId);


        CharSequence tickerText = new SpannableString(Html.fromHtml(String.format(Locale.getDefault(), "<strong>%s</strong>", mailTitle)));


        // The sender's name is shown when present; otherwise the address is shown, which may
        // itself be null.
        String senderDisplayName = !TextUtils.isEmpty(senderName) ? senderName : senderEmail;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A new id is derived from the current time for every call, including updates of a
        // cancelled notification; see createNotificationID.
        final int notiId = createNotificationID();
        if(notificationManager == null){
            return;
        }

        PushView.INSTANCE.notifyEmailPush(
                this,
                notificationManager,
                mailId,
                mailFolderId,
                personId,
                notiId,
                serverSiteId,
                mailTitle,
                hasComments,
                allowComments,
                mailBody,
                previewImage,
                myDomain,
                senderDisplayName,
                channelId,
                importance,
                isUpdateNotifcation,
                defaultSoundUri);
    }

    /**
     * Check notification status
     */
    private void checkNotificationStatus(String serverSiteId)
    {
        // getActiveNotifications requires API 23, so older devices and calls without a site id
        // skip the read-status pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && serverSiteId != null)
        {
            try
            {
                StatusBarNotification[] statusBarNotications = notificationManager.getActiveNotifications();
                if (statusBarNotications == null || statusBarNotications.length == 0)
                {
                    return;
                }

                for (int i = 0; i < statusBarNotications.length; i++)
                {
                    // Only notifications whose extras hold both an email id and a notification id
                    // are checked; others, for example general pushes, are ignored.
                    if (statusBarNotications[i] != null && statusBarNotications[i].getNotification() != null && statusBarNotications[i].getNotification().extras != null)
                    {
                        if (statusBarNotications[i].getNotification().extras.containsKey("NOTIFICATION_EMAIL_ID"))
                        {
                            String emailId = statusBarNotications[i].getNotification().extras.getString("NOTIFICATION_EMAIL_ID");
                            if (statusBarNotications[i].getNotification().extras.containsKey("NOTIFICATION_ID"))
                            {
                                int notiId = statusBarNotications[i].getNotification().extras.getInt("NOTIFICATION_ID");

                                // A non-positive id or a null email id cannot be checked or
                                // cancelled, so the entry is skipped.
                                if (notiId <= 0 || emailId == null)
                                {
                                    continue;
                                }

                                // Each entry has its own catch, so one failing check does not stop
                                // the loop for the others.
                                try
                                {
                                    checkEmailStatus(notiId, emailId, serverSiteId);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();

                                    Log.e(TAG, e, "checkNotificationStatus exception");
                                }

                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, e, "checkNotificationStatus exception");
            }
        }

    }

    /**
     * Try to fetch for email status for a given emailId & notificationId
     */
    private void checkEmailStatus(final int notiId, final String emailId, String siteId)
    {
        // The site id used is the one of the new mail and is applied to every active mail
        // notification checked.
        LogData data = new LogData().add("serverSiteId", siteId).add("emailId", emailId);
        if (emailId == null || siteId == null)
        {
            Log.e(TAG, "checkEmailStatus, Parameter missing", data);
            return;
        }

        String server = SlitteApp.Companion.getDefaultDavidServerUrls(siteId);

        if (server == null)
        {
            Log.e(TAG, "checkEmailStatus, server is null", data);
            return;
        }

        String graphUrl = server + "v1.0/graph";
        // the email id is quoted and escaped as a string literal
        String query    = "{ result: email(id: " + JSONObject.quote(emailId) + ") { isRead } }";

        JSONObject    jsonObject = new JSONObject();


        try {
            jsonObject.put("query", query);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e, "getMailData, failed to put jsonObject", data);
            return;
        }

        final MediaType  JSON  = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        Request request = new Request.Builder()
                .url(graphUrl)
                .header("User-Agent", SlitteApp.Companion.getUserAgent(true))
                .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                .header("Accept", "application/json")
                .post(body)
                .build();



        // A plain client builder, unlike the certificate builder used in getMailData; the
        // interceptor again reads user agent and token when the call is sent.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request original = chain.request();


            Request request1 = original.newBuilder()
                    .header("User-Agent", SlitteApp.Companion.getUserAgent(true))
                    .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                    .method(original.method(), original.body())
                    .build();
            return chain.proceed(request1);
        }).build();

        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e)
            {
                Log.w(TAG, e, "checkEmailStatus, onFailure");
            }


            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response)
            {
                LogstashData logstashData = new LogstashData().add("code", response.code())
                        .add("emailId", emailId);
                try
                {
                    if (response.code() == 200)
                    {
                        if (response.body() == null)
                        {
                            Log.e(TAG, "checkEmailStatus, missing response body", logstashData);

                            return;
                        }

                        final String body = response.body().string();
                        JSONObject jData = new JSONObject(body);

                        if (checkJSONValue(jData, "data"))
                        {

                            JSONObject data     = (JSONObject) jData.get("data");
                            // Starts as read, so the notification is cancelled unless the response
                            // holds an isRead whose text is something other than "true". Example:
                            // {"data":{"result":{"isRead":false}}} keeps it;
                            // {"data":{"result":null}} cancels it.
                            boolean    isMailRead = true;

                            if (checkJSONValue(data, "result"))
                            {
                                JSONObject result = (JSONObject) data.get("result");
                                if (result.has("isRead") && !result.get("isRead")
                                        .toString()
                                        .equals("true"))
                                {
                                    isMailRead = false;
                                }
                            }

                            if (isMailRead && notiId > 0)
                            {
                                notificationManager.cancel(notiId);
                                // Refreshes the summary notification after one child was removed.
                                PushView.updateSummary(getApplicationContext());
                            }
                        }
                        else
                        {
                            if (LoginManager.Companion.getInstance().getPersonID() != null)
                            {
                                logstashData.setPersonId(LoginManager.Companion.getInstance().getPersonID());
                            }
                            logstashData.add("responseBody", body);

                            // A response without "data" is logged with its body and the person id,
                            // and no notification is changed.
                            Log.e(TAG, "Failed to get readStatus from notification", logstashData);
                            Log.flush();

                        }
                    }
                    else
                    {
                        Log.w(TAG, "checkEmailStatus, response failed", logstashData);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    Log.e(TAG, e, "checkEmailStatus, exception", logstashData);
                }
            }


        });

    }

    /**
     * Generate a notification id from the current day and time.
     */
    private int createNotificationID()
    {
        // Example: the 7th of a month at 14:05:09 gives "07140509", parsed as 7140509. The largest
        // possible value, 31235959, fits in an int, and the day is at least 01, so ids are always
        // positive and pass the > 0 tests used elsewhere.
        Date  now   = new Date();
        String id    = new SimpleDateFormat("ddHHmmss", Locale.US).format(now);

        return Integer.parseInt(id);
    }

    /**
     * Parsed from the push's "priority" value; it selects the channel and the importance of a mail
     * notification.
     */
    public enum EmailPriority
    {
        LOW,
        NORMAL,
        HIGH
    }

    /**
     * Create notification channel for all available priority levels for an android device with version >= 8
     */
    public static void initAllNotificationChannel()
    {
        // Returns early unless the app-type flag is set, the device runs Android 8 or later, and
        // the mail-availability preference is true.
        if (!SlitteApp.Companion.isChaynsApp())
        {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return;
        }

        if (!Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREF_DAVID3_AVAILABLE", false))
        {
            return;
        }

        // Requests each of the nine combinations from the channel manager. VIP together with CC is
        // not requested, because getEmailNotificationChannel returns the VIP channel whenever
        // isVIP is true.
        getEmailNotificationChannel(EmailPriority.LOW, false, false);
        getEmailNotificationChannel(EmailPriority.NORMAL, false, false);
        getEmailNotificationChannel(EmailPriority.HIGH, false, false);

        getEmailNotificationChannel(EmailPriority.LOW, true, false);
        getEmailNotificationChannel(EmailPriority.NORMAL, true, false);
        getEmailNotificationChannel(EmailPriority.HIGH, true, false);

        getEmailNotificationChannel(EmailPriority.LOW, false, true);
        getEmailNotificationChannel(EmailPriority.NORMAL, false, true);
        getEmailNotificationChannel(EmailPriority.HIGH, false, true);
    }

    /**
     * Get notification channel related to a specific priority.
     */
    private static NotificationChannel getEmailNotificationChannel(EmailPriority emailPriority, boolean isVIP, boolean isCC)
    {

        // Returns null below Android 8 or without an application context; callers treat null as
        // "no channel".
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return null;
        }

        Context context = SlitteApp.Companion.getAppContext();
        if (context == null)
        {
            return null;
        }
        NotificationChannelManager manager = NotificationChannelManager.getInstance();


        // VIP takes precedence over CC, so a mail that is both goes to the VIP channel for its
        // priority.
        if (isVIP)
        {
            return manager.getVIPChannel(context, emailPriority);
        }
        else if (isCC)
        {
            return manager.getCCChannel(context, emailPriority);
        }
        else
        {
            return manager.getMainChannel(context, emailPriority);
        }
    }

    /**
     * Android version >= 8: checks the importance of the channel <br/> Android version < 8: checks whether notifications are enabled <br/>
     */
    private boolean isNotificationChannelEnabled(Context context, String channelId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // An empty channel id counts as disabled on Android 8+.
            if (!TextUtils.isEmpty(channelId))
            {
                NotificationManager    manager         = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel       channel     = manager.getNotificationChannel(channelId);

                // IMPORTANCE_NONE is the value the system reports when the user has blocked the
                // channel.
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            else
            {
                return false;
            }
        }
        else
        {
            // Below Android 8 there are no channels, so only the app-wide notification switch is
            // consulted.
            return NotificationManagerCompat.from(context)
                    .areNotificationsEnabled();
        }
    }

    /*
     Check if any notification with same emailId is already present or not
     */
    private int findNotificationIdByEmailId(String emailId)
    {
        // 0 is returned when nothing matches, when the API is below 23, when no manager is set, or
        // after an exception; callers treat 0 as "not found".
        int defaultNotificationId = 0;

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return defaultNotificationId;
        }

        try
        {
            StatusBarNotification[] statusBarNotications;
            if (notificationManager != null)
            {
                statusBarNotications = notificationManager.getActiveNotifications();
            }
            else
            {
                statusBarNotications = null;
            }

            if (statusBarNotications != null && statusBarNotications.length > 0)
            {
                for (StatusBarNotification activeNotification : statusBarNotications)
                {
                    if (activeNotification != null && activeNotification.getNotification() != null && activeNotification.getNotification().extras != null && activeNotification.getNotification().extras.containsKey("NOTIFICATION_EMAIL_ID") && activeNotification.getNotification().extras.getString("NOTIFICATION_EMAIL_ID") != null)
                    {
                        {
                            // Exact, case-sensitive match on the mail id; the first matching
                            // notification that also holds a notification id wins.
                            if (activeNotification.getNotification().extras.getString("NOTIFICATION_EMAIL_ID").equals(emailId))
                            {
                                if (activeNotification.getNotification().extras.containsKey("NOTIFICATION_ID"))
                                {
                                    return activeNotification.getNotification().extras.getInt("NOTIFICATION_ID");
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, e, "findNotificationIdByEmailId exception");
        }
        return defaultNotificationId;
    }

    /**
     * Handle a push message. If necessary forward message to the global event bus.
     * Huawei's and Amazon's messages come here too (HuaweiMessageService, AmazonMessageJobBase).
     */
    public void handlePayload(Context context, String strPayload)
    {
        // Assigned here as well, so a call that did not come through onMessageReceived still has a
        // manager for the notification steps below.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.v(TAG, "PayLoad", new LogData().add("strPayload", strPayload));
        // Gson returns null for an empty string, which ends processing below. Malformed JSON makes
        // Gson throw out of this method.
        JsonPushKeyModel jsonPushModel = gson.fromJson(strPayload, JsonPushKeyModel.class);

        if (jsonPushModel == null)
        {
            return;
        }
        jsonPushModel.setPushId();
        JsonPushTp1Model jsonPushTp1Model = jsonPushModel.getTp1();
        if (jsonPushTp1Model != null)
        {
            String uid;

            // Example: two payloads with the same non-empty uid reach this instance; the first is
            // processed and the second returns here. A missing or empty uid is never deduplicated.
            if ((uid = jsonPushTp1Model.getUid()) != null && uid.length() > 0)
            {
                if (uidList.contains(uid))
                {
                    return;
                }
                uidList.add(uid);
            }
        }
        JsonPushAPSModel jsonPushAPSModel = jsonPushModel.getAps();

        Context applicationContext = SlitteApp.Companion.getAppContext();
        // A badge value of -1 or less means the payload carries no badge information. 0 clears the
        // badge and a positive number sets it, so 3 shows 3.
        if (jsonPushAPSModel != null && jsonPushAPSModel.getBadge() > -1)
        {
            if (jsonPushAPSModel.getBadge() > 0)
            {
                BadgeUtils.setBadge(applicationContext, jsonPushAPSModel.getBadge());
            }
            else
            {
                BadgeUtils.clearBadge(applicationContext);
            }

            // Only while the app is in the foreground, and only when the stored count differs from
            // the pushed one, a Suffixes data refresh is requested; a failure to start the service
            // is swallowed.
            if (SlitteApp.Companion.isAppForeground())
            {
                if (UserManager.getINSTANCE().getBadgeCount() != jsonPushAPSModel.getBadge())
                {
                    try
                    {
                        applicationContext.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes, 0));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }
        // A payload with a tapp id is wrapped together with its resolved category before posting;
        // without one, the raw payload string is posted as it came.
        if (jsonPushTp1Model != null && !TextUtils.isEmpty(jsonPushTp1Model.getTappId()))
        {
            String           category = jsonPushAPSModel != null ? jsonPushAPSModel.getCategory() : null;
            JsonPushCategory jsonPushCategory = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getJsonPushCategory(category);

            JsonPushEventModel jsonPushEventModel = new JsonPushEventModel();
            jsonPushEventModel.setPush(jsonPushModel);
            jsonPushEventModel.setCategory(jsonPushCategory);
            try
            {

                EventBus.getInstance().post(new OnPushArrivedEvent(gson.toJson(jsonPushEventModel)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                EventBus.getInstance().post(new OnPushArrivedEvent(strPayload));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }


        String[] strSplit     = null;
        long     id           = -1;
        String   tappName     = null;
        // The event has already been posted at this point, so the early returns below stop only
        // the local notification. Example: "ShowTapp;News" sets tappName "News" and leaves id -1;
        // "7;1234" gives id 1234; "7;abc" leaves id -1 after the caught NumberFormatException; a
        // null value, "testpush" in any letter case, or a first segment equal to
        // "PaymentNotification" ends here.
        String   strCallbacks = jsonPushModel.getT();
        if (strCallbacks != null)
        {
            if (strCallbacks.equalsIgnoreCase("testpush"))
            {
                return;
            }

            strSplit = strCallbacks.split(";");

            if (strSplit == null)
            {
                return;
            }
        }
        else
        {
            return;
        }

        if (strSplit[0] == null || strSplit[0].equals("PaymentNotification"))
        {
            return;
        }


        // With a single segment such as "5", neither tappName nor id is set.
        if (strSplit.length >= 2)
        {
            if (strSplit[0].equalsIgnoreCase("ShowTapp"))
            {
                tappName = strSplit[1];
            }
            else
            {
                try
                {
                    id = Long.parseLong(strSplit[1]);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }

        final long   lID          = id;
        final String lTappNew     = tappName;
        // Type "1" is stored and shown from the shared background handler about a second later,
        // and always as not in the foreground; every other type is stored and shown right away
        // with the current foreground state.
        if (strSplit[0].equals("1"))
        {
            final String finalType = strSplit[0];
            m_requestHandlerBackground.addTask(()-> {
                if (jsonPushModel.getT() != null && !jsonPushModel.getT()
                        .equals("IntercomNoti"))
                {
                    // The index is the store's size before adding, i.e. the zero-based position
                    // the message takes if the store appends it.
                    jsonPushModel.setIndex(C2DMMessageManager.getInstance()
                            .getAllNotifications()
                            .size());
                    C2DMMessageManager.getInstance()
                            .addPushMessages(jsonPushModel);
                }
                showNotification(context, jsonPushModel, finalType, lID, lTappNew, false, true);
            });
        }
        else
        {
            // Payloads whose whole callback string is "IntercomNoti" are shown but not added to
            // the message store.
            if (!strCallbacks.equals("IntercomNoti"))
            {
                jsonPushModel.setIndex(C2DMMessageManager.getInstance()
                        .getAllNotifications()
                        .size());
                C2DMMessageManager.getInstance()
                        .addPushMessages(jsonPushModel);
            }
            showNotification(context, jsonPushModel, strSplit[0], lID, lTappNew, SlitteApp.Companion.isAppForeground(), true);
        }
    }

    /**
     * Show a local push notification.
     */
    private void showNotification(Context context, JsonPushKeyModel jsonPushModel, String type, long id, String tappName, boolean isAppForeground, boolean isSound)
    {
        // Fills in the defaults for a regular push: no location id (-1), no beacon, no extra
        // intent and isSilent null.
        showNotificationInner(context, notificationManager, gson, jsonPushModel, type, id, tappName, isAppForeground, isSound, -1, false, null, null);
    }

    /**
     * Build local push notification.
     */
    public static void showNotificationInner(Context context, NotificationManager notificationManager, Gson gson, JsonPushKeyModel jsonPushModel, String type, long id,
                                             String tappName, boolean isAppForeground, boolean isSound, int locationId, boolean isBeaconWithinReach, Intent _intent,
                                             Boolean isSilent)
    {
        boolean sound = false;
        boolean vibration;
        String  channel;

        Log.v(TAG, "showNotification");
        String msg = null;

        if (jsonPushModel != null)
        {
            msg = jsonPushModel.getAps() != null ? jsonPushModel.getAps().getAlert() : null;
        }

        String title = jsonPushModel.getTitle();

        // Extras from _intent are added after text, type, tappname and jsonPush, so they replace
        // those keys if present; id is added afterwards and therefore replaces any id coming from
        // _intent.
        Intent intent = new Intent(context, PushProcessorService.class);

        intent.putExtra("text", msg);
        intent.putExtra("type", type);
        intent.putExtra("tappname", tappName);
        intent.putExtra("jsonPush", gson.toJson(jsonPushModel));

        if (_intent != null)
        {
            intent.putExtras(_intent);
        }

        if (id != -1)
        {
            intent.putExtra("id", id);
        }

        // Setting group 1 covers type "1", any type containing "rss-Tapp", and tapp names
        // containing the listed number. If that setting has display off, no notification is shown
        // at all; if the setting is missing, the notification is silent and does not vibrate.
        if (type.equals("1") || type.contains("rss-Tapp") || (tappName != null && tappName.contains("91958")))
        {
            PushSetting setting = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext())
                    .getPushSetting(1);
            if (setting == null)
            {
                sound = false;
                vibration = false;
            }
            else if (setting.isDisplay())
            {
                sound = setting.isSound();
                vibration = setting.isVibration();
            }
            else
            {
                return;
            }
        }
        else if (tappName == null)
        {
            sound = false;
            vibration = false;
        }
        else if (tappName.contains("251441") || tappName.contains("58585"))
        {
            if (!LoginManager.Companion.getInstance().isLoggedIn())
            {
                return;
            }
            PushSetting setting = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext())
                    .getPushSetting(2);


            if (setting == null)
            {
                sound = false;
                vibration = false;
            }
            else if (setting.isDisplay())
            {
                sound = setting.isSound();
                if (setting.isVibration())
                {
                    vibration = true;
                }
                else
                {
                    vibration = false;
                }
            }
            else
            {
                return;
            }

        }
        else
        {
            sound = true;
            vibration = true;
        }
        // The chosen channel id is written to preferences, because the enabled check further down
        // reads it back from there.
        channel = "channel_id1";
        Preferences.setPreference(context, "SELECTED_CHANNEL_ID", channel);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //Add channels with two different priorities
            if (!isBeaconWithinReach)
            {
                NotificationChannel mychannel;
                mychannel = new NotificationChannel("channel_id1", "Main Channel", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationChannel mychannel2 = new NotificationChannel("channel_id2", "Low Channel", NotificationManager.IMPORTANCE_LOW);

                // Configure the notification channel.
                if (sound)
                {
                    if (vibration)
                    {
                        mychannel.enableVibration(true);
                        // Android reads this pattern as alternating off and on times in ms: wait
                        // 100, vibrate 200, pause 300, vibrate 400, pause 500.
                        mychannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                    }
                    notificationManager.createNotificationChannel(mychannel);
                }
                else
                {
                    if (vibration)
                    {
                        mychannel2.enableVibration(true);

                        mychannel2.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                    }
                    channel = "channel_id2";
                    Preferences.setPreference(context, "SELECTED_CHANNEL_ID", channel);

                    notificationManager.createNotificationChannel(mychannel2);
                }

            }
            else
            {
                // Beacon notifications use the beacon service's channel, and there isSound alone
                // decides whether it vibrates.
                NotificationChannel mychannel = new NotificationChannel(DetectBeaconService.Companion.getNotificationChannelId(), DetectBeaconService.Companion.getChannelName(),
                        NotificationManager.IMPORTANCE_DEFAULT);
                if (isSound)
                {
                    mychannel.enableVibration(true);
                    mychannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                }
                Preferences.setPreference(context, "SELECTED_CHANNEL_ID", DetectBeaconService.Companion.getNotificationChannelId());
                notificationManager.createNotificationChannel(mychannel);
            }

        }
        else
        {

            //For older Android versions
            if (isBeaconWithinReach)
            {
                // Below Android 8 only the stored id changes, since channels do not exist there;
                // otherwise the id stays "channel_id1" from above.
                Preferences.setPreference(context, "SELECTED_CHANNEL_ID", DetectBeaconService.Companion.getNotificationChannelId());
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannelManager manager = NotificationChannelManager.getInstance();

            NotificationManager    systemService  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reads back the id stored above, defaulting to channel_id1; on Android 8+ that
            // channel was registered just before this.
            NotificationChannel       notiChannel = systemService.getNotificationChannel(Preferences.getPreference(context, "SELECTED_CHANNEL_ID", "channel_id1"));

            // The manager's enabled state for the channel's group and id can suppress the
            // notification here.
            if (!manager.isNotificationChannelEnabled(notiChannel.getGroup(), notiChannel.getId()))
            {
                return;
            }
        }

        JsonPushTp1Model.JsonPushTp1Icon icon = null;
        String iconUrl = null;
        JsonPushTp1Model jsonPushTp1Model = jsonPushModel.getTp1();
        if (jsonPushTp1Model != null)
        {
            icon = jsonPushTp1Model.getImage();
        }

        if (icon != null)
        {
            iconUrl = icon.getUrl();
        }
        // getBitmapFromURL blocks the calling thread for the download, as do the location-icon
        // downloads below.
        if (iconUrl != null && iconUrl.length() > 0)
        {
            Bitmap image = getBitmapFromURL(iconUrl);
            if (image != null)
            {
                // Icon type 1 is cropped to a circle; type 0 is kept as it is.
                if (icon.getType() == 1)
                {
                    image = getCircularBitmap(image);
                }
                if (image != null)
                {
                    // The alert may have up to 59 characters for the picture layout, or 49 once
                    // location push data supplies a large icon.
                    int  maxCharacters    = 60;
                    Bitmap locationMapLargeIcon = null;


                    String strLocationId = jsonPushTp1Model.getLocationId();
                    if (strLocationId != null)
                    {
                        MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE()
                                .getMyChaynsPushData(Integer.parseInt(strLocationId));
                        if (pushData != null)
                        {
                            locationMapLargeIcon = getBitmapFromURL(pushData.getIconUrl());
                            maxCharacters = 50;
                        }
                    }

                    //if the icon is not circular and the alert is shorter than the max characters, show the full image
                    if (icon.getType() == 0 && (msg == null || msg.length() < maxCharacters))
                    {
                        NotificationCompat.Style style = new NotificationCompat.BigPictureStyle().bigPicture(image)
                                .bigLargeIcon(locationMapLargeIcon);


                        PushView.INSTANCE.notifyChaynsPush(context, notificationManager, jsonPushModel, msg, title, image, intent, style, jsonPushTp1Model, vibration,
                                sound, true, isSound, type, tappName, isSilent, isAppForeground);

                        return;
                    }

                    NotificationCompat.BigTextStyle bigTxtStyle;
                    // Below Android N an explicit big-text style carries the alert; on N and later
                    // the style is null and layout is left to PushView.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    {
                        bigTxtStyle = new NotificationCompat.BigTextStyle();
                        bigTxtStyle.bigText(msg);
                    }
                    else
                    {
                        bigTxtStyle = null;
                    }


                    PushView.INSTANCE.notifyChaynsPush(context, notificationManager, jsonPushModel, msg, title, image, intent, bigTxtStyle, jsonPushTp1Model, vibration, sound, false, isSound, type, tappName, isSilent, isAppForeground);
                    return;
                }
            }
            else
            {
                // Icon could not be loaded: use the location icon if there is one
                NotificationCompat.BigTextStyle bigTxtStyle = null;
                Bitmap largeIcon = null;

                // jsonPushTp1Model is non-null on this path, since the icon URL came from it.
                String strLocationId = jsonPushTp1Model.getLocationId();
                if (strLocationId != null)
                {
                    MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE()
                            .getMyChaynsPushData(Integer.parseInt(strLocationId));
                    if (pushData != null)
                    {
                        largeIcon = getBitmapFromURL(pushData.getIconUrl());
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        {
                            bigTxtStyle = new NotificationCompat.BigTextStyle();
                            bigTxtStyle.bigText(msg);
                        }
                    }
                }
                else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {
                    largeIcon = BitmapFactory.decodeResource(SlitteApp.Companion.getAppContext()
                            .getResources(), R.drawable.icon_96x96);
                }

                PushView.INSTANCE.notifyChaynsPush(context, notificationManager, jsonPushModel, msg, title, largeIcon, intent, bigTxtStyle, jsonPushTp1Model, vibration, sound, false, isSound, type, tappName, isSilent, isAppForeground);
                return;
            }
        }

        // Reached when the push has no icon URL; only a location icon or, below Android N, the app
        // icon can supply a large image.
        NotificationCompat.Style style = null;

        Bitmap largeIcon = null;

        // The tp1 location id takes precedence; the locationId parameter is used only when there
        // is no tp1 model and it is positive, e.g. 42 becomes "42".
        String strLocationId = null;
        if (jsonPushTp1Model != null)
        {
            strLocationId = jsonPushTp1Model.getLocationId();
        }
        else if (locationId > 0)
        {
            strLocationId = "" + locationId;
        }
        if (strLocationId != null)
        {
            MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE()
                    .getMyChaynsPushData(Integer.parseInt(strLocationId));

            if (pushData != null)
            {
                int iVersion = android.os.Build.VERSION.SDK_INT;

                largeIcon = getBitmapFromURL(pushData.getIconUrl());
                if (iVersion < Build.VERSION_CODES.N)
                {
                    NotificationCompat.BigTextStyle bigTxtStyle = new NotificationCompat.BigTextStyle();
                    bigTxtStyle.bigText(msg);
                    style = bigTxtStyle;
                }


            }
            else
            {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {
                    NotificationCompat.BigTextStyle bigTxtStyle = new NotificationCompat.BigTextStyle();
                    bigTxtStyle.bigText(msg);
                    style = bigTxtStyle;
                }
            }

        }
        else
        {
            // Without a location, only devices below Android N get the bundled app icon and a
            // big-text style; newer ones get neither.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                largeIcon = BitmapFactory.decodeResource(SlitteApp.Companion.getAppContext()
                        .getResources(), R.drawable.icon_96x96);

                NotificationCompat.BigTextStyle bigTxtStyle = new NotificationCompat.BigTextStyle();
                bigTxtStyle.bigText(msg);
                style = bigTxtStyle;
            }
        }


        PushView.INSTANCE.notifyChaynsPush(context, notificationManager, jsonPushModel, msg, title, largeIcon, intent, style, jsonPushTp1Model, vibration, sound, false, isSound, type, tappName, isSilent, isAppForeground);
    }

    /**
     * Remove local push for a given notification id.
     */
    public static void removePushById(Context context, int id)
    {
        // A missing system service leaves the call without effect; cancelling an id that is not
        // showing also does nothing.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
        {
            return;
        }
        manager.cancel(id);
    }

    /**
     * Get bitmap for a given URL.
     */
    public static Bitmap getBitmapFromURL(String src)
    {
        // Blocks the calling thread for the whole download. Returns null on any IOException,
        // including a malformed URL, and BitmapFactory also returns null for data it cannot
        // decode. The connection is disconnected in finally on every path.
        HttpURLConnection connection = null;
        try
        {
            URL           url           = new URL(src);
            connection    = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream())
            {
                return BitmapFactory.decodeStream(input);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Make a bitmap circular.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap)
    {
        // The output is a square whose side is the shorter side of the input. Example: 120x80
        // gives an 80x80 output with r = 40; the source is drawn unscaled at the same coordinates,
        // so only its top-left 80x80 part shows, masked to the circle.
        int   minWidihtHeight   = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output           = Bitmap.createBitmap(minWidihtHeight, minWidihtHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas           = new Canvas(output);
        Paint  paint            = new Paint();
        Rect   rect             = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Integer division happens before the float conversion, so an odd side such as 81 gives r
        // = 40.
        float  r                = minWidihtHeight / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(r, r, r, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn; outside it the
        // transparent background from drawARGB remains.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * The parentheses are escaped because replaceAll takes a regular expression; a literal "(y)"
     * or "(n)" anywhere in the text is replaced, e.g. "ok (y)" becomes "ok " followed by the
     * symbol. The text must not be null, which showEmailNotification ensures with its empty-string
     * fallback.
     */
    String encodeThumbSymbols(String text)
    {
        text = text.replaceAll("\\(y\\)", "\uD83D\uDC4D"); // thumbs up
        text = text.replaceAll("\\(n\\)", "\uD83D\uDC4E"); // thumbs down
        return text;
    }
}
