/*
 * Builds the developer settings screen as a PreferenceFragment. The screen holds a developer
 * category with WebView-debugging and live-URL switches, added only when SlitteApp allows WebView
 * debugging, plus an entry that resets the app. Confirming the reset wipes the database, app
 * files, many stored preferences and cached singletons, logs the user out and requests fresh data.
 * Half a second later it relaunches the splash screen and kills the process. Lifecycle hooks keep
 * two event-bus registrations paired between onResume and onPause, clear the activity title while
 * the fragment is shown and restore it in onDestroy, and pass activity results to a Facebook
 * CallbackManager.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBGeneralManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.data.AdDataHolder;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;
import com.facebook.CallbackManager;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.util.concurrent.atomic.AtomicInteger;

public class SlitteAdvancedPreferenceFragment extends PreferenceFragment {
    /**
     * Tag for every log call in this class, taken from the fully qualified class name.
     */
    private static final String TAG = SlitteAdvancedPreferenceFragment.class.getName();

    /*******************************  private members  *********************************************/
    private CustomPreference m_prefLogin = null;
    private CustomCheckBoxPreference m_prefPush = null;
    private CustomCheckBoxPreference m_cbpAppStartAudio = null;
    /**
     * Counter that ResetClickCount.run sets back to zero.
     */
    private int m_iBuildVersionClickCount = 0;
    private ResetClickCount m_resetTask = null;
    /**
     * Bound to the activity's main looper in onCreate, so anything posted to it runs on the UI
     * thread.
     */
    private Handler m_handler = null;
    private AtomicInteger m_aiCopyRightClickCount = null;

    /**
     * Created in onCreate and exposed through getCallbackManager so login code can register
     * callbacks on it; onActivityResult feeds every result into it.
     */
    private CallbackManager m_callbackManager = null;

    /**
     * Looked up in onCreateView and tinted there with the ColorManager wait-cursor colour.
     */
    private ProgressBar m_progressBar = null;
    /**
     * Cached in onCreateView, where it supplies the theme for the action-bar size lookup.
     */
    private Activity m_activity = null;

    /**
     * Holds the activity title captured in onResume so onDestroy can put it back; it stays empty
     * until onResume has run.
     */
    private CharSequence oldTitle = "";

    public enum Pref {
        UserLogout,
        DBReset,
        PlaceIdChanged
    }

    /*******************************  public methods  **********************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, so onActivityResult always has a manager to forward to.
        m_callbackManager = CallbackManager.Factory.create();

        m_aiCopyRightClickCount = new AtomicInteger(1);
        // getActivity() must be non-null here, which holds because onCreate runs after the
        // fragment is attached.
        m_handler = new Handler(getActivity().getMainLooper());
    }

    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list;
        TypedValue typedValue;
        int shift = 0;

        // A custom layout replaces the default PreferenceFragment view; it must contain a ListView
        // with android.R.id.list, because the framework binds the preference screen to it and
        // onActivityCreated dereferences it without a null check.
        View v = inflater.inflate(R.layout.activity_preference_pg, container, false);

        m_progressBar = v.findViewById(R.id.pbSlitteActivity);

        // SRC_ATOP recolours only the spinner's drawn pixels with the wait-cursor colour and
        // leaves the transparent background alone.
        m_progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(),
                                                                PorterDuff.Mode.SRC_ATOP);

        m_activity = getActivity();

        // Below Marshmallow: pad the list for the actionbar and the statusbar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            typedValue = new TypedValue();
            // Worked example: a 24 px status bar plus a 56 dp action bar at density 2.0 gives 24 +
            // 112 = 136 px of top padding.
            shift = SlitteApp.Companion.getStatusBarHeight();
            // resolveAttribute returns false when the theme lacks actionBarSize; the padding is
            // then only the status-bar height.
            if (m_activity.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                                                       typedValue,
                                                       true)) {
                // complexToDimensionPixelSize turns the packed dimension into whole pixels for the
                // current display metrics.
                shift += TypedValue.complexToDimensionPixelSize(typedValue.data,
                                                                getResources().getDisplayMetrics());
            }

            list = v.findViewById(android.R.id.list);
            // The null check lets a layout without the list still inflate; the padding is then
            // skipped.
            if (list != null) {
                list.setPadding(0, shift, 0, 0);
            }
        }
        // The hierarchy is rebuilt each time the view is created, so switch states come from
        // stored preferences and not from earlier instances.
        setPreferenceScreen(createPreferenceHierarchy());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ListView lv;

        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        lv = (ListView) getView().findViewById(android.R.id.list);
        // A null divider removes the separator lines between preference rows.
        lv.setDivider(null);
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();

        // Any exception from unregistering is printed and swallowed, so onPause always finishes
        // after super.onPause().
        try {
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onREsume");
        super.onResume();

        // Registering here and unregistering in onPause means events reach this fragment only
        // while it is resumed.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);

        // The title is read before it is cleared, and this runs on every resume, so oldTitle
        // always holds whatever the title was at the latest resume.
        oldTitle = getActivity().getTitle();
        getActivity().setTitle("");
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
        // The activity is still attached during onDestroy, so getActivity() can restore the saved
        // title here.
        getActivity().setTitle(oldTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG,
              "onActivityResult",
              new LogData().add("requestCode", requestCode).add("resultCode", resultCode));
        // Without this forwarding, results from the Facebook login activity would never reach
        // callbacks registered on m_callbackManager.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Log.v(TAG, "onSaceInstanceState");
        super.onSaveInstanceState(state);
    }

    /*******************************  private methods  *********************************************/

    private PreferenceScreen createPreferenceHierarchy() {
        Log.v(TAG, "createPreferenceHierachy");
        PreferenceScreen root;
        CustomCheckBoxPreference prefSaveCrashReports;
        CustomCheckBoxPreference prefSendAnalytics;
        CustomCheckBoxPreference fixError;

        // Empty root screen; the developer category and its entries are attached under it.
        root = getPreferenceManager().createPreferenceScreen(getActivity());

        CustomPreferenceCategory devPref = new CustomPreferenceCategory(getActivity(),
                                                                        false,
                                                                        false,
                                                                        true);
        devPref.setTitle(getString(R.string.STR_SETTINGS_DEVLOPER_OPTIONS));
        root.addPreference(devPref);


        // Both developer switches exist only when this check passes; otherwise the category holds
        // just the reset entry.
        if (SlitteApp.Companion.canWebViewDebugging()) {
            CustomCheckBoxPreference webViewDebugging = new CustomCheckBoxPreference(getActivity());
            webViewDebugging.setTitle(SlitteApp.Companion.getAppContext()
                                                         .getString(R.string.webview_debugging));
            webViewDebugging.setKey("PREF_WEBVIEW_DEBUGGING");
            devPref.addPreference(webViewDebugging);
            // By the time a CheckBoxPreference click listener runs, the box has already toggled,
            // so isChecked() is the new state applied to every WebView in the process.
            webViewDebugging.setOnPreferenceClickListener((Preference preference) -> {
                WebView.setWebContentsDebuggingEnabled(webViewDebugging.isChecked());
                // Returning false leaves the click unconsumed, so the framework's normal click
                // handling still runs.
                return false;
            });


            CustomCheckBoxPreference devMode = new CustomCheckBoxPreference(getActivity());
            // With no stored value the switch starts checked, because true is passed as the
            // default.
            devMode.setChecked(Preferences.getPreference(SlitteApp.Companion.getAppContext(),
                                                         "CHAYNS_CODE_LIVE_URL",
                                                         true));
            devMode.setTitle(SlitteApp.Companion.getAppContext()
                                                .getString(R.string.chayns_code_live_url));
            devMode.setSummary(SlitteApp.Companion.getAppContext()
                                                  .getString(R.string.chayns_code_live_url_summary));
            // Uses the same key the initial state was read from, so the switch reads and writes
            // the same stored entry.
            devMode.setKey("CHAYNS_CODE_LIVE_URL");
            devPref.addPreference(devMode);
        }


        prefSaveCrashReports = new CustomCheckBoxPreference(getActivity(), false, false, true);
        prefSaveCrashReports.setTitle(SlitteApp.Companion.getAppContext()
                                                         .getString(R.string.title_enable_sending_crashlogs));
        prefSaveCrashReports.setSummary(SlitteApp.Companion.getAppContext()
                                                           .getString(R.string.summery_enable_sending_crashlogs));
        prefSaveCrashReports.setKey("PREF_ENABLE_SENDING_CRASHREPORTS");

        prefSendAnalytics = new CustomCheckBoxPreference(getActivity(), false, false, true);
        prefSendAnalytics.setTitle(SlitteApp.Companion.getAppContext()
                                                      .getString(R.string.title_enable_sending_analytics));
        prefSendAnalytics.setSummary(SlitteApp.Companion.getAppContext()
                                                        .getString(R.string.summery_enable_sending_analytics));
        prefSendAnalytics.setKey("PREF_ENABLE_SENDING_ANALYTICS");

        //----- Fehler Beheben -----------------------------------------
        fixError = new CustomCheckBoxPreference(getActivity(), true, true);
        fixError.setTitle(R.string.STR_SETTINGS_fix_error);
        fixError.setSummary(R.string.STR_SETTINGS_fix_error_summary);
        // The click only opens a confirmation dialog; nothing is deleted unless the positive
        // button is pressed.
        fixError.setOnPreferenceClickListener((Preference preference) -> {
            ChaynsAlertDialog dialog = new ChaynsAlertDialog(getActivity());
            // One branch sets fixed button colours, white text on a single parsed colour; the
            // other takes the styling from ColorManager.
            if (SlitteApp.Companion.isChaynsApp()) {
                dialog.setNegativeBackgroundColor(Color.parseColor("#0d61b5"));
                dialog.setPositiveBackgroundColor(Color.parseColor("#0d61b5"));
                dialog.setNegativeTextColor(Color.WHITE);
                dialog.setPositiveTextColor(Color.WHITE);
            } else {
                dialog.setColorManager(ColorManager.getINSTANCE());
            }
            dialog.setMessage(SlitteApp.Companion.getAppContext().getString(R.string.sure_to_delete_all));
            // Empty handler: choosing No does nothing further.
            dialog.setNegativeButton(SlitteApp.Companion.getAppContext().getString(R.string.no), (View view) -> {

            });
            dialog.setPositiveButton(SlitteApp.Companion.getAppContext().getString(R.string.yes), (view) -> {
                // Order matters: local data is wiped first, then the user is logged out, and the
                // restart is scheduled last.
                databaseAndConfigReset();

                LoginManager.Companion.getInstance().logout(false, "Reset app data");
                // The 500 ms delay on the main looper lets the logout and the service requests
                // start before the process is torn down.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Intent intentLogin = new Intent(getActivity(), SlitteSplashScreenActivity.class);
                    // NEW_TASK together with CLEAR_TASK launches the splash screen as the root of
                    // a fresh task and removes every activity above it.
                    intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                         Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentLogin);
                    getActivity().finish();
                    // Killing the process drops every in-memory singleton and static field, so the
                    // relaunched app rebuilds its state from the emptied storage.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }, 500);
            });
            dialog.show();
            // Returning true marks the click as handled.
            return true;
        });
        devPref.addPreference(fixError);

        return root;
    }

    /**
     * Resets the app to a first-start state: it stops transfers, deletes storage, clears
     * preferences and singletons, ends login sessions and then asks SlitteDataService for
     * settings, tabs and suffixes again.
     */
    private void databaseAndConfigReset() {
        Context context = SlitteApp.Companion.getAppContext();

        Log.v(TAG, "Reset database and config");
        // Posted first so that running data transfers are told to stop before the database they
        // write to is deleted.
        EventBus.getInstance()
                .post(new OnStopDataTransferEvent());
        //Datenbank
        DBGeneralManager.getInstance()
                        .deleteDatabase();

        //Ressourcen (Bilder & Icons löschen)
        FileManager.deleteDirectory(FileManager.getAppPath(context));

        //preferences löschen (für Einstellungen + Login)
        Preferences.removePreference(context, "first_start");
        // Each call removes one stored key, covering timestamps, start counters, cached settings,
        // tapp selections and notification state, so the next launch behaves like a first start.
        Preferences.removePreference(context, "PREFERENCES_FIRST_TICKER_LOAD");
        Preferences.removePreference(context, "PREFERENCES_LAST_CHECKIN_TIMESTAMP");
        Preferences.removePreference(context, "PREF_APP_START_SOUND_ENABLED");
        Preferences.removePreference(context, "PREF_APP_START_COUNT");
        Preferences.removePreference(context, "PREF_NEW_APP_START_COUNT");
        Preferences.removePreference(context, "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW");
        Preferences.removePreference(context, "PREF_ACCOUNT_TAPP_WAS_VISIBLE");
        Preferences.removePreference(context, "PREF_SETTINGS");
        Preferences.removePreference(context, "PREF_BEACON_TIMESTAMP");
        Preferences.removePreference(context, SubTappManager.PREF_SUB_TAPPS);
        Preferences.removePreference(context, "PREF_APP_CACHE");
        Preferences.removePreference(context, "PREF_SETTINGS_DEVICE");
        Preferences.removePreference(context, "PREF_SETTINGS_LOCATION");
        Preferences.removePreference(context, "PREF_SETTINGS_PUSH");
        Preferences.removePreference(context, "PREF_SETTINGS_PUSH_SAVED");
        Preferences.removePreference(context, "PREF_WEBVIEW_RESOURCES");
        Preferences.removePreference(context, "PREF_SETTINGS_APP_MODE");
        Preferences.removePreference(context, "PREF_SAVED_TAPPS");
        Preferences.removePreference(context, "PREF_ALBUMS_TIMESTAMP");
        Preferences.removePreference(context, "PREF_RSS_TAPPS_TIMESTAMPS");
        Preferences.removePreference(context, "PREF_COLOR_TEST");
        Preferences.removePreference(context, "PREF_DARK_MODE_TEST");
        Preferences.removePreference(context, "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP");
        Preferences.removePreference(context, "PREFERENCES_TITLE_VIDEO_TIMESTAMP");
        Preferences.removePreference(context, "PREF_SAVED_ADS");
        Preferences.removePreference(context, "PREF_INTERNAL_FONT_SELECTION");
        Preferences.removePreference(context, "PREF_TAPP_SELECTION_COUNT");
        Preferences.removePreference(context, "PREFERENCES_NOTIFICATION_MESSAGES");
        Preferences.removePreference(context, "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED");
        Preferences.removePreference(context, "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS");
        Preferences.removePreference(context, "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS");
        Preferences.removePreference(context, "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS");
        Preferences.removePreference(context, "app_background_timestamp");
        Preferences.removePreference(context, "PREF_SAVE_LAST_SITE_POSITION_1");

        Preferences.removePreference(context, "background_picture_timestamp");
        // A failed image delete is only logged; the reset carries on with the remaining steps.
        if (!FileManager.deleteFile(FileManager.getImagePath(context,
                                                             FileManager.eImageTypes.BackgroundImage,
                                                             "background_image.png"))) {
            Log.e(TAG, "BackgroundPicture konnte nicht geloescht werden!");

        }

        Preferences.removePreference(context, "splashscreen_picture_timestamp");
        if (!FileManager.deleteFile(FileManager.getImagePath(context,
                                                             FileManager.eImageTypes.SplashscreenImage,
                                                             "splashscreen_image.png"))) {
            Log.e(TAG, "SplashscreenPicture konnte nicht geloescht werden!");
        }

        Preferences.removePreference(context, "PREF_SAVED_TAPPS");

        // Facebook and session logins are ended here, in addition to the logout the dialog
        // performs after this method returns.
        NewFacebookManager.getINSTANCE()
                          .clearInstance();
        LoginManager.Companion.getInstance()
                    .getTobitSession()
                    .logout();

        Preferences.removePreference(context,
                                     "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP");
        // Same pattern as the background and splash images: drop the timestamp key, delete the
        // file and only log a failure.
        if (!FileManager.deleteFile(FileManager.getImagePath(context,
                                                             FileManager.eImageTypes.SplashscreenBranding,
                                                             "splashscreen_branding_image.png"))) {
            Log.e(TAG, "SplashscreenPicture konnte nicht geloescht werden!");
        }

        //Caches zuruecksetzen
        AppCacheManager.getINSTANCE(getActivity())
                       .clearInstance();
        // Each manager drops its cached instance so that no stale data from the deleted database
        // outlives the reset.
        DBAlbumsManager.getInstance()
                       .clearInstance();
        DBGeneralManager.getInstance()
                        .clearInstance();
        DBNewsManager.getInstance()
                     .clearInstance();
        TabManager.getINSTANCE()
                  .clearInstance();
        DBTapp2UacGroupsManager.getInstance()
                               .clearInstance();
        DBBeaconManager.getInstance()
                       .clearInstance();
        DBBeaconHistoryManager.getInstance()
                              .clearInstance();
        DBTapp2UacGroupsManager.getInstance()
                               .clearInstance();
        SQLDatabaseNew.getInstance()
                      .clearInstance();
        ResourceManager.getINSTANCE()
                       .clearINSTANCE();
        AdDataHolder.getINSTANCE()
                    .clearINSTANCE();
        // ColorManager is cleared through a static method, unlike the instance calls above.
        ColorManager.clearInstance();
        // Clears the from-background flag so the app state no longer counts as a resume from
        // background.
        SlitteApp.Companion.setAppFromBackground(false);
        LoginManager.Companion.getInstance()
                    .clearTobitSession();

        TabManager.getINSTANCE();

        // The three requests start in a fixed order: Settings, Tabs, Suffixes. An exception from
        // any of them skips the later ones and is only printed.
        try {
            Intent intent;

            Globals.eDataTypes eDataType = Globals.eDataTypes.Settings;

            //daten neu laden
            intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataType);
            // Uses the application context, so the service request does not depend on the
            // fragment's activity staying alive.
            context.startService(intent);

            eDataType = Globals.eDataTypes.Tabs;
            intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataType);
            context.startService(intent);

            eDataType = Globals.eDataTypes.Suffixes;
            intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataType);
            context.startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class, so run() writes the counter of the fragment that created it.
     */
    private class ResetClickCount implements Runnable {
        @Override
        public void run() {

            Log.v(TAG, "ResultClickCount - run");

            // Zeroing the field means the next count of build-version clicks starts again from
            // zero.
            m_iBuildVersionClickCount = 0;

        }
    }

}
