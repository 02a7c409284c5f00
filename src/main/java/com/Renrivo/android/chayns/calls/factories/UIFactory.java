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

    void setBottomTapps(ArrayList<Tapp> tapps, int selectedID, SetBottomTappsCall.IconStyle iconStyle);

    void hideCaptionButton();

    void setSettingsRadio(int id, int index, int listSize, String value, float selectedFontSize, int headerHeight, int iconSize);

    void showCaptionButton(String buttonText, Callback<Void> callback);

    void showAppInfo();

    void setScreenOrientation(int mode);

    void saveScreenOrientation(int mode);

    int getScreenOrientation();

    void onBackButtonPressed();

    void openCommunicationActivity(String chatID, String iconPath, boolean isOTPUser,
                                   IntercomHeader headerInfo, boolean certificateCredentials,
                                   String userEmail, String secret,Callback<String> callback,Object jsonData);

    void removeOldPromotion(final Callback<Void> callback);

    void playPromotion(String type,
                       boolean openInApp,
                       boolean openInChatBrowser,
                       boolean hideLoadingScreen,
                       Callback<PlayPromotionCall.PlayPromotionRetValue> callback);

    void setDisplayBrightness(Integer value);

    void setKeepScreenOn(boolean on);

    int getSavedScreenOrientation();

    void showInteractionIndicator(int x, int y,
                                  boolean alignLeftLeft,
                                  String title,
                                  String subtitle,
                                  Callback<Void> callback);

    void hideInteractionIndicator();

    void startInternalActivity(int type);

    void getRadioInfo(Callback<GetRadioInfoCall.GetRadioInfoRetValue> callback);

    void startScreenBlinker(boolean keepChaynsWebOpen,
                            ArrayList<Integer> blinkerTypes,
                            int timeOut,
                            String chaynsId,
                            Callback<Object> callback);

    void openSettingsActivity(Callback<Boolean> callback);

    void showWaitCursor(boolean show,
                        Long loadingID,
                        String description,
                        Integer minEndTime,
                        String webBackgroundColor,
                        long DOM_CHANGE_DELAY);

    void setCurrentPromotionSettings(String status,
                                     SetCurrentPromotionSettingsCall.PromotionAnimation animationType,
                                     ArrayList<SetCurrentPromotionSettingsCall.PromotionItem> items,
                                     Boolean activateItems,
                                     Callback<SetCurrentPromotionSettingsCall.PromotionRetValue> callback);

    void registerBackButtonClick(Callback<Void> callback);

    void unregisterBackButtonClick();

    void registerRefreshRequest(Callback<Void> callback);

    void registerSetAdminSwitch(Callback<Integer> callback);

    void toggleTitleImage(boolean isTransparent);

    void showFABButton(String buttonLabel,
                       int buttonType,
                       String backgroundColor,
                       String buttonIcon,
                       String iconType,
                       UpdateFloatingActionButtonCall.Progress progressIndicator,
                       UpdateFloatingActionButtonCall.FAB_POSITION TappEntry,
                       int snackOffset,
                       Callback<Void> callback,
                       String fabUUID);

    void hideFABButton();

    void showTutorial(final Long tappID, final Boolean onlyTappID);

    void disableSwipeBackGesture(Callback<Void> callback, boolean disable);

    void scanDocument(boolean allowMultiSelection,
                      ScanDocumentCall.DirectExport shouldExport,
                      Callback<String> callback);

    void storageRequest(boolean writeAccess, Callback<Integer> callback);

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

    void requestPermission(RequestPermissionCall.PERMISSIONS permission,Callback<Boolean> cb);

    void orientationListener(int listen, boolean proActivated, Callback<OrientationListenerCall.OrientationInfo> cb);

    void isPermissionGranted(IsPermissionGrantedCall.PERMISSIONS permissionToHandle,Callback<IsPermissionGrantedCall.IsPermissionGrantedCallResponse> cb);

    void enableOfflineSnackbar(boolean show);

    void enablePTR(boolean enablePTR);

    void geoLocationRequest(boolean background, boolean storeLastLocation, Callback<Boolean> cb);

    boolean isPTREnabled();

}
