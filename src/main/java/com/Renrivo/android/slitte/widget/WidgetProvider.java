package com.Renrivo.android.slitte.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.service.QRCodeUpdateService;

/**
 * Widget with the user's QR code; the code is refreshed every QR_CODE_UPDATE_INTERVAL by QRCodeUpdateService.
 */
public class WidgetProvider extends AppWidgetProvider {
    public static final long QR_CODE_UPDATE_INTERVAL = 60 * 1000L;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            context.startService(new Intent(context, QRCodeUpdateService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
