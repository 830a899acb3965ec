/*
 * Starts SrvMain and SrvAccessibility, skipping any already running, when a received broadcast's
 * data names this app's own package. Broadcasts about other packages are ignored, and failures are
 * swallowed silently.
 */
package com.solvitix.tassistive;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BrdUpdate extends BroadcastReceiver {

    /**
     * Same scan as in the boot receiver: it matches running services by class name and returns
     * false on no match or on an exception.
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
            // For a data URI of the form package:name, the scheme-specific part is the bare
            // package name, so only broadcasts naming this app's package start the services.
            if( intent.getData().getSchemeSpecificPart().equals("com.solvitix.tassistive") ){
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
