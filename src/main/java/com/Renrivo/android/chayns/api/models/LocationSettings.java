/*
 * Holds per-location configuration as plain fields: images, position and check-in limits, login
 * and Facebook flags, language, version and design data, imprint, push categories and types, and
 * tracking ids. Most fields pair a getter with a setter that only assigns. Several fields have
 * only a getter, so this class's methods cannot change them. Lists and nested objects are stored
 * and returned by reference, never copied, so a caller that edits a returned list also changes
 * this object. Nothing here validates values or needs calls in any order.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.List;

public class LocationSettings {
    /**
     * Has a getter but no setter here, as do chaynsProLicense, allowGoogleAnalytics,
     * beaconTimestamp, checkInNotice, facebookConnect, domain, design, enableChaynsId and
     * enableAds.
     */
    private String                  facebookId;
    private boolean                 chaynsProLicense;
    private Image                   logoImage;
    private Image                   titleImage;
    private Image                   titleBrandingImage;
    private Image                   splashBrandingImage;
    private Image                   splashImage;
    private String                  radioStream;
    private boolean                 allowGoogleAnalytics;
    /**
     * Starts true, as do facebookConnect, resourceCaching and enableChaynsId; every other boolean
     * field starts false, so a fresh object reports true from isShowLoginButton.
     */
    private boolean                 showLoginButton     = true;
    private int                     beaconTimestamp;
    private GeoPosition             position;
    /**
     * -1 is the starting value, distinct from any zero or positive distance set later;
     * setMaxCheckInDistance stores any int, negative ones included, with no checks.
     */
    private int                     maxCheckInDistance  = -1;
    private String                  checkInNotice;
    private boolean                 facebookConnect     = true;
    private String                  locationPersonId;
    private String                  locationName;
    private String                  language;
    private boolean                 resourceCaching     = true;
    private VersionInfo             versionInfo;
    private String                  domain;
    private Design                  design;
    private Image                   secondLayerImage;
    private Video                   titleVideo;
    private Imprint                 imprint;
    private String                  loginDialogUrl;
    private List<PushCategory>      pushCategories;
    private List<String>            gaIds;
    private boolean                 forceLogin;
    private boolean                 forceGeoPosition;
    private List<String>            fbPermissions;

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Reads the same chaynsProLicense field as isChaynsProLicense further down, so the two
     * spellings always return the same value.
     */
    public boolean isChaynsProLicence() {
        return chaynsProLicense;
    }

    public Image getLogoImage() {
        return logoImage;
    }

    public Image getTitleImage() {
        return titleImage;
    }

    public Image getTitleBrandingImage() {
        return titleBrandingImage;
    }

    public Image getSplashBrandingImage() {
        return splashBrandingImage;
    }

    public Image getSplashImage() {
        return splashImage;
    }

    public String getRadioStream() {
        return radioStream;
    }

    public boolean isAllowGoogleAnalytics() {
        return allowGoogleAnalytics;
    }

    public boolean isShowLoginButton() {
        return showLoginButton;
    }

    public int getBeaconTimestamp() {
        return beaconTimestamp;
    }

    /**
     * Null until setPosition is called, since the field has no initializer.
     */
    public GeoPosition getPosition() {
        return position;
    }

    public int getMaxCheckInDistance() {
        return maxCheckInDistance;
    }

    public String getCheckInNotice() {
        return checkInNotice;
    }

    public boolean isFacebookConnect() {
        return facebookConnect;
    }

    public String getLocationPersonId() {
        return locationPersonId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isResourceCaching() {
        return resourceCaching;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public String getDomain() {
        return domain;
    }

    public Design getDesign() {
        return design;
    }

    public Image getSecondLayerImage() {
        return secondLayerImage;
    }

    public Video getTitleVideo() {
        return titleVideo;
    }

    public Imprint getImprint() {
        return imprint;
    }

    public boolean isChaynsProLicense() {
        return chaynsProLicense;
    }

    public String getLoginDialogUrl() {
        return loginDialogUrl;
    }

    /**
     * Returns the stored list itself, which is null if setPushCategories was never called;
     * getPushTypes, getGaIds and getFbPermissions behave the same way for their lists.
     */
    public List<PushCategory> getPushCategories() {
        return pushCategories;
    }

    public List<PushType> getPushTypes() {
        return pushTypes;
    }

    public List<String> getGaIds() {
        return gaIds;
    }

    public boolean isEnableChaynsId() {
        return enableChaynsId;
    }

    /**
     * These fields sit between methods, but Java still initializes them with the others when the
     * object is built, so pushTypes is already null and enableChaynsId already true before any
     * getter runs.
     */
    private List<PushType> pushTypes;
    private boolean         enableChaynsId      = true;

    public boolean isEnableAds() {
        return enableAds;
    }

    /**
     * Starts false, and this class has no method that changes it.
     */
    private boolean enableAds;

    public boolean isForceLogin() {
        return forceLogin;
    }

    public boolean isForceGeoPosition() {
        return forceGeoPosition;
    }

    public List<String> getFbPermissions() {
        return fbPermissions;
    }

    public void setLogoImage(Image logoImage) {
        this.logoImage = logoImage;
    }

    public void setTitleImage(Image titleImage) {
        this.titleImage = titleImage;
    }

    public void setTitleBrandingImage(Image titleBrandingImage) {
        this.titleBrandingImage = titleBrandingImage;
    }

    public void setSplashBrandingImage(Image splashBrandingImage) {
        this.splashBrandingImage = splashBrandingImage;
    }

    public void setSplashImage(Image splashImage) {
        this.splashImage = splashImage;
    }

    public void setSecondLayerImage(Image secondLayerImage) {
        this.secondLayerImage = secondLayerImage;
    }

    public void setRadioStream(String radioStream) {
        this.radioStream = radioStream;
    }

    public void setShowLoginButton(boolean showLoginButton) {
        this.showLoginButton = showLoginButton;
    }

    public void setPosition(GeoPosition position) {
        this.position = position;
    }

    public void setMaxCheckInDistance(int maxCheckInDistance) {
        this.maxCheckInDistance = maxCheckInDistance;
    }

    public void setLocationPersonId(String locationPersonId) {
        this.locationPersonId = locationPersonId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setResourceCaching(boolean resourceCaching) {
        this.resourceCaching = resourceCaching;
    }

    public void setTitleVideo(Video titleVideo) {
        this.titleVideo = titleVideo;
    }

    public void setImprint(Imprint imprint) {
        this.imprint = imprint;
    }

    public void setLoginDialogUrl(String loginDialogUrl) {
        this.loginDialogUrl = loginDialogUrl;
    }

    /**
     * Keeps the caller's list reference, so later additions to that list show up through
     * getPushCategories without another call.
     */
    public void setPushCategories(List<PushCategory> pushCategories) {
        this.pushCategories = pushCategories;
    }

    public void setPushTypes(List<PushType> pushTypes) {
        this.pushTypes = pushTypes;
    }

    public void setGaIds(List<String> gaIds) {
        this.gaIds = gaIds;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public void setForceGeoPosition(boolean forceGeoPosition) {
        this.forceGeoPosition = forceGeoPosition;
    }

    /**
     * Stores the reference as given; passing null makes getFbPermissions return null again.
     */
    public void setFbPermissions(List<String> fbPermissions) {
        this.fbPermissions = fbPermissions;
    }

}
