/*
 * Holds app, user and device information as plain fields for Gson. The three top-level fields map
 * to the JSON keys "AppInfo", "AppUser" and "Device", and each nested JSON object becomes an
 * instance of the matching inner class. The classes carry no logic, so the JSON shape, the field
 * names and the field types are the whole contract. Renaming or retyping a field changes what is
 * read or written.
 */
package com.Renrivo.android.chayns.calls.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Field names match the JSON keys (like 'TobitUserID') that GSON reads and writes
 * in toJson()/fromJson().
 */
@SuppressWarnings("ALL")
public class GlobalInformation {

    /**
     * The Java name differs from the key, so the annotation supplies "AppInfo"; without it Gson
     * would use the key "appInfo".
     */
    @SerializedName("AppInfo")
    protected NewAppInfo appInfo;

    public class NewAppInfo {

        public String Title;
        public String Version;
        public String Language;
        /**
         * Keys are case-sensitive. This one is lowercase while most of its neighbours start with a
         * capital, so the field must keep the exact spelling of its key.
         */
        public String color;
        public String SiteID;
        public String DfaceVersion;
        public String LocationPersonID;
        /**
         * Primitive fields like this one stay 0, or false for booleans, when the key is absent, so
         * a missing value looks the same as a real zero; object fields stay null instead.
         */
        public int LocationID;
        public int ColorScheme;
        public String AppFlavor;
        public int colorMode;
        public boolean isAdEnabled;
        public boolean isArEnabled;
        public String domain;
        /**
         * A single tab object, while Tapps and subTapps hold lists of the same NewTab type.
         */
        public NewTab TappSelected;
        public ArrayList<NewTab> Tapps;
        public ArrayList<NewTab> subTapps;
        public NewSchemeColor SchemeColors;
        public String FacebookPageID;
        public String FacebookAppID;
        public int ChaynsProLicence;
        public NewPlaybackInfo PlaybackInfo;
        public String storePackageName;

        /**
         * A non-static inner class, so each instance is tied to an enclosing NewAppInfo. Its
         * fields are protected and have no accessors here, so plain Java code reaches them only
         * from this package or from subclasses.
         */
        public class NewTab {
            protected String InternalName;
            protected boolean isSubTapp;
            protected boolean isKioskMode;
            protected boolean isHiddenFromMenu;
            protected int SortID;
            protected String ShowName;
            protected int TappID;
            /**
             * Holds boxed Integer values because generic collections cannot hold int.
             */
            protected ArrayList<Integer> UACGroupIDs;
            protected boolean isExclusiveView;
            protected String customUrl;

            protected NewTab() {}
        }

        public class NewSchemeColor {
            protected String C30;
            protected String C100;
            protected String C20;
            protected String C10;
            protected String C80;
            protected String Item;
            protected String Text;
            protected String Background;
            protected String Menu;
            protected String StartScreenBackground;

            protected NewSchemeColor() {}
        }

        public class NewPlaybackInfo {
            protected String StreamURL;
            protected int PlayBackStatus;
            protected int IsAppControlVisible;

            protected NewPlaybackInfo() {}
        }
    }

    public class NewDeviceInfo {
        protected String IMEI;
        protected String Model;
        protected String LanguageID;
        protected String SystemName;
        protected String SystemVersion;
        protected String UID;
        protected String Device;
        protected String DeviceAccessToken;
        protected int MinLogLevel;
        protected float FontScale;
        /**
         * Nests the metrics object. NewMargin and NewFont are nested inside it in turn, and
         * NewFont reuses NewMargin for its Margin.
         */
        protected NewDeviceMetrics Metrics;

        protected NewDeviceInfo() {}

        public class NewDeviceMetrics {
            protected String FontFace;
            protected NewMargin TappIntroMargin;
            protected NewMargin ContentTileMargin;
            protected NewFont Title;
            protected NewFont Subtitle;
            protected NewFont H1;
            protected NewFont H2;
            protected NewFont BodyText;

            protected NewDeviceMetrics() {}

            public class NewMargin {
                protected int Left;
                protected int Right;
                protected int Top;
                protected int Bottom;

                protected NewMargin() {}
            }

            public class NewFont {
                protected int Size;
                protected int LineHeight;
                protected NewMargin Margin;

                protected NewFont() {}
            }
        }
    }

    public class NewAppUser {
        protected int TobitUserID;
        protected String PersonID;
        protected String FirstName;
        protected String LastName;
        protected String FullName;
        protected boolean AdminMode;
        protected String Language;
        protected ArrayList<NewUACGroup> UACGroups;
        protected String FacebookID;
        protected String FacebookAccessToken;
        protected String FacebookUserName;
        protected String TobitAccessToken;

        protected NewAppUser() {}

        public class NewUACGroup {
            protected int Active;
            protected int GroupID;
            protected String Name;

            protected NewUACGroup() {}
        }
    }


    /**
     * Like appInfo, the annotation maps this field to a capitalised JSON key.
     */
    @SerializedName("AppUser")
    protected NewAppUser appUser;

    /**
     * The annotation maps the lowercase field to the key "Device".
     */
    @SerializedName("Device")
    protected NewDeviceInfo device;

}
