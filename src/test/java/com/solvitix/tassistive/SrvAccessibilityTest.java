/*
 * Robolectric tests for the accessibility service. One test checks that its receivers turn the
 * app's key broadcasts into global actions in send order. The other checks that window-change
 * events set or clear the stored blacklist flag and announce each change with a broadcast.
 * Broadcasts are handled on the main looper, so each step idles the looper before asserting. The
 * blacklist test seeds the app database with a package and reads the flag through SettingsStore.
 */
package com.solvitix.tassistive;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SrvAccessibilityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsStore settings = new SettingsStore();

    /**
     * Builds a window-state-changed event for one package; it is static and package-visible
     * because SrvMainTest uses it too.
     */
    static AccessibilityEvent windowEvent(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    /**
     * Each key is prefixed with the app's package to form an action name, and the main looper is
     * then idled so every queued broadcast is delivered before the caller checks anything.
     */
    private void send(String... keys) {
        for (String key : keys) {
            app.sendBroadcast(new Intent("com.solvitix.tassistive." + key));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectedServicePerformsTheGlobalActionOfEachBroadcast() {
        // connect() creates the service and calls onServiceConnected, after which the receivers
        // must be in place.
        SrvAccessibility service = SrvMainTest.connect();
        send("keyback", "keyhome", "keynotification", "keypower", "keyrecents", "keysplitscreen");
        // One global action per broadcast, in the same order as the sends.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());

        // An interrupt leaves the receivers in place.
        service.onInterrupt();
        send("keyback", "keyhome");
        // Six actions from before plus two new ones makes eight, so the receivers survived the
        // interrupt.
        assertEquals(8, shadowOf(service).getGlobalActionsPerformed().size());
    }

    // The rules: the blacklist on and off, a pending sync reloads the list, other events ignored
    @Test
    public void windowEventsSetTheBlacklistAndBroadcastIt() {
        List<Integer> received = new ArrayList<>();
        // Records the flag at the moment each blacklist broadcast arrives, which captures the
        // order of the changes and not just the final value.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(settings.getBttBlacklist(context));
            }
        }, new IntentFilter("com.solvitix.tassistive.blacklist"));
        // Seeds the blacklist table before the service connects.
        new DbManager().addRow(app, "com.example.game");
        SrvAccessibility service = SrvMainTest.connect();
        service.onAccessibilityEvent(windowEvent("com.example.game"));
        shadowOf(Looper.getMainLooper()).idle();
        service.onAccessibilityEvent(windowEvent("com.example.other"));
        shadowOf(Looper.getMainLooper()).idle();
        // A click from the blacklisted package is not a window change, so it must not send a third
        // broadcast.
        AccessibilityEvent click = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        click.setPackageName("com.example.game");
        service.onAccessibilityEvent(click);
        shadowOf(Looper.getMainLooper()).idle();
        // The game window set 1, the other window cleared it to 0, and the click added nothing.
        assertEquals(Arrays.asList(1, 0), received);

        // This row is added after the service connected, so the service can only see it by loading
        // the list again.
        new DbManager().addRow(app, "com.example.other");
        // Flags a pending sync, which the next window event uses up by resetting it to 0.
        settings.setAppsSyncBlacklist(app, 1);
        service.onAccessibilityEvent(windowEvent("com.example.other"));
        assertEquals(0, settings.getAppsSyncBlacklist(app));
        service.onAccessibilityEvent(windowEvent("com.example.other"));
        // By the following event the newly added package counts as blacklisted, so the reload took
        // effect.
        assertEquals(1, settings.getBttBlacklist(app));
    }
}
