// Stand-in for Amazon Device Messaging's message handler base (ADM SDK jar), which no registry serves: a job service
// that ADM starts for each message, with the message's data as the job's extras.
package com.amazon.device.messaging;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class ADMMessageHandlerJobBase extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        onMessage(this, new Intent().putExtras(new Bundle(params.getExtras())));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistrationError(Context context, String error);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
