package com.solvitix.tassistive;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The fields are shared without locking; the code that touches them runs on the main thread:
 * lifecycle callbacks, receivers registered without a handler, view listeners, the torch callback
 * registered with a null handler, and the runnables posted through new Handler() from those
 * callbacks.
 */
public class SrvMain extends Service {

    //Variables global
    Context context;
    /**
     * Every catch that reports an error passes the context, the level "ER", a fixed class tag, a
     * fixed method tag and the exception message; the tags are plain labels chosen per call site
     * and are matched to nothing.
     */
    ErrorNotifier logger;
    /**
     * Accessor for the stored preferences; most getters take the context and return an int, and
     * throughout this class a value of 1 is the one that turns a feature on, as each check against
     * 1 shows.
     */
    SettingsStore settings;

    //Variables notification
    final int notificationId=1;
    /**
     * Replaced by a fresh builder in startForegroundNotification on every start; onStartCommand
     * then sets the icon on it again and reposts it under notificationId.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Posts, updates and cancels the notification under notificationId, the same id given to
     * startForeground, so notify replaces the foreground notification in place instead of adding a
     * second one.
     */
    NotificationManager notificationManager;

    //Variables open and close
    MediaPlayer openSound;
    /**
     * Played by executeAction and launchApp when the menu sound setting is 1; openSound, created
     * next to it, is played when a tap on the bubble opens the menu.
     */
    MediaPlayer closeSound;
    /**
     * Used for one fixed 100 ms pulse when the bubble opens the menu and when an action or app
     * runs, each gated by its own vibrate setting.
     */
    Vibrator vibrator;
    /**
     * One Animation instance shared by the bubble button and the menu's inner panel; starting it
     * on a view restarts it on that view.
     */
    Animation fadeInAnimation;
    /**
     * Started on a view at the beginning of a hide; the window itself is removed by a runnable
     * posted 175 ms later, not by an animation listener.
     */
    Animation fadeOutAnimation;

    //Variables bubble
    boolean bubbleHiding;
    /**
     * Set true when a show is requested and false when a hide is requested, so it goes false
     * before the window is really removed; bubbleHiding covers the gap until the delayed removal
     * has run.
     */
    boolean bubbleShown;
    /**
     * Square window of the stored bubble size; its x and y are the offsets the touch handler
     * moves, clamps and saves per orientation.
     */
    WindowManager.LayoutParams bubbleParams;
    /**
     * Null means the bubble is not built or was torn down; showBubble and hideBubble call
     * initBubble in that case before touching the view.
     */
    WindowManager bubbleWindowManager;
    LayoutInflater bubbleInflater;
    /**
     * Root view that is added to and removed from the window manager; bubbleButton inside it
     * carries the touch listener, the background shape, the icon and the fade animations.
     */
    View bubbleView;
    ImageButton bubbleButton;
    /**
     * Clamped raw touch position of the previous event; each ACTION_MOVE adds the difference from
     * it to the window offset and then stores the new position here.
     */
    int lastTouchX;
    int lastTouchY;
    /**
     * Clamped raw position at ACTION_DOWN. The tap test at ACTION_UP does not compare against it;
     * it compares the saved bubble position with the snapped one.
     */
    int touchDownX;
    int touchDownY;
    boolean dragged;

    //Variables menu
    boolean menuHiding;
    /**
     * Same protocol as the bubble flags: true from the show request, false from the hide request,
     * with menuHiding true for the 175 ms before the delayed removal.
     */
    boolean menuShown;
    /**
     * Full-screen window, so a touch anywhere outside the inner panel falls on menuOutside, whose
     * click closes the menu.
     */
    WindowManager.LayoutParams menuParams;
    /**
     * Null means the menu is not built or was torn down; showMenu and hideMenu call initMenu in
     * that case.
     */
    WindowManager menuWindowManager;
    LayoutInflater menuInflater;
    /**
     * Root of the inflated menu layout; it is what the window manager adds and removes, while the
     * fade animations run on menuInner.
     */
    View menuView;
    /**
     * Full-screen outer layout; its click listener hides the menu and brings the bubble back.
     */
    RelativeLayout menuOutside;
    /**
     * Square panel that holds the nine buttons and carries the alignment rules, the size, the
     * rounded background, the opacity and the fade animations.
     */
    RelativeLayout menuInner;
    /**
     * Buttons 1 to 9 map to the settings slots of the same number: getBttActionAppN decides
     * between app and action, then getBttAppN gives the package or getBttActionN the action
     * number.
     */
    Button actionButton1;
    Button actionButton2;
    Button actionButton3;
    Button actionButton4;
    Button actionButton5;
    Button actionButton6;
    Button actionButton7;
    Button actionButton8;
    Button actionButton9;

    //Variables flashlight
    Camera camera;
    /**
     * Legacy Camera path only: read once in openCamera and edited to set the flash mode on and
     * off.
     */
    Camera.Parameters cameraParameters;
    /**
     * API 23 and later only; set in openCamera and used by setFlashOn and setFlashOff, so those
     * two must follow an openCamera that found a flash.
     */
    CameraManager cameraManager;
    /**
     * Recreated on each openCamera; it clears flashOn when the first camera's torch is switched
     * off by anything other than setFlashOff, which unregisters it first.
     */
    CameraManager.TorchCallback torchCallback;
    /**
     * Only entry 0 is used for the torch; an empty list leaves flashAvailable false and openCamera
     * closes again.
     */
    String[] cameraIdList;
    CameraCharacteristics cameraCharacteristics;
    /**
     * True after setFlashOn; cleared by closeCamera and by the torch callback, and read by action
     * 17 to choose between on and off and by getActionIcon to pick the icon.
     */
    boolean flashOn;
    /**
     * Makes the torch callback skip its first event after registration, which is the report of the
     * current torch state that registration triggers.
     */
    boolean torchChangeIgnored;
    /**
     * Result of openCamera's search for a flash; action 17 tests it right after openCamera, and
     * closeCamera resets it to false.
     */
    boolean flashAvailable;
    /**
     * Legacy flash mode chosen by openCamera, in the order torch, on, red-eye, auto; empty while
     * none has been chosen.
     */
    String flashMode;

