/*
 * Flips the system brightness mode on each launch: automatic becomes manual, and any other value
 * becomes automatic. This happens only when the app may write system settings. Otherwise it shows
 * the permission error toast and opens the write-settings grant screen for this package.
 */
package com.solvitix.tassistive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Activity with no UI that toggles the screen brightness mode between automatic and manual and
 * then finishes.
 */
public class ActBrightnessmode extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Below Android 6.0 there is no runtime grant for writing system settings, so the
            // check is skipped there. The short-circuit also keeps canWrite, which exists only
            // from that level, from being called on older systems.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getBaseContext())) {
                // A missing setting reads as manual, so the first toggle then turns automatic on.
                int mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                } else {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } catch (Exception e) { }

        // Reached on every path, including a swallowed exception, so the activity does not stay
        // open.
        finish();
    }
}
