/*
 * Builds the app's settings screen as a tree of custom checkbox entries grouped into categories,
 * and rebuilds the whole tree on every resume so that entries whose presence or state depends on
 * stored values, permissions or server data are current. onCreate starts a background fetch of a
 * remote login setting that only lands in a stored preference, which the QR code entry reads the
 * next time the tree is built. Picking a new QR option posts it to the same endpoint and, only on
 * success, stores it and updates the entry's text on the main thread. Three quick taps on the
 * version entry show device diagnostics and copy them to the clipboard. Event bus registration is
 * held between onResume and onPause.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.DeviceSetupUtil;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.NewPushPreferenceActivity;
import com.Renrivo.android.slitte.OpenSourceInfoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.util.FirebaseUtil;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.WebDialogWrapper;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SlittePreferenceFragment extends PreferenceFragment {

    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String TAG = com.Renrivo.android.slitte.fragments.preference.SlittePreferenceFragment.class.getCanonicalName();

    /**
     * Taps on the build version entry so far; zeroed by ResetClickCount three seconds after the
     * last tap, or right after the third tap opens the diagnostics dialog.
     */
    private int m_iBuildVersionClickCount = 0;
    /**
     * The reset runnable waiting on m_handler, kept so each new tap can cancel it and schedule a
     * fresh one, which makes the three second window restart from the latest tap.
     */
    private ResetClickCount m_resetTask = null;

    /**
     * Main-thread handler created in onCreate; ResetClickCount runs on it, so the count is only
     * read and written on the UI thread, the same thread as the clicks.
     */
    private Handler m_handler = null;

    /**
     * Facebook SDK callback manager created in onCreate; every activity result is passed to it.
     */
    private CallbackManager m_callbackManager = null;
    /**
     * Host activity captured in onCreateView and used for window lookup, permission requests, the
     * clipboard and the settings intent; null until onCreateView runs.
     */
    private Activity m_activity = null;

    /**
     * Endpoint used both to read the login lifetime setting in getQRCodeOption and to write it in
     * updateQROption.
     */
    private String m_userSettingUrl = "https://auth.service.example/v2/usersettings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_callbackManager = CallbackManager.Factory.create();
        // getActivity() must already be non-null here; binding to its main looper keeps the click
        // counter reset on the UI thread.
        m_handler = new Handler(getActivity().getMainLooper());
        // Started before any view exists; the result is only written to
        // PREFERENCES_QR_CODE_SETTING, so a response that arrives after the first build shows up
        // on the next rebuild in onResume.
        getQRCodeOption();
    }

    /**
     * Returns the manager created in onCreate, or null if called before onCreate.
     */
    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_preference_pg, container, false);
        ProgressBar pb = view.findViewById(R.id.pbSlitteActivity);
        // Tints the loading spinner with the shared wait cursor colour so it matches the app's
        // theme colours.
        pb.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);
        m_activity = getActivity();

        // First build of the tree; onResume builds it again, so the screen is built twice when the
        // fragment first appears.
        setPreferenceScreen(createPreferenceHierarchy());

        return view;
    }

    /**
     * Finds the action bar container inside the window's decor view so onResume can pull it back
     * to the top edge.
     */
    private View getActionBarView() {
        Window window = m_activity.getWindow();
        View v = window.getDecorView();
        int resId;
        // Below Lollipop the id is looked up in the framework's "android" namespace, from Lollipop
        // on in the app's own package; when the id is absent the caller gets whatever findViewById
        // returns for it and must check for null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            resId = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
        } else {
            resId = getResources().getIdentifier("action_bar_container", "id", m_activity.getPackageName());
        }
        return v.findViewById(resId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View pv = getView();
        // Without a root view the list stays null, and onResume then skips restoring the scroll
        // position.
        if (pv == null) return;
        list = pv.findViewById(android.R.id.list);
        // Removes the default divider lines between list rows.
        list.setDivider(null);
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        // Any exception from unregistering is printed and swallowed so the pause still completes.
        try {
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Pairs with the unregister calls in onPause, so events reach this fragment only while it
        // is resumed.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);

        // Rebuilding here picks up changes made elsewhere while the screen was hidden, such as a
        // new stream URL, imprint data, beacon permission state or a QR option fetched in the
        // background.
        setPreferenceScreen(createPreferenceHierarchy());

        // After 200 ms, if the action bar container sits below the top (top greater than 0), it is
        // moved to 0 and its top margin cleared; the cast requires its layout params to be
        // ActionBarOverlayLayout.LayoutParams.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            View v = getActionBarView();
            if (v != null) {
                ActionBarOverlayLayout.LayoutParams params = (ActionBarOverlayLayout.LayoutParams) v.getLayoutParams();
                if (v.getTop() > 0) {
                    v.setTop(0);
                    params.topMargin = 0;
                }
            }
        }, 200);

        // Keeps the scroll position across the rebuild: the first visible row and its pixel offset
        // are read now and reapplied in a posted runnable, after the list has laid out the new
        // rows.
        if ((list != null)) {
            final int index = list.getFirstVisiblePosition();
            int top;

            View v = list.getChildAt(0);
            // Offset is the first child's top minus the list's top padding, 0 when there is no
            // child; for example row 3 with child top 20 and padding 8 gives offset 12, so row 3
            // is placed 12 pixels below the padding.
            top = (v == null) ? 0 : v.getTop() - list.getPaddingTop();
            list.clearFocus();

            final int t = top;
            list.post(new Runnable() {

                @Override
                public void run() {
                    list.setSelectionFromTop(index, t);
                }
            });
        }
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");

        // Closes any open web dialog, such as the QR option picker, before the fragment goes away.
        if (WebDialogWrapper.Companion.getInstance() != null) {
            WebDialogWrapper.Companion.getInstance().dismissWebViewDialogIfExists(null, false);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.v(TAG, "onActivityResult", new LogData().add("requestCode", requestCode).add("resultCode", resultCode));
        // Every result goes to the Facebook callback manager; no request code is handled here.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Posted three seconds after each version tap; when it runs, the taps so far no longer count
     * toward the three needed.
     */
    private class ResetClickCount implements Runnable {
        @Override
        public void run() {
            Log.v(TAG, "ResetClickCount");
            m_iBuildVersionClickCount = 0;
        }
    }

    /**
     * Returns a fresh root on every call, in this section order: general, devices and advanced
     * (both only when isChaynsApp() is true), radio (only with a stream URL) placed between them,
     * then about. In the general section the beacon entry is created before the QR entry but added
     * after it, so it appears below.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        Log.v(TAG, "createPreferenceHierarchy");
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());

        CustomPreferenceCategory singleLayer = null;
        if (SlitteApp.Companion.isChaynsApp()) {
            // The category's boolean flags differ by app variant; the general title is the same in
            // both.
            singleLayer = new CustomPreferenceCategory(getActivity(), true, false, true);
        } else {
            singleLayer = new CustomPreferenceCategory(getActivity(), true, true, false);
        }
        singleLayer.setTitle(getString(R.string.STR_SETTINGS_GENERAL_CAT));
        root.addPreference(singleLayer);

        CustomCheckBoxPreference notificationPref = new CustomCheckBoxPreference(getActivity(), true);
        notificationPref.setTitle(R.string.STR_SETTINGS_notification);
        notificationPref.setSummary(R.string.STR_SETTINGS_notification_summary);
        // Opens the push settings activity with a slide-in animation; returning true marks the
        // click as handled.
        notificationPref.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), NewPushPreferenceActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            return true;
        });
        singleLayer.addPreference(notificationPref);

        LoginManager loginManager = LoginManager.Companion.getInstance();

        SettingsManager settingsManager = SettingsManager.getINSTANCE(m_activity);

        Context context = SlitteApp.Companion.getAppContext();
        Resources resources = context.getResources();

        if (SlitteApp.Companion.isChaynsApp()) {
            // Stored flag read with the default from Globals; the checkbox below starts in the
            // opposite state.
            boolean savePosition = Preferences.getPreference(context, "PREF_SAVE_LAST_SITE_POSITION_1", Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION.booleanValue());

            // This entry has no key, so the checkbox does not persist itself; setDefaultValue only
            // sets its starting check state when attached, and the real value lives in
            // PREF_SAVE_LAST_SITE_POSITION_1.
            CustomCheckBoxPreference savePositionPref = new CustomCheckBoxPreference(getActivity());
            savePositionPref.setTitle(context.getString(R.string.pref_save_last_site_position_title));
            savePositionPref.setSummary(context.getString(R.string.pref_save_last_site_position_summary));
            // the stored value is the inverse of the checkbox state
            savePositionPref.setDefaultValue(!savePosition);
            savePositionPref.setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue instanceof Boolean) {
                    // Checking the box stores false and unchecking it stores true, keeping the
                    // stored flag opposite to the checkbox.
                    Preferences.setPreference(context, "PREF_SAVE_LAST_SITE_POSITION_1", !((Boolean) newValue).booleanValue());
                    return true;
                } else {
                    return Preferences.getPreference(context, "PREF_SAVE_LAST_SITE_POSITION_1", Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION.booleanValue());
                }
            });
            singleLayer.addPreference(savePositionPref);
        }

        // Normal ist die Funktion aus
        boolean animation = Preferences.getPreference(context, "PREF_TICKER_IMAGE_ANIMATION_ENABLED", false);
        // The ticker animation entry is shown only when the enabling flag has been set to true.
        if (animation) {

            // Seeds the value to true the first time, so the keyed checkbox starts checked and any
            // reader of the key sees it switched on.
            if (!Preferences.exists(context, "PREF_TICKER_IMAGE_ANIMATION")) {
                Preferences.setPreference(context, "PREF_TICKER_IMAGE_ANIMATION", true);
            }

            CustomCheckBoxPreference tickerImageanimationPref = new CustomCheckBoxPreference(getActivity());
            tickerImageanimationPref.setTitle(context.getString(R.string.ticker_image_animation));
            tickerImageanimationPref.setSummary(context.getString(R.string.ticker_image_animation_summary));
            tickerImageanimationPref.setKey("PREF_TICKER_IMAGE_ANIMATION");
            singleLayer.addPreference(tickerImageanimationPref);
        }

        // Shown only when a raw resource named appstart is packaged; getIdentifier returns 0 when
        // it is absent.
        if (resources.getIdentifier("appstart", "raw", context.getPackageName()) != 0) {
            CustomCheckBoxPreference pref = new CustomCheckBoxPreference(getActivity());
            pref.setTitle(context.getString(R.string.app_start_audio_enabled));
            pref.setKey("PREF_APP_START_SOUND_ENABLED");
            // Keyed, so the checkbox stores its own state; it starts checked when nothing has been
            // stored yet.
            pref.setDefaultValue(true);
            singleLayer.addPreference(pref);
        }

        // Declared here so it can be filled in now and added to the category after the QR entry.
        CustomCheckBoxPreference prefBeaconLocationActions = null;
        if (SlitteApp.Companion.isChaynsApp()) {
            prefBeaconLocationActions = new CustomCheckBoxPreference(getActivity());
            prefBeaconLocationActions.setTitle(getString(R.string.pref_beacon_location_actions_title));
            String summary = getString(R.string.pref_beacon_location_actions_summary);
            // Both the check state and whether the checkbox is enabled follow the current
            // activation.
            final boolean checked = BeaconLocationManager.Companion.isCheckboxOptionActivated();
            prefBeaconLocationActions.setSummary(summary);
            prefBeaconLocationActions.setCheckBoxEnabled(checked);
            prefBeaconLocationActions.setChecked(checked);
            // Effectively final copy so the lambdas below can reach the entry.
            CustomCheckBoxPreference f_prefBeaconLocationActions = prefBeaconLocationActions;
            prefBeaconLocationActions.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        // Turning on asks for all needed permissions asynchronously; the reply
                        // sets the checkbox to the grant result, stores the preference as on and
                        // clears the manual-deactivation flag.
                        BeaconLocationManager.Companion.requestAllPermissions(m_activity, granted -> {
                            try {
                                f_prefBeaconLocationActions.setChecked(granted);
                                f_prefBeaconLocationActions.setCheckBoxEnabled(granted);
                                BeaconLocationManager.Companion.setPreference(true);
                                BeaconLocationManager.Companion.setWasCheckboxOptionManuallyDeactivated(false);
                                // Compares with the state at build time; for example built
                                // unchecked (false) and then granted (true), the two differ and
                                // onResume rebuilds the whole screen.
                                if (granted != checked) {
                                    //re-render preferences
                                    onResume();
                                }
                            } catch (Exception e) {
                                Log.w(TAG, e, "failed to set preference");
                            }
                        });
                    } else {
                        // Turning off takes effect at once: unchecked, disabled, stored off,
                        // marked as manually deactivated, and the manager is stopped.
                        f_prefBeaconLocationActions.setChecked(false);
                        f_prefBeaconLocationActions.setCheckBoxEnabled(false);
                        BeaconLocationManager.Companion.setPreference(false);
                        BeaconLocationManager.Companion.setWasCheckboxOptionManuallyDeactivated(true);
                        BeaconLocationManager.Companion.stop();
                    }
                    // Returning false stops the Preference from applying the change itself; the
                    // code above sets the check state directly, at once when turning off and after
                    // the permission reply when turning on.
                    return false;
                }
            });
        }

        if (SlitteApp.Companion.isChaynsApp()) {
            // The entry's text is built from the stored option 1 to 4, with 4 as the default when
            // nothing has been stored or fetched yet.
            prefQRCode = new CustomCheckBoxPreference(true, getActivity(), getQRCodeText(Preferences.getPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 4)));
            prefQRCode.setTitle(getString(R.string.pref_qr_code_title));
            int summary = R.string.pref_qr_code_summary;
            prefQRCode.setSummary(getString(summary));
            prefQRCode.setEnabled(true);
            prefQRCode.setLastItem(true);

            // A click opens a single-choice list in a web dialog and handles the chosen option in
            // the callback below.
            prefQRCode.setOnPreferenceClickListener(preference -> {
                Callback callback = (com.Renrivo.android.chayns.calls.data.Callback<JsonObject>) result -> {
                    if (result == null)
                        return;
                    // Proceeds only for a non-null result whose buttonType is present and not -1
                    // and whose selection array is non-empty; only the first selected item's value
                    // is used.
                    if (result.has("buttonType") && result.get("buttonType").getAsInt() != -1) {
                        if (result.has("selection")) {
                            JsonArray array = result.getAsJsonArray("selection");
                            if (array.size() > 0) {
                                JsonObject jsonObject = array.get(0).getAsJsonObject();
                                if (jsonObject.has("value")) {
                                    final int retVal = jsonObject.get("value").getAsInt();
                                    // Runs when the server replies: only on true is the option
                                    // stored and the entry's text updated, so a failed request
                                    // leaves the stored value and the text unchanged.
                                    Callback retCallback = new Callback<Boolean>() {
                                        @Override
                                        public void callback(Boolean result) {
                                            if (result) {
                                                Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, retVal);
                                                updateQRCodeText(retVal);
                                            }
                                        }
                                    };
                                    // Maps the option to the value sent: 1 to "01:00:00", 2 to
                                    // "03:00:00", 3 to "00:00:00", 4 to null; any other value
                                    // sends nothing. getQRCodeOption uses the reverse of this
                                    // mapping.
                                    switch (retVal) {
                                        case 1:
                                            updateQROption("01:00:00", retCallback);
                                            break;
                                        case 2:
                                            updateQROption("03:00:00", retCallback);
                                            break;
                                        case 3:
                                            updateQROption("00:00:00", retCallback);
                                            break;
                                        case 4:
                                            updateQROption(null, retCallback);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                };
                // The stored option marks which item starts selected; for example stored 2 makes
                // only the second item's isSelected concatenate to true, and the others to false.
                int retVal = Preferences.getPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 4);
                String jsonString = "{\"callType\":174.0,\"title\":\"\",\"message\":\"" + getString(R.string.pref_qr_code_message) + "\",\"buttons\":[],\"multiselect\":false,\"quickfind\":false,\"preventCloseOnClick\":false,\"list\":[{\"name\":\" " + getQRCodeText(1) + " \",\"value\":1.0,\"isSelected\":" + (retVal == 1) + "},{\"name\":\"" + getQRCodeText(2) + "\",\"value\":2.0,\"isSelected\":" + (retVal == 2) + "},{\"name\":\"" + getQRCodeText(3) + "\",\"value\":3.0,\"isSelected\":" + (retVal == 3) + "},{\"name\":\"" + getQRCodeText(4) + "\",\"value\":4.0,\"isSelected\":" + (retVal == 4) + "}]}";
                Gson gson = new Gson();
                // Gson turns the string into generic maps and lists, with numbers as Double,
                // before it is handed to the dialog.
                Object object = gson.fromJson(jsonString, Object.class);
                // Without a dialog wrapper instance the click does nothing; false is returned
                // either way.
                if (WebDialogWrapper.Companion.getInstance() != null) {
                    WebDialogWrapper.Companion.getInstance().createWebDialog(getActivity(), callback, false, false, false, null, object, null, null);
                }
                return false;
            });

            singleLayer.addPreference(prefQRCode);
        }

        // Added here, after the QR entry, which fixes its place in the list.
        if (SlitteApp.Companion.isChaynsApp() && prefBeaconLocationActions != null) {
            singleLayer.addPreference(prefBeaconLocationActions);
        }

        if (SlitteApp.Companion.isChaynsApp()) {
            // Devices section, built only for this app variant.
            CustomPreferenceCategory deviceLayer = new CustomPreferenceCategory(getActivity(), false, true);
            deviceLayer.setTitle(getString(R.string.STR_SETTINGS_devices_cat));
            root.addPreference(deviceLayer);

            CustomCheckBoxPreference addNewDevicePreffPref = new CustomCheckBoxPreference(getActivity(), true);
            addNewDevicePreffPref.setTitle(context.getString(R.string.STR_SETTINGS_setupnewdevice));
            addNewDevicePreffPref.setSummary(context.getString(R.string.STR_SETTINGS_setupnewdevice_summary));
            addNewDevicePreffPref.setOnPreferenceClickListener(preference -> {
                // Hands off to DeviceSetupUtil; no result comes back to this screen.
                DeviceSetupUtil.Companion.executeSwitchToSetupNewDevicePage(getActivity(), null);
                return true;
            });
            deviceLayer.addPreference(addNewDevicePreffPref);

            CustomCheckBoxPreference addNewBeaconPref = new CustomCheckBoxPreference(getActivity(), true);
            addNewBeaconPref.setLastItem(true);
            addNewBeaconPref.setTitle(context.getString(R.string.STR_SETTINGS_beacons_add));
            addNewBeaconPref.setSummary(context.getString(R.string.STR_SETTINGS_beacons_add_summary));
            addNewBeaconPref.setOnPreferenceClickListener(preference -> {
                DeviceSetupUtil.Companion.executeSwitchToBeaconSetup(getActivity());
                return true;
            });
            deviceLayer.addPreference(addNewBeaconPref);


            // With Bluetooth off, a tap only asks to switch it on and the user must tap again;
            // with it on, location permission is checked, and a denial or a missing tab ends the
            // flow quietly.
            CustomCheckBoxPreference addNewbuttonsPref = new CustomCheckBoxPreference(getActivity(), true);
            addNewbuttonsPref.setLastItem(true);
            addNewbuttonsPref.setTitle(context.getString(R.string.STR_SETTINGS_button_add));
            addNewbuttonsPref.setSummary(context.getString(R.string.STR_SETTINGS_button_add_summary));
            addNewbuttonsPref.setOnPreferenceClickListener(preference -> {
                if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                    BluetoothManager.getInstance().enableBluetooth(getActivity());
                } else {
                    PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, grantResults -> {
                        String url;
                        if (!grantResults) {
                            return;
                        }
                        Tab t = TabManager.getINSTANCE().getTapp(-500);
                        if (t == null)
                            return;
                        url = t.getUrl();
                        // Opens the tab's URL in WebActivity with an empty title, sliding in from
                        // the right.
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                        intent.putExtra("INTENT_EXTRA_TITLE", "");
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    });

                }
                return true;
            });
            // Suche nach Buttons
            CustomCheckBoxPreference addNewChaynsbuttonPref = new CustomCheckBoxPreference(getActivity(), true, false);
            addNewChaynsbuttonPref.setTitle(context.getString(R.string.STR_SETTINGS_chaynsButton));
            addNewChaynsbuttonPref.setSummary(context.getString(R.string.STR_SETTINGS_chaynsButton_summary));
            addNewChaynsbuttonPref.setOnPreferenceClickListener(preference -> {
                if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                    BluetoothManager.getInstance().enableBluetooth(getActivity());
                } else {
                    PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, grantResults -> {
                        String url;
                        if (!grantResults) {
                            return;
                        }
                        Tab t = TabManager.getINSTANCE().getTapp(422793);
                        if (t == null)
                            return;
                        url = t.getUrl();
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                        intent.putExtra("INTENT_EXTRA_TITLE", "");
                        getActivity().startActivity(intent);
                    });

                }
                return true;
            });

            // Suche nach Beacons
            CustomCheckBoxPreference addNewBeaconsPref = new CustomCheckBoxPreference(getActivity(), true, false);
            addNewBeaconsPref.setTitle(context.getString(R.string.STR_SETTINGS_beacons));
            addNewBeaconsPref.setSummary(context.getString(R.string.STR_SETTINGS_beacons_summary));
            addNewBeaconsPref.setOnPreferenceClickListener(preference -> {

                if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                    BluetoothManager.getInstance().enableBluetooth(getActivity());
                } else {
                    PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, grantResults -> {
                        String url;
                        if (!grantResults) {
                            return;
                        }
                        Tab t = TabManager.getINSTANCE().getTapp(422793);
                        if (t == null)
                            return;
                        url = t.getUrl();

                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                        intent.putExtra("INTENT_EXTRA_TITLE", "");
                        getActivity().startActivity(intent);

                    });

                }
                return true;
            });

        }
        // Radio layer
        if (!TextUtils.isEmpty(settingsManager.getStreamURL())) {
            CustomPreferenceCategory audioLayer = new CustomPreferenceCategory(getActivity());
            audioLayer.setTitle(context.getString(R.string.title_ipradio));
            root.addPreference(audioLayer);

            // The three radio entries are keyed, so each checkbox stores and restores its own
            // state under its key.
            CustomCheckBoxPreference autostartPref = new CustomCheckBoxPreference(getActivity());
            autostartPref.setTitle(context.getString(R.string.title_autostart));
            autostartPref.setSummary(context.getString(R.string.play_on_start));
            autostartPref.setKey("PREF_AUDIO_PLAY_ON_START");
            audioLayer.addPreference(autostartPref);

            CustomCheckBoxPreference audioEnabledPref = new CustomCheckBoxPreference(getActivity());
            audioEnabledPref.setTitle(context.getString(R.string.title_play_on_background));
            audioEnabledPref.setSummary(context.getString(R.string.play_on_background));
            audioEnabledPref.setKey("PREF_AUDIO_PLAY_IN_BACKGROUND");
            audioLayer.addPreference(audioEnabledPref);

            CustomCheckBoxPreference audioWifiPref = new CustomCheckBoxPreference(getActivity());
            audioWifiPref.setTitle(context.getString(R.string.title_only_on_wifi));
            audioWifiPref.setSummary(context.getString(R.string.radiostream_only_on_wifi));
            audioWifiPref.setKey("PREF_AUDIO_ONLY_ON_WIFI");
            audioLayer.addPreference(audioWifiPref);
        }

        // Always created but added to the root only inside the app-variant branch below.
        CustomPreferenceCategory advancedLayer = new CustomPreferenceCategory(getActivity(), false, true);
        advancedLayer.setTitle(getString(R.string.STR_SETTINGS_advanced_cat));

        {


            if (SlitteApp.Companion.isChaynsApp()) {
                root.addPreference(advancedLayer);
                // Launcher
                final CustomCheckBoxPreference useAsLauncherPref = new CustomCheckBoxPreference(getActivity());
                useAsLauncherPref.setTitle(context.getString(R.string.STR_SETTINGS_launcher));
                useAsLauncherPref.setSummary(context.getString(R.string.STR_SETTINGS_launcher_summary));
                useAsLauncherPref.setKey("PREF_USE_AS_APP_LAUNCHER");
                boolean defaultValue = false;
                useAsLauncherPref.setDefaultValue(defaultValue);
                // Enables or disables the launcher activity alias; DONT_KILL_APP keeps the running
                // process alive while the component state changes.
                useAsLauncherPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    Boolean value = (Boolean) newValue;
                    getActivity().getPackageManager()
                            .setComponentEnabledSetting(new ComponentName(getActivity().getPackageName(), "com.Renrivo.android.slitte.AppLauncherSlitteSplashScreenActivityAlias"), value ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    // After enabling, opens the system home settings so the user can choose it as
                    // launcher, then calls SlitteActivity.Companion.finishOnNextDuplicateCreate().
                    if (value) {
                        Intent selector = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
                        startActivity(selector);
                        SlitteActivity.Companion.finishOnNextDuplicateCreate();
                    }
                    // Returning true lets the checkbox store the new value under its key.
                    return true;
                });
                useAsLauncherPref.setLastItem(true);
                advancedLayer.addPreference(useAsLauncherPref);
                // crashlytics
                CustomCheckBoxPreference crashlyticsPref = new CustomCheckBoxPreference(getActivity());
                crashlyticsPref.setTitle(context.getString(R.string.STR_SETTINGS_crashlytics));
                crashlyticsPref.setSummary(context.getString(R.string.STR_SETTINGS_crashlytics_summary));
                crashlyticsPref.setKey("PREF_USE_CRASHLYTICS");
                crashlyticsPref.setDefaultValue(true);
                // Passes the new value to FirebaseUtil.enableCrashlytics with true as the second
                // argument; the entry starts checked when nothing has been stored.
                crashlyticsPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    Boolean value = (Boolean) newValue;
                    FirebaseUtil.INSTANCE.enableCrashlytics(value, true);
                    return true;
                });
                advancedLayer.addPreference(crashlyticsPref);
            }
        }


        CustomPreferenceCategory infoLayer = new CustomPreferenceCategory(getActivity(), false, true);
        // Title is the about string and the location name joined by one space.
        infoLayer.setTitle(getResources().getString(R.string.settings_about) + " " + getResources().getString(R.string.location_name));
        root.addPreference(infoLayer);

        // Info Copyright
        final CustomCheckBoxPreference copyrightPref = new CustomCheckBoxPreference(getActivity(), true, false, false);
        copyrightPref.setTitle("Copyright");

        Time t = new Time();
        t.setToNow();
        t.normalize(true);
        copyrightPref.setSummary(context.getString(R.string.STR_PREF_COPYRIGHT_SUMMARY_SHORT, t.year));

        infoLayer.addPreference(copyrightPref);

        // App Version
        final CustomCheckBoxPreference versionPref = new CustomCheckBoxPreference(getActivity(), true, false);
        versionPref.setTitle(context.getString(R.string.title_build_version));
        String version = StaticMethods.getVersionName(getActivity());

        versionPref.setSummary(String.format(context.getString(R.string.version), version));
        // Counts taps: for example taps at 0 s, 1 s and 2 s give counts 1, 2 and 3, so the third
        // opens the dialog; a gap longer than three seconds lets the reset zero the count first.
        versionPref.setOnPreferenceClickListener(preference -> {

            m_iBuildVersionClickCount++;

            if (m_iBuildVersionClickCount >= 3) {

                {
                    // Diagnostics are built as one string with <br> separators; the push token
                    // line is added only when a token exists, and a missing person id shows as
                    // empty.
                    String deviceId = "Android ID: " + DeviceIdentifier.getDeviceIdentifier(context);
                    String registrationId = ChaynsFirebaseMessagingService.getTokenString(context);
                    if (registrationId != null) {
                        deviceId += "<br>Push Registration ID: " + registrationId;
                    }
                    deviceId += "<br>DB Version: 52";
                    deviceId += "<br>SiteID: " + SlitteApp.Companion.getSiteID();
                    deviceId += "<br>VendorUserID: " + loginManager.getTobitUserID();
                    deviceId += "<br>PersonID: " + Preferences.getPreference(context, "PREF_ACCOUNT_PRIVATE_PERSONID", "");
                    deviceId += "<br>Systemversion: " + Build.VERSION.RELEASE;
                    deviceId += "<br>Build Version: " + StaticMethods.getVersionCode(context);
                    // get and add installer package name
                    String installSource = null;
                    // Any exception from the installer lookup is printed, and a null result shows
                    // the fallback text.
                    try {
                        installSource = getActivity().getPackageManager().getInstallerPackageName(context.getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deviceId += "<br>Installer Source: " + (installSource != null
                            ? installSource
                            : "nicht gesetzt");
                    // The same text is shown in a dialog and then copied to the clipboard, <br>
                    // tags included, with a null label.
                    DialogManager.showOkDialog(getActivity(), deviceId, null, true);

                    // copy to clipboard
                    ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, deviceId);
                    clipboard.setPrimaryClip(clip);
                }
                // Zeroed straight after the dialog so the next three taps are needed to open it
                // again.
                m_iBuildVersionClickCount = 0;
            }

            // Cancels the pending reset so only the newest three second window counts.
            if (m_resetTask != null) {
                m_handler.removeCallbacks(m_resetTask);
                m_resetTask = null;
            }

            m_resetTask = new ResetClickCount();
            m_handler.postDelayed(m_resetTask, 3000);

            return true;
        });
        infoLayer.addPreference(versionPref);

        // open source licence
        final CustomCheckBoxPreference openSourceLicencePref = new CustomCheckBoxPreference(getActivity(), true, false);
        openSourceLicencePref.setTitle(context.getString(R.string.title_opensourcelicence));
        openSourceLicencePref.setSummary(context.getString(R.string.details_to_opensource_projects));
        // Opens the open source licence screen; returning true marks the click as handled.
        openSourceLicencePref.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), OpenSourceInfoActivity.class);
            startActivity(intent);
            return true;
        });
        infoLayer.addPreference(openSourceLicencePref);

        // Datenschutz & Impressum
        final Imprint imprint = settingsManager.getImprint();

        if (imprint != null && imprint.getImprintTappId() > 0) {
            CustomCheckBoxPreference imprintPref = new CustomCheckBoxPreference(getActivity(), true);
            imprintPref.setTitle(context.getString(R.string.STR_FOOTER_IMPRINT));
            imprintPref.setSummary("");
            imprintPref.setOnPreferenceClickListener(preference -> {
                // If no tab is found, nothing happens but the click still counts as handled.
                Tab tapp = TabManager.getINSTANCE().getTapp(imprint.getImprintTappId());
                if (tapp != null) {
                    String url = tapp.getUrl();
                    String param = imprint.getImprintParam();
                    // Strips one leading "?" and then one leading "&" from the parameter, then
                    // appends it with "&" or "?" depending on whether the URL already has a query;
                    // for example "page?a=1" with "?b=2" becomes "page?a=1&b=2", and "?&b=2"
                    // reduces to "b=2".
                    if (!TextUtils.isEmpty(param)) {
                        if (param.startsWith("?"))
                            param = param.substring(1);
                        if (param.startsWith("&"))
                            param = param.substring(1);

                        if (url.contains("?")) {
                            url += "&" + param;
                        } else {
                            url += "?" + param;
                        }
                    }

                    // This app variant opens the built URL in WebActivity and closes the settings
                    // activity; the other variant closes it and asks the main activity, if one
                    // exists, to select the imprint tapp with the cleaned parameter.
                    if (SlitteApp.Companion.isChaynsApp()) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                        intent.putExtra("INTENT_EXTRA_TITLE", "");
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        getActivity().finish();
                    } else {
                        if (SlitteActivity.getInstance() != null) {
                            getActivity().finish();
                            SlitteActivity.getInstance().selectTappJavascript(imprint.getImprintTappId(), param);
                        }
                    }

                }
                return true;
            });
            infoLayer.addPreference(imprintPref);
        }

        if (imprint != null && imprint.getPrivacyTappId() > 0) {
            CustomCheckBoxPreference privacyPref = new CustomCheckBoxPreference(getActivity(), true);
            privacyPref.setTitle(context.getString(R.string.STR_FOOTER_PRIVACY));
            privacyPref.setOnPreferenceClickListener(preference -> {
                // A missing tab logs an error and returns false; in this app variant a fixed URL
                // is opened, in the other the parameter is registered for the tab before the main
                // activity selects the privacy tapp.
                String privacyUrl = "https://labs.company.example/DatenschutzApp?fullscreen=6";

                Tab tapp = TabManager.getINSTANCE().getTapp(imprint.getPrivacyTappId());
                if (tapp == null) {
                    Log.e(TAG, "Missing tab for imprint");
                    return false;
                }
                String param = imprint.getPrivacyParam();

                if (SlitteApp.Companion.isChaynsApp()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("INTENT_EXTRA_URL_EXTERN", privacyUrl);
                    intent.putExtra("INTENT_EXTRA_TITLE", "");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    getActivity().finish();
                } else {
                    if (SlitteActivity.getInstance() != null) {
                        SlitteApp.Companion.addTappURLParam(tapp.getTappID(), param);
                        SlitteActivity.getInstance().selectTappJavascript(imprint.getPrivacyTappId(), param);
                        getActivity().finish();
                    }
                }
                return true;
            });
            infoLayer.addPreference(privacyPref);
        }
        // developer settings
        final CustomCheckBoxPreference developerOptions = new CustomCheckBoxPreference(getActivity(), true, true);
        developerOptions.setTitle(R.string.STR_SETTINGS_DEVLOPER_OPTIONS);
        // Swaps the whole content area for the advanced settings fragment and adds the swap to the
        // back stack, so pressing back returns to this screen.
        developerOptions.setOnPreferenceClickListener(preference -> {
            SlitteAdvancedPreferenceFragment advancedPrefFragment = new SlitteAdvancedPreferenceFragment();
            getActivity().getFragmentManager().beginTransaction().replace(android.R.id.content, advancedPrefFragment, "findThisFragment").addToBackStack(null).commit();

            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            return true;
        });
        infoLayer.addPreference(developerOptions);
        return root;
    }

    /**
     * The settings list view, set in onActivityCreated and used by onResume to keep the scroll
     * position.
     */
    private ListView list;

    /**
     * Points to the QR entry of the latest build; each rebuild replaces it, so updateQRCodeText
     * always writes to the entry currently shown.
     */
    CustomCheckBoxPreference prefQRCode = null;

    /**
     * Preference key holding the chosen QR option as 1 to 4.
     */
    private String PREFERENCES_QR_CODE_SETTING = "PREFERENCES_QR_CODE_SETTING";

    /**
     * Reads the user setting with the current web token as a bearer header. On a 200 reply with a
     * body, remoteLoginLifetime set to JSON null stores 4, and "01:00:00", "03:00:00" or
     * "00:00:00" store 1, 2 or 3; any other string, a missing field or a network failure leaves
     * the stored option unchanged.
     */
    private void getQRCodeOption() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient client = new OkHttpClient();


                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                        .url(m_userSettingUrl).head().get().build();
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Runs on the OkHttp callback thread, so only the stored preference is
                        // touched here and no view; the reply is closed in finally whatever
                        // happens.
                        try {
                            if (response.code() == 200 && response.body() != null) {
                                String result = response.body().string();
                                Gson gson = new Gson();


                                JsonObject object = gson.fromJson(result, JsonObject.class);
                                if (object.has("remoteLoginLifetime")) {
                                    if (object.get("remoteLoginLifetime") == null || object.get("remoteLoginLifetime").isJsonNull()) {
                                        Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 4);
                                    } else if (object.get("remoteLoginLifetime").getAsString().equals("01:00:00")) {
                                        Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 1);
                                    } else if (object.get("remoteLoginLifetime").getAsString().equals("03:00:00")) {
                                        Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 2);
                                    } else if (object.get("remoteLoginLifetime").getAsString().equals("00:00:00")) {
                                        Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREFERENCES_QR_CODE_SETTING, 3);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Posts the new lifetime: a null selection sends {"remoteLoginLifetime":null}, otherwise the
     * quoted string, for example {"remoteLoginLifetime":"03:00:00"}. Any status below 300 with a
     * body reports true; a network failure or another status shows an error toast on the main
     * thread and reports false.
     */
    private void updateQROption(final String selected, final Callback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                String jsonString = "{\"remoteLoginLifetime\":\"" + selected + "\"}";
                if (selected == null)
                    jsonString = "{\"remoteLoginLifetime\":" + null + "}";
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), jsonString);

                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + LoginManager.Companion.getInstance().getWebToken())
                        .url(m_userSettingUrl).head().post(requestBody).build();

                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SlitteApp.Companion.getAppContext(), SlitteApp.Companion.getAppContext().getString(R.string.pref_qr_code_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The callback runs on the OkHttp thread, not the main thread, which is
                        // why updateQRCodeText posts its work to the main looper.
                        callback.callback(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.code() < 300 && response.body() != null) {
                                callback.callback(true);

                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SlitteApp.Companion.getAppContext(), SlitteApp.Companion.getAppContext().getString(R.string.pref_qr_code_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                callback.callback(false);

                            }
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reached from the network callback thread, so the text change is posted to the main thread;
     * nothing happens if no QR entry has been built.
     */
    private void updateQRCodeText(final int retVal) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (prefQRCode != null) {
                String summary = getQRCodeText(retVal);
                prefQRCode.setText(summary);
            }
        });

    }

    /**
     * Turns options 1 to 4 into their display strings for the dialog items and the entry's text;
     * any other value gives an empty string.
     */
    private String getQRCodeText(int retVal) {
        switch (retVal) {
            case 1: {
                return getString(R.string.pref_qr_code_option1);
            }
            case 2: {
                return getString(R.string.pref_qr_code_option2);
            }
            case 3: {
                return getString(R.string.pref_qr_code_option3);
            }
            case 4: {
                return getString(R.string.pref_qr_code_option4);
            }
        }
        return "";
    }

    /**
     * Opens the system app details page for this package; does nothing before onCreateView has set
     * m_activity.
     */
    private void openDeviceSettings() {
        if (m_activity == null)
            return;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", m_activity.getPackageName(), null);
        intent.setData(uri);
        m_activity.startActivity(intent);
    }

    /**
     * Subscriber method that receives OnBluetoothEnabledCallback events while the fragment is
     * registered, from onResume until onPause.
     */
    @Subscribe
    public void onBluetoothEnabledCallback(final OnBluetoothEnabledCallback event) {

    }
}
