/*
 * Acts on the launching intent's action string. The overlaypermission action opens this package's
 * draw-over-other-apps settings page. The adminpermission action starts the device admin
 * activation request for ClsAdmin, with the permission error text as its explanation. Any other or
 * null action starts nothing, and the activity closes in each case.
 */
package com.solvitix.tassistive;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Activity with no UI behind the actions of SrvMain's notification: it opens the overlay grant
 * screen or asks to activate the device admin, and then finishes.
 */
public class ActIconShortcuts extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String action = getIntent().getAction();
            // The constant is written first in equals, so a null action falls through instead of
            // throwing.
            if ("com.solvitix.tassistive.shortcut.overlaypermission".equals(action)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if ("com.solvitix.tassistive.shortcut.adminpermission".equals(action)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, ClsAdmin.class));
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.str_permissionerror));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) { }

        // Sits after the try block, so the activity closes whether a screen opened, the action was
        // unknown, or the start threw.
        finish();
    }
}
