// Stand-in for Amazon Device Messaging's broadcast receiver base (ADM SDK jar), which no registry serves: ADM sends it
// each message, and it schedules the job service its subclass registered, with the message's data as the job's extras
// (registration intents are left out: the ADM stand-in is unsupported, so no registration starts).
package com.amazon.device.messaging;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

public abstract class ADMMessageReceiver extends BroadcastReceiver {
    private Class<? extends ADMMessageHandlerJobBase> jobServiceClass;
    private int jobId;

    protected void registerJobServiceClass(Class<? extends ADMMessageHandlerJobBase> jobServiceClass, int jobId) {
        this.jobServiceClass = jobServiceClass;
        this.jobId = jobId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.amazon.device.messaging.intent.RECEIVE".equals(intent.getAction())) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        for (String key : intent.getExtras().keySet()) {
            extras.putString(key, intent.getStringExtra(key));
        }
        context.getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(jobId, new ComponentName(context, jobServiceClass))
                .setExtras(extras).setOverrideDeadline(0).build());
    }
}