    //Variables configuration
    int screenHeight;
    /**
     * Width and height in pixels of the visible display frame measured by initScreenSize; the
     * touch handler clamps raw coordinates to them and uses half of each as the snap limit and the
     * shorter one for the tap tolerance.
     */
    int screenWidth;
    /**
     * Set right after each registration so onDestroy unregisters only what was registered; its
     * catch also absorbs the exception unregisterReceiver throws for a receiver it does not know.
     */
    boolean configReceiverRegistered;
    boolean blacklistReceiverRegistered;

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind; the service is used only through startService
        // and onStartCommand.
        return null;
    }

    /**
     * Gives every field its starting value through initVariables before any onStartCommand can
     * run; super.onCreate is called after that.
     */
    @Override
    public void onCreate() {

        try {

            //Inizialize the variables
            initVariables();

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "onCreate", ex.getMessage());
        }

        //Call the superclass method
        super.onCreate();
    }

    /**
     * Tears down in an order where each step still has what it needs: each remove call runs while
     * its window manager and view are set, and the flash is switched off before closeCamera clears
     * flashOn and releases the legacy camera.
     */
    @Override
    public void onDestroy() {

        try {

            //Clean the bubble object
            bubbleParams=null;
            bubbleInflater=null;
            // removeBubble reads bubbleWindowManager, bubbleView and the flags, so it runs before
            // the manager and view are nulled; the params and inflater nulled above are not used
            // by it.
            removeBubble();
            bubbleWindowManager=null;
            bubbleView=null;

            //Clean the menu object
            menuParams=null;
            menuInflater=null;
            // Same ordering for the menu: removeMenu needs menuWindowManager and menuView, which
            // are nulled only afterwards.
            removeMenu();
            menuWindowManager=null;
            menuView=null;

            //Clean the notification
            if (notificationBuilder!=null || notificationManager!=null) {

                notificationManager.cancel(notificationId);
                notificationBuilder=null;
                notificationManager=null;
            }

            //Clean the flashlight
            if (flashOn) {

                // setFlashOff unregisters the torch callback and switches the torch off on API 23
                // and later, or sets the legacy flash mode to off; closeCamera then clears the
                // flags and releases the legacy camera.
                setFlashOff();
                closeCamera();
            }

            //Clean the configuration receiver
            if (configReceiverRegistered) {

                try {

                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; catching it here lets the rest of the cleanup still run.
                    unregisterReceiver(configReceiver);
                    configReceiverRegistered=false;

                } catch (Exception ex) {

                    //Ignora el error
                }
            }
            if (blacklistReceiverRegistered) {

                try {

                    // Same guarded unregister for the blacklist receiver, each in its own try so a
                    // failure on one does not skip the other.
                    unregisterReceiver(blacklistReceiver);
                    blacklistReceiverRegistered=false;

                } catch (Exception ex) {

                    //Ignora el error
                }
            }

            //Release the sounds
            if (openSound!=null) {

                // Releasing frees the native player resources; a released MediaPlayer cannot be
                // started again, which is why this happens only on destroy.
                openSound.release();
            }
            if (closeSound!=null) {

                closeSound.release();
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "onDestroy", ex.getMessage());
        }

        //Call the superclass method
        super.onDestroy();
    }

    /**
     * Runs for every start request, also repeated ones while the service is alive, so it removes
     * any existing overlays before building new ones. START_STICKY is returned on every path,
     * including after stopSelf, and errors are logged without stopping the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            //Check permission user
            if (checkOverlayPermission()==true) {

                // 1 means the bubble is enabled; any other value stops the service, and no
                // notification or overlay is created.
                if (settings.getBttEnable(context)==1) {

                    //Put the service on foreground
                    startForegroundNotification();
                    // startForeground needs the builder that startForegroundNotification has just
                    // created; it posts the notification and promotes the service under
                    // notificationId.
                    startForeground(notificationId, notificationBuilder.build());
                    // Above KitKat the full icon with an accent colour, otherwise the small icon;
                    // the same choice is made in startForegroundNotification, and notify under the
                    // same id then replaces the foreground notification in place.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {

                        notificationBuilder.setSmallIcon(R.drawable.icn_notification);
                        notificationBuilder.setColor(Color.parseColor("#0ABFBC"));
                    } else {

                        notificationBuilder.setSmallIcon(R.drawable.icn_notificationsmall);
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());

                    //Create the configuration receiver
                    registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
                    // The configuration receiver listens for system configuration changes such as
                    // rotation, which require the windows to be measured and built again.
                    configReceiverRegistered=true;
                    // Registers for the app's own blacklist broadcast, on which the bubble and
                    // menu are hidden or the bubble is shown again according to the blacklist
                    // setting.
                    registerReceiver(blacklistReceiver, new IntentFilter("com.solvitix.tassistive.blacklist"));
                    blacklistReceiverRegistered=true;

                    //Remove the overlays of an earlier start before they are built again
                    removeBubble();
                    // Both removals act only on a window that is shown or mid-hide, so on a first
                    // start with nothing on screen they change nothing.
                    removeMenu();

                    //Inizialize the main views
                    initScreenSize();
                    // One-time migration guarded by the toVersion16 flag: stored bubble and menu
                    // sizes are rounded down to a multiple of 5 by integer division, then the flag
                    // is set to 1 so later starts skip this block.
                    if (settings.getToVersion16(context)==0) {

                        if (settings.getBttSize(context)>0) {

                            // Example: a stored size of 137 gives 137 / 5 = 27 and 27 * 5 = 135,
                            // while 140 stays 140; a size of 0 or below is not rewritten.
                            int intSize=settings.getBttSize(context) / 5 * 5;
                            settings.setBttSize(context, intSize);
                        }
                        if (settings.getMnSize(context)>0) {

                            int intSize=settings.getMnSize(context) / 5 * 5;
                            settings.setMnSize(context, intSize);
                        }
                        settings.setToVersion16(context, 1);
                    }
                    // Order matters: the screen size feeds the touch clamps, initBubble and
                    // initMenu create the views the click listeners attach to, and showBubble adds
                    // the bubble window last.
                    initBubble();
                    initMenu();
                    setActionClickListeners();

                    //Run the bubble
                    showBubble();

                } else {

                    //Kill the service
                    stopSelf();
                }


            } else {

                // Without the overlay permission the toast appears only when the bubble is
                // enabled, so a disabled bubble stops without a message.
                if (settings.getBttEnable(context)==1) {

                    //Notify the missing permission
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                }

                //Kill the service
                stopSelf();
            }

        } catch (Exception ex) {

            // On an exception the remaining steps are skipped and only logged; the service stays
            // started with whatever was built before the failure.
            logger.showError(context, "ER", "SrvMain", "onStartCommand", ex.getMessage());
        }

        //Return the mode of the service
        return Service.START_STICKY;
    }

    // <editor-fold defaultstate="collapsed" desc="Broadcast receivers">
    //Configuration receiver
    private BroadcastReceiver configReceiver=new BroadcastReceiver() {
        // Rebuilds both windows from scratch on a configuration change, because the visible screen
        // size, the orientation whose saved bubble position applies and the layout can all change.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {

                    //Check permission user
                    if (checkOverlayPermission()==true) {

                        //Clean the bubble object
                        bubbleParams=null;
                        bubbleInflater=null;
                        // Removal happens before the window managers are nulled; with them null,
                        // showBubble and hideBubble would rebuild the views themselves, but here
                        // initBubble and initMenu run explicitly below.
                        removeBubble();
                        bubbleWindowManager=null;
                        bubbleView=null;

                        //Clean the menu object
                        menuParams=null;
                        menuInflater=null;
                        removeMenu();
                        menuWindowManager=null;
                        menuView=null;

                        //Initialize the main views
                        initScreenSize();
                        // The menu comes back closed: removeMenu cleared menuShown, and showBubble
                        // below puts the bubble on screen even if the menu had been open before
                        // the change.
                        initBubble();
                        initMenu();
                        setActionClickListeners();

                        //Run the bubble
                        showBubble();
                    }
                }

            } catch (Exception ex) {

                logger.showError(context, "ER", "brdcstorientation", "onReceive", ex.getMessage());
            }
        }
    };

    //Blacklist receiver
    private BroadcastReceiver blacklistReceiver=new BroadcastReceiver() {
        // Reacts to the app's blacklist broadcast by reading the blacklist setting: 1 fades out
        // both overlays, any other value brings the bubble back when neither overlay is showing.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getAction().equals("com.solvitix.tassistive.blacklist")) {

                    //Check permission user
                    if (checkOverlayPermission()==true) {

                        // Hiding both is harmless when one is already hidden, because hideBubble
                        // and hideMenu do nothing unless their window is shown and not hiding.
                        if (settings.getBttBlacklist(context)==1) {

                            //Hide bttassistive and mnassistive
                            hideBubble();
                            hideMenu();
                        } else {

                            // Checking both flags keeps the bubble from appearing on top of an
                            // open menu and from being added twice.
                            if (!bubbleShown && !menuShown) {

                                //Show bttassistive
                                showBubble();
                            }
                        }
                    }
                }

            } catch (Exception ex) {

                logger.showError(context, "ER", "brdcstblacklist", "onReceive", ex.getMessage());
            }
        }
    };// </editor-fold>

    /*
   =====================================
      Functions to inizialize vars
   =====================================
   */

    // <editor-fold defaultstate="collapsed" desc="Inizialize vars section">
    private void initVariables() {

        // Sets starting values only; the views, receivers and notification are built by
        // onStartCommand, and the camera objects by openCamera.
        try {

            //Inizialize the global variables
            context=getBaseContext();
            logger=new ErrorNotifier();
            settings=new SettingsStore();

            //Inizialize the notification variables
            notificationBuilder=new NotificationCompat.Builder(this);
            // Obtained once here and kept; startForegroundNotification replaces the builder on
            // each start but not this manager.
            notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            //Inizialize the open and close variables
            openSound=MediaPlayer.create(context, R.raw.sound_open);
            // MediaPlayer.create returns an already prepared player, so start can be called
            // directly later; it returns null when the resource cannot be loaded.
            closeSound=MediaPlayer.create(context, R.raw.sound_close);
            vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Loaded with the service itself as context; the same two instances are reused for
            // both overlays.
            fadeInAnimation=AnimationUtils.loadAnimation(this, R.anim.nmtn_fadein);
            fadeOutAnimation=AnimationUtils.loadAnimation(this, R.anim.nmtn_fadeout);

            //Inizialize the bubble variables
            bubbleShown=false;
            bubbleHiding=false;

            //Inizialize the menuassitive variables
            menuShown=false;
            menuHiding=false;
            dragged=false;

            //Inizialize the flashlight variables
            flashOn=false;
            // Starts true so the torch callback skips its first event; setFlashOn sets it true
            // again before each registration.
            torchChangeIgnored=true;
            flashAvailable=false;
            flashMode="";

            //Inizialize the configuration variables
            screenHeight=0;
            // Zero until initScreenSize measures the visible frame; with zero sizes the touch
            // handler would clamp every coordinate to 0.
            screenWidth=0;
            configReceiverRegistered=false;
            blacklistReceiverRegistered=false;

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_var", ex.getMessage());
        }
    }// </editor-fold>

    /*
  =====================================
     Functions service section
  =====================================
   */

    // <editor-fold defaultstate="collapsed" desc="Service section">
    private void startForegroundNotification() {

        // Builds, but does not post, the ongoing notification; onStartCommand hands the built
        // notification to startForeground right after.
        try {

            //Inizialize the notification for foreground, on a new builder so that a second start
            //does not add the actions again
            notificationBuilder=new NotificationCompat.Builder(this);
            Intent notificationIntent=new Intent(this, ActMain.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping the notification body opens ActMain; FLAG_ACTIVITY_NEW_TASK is needed
            // because the activity is started from a service context.
            PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notificationBuilder.setContentTitle(getResources().getString(R.string.str_title_srvmain));
            notificationBuilder.setContentText(getResources().getString(R.string.str_desc_srvmain));
            notificationBuilder.setContentIntent(pendingIntent);
            // Above KitKat (API 19) the full icon with an accent colour is used, on KitKat and
            // below the small icon variant.
            if (android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.KITKAT) {

                notificationBuilder.setSmallIcon(R.drawable.icn_notification);
                notificationBuilder.setColor(Color.parseColor("#0ABFBC"));
            } else {

                notificationBuilder.setSmallIcon(R.drawable.icn_notificationsmall);
            }

            // The overlay-permission shortcut is added only from API 23, the level where
            // Settings.canDrawOverlays and the runtime overlay grant exist.
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {

                Intent overlayPermissionIntent=new Intent(this, ActIconShortcuts.class);
                overlayPermissionIntent.setAction("com.solvitix.tassistive.shortcut.overlaypermission");
                overlayPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Both shortcut PendingIntents use request code 0 and the same target class but
                // different intent actions, so the system keeps them as two distinct
                // PendingIntents instead of reusing one.
                PendingIntent pendingIntentOverlayPermission=PendingIntent.getActivity(this, 0, overlayPermissionIntent, 0);
                notificationBuilder.addAction(R.drawable.icn_shortcut_trasparent, getResources().getString(R.string.str_shrtct_overlaypermission).toUpperCase(), pendingIntentOverlayPermission);
            }
            Intent adminPermissionIntent=new Intent(this, ActIconShortcuts.class);
            adminPermissionIntent.setAction("com.solvitix.tassistive.shortcut.adminpermission");
            adminPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntentAdminPermission=PendingIntent.getActivity(this, 0, adminPermissionIntent, 0);
            // The admin-permission shortcut is added on every API level, so below API 23 the
            // notification carries one action button and from API 23 two.
            notificationBuilder.addAction(R.drawable.icn_shortcut_trasparent, getResources().getString(R.string.str_shrtct_adminpermission).toUpperCase(), pendingIntentAdminPermission);

            // Ongoing, lowest priority, with no time shown.
            notificationBuilder.setOngoing(true);
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            notificationBuilder.setWhen(0L);
            notificationBuilder.setShowWhen(false);

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_notificationpermanent", ex.getMessage());
        }
    }

    /**
     * Reports whether this app's SrvAccessibility service is listed as enabled in secure settings;
     * every case in executeAction that sends a key broadcast checks it first.
     */
    private boolean checkAccessibilityEnabled() {

        boolean isAccessibilitySettingEnabled=true;
        try {

            // Entries in the setting have the form package/class, so the expected entry here is
            // com.solvitix.tassistive/com.solvitix.tassistive.SrvAccessibility; the comparison
            // ignores case.
            String service=getPackageName() + "/" + SrvAccessibility.class.getCanonicalName();
            int accessibilityEnabled=0;
            // A device where accessibility was never turned on has no such setting: that is off,
            // not a failure.
            accessibilityEnabled=Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            TextUtils.SimpleStringSplitter colonSplitter=new TextUtils.SimpleStringSplitter(':');
            // The list is read only when the master accessibility switch is 1; a switch of 0, a
            // null list or no matching entry all fall through to false.
            if (accessibilityEnabled==1) {
                String settingValue=Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue!=null) {
                    colonSplitter.setString(settingValue);
                    // The list is colon-separated with one entry per enabled service, and the
                    // first matching entry returns true at once.
                    while (colonSplitter.hasNext()) {
                        String accessibilityService=colonSplitter.next();

                        if (accessibilityService.equalsIgnoreCase(service)) {
                            return true;
                        }
                    }
                }
            }
            isAccessibilitySettingEnabled=false;
        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "check_permissionaccessibility", ex.getMessage());
            // Any exception while reading the settings counts as not enabled, so callers send the
            // user to the accessibility settings.
            isAccessibilitySettingEnabled=false;
        }
        return isAccessibilitySettingEnabled;
    }

    /**
     * Before API 23 the overlay permission comes from the manifest at install, so the result stays
     * true; from API 23 it asks Settings.canDrawOverlays. An exception is logged and leaves the
     * result true.
     */
    public boolean checkOverlayPermission() {

        boolean result=true;
        try {

            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {

                if (!Settings.canDrawOverlays(context)) {

                    result=false;
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "check_permission", ex.getMessage());
        }
        return result;
    }

    /**
     * Runs action number actionSelected from the menu, with longAction choosing the long-press
     * variant where one exists; numbers 1 to 21 are handled and any other value, 0 included, does
     * nothing. The close sound and vibration run first, and an error there returns before any
     * action runs. Each case catches its own errors silently, so the caller's hideMenu and
     * showBubble still run after a failed action.
     */
    private void executeAction(int actionSelected, boolean longAction) {

        try {

            //Initialize the open and close events
            if (settings.getMnSound(context)==1) {

                // A player that is still running is paused and rewound, so a quick second action
                // restarts the sound from the beginning instead of continuing the earlier
                // playback.
                if (closeSound.isPlaying()) {

                    closeSound.pause();
                    closeSound.seekTo(0);
                }
                closeSound.start();
            }
            if (settings.getMnVibrate(context)==1) {

                vibrator.vibrate(100L);
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "execute_action", ex.getMessage());
            return;
        }

        //Execute the action
        switch (actionSelected) {
            // Screen off. The long press goes through the accessibility broadcast from API 21 and
            // through device admin below; the short press takes the device-admin path on every API
            // level.
            case 1: {

                try {

                    if (longAction) {

                        // The long press needs the accessibility service on every API level;
                        // without it the user gets the permission toast and the accessibility
                        // settings screen.
                        if (checkAccessibilityEnabled()) {

                            if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {

                                //Lock screen
                                Intent intentAction=new Intent();
                                intentAction.setAction("com.solvitix.tassistive.keypower");
                                sendBroadcast(intentAction);
                            } else {

                                // lockNow works only for an active device admin, so the ClsAdmin
                                // component is checked first; when it is not active, ActScreenoff
                                // is started instead.
                                DevicePolicyManager devicePolicyManager=(DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                                ComponentName devAdminReceiver=new ComponentName(this, ClsAdmin.class);
                                boolean admin=devicePolicyManager.isAdminActive(devAdminReceiver);
                                if (admin) {

                                    //Lock screen
                                    devicePolicyManager.lockNow();
                                } else {

                                    //Lock screen
                                    Intent intentActivity=new Intent(this, ActScreenoff.class);
                                    // FLAG_ACTIVITY_NO_ANIMATION starts the helper activity
                                    // without a window transition, and NEW_TASK is required from a
                                    // service.
                                    intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intentActivity);
                                }
                            }

                        } else {

                            //Start the permission activity
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                            Intent intentActivity=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentActivity);
                        }
                    } else {

                        // The short press uses the same device-admin test and ActScreenoff
                        // fallback as the long press below API 21.
                        DevicePolicyManager devicePolicyManager=(DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                        ComponentName devAdminReceiver=new ComponentName(this, ClsAdmin.class);
                        boolean admin=devicePolicyManager.isAdminActive(devAdminReceiver);
                        if (admin) {

                            //Lock screen
                            devicePolicyManager.lockNow();
                        } else {

                            //Lock screen
                            Intent intentActivity=new Intent(this, ActScreenoff.class);
                            intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intentActivity);
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Home. From API 16 it needs the accessibility service and sends the keyhome
            // broadcast; below API 16 it starts the home app directly.
            case 2: {

                try {

                    if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {

                        if (checkAccessibilityEnabled()) {

                            //Go to home
                            Intent intentAction=new Intent();
                            intentAction.setAction("com.solvitix.tassistive.keyhome");
                            sendBroadcast(intentAction);
                        } else {

                            //Start the permission activity
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                            Intent intentActivity=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentActivity);
                        }
                    } else {


                        //Go to home
                        Intent intentActivity=new Intent(Intent.ACTION_MAIN);
                        // ACTION_MAIN with CATEGORY_HOME resolves to the current home app, which
                        // brings the user to the home screen.
                        intentActivity.addCategory(Intent.CATEGORY_HOME);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Recent apps. From API 16 it goes through the accessibility check and the keyrecents
            // broadcast; below API 16 it uses reflection on the status bar service, with the
            // SystemUI recents activity as fallback.
            case 3: {

                try {

                    if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {

                        if (checkAccessibilityEnabled()) {

                            //Go to recents
                            Intent intentAction=new Intent();
                            intentAction.setAction("com.solvitix.tassistive.keyrecents");
                            sendBroadcast(intentAction);
                        } else {

                            //Start the permission activity
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                            Intent intentActivity=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentActivity);
                        }
                    } else {

                        try {

                            //Toggle the recents apps through the status bar service
                            Class serviceManagerClass=Class.forName("android.os.ServiceManager");
                            // Reflection chain: ServiceManager.getService returns the status bar
                            // binder, its interface descriptor names the interface class, the
                            // static asInterface of that class's first nested class wraps the
                            // binder, and toggleRecentApps is called on the result.
                            Method getService=serviceManagerClass.getMethod("getService", String.class);
                            // getService is static, so the object passed as receiver to invoke is
                            // ignored.
                            IBinder statusbarBinder=(IBinder) getService.invoke(serviceManagerClass, "statusbar");
                            Class statusbarClass=Class.forName(statusbarBinder.getInterfaceDescriptor());
                            Object statusbarObject=statusbarClass.getClasses()[0].getMethod("asInterface", IBinder.class).invoke(null, new Object[]{statusbarBinder});
                            Method toggleRecentApps=statusbarClass.getMethod("toggleRecentApps");
                            toggleRecentApps.setAccessible(true);
                            toggleRecentApps.invoke(statusbarObject);

                        } catch (Exception ex) {

                            try {

                                //Fall back to the system recents activity
                                Intent intentActivity=new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
                                // Reached when any reflective step above throws; the SystemUI
                                // recents activity is started by explicit component name, and a
                                // failure of that start is ignored too.
                                intentActivity.setComponent(new ComponentName("com.android.systemui",
                                        "com.android.systemui.recent.RecentsActivity"));
                                intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentActivity);

                            } catch (Exception ex2) {

                                //Ignore error
                            }
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Expand notifications. From API 16 it sends the keynotification broadcast after the
            // accessibility check; below that it calls a StatusBarManager method by reflection on
            // the statusbar system service.
            case 4: {

                try {

                    if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {

                        if (checkAccessibilityEnabled()) {

                            //Expand notification
                            Intent intentAction=new Intent();
                            intentAction.setAction("com.solvitix.tassistive.keynotification");
                            sendBroadcast(intentAction);
                        } else {

                            //Start the permission activity
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                            Intent intentActivity=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentActivity);
                        }
                    } else {

                        //Expand notification
                        Object statusBarService=getSystemService("statusbar");
                        Class<?> statusbarManager=Class.forName("android.app.StatusBarManager");
                        Method expand=null;
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

                            expand=statusbarManager.getMethod("expandNotificationsPanel");
                        } else {

                            expand=statusbarManager.getMethod("expand");
                        }
                        // The method found on StatusBarManager is invoked on the object returned
                        // by getSystemService("statusbar"); a missing method or a refused call
                        // lands in the silent catch.
                        expand.invoke(statusBarService);
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Search. The long press opens the settings search screen; the short press fires
            // ACTION_ASSIST from API 16 and shows the action error toast below that.
            case 5: {

                try {

                    if (longAction) {

                        //Show the settings search section
                        Intent intentActivity=new Intent(Settings.ACTION_SEARCH_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);

                    } else {

                        //Show the assist server
                        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {

                            //Start the search window
                            Intent intentActivity=new Intent(Intent.ACTION_ASSIST);
                            intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentActivity);

                        } else {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Volume. The long press opens the sound settings screen instead of showing the panel.
            case 6: {

                try {

                    if (longAction) {

                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    } else {

                        AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager!=null) {

                            // ADJUST_SAME with FLAG_SHOW_UI leaves the ring volume unchanged and
                            // only brings up the system volume panel for that stream.
                            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                        } else {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Wi-Fi toggle. The long press opens Wi-Fi settings; the short press inverts the
            // current state, behind a permission check from API 23.
            case 7: {

                try {

                    if (longAction) {

                        //Show the setting wifi
                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    } else {

                        WifiManager wifiManager=(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {

                            // From API 23 either of the two Wi-Fi permissions being granted is
                            // enough to try the toggle; with neither, only the permission toast is
                            // shown.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)==PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE)==PackageManager.PERMISSION_GRANTED) {

                                if (wifiManager!=null) {

                                    // setWifiEnabled receives the opposite of isWifiEnabled, so
                                    // each tap inverts the current state; the icon shown next time
                                    // is read again by getActionIcon.
                                    if (wifiManager.isWifiEnabled()) {

                                        wifiManager.setWifiEnabled(false);
                                    } else {

                                        wifiManager.setWifiEnabled(true);
                                    }
                                } else {

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                //Notify the missing permission
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            if (wifiManager!=null) {

                                if (wifiManager.isWifiEnabled()) {

                                    wifiManager.setWifiEnabled(false);
                                } else {

                                    wifiManager.setWifiEnabled(true);
                                }
                            } else {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Bluetooth toggle with the same structure as Wi-Fi: long press opens Bluetooth
            // settings, short press inverts the adapter state behind a permission check from API
            // 23.
            case 8: {

                try {

                    if (longAction) {

                        //Show the setting bluetooth
                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    } else {

                        // getDefaultAdapter returns null on a device without Bluetooth, which
                        // leads to the action error toast in both API branches.
                        BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
                        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {

                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)==PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)==PackageManager.PERMISSION_GRANTED) {

                                if (bluetoothAdapter!=null) {

                                    // enable and disable only start an asynchronous change; the
                                    // icon refresh when the menu is next shown reads the state
                                    // again.
                                    if (bluetoothAdapter.isEnabled()) {

                                        bluetoothAdapter.disable();
                                    } else {

                                        bluetoothAdapter.enable();
                                    }
                                } else {

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                //Notify the missing permission
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            if (bluetoothAdapter!=null) {

                                if (bluetoothAdapter.isEnabled()) {

                                    bluetoothAdapter.disable();
                                } else {

                                    bluetoothAdapter.enable();
                                }
                            } else {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Master sync toggle. The long press opens sync settings. From API 23 the toggle
            // requires the WRITE_SETTINGS grant tested by Settings.System.canWrite, and without it
            // the app's own manage-write-settings page opens.
            case 9: {

                try {

                    if (longAction) {

                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    } else {

                        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {

                            if (Settings.System.canWrite(getBaseContext())) {

                                // Flips the account-wide auto-sync flag: true becomes false and
                                // false becomes true.
                                if (ContentResolver.getMasterSyncAutomatically()) {

                                    ContentResolver.setMasterSyncAutomatically(false);
                                } else {

                                    ContentResolver.setMasterSyncAutomatically(true);
                                }

                            } else {

                                //Start the permission activity
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                                // The package: URI points the manage-write-settings screen at this
                                // app's own entry.
                                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        } else {

                            if (ContentResolver.getMasterSyncAutomatically()) {

                                ContentResolver.setMasterSyncAutomatically(false);
                            } else {

                                ContentResolver.setMasterSyncAutomatically(true);
                            }
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Auto-rotation toggle with no long-press variant. ACCELEROMETER_ROTATION of 1 means
            // rotation follows the sensor; a missing value reads as 0 and is switched to 1.
            // Writing needs the WRITE_SETTINGS grant from API 23.
            case 10: {

                try {

                    if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {

                        if (Settings.System.canWrite(getBaseContext())) {

                            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)==1) {

                                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                            } else {

                                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                            }

                        } else {

                            //Start the permission activity
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    } else {

                        //Change the rotation view
                        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)==1) {

                            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        } else {

                            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Ringer mode. The long press opens sound settings. From API 24 normal goes to silent
            // and every other mode back to normal; below API 24 it cycles normal, silent, vibrate,
            // normal. getActionIcon picks its icon by the same cycle.
            case 11: {

                try {

                    if (longAction) {

                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    } else {

                        AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager!=null) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                // This local NotificationManager shadows the field of the same
                                // name inside this case only.
                                NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // From API 24 ringer changes that touch Do Not Disturb need
                                // notification policy access, so without the grant the toast
                                // appears and the policy access screen opens instead.
                                if (notificationManager.isNotificationPolicyAccessGranted()) {

                                    if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL) {

                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                    } else if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT) {

                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                    } else if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE) {

                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                    } else {

                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                    }

                                } else {

                                    //Start the permission activity
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                                    Intent permissionIntent=new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                    permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(permissionIntent);
                                }
                            } else {

                                if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL) {

                                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                } else if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT) {

                                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                } else if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE) {

                                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                } else {

                                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                }
                            }
                        } else {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Back. Here the accessibility check comes before the API check, the reverse of cases
            // 2 to 4, so below API 16 a user without the service is still sent to the
            // accessibility settings.
            case 12: {

                try {

                    if (checkAccessibilityEnabled()) {

                        if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {

                            //Go to back
                            Intent intentAction=new Intent();
                            intentAction.setAction("com.solvitix.tassistive.keyback");
                            sendBroadcast(intentAction);
                        } else {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        //Start the permission activity
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Opens the main system settings screen; there is no long-press variant and no
            // permission check.
            case 13: {

                try {

                    Intent intentActivity=new Intent(Settings.ACTION_SETTINGS);
                    intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentActivity);

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Power dialog through the same keypower broadcast as the long press of action 1; from
            // API 21 only, with an error toast below.
            case 14: {

                try {

                    if (checkAccessibilityEnabled()) {

                        if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {

                            //Show the power dialogue
                            Intent intentAction=new Intent();
                            intentAction.setAction("com.solvitix.tassistive.keypower");
                            sendBroadcast(intentAction);
                        } else {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        //Start the permission activity
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Split screen through the keysplitscreen broadcast, available from API 24 and only
            // with the accessibility service enabled.
            case 15: {

                try {

                    if (checkAccessibilityEnabled()) {

                        if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N) {

                            //Toggle the split screen
                            Intent intentAction=new Intent();
                            intentAction.setAction("com.solvitix.tassistive.keysplitscreen");
                            sendBroadcast(intentAction);
                        } else {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        //Start the permission activity
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_permissionerror), Toast.LENGTH_SHORT).show();
                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Brightness. The long press opens display settings, the short press starts
            // ActBrightness without a transition.
            case 16: {

                try {

                    if (longAction) {

                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    } else {

                        Intent intentActivity=new Intent(this, ActBrightness.class);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intentActivity);
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Flashlight toggle driven by flashOn: switching off calls setFlashOff then
            // closeCamera; switching on calls openCamera, which sets flashAvailable and closes
            // again when no flash was found, and only then setFlashOn.
            case 17: {

                try {


                    if (flashOn) {

                        setFlashOff();
                        closeCamera();
                    } else {

                        openCamera();
                        if (flashAvailable) {

                            setFlashOn();
                        } else {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Brightness mode. The long press opens display settings, the short press starts
            // ActBrightnessmode without a transition.
            case 18: {

                try {

                    if (longAction) {

                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    } else {

                        Intent intentActivity=new Intent(this, ActBrightnessmode.class);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intentActivity);
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Screenshot, API 21 and later. Both windows are removed at once without the fade,
            // ActScreenshot is started, and the service stops itself, so onDestroy runs its own
            // cleanup afterwards.
            case 19: {

                try {

                    if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {

                        // Each flag is cleared together with its removeView, so the shown state
                        // keeps matching what the window manager holds.
                        if (bubbleWindowManager!=null && bubbleShown) {

                            bubbleShown=false;
                            bubbleWindowManager.removeView(bubbleView);
                        }
                        if (menuWindowManager!=null && menuShown) {

                            menuShown=false;
                            menuWindowManager.removeView(menuView);
                        }

                        Intent intentActivity=new Intent(this, ActScreenshot.class);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intentActivity);
                        stopSelf();

                    } else {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // Location. Opens the location source settings only when the device reports GPS
            // hardware; otherwise the action error toast.
            case 20: {

                try {

                    PackageManager packageManager=context.getPackageManager();
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {

                        Intent intentActivity=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentActivity);
                    } else {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            // NFC. Opens the NFC settings only from API 16 and when the device reports the NFC
            // feature; each failing condition shows the action error toast.
            case 21: {

                try {

                    if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {

                        PackageManager packageManager=context.getPackageManager();
                        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                        } else {

                            Intent intentActivity=new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                            intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentActivity);

                        }
                    } else {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_erroraction_srvmain), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {

                    //Ignore error
                }

                break;
            }
            default: {

                //Ignore unknown action
                break;
            }
        }
    }// </editor-fold>

    /*
   =====================================
      Functions camera flash section
   =====================================
   */

    // <editor-fold defaultstate="collapsed" desc="Camera flash section">
    public void closeCamera() {

        // Resets the three flash fields first, so the next setFlashOn needs a fresh openCamera.
        // Only the legacy path holds a Camera to release; torch mode on API 23 and later keeps no
        // camera object open.
        try {

            //Set the variables
            flashAvailable=false;
            flashOn=false;
            flashMode="";

            //Close the camera
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {

                if (camera!=null) {

                    // The preview is stopped before release, because on the legacy path the flash
                    // mode was applied through a running preview.
                    camera.stopPreview();
                    camera.release();
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "close_camera", ex.getMessage());
        }
    }

    /**
     * Finds out whether a flash can be lit and prepares what setFlashOn needs: the CameraManager,
     * torch callback and id list from API 23, or the legacy Camera, its parameters and a flash
     * mode below. When no flash is found it calls closeCamera, leaving flashAvailable false for
     * the caller to test.
     */
    private void openCamera() {

        try {

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

                //Open the camera
                cameraManager=(CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                torchCallback=new CameraManager.TorchCallback() {

                    @Override
                    public void onTorchModeChanged(String cameraId, boolean enabled) {

                        // Only events for the first camera id count. The first one after
                        // registration is skipped through torchChangeIgnored; after that, a torch
                        // switched off elsewhere clears flashOn so the next tap on action 17
                        // switches it on again.
                        if (cameraIdList.length>0) {

                            if (cameraIdList[0].equals(cameraId)) {

                                if (!enabled && !torchChangeIgnored) {

                                    flashOn=false;
                                    // Unregistering from inside the callback stops further events;
                                    // setFlashOn registers it again the next time the torch is
                                    // switched on.
                                    cameraManager.unregisterTorchCallback(this);
                                }
                                torchChangeIgnored=false;
                            }
                        }
                        super.onTorchModeChanged(cameraId, enabled);
                    }
                };
                cameraIdList=cameraManager.getCameraIdList();
                if (cameraIdList.length>0) {

                    cameraCharacteristics=cameraManager.getCameraCharacteristics(cameraIdList[0]);
                    // FLASH_INFO_AVAILABLE is a Boolean unboxed into the field and reports whether
                    // the first camera has a flash unit.
                    flashAvailable=cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                } else {

                    //No camera
                    flashAvailable=false;
                }


            } else {

                //Open the camera
                camera=Camera.open();
                cameraParameters=camera.getParameters();
                // getSupportedFlashModes returns null for a camera without flash support, which
                // leaves flashAvailable false and leads to closeCamera below.
                List<String> flashModes=cameraParameters.getSupportedFlashModes();
                if (flashModes!=null) {

                    // Modes are tried in the order torch, on, red-eye, auto, and the first
                    // supported one becomes flashMode; a list with none of them leaves
                    // flashAvailable false.
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {

                        flashMode=Camera.Parameters.FLASH_MODE_TORCH;
                        flashAvailable=true;
                    } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {

                        flashMode=Camera.Parameters.FLASH_MODE_ON;
                        flashAvailable=true;
                    } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {

                        flashMode=Camera.Parameters.FLASH_MODE_RED_EYE;
                        flashAvailable=true;
                    } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {

                        flashMode=Camera.Parameters.FLASH_MODE_AUTO;
                        flashAvailable=true;
                    }
                } else {

                    //No light flash
                    flashAvailable=false;
                }
            }

            // An exception in the steps above skips this step and is only logged, so a camera
            // opened just before the failure stays open.
            if (!flashAvailable) {

                //Close the camera
                closeCamera();
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "open_camera", ex.getMessage());
        }
    }

    /**
     * Must follow an openCamera that found a flash: from API 23 it uses cameraManager,
     * torchCallback and cameraIdList[0]; below, camera, cameraParameters and flashMode.
     */
    public void setFlashOn() {

        try {

            //Set the turn on flash
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

                // Set before registering, because registration makes the callback report the
                // current torch state at once, and that report must not clear flashOn.
                torchChangeIgnored=true;
                cameraManager.registerTorchCallback(torchCallback, null);
                cameraManager.setTorchMode(cameraIdList[0], true);
                flashOn=true;
            } else {

                //Set the turn on flash
                cameraParameters.setFlashMode(flashMode);
                camera.setParameters(cameraParameters);
                camera.startPreview();
                flashOn=true;
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "set_flashon", ex.getMessage());
        }
    }

    /**
     * Leaves flashOn as it is; both callers follow it with closeCamera, which clears it. From API
     * 23 the callback is unregistered before the torch is switched off, so this off event never
     * reaches it.
     */
    public void setFlashOff() {

        try {

            //Set the turn off flash
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

                cameraManager.unregisterTorchCallback(torchCallback);
                cameraManager.setTorchMode(cameraIdList[0], false);
            } else {

                List<String> flashModes=cameraParameters.getSupportedFlashModes();
                if (flashModes!=null) {

                    // The legacy flash is switched off this way only when the camera lists
                    // FLASH_MODE_OFF; otherwise the parameters are left unchanged here.
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {

                        //Set the turn off flash
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParameters);
                        camera.startPreview();
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "set_flashoff", ex.getMessage());
        }
    }// </editor-fold>

    /*
   =====================================
      Functions view configuration
   =====================================
   */

    // <editor-fold defaultstate="collapsed" desc="View configuration">
    private void initScreenSize() {

        // Measures the usable screen by briefly adding a full-screen overlay, reading its visible
        // display frame and removing it again; the result depends on the current orientation,
        // which is why the configuration receiver calls this again.
        try {

            WindowManager.LayoutParams paramsScreenSize=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            WindowManager wndScreenSize=(WindowManager) getSystemService(Service.WINDOW_SERVICE);
            LayoutInflater inflaterScreenSize=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewScreenSize=inflaterScreenSize.inflate(R.layout.screensize_lytsrvmain, null);
            wndScreenSize.addView(viewScreenSize, paramsScreenSize);
            Rect rect=new Rect();
            // getWindowVisibleDisplayFrame gives the area not covered by system decorations, so
            // the measured height can be smaller than the physical screen height.
            viewScreenSize.getWindowVisibleDisplayFrame(rect);
            screenHeight=rect.height();
            screenWidth=rect.width();
            // The measuring view is removed before the method returns; if an earlier step throws,
            // the catch only logs and the sizes keep their previous values.
            wndScreenSize.removeView(viewScreenSize);

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_screensize", ex.getMessage());
        }
    }

    /**
     * Builds the bubble window from settings: size, background shape and colour, opacity, icon and
     * tint, the saved position for the current orientation, and the touch listener that drags,
     * snaps, saves or opens the menu. It does not add the window; showBubble does that.
     */
    private void initBubble() {

        try {

            int intBubbleSize=settings.getBttSize(context);
            // FLAG_NOT_FOCUSABLE keeps key events going to the app underneath, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the small square reach it as well.
            bubbleParams=new WindowManager.LayoutParams(intBubbleSize, intBubbleSize, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            bubbleWindowManager=(WindowManager) getSystemService(Service.WINDOW_SERVICE);
            bubbleInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bubbleView=bubbleInflater.inflate(R.layout.bttassistive_lytsrvmain, null);
            bubbleButton=(ImageButton) bubbleView.findViewById(R.id.imgbttassistive_lytsrvmain);
            // Color.parseColor throws IllegalArgumentException for a malformed stored colour; the
            // outer catch logs it and the rest of the setup, including the touch listener, is
            // skipped.
            int intBackgroundColor=Color.parseColor(settings.getBttBackgroundColor(context));
            int intIconColor=Color.parseColor(settings.getBttIconColor(context));
            GradientDrawable strokeButton=new GradientDrawable();
            strokeButton.setColor(intBackgroundColor);
            // Style 1 gives a square with 20 px rounded corners; any other value gives an oval,
            // which on the square window is a circle.
            if (settings.getBttBackgroundStyle(context)==1) {

                strokeButton.setShape(GradientDrawable.RECTANGLE);
                strokeButton.setCornerRadius(20);
            } else {

                strokeButton.setShape(GradientDrawable.OVAL);
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                bubbleButton.setBackground(strokeButton);
            } else {

                bubbleButton.setBackgroundDrawable(strokeButton);
            }
            bubbleButton.setAlpha(settings.getBttOpacity(context));
            // Padding is a tenth of the size on each side: a 150 px bubble gets 15 px, leaving a
            // 120 px area for the icon.
            bubbleButton.setPadding(intBubbleSize / 10, intBubbleSize / 10, intBubbleSize / 10, intBubbleSize / 10);
            Bitmap iconBitmap = null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            // Icon styles 0 to 27 each pick one drawable; any other stored value falls back to the
            // same star icon as style 0.
            switch (settings.getBttIconStyle(context)) {
                case 0:
                    //Icon design 1
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_star, optionsInSample);
                    break;
                case 1:
                    //Icon design 2
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_circle1, optionsInSample);
                    break;
                case 2:
                    //Icon design 3
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_circle2, optionsInSample);
                    break;
                case 3:
                    //Icon design 4
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_square1, optionsInSample);
                    break;
                case 4:
                    //Icon design 5
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_square2, optionsInSample);
                    break;
                case 5:
                    //Icon design 6
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_android1, optionsInSample);
                    break;
                case 6:
                    //Icon design 7
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_android2, optionsInSample);
                    break;
                case 7:
                    //Icon design 8
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_apps1, optionsInSample);
                    break;
                case 8:
                    //Icon design 9
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_apps2, optionsInSample);
                    break;
                case 9:
                    //Icon design 10
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_apps3, optionsInSample);
                    break;
                case 10:
                    //Icon design 11
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_bubbles1, optionsInSample);
                    break;
                case 11:
                    //Icon design 12
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_bubbles2, optionsInSample);
                    break;
                case 12:
                    //Icon design 13
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_explore, optionsInSample);
                    break;
                case 13:
                    //Icon design 14
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_finger, optionsInSample);
                    break;
                case 14:
                    //Icon design 15
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_heart1, optionsInSample);
                    break;
                case 15:
                    //Icon design 16
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_heart2, optionsInSample);
                    break;
                case 16:
                    //Icon design 17
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_idea, optionsInSample);
                    break;
                case 17:
                    //Icon design 18
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_infinite, optionsInSample);
                    break;
                case 18:
                    //Icon design 19
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_man1, optionsInSample);
                    break;
                case 19:
                    //Icon design 20
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_man2, optionsInSample);
                    break;
                case 20:
                    //Icon design 21
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_menu1, optionsInSample);
                    break;
                case 21:
                    //Icon design 22
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_menu2, optionsInSample);
                    break;
                case 22:
                    //Icon design 23
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_puzzle, optionsInSample);
                    break;
                case 23:
                    //Icon design 24
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_smartphone, optionsInSample);
                    break;
                case 24:
                    //Icon design 25
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_smile1, optionsInSample);
                    break;
                case 25:
                    //Icon design 26
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_smile2, optionsInSample);
                    break;
                case 26:
                    //Icon design 27
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_world1, optionsInSample);
                    break;
                case 27:
                    //Icon design 28
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_world2, optionsInSample);
                    break;
                default:
                    //Default icon design 1
                    iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icn_bttassistive_star, optionsInSample);
                    break;
            }
            bubbleButton.setImageBitmap(iconBitmap);
            // SRC_ATOP tints the icon's opaque pixels with the icon colour and keeps its
            // transparent areas clear, so one drawable serves every colour choice.
            bubbleButton.setColorFilter(intIconColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
            int intPositionX=0;
            int intPositionY=0;
            // Positions are stored separately for landscape and portrait, so after a rotation the
            // bubble returns to where it was last left in that orientation.
            if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {

                intPositionX=settings.getBttPositionLandscapeX(context);
                intPositionY=settings.getBttPositionLandscapeY(context);
            } else {

                intPositionX=settings.getBttPositionPortraitX(context);
                intPositionY=settings.getBttPositionPortraitY(context);
            }
            if (intPositionX!=0 || intPositionY!=0) {

                bubbleParams.x=intPositionX;
                bubbleParams.y=intPositionY;
            }
            bubbleButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    try {

                        // Half the bubble size is the snap margin used at ACTION_UP; the size is
                        // read from settings on every touch event.
                        int intHalfSize = settings.getBttSize(context) / 2;
                        int x_cord = (int) event.getRawX();
                        // Raw coordinates are clamped to 0..screenWidth and 0..screenHeight, so a
                        // finger beyond the measured area stops moving the bubble further.
                        if (x_cord > screenWidth) {
                            x_cord = screenWidth;
                        } else if (x_cord < 0) {
                            x_cord = 0;
                        }
                        int y_cord = (int) event.getRawY();
                        if (y_cord > screenHeight) {
                            y_cord = screenHeight;
                        } else if (y_cord < 0) {
                            y_cord = 0;
                        }
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN: {

                                dragged = false;

                                //Initialize the variables to move the bubble
                                lastTouchX = x_cord;
                                lastTouchY = y_cord;

                                //Initialize the variable of touch
                                touchDownX = lastTouchX;
                                touchDownY = lastTouchY;
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {

                                dragged = true;

                                //Move the bubble
                                int intDiffX = x_cord - lastTouchX;
                                int intDiffY = y_cord - lastTouchY;
                                lastTouchX = x_cord;
                                lastTouchY = y_cord;
                                // Only the change since the previous event is added, so the bubble
                                // keeps its offset from the finger; moving from x 300 to 320 adds
                                // 20 to bubbleParams.x.
                                bubbleParams.x += intDiffX;
                                bubbleParams.y += intDiffY;
                                bubbleWindowManager.updateViewLayout(bubbleView, bubbleParams);
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                //Detect if the bubble is on any border
                                int newParamsX = bubbleParams.x;
                                // The offsets are treated as relative to the screen centre, so the
                                // limit is half the screen minus half the bubble. With screenWidth
                                // 1080 and size 150 the limit is 540 - 75 = 465: x 600 becomes 465
                                // and x -500 becomes -465. y is clamped the same way with
                                // screenHeight.
                                if (newParamsX > 0 && newParamsX > (screenWidth / 2) - intHalfSize) {
                                    newParamsX = (screenWidth / 2) - intHalfSize;
                                } else if (newParamsX < 0 && newParamsX < -((screenWidth / 2) - intHalfSize)) {
                                    newParamsX = -((screenWidth / 2) - intHalfSize);
                                }
                                int newParamsY = bubbleParams.y;
                                if (newParamsY > 0 && newParamsY > (screenHeight / 2) - intHalfSize) {
                                    newParamsY = (screenHeight / 2) - intHalfSize;
                                } else if (newParamsY < 0 && newParamsY < -((screenHeight / 2) - intHalfSize)) {
                                    newParamsY = -((screenHeight / 2) - intHalfSize);
                                }
                                // The snapped position is stored in the params and the window
                                // moves to it.
                                bubbleParams.x = newParamsX;
                                bubbleParams.y = newParamsY;
                                bubbleWindowManager.updateViewLayout(bubbleView, bubbleParams);

                                //Detect if the bubble is moved very little
                                int intCurrentX = 0;
                                int intCurrentY = 0;
                                // The saved position for the current orientation is the reference
                                // for telling a tap from a drag, not the ACTION_DOWN position.
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    intCurrentX = settings.getBttPositionLandscapeX(context);
                                    intCurrentY = settings.getBttPositionLandscapeY(context);
                                } else {
                                    intCurrentX = settings.getBttPositionPortraitX(context);
                                    intCurrentY = settings.getBttPositionPortraitY(context);
                                }
                                int intMovedX = Math.abs(intCurrentX - bubbleParams.x);
                                int intMovedY = Math.abs(intCurrentY - bubbleParams.y);
                                // The tap tolerance is one hundredth of the shorter side: on 1080
                                // by 1920 that is 1080 / 100 = 10 px, so a release within 10 px of
                                // the saved position on both axes counts as a tap and opens the
                                // menu.
                                int intShortSide = screenWidth;
                                if (screenWidth > screenHeight) {
                                    intShortSide = screenHeight;
                                }
                                if (intMovedX <= intShortSide / 100 && intMovedY <= intShortSide / 100) {

                                    //Initialize the open and close events
                                    if (settings.getBttSound(context) == 1) {
                                        // Same restart-from-zero handling as the close sound: a
                                        // running open sound is paused and rewound before starting
                                        // again.
                                        if (openSound.isPlaying()) {

                                            openSound.pause();
                                            openSound.seekTo(0);
                                        }
                                        openSound.start();
                                    }
                                    if (settings.getBttVibrate(context) == 1) {
                                        vibrator.vibrate(100L);
                                    }

                                    //Show mnassistive and hide bttassistive
                                    showMenu();
                                    // showMenu runs before hideBubble, so the menu window is added
                                    // before the bubble starts to fade.
                                    hideBubble();

                                } else {

                                    //Change the bubble position
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                                        //Save the bubble position
                                        settings.setBttPositionLandscapeX(context, bubbleParams.x);
                                        // A drag saves the snapped offset for the current
                                        // orientation, which becomes the reference for the next
                                        // tap test.
                                        settings.setBttPositionLandscapeY(context, bubbleParams.y);
                                    } else {

                                        //Save the bubble position
                                        settings.setBttPositionPortraitX(context, bubbleParams.x);
                                        settings.setBttPositionPortraitY(context, bubbleParams.y);
                                    }
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttassistive_imgbtt", "onTouch", ex.getMessage());
                    }
                    // Returning false leaves every event unconsumed, so the button's own touch
                    // handling still runs after this listener.
                    return false;
                }
            });

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttassistive", ex.getMessage());
        }
    }

    /**
     * Adds the bubble window when it is neither shown nor hiding. During a running hide it waits
     * 175 ms before adding; that runnable is posted after the hide's with the same delay on the
     * same main looper, so it runs after the hide has removed the window. When already shown it
     * does nothing.
     */
    private void showBubble() {

        try {

            if (!bubbleShown && !bubbleHiding) {

                // The flag is set before the window is added, so a second call made before this
                // one finishes sees the bubble as shown.
                bubbleShown=true;

                //Inizialize the bubble object
                if (bubbleWindowManager==null) {

                    initBubble();
                }
                bubbleButton.startAnimation(fadeInAnimation);
                bubbleWindowManager.addView(bubbleView, bubbleParams);
            } else if (!bubbleShown && bubbleHiding) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            bubbleShown=true;

                            //Inizialize the bubble object
                            if (bubbleWindowManager==null) {

                                initBubble();
                            }
                            bubbleButton.startAnimation(fadeInAnimation);
                            bubbleWindowManager.addView(bubbleView, bubbleParams);

                        } catch (Exception ex) {

                            //Ignore error
                        }
                    }
                }, 175L);
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "show_bttassistive", ex.getMessage());
        }
    }

    /**
     * Starts the fade-out and schedules removal 175 ms later: bubbleShown goes false at once and
     * bubbleHiding stays true until the runnable has removed the window. Calls while hidden or
     * already hiding do nothing.
     */
    private void hideBubble() {

        try {

            if (bubbleShown && !bubbleHiding) {

                bubbleShown=false;

                //Inizialize the bubble object
                if (bubbleWindowManager==null) {

                    initBubble();
                }
                bubbleButton.startAnimation(fadeOutAnimation);
                // bubbleHiding is set only after the animation starts; until the runnable clears
                // it, showBubble defers instead of adding a second copy of the view.
                bubbleHiding=true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            bubbleShown=false;
                            bubbleHiding=false;
                            bubbleWindowManager.removeView(bubbleView);

                        } catch (Exception ex) {

                            //Ignore error
                        }
                    }
                }, 175L);
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "hide_bttassistive", ex.getMessage());
        }
    }

    /**
     * Removes the bubble window at once when it is on screen, also when it is mid-hide: its
     * pending hide runnable then finds the fields cleared, or the view not added, and its error is
     * ignored. Callers catch a failing removal.
     */
    private void removeBubble() {

        // bubbleHiding is left as it is here; the pending hide runnable resets it when it runs.
        if (bubbleWindowManager!=null && (bubbleShown || bubbleHiding)) {

            bubbleShown=false;
            bubbleWindowManager.removeView(bubbleView);
        }
    }

    /**
     * Builds the full-screen menu window and applies the alignment, size, colour and opacity
     * settings. The button icons are fully rebuilt with the allIcons value true.
     */
    private void initMenu() {

        try {

            //Inizialize the menu objects
            menuParams=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            // Full screen and not focusable: while shown the menu takes the touches, but key
            // events still go to the app beneath.
            menuWindowManager=(WindowManager) getSystemService(WINDOW_SERVICE);
            menuInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            menuView=menuInflater.inflate(R.layout.mnassistive_lytsrvmain, null);
            menuOutside=(RelativeLayout) menuView.findViewById(R.id.rtloutmnassistive_lytsrvmain);
            menuInner=(RelativeLayout) menuView.findViewById(R.id.rtlinmnassistive_lytsrvmain);
            actionButton1=(Button) menuView.findViewById(R.id.bttactionapp1_lytsrvmain);
            actionButton2=(Button) menuView.findViewById(R.id.bttactionapp2_lytsrvmain);
            actionButton3=(Button) menuView.findViewById(R.id.bttactionapp3_lytsrvmain);
            actionButton4=(Button) menuView.findViewById(R.id.bttactionapp4_lytsrvmain);
            actionButton5=(Button) menuView.findViewById(R.id.bttactionapp5_lytsrvmain);
            actionButton6=(Button) menuView.findViewById(R.id.bttactionapp6_lytsrvmain);
            actionButton7=(Button) menuView.findViewById(R.id.bttactionapp7_lytsrvmain);
            actionButton8=(Button) menuView.findViewById(R.id.bttactionapp8_lytsrvmain);
            actionButton9=(Button) menuView.findViewById(R.id.bttactionapp9_lytsrvmain);

            //Align the menu section
            RelativeLayout.LayoutParams paramsAlign=(RelativeLayout.LayoutParams) menuInner.getLayoutParams();
            // Vertical alignment: 0 centre, 1 top, 2 bottom, any other value centre. The rules are
            // added to the inner panel's existing layout params.
            switch (settings.getMnAlignVertical(context)) {
                case 0:
                    //Align vertical center
                    paramsAlign.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case 1:
                    //Align vertical top
                    paramsAlign.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case 2:
                    //Align vertical bottom
                    paramsAlign.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                default:
                    //Align vertical center
                    paramsAlign.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
            }
            // Horizontal alignment uses the same numbering: 0 centre, 1 left, 2 right, anything
            // else centre.
            switch (settings.getMnAlignHorizontal(context)) {
                case 0:
                    //Align horizontal center
                    paramsAlign.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case 1:
                    //Align horizontal left
                    paramsAlign.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 2:
                    //Align horizontal right
                    paramsAlign.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                default:
                    //Align horizontal center
                    paramsAlign.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
            }

            //Inizialize the menuassitive controls
            int intMenuSize=settings.getMnSize(context);
            // getLayoutParams returns the same object the alignment rules were added to, so
            // setting the size here keeps those rules when it is applied.
            ViewGroup.LayoutParams paramsMenu=menuInner.getLayoutParams();
            // The panel is a square of the stored menu size in pixels; a size of 400 gives 400 by
            // 400.
            paramsMenu.height=intMenuSize;
            paramsMenu.width=intMenuSize;
            menuInner.setLayoutParams(paramsMenu);
            GradientDrawable strokeInner=new GradientDrawable();
            strokeInner.setColor(Color.parseColor(settings.getMnBackgroundColor(context)));
            strokeInner.setShape(GradientDrawable.RECTANGLE);
            strokeInner.setCornerRadius(20);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                menuInner.setBackground(strokeInner);
            } else {

                menuInner.setBackgroundDrawable(strokeInner);
            }
            // The opacity applies to the whole panel, buttons included, because alpha on a view
            // also affects its children.
            menuInner.setAlpha(settings.getMnOpacity(context));

            //Inizialize the action button controls
            int intMenuButtonSize=getMenuIconSize();
            // All nine buttons get the same square size, a quarter of the menu size rounded to a
            // multiple of 5 by getMenuIconSize, and one parsed icon colour.
            int intMenuIconColor=Color.parseColor(settings.getMnIconsColor(context));
            ViewGroup.LayoutParams paramsButtonMenu1=actionButton1.getLayoutParams();
            paramsButtonMenu1.height=intMenuButtonSize;
            paramsButtonMenu1.width=intMenuButtonSize;
            actionButton1.setLayoutParams(paramsButtonMenu1);
            // true rebuilds the icon whatever the action, because the buttons come fresh from the
            // inflater with no icon yet.
            updateActionButton1(intMenuIconColor, true);
            ViewGroup.LayoutParams paramsButtonMenu2=actionButton2.getLayoutParams();
            paramsButtonMenu2.height=intMenuButtonSize;
            paramsButtonMenu2.width=intMenuButtonSize;
            actionButton2.setLayoutParams(paramsButtonMenu2);
            updateActionButton2(intMenuIconColor, true);
            ViewGroup.LayoutParams paramsButtonMenu3=actionButton3.getLayoutParams();
            paramsButtonMenu3.height=intMenuButtonSize;
            paramsButtonMenu3.width=intMenuButtonSize;
            actionButton3.setLayoutParams(paramsButtonMenu3);
            updateActionButton3(intMenuIconColor, true);
            ViewGroup.LayoutParams paramsButtonMenu4=actionButton4.getLayoutParams();
            paramsButtonMenu4.height=intMenuButtonSize;
            paramsButtonMenu4.width=intMenuButtonSize;
            actionButton4.setLayoutParams(paramsButtonMenu4);
            updateActionButton4(intMenuIconColor, true);
            ViewGroup.LayoutParams paramsButtonMenu5=actionButton5.getLayoutParams();
            paramsButtonMenu5.height=intMenuButtonSize;
            paramsButtonMenu5.width=intMenuButtonSize;
            actionButton5.setLayoutParams(paramsButtonMenu5);
            updateActionButton5(intMenuIconColor, true);
            ViewGroup.LayoutParams paramsButtonMenu6=actionButton6.getLayoutParams();
            paramsButtonMenu6.height=intMenuButtonSize;
            paramsButtonMenu6.width=intMenuButtonSize;
            actionButton6.setLayoutParams(paramsButtonMenu6);
            updateActionButton6(intMenuIconColor, true);
            ViewGroup.LayoutParams paramsButtonMenu7=actionButton7.getLayoutParams();
            paramsButtonMenu7.height=intMenuButtonSize;
            paramsButtonMenu7.width=intMenuButtonSize;
            actionButton7.setLayoutParams(paramsButtonMenu7);
            updateActionButton7(intMenuIconColor, true);
            ViewGroup.LayoutParams paramsButtonMenu8=actionButton8.getLayoutParams();
            paramsButtonMenu8.height=intMenuButtonSize;
            paramsButtonMenu8.width=intMenuButtonSize;
            actionButton8.setLayoutParams(paramsButtonMenu8);
            updateActionButton8(intMenuIconColor, true);
            ViewGroup.LayoutParams paramsButtonMenu9=actionButton9.getLayoutParams();
            paramsButtonMenu9.height=intMenuButtonSize;
            paramsButtonMenu9.width=intMenuButtonSize;
            actionButton9.setLayoutParams(paramsButtonMenu9);
            updateActionButton9(intMenuIconColor, true);

            //Inizialize the menuassitive clicker
            menuOutside.setOnClickListener(new View.OnClickListener() {
                // A click on the area outside the inner panel closes the menu and brings the
                // bubble back; clicks on the buttons are handled by their own listeners.
                @Override
                public void onClick(View view) {
                    try {

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "lytaction_rtlout", "onClick", ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_lytaction", ex.getMessage());
        }
    }

    /**
     * Sets button 1's background. For an app shortcut it uses the app's launcher icon; otherwise
     * it uses the tinted icon of the chosen action. When allIcons is false, only the actions whose
     * icon shows a live state are refreshed.
     */
    private void updateActionButton1(int intColorIcon, boolean allIcons) {

        // The app-icon branch runs on every call, whatever allIcons is; a package that cannot be
        // found clears the background, leaving the button blank.
        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp1(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp1(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton1.setBackground(icon);
                    } else {

                        actionButton1.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton1.setBackground(null);
                    } else {

                        actionButton1.setBackgroundDrawable(null);
                    }
                }
            } else {

                // Action icons are decoded at full resolution and tinted with the menu icon colour
                // through SRC_ATOP before becoming the button background.
                int intSelectedAction=settings.getBttAction1(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton1.setBackground(iconDrawable);
                    } else {

                        actionButton1.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    // These are the actions whose icon from getActionIcon depends on live state:
                    // Wi-Fi, Bluetooth, sync, rotation, ringer, brightness, flashlight and
                    // brightness mode. The other icons never change, so a partial refresh skips
                    // them.
                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton1.setBackground(iconDrawable);
                        } else {

                            actionButton1.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp1", ex.getMessage());
        }
    }

    /**
     * Opens the app with package stringPackageName, or its system details screen when longAction
     * is true. The menu sound and vibration run first, the same way as in executeAction.
     */
    private void launchApp(String stringPackageName, boolean longAction) {

        try {

            //Initialize the open and close events
            if (settings.getMnSound(context)==1) {

                if (closeSound.isPlaying()) {

                    closeSound.pause();
                    closeSound.seekTo(0);
                }
                closeSound.start();
            }
            if (settings.getMnVibrate(context)==1) {

                vibrator.vibrate(100L);
            }

            Intent mainApp=null;
            try {

                // getLaunchIntentForPackage returns null for a package that is not installed or
                // has no launcher activity; either way the app error toast below is shown.
                mainApp=getPackageManager().getLaunchIntentForPackage(stringPackageName);
            } catch (Exception ex) {

                //Ignore error, when the is app is removed
            }
            if (mainApp!=null) {

                // The long press needs a launch intent too: an app without one gets the toast
                // instead of its details screen.
                if (longAction) {

                    //Show the app details
                    Intent intentActivity=new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI selects this app's entry on the application details
                    // settings screen.
                    intentActivity.setData(Uri.parse("package:" + stringPackageName));
                    intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentActivity);
                } else {

                    //Execute the app
                    mainApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainApp);
                }
            } else {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_errorapp_srvmain), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "execute_app", ex.getMessage());
        }
    }

    private void setActionClickListeners() {

        // Wires all nine buttons with one pattern: the slot's app-or-action setting is read at
        // click time, so a changed setting takes effect without rebuilding the listeners. A click
        // runs the short variant, a long click the long one, and both then close the menu and
        // bring the bubble back.
        try {

            //Inizialize the menuassitive clickers
            actionButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // 1 means slot 1 holds an app package for launchApp; any other value means
                        // it holds an action number for executeAction.
                        if (settings.getBttActionApp1(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp1(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction1(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        // hideMenu fades the menu out, and showBubble adds the bubble back at
                        // once, or after 175 ms when its own hide is still running.
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp1", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Same flow as button 1, reading the slot 2 settings.
            actionButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (settings.getBttActionApp2(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp2(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction2(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp2", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Same flow for button 3 with the slot 3 settings.
            actionButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (settings.getBttActionApp3(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp3(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction3(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp3", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Same flow for button 4 with the slot 4 settings.
            actionButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (settings.getBttActionApp4(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp4(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction4(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp4", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Same flow for button 5 with the slot 5 settings.
            actionButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (settings.getBttActionApp5(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp5(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction5(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp5", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Same flow for button 6 with the slot 6 settings.
            actionButton6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (settings.getBttActionApp6(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp6(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction6(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp6", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Same flow for button 7 with the slot 7 settings.
            actionButton7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (settings.getBttActionApp7(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp7(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction7(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp7", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Same flow for button 8 with the slot 8 settings.
            actionButton8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (settings.getBttActionApp8(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp8(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction8(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp8", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Same flow for button 9 with the slot 9 settings.
            actionButton9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (settings.getBttActionApp9(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp9(context);
                            launchApp(selectedPackageName, false);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction9(context);
                            executeAction(selectedAction, false);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp9", "setOnClickListener", ex.getMessage());
                    }
                }
            });
            // Long clicks return true, which consumes the event so the plain click listener does
            // not also fire when the finger is lifted.
            actionButton1.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp1(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp1(context);
                            // longAction true makes launchApp open the app's details screen
                            // instead of starting the app.
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction1(context);
                            // The long variant differs per action, for example action 7 opens
                            // Wi-Fi settings instead of toggling; actions without a long variant
                            // run their usual behaviour.
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp1", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });
            // Long-click flow for button 2, identical to button 1's apart from the slot 2
            // settings.
            actionButton2.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp2(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp2(context);
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction2(context);
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp2", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });
            // Long-click flow for button 3 with the slot 3 settings.
            actionButton3.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp3(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp3(context);
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction3(context);
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp3", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });
            // Long-click flow for button 4 with the slot 4 settings.
            actionButton4.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp4(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp4(context);
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction4(context);
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp4", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });
            // Long-click flow for button 5 with the slot 5 settings.
            actionButton5.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp5(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp5(context);
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction5(context);
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp5", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });
            // Long-click flow for button 6 with the slot 6 settings.
            actionButton6.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp6(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp6(context);
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction6(context);
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp6", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });
            // Long-click flow for button 7 with the slot 7 settings.
            actionButton7.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp7(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp7(context);
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction7(context);
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp7", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });
            // Long-click flow for button 8 with the slot 8 settings.
            actionButton8.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp8(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp8(context);
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction8(context);
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp8", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });
            // Long-click flow for button 9 with the slot 9 settings.
            actionButton9.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {

                        if (settings.getBttActionApp9(context)==1) {

                            //Open the selected app
                            String selectedPackageName=settings.getBttApp9(context);
                            launchApp(selectedPackageName, true);
                        } else {

                            //Execute the selected action
                            int selectedAction=settings.getBttAction9(context);
                            executeAction(selectedAction, true);
                        }

                        //Hide mnassistive and show bttassistive
                        hideMenu();
                        showBubble();

                    } catch (Exception ex) {

                        logger.showError(context, "ER", "bttactionapp9", "setOnLongClickListener", ex.getMessage());
                    }
                    return true;
                }
            });

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_lytaction", ex.getMessage());
        }
    }

    /**
     * Maps an action number to its drawable id, or 0 for action 0 and unknown numbers. For the
     * toggles the icon is chosen from the current system state and shows the state the next tap
     * leads to, so Wi-Fi on gives the Wi-Fi-off icon; an exception is logged and returns the value
     * set so far.
     */
    private int getActionIcon(int intAction) {

        int intIconAction=0;
        try {

            switch (intAction) {
                case 0:
                    intIconAction=0;
                    break;
                case 1:
                    intIconAction=R.drawable.icn_action_screenoff;
                    break;
                case 2:
                    intIconAction=R.drawable.icn_action_homebutton;
                    break;
                case 3:
                    intIconAction=R.drawable.icn_action_recentapps;
                    break;
                case 4:
                    intIconAction=R.drawable.icn_action_expandnotification;
                    break;
                case 5:
                    intIconAction=R.drawable.icn_action_search;
                    break;
                case 6:
                    intIconAction=R.drawable.icn_action_audio;
                    break;
                case 7:
                    // With no WifiManager the Wi-Fi-on icon is shown, the same as when Wi-Fi is
                    // off.
                    WifiManager wifiManager=(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager!=null) {

                        if (wifiManager.isWifiEnabled()) {

                            intIconAction=R.drawable.icn_action_wifioff;
                        } else {

                            intIconAction=R.drawable.icn_action_wifion;
                        }
                    } else {

                        intIconAction=R.drawable.icn_action_wifion;
                    }
                    break;
                case 8:
                    // Same rule for Bluetooth: no adapter gives the Bluetooth-on icon.
                    BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter!=null) {

                        if (bluetoothAdapter.isEnabled()) {

                            intIconAction=R.drawable.icn_action_bluetoothoff;
                        } else {

                            intIconAction=R.drawable.icn_action_bluetoothon;
                        }
                    } else {

                        intIconAction=R.drawable.icn_action_bluetoothon;
                    }
                    break;
                case 9:
                    // Auto-sync on gives the sync-off icon and off gives sync-on, matching the
                    // toggle in executeAction case 9.
                    if (ContentResolver.getMasterSyncAutomatically()) {

                        intIconAction=R.drawable.icn_action_syncoff;
                    } else {

                        intIconAction=R.drawable.icn_action_syncon;
                    }
                    break;
                case 10:
                    // A missing rotation setting reads as 0 and gives the rotation-on icon, the
                    // state a tap would switch to.
                    if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0)==1) {

                        intIconAction=R.drawable.icn_action_rotationoff;
                    } else {

                        intIconAction=R.drawable.icn_action_rotationon;
                    }
                    break;
                case 11:
                    //The icon shows the mode the next tap switches to
                    AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager!=null) {

                        // The branches mirror the ringer cycle in executeAction: from API 24 only
                        // normal leads to silent and anything else to normal; below API 24 silent
                        // leads to vibrate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL) {

                                intIconAction=R.drawable.icn_action_audiosilent;
                            } else if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT) {

                                intIconAction=R.drawable.icn_action_audionormal;
                            } else if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE) {

                                intIconAction=R.drawable.icn_action_audionormal;
                            } else {

                                intIconAction=R.drawable.icn_action_audionormal;
                            }
                        } else {

                            if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL) {

                                intIconAction=R.drawable.icn_action_audiosilent;
                            } else if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT) {

                                intIconAction=R.drawable.icn_action_audiovibrate;
                            } else if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE) {

                                intIconAction=R.drawable.icn_action_audionormal;
                            } else {

                                intIconAction=R.drawable.icn_action_audionormal;
                            }
                        }
                    } else {

                        intIconAction=R.drawable.icn_action_audionormal;
                    }
                    break;
                case 12:
                    intIconAction=R.drawable.icn_action_backbutton;
                    break;
                case 13:
                    intIconAction=R.drawable.icn_action_settings;
                    break;
                case 14:
                    intIconAction=R.drawable.icn_action_power;
                    break;
                case 15:
                    intIconAction=R.drawable.icn_action_splitscreen;
                    break;
                case 16:
                    //Brightness
                    int curBrightnessValue=android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
                    // Thresholds on the 0 to 255 brightness setting: exactly 255 gives the low
                    // icon, 128 to 254 high, 10 to 127 medium, and below 10 low, including the -1
                    // returned when the setting is missing. So 200 gives high and 50 medium.
                    if (curBrightnessValue==255) {

                        intIconAction=R.drawable.icn_action_brightnesslow;
                    } else if (curBrightnessValue>=128) {

                        intIconAction=R.drawable.icn_action_brightnesshigh;
                    } else if (curBrightnessValue>=10) {

                        intIconAction=R.drawable.icn_action_brightnessmedium;
                    } else if (curBrightnessValue<10) {

                        intIconAction=R.drawable.icn_action_brightnesslow;
                    }

                    break;
                case 17:
                    //Flashlight
                    if (flashOn) {

                        // flashOn is this service's own state, not a reading of the hardware, so a
                        // torch switched on by another app still shows the flash-on icon.
                        intIconAction=R.drawable.icn_action_flashoff;
                    } else {

                        intIconAction=R.drawable.icn_action_flashon;
                    }

                    break;
                // getInt without a default throws SettingNotFoundException when the brightness
                // mode setting is missing; the catch logs it and the method returns 0.
                case 18:
                    //Brightness Mode
                    if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {

                        intIconAction=R.drawable.icn_action_brightnessmanual;
                    } else {

                        intIconAction=R.drawable.icn_action_brightnessauto;
                    }

                    break;
                case 19:
                    //Screenshot
                    intIconAction=R.drawable.icn_action_screenshot;

                    break;
                case 20:
                    intIconAction=R.drawable.icn_action_gps;
                    break;
                case 21:
                    intIconAction=R.drawable.icn_action_nfc;
                    break;
                default:
                    intIconAction=0;
                    break;
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "get_bttresources", ex.getMessage());
        }
        return intIconAction;
    }

    /**
     * Returns a quarter of the menu size rounded to the nearest multiple of 5, or 0 if reading the
     * setting fails.
     */
    private int getMenuIconSize() {

        int iconSize=0;
        try {

            // Integer division first, then rounding: size 430 gives 430 / 4 = 107, 107 / 5.0 =
            // 21.4, rounded to 21, times 5 = 105; size 400 gives exactly 100.
            iconSize=(int) (Math.round(((settings.getMnSize(context) / 4) / 5.0)) * 5L);

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_mnassistiveiconssize", ex.getMessage());
        }
        return iconSize;
    }

    /**
     * Same as updateActionButton1 for button 2, reading getBttActionApp2, getBttApp2 and
     * getBttAction2.
     */
    private void updateActionButton2(int intColorIcon, boolean allIcons) {

        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp2(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp2(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton2.setBackground(icon);
                    } else {

                        actionButton2.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton2.setBackground(null);
                    } else {

                        actionButton2.setBackgroundDrawable(null);
                    }
                }
            } else {

                int intSelectedAction=settings.getBttAction2(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton2.setBackground(iconDrawable);
                    } else {

                        actionButton2.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton2.setBackground(iconDrawable);
                        } else {

                            actionButton2.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp2", ex.getMessage());
        }
    }

    /**
     * Same as updateActionButton1 for button 3 and the slot 3 settings.
     */
    private void updateActionButton3(int intColorIcon, boolean allIcons) {

        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp3(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp3(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton3.setBackground(icon);
                    } else {

                        actionButton3.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton3.setBackground(null);
                    } else {

                        actionButton3.setBackgroundDrawable(null);
                    }
                }
            } else {

                int intSelectedAction=settings.getBttAction3(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton3.setBackground(iconDrawable);
                    } else {

                        actionButton3.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton3.setBackground(iconDrawable);
                        } else {

                            actionButton3.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp3", ex.getMessage());
        }
    }

    /**
     * Same as updateActionButton1 for button 4 and the slot 4 settings.
     */
    private void updateActionButton4(int intColorIcon, boolean allIcons) {

        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp4(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp4(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton4.setBackground(icon);
                    } else {

                        actionButton4.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton4.setBackground(null);
                    } else {

                        actionButton4.setBackgroundDrawable(null);
                    }
                }
            } else {

                int intSelectedAction=settings.getBttAction4(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton4.setBackground(iconDrawable);
                    } else {

                        actionButton4.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton4.setBackground(iconDrawable);
                        } else {

                            actionButton4.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp4", ex.getMessage());
        }
    }

    /**
     * Same as updateActionButton1 for button 6 and the slot 6 settings.
     */
    private void updateActionButton6(int intColorIcon, boolean allIcons) {

        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp6(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp6(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton6.setBackground(icon);
                    } else {

                        actionButton6.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton6.setBackground(null);
                    } else {

                        actionButton6.setBackgroundDrawable(null);
                    }
                }
            } else {

                int intSelectedAction=settings.getBttAction6(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton6.setBackground(iconDrawable);
                    } else {

                        actionButton6.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton6.setBackground(iconDrawable);
                        } else {

                            actionButton6.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp6", ex.getMessage());
        }
    }

    /**
     * Same as updateActionButton1 for button 7 and the slot 7 settings.
     */
    private void updateActionButton7(int intColorIcon, boolean allIcons) {

        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp7(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp7(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton7.setBackground(icon);
                    } else {

                        actionButton7.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton7.setBackground(null);
                    } else {

                        actionButton7.setBackgroundDrawable(null);
                    }
                }
            } else {

                int intSelectedAction=settings.getBttAction7(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton7.setBackground(iconDrawable);
                    } else {

                        actionButton7.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton7.setBackground(iconDrawable);
                        } else {

                            actionButton7.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp7", ex.getMessage());
        }
    }

    /**
     * Same as updateActionButton1 for button 8 and the slot 8 settings.
     */
    private void updateActionButton8(int intColorIcon, boolean allIcons) {

        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp8(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp8(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton8.setBackground(icon);
                    } else {

                        actionButton8.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton8.setBackground(null);
                    } else {

                        actionButton8.setBackgroundDrawable(null);
                    }
                }
            } else {

                int intSelectedAction=settings.getBttAction8(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton8.setBackground(iconDrawable);
                    } else {

                        actionButton8.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton8.setBackground(iconDrawable);
                        } else {

                            actionButton8.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp8", ex.getMessage());
        }
    }

    /**
     * Same as updateActionButton1 for button 9 and the slot 9 settings.
     */
    private void updateActionButton9(int intColorIcon, boolean allIcons) {

        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp9(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp9(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton9.setBackground(icon);
                    } else {

                        actionButton9.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton9.setBackground(null);
                    } else {

                        actionButton9.setBackgroundDrawable(null);
                    }
                }
            } else {

                int intSelectedAction=settings.getBttAction9(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton9.setBackground(iconDrawable);
                    } else {

                        actionButton9.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton9.setBackground(iconDrawable);
                        } else {

                            actionButton9.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp9", ex.getMessage());
        }
    }

    /**
     * Same as updateActionButton1 for button 5 and the slot 5 settings; it sits after button 9 in
     * the class but is called in order from initMenu and showMenu.
     */
    private void updateActionButton5(int intColorIcon, boolean allIcons) {

        try {

            //Inizialize the button style
            Bitmap iconBitmap=null;
            BitmapFactory.Options optionsInSample=new BitmapFactory.Options();
            optionsInSample.inSampleSize=1;
            if (settings.getBttActionApp5(context)==1) {

                try {

                    //Get the app icon
                    Drawable icon=getPackageManager().getApplicationIcon(settings.getBttApp5(context));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton5.setBackground(icon);
                    } else {

                        actionButton5.setBackgroundDrawable(icon);
                    }

                } catch (Exception ex2) {

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton5.setBackground(null);
                    } else {

                        actionButton5.setBackgroundDrawable(null);
                    }
                }
            } else {

                int intSelectedAction=settings.getBttAction5(context);
                if (allIcons) {

                    //Get the icon
                    iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                    BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                    iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                        actionButton5.setBackground(iconDrawable);
                    } else {

                        actionButton5.setBackgroundDrawable(iconDrawable);
                    }

                } else {

                    if (intSelectedAction==7 || intSelectedAction==8 ||
                            intSelectedAction==9 || intSelectedAction==10 ||
                            intSelectedAction==11 || intSelectedAction==16
                            || intSelectedAction==17 || intSelectedAction==18) {

                        //Get the icon
                        iconBitmap=BitmapFactory.decodeResource(getResources(), getActionIcon(intSelectedAction), optionsInSample);
                        BitmapDrawable iconDrawable=new BitmapDrawable(getResources(), iconBitmap);
                        iconDrawable.setColorFilter(intColorIcon, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {

                            actionButton5.setBackground(iconDrawable);
                        } else {

                            actionButton5.setBackgroundDrawable(iconDrawable);
                        }
                    }
                }
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "inizialize_bttactionapp5", ex.getMessage());
        }
    }

    /**
     * Adds the menu window after refreshing only the state-dependent icons (allIcons false), so a
     * toggle's icon reflects changes made since the menu was built. A show during a running hide
     * is deferred by 175 ms, the same way as in showBubble; calls while shown do nothing.
     */
    private void showMenu() {

        try {

            if (!menuShown && !menuHiding) {

                menuShown=true;

                //Inizialize the menu object
                if (menuWindowManager==null) {

                    // initMenu builds every icon in full, after which the partial refresh below
                    // repeats the live ones.
                    initMenu();
                }
                int intMenuIconColor=Color.parseColor(settings.getMnIconsColor(context));
                updateActionButton1(intMenuIconColor, false);
                updateActionButton2(intMenuIconColor, false);
                updateActionButton3(intMenuIconColor, false);
                updateActionButton4(intMenuIconColor, false);
                updateActionButton5(intMenuIconColor, false);
                updateActionButton6(intMenuIconColor, false);
                updateActionButton7(intMenuIconColor, false);
                updateActionButton8(intMenuIconColor, false);
                updateActionButton9(intMenuIconColor, false);
                menuInner.startAnimation(fadeInAnimation);
                // The window is added after the icons are set and the fade-in started, so it
                // appears already up to date.
                menuWindowManager.addView(menuView, menuParams);
            } else if (!menuShown && menuHiding) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // Runs after the pending hide runnable, posted earlier with the same
                            // delay, has cleared menuHiding and removed the window.
                            menuShown=true;

                            //Inizialize the menu object
                            if (menuWindowManager==null) {

                                initMenu();
                            }
                            int intMenuIconColor=Color.parseColor(settings.getMnIconsColor(context));
                            updateActionButton1(intMenuIconColor, false);
                            updateActionButton2(intMenuIconColor, false);
                            updateActionButton3(intMenuIconColor, false);
                            updateActionButton4(intMenuIconColor, false);
                            updateActionButton5(intMenuIconColor, false);
                            updateActionButton6(intMenuIconColor, false);
                            updateActionButton7(intMenuIconColor, false);
                            updateActionButton8(intMenuIconColor, false);
                            updateActionButton9(intMenuIconColor, false);
                            menuInner.startAnimation(fadeInAnimation);
                            menuWindowManager.addView(menuView, menuParams);

                        } catch (Exception ex) {

                            //Ignore error
                        }
                    }
                }, 175L);
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "show_mnassistive", ex.getMessage());
        }
    }

    /**
     * Starts the fade-out on the inner panel and removes the window 175 ms later: menuShown goes
     * false at once and menuHiding stays true until then. Calls while hidden or already hiding do
     * nothing.
     */
    private void hideMenu() {

        try {

            if (menuShown && !menuHiding) {

                menuShown=false;

                //Inizialize the menu object
                if (menuWindowManager==null) {

                    initMenu();
                }
                menuInner.startAnimation(fadeOutAnimation);
                menuHiding=true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            menuShown=false;
                            menuHiding=false;
                            // removeView throws when removeMenu already took the window away
                            // during the delay; the catch ignores that.
                            menuWindowManager.removeView(menuView);

                        } catch (Exception ex) {

                            //Ignore error
                        }
                    }
                }, 175L);
            }

        } catch (Exception ex) {

            logger.showError(context, "ER", "SrvMain", "hide_mnassistive", ex.getMessage());
        }
    }

    /**
     * Removes the menu window at once when it is on screen, under the same rule as removeBubble.
     */
    private void removeMenu() {

        // menuHiding is left for the pending hide runnable to reset.
        if (menuWindowManager!=null && (menuShown || menuHiding)) {

            menuShown=false;
            menuWindowManager.removeView(menuView);
        }
    }// </editor-fold>
}
