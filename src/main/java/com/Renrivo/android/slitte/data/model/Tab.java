/*
 * Models a tapp as the app keeps it. It is built from the server's Tapp, which also converts its
 * fallback tapp and children recursively, or shallow-copied from another Tab, or restored from a
 * Parcel. Parcel reading and writing mirror each other field for field. A presence int comes
 * before each nullable list, and thirteen booleans are packed into one array whose last entry says
 * whether children follow. Layout options and suffix cross the parcel as Gson JSON strings. The
 * remaining methods answer visibility questions: whether this is the chayns ID tapp, whether it is
 * admin-only by UAC group, and whether a group has any entry a given user may see.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A tapp of the site as the app shows it: an entry of the menu and bottom bar, the page of a
 * tab fragment (passed as Parcelable in "TAB_ARGS_PARCEL" and "INTENT_EXTRA_TAPP"), or a group
 * holding child tabs. Sorted by its sort id.
 */
public class Tab implements Parcelable, Comparable<Tab> {
    /** Ids of the site's chayns ID tapp. */
    private static final int CHAYNS_ID_TAPP_ID = -2;
    /**
     * isChaynsIdTapp matches either this id or the one above.
     */
    private static final int CHAYNS_ID_TAPP_ID_2 = 552789;
    /** The UAC group of the site's admins. */
    private static final int ADMIN_UAC_GROUP = 1;
    /**
     * One shared Gson instance turns layoutOptions and suffix into JSON strings for the parcel and
     * back again.
     */
    private static final Gson GSON = new Gson();

    private int tappID;
    private String name;
    private String text;
    private String url;
    private String customUrl;
    private String icon;
    private String iconUrl;
    private String iconBase64;
    private Integer iconStyle;
    private int type;
    private int sectionType;
    /**
     * Package-private with no setter, so SubTapp's constructor in this package assigns it
     * directly. compareTo orders tabs by it.
     */
    int sortId;
    private String headline;
    private String hintText;
    private String browser;
    private ArrayList<Integer> UACIDs;
    private boolean requiresLogin;
    private boolean hideFromMenu;
    private boolean showOnlyAdminMode;
    /**
     * These three start true. The Tapp constructor overwrites only resourceCaching, so showText
     * and showTab stay true unless a setter changes them.
     */
    private boolean resourceCaching = true;
    private boolean showText = true;
    private boolean showTab = true;
    private boolean selected;
    private boolean urlLoaded;
    private boolean loadOnFirstShow;
    private boolean injectHeader;
    private boolean hideBackgroundIcon;
    private boolean hideTitleImage;
    /**
     * Null means the tab has no child list, which is different from an empty list. In that case
     * isTabGroupNotVisible reports true, and the parcel's presence flag is false.
     */
    private ArrayList<Tab> childs;
    private Tab fallbackTapp;
    private SubTapp subTapp;
    /**
     * Starts as an empty LayoutOptions, so it is non-null after the no-arg and Tapp constructors.
     * A parcel round trip can still leave it null if null was written.
     */
    private LayoutOptions layoutOptions = new LayoutOptions();
    private Suffix suffix;

    /**
     * Leaves every field at its default. Callers such as SubTapp's constructor fill the fields
     * through setters.
     */
    public Tab() {
    }

