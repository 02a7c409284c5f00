/*
 * Collects the app's shared constants in one interface: build and debug switches, intent-extra and
 * broadcast names, identifiers of specific tapps, keys for stored settings, and three enums for
 * user mode, requested data kind and request codes. It holds no state and no methods, so any class
 * can read these values through the interface name or by implementing it. Every field is
 * implicitly public static final. All but the last field are compile-time constants that the Java
 * compiler copies into each class that reads them, so a changed value takes effect only in classes
 * that are recompiled.
 */
package com.Renrivo.android.slitte;

/**
 * A class that implements this interface can name the fields without qualification. The nested
 * enums are implicitly static members, reachable as Globals.eUserModes and so on.
 */
public interface Globals {

    // Local Global Settings

    String BUILD_TYPE = "release";

    // App Provider URL
    String CHAYNS_CODE_LIVE_URL = "CHAYNS_CODE_LIVE_URL";

    // App Provider Keys
    String C2DM_GOOGLE_ACCOUNT_ID = "YOUR_C2DM_SENDER_ID";

    // App Provider Intent
    String INTENT_EXTRA_SITEID = "CHAYNS_INTENT_EXTRA_SITEID";
    /**
     * Keys for extras put into and read out of an Intent. The sender and the receiver must use the
     * same string, so these values have to stay stable between the component that builds the
     * Intent and the one that handles it.
     */
    String INTENT_EXTRA_TAPPACTION = "CHAYNS_INTENT_EXTRA_TAPPACTION";
    String INTENT_EXTRA_TARGETURI = "CHAYNS_INTENT_EXTRA_TARGETURI";
    String INTENT_EXTRA_TAPPID = "CHAYNS_INTENT_EXTRA_TAPPID";

    // Local keys
    String INTERCOM_TAPP_ID = "251441";
    /**
     * Tapp identifiers here are strings, so they must be compared with equals rather than ==. The
     * login identifier below is an int, so comparing it with one of these strings needs a
     * conversion first.
     */
    String NEWS_TAPP_ID = "91958";
    String INTERCOM_LOCATION_TAPP_ID = "58585";
    int LOGIN_TAPP_ID = -500;
    /**
     * The action string starts with the app's package name, which keeps it apart from the
     * broadcast actions of other apps. A receiver registered for any other action string will not
     * get these broadcasts.
     */
    String INPUT_BROADCAST_INTENT = "com.Renrivo.android.slitte.broadcast_input_intent";

    // Local Debug Settings (Admin Mode)
    boolean DEBUG_IS_RELEASE_VERSION = true;   // Release- Version (iff true) oder Debug- Version anzeigen (iff false)
    /**
     * Each log switch is the constant false, so a branch guarded by one of them is dead code that
     * the compiler may leave out of the build. Turning a level on means changing the value and
     * rebuilding every class that reads it.
     */
    boolean DEBUG_LOG_V = false;  // Log-Level Verbose ein-/ausschalten
    boolean DEBUG_LOG_D = false;     // Log-Level Debug ein-/ausschalten
    boolean DEBUG_LOG_I = false;   // Log-Level Info ein-/ausschalten
    boolean DEBUG_LOG_W = false;    // Log-Level Warn ein-/ausschalten
    boolean DEBUG_LOG_E = false;    // Log-Level Error ein-/ausschalten



    // Local Enums

    enum eUserModes {
        /**
         * User has ordinal 0 and Admin has ordinal 1, so any code that relies on the ordinal would
         * see them flip if the two were swapped.
         */
        User,
        Admin
    }

    /**
     * ordinal() follows declaration order, so All is 0 and None is 8. Inserting or reordering
     * constants shifts the ordinal of each later one, which matters wherever an ordinal is stored
     * or sent. Likewise, renaming a constant breaks any valueOf lookup of its old name.
     */
    enum eDataTypes {
        All,
        Tabs,
        Ticker,
        PushRegistration,
        Album,
        Settings,
        User,
        ADS,
        None, // used if no data was requested
        LocationSettings, // location fetch
        DeviceSettings, // device specific settings, like push token
        UserSettings, // push
        Suffixes
    }

    /**
     * Ordinals run from Unknown at 0 to MaxValue at 34. While MaxValue stays declared last, its
     * ordinal equals the number of codes before it. A new code must go above MaxValue to keep that
     * true, and every code inserted earlier shifts the ordinals of those after it.
     */
    enum eRequestCodes {
        Unknown,

