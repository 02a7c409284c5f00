// Stand-in for the Kontakt.io Android SDK (not served by Maven Central).
package com.kontakt.sdk.android.common.model;

public class Config {
    private String secureRequest;
    private String secureResponse;
    private long secureResponseTime;

    public String getSecureRequest() {
        return secureRequest;
    }

    public void applySecureResponse(String response, long unixTimestamp) {
        this.secureResponse = response;
        this.secureResponseTime = unixTimestamp;
    }
}
