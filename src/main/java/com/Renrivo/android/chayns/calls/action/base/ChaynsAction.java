/*
 * Maps the call number a page sends as "action" to the class its "value" is read into, and a
 * constant's position is its number. ActionBaseCall turns the number into a constant by indexing
 * values(). GeneralCallsInterface.serves treats a non-null getCallClass() as served, and call()
 * then asks Gson for RootChaynsCall parameterized with that class before handing the call to
 * executeCall. Constants built without a class, the RESERVED ones, fail serves, so the page's
 * error listener gets an unknown-call error with the number instead. Because numbers are
 * positions, the order of the constants is the contract with pages: adding, removing or moving a
 * constant anywhere but at the end shifts every number after it.
 */
package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.action.general.AccessTokenChangeListenerCall;
import com.Renrivo.android.chayns.calls.action.general.AddToCacheCall;
import com.Renrivo.android.chayns.calls.action.general.AdminSwitchListenerCall;
import com.Renrivo.android.chayns.calls.action.general.AdvancedExternalLinkCall;
import com.Renrivo.android.chayns.calls.action.general.AssembleRedBearBeaconCall;
import com.Renrivo.android.chayns.calls.action.general.AssembleViansLockCall;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.action.general.BackButtonListenerCall;
import com.Renrivo.android.chayns.calls.action.general.BarforceDisplayStorageInfoCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BarforceSetDisplayCall;
import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall;
import com.Renrivo.android.chayns.calls.action.general.BleIdentifierAdvertisedCall;
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall;
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCallV2;
import com.Renrivo.android.chayns.calls.action.general.BleScanDevicesCall;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiScanCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothPairingCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothScanCall;
import com.Renrivo.android.chayns.calls.action.general.CaptionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.ChangeBottomMenuItemIconCall;
import com.Renrivo.android.chayns.calls.action.general.CloseCurrentViewCall;
import com.Renrivo.android.chayns.calls.action.general.CloseDialogCall;
import com.Renrivo.android.chayns.calls.action.general.CloseDialogWebviewCall;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ConnectBluetoothDeviceCall;
import com.Renrivo.android.chayns.calls.action.general.CreateOrUpdateSubTappCall;
import com.Renrivo.android.chayns.calls.action.general.CreateShortCutCall;
import com.Renrivo.android.chayns.calls.action.general.DavidServerChangeListenerCall;
import com.Renrivo.android.chayns.calls.action.general.DetectBeaconsCall;
import com.Renrivo.android.chayns.calls.action.general.DisableSwipeBackGestureCall;
import com.Renrivo.android.chayns.calls.action.general.DisconnectBluetoothDeviceCall;
import com.Renrivo.android.chayns.calls.action.general.DownloadFileCall;
import com.Renrivo.android.chayns.calls.action.general.EnableAdminSwitchCall;
import com.Renrivo.android.chayns.calls.action.general.EnableBluetoothCall;
import com.Renrivo.android.chayns.calls.action.general.FacebookLoginCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.ForceRerenderWebviewCall;
import com.Renrivo.android.chayns.calls.action.general.GenerateQRCodeCall;
import com.Renrivo.android.chayns.calls.action.general.GeoLocationRequestCall;
import com.Renrivo.android.chayns.calls.action.general.GetAppCacheCall;
import com.Renrivo.android.chayns.calls.action.general.GetAudioRingerModeCall;
import com.Renrivo.android.chayns.calls.action.general.GetBeaconsCall;
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall;
import com.Renrivo.android.chayns.calls.action.general.GetCompassDataCall;
import com.Renrivo.android.chayns.calls.action.general.GetGlobalDataCall;
import com.Renrivo.android.chayns.calls.action.general.GetGuardedAccountsCall;
import com.Renrivo.android.chayns.calls.action.general.GetLastPushNotificationsCall;
import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.GetLoginStateCall;
import com.Renrivo.android.chayns.calls.action.general.GetNFCStateCall;
import com.Renrivo.android.chayns.calls.action.general.GetNetworkInfoCall;
import com.Renrivo.android.chayns.calls.action.general.GetPushInformationCall;
import com.Renrivo.android.chayns.calls.action.general.GetQrScanConnectionCall;
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall;
import com.Renrivo.android.chayns.calls.action.general.GetScreenOrientationCall;
import com.Renrivo.android.chayns.calls.action.general.GetTappsCall;
import com.Renrivo.android.chayns.calls.action.general.HasBeaconsCall;
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall;
import com.Renrivo.android.chayns.calls.action.general.IWeechDataCall;
import com.Renrivo.android.chayns.calls.action.general.IWeechSendActionCall;
import com.Renrivo.android.chayns.calls.action.general.IsBluetoothAvailableCall;
import com.Renrivo.android.chayns.calls.action.general.IsBluetoothEnabledCall;
import com.Renrivo.android.chayns.calls.action.general.IsPermissionGrantedCall;
import com.Renrivo.android.chayns.calls.action.general.IsPlayingRadioStreamCall;
import com.Renrivo.android.chayns.calls.action.general.IsSpeechRecognitionAvailableCall;
import com.Renrivo.android.chayns.calls.action.general.KeepScreenOnCall;
import com.Renrivo.android.chayns.calls.action.general.LocationBrowserLoginCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.LogoutCall;
import com.Renrivo.android.chayns.calls.action.general.LogoutUserCall;
import com.Renrivo.android.chayns.calls.action.general.MokoPlugControlCall;
import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.action.general.NavigateBackCall;
import com.Renrivo.android.chayns.calls.action.general.NotifyAutoLoginResultCall;
import com.Renrivo.android.chayns.calls.action.general.OpenARViewCall;
import com.Renrivo.android.chayns.calls.action.general.OpenCashDrawerCall;
import com.Renrivo.android.chayns.calls.action.general.OpenCommunicationViewCall;
import com.Renrivo.android.chayns.calls.action.general.OpenDialogWebviewCall;
import com.Renrivo.android.chayns.calls.action.general.OpenExternalUrlCall;
import com.Renrivo.android.chayns.calls.action.general.OpenOPMTappCall;
import com.Renrivo.android.chayns.calls.action.general.OpenPDFCall;
import com.Renrivo.android.chayns.calls.action.general.OpenPhoneSettingsCall;
import com.Renrivo.android.chayns.calls.action.general.OpenSettingsCall;
import com.Renrivo.android.chayns.calls.action.general.OpenSlidingQRScannerCall;
import com.Renrivo.android.chayns.calls.action.general.OpenTobitSessionCall;
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall;
import com.Renrivo.android.chayns.calls.action.general.PlayPromotionCall;
import com.Renrivo.android.chayns.calls.action.general.PlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.PsLockActionCall;
import com.Renrivo.android.chayns.calls.action.general.PullToRefreshCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RadioStreamButtonCall;
import com.Renrivo.android.chayns.calls.action.general.RadioStreamCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshRequestListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RemoveSubTappCall;
import com.Renrivo.android.chayns.calls.action.general.RenewAccessTokenCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.RequestLoginPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.RequestRatingDialogCall;
import com.Renrivo.android.chayns.calls.action.general.RideDeviceActionCall;
import com.Renrivo.android.chayns.calls.action.general.SaveEventCall;
import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall;
import com.Renrivo.android.chayns.calls.action.general.ScanNFCCall;
import com.Renrivo.android.chayns.calls.action.general.ScreenBlinkerCall;
import com.Renrivo.android.chayns.calls.action.general.ScreencastCall;
import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall;
import com.Renrivo.android.chayns.calls.action.general.SelectAlbumCall;
import com.Renrivo.android.chayns.calls.action.general.SelectSmartClientCall;
import com.Renrivo.android.chayns.calls.action.general.SelectSmartClientEntryCall;
import com.Renrivo.android.chayns.calls.action.general.SelectTappCall;
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.SetAppCacheCall;
import com.Renrivo.android.chayns.calls.action.general.SetBadgeCall;
import com.Renrivo.android.chayns.calls.action.general.SetBeaconTxPowerCall;
import com.Renrivo.android.chayns.calls.action.general.SetBonPrinterConfigCall;
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall;
import com.Renrivo.android.chayns.calls.action.general.SetCurrentPromotionSettingsCall;
import com.Renrivo.android.chayns.calls.action.general.SetDialogHiddenCall;
import com.Renrivo.android.chayns.calls.action.general.SetIsChaynsTappCall;
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall;
import com.Renrivo.android.chayns.calls.action.general.SetLastUsedDavidServerCall;
import com.Renrivo.android.chayns.calls.action.general.SetNFCEnabledCall;
import com.Renrivo.android.chayns.calls.action.general.SetScreenOrientationCall;
import com.Renrivo.android.chayns.calls.action.general.SetSettingCall;
import com.Renrivo.android.chayns.calls.action.general.ShareAttachmentsCall;
import com.Renrivo.android.chayns.calls.action.general.ShareContentCall;
import com.Renrivo.android.chayns.calls.action.general.ShowARModelCall;
import com.Renrivo.android.chayns.calls.action.general.ShowAppInfoCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDateTimeDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowNotificationsDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowOPMQRCodeCall;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.action.general.ShowQRCodeCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.action.general.ShowToast;
import com.Renrivo.android.chayns.calls.action.general.ShowTutorialCall;
import com.Renrivo.android.chayns.calls.action.general.ShowVideoCall;
import com.Renrivo.android.chayns.calls.action.general.ShowWaitcursorCall;
import com.Renrivo.android.chayns.calls.action.general.SlidingQRScanCall;
import com.Renrivo.android.chayns.calls.action.general.SpeechRecognitionCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyFadeDurationCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyForceRenewToken;
import com.Renrivo.android.chayns.calls.action.general.SpotifyInitCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyLibraryCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyLogoutCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyOfflineListsCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyPlaybackCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyPlaybackFocusCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyQueueCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifySetCallbacksCall;
import com.Renrivo.android.chayns.calls.action.general.SpotifyStatusCall;
import com.Renrivo.android.chayns.calls.action.general.StartInternalActivityCall;
import com.Renrivo.android.chayns.calls.action.general.StorageRequestCall;
import com.Renrivo.android.chayns.calls.action.general.StoreIWeechBookingCall;
import com.Renrivo.android.chayns.calls.action.general.SwitchAccountCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.TextToSpeechCall;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.chayns.calls.action.general.ToggleTitleImageCall;
import com.Renrivo.android.chayns.calls.action.general.TransparencyBarcodeScanCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateChaynsIdAreaCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateServerDataCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateTappCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.VibrateCall;
import com.Renrivo.android.chayns.calls.action.general.WriteToBluetoothDeviceCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoGetDataCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoScooterRequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.ZimoSendActionCall;

