/*
 * Handles intents fired from push notifications: taps, action buttons, direct replies and email
 * quick actions. Email actions (mark as read, move to trash, agree) are sent as asynchronous
 * OkHttp requests. Their callbacks either remove the push on success or show a toast on failure.
 * Other intents may carry a JSON push, which is parsed into a site bundle, recorded as a grouped
 * push event and then dispatched on the actionType extra. Depending on that value the service
 * opens the splash screen, POSTs to the button's URL in the background, or does both. The
 * emailBundle field is filled by an open-email intent and used once by the next
 * startSplashScreenActivity call. The finally block forwards beacon content on every path.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.c2dm.ClearNotificationCounterBroadcastReceiver;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushCategoryButton;
import com.Renrivo.android.chayns.calls.data.push.JsonPushAModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushAPSModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.Beacon.BeaconPushActionReceiver;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.NetworkHelper;
import com.google.gson.Gson;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;
import com.renrivo.loggerInterface.LogstashData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PushProcessorService extends IntentService {

    private static final String TAG = PushProcessorService.class.getCanonicalName();

    /**
     * One Toast is reused for all failure messages, so a new error replaces the one already
     * showing. It is created lazily on the main thread.
     */
    private Toast toast;
    /**
     * Set by an open-email intent and cleared once passed to the splash screen, so it reaches only
     * one launch.
     */
    private Bundle emailBundle;

    public PushProcessorService() {
        super("PushProcessorService");
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreage");
        super.onCreate();
        // The standard close-system-dialogs broadcast asks the system to collapse the notification
        // shade, so the activity this service opens is not hidden behind it.
        Intent it = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        getApplicationContext().sendBroadcast(it);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            // An open-email intent does not return here. It falls through to the default path at
            // the end, where startSplashScreenActivity attaches emailBundle.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("INTENT_ACTION_OPEN_EMAIL")) {
                String emailId = intent.getStringExtra("NOTIFICATION_EMAIL_ID");
                String serverSiteId = intent.getStringExtra("NOTIFICATION_SERVER_SITEID");
                String folderId = intent.getStringExtra("NOTIFICATION_FOLDER_ID");
                emailBundle = new Bundle();
                emailBundle.putString("NOTIFICATION_EMAIL_ID", emailId);
                emailBundle.putString("NOTIFICATION_SERVER_SITEID", serverSiteId);
                emailBundle.putString("NOTIFICATION_FOLDER_ID", folderId);
            }

            // Email button actions return early, skip all push parsing and never open an activity;
            // the finally block still runs.
            if (intent != null && intent.getAction() != null && (intent.getAction().equals("INTENT_ACTION_EMAIL_MARK_AS_READ") || intent.getAction().equals("INTENT_ACTION_EMAIL_DELETE") || intent.getAction().equals("INTENT_ACTION_EMAIL_AGREE"))) {
                String emailId = intent.getStringExtra("NOTIFICATION_EMAIL_ID");
                String serverId = intent.getStringExtra("NOTIFICATION_SERVER_SITEID");
                String subject = intent.getStringExtra("INTENT_ACTION_SUBJECT");
                int pushId = intent.getIntExtra("NOTIFICATION_ID", -1);
                // The server base URL is looked up by the site id in the intent; with no known
                // server the action is dropped after logging.
                String server = SlitteApp.Companion.getDefaultDavidServerUrls(serverId);

                if (server == null) {
                    Log.e(TAG, "Email mark as read event, server is null", new LogData().add("serverSiteId", serverId));
                    return;
                }

                if (intent.getAction().equals("INTENT_ACTION_EMAIL_MARK_AS_READ")) {

                    if (emailId != null) {
                        String baseUrl = server + "v1.0/me/Mails/" + emailId;
                        markEmailAsRead(baseUrl, pushId, subject);
                    } else {
                        Log.w(TAG, "Email mark as read event, but emailId is null");
                    }
                } else if (intent.getAction().equals("INTENT_ACTION_EMAIL_DELETE")) {
                    //move to trash
                    String baseUrl = server + "v1.0/" + LoginManager.Companion.getInstance().getPersonID() + "/" + "Mails/" + emailId + "/Move";
                    // The URL is the server base followed by "v1.0/", the person id, "/Mails/",
                    // the email id and "/Move". The request body names the trash folder as the
                    // destination.
                    deleteMail(baseUrl, pushId, subject);
                } else if (intent.getAction().equals("INTENT_ACTION_EMAIL_AGREE")) {
                    String baseUrl = server + "v1.0/" + LoginManager.Companion.getInstance().getPersonID() + "/" + "Comments/Mail/" + emailId;
                    agreeMail(baseUrl, pushId, subject);
                }

                return;
            }

            JsonPushKeyModel jsonPush = null;
            JsonPushTp1Model tp1 = null;
            JsonPushCategory jsonPushCategory = null;
            PushCategory category = null;
            Bundle chaynsSite = null;

            // From here on the intent is used without null checks, so it must be non-null.
            if (intent.hasExtra("jsonPush")) {
                jsonPush = new Gson().fromJson(intent.getStringExtra("jsonPush"), JsonPushKeyModel.class);
                tp1 = jsonPush.getTp1();
                JsonPushAPSModel aps = jsonPush.getAps();

                String pushAction = jsonPush.getT();
                if (pushAction != null) {
                    // The push type and external URL are copied into the intent so they reach the
                    // splash screen through intent.getExtras().
                    intent.putExtra("INTENT_EXTRA_PUSH_ACTION", pushAction);
                }

                JsonPushAModel[] buttons = null;
                if (tp1 != null) {
                    buttons = tp1.getActions();
                    intent.putExtra("INTENT_EXTRA_URL_EXTERN", tp1.getUrl());
                }

                String categoryId = null;
                if (aps != null) {
                    categoryId = aps.getCategory();
                }

                // Categories are looked up only for pushes that have both action buttons and an
                // aps category. Otherwise category and jsonPushCategory stay null.
                if (buttons != null && !TextUtils.isEmpty(categoryId)) {
                    category = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getPushCategory(categoryId);
                    jsonPushCategory = SettingsManager.getINSTANCE(SlitteApp.Companion.getAppContext()).getJsonPushCategory(categoryId);

                }

                if (tp1 != null) {
                    if (tp1.getLocationId() != null || tp1.getSiteId() != null) {
                        String tp1LocationId = tp1.getLocationId();
                        String siteId = tp1.getSiteId();
                        String tp1TappId = tp1.getTappId();
                        String tp1Url = tp1.getUrl();

                        MyChaynsPushData mySites = null;

                        // A site id takes precedence over a location id. The location id is parsed
                        // as an int, so a non-numeric value throws NumberFormatException out of
                        // this method.
                        if (tp1.getSiteId() != null) {
                            mySites = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                        } else {
                            mySites = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(Integer.parseInt(tp1LocationId));
                        }
                        // chaynsSite gets this bundle even when no site data is found. In that
                        // case the splash screen receives only the animation and flag entries.
                        Bundle chaynsPush = new Bundle();
                        chaynsSite = chaynsPush;
                        chaynsPush.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
                        chaynsPush.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
                        chaynsPush.putString("TAPP_ID_URL", null);
                        chaynsPush.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
                        chaynsPush.putString("TAPP_ADDITIONAL_PARAM", null);
                        if (mySites != null) {
                            if (mySites.getSiteId() != null) {
                                String url = tp1Url;
                                // An explicit tp1 URL wins. Otherwise the URL is built from the
                                // site id, with "/tapp/index/" plus the tapp id appended when a
                                // tapp id is present.
                                if (url == null) {
                                    url = "https://chayns.net/" + mySites.getSiteId();
                                    if (tp1TappId != null) {
                                        url += "/tapp/index/" + tp1TappId;
                                    }
                                }
                                chaynsPush.putString("INTENT_EXTRA_URL_EXTERN", url);

                                String siteName = mySites.getName();
                                if (siteName != null) {
                                    chaynsPush.putString("INTENT_EXTRA_TITLE", siteName);
                                }
                                String siteColor = mySites.getColor();
                                String color = null;
                                if (siteColor != null) {
                                    // A color such as "ff0000" becomes "#ff0000"; a value that
                                    // already contains '#' anywhere is kept unchanged.
                                    if (!siteColor.contains("#")) {
                                        color = "#" + siteColor;
                                    } else {
                                        color = siteColor;
                                    }
                                    chaynsPush.putString("INTENT_MAIN_COLOR", color);
                                }
                                int colorMode = mySites.getColorMode();
                                // A color mode is passed on only when positive, and as a string.
                                if (colorMode > 0) {
                                    chaynsPush.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
                                }
                                chaynsPush.putString("INTENT_SITEID", mySites.getSiteId());
                                chaynsPush.putBoolean("INTENT_LOGIN", true);
                                chaynsPush.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
                                String iconUrl = mySites.getIconUrl();
                                if (iconUrl == null) {
                                    // With no icon URL the icon entry is present but null; when a
                                    // download fails the entry is left out entirely.
                                    chaynsSite.putByteArray("icon", null);
                                } else {
                                    try {
                                        // The icon is downloaded synchronously on the
                                        // IntentService worker thread. try-with-resources closes
                                        // the stream, which readBytes does not close itself.
                                        URL url2 = new URL(iconUrl);
                                        try (InputStream iconStream = (InputStream) url2.getContent()) {
                                            chaynsSite.putByteArray("icon", readBytes(iconStream));
                                        }
                                    } catch (Exception e) {
                                        Log.w(TAG, e, "Failed to read push icon stream");
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Text typed into a notification's direct-reply field, or null when the notification
            // was not answered inline.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            String directInput = null;
            if (remoteInput != null && !remoteInput.isEmpty()) {
                directInput = remoteInput.getString("DIRECT_REPLY_KEY");
            }


            // The value -1 means the extra is absent. Only a positive actionType enters the button
            // branch below.
            int buttonId = -1;
            int actionType = -1;
            if (intent.hasExtra("buttonId")) {
                buttonId = intent.getIntExtra("buttonId", -1);
            }
            if (intent.hasExtra("actionType")) {
                actionType = intent.getIntExtra("actionType", -1);
            }

            JsonPushEventModel pushEventModel = null;
            // An event model is built only for pushes with a tapp id. Without one, postModel below
            // is null and Gson serializes it as the JSON literal null.
            if (tp1 != null && !TextUtils.isEmpty(tp1.getTappId())) {
                pushEventModel = new JsonPushEventModel();
                pushEventModel.setPush(jsonPush);
                pushEventModel.setCategory(jsonPushCategory);
                pushEventModel.setActionId(buttonId);
                pushEventModel.setValue(directInput);
                C2DMMessageManager.getInstance().addGroupedPushMessage(pushEventModel, tp1.getTappId());
            }

            if (tp1 != null && actionType > 0) {

                // Action type 1 resets the notification counter and opens the app with the push
                // data.
                if (actionType == 1) {
                    C2DMMessageManager.getInstance().clearNotificationCounter();
                    startSplashScreenActivity(intent.getExtras(), chaynsSite);
                    return;
                } else if (actionType == 2) {

                    // Action type 2 is a background action: it POSTs to the clicked button's URL
                    // and dismisses the notification without opening the app.
                    String buttonUrl = getPostUrl(jsonPush, buttonId);
                    if (!TextUtils.isEmpty(buttonUrl)) {

                        JsonPushEventModel postModel = pushEventModel;

                        // The lambda ignores its subscriber and runs the blocking POST on the
                        // RxJava io scheduler. It is fire-and-forget, so the result and any error
                        // are not observed here.
                        Observable.create((Observable.OnSubscribe<Object>) subscriber ->
                                NetworkHelper.POST(buttonUrl, new Gson().toJson(postModel), getApplicationContext())).subscribeOn(Schedulers.io()).subscribe();
                    }

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                    // The notification is cancelled by the push id from the JSON, which is the
                    // same id used in the actionType 3 branch.
                    notificationManager.cancel(jsonPush.getPushId());

                    //remove group notification
                    if (C2DMMessageManager.getInstance().getNotificationCounter() <= 1) {
                        notificationManager.cancel(6515);
                    }

                    C2DMMessageManager.getInstance().removeNotificationCounter();

                    return;
                } else if (actionType == 3) {


                    // For action type 3, the clicked button's active mode decides whether the app
                    // is opened and the counter reset. The default is true when there is no
                    // category or no button with that id matches.
                    boolean notificationCancelEnabled = true;
                    if (category != null) {
                        for (PushCategoryButton clickedButton : category.getButtons()) {
                            if (clickedButton.getId() == buttonId) {
                                notificationCancelEnabled = clickedButton.isActiveMode();
                                break;
                            }
                        }
                    }

                    if (notificationCancelEnabled) {
                        C2DMMessageManager.getInstance().clearNotificationCounter();
                    }

                    String buttonUrl = getPostUrl(jsonPush, buttonId);
                    if (!TextUtils.isEmpty(buttonUrl)) {

                        // The notification is dismissed here only when a reply was typed; a plain
                        // button press leaves it in place.
                        if (!TextUtils.isEmpty(directInput)) {
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                            notificationManager.cancel(jsonPush.getPushId());

                            //remove group notification
                            if (C2DMMessageManager.getInstance().getNotificationCounter() <= 1) {
                                notificationManager.cancel(6515);
                            }

                            C2DMMessageManager.getInstance().removeNotificationCounter();
                        }

                        JsonPushEventModel postModel = pushEventModel;

                        Observable.create((Observable.OnSubscribe<Object>) subscriber ->
                                NetworkHelper.POST(buttonUrl, new Gson().toJson(postModel), getApplicationContext())).subscribeOn(Schedulers.io()).subscribe();
                    }

                    if (notificationCancelEnabled) {
                        C2DMMessageManager.getInstance().clearNotificationCounter();
                        if (!TextUtils.isEmpty(directInput)) {
                            // The reply is put back into the intent so the splash screen receives
                            // it through the extras.
                            intent.putExtra("DIRECT_REPLY_KEY", directInput);
                        }
                        startSplashScreenActivity(intent.getExtras(), chaynsSite);
                    }
                }

                // Any other positive actionType ends here without opening the app.
                return;
            }


            // The default path covers plain notification taps and open-email intents.
            C2DMMessageManager.getInstance().clearNotificationCounter();
            startSplashScreenActivity(intent.getExtras(), chaynsSite);
        } finally {
            // Beacon push content is forwarded on every path through the method, including the
            // early returns and any exception.
            if (intent != null && intent.hasExtra("beacon_actionContent")) {
                BeaconPushActionReceiver.getInstance().onReceive(intent);
            }
        }
    }

    /**
     * Returns the URL of the first tp1 action whose button id equals buttonId. It returns null
     * when the push, tp1, its actions or a matching action is missing.
     */
    private String getPostUrl(JsonPushKeyModel pushModel, int buttonId) {

        if (pushModel == null) {
            return null;
        }

        if (pushModel.getTp1() == null) {
            return null;
        }

        if (pushModel.getTp1().getActions() == null) {
            return null;
        }

        for (JsonPushAModel action : pushModel.getTp1().getActions()) {
            if (action.getButtonId() == buttonId) {
                return action.getUrl();
            }
        }

        return null;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes; the stream is left
     * open for the caller.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * The push extras are copied first. emailBundle takes precedence over chaynsSite and is
     * cleared after use, so a later push does not reopen the same email.
     */
    private void startSplashScreenActivity(Bundle data, Bundle chaynsSite) {
        Intent splashIntent = new Intent(getApplicationContext(), SlitteSplashScreenActivity.class);
        splashIntent.putExtras(data);

        if (emailBundle != null) {
            splashIntent.putExtra("emailBundle", emailBundle);
            emailBundle = null;
        } else if (chaynsSite != null) {
            splashIntent.putExtra("chaynsSite", chaynsSite);
        }

        splashIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION");
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(splashIntent);

    }

    /**
     * Sends a PATCH with isRead set to true and the user's bearer token. The call is enqueued, so
     * onHandleIntent returns before the result arrives, and the callbacks run on an OkHttp thread.
     */
    private void markEmailAsRead(String url, int pushId, String subject) {

        OkHttpClient client = new OkHttpClient();
        String json = "{\n" +
                "    \"isRead\": true\n" +
                "}";
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                .url(url)
                .head()
                .patch(body)
                .build();

        String errorInfo = getApplicationContext().getResources().getString(R.string.push_notification_action_mark_as_read_failed);
        // The subject is wrapped in bold HTML tags because finishButtonAction renders the message
        // with Html.fromHtml.
        errorInfo = errorInfo.replace("##SUBJECT##", "<b>" + subject + "</b>");

        String finalErrorInfo = errorInfo;

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, e, "MarkEmailAsRead., onFailure");
                finishButtonAction(pushId, false, finalErrorInfo);
            }

            @Override
            public void onResponse(Call call, Response response) {

                LogstashData logData = new LogstashData().add("code", response.code());
                response.close();

                // Any status of 300 or above counts as failure and shows the error toast; only
                // status codes below 300 remove the push.
                if (response.code() >= 300) {
                    Log.e(TAG, "MarkEmailAsRead, response failed", logData);
                    finishButtonAction(pushId, false, finalErrorInfo);
                    return;
                }

                finishButtonAction(pushId, true, null);
            }
        });

    }


    /**
     * Moves the email to the trash by POSTing a destinationId to the Move endpoint. It uses the
     * same asynchronous success and failure handling as markEmailAsRead.
     */
    private void deleteMail(String url, int pushId, String subject) {

        OkHttpClient client = new OkHttpClient();
        String destinationId = "trashbin";

        String json = "{\n" +
                "    \"destinationId\": \"" + destinationId + "\"\n" +
                "}";


        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));

        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                .url(url)
                .head()
                .post(body)
                .build();

        String errorInfo = getApplicationContext().getResources().getString(R.string.push_notification_action_delete_failed);
        errorInfo = errorInfo.replace("##SUBJECT##", "<b>" + subject + "</b>");

        String finalErrorInfo = errorInfo;

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, e, "DeleteMail., onFailure");
                finishButtonAction(pushId, false, finalErrorInfo);
            }

            @Override
            public void onResponse(Call call, Response response) {

                LogstashData logData = new LogstashData().add("code", response.code());
                response.close();

                if (response.code() >= 300) {
                    Log.e(TAG, "DeleteMail, response failed", logData);
                    finishButtonAction(pushId, false, finalErrorInfo);
                    return;
                }

                finishButtonAction(pushId, true, null);
            }
        });
    }


    /**
     * Posts an "agree" comment on the email whose message text is the localized agree string. The
     * outcome is reported through finishButtonAction like the other email actions.
     */
    private void agreeMail(String url, int pushId, String subject) {

        OkHttpClient client = new OkHttpClient();

        String agreeStr = getApplicationContext().getResources().getString(R.string.push_notification_action_agree);

        String errorInfo = getApplicationContext().getResources().getString(R.string.push_notification_action_agree_failed);
        errorInfo = errorInfo.replace("##SUBJECT##", "<b>" + subject + "</b>");

        String json = "{\n" +
                "    \"message\": \"" + agreeStr + "\",\n" +
                "    \"commentType\": \"agree\"\n" +
                "}";

        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                .url(url)
                .head()
                .post(body)
                .build();

        String finalErrorInfo = errorInfo;

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, e, "AgreeMail., onFailure");
                finishButtonAction(pushId, false, finalErrorInfo);
            }

            @Override
            public void onResponse(Call call, Response response) {

                LogstashData logData = new LogstashData().add("code", response.code());
                response.close();

                if (response.code() >= 300) {
                    Log.e(TAG, "AgreeMail, response failed", logData);
                    finishButtonAction(pushId, false, finalErrorInfo);
                    return;
                }

                finishButtonAction(pushId, true, null);
            }
        });

    }

    /**
     * On failure the toast is shown through a main-looper Handler, because this is called from
     * OkHttp background threads. On success the stored push is removed and
     * ClearNotificationCounterBroadcastReceiver is sent the notification id.
     */
    private void finishButtonAction(int pushId, boolean isSuccess, String message) {
        if (!isSuccess) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
                }

                toast.setDuration(Toast.LENGTH_LONG);
                toast.setText(Html.fromHtml(message));
                // Cancelling before show makes the updated text appear at once, even if the same
                // toast is still on screen.
                toast.cancel();
                toast.show();

            });
        } else {
            ChaynsFirebaseMessagingService.removePushById(getApplicationContext(), pushId);
            Intent pushBroadcastIntent = new Intent(getApplicationContext(), ClearNotificationCounterBroadcastReceiver.class);
            pushBroadcastIntent.putExtra("INTENT_EXTRA_NOTIFICATION_ID", pushId);
            sendBroadcast(pushBroadcastIntent);
        }
    }
}
