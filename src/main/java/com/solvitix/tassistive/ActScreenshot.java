/*
 * Takes a single screenshot through the MediaProjection API and saves it as a timestamped PNG.
 * onCreate checks storage permission and asks the user for screen-capture consent;
 * onActivityResult, on approval, hides the task, stops SrvMain, measures the screen and mirrors it
 * into an ImageReader through a virtual display. The first frame that arrives is turned into a
 * bitmap, stripped of row padding and written to disk. The projection is then released, a
 * notification that opens the file is posted, the media scanner is told and the activity finishes.
 * onDestroy restarts the services only when captureActive is false, and the catch blocks of the
 * methods clear that flag and finish the activity.
 */
package com.solvitix.tassistive;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Iterator;

public class ActScreenshot extends Activity {

    // Static parameters
    public final int REQUESTCODE_SCREENSHOT = 104;
    /**
     * Fixed id for the finished-screenshot notification, so a later capture replaces the earlier
     * notification rather than adding a second one.
     */
    public final int NOTIFICATIONID_SHOTDONE = 2;

    // Common
    boolean captureActive;

    // MediaProjection
    MediaProjectionManager projectionManager;
    MediaProjection mediaProjection;
    ProjectionCallback projectionCallback;
    VirtualDisplay virtualDisplay;
    ImageReader imageReader;
    int screenWidth;
    int screenHeight;
    int screenDensity;
    /**
     * Counts frames that actually carried an image, so the listener saves only the first one and
     * ignores any later frames.
     */
    int imageCount;
    /**
     * Both paths are set in onActivityResult before the image listener is registered, because the
     * listener reads them when it writes the file.
     */
    String folderPath;
    String filePath;


    // Two-digit zero padding
    private String padTwoDigits(int count) {

        // Starts empty so a failure returns an empty string rather than null, which keeps the
        // string concatenation in buildTimestampName from producing "null".
        String str = "";

        try {

            str = String.valueOf(count);

            // Pads single-digit values only: 7 becomes "07", while 12 or larger values pass
            // through unchanged.
            if(str.length() == 1) {
                str = String.format("%02d", count);
            }

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }

        return str;

    }


    // Check storage permissions
    private boolean hasStoragePermission() {

        boolean hasPermission;

        hasPermission = true;

        try {

            // Before Android 6.0 storage permission is granted at install time, so there is
            // nothing to check at runtime.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return hasPermission;

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }

        }
        catch(Exception e) {

            hasPermission = false;
            captureActive = false;
            finish();

        }

