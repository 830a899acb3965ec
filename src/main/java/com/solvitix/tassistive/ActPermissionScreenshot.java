/*
 * Asks for WRITE_EXTERNAL_STORAGE on creation and waits for the system's answer in
 * onRequestPermissionsResult. Only a grant for this request code opens ActScreenshot. A denial, an
 * empty result or an exception just closes the activity.
 */
package com.solvitix.tassistive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Activity with no UI that asks for the storage grant that ActScreenshot needs, starts
 * ActScreenshot once it is given, and then finishes.
 */
public class ActPermissionScreenshot extends Activity {

    /**
     * Ties the request to its result callback; the value only has to match between the two calls.
     */
    private static final int REQUESTCODE_STORAGE = 106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUESTCODE_STORAGE);
        } catch (Exception e) {
            // If the request throws, closing here keeps the activity from waiting on a callback
            // that may never arrive.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Length is checked before index 0 is read, because an interrupted request delivers
            // empty result arrays.
            if (requestCode == REQUESTCODE_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(getBaseContext(), ActScreenshot.class));
            }
        } catch (Exception e) { }

        finish();
    }
}
