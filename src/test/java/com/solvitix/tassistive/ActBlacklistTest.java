/*
 * Robolectric tests that drive ActBlacklist through its UI. Launcher apps are faked in the shadow
 * package manager, and the accessibility service is marked enabled through secure settings. The
 * activity is built and the main looper drained before any checks. Results are read back from the
 * list adapters, from the tassistive table through DbHelper ordered by id, from SettingsStore's
 * blacklist sync flag, and from the queue of started services. The queue is emptied with
 * clearStartedServices before steps whose starts are checked.
 */
package com.solvitix.tassistive;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActBlacklistTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a launcher app (one launcher activity per name) in the package manager. */
    private void install(String pkg, String label, String... activities) {
        // Each activity name gets its own ResolveInfo under the same MAIN/LAUNCHER intent, so a
        // package with two names resolves twice. The sorting test uses this to check that the
        // dialog lists such a package once.
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        // Only packages installed here exist for the screen; a stored package never installed,
        // like com.example.gone, is dropped at load.
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        for (String activity : activities) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = pkg;
            resolveInfo.activityInfo.name = pkg + "." + activity;
            resolveInfo.activityInfo.applicationInfo = appInfo;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
        }
    }

    private void enableAccessibility() {
        // Without both values the screen shows the permission dialog instead, as
        // permissionDialogWhileAccessibilityOff checks.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.solvitix.tassistive/com.solvitix.tassistive.SrvAccessibility");
    }

    private ActBlacklist start() {
        ActBlacklist activity = Robolectric.buildActivity(ActBlacklist.class).setup().get();
        // Runs work posted during setup, so the lists are filled before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> labels(ListAdapter adapter) {
        List<String> result = new ArrayList<>();
        // A null adapter yields an empty list, because an empty blacklist leaves the ListView with
        // no adapter at all.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            result.add((String) adapter.getItem(i));
        }
        return result;
    }

    private static List<String> storedPackages(Application app) {
        List<String> result = new ArrayList<>();
        DbHelper helper = new DbHelper(app);
        // Rows come back ordered by the id column, so the expected lists show which rows remain
        // and in what order they were stored.
        Cursor cursor = helper.getReadableDatabase().query("tassistive", new String[] { "packagename" }, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        helper.close();
        return result;
    }

    /** Opens the add dialog and taps the row with the given label. */
    private void addFromDialog(ActBlacklist activity, String label) {
        // The dialog is taken from ShadowDialog's latest one, so it must be the dialog this click
        // just opened.
        activity.findViewById(R.id.imgbttadd_lytactblacklist).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst_applytdialog);
        // A label that is not listed gives -1 here and the click fails, so the label must be
        // present.
        int position = labels(list.getAdapter()).indexOf(label);
        // The adapter builds a fresh row view for the click, and the position also serves as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(ActBlacklist activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lstapps_lytactblacklist);
        // The long-click listener is invoked directly with a freshly built row, passing the
        // position as the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Add an app, the same app again (refused), long press removes it; each change restarts the services. */
    @Test
    public void addRefuseDuplicateAndLongPressRemove() {
        enableAccessibility();
        install("com.example.mail", "Mail", "Main");
        ActBlacklist activity = start();
        ListView blacklist = (ListView) activity.findViewById(R.id.lstapps_lytactblacklist);
        // With nothing stored, the blacklist has no adapter rather than an empty one.
        assertNull(blacklist.getAdapter());

        addFromDialog(activity, "Mail");
        assertEquals(List.of("com.example.mail"), storedPackages(app));
        assertEquals(List.of("Mail"), labels(blacklist.getAdapter()));
        // After an add the sync flag reads 1, and SrvMain is started before SrvAccessibility.
        assertEquals(1, new SettingsStore().getAppsSyncBlacklist(app));
        assertEquals(SrvMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SrvAccessibility.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Picking a row closes the add dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Picking the same package again still leaves one row, so a duplicate is not stored.
        addFromDialog(activity, "Mail");
        assertEquals(List.of("com.example.mail"), storedPackages(app));

        // Earlier starts are dropped, so the next assertion sees only what the removal started.
        shadowOf(app).clearStartedServices();
        longPress(activity, 0);
        assertTrue(storedPackages(app).isEmpty());
        assertNull(blacklist.getAdapter());
        // Removal is confirmed by the delete toast and restarts SrvMain.
        assertEquals(app.getString(R.string.str_delete_lytactblacklist), ShadowToast.getTextOfLatestToast());
        assertEquals(SrvMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A stored app that is no longer installed is dropped when the screen loads. */
    @Test
    public void uninstalledAppIsDropped() {
        enableAccessibility();
        install("com.example.mail", "Mail", "Main");
        // Two rows are written straight to the database before the screen starts, but only
        // com.example.mail is installed.
        new DbManager().addRow(app, "com.example.mail");
        new DbManager().addRow(app, "com.example.gone");

        ActBlacklist activity = start();

        // After loading, only the installed package remains in both the table and the list, and
        // the sync flag reads 1.
        assertEquals(List.of("com.example.mail"), storedPackages(app));
        assertEquals(List.of("Mail"), labels(((ListView) activity.findViewById(R.id.lstapps_lytactblacklist)).getAdapter()));
        assertEquals(1, new SettingsStore().getAppsSyncBlacklist(app));
    }

    /** While accessibility is off the permission dialog shows; its OK opens accessibility settings (105). */
    @Test
    public void permissionDialogWhileAccessibilityOff() {
        // Accessibility is not enabled here, so starting shows the permission dialog and no error
        // toast.
        ActBlacklist activity = start();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.str_error_clslog)));
        ShadowDialog.getLatestDialog().findViewById(R.id.bttok_permissionlytdialog).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        enableAccessibility();
        shadowOf(app).clearStartedServices();
        // The settings screen returns RESULT_CANCELED, as it does on back. SrvMain still starts,
        // so the result code does not decide the restart.
        shadowOf(activity).receiveResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), android.app.Activity.RESULT_CANCELED, null);
        assertEquals(SrvMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Rules: the add dialog lists launcher apps by label, once per package, without this app; the blacklist is sorted by label. */
    @Test
    public void dialogAndBlacklistSortedByLabelWithoutRepeats() {
        enableAccessibility();
        // For zeta and alpha, labels and package names sort in opposite orders, so label order and
        // package order differ.
        install("com.example.zeta", "Alpha", "Main");
        // Two launcher entries for one package check that Zulu appears in the dialog only once.
        install("com.example.alpha", "Zulu", "Main", "Second");
        install("com.example.mid", "Mike", "Main");
        ActBlacklist activity = start();

        activity.findViewById(R.id.imgbttadd_lytactblacklist).performClick();
        ListView dialogList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst_applytdialog);
        assertEquals(List.of("Alpha", "Mike", "Zulu"), labels(dialogList.getAdapter()));

        // The apps are added as Zulu, Alpha, Mike. The table keeps that order while the list shows
        // labels sorted.
        addFromDialog(activity, "Zulu");
        addFromDialog(activity, "Alpha");
        addFromDialog(activity, "Mike");
        ListView blacklist = (ListView) activity.findViewById(R.id.lstapps_lytactblacklist);
        assertEquals(List.of("Alpha", "Mike", "Zulu"), labels(blacklist.getAdapter()));

        // Position 1 of the sorted list is Mike, so com.example.mid is removed and the other two
        // keep their stored order.
        longPress(activity, 1);
        assertEquals(List.of("com.example.alpha", "com.example.zeta"), storedPackages(app));
        assertEquals(List.of("Alpha", "Zulu"), labels(blacklist.getAdapter()));
    }
}
