/*
 * Accessibility service with two jobs. On each window change it compares the foreground package
 * with the package names stored in the tassistive table, kept in memory and reloaded whenever the
 * sync setting reads 1. It then stores 1 or 0 in a setting and broadcasts the blacklist action.
 * Six broadcast receivers each map one app-defined action to a global system action: back, home,
 * notifications, power dialog, recents or split screen. onServiceConnected must run first, since
 * it creates the context, notifier, settings and intent the rest uses, and onDestroy unregisters
 * the receivers it registered.
 */
package com.solvitix.tassistive;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class SrvAccessibility extends AccessibilityService {

    ErrorNotifier notifier;
    SettingsStore settings;
    Context context;

    /**
     * Carries the blacklist action and is sent after each package check has stored its result.
     */
    Intent blacklistIntent;

    /**
     * Stored package names sorted ascending; null when the table is empty.
     */
    String[] packageNames;

    /**
     * Each flag turns true only after its receiver registers, and onDestroy unregisters just the
     * flagged ones.
     */
    boolean backRegistered;
    boolean homeRegistered;
    boolean notificationRegistered;
    boolean powerRegistered;
    boolean recentsRegistered;
    boolean splitScreenRegistered;
    /**
     * True once a database load has completed; checkPackage reloads while it is false.
     */
    boolean packageNamesLoaded;


    /**
     * Performs the back action for the keyback broadcast; global actions need API 16 (JELLY_BEAN),
     * so older devices do nothing.
     */
    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent backIntent) {
            try {
                // A broadcast with no action makes getAction() return null, so equals throws and
                // the catch reports it.
                if (backIntent.getAction().equals("com.solvitix.tassistive.keyback") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }
            catch (Exception ex) {
                notifier.showError(getApplicationContext(), "ER", "brdcstrcvr_keyback", "onReceive", ex.getMessage());
            }
        }
    };


    /**
     * Performs the home action for the keyhome broadcast, on API 16 and later.
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent homeIntent) {
            try {
                if (homeIntent.getAction().equals("com.solvitix.tassistive.keyhome") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    performGlobalAction(GLOBAL_ACTION_HOME);
                }
            }
            catch (Exception ex) {
                notifier.showError(getApplicationContext(), "ER", "brdcstrcvr_keyhome", "onReceive", ex.getMessage());
            }
        }
    };


    /**
     * Opens the notification shade for the keynotification broadcast, on API 16 and later.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent notificationIntent) {
            try {
                if (notificationIntent.getAction().equals("com.solvitix.tassistive.keynotification") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                }
            }
            catch (Exception ex) {
                notifier.showError(getApplicationContext(), "ER", "brdcstrcvr_keynotification", "onReceive", ex.getMessage());
            }
        }
    };


    /**
     * Opens the power dialog for the keypower broadcast; that action needs API 21 (LOLLIPOP).
     */
    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent powerIntent) {
            try {
                if (powerIntent.getAction().equals("com.solvitix.tassistive.keypower") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                }
            }
            catch (Exception ex) {
                notifier.showError(getApplicationContext(), "ER", "brdcstrcvr_keypower", "onReceive", ex.getMessage());
            }
        }
    };


    /**
     * Shows recent apps for the keyrecents broadcast, on API 16 and later.
     */
    private BroadcastReceiver recentsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent recentsIntent) {
            try {
                if (recentsIntent.getAction().equals("com.solvitix.tassistive.keyrecents") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                }
            }
            catch (Exception ex) {
                notifier.showError(getApplicationContext(), "ER", "brdcstrcvr_keyrecents", "onReceive", ex.getMessage());
            }
        }
    };


    /**
     * Toggles split screen for the keysplitscreen broadcast; that action needs API 24 (N).
     */
    private BroadcastReceiver splitScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent splitScreenIntent) {
            try {
                if (splitScreenIntent.getAction().equals("com.solvitix.tassistive.keysplitscreen") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                }
            }
            catch (Exception ex) {
                notifier.showError(getApplicationContext(), "ER", "brdcstrcvr_keysplitscreen", "onReceive", ex.getMessage());
            }
        }
    };


    /**
     * Registers one receiver for a single action; in both branches onReceive runs on the service's
     * main thread.
     */
    private void registerActionReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);

        // From API 33 (TIRAMISU) the receiver is not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            // Below Android 13 a receiver is exported: only senders that hold this app's
            // signature permission reach it.
            registerReceiver(receiver, filter, getPackageName() + ".permission.KEYACTION", null);
        }
    }

    /**
     * Copies every stored package name into packageNames, sorted. For example, rows "b.app" and
     * "a.app" give {"a.app", "b.app"}.
     */
    private void loadPackageNames() {
        try {
            DbHelper dbHelper = new DbHelper(context);
            SQLiteDatabase sqDB = dbHelper.getReadableDatabase();
            // The id is aliased _id; the package name is column 1, the index read below.
            String dbColumns[] = {"id as _id", "packagename"};
            String orderByExp = "packagename ASC";

            Cursor cursor = sqDB.query("tassistive", dbColumns, null, null, null, null, orderByExp);
            cursor.moveToFirst();

            // Cleared first so an empty table leaves null rather than the previous list.
            packageNames = null;

            if ((cursor.getCount() > 0)) {
                packageNames = new String[cursor.getCount()];

                for (int i = 0; i < packageNames.length; i++) {
                    try {
                        packageNames[i] = cursor.getString(1);
                    }
                    catch (Exception ex) {}

                    cursor.moveToNext();
                }
            }

            cursor.close();
            // Resets the sync flag to 0, so later events use this cache until something sets it to
            // 1 again.
            settings.setAppsSyncBlacklist(context, 0);
            dbHelper.close();

            // Set only when every step succeeded; after a failure it keeps its old value, so a
            // list never loaded is retried on the next event.
            packageNamesLoaded = true;
        }
        catch (Exception ex) {
            notifier.showError(getApplicationContext(), "ER", "SrvAccessibility", "inizialize_appsarray", ex.getMessage());
        }
    }

    private void checkPackage(String packageName) {
        try {
            // Reload the stored list when a sync is pending or it was never loaded;
            // then record whether the given package is in the list and notify listeners.
            if (settings.getAppsSyncBlacklist(context) == 1 || !packageNamesLoaded) {
                loadPackageNames();
            }
            // If loading failed, nothing is stored or broadcast for this event.
            if (packageNamesLoaded) {
                boolean pkgInBlacklist = false;

                // Linear scan; a null array means no stored names, so the package counts as not
                // listed. Example: with list {"a.app"}, package "a.app" stores 1 and "c.app"
                // stores 0.
                for (int i = 0; packageNames != null && i < packageNames.length; i++) {
                    if (packageNames[i].equals(packageName)) {
                        pkgInBlacklist = true;
                        break;
                    }
                }

                if (pkgInBlacklist) {
                    settings.setBttBlacklist(context, 1);
                }
                else {
                    settings.setBttBlacklist(context, 0);
                }

                // Sent after every check, whether or not the stored value changed.
                sendBroadcast(blacklistIntent);
            }
        }
        catch (Exception ex) {
            notifier.showError(getApplicationContext(), "ER", "SrvAccessibility", "check_appsarray", ex.getMessage());
        }
    }


    /**
     * The service asks for all event types, but only window-state and windows-changed events that
     * carry a package name lead to a check; everything else is ignored.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getEventType() == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
                if (event.getPackageName() != null) {
                    checkPackage(event.getPackageName().toString());
                }
            }
        }
        catch (Exception ex) {
            notifier.showError(getApplicationContext(), "ER", "SrvAccessibility", "onAccessibilityEvent", ex.getMessage());
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Each receiver is removed in its own try, so one failure does not stop the rest, and each
     * flag is cleared only after a successful unregister. super.onDestroy runs after all of them
     * in every case.
     */
    @Override
    public void onDestroy() {
        try {
            if (backRegistered) {
                try {
                    unregisterReceiver(backReceiver);
                    backRegistered = false;
                }
                catch (Exception ex) {}
            }

            if (homeRegistered) {
                try {
                    unregisterReceiver(homeReceiver);
                    homeRegistered = false;
                }
                catch (Exception ex) {}
            }

            if (notificationRegistered) {
                try {
                    unregisterReceiver(notificationReceiver);
                    notificationRegistered = false;
                }
                catch (Exception ex) {}
            }

            if (powerRegistered) {
                try {
                    unregisterReceiver(powerReceiver);
                    powerRegistered = false;
                }
                catch (Exception ex) {}
            }

            if (recentsRegistered) {
                try {
                    unregisterReceiver(recentsReceiver);
                    recentsRegistered = false;
                }
                catch (Exception ex) {}
            }

            if (splitScreenRegistered) {
                try {
                    unregisterReceiver(splitScreenReceiver);
                    splitScreenRegistered = false;
                }
                catch (Exception ex) {}
            }
        }
        catch (Exception ex) {
            notifier.showError(getApplicationContext(), "ER", "SrvAccessibility", "onDestroy", ex.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Order matters: context, notifier, settings and the broadcast intent are created before
     * loadPackageNames and the receivers use them. If any step throws, the remaining steps are
     * skipped and the error is reported.
     */
    @Override
    public void onServiceConnected() {
        try {
            context = getBaseContext();
            notifier = new ErrorNotifier();
            settings = new SettingsStore();

            blacklistIntent = new Intent();
            blacklistIntent.setAction("com.solvitix.tassistive.blacklist");

            backRegistered = false;
            homeRegistered = false;
            notificationRegistered = false;
            powerRegistered = false;
            recentsRegistered = false;
            splitScreenRegistered = false;

            // Reset before the first load, so a failed load leaves checkPackage retrying.
            packageNamesLoaded = false;

            loadPackageNames();

            AccessibilityServiceInfo info = new AccessibilityServiceInfo();

            // Replaces the service configuration: every event type, generic feedback, and on API
            // 16 and later also events from views not marked important for accessibility.
            info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
            }

            setServiceInfo(info);

            registerActionReceiver(backReceiver, "com.solvitix.tassistive.keyback");
            // Each flag is set right after its own registration, so it is true only if that call
            // returned and onDestroy skips receivers never registered.
            backRegistered = true;

            registerActionReceiver(homeReceiver, "com.solvitix.tassistive.keyhome");
            homeRegistered = true;

            registerActionReceiver(notificationReceiver, "com.solvitix.tassistive.keynotification");
            notificationRegistered = true;

            registerActionReceiver(powerReceiver, "com.solvitix.tassistive.keypower");
            powerRegistered = true;

            registerActionReceiver(recentsReceiver, "com.solvitix.tassistive.keyrecents");
            recentsRegistered = true;

            registerActionReceiver(splitScreenReceiver, "com.solvitix.tassistive.keysplitscreen");
            splitScreenRegistered = true;
        }
        catch (Exception ex) {
            notifier.showError(getApplicationContext(), "ER", "SrvAccessibility", "onServiceConnected", ex.getMessage());
        }
    }

}
