// Stand-in for the Kontakt.io Android SDK (not served by Maven Central).
package com.kontakt.sdk.android.cloud.response;

import java.util.Collections;
import java.util.List;

public class CloudError {
    private final String message;

    public CloudError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return null;
    }

    public int getStatus() {
        return 0;
    }

    public List<ErrorDetail> getDetails() {
        return Collections.emptyList();
    }

    public static class ErrorDetail {
        public String getField() {
            return null;
        }

        public String getMessage() {
            return null;
        }

        public String getError() {
            return null;
        }
    }
}
