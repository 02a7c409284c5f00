// Stand-in for the Kontakt.io Android SDK (not served by Maven Central).
package com.kontakt.sdk.android.cloud.response;

public class CloudHeaders {
}
