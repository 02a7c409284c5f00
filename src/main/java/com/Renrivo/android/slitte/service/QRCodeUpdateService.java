package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.manager.NotificationManager;

/**
 * Started by the welcome notification's alarm (every WidgetProvider.QR_CODE_UPDATE_INTERVAL): shows the
 * welcome notification again with the user's current QR code image.
 */
public class QRCodeUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SingletonServiceManager.INSTANCE.setQrCodeUpdateService(true);
        try {
            String path = FileManager.getImagePath(getApplicationContext(), FileManager.eImageTypes.chaynsPseudoQR, "pseudoqr.png");
            Bitmap qrCode = path != null ? BitmapFactory.decodeFile(path) : null;
            NotificationManager.getInstace().showWelcomeNoti(qrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SingletonServiceManager.INSTANCE.setQrCodeUpdateService(false);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