        Preferences,

        Facebook,

        NoConnection,
        NoConnectionCallService,
        NoConnectionFacebook,
        NoConnectionFacebookLogin,
        NoConnectionGetSlitteDataAll,
        NoConnectionGetSlitteDataTabs,
        NoConnectionGetSlitteDataPushRegistration,
        NoConnectionGetSlitteDataTicker,
        NoConnectionGetSlitteDataEvents,
        NoConnectionSend,
        NoConnectionSendOrder,
        NoConnectionVersionCheck,
        NoConnectionGetUnpaidArticles,
        NoConnectionSetArticlePayment,
        NoConnectionGetActiveCards,
        NoConnectionTKWYAddPickUpTimes,
        NoConnectionTKWYCancelOrder,
        NoConnectionTKWYGetPlaces,
        NoConnectionTKWYSetDeliveryAddress,
        NoConnectionTKWYCancelOrderFromTicker,
        NoConnectionGetLinkedAccounts,
        NoConnectionLinkAccountWithFacebook,
        NoConnectionUseVoucher,
        NoConnectionGetETickets,

        Scanner,

        SendOrder,

        CallService,
        TobitNetLogin,
        OkDialog,

        PushMessage,
        PushRegistration,

        MaxValue
    }

    // common preference keys
    String
            PREF_CHAYNS_USER_IMAGE_LAST_MODIFED = "PREF_CHAYNS_USER_IMAGE_LAST_MODIFED",
            PREF_INTERSOM_IS_SAME_USER = "PREF_INTERSOM_IS_SAME_USER",
            PREF_NTP_SERVERDIFF = "PREF_NTP_SERVERDIFF", // Server time difference to local device time
            PREF_OLD_APP_LANGUAGE = "PREF_OLD_APP_LANGUAGE",
            PREF_OLD_APP_VERSION = "PREF_OLD_APP_VERSION",
            PREF_RECYCLE_APP = "PREF_RECYCLE_APP",
            PREF_ACTIONBAR_LOGO_IMAGE_DATA = "PREF_ACTIONBAR_LOGO_IMAGE_DATA",
            PREF_SETTINGS_APP_MODE = "PREF_SETTINGS_APP_MODE",
            PREF_ENABLE_SYSTEMCOLORMODE = "PREF_ENABLE_SYSTEMCOLORMODE",
            PREF_APP_APP_FROM_BACKGROUND = "PREF_APP_APP_FROM_BACKGROUND",
            PREF_APP_START_COUNT = "PREF_APP_START_COUNT",
            PREF_APP_START_SOUND_ENABLED = "PREF_APP_START_SOUND_ENABLED",
            PREF_NEW_APP_START_COUNT = "PREF_NEW_APP_START_COUNT",
            PREF_TAPP_SELECTION_COUNT = "PREF_TAPP_SELECTION_COUNT",
            PREF_LAST_SELECTED_TAPP = "PREF_LAST_SELECTED_TAPP",
            PREF_ENABLE_SENDING_ANALYTICS = "PREF_ENABLE_SENDING_ANALYTICS",
            PREF_ENABLE_SENDING_CRASHREPORTS = "PREF_ENABLE_SENDING_CRASHREPORTS",
            PREF_ENABLE_BEACON_LOCATION_ACTIONS = "PREF_ENABLE_BEACON_LOCATIONS",
            PREF_USE_AS_APP_LAUNCHER = "PREF_USE_AS_APP_LAUNCHER",
            PREF_APP_ICON_CREATED = "PREF_APP_ICON_CREATED",
            PREF_BEACON_TIMESTAMP = "PREF_BEACON_TIMESTAMP",
            PREF_BEACON_ACTIONS_MANUALLY_DEACTIVATED = "PREF_BEACON_MANUALLY_DEACTIVATED",
            PREF_PERMISSION_LOCATION_BEACON_DIALOG = "PREF_PERMISSION_LOCATION_BEACON_DIALOG",
            PREF_PERMISSION_LOCATION_CHECKIN_DIALOG = "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG",
            PREF_TICKER_IMAGE_ANIMATION = "PREF_TICKER_IMAGE_ANIMATION",
            PREF_TICKER_IMAGE_ANIMATION_ENABLED = "PREF_TICKER_IMAGE_ANIMATION_ENABLED",
            PREF_DISPLAY_URL = "PREF_DISPLAY_URL",
            PREF_AVERAGE_LOADINGTIME_URL = "PREF_AVERAGE_LOADINGTIME_URL",
            PREF_LOCATION_LAT = "PREF_LOCATION_LAT",
            PREF_LOCATION_LONG = "PREF_LOCATION_LONG",
            PREF_LOCATION_TRACKING_SETTINGS = "PREF_LOCATION_TRACKING_SETTINGS",
            PREF_DEBUG_TEST_SERVICE = "PREF_DEBUG_TEST_SERVICE",
            PREF_CC_LINK_PARAM = "PREF_CC_LINK_PARAM",
            PREF_DAVID_SERVERS_LIST = "PREF_DAVID_SERVERS_LIST",
            PREF_LAST_DAVID3_SERVER = "PREF_LAST_DAVID3_SERVER",
            PREF_PLAYBACK_BUTTON_VISIBLE = "PREF_PLAYBACK_BUTTON_VISIBLE", // Settings for the Audio Playback Button
            PREF_PLAYBACK_CONTROL_STREAMURL = "PREF_PLAYBACK_CONTROL_STREAMURL",
            PREF_PLAY_FIRST_START_AUDIO = "PREF_PLAY_FIRST_START_AUDIO",
            PREF_ALBUMS_TIMESTAMP = "PREF_ALBUMS_TIMESTAMP",
            PREF_ALBUM_SORT_TYPE = "PREF_ALBUM_SORT_TYPE",
            PREF_RESET_PASSWORD_PARAM = "PREF_RESET_PASSWORD_PARAM",
            PREF_DYNAMIC_LINK_PARAM = "PREF_DYNAMIC_LINK_PARAM",
            PREF_STADTQUIZ_LINK_PARAM ="PREF_STADTQUIZ_LINK_PARAM",
            PREF_ENABLE_SLIDING_SCANNER = "PREF_ENABLE_SLIDING_SCANNER",
            PREF_SAVE_LAST_SITE_POSITION  = "PREF_SAVE_LAST_SITE_POSITION_1",
            PREF_SETTINGS_PUSH_SAVED = "PREF_SETTINGS_PUSH_SAVED",
            PREF_USE_CRASHLYTICS = "PREF_USE_CRASHLYTICS",
            PREF_INTERNAL_LOGGING = "PREF_INTERNAL_LOGGING",
            PREF_WEBVIEW_RESOURCES = "PREF_WEBVIEW_RESOURCES",
            PREF_WEBVIEW_DEBUGGING = "PREF_WEBVIEW_DEBUGGING",
            PREF_INTERNAL_FONT_SELECTION = "PREF_INTERNAL_FONT_SELECTION",
            PREF_COLOR_TEST = "PREF_COLOR_TEST",
            PREF_DARK_MODE_TEST = "PREF_DARK_MODE_TEST",
            PREF_DAVID_SERVERS = "PREF_DAVID_SERVERS",
            PREF_DEBUG_LOGIN_V2 = "PREF_DEBUG_LOGIN_V2",
            PREF_DAVID3_AVAILABLE = "PREF_DAVID3_AVAILABLE",
            PREF_SAVED_TAPPS = "PREF_SAVED_TAPPS",
            PREF_SAVED_ADS = "PREF_SAVED_ADS",
            PREF_SAVED_USER = "PREF_SAVED_USER",
            PREF_SAVED_USER_NAME = "PREF_SAVED_USER_NAME",
            PREF_ACCOUNT_TAPP_WAS_VISIBLE = "PREF_ACCOUNT_TAPP_WAS_VISIBLE",
            PREF_ACCOUNT_PRIVATE_PERSONID = "PREF_ACCOUNT_PRIVATE_PERSONID",
            PREF_SETTINGS = "PREF_SETTINGS",
            PREF_SETTINGS_LOCATION = "PREF_SETTINGS_LOCATION",
            PREF_SETTINGS_DEVICE = "PREF_SETTINGS_DEVICE",
            PREF_SETTINGS_PUSH = "PREF_SETTINGS_PUSH",
            PREF_SETTINGS_MYCHAYNS_PUSH = "PREF_SETTINGS_MYCHAYNS_PUSH",
            PREF_SETTINGS_INTERNAL_NAVIGATION_MODE = "PREF_SETTINGS_INTERNAL_NAVIGATION_MODE",
            PREF_AUDIO_ONLY_ON_WIFI = "PREF_AUDIO_ONLY_ON_WIFI",
            PREF_AUDIO_PLAY_IN_BACKGROUND = "PREF_AUDIO_PLAY_IN_BACKGROUND",
            PREF_AUDIO_PLAY_ON_START = "PREF_AUDIO_PLAY_ON_START",
            PREF_RSS_TAPPS_TIMESTAMPS = "PREF_RSS_TAPPS_TIMESTAMPS",
            PREF_MYCHAYNS_PUSH_TIMESTAMP = "PREF_MYCHAYNS_PUSH_TIMESTAMP";