/**
 * The calls a page can make. A constant's ordinal() is its call number, the number the page sends as "action"
 * (52 logout, 56 logoutUser, 272 showARModel); RESERVED numbers are not served by this app.
 */
public enum ChaynsAction {
    /**
     * Number 0, since ordinal() counts from zero. This is the one action PaymentCallsInterface
     * serves, so a page on that interface can still register the listener that receives its
     * unknown-call errors. A call whose JSON leaves "action" at ActionBaseCall's -1 default never
     * lands here, because getAction rejects negative numbers and returns null.
     */
    REGISTER_ERROR_LISTENER(RegisterErrorListenerCall.class),
    /**
     * Number 1. Each line from here through CLOSE_CURRENT_VIEW holds exactly one constant, so a
     * constant's number is its distance from REGISTER_ERROR_LISTENER, counting one per line.
     */
    ADD_TO_CACHE(AddToCacheCall.class),
    ADVANCED_EXTERNAL_LINK(AdvancedExternalLinkCall.class),
    ASSEMBLE_RED_BEAR_BEACON(AssembleRedBearBeaconCall.class),
    ASSEMBLE_VIANS_LOCK(AssembleViansLockCall.class),
    AUTH_PROVIDERS_LOGIN(AuthProvidersLoginCall.class),
    BARFORCE_PRINT(BarforcePrintCall.class),
    BARFORCE_PRINT_STATUS(BarforcePrintStatusCall.class),
    BARFORCE_SET_DISPLAY(BarforceSetDisplayCall.class),
    BATTERY_STATUS(BatteryStatusCall.class),
    BIKE_CONTROL(BikeControlCall.class),
    /**
     * Numbers 11 and 12 (this line and the next) are two separate actions with separate call
     * classes, so the number a page sends decides which value format is read.
     */
    BLE_LOCK_ACTION(BleLockActionCall.class),
    BLE_LOCK_ACTION_CALL_V2(BleLockActionCallV2.class),
    BLE_SERVER(BleServerCall.class),
    BLE_WIFI_CONNECT(BleWifiConnectCall.class),
    CLOSE_INTERNAL_URL(CloseInternalURLCall.class),
    CREATE_SHORT_CUT(CreateShortCutCall.class),
    DETECT_BEACONS(DetectBeaconsCall.class),
    FILE_UPLOAD(FileUploadCall.class),
    FIND_BLE_AIRDENTIFY(FindBleAirdentifyCall.class),
    GET_BLE_DEVICES(GetBleDevicesCall.class),
    GET_COMPASS_DATA(GetCompassDataCall.class),
    GET_GUARDED_ACCOUNTS(GetGuardedAccountsCall.class),
    GET_LOCATION_TRACKING_STATE(GetLocationTrackingStateCall.class),
    GET_QR_SCAN_CONNECTION(GetQrScanConnectionCall.class),
    GET_RADIO_INFO(GetRadioInfoCall.class),
    GET_TAPPS(GetTappsCall.class),
    HEATER_CONTROL(HeaterControlCall.class),
    I_WEECH_DATA(IWeechDataCall.class),
    I_WEECH_SEND_ACTION(IWeechSendActionCall.class),
    IS_PERMISSION_GRANTED(IsPermissionGrantedCall.class),
    LOCATION_TRACKING(LocationTrackingCall.class),
    MOKO_PLUG_CONTROL(MokoPlugControlCall.class),
    NFC_SCAN_CARD_RECOGNITION(NFCScanCardRecognitionCall.class),
    OPEN_AR_VIEW(OpenARViewCall.class),
    OPEN_CASH_DRAWER(OpenCashDrawerCall.class),
    OPEN_SLIDING_QR_SCANNER(OpenSlidingQRScannerCall.class),
    ORIENTATION_LISTENER(OrientationListenerCall.class),
    OTA_REQUEST_PERMISSIONS(OtaRequestPermissionsCall.class),
    OTA_SEND_COMMAND(OtaSendCommandCall.class),
    PAGE_CHANGE_LISTENER(PageChangeListenerCall.class),
    PLAY_PROMOTION(PlayPromotionCall.class),
    PS_LOCK_ACTION(PsLockActionCall.class),
    QR_SCAN(QRScanCall.class),
    REFRESH_DATA(RefreshDataCall.class),
    REGISTER_NETWORK_LISTENER(RegisterNetworkListenerCall.class),
    REQUEST_GEO_LOCATION(RequestGeoLocationCall.class),
    REQUEST_PERMISSION(RequestPermissionCall.class),
    REQUEST_RATING_DIALOG(RequestRatingDialogCall.class),
    RIDE_DEVICE_ACTION(RideDeviceActionCall.class),
    SCAN_DOCUMENT(ScanDocumentCall.class),
    /**
     * Number 51; the next constant, LOGOUT, follows it at 52 even though the names around it do
     * not lead there, because the place is fixed by the number pages send and not by the name.
     */
    SCREENCAST(ScreencastCall.class),
    /**
     * Number 52, between SCREENCAST (51) and SCREENSHOT (53). Moving it elsewhere to group it with
     * related names would change its number and send every page's logout call to a different
     * action.
     */
    LOGOUT(LogoutCall.class),
    SCREENSHOT(ScreenshotCall.class),
    SELECT_SMART_CLIENT_ENTRY(SelectSmartClientEntryCall.class),
    SET_ACTION_CALLBACK(SetActionCallbackCall.class),
    /**
     * Number 56, between SET_ACTION_CALLBACK (55) and SET_BEACON_TX_POWER (57), placed by its
     * number for the same reason as LOGOUT.
     */
    LOGOUT_USER(LogoutUserCall.class),
    SET_BEACON_TX_POWER(SetBeaconTxPowerCall.class),
    SET_BON_PRINTER_CONFIG(SetBonPrinterConfigCall.class),
    SET_BOTTOM_TAPPS(SetBottomTappsCall.class),
    SET_CURRENT_PROMOTION_SETTINGS(SetCurrentPromotionSettingsCall.class),
    SET_LAN_CONFIG_ON_BLE_PERIPHERAL(SetLanConfigOnBlePeripheralCall.class),
    SHARE_ATTACHMENTS(ShareAttachmentsCall.class),
    SHARE_CONTENT(ShareContentCall.class),
    SHOW_DIALOG(ShowDialogCall.class),
    SHOW_FB_FRIENDS_SELECT_DIALOG(ShowFBFriendsSelectDialogCall.class),
    SHOW_INPUT_DIALOG(ShowInputDialogCall.class),
    SHOW_INTERNAL_URL(ShowInternalURL.class),
    SHOW_PICTURE(ShowPictureCall.class),
    SHOW_SELECT_DIALOG(ShowSelectDialogCall.class),
    SHOW_SNACKBAR(ShowSnackbarCall.class),
    SHOW_TOAST(ShowToast.class),
    SHOW_WAITCURSOR(ShowWaitcursorCall.class),
    SLIDING_QR_SCAN(SlidingQRScanCall.class),
    SPOTIFY_FORCE_RENEW_TOKEN(SpotifyForceRenewToken.class),
    SPOTIFY_INIT(SpotifyInitCall.class),
    SPOTIFY_SET_CALLBACKS(SpotifySetCallbacksCall.class),
    STORE_I_WEECH_BOOKING(StoreIWeechBookingCall.class),
    SWITCH_ACCOUNT(SwitchAccountCall.class),
    TAKE_HIDDEN_PICTURE(TakeHiddenPictureCall.class),
    TOBIT_LOGIN(TobitLoginCall.class),
    TRANSPARENCY_BARCODE_SCAN(TransparencyBarcodeScanCall.class),
    UPDATE_FLOATING_ACTION_BUTTON(UpdateFloatingActionButtonCall.class),
    UPLOAD_IMAGE(UploadImageCall.class),
    ZIMO_GET_DATA(ZimoGetDataCall.class),
    ZIMO_SCOOTER_REQUEST_PERMISSION(ZimoScooterRequestPermissionCall.class),
    /**
     * Number 86, counted as 401 constants' worth of lines minus the 315 above the first one: each
     * step of one line is one step of the ordinal in this unbroken block.
     */
    ZIMO_SEND_ACTION(ZimoSendActionCall.class),
    /**
     * Number 87. Every constant from 0 up to CLOSE_CURRENT_VIEW at 127 passes a call class, so
     * each of these 128 numbers passes serves in GeneralCallsInterface.
     */
    FORCE_RERENDER_WEBVIEW(ForceRerenderWebviewCall.class),
    CAPTION_BUTTON(CaptionButtonCall.class),
    SHOW_APP_INFO(ShowAppInfoCall.class),
    SET_SCREEN_ORIENTATION(SetScreenOrientationCall.class),
    GET_SCREEN_ORIENTATION(GetScreenOrientationCall.class),
    NAVIGATE_BACK(NavigateBackCall.class),
    OPEN_COMMUNICATION_VIEW(OpenCommunicationViewCall.class),
    KEEP_SCREEN_ON(KeepScreenOnCall.class),
    START_INTERNAL_ACTIVITY(StartInternalActivityCall.class),
    OPEN_SETTINGS(OpenSettingsCall.class),
    SCREEN_BLINKER(ScreenBlinkerCall.class),
    BACK_BUTTON_LISTENER(BackButtonListenerCall.class),
    REFRESH_REQUEST_LISTENER(RefreshRequestListenerCall.class),
    ADMIN_SWITCH_LISTENER(AdminSwitchListenerCall.class),
    TOGGLE_TITLE_IMAGE(ToggleTitleImageCall.class),
    SHOW_TUTORIAL(ShowTutorialCall.class),
    DISABLE_SWIPE_BACK_GESTURE(DisableSwipeBackGestureCall.class),
    STORAGE_REQUEST(StorageRequestCall.class),
    PULL_TO_REFRESH(PullToRefreshCall.class),
    GEO_LOCATION_REQUEST(GeoLocationRequestCall.class),
    SELECT_ALBUM(SelectAlbumCall.class),
    SELECT_TAPP(SelectTappCall.class),
    CREATE_OR_UPDATE_SUB_TAPP(CreateOrUpdateSubTappCall.class),
    REMOVE_SUB_TAPP(RemoveSubTappCall.class),
    SHOW_VIDEO(ShowVideoCall.class),
    VIBRATE(VibrateCall.class),
    SHOW_NOTIFICATIONS_DIALOG(ShowNotificationsDialogCall.class),
    ENABLE_ADMIN_SWITCH(EnableAdminSwitchCall.class),
    CHANGE_BOTTOM_MENU_ITEM_ICON(ChangeBottomMenuItemIconCall.class),
    OPEN_PHONE_SETTINGS(OpenPhoneSettingsCall.class),
    SELECT_SMART_CLIENT(SelectSmartClientCall.class),
    SHOW_DATE_TIME_DIALOG(ShowDateTimeDialogCall.class),
    SET_DIALOG_HIDDEN(SetDialogHiddenCall.class),
    CLOSE_DIALOG(CloseDialogCall.class),
    OPEN_DIALOG_WEBVIEW(OpenDialogWebviewCall.class),
    CLOSE_DIALOG_WEBVIEW(CloseDialogWebviewCall.class),
    SHOW_OPM_QR_CODE(ShowOPMQRCodeCall.class),
    GENERATE_QR_CODE(GenerateQRCodeCall.class),
    SHOW_QR_CODE(ShowQRCodeCall.class),
    OPEN_EXTERNAL_URL(OpenExternalUrlCall.class),
    /**
     * Number 127, the last of the unbroken block that starts at 0. A constant inserted above this
     * point would push this action to 128, where a page's call would then reach the wrong class or
     * a reserved slot.
     */
    CLOSE_CURRENT_VIEW(CloseCurrentViewCall.class),
    /**
     * Numbers 128 to 149: 7 + 12 + 3 = 22 constants across these three lines. They use the
     * no-argument constructor, so getCallClass() is null and GeneralCallsInterface reports the
     * number as an unknown call. Each RESERVED_n must sit at ordinal n. Dropping one would
     * renumber every served action after it; for example, GET_LAST_PUSH_NOTIFICATIONS would move
     * from 150 to 149, and a page sending 150 would reach GET_GLOBAL_DATA.
     */
    RESERVED_128, RESERVED_129, RESERVED_130, RESERVED_131, RESERVED_132, RESERVED_133, RESERVED_134,
    RESERVED_135, RESERVED_136, RESERVED_137, RESERVED_138, RESERVED_139, RESERVED_140, RESERVED_141, RESERVED_142, RESERVED_143, RESERVED_144, RESERVED_145, RESERVED_146,
    RESERVED_147, RESERVED_148, RESERVED_149,
    /**
     * Number 150: the 128 constants numbered 0 to 127 plus the 22 reserved ones come before it.
     * This starts a served block that runs to 179.
     */
    GET_LAST_PUSH_NOTIFICATIONS(GetLastPushNotificationsCall.class),
    GET_GLOBAL_DATA(GetGlobalDataCall.class),
    OPEN_PDF(OpenPDFCall.class),
    DOWNLOAD_FILE(DownloadFileCall.class),
    GET_PUSH_INFORMATION(GetPushInformationCall.class),
    SET_BADGE(SetBadgeCall.class),
    SET_SETTING(SetSettingCall.class),
    SET_APP_CACHE(SetAppCacheCall.class),
    GET_APP_CACHE(GetAppCacheCall.class),
    UPDATE_TAPP(UpdateTappCall.class),
    SET_IS_CHAYNS_TAPP(SetIsChaynsTappCall.class),
    UPDATE_CHAYNS_ID_AREA(UpdateChaynsIdAreaCall.class),
    UPDATE_SERVER_DATA(UpdateServerDataCall.class),
    SAVE_EVENT(SaveEventCall.class),
    SET_LAST_USED_DAVID_SERVER(SetLastUsedDavidServerCall.class),
    GET_LOGIN_STATE(GetLoginStateCall.class),
    OPEN_TOBIT_SESSION(OpenTobitSessionCall.class),
    REQUEST_LOGIN_PERMISSIONS(RequestLoginPermissionsCall.class),
    RENEW_ACCESS_TOKEN(RenewAccessTokenCall.class),
    ACCESS_TOKEN_CHANGE_LISTENER(AccessTokenChangeListenerCall.class),
    DAVID_SERVER_CHANGE_LISTENER(DavidServerChangeListenerCall.class),
    FACEBOOK_LOGIN(FacebookLoginCall.class),
    OPEN_OPM_TAPP(OpenOPMTappCall.class),
    NOTIFY_AUTO_LOGIN_RESULT(NotifyAutoLoginResultCall.class),
    LOCATION_BROWSER_LOGIN(LocationBrowserLoginCall.class),
    GET_NETWORK_INFO(GetNetworkInfoCall.class),
    GET_NFC_STATE(GetNFCStateCall.class),
    SET_NFC_ENABLED(SetNFCEnabledCall.class),
    SCAN_NFC(ScanNFCCall.class),
    /**
     * Number 179, the last of the served block from 150, which holds 30 constants, one per line.
     */
    BARFORCE_DISPLAY_STORAGE_INFO(BarforceDisplayStorageInfoCall.class),
    /**
     * Numbers 180 to 199: 3 + 12 + 5 = 20 constants with no call class. Their count is what keeps
     * RADIO_STREAM at 200, so the three lines must together hold exactly twenty names, in order.
     */
    RESERVED_180, RESERVED_181, RESERVED_182,
    RESERVED_183, RESERVED_184, RESERVED_185, RESERVED_186, RESERVED_187, RESERVED_188, RESERVED_189, RESERVED_190, RESERVED_191, RESERVED_192, RESERVED_193, RESERVED_194,
    RESERVED_195, RESERVED_196, RESERVED_197, RESERVED_198, RESERVED_199,
    /**
     * Number 200, the first of a served block of 29 constants that ends with GET_BEACONS at 228.
     */
    RADIO_STREAM(RadioStreamCall.class),
    IS_PLAYING_RADIO_STREAM(IsPlayingRadioStreamCall.class),
    RADIO_STREAM_BUTTON(RadioStreamButtonCall.class),
    GET_AUDIO_RINGER_MODE(GetAudioRingerModeCall.class),
    PLAY_SOUND(PlaySoundCall.class),
    IS_SPEECH_RECOGNITION_AVAILABLE(IsSpeechRecognitionAvailableCall.class),
    SPEECH_RECOGNITION(SpeechRecognitionCall.class),
    TEXT_TO_SPEECH(TextToSpeechCall.class),
    SPOTIFY_PLAYBACK(SpotifyPlaybackCall.class),
    SPOTIFY_PLAYBACK_FOCUS(SpotifyPlaybackFocusCall.class),
    SPOTIFY_QUEUE(SpotifyQueueCall.class),
    SPOTIFY_FADE_DURATION(SpotifyFadeDurationCall.class),
    SPOTIFY_STATUS(SpotifyStatusCall.class),
    SPOTIFY_LIBRARY(SpotifyLibraryCall.class),
    SPOTIFY_OFFLINE_LISTS(SpotifyOfflineListsCall.class),
    SPOTIFY_LOGOUT(SpotifyLogoutCall.class),
    /**
     * Number 216; the Bluetooth actions from here to IS_BLUETOOTH_AVAILABLE take 216 to 226 in the
     * order listed, so their numbers follow their line order and not any grouping by name.
     */
    IS_BLUETOOTH_ENABLED(IsBluetoothEnabledCall.class),
    ENABLE_BLUETOOTH(EnableBluetoothCall.class),
    BLUETOOTH_SCAN(BluetoothScanCall.class),
    CONNECT_BLUETOOTH_DEVICE(ConnectBluetoothDeviceCall.class),
    DISCONNECT_BLUETOOTH_DEVICE(DisconnectBluetoothDeviceCall.class),
    BLUETOOTH_PAIRING(BluetoothPairingCall.class),
    WRITE_TO_BLUETOOTH_DEVICE(WriteToBluetoothDeviceCall.class),
    BLE_SCAN_DEVICES(BleScanDevicesCall.class),
    BLE_WIFI_SCAN(BleWifiScanCall.class),
    BLE_IDENTIFIER_ADVERTISED(BleIdentifierAdvertisedCall.class),
    IS_BLUETOOTH_AVAILABLE(IsBluetoothAvailableCall.class),
    HAS_BEACONS(HasBeaconsCall.class),
    /**
     * Number 228, the last served number before the largest reserved run.
     */
    GET_BEACONS(GetBeaconsCall.class),
    /**
     * Numbers 229 to 271: 2 + 12 + 12 + 12 + 5 = 43 constants without a call class. A call with
     * any of these numbers, such as 250, gets the unknown-call error carrying 250 in its message.
     * Together they keep SHOW_AR_MODEL at 272.
     */
    RESERVED_229, RESERVED_230,
    RESERVED_231, RESERVED_232, RESERVED_233, RESERVED_234, RESERVED_235, RESERVED_236, RESERVED_237, RESERVED_238, RESERVED_239, RESERVED_240, RESERVED_241, RESERVED_242,
    RESERVED_243, RESERVED_244, RESERVED_245, RESERVED_246, RESERVED_247, RESERVED_248, RESERVED_249, RESERVED_250, RESERVED_251, RESERVED_252, RESERVED_253, RESERVED_254,
    RESERVED_255, RESERVED_256, RESERVED_257, RESERVED_258, RESERVED_259, RESERVED_260, RESERVED_261, RESERVED_262, RESERVED_263, RESERVED_264, RESERVED_265, RESERVED_266,
    RESERVED_267, RESERVED_268, RESERVED_269, RESERVED_270, RESERVED_271,
    /**
     * Number 272 and the last constant, so values().length is 273, and ActionBaseCall.getAction
     * returns null for 273 and above. A page sending 300 gets the unknown-call error with 300
     * formatted into the message. A new action appended after this one takes 273 and leaves every
     * existing number as it is.
     */
    SHOW_AR_MODEL(ShowARModelCall.class);

