/*
 * Starts SrvMain and SrvAccessibility once the device finishes booting, skipping any service
 * already running. Broadcasts with any other action are ignored, and failures are swallowed
 * silently.
 */
package com.solvitix.tassistive;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BrdBoot extends BroadcastReceiver {

    /**
     * Same running-service scan as the activity, but using the receiver's context. It returns
     * false on no match or on any exception.
     */
    private boolean isServiceRunning(Context context,
        Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            for (
                  ActivityManager.RunningServiceInfo service :
                  manager.getRunningServices(Integer.MAX_VALUE)
                ) {
                /* Return if matching */
                if (serviceClass.getName().equals(
                        service.service.getClassName()
                ) ) { return true; }
            }
        } catch (Exception exception) { }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only the boot-completed action triggers the service starts.
            if( intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ){
                /* Initialize variables */
                Intent srvIntent = new Intent(context, SrvMain.class);
                /* Check */
                if(!isServiceRunning(context, SrvMain.class)) {
                    /* Start */
                    context.startService(srvIntent);
                }

                /* Initialize variables */
                srvIntent = new Intent(context, SrvAccessibility.class);
                /* Check */
                if(!isServiceRunning(context, SrvAccessibility.class)) {
                    /* Start */
                    context.startService(srvIntent);
                }
            }
        } catch (Exception exception) { }
    }
}