        return hasPermission;

    }


    // Service status check
    private boolean isServiceRunning(Class<?> svcClass) {

        boolean isRunning;

        isRunning = true;

        try {

            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            // Integer.MAX_VALUE removes the cap on how many running services are listed, so the
            // match is tested against all of them.
            for (ActivityManager.RunningServiceInfo svcState : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (svcClass.getName().equals(svcState.service.getClassName())) {
                    // isRunning is still true here, so a match returns true; the loop ending
                    // without a match falls through to set it false.
                    return isRunning;
                }
            }

            isRunning = false;

        }
        catch(Exception e) {

            isRunning = false;
            captureActive = false;
            finish();

        }

        return isRunning;

    }


    // Capture screen size update
    private void updateScreenSize() {

        try {

            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();

            // getRealSize includes system bars such as the navigation bar, so the capture covers
            // the whole physical screen; older versions only offer getSize, which excludes them.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) display.getRealSize(point);
            else display.getSize(point);

            screenWidth = point.x;
            screenHeight = point.y;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The density is passed to the virtual display so that mirrored content is laid out at
            // the same dpi as the real screen.
            screenDensity = metrics.densityDpi;

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }

    }


    // Create new virtual display
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {

        VirtualDisplay display;

        display = null;

        try {

            String displayName = getResources().getString(R.string.app_name);

            // Needs mediaProjection, imageReader and the screen size to be set first; AUTO_MIRROR
            // makes the virtual display copy the default display into the reader's surface. On
            // failure the method returns null and the activity finishes.
            display = mediaProjection.createVirtualDisplay(
                    displayName,
                    screenWidth,
                    screenHeight,
                    screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(),
                    null,
                    null
            );

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }


        return display;

    }


    // Release media projection
    private void releaseProjection() {

        try {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (mediaProjection != null) {

                    // The callback is removed before stop() so that stopping does not call
                    // ProjectionCallback.onStop and re-enter this method.
                    mediaProjection.unregisterCallback(projectionCallback);
                    mediaProjection.stop();
                    // Setting this to null makes a second call skip the projection block.
                    // virtualDisplay and imageReader are not cleared, so a repeat call releases
                    // them again.
                    mediaProjection = null;

                }

                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }

                if (imageReader != null) {
                    imageReader.close();
                }

            }

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }

    }


    // Build timestamp file name from date
    private String buildTimestampName() {

        String timestampName = "";

        try {

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar months start at 0, so the first month becomes 1 and is padded to "01".
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            // Produces the year followed by month, day, hour, minute and second as two digits
            // each, so a four-digit year gives a 14-character name with no separators.
            timestampName = String.valueOf(year)
                    + padTwoDigits(month)
                    + padTwoDigits(day)
                    + padTwoDigits(hour)
                    + padTwoDigits(minute)
                    + padTwoDigits(second);

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }

        return timestampName;

    }


    // Common screenshot methods
    private void startServices() {

        try {

            // Start main service
            Intent mainIntent = new Intent(getBaseContext(), SrvMain.class);
            // Each service is started only when it is not already listed as running, so a service
            // that is running is not sent a second start.
            if (!isServiceRunning(SrvMain.class)) {
                startService(mainIntent);
            }

            // Start accessibility service
            Intent accessibilityIntent = new Intent(getBaseContext(), SrvAccessibility.class);
            if (!isServiceRunning(SrvAccessibility.class)) {
                startService(accessibilityIntent);
            }

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }

    }

    /**
     * Only SrvMain is stopped before capturing; SrvAccessibility is left running.
     */
    private void stopServices() {

        try {

            // Stop main service
            Intent mainIntent = new Intent(getBaseContext(), SrvMain.class);
            if (isServiceRunning(SrvMain.class)) {
                stopService(mainIntent);
            }

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }

    }


    // MediaProjection callback
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ProjectionCallback extends MediaProjection.Callback {

        /**
         * Called when the system ends the projection outside this code, so the virtual display and
         * reader are released even without a saved frame.
         */
        @Override
        public void onStop() {

            try {

                releaseProjection();

            }
            catch(Exception e) {

                captureActive = false;
                finish();

            }

        }

    }


    // Handle screen capture request result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {

            // A refusal, or any result other than RESULT_OK, shows the permission error and
            // finishes; approval on Android 5.0 or later starts the capture.
            case REQUESTCODE_SCREENSHOT: {

                try {

                    if (resultCode == RESULT_OK) {

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            // Set before anything else so that, if the activity is destroyed while
                            // capturing, onDestroy does not restart the services that stopServices
                            // shuts down next.
                            captureActive = true;
                            moveTaskToBack(true);
                            stopServices();
                            // Measured before the reader and virtual display are built, since both
                            // use these dimensions.
                            updateScreenSize();

                            folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Screenshot";
                            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Screenshot/" + buildTimestampName() + ".png";

                            imageCount = 0;

                            // Wait before capturing
                            // This runs on the thread that delivered the result, after
                            // moveTaskToBack. The pause lets this activity leave the screen before
                            // mirroring starts.
                            Thread.sleep(1000);

                            // Get Image object from MediaProjection API
                            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);

                            // The result code and data from the consent screen are what authorise
                            // this projection.
                            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                            projectionCallback = new ProjectionCallback();
                            mediaProjection.registerCallback(projectionCallback, null);

                            // Created after the reader exists, because the virtual display draws
                            // into the reader's surface.
                            virtualDisplay = createVirtualDisplay();

                            // With a null handler the listener runs on the looper of the calling
                            // thread.
                            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

                                @Override
                                public void onImageAvailable(ImageReader reader) {

                                    Image image = null;
                                    FileOutputStream fos = null;

                                    try {

                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                            image = reader.acquireLatestImage();

                                            if (image != null) {

                                                // Counted after the null check, so a call that
                                                // returns no image leaves the single chance to save
                                                // to the next frame.
                                                imageCount++;

                                                // Process only the first image
                                                if(imageCount == 1) {

                                                    Image.Plane[] planes = image.getPlanes();
                                                    ByteBuffer buffer = planes[0].getBuffer();
                                                    int pixelStride = planes[0].getPixelStride();
                                                    int rowStride = planes[0].getRowStride();
                                                    // Rows in the buffer may be longer than the visible
                                                    // width. For example, with a width of 1080, a pixel
                                                    // stride of 4 and a row stride of 4352, the padding
                                                    // is 4352 - 4320 = 32 bytes, which is 8 extra pixels
                                                    // per row.
                                                    int rowPadding = rowStride - pixelStride * screenWidth;
                                                    int bitmapWidth = screenWidth + rowPadding / pixelStride;
                                                    // The bitmap is made as wide as a padded row (1088
                                                    // in that example) so copyPixelsFromBuffer can take
                                                    // the buffer row for row without misaligning lines.
                                                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, screenHeight, Bitmap.Config.ARGB_8888);
                                                    bitmap.copyPixelsFromBuffer(buffer);

                                                    File folder = new File(folderPath);
                                                    if(!folder.exists()) folder.mkdirs();

                                                    File pngFile = new File(filePath);

                                                    fos = new FileOutputStream(pngFile);

                                                    // Crops the padding columns back off when there were
                                                    // any; with no padding the bitmap already matches
                                                    // the screen and is saved as is.
                                                    if(bitmapWidth > screenWidth) {

                                                        Bitmap cropImage = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);

                                                        cropImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

                                                    }
                                                    else {

                                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                                                    }

                                                    fos.flush();
                                                    fos.close();
                                                    // Cleared once the file is written, so the finish()
                                                    // below leads onDestroy to restart the services.
                                                    captureActive = false;

                                                    image.close();
                                                    // Stopping the projection here ends the mirroring
                                                    // before the notification and scan broadcasts are
                                                    // sent.
                                                    releaseProjection();

                                                    // The authority string must match a FileProvider
                                                    // declared for this app, or getUriForFile throws and
                                                    // the catch below finishes the activity without a
                                                    // notification.
                                                    Uri imageUri = FileProvider.getUriForFile(ActScreenshot.this, "com.solvitix.tassistive.provider", pngFile);

                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(imageUri, "image/*");
                                                    // Lets the app that handles the view intent read the
                                                    // content URI without holding storage permission
                                                    // itself.
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                                                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
                                                    NotificationManager notificationManager = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));

                                                    String notificationTitle = getResources().getString(R.string.str_notificationtitle_actscreenshot);
                                                    String notificationDesc = getResources().getString(R.string.str_notificationdesc_actscreenshot);

                                                    notificationBuilder.setContentTitle(notificationTitle);
                                                    notificationBuilder.setContentText(notificationDesc);
                                                    notificationBuilder.setContentIntent(pendingIntent);

                                                    // Android 5.0 and later get the action icon with an
                                                    // accent colour; older versions use the dedicated
                                                    // small notification icon.
                                                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                                        notificationBuilder.setSmallIcon(R.drawable.icn_action_screenshot);
                                                        notificationBuilder.setColor(Color.parseColor("#0ABFBC"));
                                                    }
                                                    else {
                                                        notificationBuilder.setSmallIcon(R.drawable.icn_notificationsmall);
                                                    }

                                                    notificationBuilder.setTicker(getResources().getString(R.string.str_notificationtitle_actscreenshot));
                                                    // DEFAULT_ALL plays the default sound, vibration and
                                                    // lights, and with maximum priority the notification
                                                    // is shown prominently.
                                                    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                                                    notificationBuilder.setAutoCancel(true);
                                                    notificationBuilder.setOngoing(false);
                                                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                                                    notificationBuilder.setWhen(System.currentTimeMillis());
                                                    notificationBuilder.setShowWhen(true);

                                                    notificationManager.notify(NOTIFICATIONID_SHOTDONE, notificationBuilder.build());

                                                    // The media scanner is given a file: URI.
                                                    Uri mediaUri = Uri.fromFile(pngFile);

                                                    // Asks the media scanner to index the new PNG so it
                                                    // shows up in gallery apps.
                                                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
                                                    sendBroadcast(scanIntent);


                                                    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
                                                    sendBroadcast(scanFileIntent);

                                                    // Ends the activity once the single screenshot is
                                                    // handled, which triggers onDestroy and the service
                                                    // restart.
                                                    finish();

                                                }

                                            }

                                        }

                                    }
                                    catch(Exception e) {

                                        // A failure while saving also clears the flag, so the
                                        // services are still restarted when the activity is
                                        // destroyed.
                                        captureActive = false;
                                        finish();

                                    }
                                    finally {

                                        // Also closes them when the write failed or the frame was
                                        // not the first; closing them twice does no harm.
                                        if (image != null) image.close();
                                        try {
                                            if (fos != null) fos.close();
                                        }
                                        catch(Exception e) { }

                                    }

                                }

                            }, null);

                        }

                    } else {

                        // Reached when the user declines the capture consent dialog.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                        finish();

                    }

                }
                catch(Exception e) {

                    captureActive = false;
                    finish();

                }

                break;

            }

        }

    }


    // Override onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            // Starts false so that leaving before consent is given still lets onDestroy restart
            // the services.
            captureActive = false;

            // Version >= 5.0
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (hasStoragePermission()) {

                    // Request screen capture permission
                    projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    // The consent dialog's answer arrives in onActivityResult under this request
                    // code.
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUESTCODE_SCREENSHOT);

                }
                else {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                    // Without storage permission the screenshot could not be saved, so the user is
                    // sent to the permission screen and this activity closes.
                    Intent askIntent = new Intent(getBaseContext(), ActPermissionScreenshot.class);
                    startActivity(askIntent);
                    finish();

                }

            }

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }

    }


    // Override onDestroy method
    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            // Releases what a capture holds also when it ended in a failure; after a saved frame it
            // was already released, and a repeat call does no harm.
            releaseProjection();

            // Skipped while a capture is still marked active, so services stopped for the capture
            // are not brought back mid-capture.
            if (!captureActive) {
                startServices();
            }

        }
        catch(Exception e) {

            captureActive = false;
            finish();

        }

    }

}
