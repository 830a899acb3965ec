package com.solvitix.tassistive;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        // The broadcast goes through the manifest receivers, so this also checks their filters.
        app.sendBroadcast(intent);
        // Idling lets the receivers run before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // This drains the queue in start order and leaves it empty for the next read.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private static Intent packageReplaced(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
    }

    /** Boot completed starts SrvMain and SrvAccessibility. */
    @Test
    public void bootStartsServices() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The order counts: SrvMain first, then SrvAccessibility.
        assertEquals(List.of(SrvMain.class.getName(), SrvAccessibility.class.getName()), startedServices());
    }

    /**
     * This app's own package replaced starts SrvMain and SrvAccessibility. The host registers
     * manifest receivers by action only (no data scheme), so the test checks that the manifest
     * filter resolves to BrdUpdate and then delivers the broadcast to it as the system would.
     */
    @Test
    public void ownUpdateStartsServices() {
        Intent replaced = packageReplaced("com.solvitix.tassistive");
        // Only the first match is checked, so BrdUpdate must be the first receiver resolved for
        // this intent.
        assertEquals(BrdUpdate.class.getName(), app.getPackageManager().queryBroadcastReceivers(replaced, 0).get(0).activityInfo.name);
        new BrdUpdate().onReceive(app, replaced);
        assertEquals(List.of(SrvMain.class.getName(), SrvAccessibility.class.getName()), startedServices());
    }

    /** Other broadcasts do nothing: another package replaced, other actions and a broadcast without data. */
    @Test
    public void otherBroadcastsDoNothing() {
        new BrdUpdate().onReceive(app, packageReplaced("com.example.other"));
        new BrdBoot().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // An intent with no action must be ignored as well.
        new BrdBoot().onReceive(app, new Intent());
        // The replaced action without a package in its data starts nothing.
        new BrdUpdate().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertTrue(startedServices().isEmpty());
    }

    /** Both receivers start only the services that are not running. */
    @Test
    public void runningServiceIsNotStartedAgain() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SrvMain.class);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(List.of(running));

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        new BrdUpdate().onReceive(app, packageReplaced("com.solvitix.tassistive"));
        // With SrvMain marked as running, each receiver starts only SrvAccessibility, so it
        // appears twice, once per receiver.
        assertEquals(List.of(SrvAccessibility.class.getName(), SrvAccessibility.class.getName()), startedServices());
    }

    /** A failure shows the error toast (closing the blacklist database that was never opened). */
    @Test
    public void failureShowsErrorToast() {
        // Closing a database that was never opened takes the failure path.
        new DbManager().close(app);
        assertEquals(app.getString(R.string.str_error_clslog), ShadowToast.getTextOfLatestToast());
    }
}
