/*
 * Robolectric tests for the floating assistant service SrvMain: its foreground notification, the
 * bubble overlay with its drag and tap handling, the nine-slot menu, the numbered actions a slot
 * can run, and its handling of the blacklist and configuration changes. Settings are written
 * through SettingsStore before the service starts or before the menu opens. A test then finds
 * overlay windows through the shadow window manager, touches or clicks them, and idles the main
 * looper for 200 ms. Finally it checks started intents, toasts, system state or stored values.
 * setUp fixes the bubble and menu sizes and a fake media duration for every test, and the After
 * hook fails any test that showed the general error toast.
 */
package com.solvitix.tassistive;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric provides shadows for the window manager, notifications, media player, vibrator,
 * camera, Wi-Fi and Bluetooth, and the tests read their state back.
 */
@RunWith(RobolectricTestRunner.class)
public class SrvMainTest {

    /**
     * View ids of the nine menu slots in slot order, so slot n is at index n - 1.
     */
    static final int[] SLOTS = {R.id.bttactionapp1_lytsrvmain, R.id.bttactionapp2_lytsrvmain, R.id.bttactionapp3_lytsrvmain,
            R.id.bttactionapp4_lytsrvmain, R.id.bttactionapp5_lytsrvmain, R.id.bttactionapp6_lytsrvmain,
            R.id.bttactionapp7_lytsrvmain, R.id.bttactionapp8_lytsrvmain, R.id.bttactionapp9_lytsrvmain};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsStore settings = new SettingsStore();

