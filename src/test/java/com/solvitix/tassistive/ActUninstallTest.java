/*
 * Robolectric tests for ActUninstall that drive its overlay and admin switches with touch events
 * and its uninstall button with clicks, then check the intent launched for a result, the switch
 * state once that result comes back, and the refusal toast. Each switch test follows the same
 * order: tap, read the pending request, change the grant on the shadow system state, then deliver
 * the result. The activity re-reads the grant when the result arrives, so the state has to be in
 * place before receiveResult runs.
 */
package com.solvitix.tassistive;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActUninstallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names ClsAdmin in this app's package. It is compared with the extra in the add-admin request
     * and used to set or clear the active admin on the shadow policy manager.
     */
    private final ComponentName admin = new ComponentName(app, ClsAdmin.class);

    /**
     * Looked up on each call rather than cached, so shadowOf(dpm()) and the activity's own queries
     * reach the same system service.
     */
    private DevicePolicyManager dpm() {
        return (DevicePolicyManager) app.getSystemService(Application.DEVICE_POLICY_SERVICE);
    }

    /** A finger lifted from the switch, as the touch system delivers it. */
    private static void tap(View view) {
        // Down and up share one time stamp. The trailing 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view handles ACTION_UP by posting its click to the main looper, so the click and its
        // listeners run only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay switch shows the grant and opens its screen (101); back with the grant, it turns on and SrvMain restarts. */
    @Test
    public void overlaySwitchOpensGrantAndShowsItOnReturn() {
        ActUninstall activity = Robolectric.buildActivity(ActUninstall.class).setup().get();
        SwitchCompat overlay = (SwitchCompat) activity.findViewById(R.id.swtchpermissionoverlay_lytactuninstall);
        assertFalse(overlay.isChecked());

        tap(overlay);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.solvitix.tassistive", request.intent.getDataString());
        assertEquals(101, request.requestCode);
        // Before the grant exists the switch stays off; tapping it only opens the settings screen.
        assertFalse(overlay.isChecked());

        // The grant is set and RESULT_CANCELED is still sent, which shows that the switch follows
        // the current setting and not the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(overlay.isChecked());
        assertEquals(SrvMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The admin switch asks to add ClsAdmin (103) and shows it on return; tapped while on, it removes the admin. */
    @Test
    public void adminSwitchAddsAndRemovesTheAdmin() {
        ActUninstall activity = Robolectric.buildActivity(ActUninstall.class).setup().get();
        SwitchCompat adminSwitch = (SwitchCompat) activity.findViewById(R.id.swtchpermissionadmin_lytactuninstall);
        assertFalse(adminSwitch.isChecked());

        tap(adminSwitch);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(103, request.requestCode);

        // As with the overlay, the admin is made active before the result comes back, so the
        // activity sees it when it re-checks.
        shadowOf(dpm()).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(adminSwitch.isChecked());

        // A tap while the switch is on removes the admin at once, with no new request; the null
        // check below confirms that.
        tap(adminSwitch);
        assertFalse(dpm().isAdminActive(admin));
        assertFalse(adminSwitch.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The uninstall button refuses with a toast while the admin is active, else opens the system uninstaller. */
    @Test
    public void uninstallButtonRefusedWhileAdminActive() {
        // The admin is set before setup, so the switch is checked from the state read at creation.
        shadowOf(dpm()).setActiveAdmin(admin);
        ActUninstall activity = Robolectric.buildActivity(ActUninstall.class).setup().get();
        View button = activity.findViewById(R.id.bttuninstall_lytactuninstall);
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swtchpermissionadmin_lytactuninstall)).isChecked());

        button.performClick();
        assertEquals(app.getString(R.string.str_erroruninstall_lytactuninstall), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The admin is removed after creation, so the next click must read the current state
        // rather than a copy taken at start.
        dpm().removeActiveAdmin(admin);
        button.performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.solvitix.tassistive", uninstall.getDataString());
    }
}
