/*
 * Describes one entry with ids, a type and sort position, names and titles, icon data, login and
 * caching flags, layout options, a suffix and a cover. Child entries in tapps and the single
 * fallbackTapp are themselves Tapp objects, so one instance can root a structure of any depth,
 * which callers walk by calling getTapps or getFallbackTapp recursively. The type and sectionType
 * fields are plain ints; the nested enums name values, but nothing in this class converts between
 * them and those fields. Accessors only read or assign fields, with no validation or copying.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

public class Tapp {

    private int id;
    private int type;
    /**
     * A boxed Integer, so it can be null (its starting value) to show that no value was set;
     * unboxing a null into an int throws NullPointerException, and the same applies to iconStyle.
     */
    private Integer subTypeId;
    private boolean showOnlyInAdminMode;
    private int sortId;
    private String internalName;
    private String url;
    private String icon;
    private String showName;
    private String title;
    private String subTitle;
    private Image tappImage;
    private int rssDisplayType;
    /**
     * Starts true, as do sendAuthenticationHeader and resourceCaching; every other boolean here
     * starts false.
     */
    private boolean showRssDate = true;
    private boolean exclusiveView;
    private boolean postTobitAccessToken;
    private boolean sendAuthenticationHeader = true;
    private ArrayList<Integer> uacGroupIds;
    private boolean requiresLogin;
    private boolean resourceCaching = true;
    /**
     * Child entries; null until setTapps is called, so code that walks the structure must check
     * for null as well as for an empty list.
     */
    private ArrayList<Tapp> tapps;
    private boolean initiallyOpened;
    private boolean hideFromMenu;
    /**
     * customUrl and cover have getters but no setters in this class, so they stay null unless set
     * by other means.
     */
    private String customUrl;
    private LayoutOptions layoutOptions;
    private int sectionType;
    private Suffix suffix;
    private String suffixContentUrl;
    /**
     * One alternative entry of the same type; null when setFallbackTapp was never called.
     */
    private Tapp fallbackTapp;
    private Cover cover;
    private String iconBase64;
    private int iconType;
    private String iconUrl;
    private Integer iconStyle;

    /**
     * Named numeric type codes; getValue returns the code (URL gives 128, for example) to compare
     * against the int held in type. The codes are not contiguous: ACCORDION has ordinal 3 but
     * value 6, so ordinal() matches getValue() only for UNKNOWN, TAPP and GROUP.
     */
    public enum TAPP_TYPE {

        UNKNOWN(0),
        TAPP(1),
        GROUP(2),
        ACCORDION(6),
        GROUPBLOCK(10),
        PROMOTION(16),
        URL(128),
        AR(256),
        HIGHLIGHT(2048),
        REPLACEWITHUSERNAME(4096),
        SHOWADMINMODESWITCH(8192);

        /**
         * Set once by the constructor and never reassigned, though it is not declared final.
         */
        private int value;

        private TAPP_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

    }

    /**
     * The declared order gives ordinal() 0 for GENERAL and 1 for ADMIN; this class stores
     * sectionType as an int and never refers to this enum itself.
     */
    public enum SECTION_TYPE {
        GENERAL,
        ADMIN
    }

    public void setSuffix(Suffix suffix) {
        this.suffix = suffix;
    }

    public String getSuffixContentUrl() {
        return suffixContentUrl;
    }

    public Integer getSubTypeId() {
        return subTypeId;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isShowOnlyInAdminMode() {
        return showOnlyInAdminMode;
    }

    public int getSortId() {
        return sortId;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getShowName() {
        return showName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Image getTappImage() {
        return tappImage;
    }

    public int getRssDisplayType() {
        return rssDisplayType;
    }

    public boolean isShowRssDate() {
        return showRssDate;
    }

    public boolean isExclusiveView() {
        return exclusiveView;
    }

    public boolean isPostTobitAccessToken() {
        return postTobitAccessToken;
    }

    public boolean isSendAuthenticationHeader() {
        return sendAuthenticationHeader;
    }

    /**
     * Returns the stored ArrayList itself, so any change a caller makes to it also changes this
     * Tapp.
     */
    public ArrayList<Integer> getUacGroupIds() {
        return uacGroupIds;
    }

    public boolean isRequiresLogin() {
        return requiresLogin;
    }

    public boolean isResourceCaching() {
        return resourceCaching;
    }

    public ArrayList<Tapp> getTapps() {
        return tapps;
    }

    public boolean isInitiallyOpened() {
        return initiallyOpened;
    }

    public boolean isHideFromMenu() {
        return hideFromMenu;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public LayoutOptions getLayoutOptions() {
        return layoutOptions;
    }

    public int getSectionType() {
        return sectionType;
    }

    public Suffix getSuffix() {
        return suffix;
    }

    public Tapp getFallbackTapp() {
        return fallbackTapp;
    }

    public Cover getCover() {
        return cover;
    }

    public String getIconBase64() {
        return iconBase64;
    }

    public int getIconType() {
        return iconType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Integer getIconStyle() {
        return iconStyle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShowOnlyInAdminMode(boolean showOnlyInAdminMode) {
        this.showOnlyInAdminMode = showOnlyInAdminMode;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTappImage(Image tappImage) {
        this.tappImage = tappImage;
    }

    public void setRssDisplayType(int rssDisplayType) {
        this.rssDisplayType = rssDisplayType;
    }

    public void setShowRssDate(boolean showRssDate) {
        this.showRssDate = showRssDate;
    }

    public void setExclusiveView(boolean exclusiveView) {
        this.exclusiveView = exclusiveView;
    }

    public void setPostTobitAccessToken(boolean postTobitAccessToken) {
        this.postTobitAccessToken = postTobitAccessToken;
    }

    public void setSendAuthenticationHeader(boolean sendAuthenticationHeader) {
        this.sendAuthenticationHeader = sendAuthenticationHeader;
    }

    public void setRequiresLogin(boolean requiresLogin) {
        this.requiresLogin = requiresLogin;
    }

    public void setResourceCaching(boolean resourceCaching) {
        this.resourceCaching = resourceCaching;
    }

    public void setHideFromMenu(boolean hideFromMenu) {
        this.hideFromMenu = hideFromMenu;
    }

    public void setLayoutOptions(LayoutOptions layoutOptions) {
        this.layoutOptions = layoutOptions;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public void setSuffixContentUrl(String suffixContentUrl) {
        this.suffixContentUrl = suffixContentUrl;
    }

    public void setSubTypeId(Integer subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setFallbackTapp(Tapp fallbackTapp) {
        this.fallbackTapp = fallbackTapp;
    }

    public void setInitiallyOpened(boolean initiallyOpened) {
        this.initiallyOpened = initiallyOpened;
    }

    /**
     * Keeps the caller's list by reference; adding to that list afterwards also changes this
     * entry's children.
     */
    public void setTapps(ArrayList<Tapp> tapps) {
        this.tapps = tapps;
    }

    public void setUacGroupIds(ArrayList<Integer> uacGroupIds) {
        this.uacGroupIds = uacGroupIds;
    }

    public void setIconBase64(String iconBase64) {
        this.iconBase64 = iconBase64;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Accepts null, which clears a style that was set before.
     */
    public void setIconStyle(Integer iconStyle) {
        this.iconStyle = iconStyle;
    }
}
