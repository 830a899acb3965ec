/*
 * Robolectric tests of ActMain on a 1080x1920 px screen (360x640 dp at xxhdpi, which is 3x). Each
 * test clicks views, then checks what SettingsStore holds, the texts shown, dialogs from
 * ShadowDialog, started activities and the started-service queue. Most tests start through
 * startGranted, which first gives the overlay grant and enables the accessibility service, so no
 * permission dialog appears. The start-up and permission tests leave these off to see the dialog.
 * Helpers at the end stand in for the user and the system, and drive dialogs and list adapters.
 */
package com.solvitix.tassistive;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A 1080x1920 phone: sizes as in ActMain's comments (bubble 135 in 65..360, menu 650 in 430..1080). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ActMainTest {

    /**
     * The application that the shadows act on; every SettingsStore call passes it as the context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to seed values before a start and to read what the activity stored.
     */
    private final SettingsStore settings = new SettingsStore();

    /** No failure reaches the error toast. */
    @After
    public void noErrorToast() {
        // Runs after each test, so a test also fails when its steps showed the error toast, even
        // if its own assertions passed.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.str_error_clslog)));
    }

    /** The launcher start writes the defaults, shows the permission dialog, starts SrvMain. */
    @Test
    public void startWritesDefaultsShowsPermissionDialogAndStartsService() {
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();

        SettingsStore settings = new SettingsStore();
        // The first start sets getToVersion16 to 1 and stores a positive bubble size that is a
        // multiple of 5, matching the size dialog's 5 px steps.
        assertEquals(1, settings.getToVersion16(app));
        assertTrue(settings.getBttSize(app) > 0 && settings.getBttSize(app) % 5 == 0);
        // Without grants the permission dialog is up, yet SrvMain and then SrvAccessibility are
        // still started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(SrvMain.class.getName(), started.getComponent().getClassName());
        assertEquals(SrvAccessibility.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(activity.findViewById(R.id.tlbr_lytactmain));
    }

    /** The sizes follow the screen; the one-time rounding runs once. */
    @Test
    public void startDerivesSizesFromScreenAndRoundsOnce() {
        // After the first start the seeded 653 reads 650. Seeding 653 again and restarting leaves
        // it at 653, so the change happens only on the first start.
        settings.setMnSize(app, 653);
        Activity activity = startGranted();
        assertEquals(135, settings.getBttSize(app));
        assertEquals(650, settings.getMnSize(app));
        assertEquals("135px", text(activity, R.id.txtbttassistivesize_lytactmain));
        // With both grants given, no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());

        settings.setMnSize(app, 653);
        startGranted();
        assertEquals(653, settings.getMnSize(app));
    }

    /** The enable switch stores 1/0, checks the grants when on and restarts the service. */
    @Test
    public void enableSwitchStoresAndRestartsService() {
        Activity activity = startGranted();
        // Called once to drain the launch-time starts, so later calls see only new ones.
        startedServices();
        CompoundButton enable = activity.findViewById(R.id.swtchbttassistiveenable_lytactmain);
        assertTrue(enable.isChecked());

        // Turning off stores 0 and restarts SrvMain without any dialog.
        enable.performClick();
        assertEquals(0, settings.getBttEnable(app));
        assertTrue(startedServices().contains(SrvMain.class.getName()));
        assertNull(ShadowDialog.getLatestDialog());

        // With the overlay grant withdrawn, turning on stores 1 but opens the permission dialog;
        // SrvMain is restarted either way.
        ShadowSettings.setCanDrawOverlays(false);
        enable.performClick();
        assertEquals(1, settings.getBttEnable(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bttok_permissionlytdialog));
        assertTrue(startedServices().contains(SrvMain.class.getName()));
    }

    /** The background style dialog stores circle 0 / square 1 and updates the text. */
    @Test
    public void backgroundStyleDialog() {
        Activity activity = startGranted();
        // The default style 0 reads Circle.
        assertEquals("Circle", text(activity, R.id.txtbttassistivebackgroundstyle_lytactmain));
        startedServices();

        // The description row and the value row both open the same dialog, as the two opens below
        // show.
        Dialog dialog = open(activity, R.id.txtbttassistivebackgroundstyledesc_lytactmain);
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rdbttcircle_backgroundstylelytdialog)).isChecked());
        dialog.findViewById(R.id.rdbttsquare_backgroundstylelytdialog).performClick();
        // OK stores square as 1, closes the dialog, updates the text and restarts SrvMain.
        dialog.findViewById(R.id.bttok_backgroundstylelytdialog).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, settings.getBttBackgroundStyle(app));
        assertEquals("Square", text(activity, R.id.txtbttassistivebackgroundstyle_lytactmain));
        assertTrue(startedServices().contains(SrvMain.class.getName()));

        dialog = open(activity, R.id.txtbttassistivebackgroundstyle_lytactmain);
        dialog.findViewById(R.id.rdbttcircle_backgroundstylelytdialog).performClick();
        dialog.findViewById(R.id.bttok_backgroundstylelytdialog).performClick();
        assertEquals(0, settings.getBttBackgroundStyle(app));
        assertEquals("Circle", text(activity, R.id.txtbttassistivebackgroundstyle_lytactmain));
    }

    /** 28 icon styles with icons, sorted by name; the chosen code is stored, the text shown. */
    @Test
    public void iconStyleDialog() {
        Activity activity = startGranted();
        // The default icon style reads Star.
        assertEquals("Star", text(activity, R.id.txtbttassistiveiconstyle_lytactmain));

        Dialog dialog = open(activity, R.id.txtbttassistiveiconstyledesc_lytactmain);
        ListView list = dialog.findViewById(R.id.lst_iconstylelytdialog);
        List<String> names = names(list);
        // There are 28 styles. The stored value is the style's own code, not its position in the
        // sorted list: Heart 1 is 14 and World 2 is 27.
        assertEquals(28, names.size());
        assertSorted(names);
        // The row image must have the same pixels as the heart icon resource.
        assertIcon(R.drawable.icn_bttassistive_heart1, ((ImageView) row(list, names.indexOf("Heart 1")).findViewById(R.id.img_lytrowlstvwiconstyle)).getDrawable());

        click(list, names.indexOf("Heart 1"));
        assertFalse(dialog.isShowing());
        assertEquals(14, settings.getBttIconStyle(app));
        assertEquals("Heart 1", text(activity, R.id.txtbttassistiveiconstyle_lytactmain));

        // Picking by name index keeps the check valid whatever position the sort gives the row.
        click(open(activity, R.id.txtbttassistiveiconstyle_lytactmain).findViewById(R.id.lst_iconstylelytdialog), names.indexOf("World 2"));
        assertEquals(27, settings.getBttIconStyle(app));
    }

    /** The opacity dialog stores (p+1)/10 and shows "NN%"; for the menu also the preview alpha. */
    @Test
    public void opacityDialogs() {
        Activity activity = startGranted();
        // Progress p stands for (p+1)/10, so the default 0.8 shows as 80% and puts the bar at 7.
        assertEquals("80%", text(activity, R.id.txtbttassistiveopacity_lytactmain));

        Dialog dialog = open(activity, R.id.txtbttassistiveopacitydesc_lytactmain);
        SeekBar seekBar = dialog.findViewById(R.id.skbr_opacitylytdialog);
        assertEquals(7, seekBar.getProgress());
        // Progress 6 gives (6+1)/10 = 0.7, shown as 70% in the dialog before OK.
        seekBar.setProgress(6);
        assertEquals("70%", ((TextView) dialog.findViewById(R.id.txtdesc_opacitylytdialog)).getText().toString());
        dialog.findViewById(R.id.bttok_opacitylytdialog).performClick();
        assertEquals(0.7f, settings.getBttOpacity(app), 0.001f);
        assertEquals("70%", text(activity, R.id.txtbttassistiveopacity_lytactmain));
        // The menu opacity is stored separately and keeps its 0.8 default.
        assertEquals(0.8f, settings.getMnOpacity(app), 0.001f);

        // Progress 2 gives 0.3 for the menu, which also becomes the preview's alpha; the bubble
        // keeps 0.7.
        dialog = open(activity, R.id.txtmnassistiveopacity_lytactmain);
        ((SeekBar) dialog.findViewById(R.id.skbr_opacitylytdialog)).setProgress(2);
        dialog.findViewById(R.id.bttok_opacitylytdialog).performClick();
        assertEquals(0.3f, settings.getMnOpacity(app), 0.001f);
        assertEquals("30%", text(activity, R.id.txtmnassistiveopacity_lytactmain));
        assertEquals(0.3f, activity.findViewById(R.id.rltmnassistivepreview_lytactmain).getAlpha(), 0.001f);
        assertEquals(0.7f, settings.getBttOpacity(app), 0.001f);
    }

    /** The size dialog stores progress*5+min and shows "Npx"; for the menu also icons and preview. */
    @Test
    public void sizeDialogs() {
        Activity activity = startGranted();

        Dialog dialog = open(activity, R.id.txtbttassistivesize_lytactmain);
        SeekBar seekBar = dialog.findViewById(R.id.skbr_sizelytdialog);
        // Progress is (size - 65) / 5, so the default 135 sits at 14 and the bar ends at 59 for
        // 360 px.
        assertEquals((135 - 65) / 5, seekBar.getProgress());
        assertEquals((360 - 65) / 5, seekBar.getMax());
        // Progress 3 gives 3 * 5 + 65 = 80 px.
        seekBar.setProgress(3);
        assertEquals("80px", ((TextView) dialog.findViewById(R.id.txtdesc_sizelytdialog)).getText().toString());
        dialog.findViewById(R.id.bttok_sizelytdialog).performClick();
        assertEquals(80, settings.getBttSize(app));
        assertEquals("80px", text(activity, R.id.txtbttassistivesize_lytactmain));

        View preview = activity.findViewById(R.id.rltmnassistivepreview_lytactmain);
        // At menu size 650 the preview is 650 wide and slot 5 is 160 wide.
        assertEquals(650, preview.getLayoutParams().width);
        assertEquals(160, activity.findViewById(R.id.bttactionapp5_lytactmain).getLayoutParams().width);
        dialog = open(activity, R.id.txtmnassistivesizedesc_lytactmain);
        seekBar = dialog.findViewById(R.id.skbr_sizelytdialog);
        // For the menu the bar starts at (650 - 430) / 5 = 44 and ends at (1080 - 430) / 5 = 130.
        // Progress 10 then gives 10 * 5 + 430 = 480.
        assertEquals((650 - 430) / 5, seekBar.getProgress());
        assertEquals((1080 - 430) / 5, seekBar.getMax());
        seekBar.setProgress(10);
        assertEquals("480px", ((TextView) dialog.findViewById(R.id.txtdesc_sizelytdialog)).getText().toString());
        dialog.findViewById(R.id.bttok_sizelytdialog).performClick();
        assertEquals(480, settings.getMnSize(app));
        assertEquals("480px", text(activity, R.id.txtmnassistivesize_lytactmain));
        // A menu size change resizes the preview and its slots (slot 9 becomes 120 high) and
        // leaves the bubble size at 80.
        assertEquals(480, preview.getLayoutParams().height);
        assertEquals(120, activity.findViewById(R.id.bttactionapp9_lytactmain).getLayoutParams().height);
        assertEquals(80, settings.getBttSize(app));
    }

    /** The sound and vibrate switches of the bubble and of the menu store 1/0. */
    @Test
    public void soundAndVibrateSwitches() {
        Activity activity = startGranted();
        // All four switches start on, and one click each turns them off, storing 0.
        int[] ids = {R.id.swtchbttassistivesound_lytactmain, R.id.swtchbttassistivevibrate_lytactmain,
                R.id.swtchmnassistivesound_lytactmain, R.id.swtchmnassistivevibrate_lytactmain};
        for (int id : ids) {
            CompoundButton button = activity.findViewById(id);
            assertTrue(button.isChecked());
            button.performClick();
        }
        assertEquals(0, settings.getBttSound(app));
        assertEquals(0, settings.getBttVibrate(app));
        assertEquals(0, settings.getMnSound(app));
        assertEquals(0, settings.getMnVibrate(app));

        // Switching one back on stores 1 for that switch alone.
        activity.findViewById(R.id.swtchmnassistivevibrate_lytactmain).performClick();
        assertEquals(1, settings.getMnVibrate(app));
        assertEquals(0, settings.getMnSound(app));
    }

    /** The alignment dialog stores the vertical and horizontal codes and shows "V | H". */
    @Test
    public void alignDialog() {
        Activity activity = startGranted();
        // The default alignment reads Center | Center.
        assertEquals("Center | Center", text(activity, R.id.txtmnassistivealign_lytactmain));

        Dialog dialog = open(activity, R.id.txtmnassistivealigndesc_lytactmain);
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rdbttverticalcenter_alignlytdialog)).isChecked());
        // Bottom stores vertical code 2 and Left stores horizontal code 1. Reopening the dialog
        // then shows Bottom checked.
        dialog.findViewById(R.id.rdbttbottom_alignlytdialog).performClick();
        dialog.findViewById(R.id.rdbttleft_alignlytdialog).performClick();
        dialog.findViewById(R.id.bttok_alignlytdialog).performClick();
        assertEquals(2, settings.getMnAlignVertical(app));
        assertEquals(1, settings.getMnAlignHorizontal(app));
        assertEquals("Bottom | Left", text(activity, R.id.txtmnassistivealign_lytactmain));

        dialog = open(activity, R.id.txtmnassistivealign_lytactmain);
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rdbttbottom_alignlytdialog)).isChecked());
        dialog.findViewById(R.id.rdbtttop_alignlytdialog).performClick();
        dialog.findViewById(R.id.rdbttright_alignlytdialog).performClick();
        dialog.findViewById(R.id.bttok_alignlytdialog).performClick();
        assertEquals("Top | Right", text(activity, R.id.txtmnassistivealign_lytactmain));
    }

    /** Each colour row opens the Pro dialog; OK opens the store page, or the web page without a store. */
    @Test
    public void colourRowsOpenProDialog() {
        Activity activity = startGranted();
        // Both the text and the image of each of the four colour rows open the Pro dialog.
        int[] rows = {R.id.txtbttassistivebackgroundcolordesc_lytactmain, R.id.imgvwbttassistivebackgroundcolor_lytactmain,
                R.id.txtbttassistiveiconcolordesc_lytactmain, R.id.imgvwbttassistiveiconcolor_lytactmain,
                R.id.txtmnassistivebackgroundcolordesc_lytactmain, R.id.imgvwmnassistivebackgroundcolor_lytactmain,
                R.id.txtmnassistiveiconscolordesc_lytactmain, R.id.imgvwmnassistiveiconscolor_lytactmain};
        for (int row : rows) {
            Dialog dialog = open(activity, row);
            dialog.findViewById(R.id.bttok_prolytdialog).performClick();
            assertFalse(dialog.isShowing());
            // With no activity check in force, the market link is started each time.
            assertEquals("market://details?id=com.solvitix.tassistivepro", shadowOf(activity).getNextStartedActivity().getDataString());
        }

        // With activity checks on, an intent without a matching activity cannot start. Only an
        // https browser is registered, so OK falls back to the web page.
        shadowOf(app).checkActivities(true);
        addBrowser(app);
        open(activity, R.id.imgvwmnassistiveiconscolor_lytactmain).findViewById(R.id.bttok_prolytdialog).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.solvitix.tassistivepro", shadowOf(activity).getNextStartedActivity().getDataString());
        // The menu icons colour still reads #FFFFFF after all the Pro dialogs.
        assertEquals("#FFFFFF", settings.getMnIconsColor(app));
    }

    /** A preview slot takes an action (sorted list of 21 with icons), an app or nothing. */
    @Test
    public void previewSlots() {
        // A plain colour drawable, so the slot background can be matched by identity with
        // assertSame.
        Drawable notesIcon = new ColorDrawable(0xFF00FF00);
        addLauncherApp("com.example.notes", "Notes", notesIcon);
        Activity activity = startGranted();
        View slot1 = activity.findViewById(R.id.bttactionapp1_lytactmain);
        // Slot 1 starts with the normal-audio action icon.
        assertIcon(R.drawable.icn_action_audionormal, slot1.getBackground());

        // Slot 1: an action
        slot1.performClick();
        // The slot's choice dialog leads to the action list.
        ShadowDialog.getLatestDialog().findViewById(R.id.bttaction_actionapplytdialog).performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        ListView list = actions.findViewById(R.id.lst_actionlytdialog);
        List<String> names = names(list);
        // There are 21 actions, sorted by name.
        assertEquals(21, names.size());
        assertSorted(names);
        assertIcon(R.drawable.icn_action_flashon, ((ImageView) row(list, names.indexOf("Flashlight")).findViewById(R.id.img_lytrowlstvwaction)).getDrawable());
        click(list, names.indexOf("Home"));
        assertFalse(actions.isShowing());
        // An action stores actionApp 0 and its action code (Home is 2), and the slot shows that
        // action's icon.
        assertEquals(0, settings.getBttActionApp1(app));
        assertEquals(2, settings.getBttAction1(app));
        assertIcon(R.drawable.icn_action_homebutton, slot1.getBackground());

        // Slot 9: an app from the launcher list
        View slot9 = activity.findViewById(R.id.bttactionapp9_lytactmain);
        slot9.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bttapp_actionapplytdialog).performClick();
        Dialog apps = ShadowDialog.getLatestDialog();
        list = apps.findViewById(R.id.lst_applytdialog);
        names = names(list);
        // The app list includes this app's own T Assistive entry and shows Notes once despite
        // three launcher entries. Passing the list as the message prints it on failure.
        assertTrue(names.toString(), names.contains("T Assistive"));
        assertEquals(names.toString(), 1, Collections.frequency(names, "Notes"));
        click(list, names.indexOf("Notes"));
        assertFalse(apps.isShowing());
        // An app stores actionApp 1 and its package name, and the slot takes the app icon object
        // itself.
        assertEquals(1, settings.getBttActionApp9(app));
        assertEquals("com.example.notes", settings.getBttApp9(app));
        assertSame(notesIcon, slot9.getBackground());

        // Slot 9 again: removed
        slot9.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Remove resets both values of slot 9 to 0 and shows the add icon, leaving slot 1 as set.
        choice.findViewById(R.id.bttremove_actionapplytdialog).performClick();
        assertFalse(choice.isShowing());
        assertEquals(0, settings.getBttActionApp9(app));
        assertEquals(0, settings.getBttAction9(app));
        assertIcon(R.drawable.icn_action_add, slot9.getBackground());
        assertEquals(2, settings.getBttAction1(app));
    }

    /** The permission dialog's OK opens the missing grant screens; back with the grant, the service restarts. */
    @Test
    public void permissionDialogOpensGrantScreens() {
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK closes the dialog and starts both grant screens for a result.
        dialog.findViewById(R.id.bttok_permissionlytdialog).performClick();
        assertFalse(dialog.isShowing());

        ShadowActivity shadow = shadowOf(activity);
        // Both screens are started, the latest first
        ShadowActivity.IntentForResult accessibility = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.intent.getAction());
        assertEquals(105, accessibility.requestCode);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay screen is opened for this package through a package: URI, under request code
        // 101.
        assertEquals("package:com.solvitix.tassistive", overlay.intent.getDataString());
        assertEquals(101, overlay.requestCode);

        startedServices();
        // Every result here is RESULT_CANCELED. Without grants nothing starts; after grant() the
        // same overlay result restarts SrvMain, and so does the accessibility result, so the
        // grants decide rather than the code.
        shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(startedServices().isEmpty());
        grant(app);
        shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(startedServices().contains(SrvMain.class.getName()));
        shadow.receiveResult(accessibility.intent, Activity.RESULT_CANCELED, null);
        assertTrue(startedServices().contains(SrvMain.class.getName()));
    }

    /** With the overlay grant only, the dialog shows at start and OK opens the accessibility settings only. */
    @Test
    public void permissionDialogOpensOnlyTheMissingScreen() {
        // With only the overlay grant given, the dialog still shows, and OK starts request 105
        // alone.
        ShadowSettings.setCanDrawOverlays(true);
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bttok_permissionlytdialog).performClick();

        assertEquals(105, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // No second screen was started, so the overlay screen is skipped.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The banner is asked for after 3 s and hides (no ad served); the start count rises after 10 s. */
    @Test
    public void adsBannerHidesAndStartsAreCounted() {
        // The start counter is seeded at 3.
        settings.setAdCount(app, 3);
        Activity activity = startGranted();
        View banner = activity.findViewById(R.id.adview_lytactmain);

        // At 2.9 s the banner is still visible. By 3.1 s the request has run and, with no ad
        // served, the banner is gone while the count is still 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(3, settings.getAdCount(app));

        // Seven more seconds bring the clock to 10.1 s, past the 10 s mark, and the count rises to
        // 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(4, settings.getAdCount(app));
    }

    // The user's part, done here as Android would.

    /** The overlay grant and the accessibility service turned on. */
    static void grant(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled-services value names SrvAccessibility in package/class form.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.solvitix.tassistive/com.solvitix.tassistive.SrvAccessibility");
    }

    /** A browser for https pages (and no store app). */
    static void addBrowser(Application app) {
        // Only an https VIEW filter is registered, so a market: link has no handler once
        // activities are checked.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    private Activity startGranted() {
        grant(app);
        // Grants first, so the activity starts without the permission dialog.
        return Robolectric.buildActivity(ActMain.class).setup().get();
    }

    /** The services asked for since the last call. */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call removes one entry, so the loop empties the queue.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog open(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The latest dialog is taken to be the one this click opened, and it must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, not a view taken from the on-screen list.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        // Fails early on -1, which indexOf returns for a missing name.
        assertTrue(position >= 0);
        list.performItemClick(row(list, position), position, position);
    }

    private static void assertSorted(List<String> names) {
        List<String> sorted = new ArrayList<>(names);
        // Natural String order is case-sensitive, so the names must already be in that order.
        Collections.sort(sorted);
        assertEquals(sorted, names);
    }

    private void assertIcon(int res, Drawable drawable) {
        assertTrue(drawable instanceof BitmapDrawable);
        // Compares pixels with the decoded resource, because two drawables of the same image are
        // different objects.
        assertTrue(((BitmapDrawable) drawable).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), res)));
    }

    /** An app with three launcher entries. */
    private void addLauncherApp(String packageName, String label, Drawable icon) {
        // One package install plus three launcher components sharing one filter, so the app
        // resolves three times; the icon is set once for the package.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String activity : new String[] {".Main", ".Edit", ".Search"}) {
            ComponentName component = new ComponentName(packageName, packageName + activity);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, icon);
    }
}
