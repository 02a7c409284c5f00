package com.Renrivo.android.slitte.amazon;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * Receives Amazon Device Messaging's messages and hands each to {@link AmazonMessageJobBase}.
 */
public class AmazonMessageReceiver extends ADMMessageReceiver {
    private static final int JOB_ID = 1;

    public AmazonMessageReceiver() {
        registerJobServiceClass(AmazonMessageJobBase.class, JOB_ID);
    }
}
