package com.solvitix.tassistive;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActScreenshotTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts ActScreenshot with the storage grant and returns it with its consent request (104). */
    private ActivityController<ActScreenshot> startGranted() {
        // The grant is given before setup, because the screen checks it while being created;
        // without it the permission path of the next test runs instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ActScreenshot.class).setup();
    }

    /** Puts the external storage, and with it the public Pictures folder, in a new temporary folder. */
    private static void useTemporaryStorage() {
        // Each call gets its own folder, so no saved screenshot is left over between tests.
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // The public folder is the same root, so Pictures/Screenshot resolves beneath the external
        // storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    /** The system's consent screen answer: OK with the projection binder that it hands over. */
    private static Intent consent() {
        Binder binder = new Binder();
        // The proxy answers every projection call: asBinder gives the binder back, boolean calls
        // answer true, and int calls return their first argument (0 when there is none).
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] { IMediaProjection.class }, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return binder;
                    if (method.getReturnType() == boolean.class) return true;
                    if (method.getReturnType() == int.class) return args == null ? 0 : args[0];
                    return null;
                });
        // With the interface attached, asInterface on this binder returns the proxy in process and
        // makes no transaction.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        // This is the extra key under which the consent result carries the projection binder.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
    }

    /** Without the storage grant a toast and ActPermissionScreenshot; the services come back. */
    @Test
    public void withoutStorageGrantAsksForIt() {
        ActivityController<ActScreenshot> controller = Robolectric.buildActivity(ActScreenshot.class).setup();

        assertEquals(app.getString(R.string.str_permissionerror), ShadowToast.getTextOfLatestToast());
        assertEquals(ActPermissionScreenshot.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The permission screen is the only activity started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
        // The service is checked only after destroy, so the restart comes from tearing the screen
        // down.
        controller.pause().stop().destroy();
        assertEquals(SrvMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Consent refused: toast, the screen closes and the services come back. */
    @Test
    public void consentRefusedShowsToast() {
        ActivityController<ActScreenshot> controller = startGranted();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(104, request.requestCode);
        // The consent request must go to the same component as the system's own screen capture
        // intent.
        assertEquals(((MediaProjectionManager) app.getSystemService(Application.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().getComponent(),
                request.intent.getComponent());

        // A refusal comes back with no data at all.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.str_permissionerror), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(SrvMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * On consent the first frame is saved as Pictures/Screenshot/yyyyMMddHHmmss.png with a
     * notification that opens it. The host does not mirror the screen into the virtual display, so
     * the test posts a frame to the capture surface as the system would (the host draws no pixels
     * into it, so the frame is blank); it also puts the public Pictures folder under the external
     * storage root, as on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void consentGivenSavesFirstFrameAndNotifies() throws Exception {
        useTemporaryStorage();
        ActivityController<ActScreenshot> controller = startGranted();
        ActScreenshot activity = controller.get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, consent());
        // Posting one blank canvas stands in for the frame the system would draw into the reader's
        // surface.
        Surface surface = activity.imageReader.getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        // This runs the main looper's queued work, so the frame is handled and written before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshot").listFiles();
        assertEquals(1, saved.length);
        // The pattern is the yyyyMMddHHmmss name: 14 digits starting with 20, for example
        // 20240101123000.png.
        assertTrue(saved[0].getName().matches("20\\d{12}\\.png"));
        Bitmap frame = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        // The saved frame has the full screen size the activity measured.
        assertEquals(activity.screenWidth, frame.getWidth());
        assertEquals(activity.screenHeight, frame.getHeight());

        // The screenshot notification is posted under id 2.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(app.getString(R.string.str_notificationtitle_actscreenshot), shadowOf(notification).getContentTitle().toString());
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent opens the file through the app's content provider, keyed by the file
        // name.
        assertEquals("content://com.solvitix.tassistive.provider/screenshots/" + saved[0].getName(), view.getDataString());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(SrvMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * When the frame cannot be written (a file stands where the Screenshot folder goes),
     * the screen closes and releases the projection, its virtual display and the capture's image
     * reader; the services come back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedWriteReleasesTheCapture() throws Exception {
        useTemporaryStorage();
        // A plain file stands where the Screenshot folder would be created, so the write of the
        // frame must fail.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshot").createNewFile());
        ActivityController<ActScreenshot> controller = startGranted();
        ActScreenshot activity = controller.get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, consent());
        Surface surface = activity.imageReader.getSurface();
        // The id is read before release, because after release the display is looked up by id
        // only.
        int displayId = activity.virtualDisplay.getDisplay().getDisplayId();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy the projection, the virtual display and the reader's surface must all be
        // released.
        assertNull(activity.mediaProjection);
        assertNull(((DisplayManager) app.getSystemService(Application.DISPLAY_SERVICE)).getDisplay(displayId));
        assertFalse(surface.isValid());
        assertEquals(SrvMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
