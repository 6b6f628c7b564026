/*
 * Bound-service stub whose onBind returns null, so binding to it hands clients no interface.
 */
package com.fennolor.libs.devicemanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennolor.libs.devicemanager.base.LibraryConfig;

public class USBService extends Service {
    private static final boolean DBG = LibraryConfig.COMMON;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
