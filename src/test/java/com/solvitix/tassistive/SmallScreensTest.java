/*
 * Robolectric tests for the app's small single-purpose activities: the storage request before a
 * screenshot, the brightness stepper, the auto/manual brightness toggle, the screen-off lock
 * through a device admin, and the notification shortcut screen. Each test first fixes the grants
 * and stored values it needs. It then builds an activity with Robolectric and checks what the
 * activity started, what it wrote to Settings.System, whether it toasted and that it is finishing.
 * The helpers share one application context, so settings writes, app-op modes and the device
 * policy shadow all carry over between steps in a test.
 */
package com.solvitix.tassistive;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric simulates activities, settings, app ops, the keyguard and the device policy manager
 * in one process, so tests can read their state back directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /**
     * Shared context for every settings write and system-service lookup in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The admin component that the screen-off and shortcut screens must put in their
     * ACTION_ADD_DEVICE_ADMIN request; the tests compare it to the extra with equals.
     */
    private final ComponentName admin = new ComponentName(app, ClsAdmin.class);

    private int getSystem(String name) {
        // The default of -1 means a missing setting can't be confused with any stored brightness
        // from 0 to 255 or with a mode of 0 or 1.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /** Sets the brightness, runs ActBrightness once, returns the new value after checking the window follows it. */
    private int stepBrightness(int from) {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, from);
        // setup() runs create, start and resume, so the activity has already done its work and
        // asked to finish by the time get() returns.
        Activity activity = Robolectric.buildActivity(ActBrightness.class).setup().get();
        assertTrue(activity.isFinishing());
        int to = getSystem(Settings.System.SCREEN_BRIGHTNESS);
        // The window brightness is a fraction from 0 to 1, so a stored 128 must show as about
        // 0.502 (128 / 255); the tolerance absorbs float rounding.
        assertEquals(to / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        return to;
    }

    /** The user's write-settings grant (an app op), given or taken away. */
    private void writeSettingsGrant(boolean given) {
        ((AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), given ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private KeyguardManager keyguard() {
        return (KeyguardManager) app.getSystemService(Application.KEYGUARD_SERVICE);
    }

    /** Asks for the storage grant; granted, it goes on to ActScreenshot; refused, it only closes. */
    @Test
    public void permissionScreenshotAsksThenGoesOn() {
        // Building the activity sends its permission request at once; the shadow records the
        // request instead of showing a dialog.
        ActPermissionScreenshot activity = Robolectric.buildActivity(ActPermissionScreenshot.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        // The request also shows up as a started activity with the request-permissions action, and
        // this call takes it off the queue.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        // A refusal is delivered by calling the callback directly with the request's own code, in
        // place of the framework.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        // The request screen was already taken off the queue, so null here proves a refusal starts
        // nothing else.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(ActPermissionScreenshot.class).setup().get();
        request = shadowOf(activity).getLastRequestedPermission();
        // Takes this second request's screen off the queue, so the next poll returns only what the
        // grant leads to.
        shadowOf(app).getNextStartedActivity();
        // The grant is also recorded in the package state, so a handler that checks the permission
        // again finds it held and does not rely only on the result array.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(ActScreenshot.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** With the write-settings grant ActBrightness steps 10 -> 128 -> 255 -> 10, in manual mode. */
    @Test
    public void brightnessSteps() {
        // With the app op allowed the screens change settings; without it they take the grant path
        // tested further down.
        writeSettingsGrant(true);
        // Starts in automatic mode so the test can see the first step switch it to manual.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        // 10 is the lowest step, so the next step, 128, is written; the mode check right after
        // shows that this first step already set manual mode.
        assertEquals(128, stepBrightness(10));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, getSystem(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(255, stepBrightness(128));
        // 255 is the top step, so it wraps round to the lowest step, 10.
        assertEquals(10, stepBrightness(255));
    }

    /** Rules: values between the steps go up to the next step; below 10 (and none stored) gives 10. */
    @Test
    public void brightnessBetweenSteps() {
        writeSettingsGrant(true);

        // 0 and 9 are below the lowest step, and both go to 10 rather than skipping to 128.
        assertEquals(10, stepBrightness(0));
        assertEquals(10, stepBrightness(9));
        // 127, just under the middle step, rises to 128 and does not go past it to 255.
        assertEquals(128, stepBrightness(127));
        assertEquals(255, stepBrightness(200));
        // 200 and 254 both go up to 255; neither wraps to 10, which happens only from 255 itself.
        assertEquals(255, stepBrightness(254));
    }

    /** ActBrightnessmode toggles automatic -> manual -> automatic. */
    @Test
    public void brightnessModeToggles() {
        writeSettingsGrant(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        // One build toggles the mode once and the activity finishes straight away.
        assertTrue(Robolectric.buildActivity(ActBrightnessmode.class).setup().get().isFinishing());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, getSystem(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // A second, separate build reads the stored mode again, so the toggle follows the setting
        // and not any activity state.
        Robolectric.buildActivity(ActBrightnessmode.class).setup();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, getSystem(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    /** Grant paths: without the write-settings grant both screens show the toast, open the grant screen and change nothing. */
    @Test
    public void brightnessScreensWithoutGrantOpenGrantScreen() {
        // MODE_ERRORED makes the write-settings app op check fail, as when the user has not
        // allowed the app to modify system settings.
        writeSettingsGrant(false);
        // Known starting values, so the closing checks can show that neither screen wrote
        // anything.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        for (Class<? extends Activity> screen : java.util.List.of(ActBrightness.class, ActBrightnessmode.class)) {
            // Clears the previous loop's toast, so each screen must show its own.
            ShadowToast.reset();
            assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
            assertEquals(app.getString(R.string.str_permissionerror), ShadowToast.getTextOfLatestToast());
            Intent grant = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
            // The grant screen is opened for this app's own package through a package: URI.
            assertEquals("package:com.solvitix.tassistive", grant.getDataString());
        }
        // After both screens ran, brightness and mode still hold the values set at the start.
        assertEquals(10, getSystem(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, getSystem(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    /** With the admin off ActScreenoff asks to activate ClsAdmin (103); once active it locks the screen. */
    @Test
    public void screenOffAsksForAdminThenLocks() {
        // With no active admin the activity asks for one with startActivityForResult and stays
        // open until the answer comes.
        Activity activity = Robolectric.buildActivity(ActScreenoff.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(activity.isFinishing());

        // The admin is made active before RESULT_OK is delivered, to match a user who accepted;
        // the result handler then finds an active admin and locks.
        shadowOf((DevicePolicyManager) app.getSystemService(Application.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The lock is checked through the keyguard manager's locked state.
        assertTrue(keyguard().isDeviceLocked());
        assertTrue(activity.isFinishing());
    }

    /** Screen off: refused admin request locks nothing; with the admin already on, it locks at once. */
    @Test
    public void screenOffRefusedThenAdminAlreadyOn() {
        Activity activity = Robolectric.buildActivity(ActScreenoff.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled answer closes the activity without locking.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(keyguard().isDeviceLocked());
        assertTrue(activity.isFinishing());

        // The admin is active before the second build, so the activity locks during setup and
        // never asks for a result.
        shadowOf((DevicePolicyManager) app.getSystemService(Application.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        activity = Robolectric.buildActivity(ActScreenoff.class).setup().get();
        assertTrue(keyguard().isDeviceLocked());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
    }

    /** The notification's actions open the overlay grant screen and the device admin request. */
    @Test
    public void iconShortcutsOpenGrantScreens() {
        // The intent's action chooses which grant screen the shortcut activity opens.
        Activity activity = Robolectric.buildActivity(ActIconShortcuts.class,
                new Intent("com.solvitix.tassistive.shortcut.overlaypermission")).setup().get();
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:com.solvitix.tassistive", overlay.getDataString());
        assertTrue(activity.isFinishing());

        // A separate build is made for the second action, and its admin request names the same
        // ClsAdmin component.
        Robolectric.buildActivity(ActIconShortcuts.class, new Intent("com.solvitix.tassistive.shortcut.adminpermission")).setup();
        Intent adminRequest = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminRequest.getAction());
        assertEquals(admin, adminRequest.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }
}
