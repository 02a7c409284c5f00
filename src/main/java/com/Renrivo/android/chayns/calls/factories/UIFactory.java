/*
 * Declares the UI operations the calls layer drives: bottom tapps, caption and floating buttons,
 * promotions, orientation, brightness, wait cursors, toasts, tutorials, permissions and
 * pull-to-refresh. Most methods return void and report through a Callback, if at all.
 * getScreenOrientation, getSavedScreenOrientation and isPTREnabled return their values directly.
 * Back-button handling uses a register/unregister pair, while refresh and admin-switch have only
 * register methods here.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall;
import com.Renrivo.android.chayns.calls.action.general.IsPermissionGrantedCall;
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall;
import com.Renrivo.android.chayns.calls.action.general.PlayPromotionCall;
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.chayns.calls.action.general.SetCurrentPromotionSettingsCall;
import com.Renrivo.android.chayns.calls.action.general.ShowToast;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader;

import java.util.ArrayList;

public interface UIFactory {
    void forceRerenderWebview();

    /**
     * selectedID picks the selected entry among the given tapps, and iconStyle sets how the icons
     * are drawn.
     */
    void setBottomTapps(ArrayList<Tapp> tapps, int selectedID, SetBottomTappsCall.IconStyle iconStyle);

    void hideCaptionButton();

    /**
     * Passes layout numbers directly: an index within a list of listSize, a font size as a float,
     * and header and icon sizes as ints.
     */
    void setSettingsRadio(int id, int index, int listSize, String value, float selectedFontSize, int headerHeight, int iconSize);

    void showCaptionButton(String buttonText, Callback<Void> callback);

    void showAppInfo();

    /**
     * Orientation has four related methods: set, save, get, and get-saved. saveScreenOrientation
     * and getSavedScreenOrientation form a separate pair from the set/get pair.
     */
    void setScreenOrientation(int mode);

    void saveScreenOrientation(int mode);

    int getScreenOrientation();

    void onBackButtonPressed();

    /**
     * onViewChange and onBackClick are Strings rather than callbacks, and customContent is an
     * untyped Object.
     */
    void openCommunicationActivity(String viewId, String url, boolean replace,
                                   IntercomHeader header, boolean shadowVisibleOnScroll,
                                   String onViewChange, String onBackClick,Callback<String> callback,Object customContent);

    void removeOldPromotion(final Callback<Void> callback);

    /**
     * The prepare, loop and isVideo flags are passed straight through together with the promotion
     * id.
     */
    void playPromotion(String id,
                       boolean prepare,
                       boolean loop,
                       boolean isVideo,
                       Callback<PlayPromotionCall.PlayPromotionRetValue> callback);

    /**
     * A boxed Integer, so null can be passed.
     */
    void setDisplayBrightness(Integer value);

    void setKeepScreenOn(boolean on);

    int getSavedScreenOrientation();

    /**
     * x and y are ints. alignLeftLeft chooses the alignment of the indicator against that point.
     */
    void showInteractionIndicator(int x, int y,
                                  boolean alignLeftLeft,
                                  String title,
                                  String subtitle,
                                  Callback<Void> callback);

    void hideInteractionIndicator();

    void startInternalActivity(int type);

    void getRadioInfo(Callback<GetRadioInfoCall.GetRadioInfoRetValue> callback);

    /**
     * The pattern is a list of Integer values, count is an int, and the color is a String.
     */
    void startScreenBlinker(boolean enabled,
                            ArrayList<Integer> pattern,
                            int count,
                            String color,
                            Callback<Object> callback);

    void openSettingsActivity(Callback<Boolean> callback);

    /**
     * timeout is a nullable Long and progress a nullable Integer, while disappearTimeout is a
     * primitive long that always has a value.
     */
    void showWaitCursor(boolean show,
                        Long timeout,
                        String text,
                        Integer progress,
                        String progressText,
                        long disappearTimeout);

    /**
     * forceDownload is a boxed Boolean and can be null.
     */
    void setCurrentPromotionSettings(String backgroundColor,
                                     SetCurrentPromotionSettingsCall.PromotionAnimation animation,
                                     ArrayList<SetCurrentPromotionSettingsCall.PromotionItem> promotions,
                                     Boolean forceDownload,
                                     Callback<SetCurrentPromotionSettingsCall.PromotionRetValue> callback);

    /**
     * Registers a callback for back-button clicks. The paired unregister method takes no argument.
     */
    void registerBackButtonClick(Callback<Void> callback);

    void unregisterBackButtonClick();

    void registerRefreshRequest(Callback<Void> callback);

    void registerSetAdminSwitch(Callback<Integer> callback);

    void toggleTitleImage(boolean show);

    /**
     * Carries text, icon, colors, progress, position, an animation timeout and a badge, with the
     * callback placed before the badge.
     */
    void showFABButton(String text,
                       int textSize,
                       String icon,
                       String color,
                       String colorText,
                       UpdateFloatingActionButtonCall.Progress progress,
                       UpdateFloatingActionButtonCall.FAB_POSITION position,
                       int animationTimeout,
                       Callback<Void> callback,
                       String badge);

    void hideFABButton();

    /**
     * Both arguments are boxed types and can be null.
     */
    void showTutorial(final Long scannerBounceInterval, final Boolean showNoSitesView);

    void disableSwipeBackGesture(Callback<Void> callback, boolean disable);

    void scanDocument(boolean uploadToPrivateChaynsSpace,
                      ScanDocumentCall.DirectExport directExport,
                      Callback<String> callback);

    void storageRequest(boolean showAppInfo, Callback<Integer> callback);

    /**
     * The final callback is a String name rather than a Callback object, and time is a long.
     */
    void showToast(String toastType,
                    String message,
                    String buttonText,
                    String link,
                    ShowToast.ToastTypes direction,
                    boolean clickOpenUrl,
                    boolean clickCloseToast,
                    boolean animationDownToUp,
                    boolean persistant,
                    long time,
                    String imgUrl,
                    String callback);

    /**
     * Uses RequestPermissionCall.PERMISSIONS, a different enum from the
     * IsPermissionGrantedCall.PERMISSIONS taken by isPermissionGranted.
     */
    void requestPermission(RequestPermissionCall.PERMISSIONS permission,Callback<Boolean> cb);

    /**
     * interval is an int, and ongoing decides whether more than one OrientationInfo may be
     * delivered.
     */
    void orientationListener(int interval, boolean ongoing, Callback<OrientationListenerCall.OrientationInfo> cb);

    void isPermissionGranted(IsPermissionGrantedCall.PERMISSIONS permissionToHandle,Callback<IsPermissionGrantedCall.IsPermissionGrantedCallResponse> cb);

    void enableOfflineSnackbar(boolean show);

    /**
     * Switches pull-to-refresh on or off; isPTREnabled reads the current state back.
     */
    void enablePTR(boolean enablePTR);

    /**
     * Takes two flags, showAppInfo and requestPermission, and reports a Boolean through the
     * callback.
     */
    void geoLocationRequest(boolean showAppInfo, boolean requestPermission, Callback<Boolean> cb);

    boolean isPTREnabled();

}
