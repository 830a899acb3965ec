/*
 * A screen with no layout that raises the system screen brightness by one step and then closes
 * itself. It switches brightness to manual mode so the automatic setting does not override the new
 * value. It then writes the next level to the system setting and also applies it to its own
 * window. The levels form a cycle: below 10 goes to 10, 10 to 127 goes to 128, 128 to 254 goes to
 * 255, and 255 wraps back to 10.
 */
package com.solvitix.tassistive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

public class ActBrightness extends Activity {

    /**
     * Aumento luminosità schermo
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // From Android M onward, writing system settings requires the user's grant. Without
            // it, a toast is shown and the system grant screen for this package is opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getBaseContext())) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // Default step. For example, a current value of 60 becomes 128, 200 becomes
                    // 255, and 255 stays at 10. A missing setting reads as -1 and also gives 10.
                    int incremento = 10;
                    int valoreAttuale = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
                    if (valoreAttuale != 255) {
                        if (valoreAttuale >= 128) {
                            incremento = 255;
                        } else if (valoreAttuale >= 10) {
                            incremento = 128;
                        }
                    }

                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, incremento);
                    // Converts the 0–255 level into the window's 0–1 range, so 128 becomes about
                    // 0.502.
                    float valore = incremento / 255f;
                    WindowManager.LayoutParams luminosita = getWindow().getAttributes();
                    luminosita.screenBrightness = valore;
                    getWindow().setAttributes(luminosita);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            } else {
                // Before M no permission check is made, and the same steps as above are run
                // directly.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                int incremento = 10;
                int valoreAttuale = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
                if (valoreAttuale != 255) {
                    if (valoreAttuale >= 128) {
                        incremento = 255;
                    } else if (valoreAttuale >= 10) {
                        incremento = 128;
                    }
                }

                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, incremento);
                float valore = incremento / 255f;
                WindowManager.LayoutParams luminosita = getWindow().getAttributes();
                luminosita.screenBrightness = valore;
                getWindow().setAttributes(luminosita);
            }
        } catch (Exception e) { }

        // finish runs even after a failure, so the activity never stays on screen.
        finish();
    }
}