    /**
     * Final, and assigned once in the constructor, so whether a number is served cannot change
     * while the app runs. Null marks a RESERVED constant. For a served action,
     * GeneralCallsInterface passes this class as the type argument of RootChaynsCall, so it is the
     * type Gson reads the call's "value" object into.
     */
    private final Class<? extends BaseChaynsCall> callClass;

    /**
     * Taken by every RESERVED constant, since each is listed without an argument.
     */
    ChaynsAction() {
        // Delegates with null rather than leaving the field out, because Java requires a final
        // field to be assigned on every constructor path; it also gives reserved constants the
        // same null marker that serves checks.
        this(null);
    }

    /**
     * The bound on the parameter means only classes extending BaseChaynsCall can be attached to a
     * number, and the compiler rejects any other class in the constant list above.
     */
    ChaynsAction(Class<? extends BaseChaynsCall> callClass) {
        // Null is not rejected here, because it is the accepted marker for a reserved number and
        // the no-argument constructor depends on passing it.
        this.callClass = callClass;
    }

    /** The class the call's value is read into, or null for a number the app does not serve. */
    public Class<? extends BaseChaynsCall> getCallClass() {
        // Returned as stored, so callers must handle null. Both serves versions in the calls
        // interfaces pass only actions whose class is non-null. As a result,
        // GeneralCallsInterface.call reaches TypeToken.getParameterized only with a real class: a
        // call with number 130 stops at the unknown-call error, and one with number 0 reads its
        // value as RootChaynsCall of RegisterErrorListenerCall.
        return callClass;
    }
}
