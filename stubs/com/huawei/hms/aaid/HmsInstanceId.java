// Stand-in for Huawei Mobile Services' token API (com.huawei.hms:push), which no registry here serves.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Deletes the push token of the app at Huawei's push server; nothing to delete without HMS. */
    public void deleteToken(String appId, String scope) throws Exception {
    }
}
