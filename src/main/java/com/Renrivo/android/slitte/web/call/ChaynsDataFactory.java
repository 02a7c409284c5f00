/*
 * Implements the data and battery bridge interfaces for a web view by turning web-side requests
 * into native work: app-cache reads and writes keyed by the current tab's tapp ID, data-service
 * refresh intents, permission-gated image and file pickers, downloads, sharing and badges. Each
 * instance is bound to one IChaynsWebView, whose activity and tab give most calls their context.
 * Picker flows first register a result callback on the web view and then start a chooser with one
 * of the request codes declared here. The activity's result handling later invokes that callback.
 * The battery snapshot is cached in a field by registerBatteryStatus and read back by
 * getBatteryInfo, so the getter returns null until registration has run once.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.action.general.AddToCacheCall;
import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.GetTappsCall;
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.PushTokenInformation;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.chayns.calls.factories.BatteryFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.FileViewHelper;
import com.Renrivo.android.helpers.PackageUtils;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.IntercomThreadActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.broadcast.BatteryState;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.FileUploadResponse;
import com.Renrivo.android.slitte.events.OnDavidServerChangedEvent;
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment;
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.navigation.NormalNavigationManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.BaseChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsCallsImpl;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renrivo.javaLogger.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChaynsDataFactory implements DataFactory,
        BatteryFactory {
    /**
     * Request codes for startActivityForResult. takePictureAndUpload uses INTENT_IMAGE_CHOOSER,
     * and uploadFile uses INTENT_FILE_CHOOSER_IMAGE or INTENT_FILE_CHOOSER depending on the MIME
     * type. The activity receiving the results tells the flows apart by these values.
     */
    public static final int INTENT_IMAGE_CHOOSER = 8247;
    public static final int INTENT_FILE_CHOOSER = 8248;
    public static final int INTENT_FILE_CHOOSER_IMAGE = 8249;
    public static final int INTENT_IMAGE_CHOOSER_WITH_RESPONSE = 8250;

    /**
     * Supplies the activity, the tab and the callback slots that nearly every method here depends
     * on; it is set once in the constructor.
     */
    private IChaynsWebView webView;

    /**
     * Held in a field so the Picasso target stays strongly referenced while the image loads.
     * Picasso keeps only a weak reference to a Target, so a local variable could be collected
     * before onBitmapLoaded runs.
     */
    private Target shareImageTarget;

    /**
     * Last battery snapshot built by registerBatteryStatus; it stays null until that method has
     * run.
     */
    private com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall.BatteryInfo batteryInfo = null;

    public ChaynsDataFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Maps the integer cache type to an AppCacheType: 1 is PROTECTED, 2 is PRIVATE, and any other
     * value, including 0 or a negative number, falls back to PUBLIC. The lookup is scoped to the
     * current tab's tapp ID, so the same key in two tapps reads different entries. A missing entry
     * passes null to the callback.
     */
    @Override
    public void getAppCache(String key, int cacheType, final Callback<Object> callback) {
        AppCacheManager.AppCacheType cacheTypeTemp = AppCacheManager.AppCacheType.PUBLIC;
        switch (cacheType) {
            case 1:
                cacheTypeTemp = AppCacheManager.AppCacheType.PROTECTED;
                break;
            case 2:
                cacheTypeTemp = AppCacheManager.AppCacheType.PRIVATE;
                break;
        }

        AppCacheValue appCacheValue = AppCacheManager.getINSTANCE(webView.getActivity()).getValue(key, webView.getTab().getTappID(), cacheTypeTemp);
        Object returnObject = appCacheValue != null ? appCacheValue.getObject() : null;
        callback.callback(returnObject);
    }

    @Override
    public void setAppCache(String key, Object object, int cacheType, ArrayList<Integer> chaynsIDs) {
        // A PROTECTED write needs at least one ID to scope the value; with a null or empty list
        // the call returns without storing anything. This check compares against the enum ordinal
        // while the switch below uses the literal 1, so the two agree only while PROTECTED keeps
        // ordinal 1.
        if (cacheType == AppCacheManager.AppCacheType.PROTECTED.ordinal() && (chaynsIDs == null || chaynsIDs.size() == 0)) {
            return;
        }

        AppCacheManager.AppCacheType cacheTypeTemp = AppCacheManager.AppCacheType.PUBLIC;
        switch (cacheType) {
            case 1:
                cacheTypeTemp = AppCacheManager.AppCacheType.PROTECTED;
                break;
            case 2:
                cacheTypeTemp = AppCacheManager.AppCacheType.PRIVATE;
                break;
        }

        // Stored under the current tab's tapp ID with the same type mapping as getAppCache, so a
        // read from the same tapp finds this entry.
        AppCacheValue appCacheValue = new AppCacheValue(key, webView.getTab().getTappID(), cacheTypeTemp, chaynsIDs, object);
        AppCacheManager.getINSTANCE(webView.getActivity()).setValue(appCacheValue);
    }

    @Override
    public void updateServerData(int updateDataType) {
        Intent intent = null;
        switch (updateDataType) {
            case 1:
                intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                break;
            case 2:
                intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                break;
            case 4:
                break;
            case 5:
                intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Album);
                break;
            case 6:
                break;
            case 7:
                intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
                break;
        }
        if (intent != null) {
            try {
                // startService can throw, for example when the app is not allowed to start a
                // background service. The exception is printed and the refresh is skipped.
                SlitteApp.Companion.getAppContext().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateTapp(int tappId) {
        try {
            Intent intent = SlitteDataService.DataIntentFactory.createTappRequest(tappId);
            SlitteApp.Companion.getAppContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSetting(String key, String value) {
        // Only PREF_AUDIO_PLAY_IN_BACKGROUND, matched case-insensitively, is accepted; any other
        // key or a null value is ignored.
        if (key != null && key.equalsIgnoreCase("PREF_AUDIO_PLAY_IN_BACKGROUND") && value != null) {
            // -1 marks an invalid value. Non-numeric text leaves it at -1, and any number other
            // than 0 or 1, such as "2", fails the range check. The stored boolean therefore
            // changes only for "0" (false) or "1" (true).
            int set = -1;
            try {
                set = Integer.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (set == 0 || set == 1) {
                Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", set == 1);
            }
        }

    }

    @Override
    public void takePictureAndUpload(final UploadImageCall.Options options, final Callback<String> callback) {
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean data) {
                if (data) {
                    PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.PHOTO, new IValueCallback<Boolean>() {
                        @Override
                        public void callback(Boolean data) {
                            if (data) {
                                webView.setCallback(ChaynsWebViewCallback.UPLOAD_IMAGE, new IValueCallback<String>() {
                                    @Override
                                    public void callback(String data) {
                                        callback.callback(data);
                                    }
                                });
                                webView.setImageOptions(options);

                                Intent gallery = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                gallery.setType("image/*");

                                Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // The camera writes to cache.jpg under the camera-picture image
                                // path. The path is exposed through a FileProvider URI whose
                                // authority is the package name plus ".provider", and that
                                // authority has to match the provider declared for the app.
                                File photo = new File(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg"));
                                try {
                                    File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.Companion.getAppContext()) + "/images/cameratemp"));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                takeImage.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(webView.getActivity(), webView.getActivity().getPackageName() + ".provider", photo));

                                Intent chooser = Intent.createChooser(gallery, SlitteApp.Companion.getAppContext().getResources().getString(R.string.chaynscall_file_chooser));
                                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takeImage});

                                // Flags the web view that a picture choice is in progress before
                                // the chooser starts. The result then comes back to the activity
                                // with INTENT_IMAGE_CHOOSER as its request code.
                                webView.setIsChoosePicture(true);
                                webView.getActivity().startActivityForResult(chooser, INTENT_IMAGE_CHOOSER);
                            } else {
                                callback.callback(null);
                            }
                        }
                    });
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    @Override
    public void pageChangeListener(boolean enabled, ArrayList<Integer> mapMarkers, ArrayList<Integer> calendarBadges, ArrayList<Integer> tabBarBadges, Callback<PageChangeListenerCall.PageChangeListenerResponse> callback) {
        Log.d("PAGELISTENER", "TEST");
        // Forwarded only when the hosting activity is a SlitteActivity. In any other host the
        // request is dropped and the callback is never invoked.
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).setPageChangeListener(enabled, mapMarkers, calendarBadges, tabBarBadges, callback);
        }
    }

    @Override
    public void openPDF(String url, String fileName) {
        // Without a name, the text after the last slash is used. A url ending in /docs/menu.pdf
        // gives menu.pdf, and a url with no slash gives the whole url.
        if (fileName == null) {
            fileName = url.substring(url.lastIndexOf('/') + 1);
        }

        // An empty url is skipped. Otherwise the PDF is downloaded and always opened afterwards.
        if (!TextUtils.isEmpty(url)) {
            downloadFile(url, "application/pdf", fileName, true);
        }
    }

    @Override
    public void updateChaynsIdArea(int locationId) {
        try {
            Intent intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes, locationId);
            SlitteApp.Companion.getAppContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveEvent(String title, String location, String description, int startTime, int endTime) {
        Event event = new Event();
        event.setName(title);
        event.setLocation(location);
        event.setDescription(description);
        event.setStartTimeInt(startTime);
        event.setEndTimeInt(endTime);

        StaticMethods.addEventToCalendar(event, webView.getActivity(), true);
    }

    @Override
    public void setBadge(int count) {
        BadgeUtils.setBadge(SlitteApp.Companion.getAppContext(), count);
    }

    @Override
    public void clearBadge() {
        BadgeUtils.clearBadge(SlitteApp.Companion.getAppContext());
    }

    @Override
    public void setLastUsedDavidServer(String davidServer, Callback<String> callback) {
        if (TextUtils.isEmpty(davidServer)) {
            return;
        }

        if (davidServer.equalsIgnoreCase(SlitteApp.Companion.getDefaultServer())) {
            callback.callback("The server \"" + davidServer + "\" is already the last david server.");
            return;
        }

        SlitteApp.Companion.setDefaultServer(davidServer);
        SlitteActivity.getInstance().restartBadgesSocket();
        LoginManager.Companion.getInstance().updateSmartClientBadges();

        callback.callback("Successfully saved \"" + davidServer + "\" as last david server.");

        EventBus.getInstance().post(new OnDavidServerChangedEvent());
    }

    @Override
    public void downloadFile(String url, String mimeType, String name, boolean openAfterDownload) {
        // The container view comes from the fragment the navigation manager currently shows. A
        // ChaynsLocationFragment supplies its site view, a NewURLFragment its tapp layout and an
        // IntercomThreadFragment its fragment layout. An invisible fragment, any other fragment
        // type or a missing view ends the call without a download.
        Fragment fragment = NormalNavigationManager.getINSTANCE().getCurrentFragment();

        if (!fragment.isVisible()) {
            return;
        }

        ViewGroup viewGroup = null;
        boolean internalSite = fragment instanceof ChaynsLocationFragment;
        boolean oldTab = fragment instanceof NewURLFragment;
        boolean intercomSlide = fragment instanceof IntercomThreadFragment;


        if (internalSite) {
            ChaynsLocationFragment chaynsLocationFragment = (ChaynsLocationFragment) fragment;
            if (((ChaynsLocationFragment) fragment).getVChaynsSite() == null) {
                return;
            }

            viewGroup = (ViewGroup) chaynsLocationFragment.getVChaynsSite();
        }
        if (oldTab) {
            NewURLFragment newURLFragment = (NewURLFragment) fragment;
            if ((newURLFragment).getUrlTappFragmentLayout() == null) {
                return;
            }
            viewGroup = (newURLFragment).getUrlTappFragmentLayout();
        }
        if (intercomSlide) {
            IntercomThreadFragment threadFragment = (IntercomThreadFragment) fragment;

            if (threadFragment.getFragmentLayout() == null) {
                return;
            }
            viewGroup = (ViewGroup) threadFragment.getFragmentLayout();
        }

        if (viewGroup == null) {
            return;
        }

        // Prefers the fragment's own activity and falls back to the SlitteActivity singleton when
        // the fragment has no activity.
        FragmentActivity fragmentActivity = fragment.getActivity();
        boolean isInterconThreadInForeground = false;

        if (fragmentActivity == null) {
            fragmentActivity = SlitteActivity.getInstance();
        }

        //Cross check to ensure that the correct activity is selected.
        if (IntercomThreadActivity.Companion.getInstance() != null &&
                IntercomThreadActivity.Companion.getInstance().getLifecycle() != null &&
                IntercomThreadActivity.Companion.getInstance().getLifecycle().getCurrentState() != null) {

            // The thread activity counts as foreground only when its lifecycle is at least
            // RESUMED; a created or started but paused instance stays false.
            isInterconThreadInForeground = IntercomThreadActivity.Companion.getInstance().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }

        // The intercom thread activity replaces the chosen host only when it exists, reports
        // isShown and is resumed, so a backgrounded thread activity never hosts the download.
        if (IntercomThreadActivity.Companion.getInstance() != null
                && IntercomThreadActivity.Companion.getInstance().isShown()
                && isInterconThreadInForeground) {
            fragmentActivity = IntercomThreadActivity.Companion.getInstance();
        }

        if (fragmentActivity == null) {
            return;
        }

        // The helper gets both the host activity and the container view. openAfterDownload decides
        // between download-and-open and download only.
        FileViewHelper fileViewHelper = new FileViewHelper(fragmentActivity, viewGroup);

        if (openAfterDownload) {
            fileViewHelper.downloadAndOpenFile(url, name, mimeType);
        } else {
            fileViewHelper.downloadFile(url, name, mimeType);
        }
    }

    @Override
    public void getShareImagePath(String url, final Callback<String> callback) {
        // The loaded bitmap is written to shared.png under the share-image path, and that same
        // path is returned. Each successful call therefore overwrites the previously shared image.
        // A failed load passes null to the callback.
        shareImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                FileManager.saveImage(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.ShareImage, "shared.png"), bitmap);
                callback.callback(FileManager.getImagePath(SlitteApp.Companion.getAppContext(), FileManager.eImageTypes.ShareImage, "shared.png"));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                callback.callback(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // Picasso's into(Target) has to be called on the main thread, so the load is posted
        // through runOnUiThread whatever thread this method runs on.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.get().load(url).into(shareImageTarget);
            }
        });
    }

    @Override
    public void shareContent(Intent shareIntent, boolean showChooser) {
        Uri stream = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null && "file".equals(stream.getScheme())) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(webView.getActivity(), webView.getActivity().getPackageName() + ".provider", new File(stream.getPath())));
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        webView.getActivity().startActivity(shareIntent);
    }

    @Override
    public void registerShareAttachments(final Callback<String> callback) {
        // The SHARED_ATTACHMENTS callback is registered before the check below, so attachments
        // found during that check already have somewhere to go. Without a SlitteActivity instance,
        // only the registration happens.
        webView.setCallback(ChaynsWebViewCallback.SHARED_ATTACHMENTS, new IValueCallback<String>() {
            @Override
            public void callback(String data) {
                callback.callback(data);
            }
        });

        if (SlitteActivity.getInstance() != null) {
            SlitteActivity.getInstance().getShareExtensionManager().checkDestinationAttachments();
        }
    }

    @Override
    public ArrayList<String> getSharingApps() {
        // Builds a plain-text ACTION_SEND probe intent and returns the package names of the apps
        // that can handle it. The intent is never started here, so its text extra only shapes the
        // query.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Hey i'am a chayns App");
        share.setType("text/plain");

        return PackageUtils.getShareAppsPackageName(webView.getActivity(), share);
    }

    @Override
    public void setIsChaynsTapp() {
        webView.setIsChaynsWebsite(true);
    }

    @Override
    public GlobalInformation getGlobalInformation() {
        // This call also serves as the DOM-ready signal. The posted task makes the underlying web
        // view visible if it is hidden and not a web dialog, and it runs on the main looper so the
        // view change happens on the UI thread. The cast to ChaynsCallsImpl and the view lookups
        // sit inside the task's catch, so a failure there is only printed.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (webView != null &&
                        ((ChaynsCallsImpl) webView).getChaynsWebView() != null &&
                        !((ChaynsCallsImpl) webView).getChaynsWebView().isShown() &&
                        !isWebDialog(((ChaynsCallsImpl) webView).getChaynsWebView())) {
                    ((ChaynsCallsImpl) webView).getChaynsWebView().setVisibility(View.VISIBLE);
                }
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        });
        // The DOM is marked ready on the calling thread right away, without waiting for the posted
        // visibility change.
        webView.setDOMReady();

        com.Renrivo.android.slitte.data.model.GlobalInformation globalInformation = null;

        try {
            // A failure while building the model from the tab is logged and null is returned, so
            // callers have to accept a null result.
            globalInformation = new com.Renrivo.android.slitte.data.model.GlobalInformation(webView.getTab());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ChaynsDataFactory", e, "Failed to get global data");
        }

        return globalInformation;
    }

    private boolean isWebDialog(BaseChaynsWebView chaynsWebView) {
        // Only ChaynsWebView instances can be web dialogs. Any other BaseChaynsWebView type, or an
        // exception during the check, counts as not a dialog.
        try {
            if (chaynsWebView instanceof ChaynsWebView) {
                return ((ChaynsWebView) chaynsWebView).isWebDialog();
            }
        } catch (Exception e) {
            Log.w("ChaynsDataFactory", e, "failed to check isWebDialog()");
        }

        return false;
    }

    @Override
    public void uploadFile(final String url, final String mimeType, final Callback<FileUploadCall.Response> callback) {
        if (mimeType.equals("image/*")) {
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean data) {
                    if (data) {
                        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.PHOTO, new IValueCallback<Boolean>() {
                            @Override
                            public void callback(Boolean data) {
                                if (data) {
                                    // The upload URL and the FILE_CHOOSER callback are set before
                                    // the chooser starts, so the result handler can upload the
                                    // picked file and report the server response as a
                                    // FileUploadCall.Response.
                                    webView.setFileUploadServerUrl(url);
                                    webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, new IValueCallback<FileUploadResponse>() {
                                        @Override
                                        public void callback(FileUploadResponse data) {
                                            callback.callback(new FileUploadCall.Response(data));
                                        }
                                    });

                                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    gallery.setType(mimeType);

                                    Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                    // Camera output goes to cache.jpg in the app's external
                                    // Pictures directory, which is created if it is missing. A
                                    // failed mkdirs is only logged, and the URI is still built for
                                    // that path.
                                    File path = SlitteApp.Companion.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                    File dir = new File(path, "");

                                    if (!dir.exists()) {
                                        if (!dir.mkdirs()) {
                                            Log.e("ChaynsDataFactory", "Failed to create directory");
                                        }
                                    }
                                    String cachePath = dir.getPath() + File.separator + "cache.jpg";
                                    File photo = new File(cachePath);
                                    Uri uriForFile = FileProvider.getUriForFile(SlitteActivity.getInstance(), SlitteApp.Companion.getAppContext().getPackageName() + ".provider", photo);
                                    takeImage.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);

                                    Intent chooser = Intent.createChooser(gallery, SlitteApp.Companion.getAppContext().getResources().getString(R.string.chaynscall_file_chooser));
                                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takeImage});

                                    webView.setIsChoosePicture(true);
                                    // The image request code keeps this result apart from the
                                    // generic file chooser, which uses INTENT_FILE_CHOOSER.
                                    webView.getActivity().startActivityForResult(chooser, INTENT_FILE_CHOOSER_IMAGE);
                                } else {
                                    callback.callback(null);
                                }

                            }
                        });
                    } else {
                        callback.callback(null);
                    }
                }
            });
        } else {
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean data) {
                    if (data) {
                        Intent chooseFile;
                        Intent intent;
                        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the picker to items
                        // that can be opened as a stream, filtered by the given MIME type.
                        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                        chooseFile.setType(mimeType);
                        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                        intent = Intent.createChooser(chooseFile, "Platzhalter");
                        try {
                            // startActivityForResult returns at once, so setting the URL and
                            // callback afterwards still happens before any result arrives. If no
                            // activity can handle the chooser, the registration is skipped and the
                            // callback gets a Response that wraps null.
                            webView.getActivity().startActivityForResult(intent, INTENT_FILE_CHOOSER);

                            webView.setFileUploadServerUrl(url);
                            webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, new IValueCallback<FileUploadResponse>() {
                                @Override
                                public void callback(FileUploadResponse data) {
                                    callback.callback(new FileUploadCall.Response(data));
                                }
                            });
                        } catch (ActivityNotFoundException ex) {
                            callback.callback(new FileUploadCall.Response(null));
                        }
                    } else {
                        callback.callback(new FileUploadCall.Response(null));
                    }
                }
            });
        }
    }

    @Override
    public void updateAccountData() {
        //Do nothing in the SlitteApp
    }

    @Override
    public void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback) {
        //Do nothing in SlitteApp
    }

    @Override
    public void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE facing_type, Callback<String> callback) {
        //Do nothing in SlitteApp
    }

    @Override
    public void setCacheProgressCallback(Callback<List<AddToCacheCall.CacheJobProgress>> callback) {
        //Do nothing in SlitteApp
    }

    @Override
    public ArrayList<JsonPushEventModel> getLastPushNotifications() {
        // Notifications are looked up only when the tab has a positive tapp ID, and that ID is
        // passed as a string. For a missing web view or tab, or an ID of 0 or less, null is
        // returned.
        if (webView != null && webView.getTab() != null && webView.getTab().getTappID() > 0) {
            return C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(webView.getTab().getTappID()));
        }
        return null;
    }

    @Override
    public void removeFromCache(List<String> filesToRemove, Boolean deleteDirectory, Callback<Integer> callback) {
        //Do nothing in SlitteApp
    }

    @Override
    public void refreshData(int dataType, Callback<RefreshDataCall.DATA_TYPE> callback) {
        // dataType is a bit mask. Each DATA_TYPE whose value bit is set starts its own service
        // request and gets its own callback. A mask holding both the LOCATION_DATA and USER_DATA
        // bits produces two callbacks, location first. A callback fires even when starting the
        // service threw, and a mask with neither bit never calls it.
        if ((dataType & RefreshDataCall.DATA_TYPE.LOCATION_DATA.getValue()) != 0) {
            Intent intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.LocationSettings);
            try {
                SlitteApp.Companion.getAppContext().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            callback.callback(RefreshDataCall.DATA_TYPE.LOCATION_DATA);
        }

        if ((dataType & RefreshDataCall.DATA_TYPE.USER_DATA.getValue()) != 0) {
            Intent intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.UserSettings);
            try {
                SlitteApp.Companion.getAppContext().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.callback(RefreshDataCall.DATA_TYPE.USER_DATA);
        }
    }

    @Override
    public BatteryStatusCall.BatteryInfo getBatteryInfo() {
        return this.batteryInfo;
    }

    @Override
    public void registerBatteryStatus(Callback<BatteryStatusCall.BatteryInfo> callback) {
        BatteryState batteryState = new BatteryState(SlitteApp.Companion.getAppContext());

        batteryInfo = new BatteryStatusCall.BatteryInfo(
                batteryState.getPluggedType(),
                batteryState.getVoltage(),
                batteryState.getTemperature(),
                batteryState.getLevel(),
                batteryState.getScale(),
                batteryState.getChargingEnabled(),
                batteryState.getCurrent(),
                batteryState.getStatusString()
        );
        if (callback != null) callback.callback(batteryInfo);
    }

    @Override
    public PushTokenInformation getPushInformation() {
        return null;
    }

    @Override
    public void getCachedFiles(List<String> files, Callback<List<String>> callback) {

    }

    @Override
    public void getCachedFilesWithHeaders(List<String> files, Callback<Map<String, Map<String, String>>> callback) {

    }

    @Override
    public void addToCache(List<AddToCacheCall.CacheJobItem> filesToAdd) {

    }

    @Override
    public void getTappList(Callback<ArrayList<GetTappsCall.Tapp>> callback) {

    }
}
