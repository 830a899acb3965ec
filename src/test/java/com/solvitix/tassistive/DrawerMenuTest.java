/*
 * Checks the navigation drawer shared by ActMain, ActBlacklist and ActUninstall. checkDrawer opens
 * the drawer with the toolbar's navigation button, finds each item by its visible text, clicks it
 * and checks the single intent it starts. It then turns on activity resolution so store and email
 * intents cannot resolve, and checks the https fallbacks and the email toast. It ends with the
 * Back order: the drawer first, then the screen. The drawer slides only while frames are drawn, so
 * frames() runs after every open and close before the drawer state is asserted.
 */
package com.solvitix.tassistive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu of ActMain, ActBlacklist and ActUninstall. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void actMainDrawer() {
        // The titles and the target classes are parallel lists: item i must start target i.
        // ActMain lists both other screens, each of the others lists one.
        checkDrawer(ActMain.class, R.id.drwlyt_lytactmain, R.id.tlbr_lytactmain,
                new int[] {R.string.str_blacklist_lytmenu, R.string.str_uninstall_lytmenu}, ActBlacklist.class, ActUninstall.class);
    }

    @Test
    public void actBlacklistDrawer() {
        checkDrawer(ActBlacklist.class, R.id.drwlyt_lytactblacklist, R.id.tlbr_lytactblacklist,
                new int[] {R.string.str_uninstall_lytmenu}, ActUninstall.class);
    }

    @Test
    public void actUninstallDrawer() {
        checkDrawer(ActUninstall.class, R.id.drwlyt_lytactuninstall, R.id.tlbr_lytactuninstall,
                new int[] {R.string.str_blacklist_lytmenu}, ActBlacklist.class);
    }

    /** Each item starts its screen or page and closes the drawer; the store and email fall back; Back closes the drawer first. */
    private void checkDrawer(Class<? extends Activity> screen, int drawerId, int toolbarId, int[] screenItems, Class<?>... screenTargets) {
        // Called before the activity is built, so its setup already sees what this helper grants.
        ActMainTest.grant(app);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        DrawerLayout drawer = activity.findViewById(drawerId);
        Toolbar toolbar = activity.findViewById(toolbarId);

        // A shorter target list than title list makes the loop throw an index error.
        for (int i = 0; i < screenItems.length; i++) {
            assertEquals(screenTargets[i].getName(), choose(activity, drawer, toolbar, screenItems[i]).getComponent().getClassName());
        }
        assertEquals(Intent.ACTION_VIEW, choose(activity, drawer, toolbar, R.string.str_web_lytmenu).getAction());
        Intent email = choose(activity, drawer, toolbar, R.string.str_email_lytmenu);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        // Resolution checks are still off here, so market: links are recorded as started even
        // though nothing on the host can handle them.
        assertEquals("market://details?id=com.solvitix.tassistivepro", choose(activity, drawer, toolbar, R.string.str_pro_lytmenu).getDataString());
        assertEquals("market://details?id=com.solvitix.tassistive", choose(activity, drawer, toolbar, R.string.str_rate_lytmenu).getDataString());
        Intent share = choose(activity, drawer, toolbar, R.string.str_share_lytmenu);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.str_sharemessage_lytmenu), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(choose(activity, drawer, toolbar, R.string.str_apps_lytmenu).getDataString().startsWith("market://dev?id="));
        assertTrue(choose(activity, drawer, toolbar, R.string.str_privacy_lytmenu).getDataString().endsWith("/privacy-policy/"));

        // No store app and no email app on the phone: the web pages and the email toast
        shadowOf(app).checkActivities(true);
        ActMainTest.addBrowser(app);
        // Once resolution is checked, market: links cannot resolve, and the same ids are expected
        // as play.google.com https pages.
        assertEquals("https://play.google.com/store/apps/details?id=com.solvitix.tassistivepro", choose(activity, drawer, toolbar, R.string.str_pro_lytmenu).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.solvitix.tassistive", choose(activity, drawer, toolbar, R.string.str_rate_lytmenu).getDataString());
        assertTrue(choose(activity, drawer, toolbar, R.string.str_apps_lytmenu).getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        // tap, not choose, because the email fallback starts nothing and only shows a toast.
        tap(activity, drawer, toolbar, R.string.str_email_lytmenu);
        assertEquals(app.getString(R.string.str_emailerror_lytmenu), ShadowToast.getTextOfLatestToast());
        // Switched back off so the Back checks below are not affected by resolution.
        shadowOf(app).checkActivities(false);

        // Back: first the drawer, then the screen
        toolbarNavigation(toolbar).performClick();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back with the drawer open must only close it and leave the screen running.
        activity.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // showedToast checks every toast shown during the run, so no step above may have shown the
        // error-log text.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.str_error_clslog)));
    }

    /** Opens the drawer with the toolbar button, taps the item; returns what it started. */
    private Intent choose(Activity activity, DrawerLayout drawer, Toolbar toolbar, int title) {
        tap(activity, drawer, toolbar, title);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The item title is the failure message, so a failed check names the item.
        assertNotNull(app.getString(title), started);
        // A second queued start means the item launched more than one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return started;
    }

    /**
     * Every item has to close the drawer after its click; the final assertion enforces that for
     * each one.
     */
    private void tap(Activity activity, DrawerLayout drawer, Toolbar toolbar, int title) {
        toolbarNavigation(toolbar).performClick();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        View item = find(drawer, app.getString(title));
        assertNotNull(app.getString(title), item);
        // The matched text is usually a child of the clickable row, so the search climbs parents
        // until it reaches a clickable view.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Returns the first ImageButton child, which a Toolbar uses for its navigation icon. A toolbar
     * with no navigation button fails the test with an AssertionError.
     */
    private static ImageButton toolbarNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Depth-first search in child order, so the first match wins. contentEquals compares
     * characters, so styled text still matches. Returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One second of screen frames: the drawer slides as the screen is drawn. */
    private static void frames(View view) {
        // The 1×1 bitmap only gives draw passes a target; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms give about 960 ms of simulated time, enough for the drawer to
        // finish sliding.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing the root view runs each child's scroll computation, which is where the
            // drawer moves its slide forward.
            view.getRootView().draw(canvas);
        }
    }
}
