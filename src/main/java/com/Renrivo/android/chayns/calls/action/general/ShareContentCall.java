/*
 * Builds an ACTION_SEND intent from the title, text and image fields and passes it to the call
 * interface's shareContent. The intent goes either to the system share dialog or to one app
 * package. That package comes from sharingAndroidApp or, failing that, from the sharingApp index
 * into KNOWN_SHARING_APPS, and it is checked against the interface's list of sharing apps before
 * anything is sent. When an image URL is given, sending waits until getShareImagePath returns a
 * local path, which is then attached as a file Uri.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.io.File;
import java.util.ArrayList;

public class ShareContentCall extends BaseChaynsCall {
    private String title;
    private String text;
    private String imageUrl;

    //Index into KNOWN_SHARING_APPS, only used if sharingAndroidApp is not set. pass -1 to use only sharingAndroidApp
    private int sharingApp = -1;
    private String sharingAndroidApp;

    @Override
    public void call(BaseCallsInterface bci) {
        // With none of title, text or imageUrl set there is nothing to share, and the call does
        // nothing.
        if (title != null || text != null || imageUrl != null) {
            //check what sharingapp to open.
            if (sharingApp > -1 || sharingAndroidApp != null) {
                // An explicit sharingAndroidApp takes precedence over the index. Example:
                // sharingApp 1 resolves to "com.whatsapp". sharingApp 9 is past the six entries,
                // so the package stays null and the call returns instead of falling back to the
                // system dialog.
                if (sharingApp > -1 && sharingAndroidApp == null) {
                    if (sharingApp < KNOWN_SHARING_APPS.values().length) {
                        sharingAndroidApp = KNOWN_SHARING_APPS.values()[sharingApp].getValue();
                    }
                    if (sharingAndroidApp == null) {
                        return;
                    }
                }
            }
            // Computed after the index lookup, so it is true only when neither field named an app.
            final boolean systemShare = sharingAndroidApp == null;
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Passing null to setPackage leaves the intent without a package restriction.
            intent.setPackage(sharingAndroidApp);
            intent.setType(imageUrl != null ? "image/*" : "text/plain");
            if (title != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (!systemShare) {
                final ArrayList<String> availableApps = bci.getCallInterface().getSharingApps();
                //If the sharing app is not available, dont call any app!
                boolean avail = false;
                // Matching is case-insensitive. A null or empty list counts as unavailable, so the
                // share is dropped without notice.
                if (availableApps != null && availableApps.size() > 0) {
                    for (int i = 0; i < availableApps.size(); i++) {
                        if (sharingAndroidApp.equalsIgnoreCase(availableApps.get(i))) {
                            avail = true;
                            intent.setPackage(sharingAndroidApp);
                            break;
                        }
                    }
                }
                if (!avail) {
                    return;
                }
            }
            //set image extra if passed.
            if (imageUrl != null) {
                // shareContent runs only inside this callback, so the intent is sent after the
                // path lookup finishes. A null path still shares, just without EXTRA_STREAM.
                bci.getCallInterface().getShareImagePath(imageUrl,
                        new Callback<String>() {
                            @Override
                            public void callback(String arg) {
                                if (arg != null) {
                                    Uri uri = Uri.fromFile(new File(arg));
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                }
                                bci.getCallInterface().shareContent(intent, systemShare);
                            }
                        });
            } else {
                bci.getCallInterface().shareContent(intent, systemShare);
            }
        }
    }

    /**
     * Declaration order defines the sharingApp index: MAIL is 0, WHATSAPP is 1, and so on through
     * TWITTER at 5.
     */
    public enum KNOWN_SHARING_APPS {
        // if you want to open the built-in share dialog, set sharingApp to -1 and pass null to sharingAndroidApp.
        // to open mail app the app must pass "com.google.android.gm".
        MAIL("com.google.android.gm"),
        WHATSAPP("com.whatsapp"),
        FACEBOOK("com.facebook.katana"),
        FACEBOOK_MESSANGER("com.facebook.orca"),
        GOOGLEPLUS("com.google.android.apps.plus"),
        TWITTER("com.twitter.android");
        private String value;

        KNOWN_SHARING_APPS(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Case-insensitive match of the given package name against this entry's value.
         */
        public boolean isKnown(String value) {
            return this.value.toLowerCase().equalsIgnoreCase(value);
        }
    }
}