    // preference keys
    String PREFERENCES_FIRST_START_TOKEN_REFRESH = "PREFERENCES_FIRST_START_TOKEN_REFRESH"; //first start refresh token/pushtoken
    /**
     * Some values in this group repeat the constant's name and others further down are lowercase.
     * Where these are used as keys, the string value is what gets stored, not the constant name.
     * Renaming a constant therefore leaves existing entries readable, while changing a string
     * leaves data saved under the old key behind.
     */
    String PREFERENCES_FIRST_TICKER_LOAD = "PREFERENCES_FIRST_TICKER_LOAD"; // first ticker load
    String PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP = "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP";
    String PREFERENCES_TITLE_VIDEO_TIMESTAMP = "PREFERENCES_TITLE_VIDEO_TIMESTAMP";
    String PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS = "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS";
    String PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS = "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS";
    String PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS = "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS";
    String PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP = "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP";
    String PREFERENCES_AMAZON_REGISTRATION_ID = "PREFERENCES_AMAZON_REGISTRATION_ID";
    String PREFERENCES_NOTIFICATION_MESSAGES = "PREFERENCES_NOTIFICATION_MESSAGES";
    String PREFERENCES_NOTIFICATION_MESSAGES_GROUPED = "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED";
    String PREFERENCES_NOTIFICATION_COUNTER = "PREFERENCES_NOTIFICATION_COUNTER";
    String PREFERENCES_LAST_CHECKIN_DIALOG_SHOW = "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW";
    String PREFERENCES_LAST_CHECKIN_TIMESTAMP = "PREFERENCES_LAST_CHECKIN_TIMESTAMP";
    String PREFERENCES_BACKGROUND_PICTURE_TIMESTAMP = "background_picture_timestamp";
    String PREFERENCES_SPLASHSCREEN_PICTURE_TIMESTAMP = "splashscreen_picture_timestamp";
    String PREFERENCES_HUAWEI_TOKEN = "PREFERENCES_HUAWEI_TOKEN";
    String PREFERENCES_FIREBASE_TOKEN = "PREFERENCES_FIREBASE_TOKEN";
    String PREFERENCES_APP_BACKGROUND_TIMESTAMP = "app_background_timestamp";
    String PREFERENCES_FIRST_START = "first_start";
    String PREFERENCES_DB_VERSION_GLOBAL = "dbversion_global";
    String PREFERENCES_DB_VERSION_ALBUMS = "dbversion_albums";
    String PREFERENCES_DB_VERSION_TICKER = "dbversion_ticker";

    // product ids for emulators
    String PRODUCT_EMULATOR_NEXUS1 = "3e60a972c6b1f52a";

    // product ids for devices
    String PRODUCT_DEVICE_NEXUS1 = "f1b125f1ff77ad0c";
    String PRODUCT_DEVICE_NEXUS2 = "53d7bd2622ba5996";
    String PRODUCT_DEVICE_NEXUS3 = "";   // bisher keine bekannt
    String PRODUCT_DEVICE_NEXUS4 = "fcd53a4eac697e16";

    // other
    int SPLASHSCREEN_SCALE_DURATION = 2000;

    /**
     * This is a boxed Boolean rather than a boolean, so it is not a compile-time constant and is
     * read from the interface at run time. It is auto-unboxed when used in a condition; unlike the
     * primitive flags above, a change here reaches callers without recompiling them.
     */
    Boolean PREF_DEFAULT_SAVE_LAST_SITE_POSITION = false;
}