    /** A tab for a tapp of the server's tapp list (with its children and fallback tapp). */
    public Tab(Tapp tapp) {
        tappID = tapp.getId();
        name = tapp.getInternalName();
        text = tapp.getShowName();
        url = tapp.getUrl();
        customUrl = tapp.getCustomUrl();
        icon = tapp.getIcon();
        iconUrl = tapp.getIconUrl();
        iconBase64 = tapp.getIconBase64();
        iconStyle = tapp.getIconStyle();
        type = tapp.getType();
        sectionType = tapp.getSectionType();
        sortId = tapp.getSortId();
        headline = tapp.getTitle();
        hintText = tapp.getSubTitle();
        UACIDs = tapp.getUacGroupIds();
        requiresLogin = tapp.isRequiresLogin();
        hideFromMenu = tapp.isHideFromMenu();
        showOnlyAdminMode = tapp.isShowOnlyInAdminMode();
        resourceCaching = tapp.isResourceCaching();
        // Replaces the default only when the server sends layout options, so a missing value never
        // turns the field null.
        if (tapp.getLayoutOptions() != null) {
            layoutOptions = tapp.getLayoutOptions();
        }
        suffix = tapp.getSuffix();
        if (tapp.getFallbackTapp() != null) {
            // The fallback goes through this same constructor, so its own children and fallback
            // are converted as well.
            fallbackTapp = new Tab(tapp.getFallbackTapp());
        }
        // Children are converted in server order. childs stays null when the server sends no list.
        if (tapp.getTapps() != null) {
            childs = new ArrayList<>();
            for (Tapp child : tapp.getTapps()) {
                childs.add(new Tab(child));
            }
        }
    }

