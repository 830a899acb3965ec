package com.solvitix.tassistive;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 1: the launcher start writes the defaults, shows the permission dialog, starts SrvMain. */
    @Test
    public void startWritesDefaultsShowsPermissionDialogAndStartsService() {
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();

        SettingsStore settings = new SettingsStore();
        assertEquals(1, settings.getToVersion16(app));
        assertTrue(settings.getBttSize(app) > 0 && settings.getBttSize(app) % 5 == 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(SrvMain.class.getName(), started.getComponent().getClassName());
        assertEquals(SrvAccessibility.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(activity.findViewById(R.id.tlbr_lytactmain));
    }
}