    @Before
    public void setUp() {
        // Every media source reports a 100 ms duration with no preparation delay, so the tap sound
        // can play to the end within one 200 ms idle.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // A 150 px bubble and a 500 px menu; later checks build on these, such as the window
        // width, the half-bubble 75 in the snap test and the panel width.
        settings.setBttSize(app, 150);
        settings.setMnSize(app, 500);
        // A device always has this setting; the host starts without it.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    /** No step ends in the error toast. */
    @After
    public void noErrorToast() {
        // Runs after every test, so a path that fell into the error toast fails even when the
        // test's own checks passed.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.str_error_clslog)));
    }

    /** The user's grants: overlay and (when asked) the accessibility service. */
    private void grant(boolean accessibility) {
        // The overlay grant is always given here; only the accessibility flag changes.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, accessibility ? 1 : 0);
        // The service is listed as enabled in both cases, so grant(false) differs from grant(true)
        // only in ACCESSIBILITY_ENABLED.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.solvitix.tassistive/com.solvitix.tassistive.SrvAccessibility");
    }

    private ServiceController<SrvMain> startController() {
        // Creates the service and delivers one start command with start id 1; the controller is
        // returned so a test can send more commands or destroy the service.
        return Robolectric.buildService(SrvMain.class, new Intent(app, SrvMain.class)).create().startCommand(0, 1);
    }

    private SrvMain start() {
        return startController().get();
    }

    /**
     * Static so SrvAccessibilityTest can reuse it; onServiceConnected is called by hand because
     * building the service does not call it.
     */
    static SrvAccessibility connect() {
        SrvAccessibility service = Robolectric.buildService(SrvAccessibility.class).create().get();
        service.onServiceConnected();
        return service;
    }

    static void idle() {
        // Moves the main looper 200 ms ahead, which runs posted and delayed work such as the tap
        // sound and overlay changes before the test checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The overlay window holding the given view id, or null. */
    private View window(int id) {
        // Each view added to the window manager is its own overlay window, and the first one whose
        // hierarchy holds the id is returned.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    static void touch(View view, int action, int x, int y) {
        // Down time, event time and meta state are all 0; only the action and the position matter
        // to the touch handling under test.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private View openMenu() {
        // A down and an up at the same point count as a tap; after the looper runs, the menu
        // window has replaced the bubble.
        View bubble = window(R.id.imgbttassistive_lytsrvmain).findViewById(R.id.imgbttassistive_lytsrvmain);
        touch(bubble, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bubble, MotionEvent.ACTION_UP, 100, 100);
        idle();
        return window(R.id.rtloutmnassistive_lytsrvmain);
    }

    private void runSlot(int slot, boolean longPress) {
        // Opens the menu again each time, because running a slot closes it.
        View button = openMenu().findViewById(SLOTS[slot - 1]);
        if (longPress) {
            button.performLongClick();
        } else {
            button.performClick();
        }
        idle();
    }

    /** Runs the action through slot 1, as the menu does. */
    private void act(int action, boolean longPress) {
        // Stores the action code for slot 1 and then opens the menu, so each new menu must pick up
        // the stored action.
        settings.setBttAction1(app, action);
        runSlot(1, longPress);
    }

    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A service can start an activity only in a new task.
        assertTrue(intent == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Gives the short class name (with its leading dot, for example ".ActScreenoff") for an
        // explicit intent, the action otherwise, or null when nothing started; each call also
        // removes the intent from the queue.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    private static int iconRes(View slot) {
        // Slot icons are set as bitmap backgrounds, and the shadow bitmap remembers which drawable
        // resource it was made from.
        return shadowOf(((BitmapDrawable) slot.getBackground()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void startPostsNotificationAndAddsStyledBubbleAtSavedPosition() {
        grant(false);
        // Style codes, opacity and an off-centre position, each of which is checked in the window
        // and the bubble below.
        settings.setBttBackgroundStyle(app, 1);
        settings.setBttIconStyle(app, 5);
        settings.setBttOpacity(app, 0.5f);
        settings.setBttPositionPortraitX(app, 40);
        settings.setBttPositionPortraitY(app, -30);
        ServiceController<SrvMain> controller = startController();
        SrvMain service = controller.get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The foreground notification uses id 1, the same id looked up in the notification
        // manager.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.str_title_srvmain), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.str_desc_srvmain), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ActMain.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Two actions: the first sends the overlay-grant shortcut action, and the second sends the
        // admin shortcut to ActIconShortcuts.
        assertEquals(2, notification.actions.length);
        assertEquals("com.solvitix.tassistive.shortcut.overlaypermission", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        Intent admin = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals("com.solvitix.tassistive.shortcut.adminpermission", admin.getAction());
        assertEquals(ActIconShortcuts.class.getName(), admin.getComponent().getClassName());

        View window = window(R.id.imgbttassistive_lytsrvmain);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The window width is the stored size 150, and x and y are the stored portrait offsets 40
        // and -30, unchanged.
        assertEquals(150, params.width);
        assertEquals(40, params.x);
        assertEquals(-30, params.y);
        ImageButton bubble = window.findViewById(R.id.imgbttassistive_lytsrvmain);
        assertEquals(0.5f, bubble.getAlpha(), 0.001f);
        GradientDrawable background = (GradientDrawable) bubble.getBackground();
        // Background style 1 gives a rectangle filled with the stored background colour.
        assertEquals(GradientDrawable.RECTANGLE, background.getShape());
        assertEquals(Color.parseColor(settings.getBttBackgroundColor(app)), background.getColor().getDefaultColor());
        // Icon style 5 shows this drawable.
        assertEquals(R.drawable.icn_bttassistive_android1, shadowOf(((BitmapDrawable) bubble.getDrawable()).getBitmap()).getCreatedFromResId());

        // A second start request replaces the bubble on screen.
        controller.startCommand(0, 2);
        // There is a new window view but still only one view in the window manager, so the old
        // bubble was removed when the new one was added.
        assertNotSame(window, window(R.id.imgbttassistive_lytsrvmain));
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());

        // Destroying the service removes the bubble and cancels the foreground notification.
        controller.destroy();
        assertNull(window(R.id.imgbttassistive_lytsrvmain));
        assertNull(shadowOf(notifications).getNotification(1));
    }

    // The rules: no overlay grant (toast, stop), disabled (stop, silent)
    @Test
    public void startWithoutGrantToastsAndStopsAndDisabledStops() {
        // No grant() call, so the overlay check fails: the service toasts and stops itself without
        // adding a window.
        SrvMain service = start();
        assertEquals(app.getString(R.string.str_permissionerror), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(window(R.id.imgbttassistive_lytsrvmain));

        ShadowToast.reset();
        grant(false);
        // 0 turns the bubble off; with the grant present the service still stops, but without a
        // toast.
        settings.setBttEnable(app, 0);
        service = start();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(ShadowToast.getLatestToast());
        assertNull(window(R.id.imgbttassistive_lytsrvmain));
    }

    @Test
    public void dragSavesPositionAndTapOpensMenuWithFeedback() {
        grant(false);
        SrvMain service = start();
        View bubble = window(R.id.imgbttassistive_lytsrvmain).findViewById(R.id.imgbttassistive_lytsrvmain);
        // A drag of +30, -20; the stored position ends at exactly 30, -20, so it started at 0, 0,
        // and y follows the finger without being flipped.
        touch(bubble, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bubble, MotionEvent.ACTION_MOVE, 130, 80);
        touch(bubble, MotionEvent.ACTION_UP, 130, 80);
        assertEquals(30, settings.getBttPositionPortraitX(app));
        assertEquals(-20, settings.getBttPositionPortraitY(app));
        // A drag is not a tap, so no menu opened.
        assertNull(window(R.id.rtloutmnassistive_lytsrvmain));

        // The menu replaces the bubble on screen.
        View menu = openMenu();
        assertNotNull(menu);
        assertNull(window(R.id.imgbttassistive_lytsrvmain));
        // Opening the menu plays the sound to the end (100 ms, within the 200 ms idle) and
        // vibrates for 100 ms.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(service.openSound).getState());
        assertEquals(100L, ((ShadowVibrator) Shadow.extract(app.getSystemService(Context.VIBRATOR_SERVICE))).getMilliseconds());
    }

    // The rules: the tap-versus-drag decision and the snap inside the edges
    @Test
    public void smallMoveIsTapAndReleasePastEdgesSnapsInside() {
        grant(false);
        SrvMain service = start();
        // The farthest the bubble's centre may sit from the screen centre is half the screen minus
        // half the 150 px bubble; for example, a 1080 px wide screen gives 540 - 75 = 465.
        int halfWidth = service.screenWidth / 2 - 75;
        int halfHeight = service.screenHeight / 2 - 75;
        View bubble = window(R.id.imgbttassistive_lytsrvmain).findViewById(R.id.imgbttassistive_lytsrvmain);
        touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
        // Dragging by the whole screen size would carry the bubble well past the bottom-right
        // corner, and the release clamps it to the positive limits.
        touch(bubble, MotionEvent.ACTION_MOVE, service.screenWidth, service.screenHeight);
        touch(bubble, MotionEvent.ACTION_UP, service.screenWidth, service.screenHeight);
        assertEquals(halfWidth, settings.getBttPositionPortraitX(app));
        assertEquals(halfHeight, settings.getBttPositionPortraitY(app));

        touch(bubble, MotionEvent.ACTION_DOWN, service.screenWidth, service.screenHeight);
        touch(bubble, MotionEvent.ACTION_MOVE, 0, 0);
        touch(bubble, MotionEvent.ACTION_UP, 0, 0);
        // The reverse drag clamps to the negative limits at the top-left.
        assertEquals(-halfWidth, settings.getBttPositionPortraitX(app));
        assertEquals(-halfHeight, settings.getBttPositionPortraitY(app));

        touch(bubble, MotionEvent.ACTION_DOWN, 50, 50);
        // A move of 3 px on each axis still counts as a tap: the position stays unchanged and the
        // menu opens.
        touch(bubble, MotionEvent.ACTION_MOVE, 53, 47);
        touch(bubble, MotionEvent.ACTION_UP, 53, 47);
        idle();
        assertEquals(-halfWidth, settings.getBttPositionPortraitX(app));
        assertNotNull(window(R.id.rtloutmnassistive_lytsrvmain));
    }

    @Test
    public void menuShowsNineSlotsOutsideTapClosesSlotTapRunsAndCloses() {
        grant(false);
        // Code 13 in slot 2, which the test later expects to show the settings icon and open the
        // system settings screen.
        settings.setBttAction2(app, 13);
        start();
        View menu = openMenu();
        for (int id : SLOTS) {
            // Every slot, set or not, gets a bitmap icon and a width of 125.
            assertTrue(menu.findViewById(id).getBackground() instanceof BitmapDrawable);
            assertEquals(125, menu.findViewById(id).getLayoutParams().width);
        }
        assertEquals(R.drawable.icn_action_settings, iconRes(menu.findViewById(SLOTS[1])));
        // Slot 5 shows the home-button icon without being set in this test, so that action comes
        // from the stored defaults.
        assertEquals(R.drawable.icn_action_homebutton, iconRes(menu.findViewById(SLOTS[4])));

        // Clicking the outer layout around the panel closes the menu and brings the bubble back.
        menu.findViewById(R.id.rtloutmnassistive_lytsrvmain).performClick();
        idle();
        assertNull(window(R.id.rtloutmnassistive_lytsrvmain));
        assertNotNull(window(R.id.imgbttassistive_lytsrvmain));

        runSlot(2, false);
        assertEquals(Settings.ACTION_SETTINGS, nextActivity());
        assertNull(window(R.id.rtloutmnassistive_lytsrvmain));
        assertNotNull(window(R.id.imgbttassistive_lytsrvmain));
    }

    // The rule: the alignment codes
    @Test
    public void menuAlignmentCodesPlaceThePanel() {
        grant(false);
        // Each row gives the vertical code, the horizontal code and the two RelativeLayout rules
        // expected: vertical 1 is top and 2 bottom, horizontal 1 is left and 2 right, and 0
        // centres on both axes.
        int[][] cases = {{1, 2, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT},
                {2, 1, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT},
                {0, 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.CENTER_HORIZONTAL}};
        for (int[] c : cases) {
            settings.setMnAlignVertical(app, c[0]);
            settings.setMnAlignHorizontal(app, c[1]);
            ServiceController<SrvMain> controller = startController();
            RelativeLayout.LayoutParams panel = (RelativeLayout.LayoutParams) openMenu().findViewById(R.id.rtlinmnassistive_lytsrvmain).getLayoutParams();
            // A RelativeLayout rule is set when its entry in getRules() is not zero.
            assertTrue(panel.getRules()[c[2]] != 0 && panel.getRules()[c[3]] != 0);
            assertEquals(500, panel.width);
            // Destroyed so the next case starts a fresh service with a single bubble to tap.
            controller.destroy();
        }
    }

    // The actions the accessibility service performs
    @Test
    public void accessibilityActionsReachTheGlobalActions() {
        grant(true);
        SrvAccessibility accessibility = connect();
        start();
        // Pairs of action code and long-press flag (1 means long press); the expected list below
        // is in the same order, so a long press on 1 and a tap on 14 both give the power dialog.
        int[][] runs = {{1, 1}, {2, 0}, {3, 0}, {4, 0}, {12, 0}, {14, 0}, {15, 0}};
        for (int[] run : runs) {
            act(run[0], run[1] == 1);
        }
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG,
                AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), shadowOf(accessibility).getGlobalActionsPerformed());
    }

    // The rule: accessibility off gives the toast and the accessibility settings
    @Test
    public void accessibilityOffShowsToastAndOpensAccessibilitySettings() {
        // Accessibility never turned on: the setting is missing.
        ShadowSettings.setCanDrawOverlays(true);
        // Connected so that any action reaching the service would be recorded; the final check
        // shows none did.
        SrvAccessibility accessibility = connect();
        start();
        int[][] runs = {{1, 1}, {2, 0}, {3, 0}, {4, 0}, {12, 0}, {14, 0}, {15, 0}};
        for (int[] run : runs) {
            ShadowToast.reset();
            act(run[0], run[1] == 1);
            assertEquals(app.getString(R.string.str_permissionerror), ShadowToast.getTextOfLatestToast());
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity());
        }
        assertTrue(shadowOf(accessibility).getGlobalActionsPerformed().isEmpty());
    }

    // The screens the actions open
    @Test
    public void actionsOpenTheirScreens() {
        grant(false);
        // GPS and NFC are present, so actions 20 and 21 open their settings instead of toasting,
        // unlike the lock test below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        start();
        // Each row gives the action code, the long-press flag and the expected short class name or
        // intent action; several codes open one screen on a tap and a settings page on a long
        // press, for example 16 gives ActBrightness and, on a long press, the display settings.
        Object[][] runs = {{1, false, ".ActScreenoff"}, {5, false, "android.intent.action.ASSIST"},
                {5, true, "android.search.action.SEARCH_SETTINGS"}, {6, true, Settings.ACTION_SOUND_SETTINGS},
                {7, true, Settings.ACTION_WIFI_SETTINGS}, {8, true, Settings.ACTION_BLUETOOTH_SETTINGS},
                {9, true, Settings.ACTION_SYNC_SETTINGS}, {11, true, Settings.ACTION_SOUND_SETTINGS},
                {13, false, Settings.ACTION_SETTINGS}, {16, false, ".ActBrightness"}, {16, true, Settings.ACTION_DISPLAY_SETTINGS},
                {18, false, ".ActBrightnessmode"}, {18, true, Settings.ACTION_DISPLAY_SETTINGS},
                {20, false, Settings.ACTION_LOCATION_SOURCE_SETTINGS}, {21, false, Settings.ACTION_NFC_SETTINGS}};
        for (Object[] run : runs) {
            act((Integer) run[0], (Boolean) run[1]);
            // The message names the action code, so a failure shows which row broke.
            assertEquals("action " + run[0], run[2], nextActivity());
        }
    }

    // The rules: screen off with the device admin, no GPS/NFC
    @Test
    public void screenOffLocksWithAdminAndMissingFeaturesToast() {
        grant(false);
        ShadowDevicePolicyManager admin = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        // With the admin active, action 1 locks directly and starts no activity, unlike the
        // ActScreenoff route in the previous test.
        admin.setActiveAdmin(new ComponentName(app, ClsAdmin.class));
        start();
        act(1, false);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertNull(nextActivity());
        // No GPS or NFC feature is declared in this test, so 20 and 21 show the action error toast
        // and start nothing.
        for (int action : new int[]{20, 21}) {
            ShadowToast.reset();
            act(action, false);
            assertEquals(app.getString(R.string.str_erroraction_srvmain), ShadowToast.getTextOfLatestToast());
            assertNull(nextActivity());
        }
    }

    // Screenshot
    @Test
    public void screenshotRemovesOverlaysStartsActScreenshotAndStops() {
        grant(false);
        settings.setBttAction1(app, 19);
        SrvMain service = start();
        // Clicked directly, so the started intent and the self-stop are checked before any idle;
        // the menu window is gone only after the looper runs.
        openMenu().findViewById(SLOTS[0]).performClick();
        assertEquals(".ActScreenshot", nextActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
        idle();
        assertNull(window(R.id.rtloutmnassistive_lytsrvmain));
    }

    // The toggles both ways: Wi-Fi, Bluetooth, sync
    @Test
    public void wifiBluetoothAndSyncToggleBothWays() {
        grant(false);
        // Both permissions are granted so actions 7 and 8 can toggle; the next test runs without
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.BLUETOOTH);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        start();
        // Actions 7, 8 and 9 each flip their own state: Wi-Fi on to off, Bluetooth off to on, sync
        // on to off; the second round flips them all back.
        act(7, false);
        act(8, false);
        act(9, false);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        act(7, false);
        act(8, false);
        act(9, false);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    // The rule: Wi-Fi and Bluetooth without their grants give the toast
    @Test
    public void wifiAndBluetoothWithoutGrantToast() {
        grant(false);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        start();
        for (int action : new int[]{7, 8}) {
            ShadowToast.reset();
            act(action, false);
            assertEquals(app.getString(R.string.str_permissionerror), ShadowToast.getTextOfLatestToast());
        }
        // Without the grants nothing changed: Wi-Fi is still on and Bluetooth still off.
        assertTrue(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    // The rules: sync and rotation need the write-settings grant, the ringer the do-not-disturb access; both ways
    @Test
    public void syncRotationAndRingerNeedTheirGrants() {
        grant(false);
        ContentResolver resolver = app.getContentResolver();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The write-settings app op is refused, and do-not-disturb access is not yet granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        start();
        act(9, false);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity());
        act(10, false);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity());
        act(11, false);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity());
        // The ringer stays normal while the grant screen opens instead.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // With both grants in place, rotation and the ringer now change in place instead of
        // opening screens.
        act(10, false);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        act(11, false);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        act(10, false);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        act(11, false);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Normal goes to silent, and both silent and vibrate go back to normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        act(11, false);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    // The torch both ways, and no flash
    @Test
    public void torchTurnsOnAndOffAndNoFlashToasts() {
        grant(false);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // One camera with id "0", which at first reports no flash unit.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        ShadowCameraManager shadowCameras = shadowOf(cameras);
        shadowCameras.addCamera("0", characteristics);
        start();
        act(17, false);
        // With no flash the action shows the action error toast and leaves the torch alone.
        assertEquals(app.getString(R.string.str_erroraction_srvmain), ShadowToast.getTextOfLatestToast());

        ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // The flash flag was changed on the same characteristics object the camera manager holds,
        // so this call finds a flash.
        act(17, false);
        assertTrue(shadowCameras.getTorchMode("0"));
        act(17, false);
        assertFalse(shadowCameras.getTorchMode("0"));
    }

    // The rule: the state icons show what the next tap switches to
    @Test
    public void stateIconsShowTheNextTap() {
        grant(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Slots 1 to 4 get the Wi-Fi, ringer, rotation and brightness-mode toggles.
        settings.setBttAction1(app, 7);
        settings.setBttAction2(app, 11);
        settings.setBttAction3(app, 10);
        settings.setBttAction4(app, 18);
        start();
        View menu = openMenu();
        // Each icon shows the state a tap would switch to: Wi-Fi on shows off, a normal ringer
        // shows silent, rotation off shows on, and manual brightness (mode 0 from setUp) shows
        // automatic.
        assertEquals(R.drawable.icn_action_wifioff, iconRes(menu.findViewById(SLOTS[0])));
        assertEquals(R.drawable.icn_action_audiosilent, iconRes(menu.findViewById(SLOTS[1])));
        assertEquals(R.drawable.icn_action_rotationon, iconRes(menu.findViewById(SLOTS[2])));
        assertEquals(R.drawable.icn_action_brightnessauto, iconRes(menu.findViewById(SLOTS[3])));
        // Tapping slot 1 turns Wi-Fi off; the other three states are changed directly before the
        // menu opens again, and each icon flips.
        menu.findViewById(SLOTS[0]).performClick();
        idle();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        menu = openMenu();
        assertEquals(R.drawable.icn_action_wifion, iconRes(menu.findViewById(SLOTS[0])));
        assertEquals(R.drawable.icn_action_audionormal, iconRes(menu.findViewById(SLOTS[1])));
        assertEquals(R.drawable.icn_action_rotationoff, iconRes(menu.findViewById(SLOTS[2])));
        assertEquals(R.drawable.icn_action_brightnessmanual, iconRes(menu.findViewById(SLOTS[3])));
    }

    @Test
    public void appSlotOpensAppLongPressDetailsGoneToast() {
        grant(false);
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registers a launcher activity for the package, so the app slot can resolve a launch
        // intent for it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, filter);
        // 1 marks slot 4 as an app slot, and the package name is stored as its target.
        settings.setBttActionApp4(app, 1);
        settings.setBttApp4(app, "com.example.notes");
        start();
        runSlot(4, false);
        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());
        // A long press on an app slot opens that package's app details page instead of launching
        // it.
        runSlot(4, true);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());

        // Once the package is removed, a tap shows the app error toast and starts nothing.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        runSlot(4, false);
        assertEquals(app.getString(R.string.str_errorapp_srvmain), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void blacklistedAppHidesOverlaysAndOutsideShowsBubbleAgain() {
        grant(true);
        // The package is put on the blacklist before the services start.
        new DbManager().addRow(app, "com.example.game");
        SrvAccessibility accessibility = connect();
        start();
        openMenu();
        // A window event from a blacklisted package hides both the open menu and the bubble.
        accessibility.onAccessibilityEvent(SrvAccessibilityTest.windowEvent("com.example.game"));
        idle();
        assertNull(window(R.id.rtloutmnassistive_lytsrvmain));
        assertNull(window(R.id.imgbttassistive_lytsrvmain));

        // Moving to another app brings the bubble back, not the menu.
        accessibility.onAccessibilityEvent(SrvAccessibilityTest.windowEvent("com.example.other"));
        idle();
        assertNotNull(window(R.id.imgbttassistive_lytsrvmain));
    }

    @Test
    public void configurationChangeRebuildsOverlaysForTheNewSize() {
        grant(false);
        // A landscape x is stored apart from the portrait one, so after rotation the bubble must
        // use 60.
        settings.setBttPositionLandscapeX(app, 60);
        SrvMain service = start();
        View before = window(R.id.imgbttassistive_lytsrvmain);
        int width = service.screenWidth;
        // Landscape qualifiers swap the screen sides, so the old width becomes the new height; the
        // broadcast is what leads the service to rebuild.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        View after = window(R.id.imgbttassistive_lytsrvmain);
        assertNotSame(before, after);
        assertEquals(width, service.screenHeight);
        assertEquals(60, ((WindowManager.LayoutParams) after.getLayoutParams()).x);
        // Rebuilt rather than added: there is still exactly one window.
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
    }
}