    /** A copy of {@code tab} (its children list is a new list of the same tabs). */
    public Tab(Tab tab) {
        tappID = tab.tappID;
        name = tab.name;
        text = tab.text;
        url = tab.url;
        customUrl = tab.customUrl;
        icon = tab.icon;
        iconUrl = tab.iconUrl;
        iconBase64 = tab.iconBase64;
        iconStyle = tab.iconStyle;
        type = tab.type;
        sectionType = tab.sectionType;
        sortId = tab.sortId;
        headline = tab.headline;
        hintText = tab.hintText;
        browser = tab.browser;
        UACIDs = tab.UACIDs;
        requiresLogin = tab.requiresLogin;
        hideFromMenu = tab.hideFromMenu;
        showOnlyAdminMode = tab.showOnlyAdminMode;
        resourceCaching = tab.resourceCaching;
        showText = tab.showText;
        showTab = tab.showTab;
        selected = tab.selected;
        urlLoaded = tab.urlLoaded;
        loadOnFirstShow = tab.loadOnFirstShow;
        injectHeader = tab.injectHeader;
        hideBackgroundIcon = tab.hideBackgroundIcon;
        hideTitleImage = tab.hideTitleImage;
        // Only the child list itself is new. UACIDs, fallbackTapp, subTapp, layoutOptions, suffix
        // and the child Tab objects are shared with the source, so changing one of them through
        // either tab changes both.
        childs = tab.childs == null ? null : new ArrayList<>(tab.childs);
        fallbackTapp = tab.fallbackTapp;
        subTapp = tab.subTapp;
        layoutOptions = tab.layoutOptions;
        suffix = tab.suffix;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Adding a field means inserting it
     * at the same position in both methods.
     */
    protected Tab(Parcel in) {
        tappID = in.readInt();
        name = in.readString();
        text = in.readString();
        url = in.readString();
        customUrl = in.readString();
        icon = in.readString();
        iconUrl = in.readString();
        iconBase64 = in.readString();
        // readValue pairs with writeValue, so a null iconStyle comes back as null instead of 0.
        iconStyle = (Integer) in.readValue(Integer.class.getClassLoader());
        type = in.readInt();
        sectionType = in.readInt();
        sortId = in.readInt();
        headline = in.readString();
        hintText = in.readString();
        browser = in.readString();
        // Reads the presence int written before the list: 1 means a list follows, and 0 leaves
        // UACIDs null.
        if (in.readInt() == 1) {
            UACIDs = new ArrayList<>();
            in.readList(UACIDs, Integer.class.getClassLoader());
        }
        // The length of 13 must equal the length of the array writeToParcel builds. Entry 12 is
        // not a field; it only tells whether the typed child list follows.
        boolean[] flags = new boolean[13];
        in.readBooleanArray(flags);
        requiresLogin = flags[0];
        hideFromMenu = flags[1];
        showOnlyAdminMode = flags[2];
        resourceCaching = flags[3];
        showText = flags[4];
        showTab = flags[5];
        selected = flags[6];
        urlLoaded = flags[7];
        loadOnFirstShow = flags[8];
        injectHeader = flags[9];
        hideBackgroundIcon = flags[10];
        hideTitleImage = flags[11];
        if (flags[12]) {
            // Children are rebuilt with Tab's own CREATOR, matching the writeTypedList call.
            childs = in.createTypedArrayList(CREATOR);
        }
        // readParcelable picks the creator from the class name written by writeParcelable, and a
        // null that was written reads back as null.
        fallbackTapp = in.readParcelable(Tab.class.getClassLoader());
        subTapp = in.readParcelable(SubTapp.class.getClassLoader());
        // Gson returns null for a null JSON string, so a tab whose layoutOptions was null before
        // writing comes back with null layoutOptions.
        layoutOptions = GSON.fromJson(in.readString(), LayoutOptions.class);
        suffix = GSON.fromJson(in.readString(), Suffix.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tappID);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeString(customUrl);
        dest.writeString(icon);
        dest.writeString(iconUrl);
        dest.writeString(iconBase64);
        // writeValue tags the type, so a null Integer can be written.
        dest.writeValue(iconStyle);
        dest.writeInt(type);
        dest.writeInt(sectionType);
        dest.writeInt(sortId);
        dest.writeString(headline);
        dest.writeString(hintText);
        dest.writeString(browser);
        dest.writeInt(UACIDs == null ? 0 : 1);
        if (UACIDs != null) {
            dest.writeList(UACIDs);
        }
        // The position of each value in this array fixes its index in the parcel constructor. The
        // final entry records whether childs follows.
        dest.writeBooleanArray(new boolean[]{requiresLogin, hideFromMenu, showOnlyAdminMode, resourceCaching,
                showText, showTab, selected, urlLoaded, loadOnFirstShow, injectHeader, hideBackgroundIcon,
                hideTitleImage, childs != null});
        if (childs != null) {
            dest.writeTypedList(childs);
        }
        // writeParcelable writes the class name and handles null, so fallbackTapp and subTapp may
        // be absent.
        dest.writeParcelable(fallbackTapp, flags);
        dest.writeParcelable(subTapp, flags);
        // A null field is written as a null string, which reads back as null.
        dest.writeString(layoutOptions == null ? null : GSON.toJson(layoutOptions));
        dest.writeString(suffix == null ? null : GSON.toJson(suffix));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };

    @Override
    public int compareTo(Tab other) {
        // Ascending by sortId: for example, 3 sorts before 10, and equal ids compare as 0.
        // Integer.compare avoids the overflow that subtracting the ids could cause.
        return Integer.compare(sortId, other.sortId);
    }

    public boolean isSubTapp() {
        // True for SubTapp instances, including ones restored through SubTapp's CREATOR.
        return this instanceof SubTapp;
    }

    public boolean isChaynsIdTapp() {
        return tappID == CHAYNS_ID_TAPP_ID || tappID == CHAYNS_ID_TAPP_ID_2;
    }

    /** Whether the tapp is listed (in the menu and in the tapp list handed to pages). */
    public boolean isDisplayed() {
        return !hideFromMenu;
    }

    /** Whether the tapp is open only to the site's admins (UAC group 1). */
    public boolean isOnlyInAdminUAC() {
        // A tapp with no UAC list, or an empty one, is not restricted, so it is not admin-only.
        if (UACIDs == null || UACIDs.isEmpty()) {
            return false;
        }
        for (Integer id : UACIDs) {
            // Every id must be the admin group. For example, [1, 1] gives true, while [1, 5] or a
            // list holding null gives false. The null check comes first so that unboxing cannot
            // fail.
            if (id == null || id != ADMIN_UAC_GROUP) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether this group shows no entry to a user in the UAC groups {@code uacIDs}: none of its
     * children is listed and open to them.
     */
    public boolean isTabGroupNotVisible(List<Integer> uacIDs) {
        // A tab with no child list counts as a group with nothing to show.
        if (childs == null) {
            return true;
        }
        for (Tab child : childs) {
            // Null children, children hidden from the menu and the chayns ID tapp never make the
            // group visible.
            if (child == null || child.hideFromMenu || child.isChaynsIdTapp()) {
                continue;
            }
            // A child with no UAC restriction is open to everyone, so the group is visible.
            if (child.UACIDs == null || child.UACIDs.isEmpty()) {
                return false;
            }
            // The group is visible as soon as the user shares one group with a child. For example,
            // child [5] and user [1, 5] gives false, while user [1, 7] moves on to the next child.
            // A null uacIDs matches no restricted child.
            if (uacIDs != null) {
                for (Integer id : uacIDs) {
                    if (child.UACIDs.contains(id)) {
                        return false;
                    }
                }
            }
        }
        // Reached when every child was skipped or restricted to groups the user lacks. This
        // includes an empty child list.
        return true;
    }

    public int getTappID() {
        return tappID;
    }

    public void setTappID(int tappID) {
        this.tappID = tappID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconBase64() {
        return iconBase64;
    }

    public Integer getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(Integer iconStyle) {
        this.iconStyle = iconStyle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public int getSortId() {
        return sortId;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    /** "extern" when the tapp opens in the browser. */
    public String getBrowser() {
        return browser;
    }

    public ArrayList<Integer> getUACIDs() {
        return UACIDs;
    }

    public boolean requiresLogin() {
        return requiresLogin;
    }

    public boolean isHideFromMenu() {
        return hideFromMenu;
    }

    public boolean isShowOnlyAdminMode() {
        return showOnlyAdminMode;
    }

    public boolean isResourceCaching() {
        return resourceCaching;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public boolean isShowTab() {
        return showTab;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUrlLoaded() {
        return urlLoaded;
    }

    public void setUrlLoaded(boolean urlLoaded) {
        this.urlLoaded = urlLoaded;
    }

    /** Whether the tab fragment loads its page as soon as it is shown the first time. */
    public boolean isLoadOnFirstShow() {
        return loadOnFirstShow;
    }

    public void setLoadOnFirstShow(boolean loadOnFirstShow) {
        this.loadOnFirstShow = loadOnFirstShow;
    }

    public boolean isInjectHeader() {
        return injectHeader;
    }

    public void setInjectHeader(boolean injectHeader) {
        this.injectHeader = injectHeader;
    }

    public boolean isHideBackgroundIcon() {
        return hideBackgroundIcon;
    }

    public void setHideBackgroundIcon(boolean hideBackgroundIcon) {
        this.hideBackgroundIcon = hideBackgroundIcon;
    }

    public boolean isHideTitleImage() {
        return hideTitleImage;
    }

    public void setHideTitleImage(boolean hideTitleImage) {
        this.hideTitleImage = hideTitleImage;
    }

    /**
     * Returns the stored list itself, so changes made through it change this tab and its parcel
     * contents.
     */
    public ArrayList<Tab> getChilds() {
        return childs;
    }

    /**
     * Passing null means the parcel writes no child list, and isTabGroupNotVisible then returns
     * true.
     */
    public void setChilds(ArrayList<Tab> childs) {
        this.childs = childs;
    }

    public Tab getFallbackTapp() {
        return fallbackTapp;
    }

    public SubTapp getSubTapp() {
        return subTapp;
    }

    public void setSubTapp(SubTapp subTapp) {
        this.subTapp = subTapp;
    }

    public LayoutOptions getLayoutOptions() {
        // Can be null after a parcel round trip, as described at the layoutOptions field.
        return layoutOptions;
    }

    public Suffix getSuffix() {
        return suffix;
    }

    public void setSuffix(Suffix suffix) {
        this.suffix = suffix;
    }
}
