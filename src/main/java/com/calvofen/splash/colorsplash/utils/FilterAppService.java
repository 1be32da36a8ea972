package com.calvofen.splash.colorsplash.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started by the colour splash editor; nothing shows what work it did, so it stops at once. */
public class FilterAppService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
