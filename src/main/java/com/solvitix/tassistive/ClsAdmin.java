package com.solvitix.tassistive;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver; its force-lock policy lets the app turn the screen off with lockNow().
 */
public class ClsAdmin extends DeviceAdminReceiver {
}
