/*
 * Shows a screen where the user can grant or revoke the overlay permission and device
 * administrator status, then uninstall the app, with a navigation drawer of links and a banner ad.
 * onCreate binds the views in initViews, then runs initDrawer and initListeners, which rely on
 * those fields. The two switches never flip on their own touch. Their listeners open system
 * screens, and the checked state is reread from the system in onActivityResult (request codes 101
 * and 103), onStart and onResume. The uninstall button opens the system uninstall screen only
 * while device administrator status is inactive; otherwise it shows a toast instead.
 */
package com.solvitix.tassistive;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActUninstall extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

    /* Variables */
    Context baseContext;
    /**
     * Shared error reporter. It is created in initViews, and every catch block in this class
     * passes it a tag naming the step that failed.
     */
    ErrorNotifier logger;
    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    AdView adView;
    SwitchCompat overlaySwitch;
    SwitchCompat adminSwitch;
    Button uninstallButton;

    /**
     * The system policy service and the component naming ClsAdmin as this app's admin receiver.
     * The admin switch, updateAdminSwitch and the uninstall button all query or change admin
     * status through this pair.
     */
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;

    /**
     * Walks the system's list of running services and compares each class name with the requested
     * class. Integer.MAX_VALUE as the limit means no entry is cut off. It returns false when
     * nothing matches or when the lookup throws.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager)
                    getSystemService(Context.ACTIVITY_SERVICE);
            for (
                  ActivityManager.RunningServiceInfo service :
                  manager.getRunningServices(Integer.MAX_VALUE)
                ) {
                /* Return if matching */
                if (serviceClass.getName().equals(
                    service.service.getClassName()
                ) ) { return true; }
            }
        } catch (Exception exception) {
            logger.showError(baseContext, "ER", "ActUninstall",
                "check_service", exception.getMessage()
            );
        }
        return false;
    }

    /**
     * Must run after setContentView and before initDrawer and initListeners, because both read the
     * fields assigned here.
     */
    private void initViews() {
        try {
            /* Initialize variables */
            baseContext = getBaseContext();
            logger = new ErrorNotifier();
            toolbar = (Toolbar) findViewById(R.id.tlbr_lytactuninstall);

            drawerLayout = (DrawerLayout) findViewById(
                R.id.drwlyt_lytactuninstall
            );
            navigationView = (NavigationView) findViewById(
                R.id.nvgdrw_lytactuninstall
            );
            adView = (AdView) findViewById(R.id.adview_lytactuninstall);

            overlaySwitch = (SwitchCompat) findViewById(
                R.id.swtchpermissionoverlay_lytactuninstall
            );
            adminSwitch = (SwitchCompat) findViewById(
                R.id.swtchpermissionadmin_lytactuninstall
            );
            uninstallButton = (Button) findViewById(
                R.id.bttuninstall_lytactuninstall
            );

            devicePolicyManager = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE
            );
            // The admin component is built from this activity's package and ClsAdmin, so every
            // admin check and request refers to the same receiver.
            adminComponent = new ComponentName(
                this, ClsAdmin.class
            );
        } catch (Exception exception) {
            logger.showError(baseContext, "ER", "ActUninstall",
                 "inizialize_var", exception.getMessage()
            );
        }
    }

    /**
     * Sets up the toolbar and drawer toggle, shows the current permission states, then starts the
     * ad setup.
     */
    private void initDrawer() {
        try {
            /* Set toolbar */
            setSupportActionBar(toolbar);

            /* Customize animation */
            drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.str_nvgopen_lytmenu,
                R.string.str_nvgclose_lytmenu
            );
            // Registering the toggle as a drawer listener lets the hamburger icon animate as the
            // drawer slides.
            drawerLayout.addDrawerListener(drawerToggle);

            /* Add navigationbar icon */
            drawerToggle.syncState();

            /* Add listener */
            navigationView.setNavigationItemSelectedListener(this);

            /* Update values of views */
            updateOverlaySwitch();
            // Sets the switches to the real permission states before the user can touch them.
            updateAdminSwitch();

            /* Initialize ads */
            initAds();
        } catch (Exception exception) {
            logger.showError(baseContext, "ER", "ActUninstall",
                 "inizialize_layout", exception.getMessage()
            );
        }
    }

    private void initListeners() {
        try {
            // Only ACTION_UP opens the overlay settings screen. Returning true consumes every
            // touch event, so the switch is never toggled by the touch itself, and its state
            // changes only through updateOverlaySwitch. Below API 23 nothing happens here, and
            // updateOverlaySwitch hides the switch anyway.
            overlaySwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if( event.getAction() == MotionEvent.ACTION_UP ) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())
                                );
                                // Request code 101 is matched in onActivityResult, which refreshes
                                // this switch and restarts the services.
                                startActivityForResult(intent,101);
                            }
                        }
                    } catch (Exception exception) {
                        logger.showError(baseContext, "ER",
                             "swtchpermissionoverlay",
                             "onCheckedChanged", exception.getMessage()
                        );
                    }
                    /* Return */
                    return true;
                }
            });
            // Acts on the touch release depending on the current admin status rather than on the
            // switch's displayed state. Active admin is removed directly. Inactive admin is
            // requested through the system's add-admin screen with an explanation string.
            adminSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if( event.getAction() == MotionEvent.ACTION_UP ) {
                            if (devicePolicyManager.isAdminActive(adminComponent)) {
                                devicePolicyManager.removeActiveAdmin(adminComponent);
                                // Removal needs no system screen and returns no activity result,
                                // so the switch is unchecked here right away.
                                adminSwitch.setChecked(false);
                            } else {
                                Intent intent = new Intent(
                                    DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(
                                    DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                    adminComponent);
                                intent.putExtra(
                                    DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                    getBaseContext().getResources()
                                        .getString(R.string.str_permissionerror));
                                // Request code 103 brings the user back to onActivityResult, which
                                // rereads admin status whether the user accepted or declined.
                                startActivityForResult(intent, 103);
                            }
                        }
                    } catch (Exception exception) {
                        logger.showError(baseContext, "ER",
                             "swtchpermissionadmin",
                             "onCheckedChanged", exception.getMessage()
                        );
                    }
                    /* Return */
                    return true;
                }
            });
            uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The uninstall screen is opened only while this app is not an active
                        // device administrator; otherwise a toast shows instead, so the user must
                        // turn the admin switch off first.
                        if(!devicePolicyManager.isAdminActive(adminComponent)) {
                            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(),
                              getResources().getString(R.string
                                  .str_erroruninstall_lytactuninstall),
                              Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception exception) {
                        logger.showError(baseContext, "ER",
                             "bttuninstall",
                            "setOnClickListener", exception.getMessage()
                        );
                    }
                }
            });
        } catch (Exception exception) {
            logger.showError(baseContext, "ER", "ActUninstall",
                 "inizialize_click", exception.getMessage()
            );
        }
    }

    /**
     * canDrawOverlays and the overlay settings screen exist only from API 23 (M). On older
     * versions the switch is removed from the layout with GONE, and on newer ones it is checked
     * exactly when the permission is held.
     */
    private void updateOverlaySwitch() {
        try {
            /* Check version */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overlaySwitch.setVisibility(View.VISIBLE);
                if (Settings.canDrawOverlays(baseContext)) {
                    overlaySwitch.setChecked(true);
                } else {
                    overlaySwitch.setChecked(false);
                }
            } else {
                overlaySwitch.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            logger.showError(baseContext, "ER", "ActUninstall",
                 "inizialize_swtchpermissionoverlay", exception.getMessage()
            );
        }
    }
    /**
     * Mirrors isAdminActive onto the switch. It is called on start, on resume and after request
     * 103, so the switch follows changes made outside this screen as well.
     */
    private void updateAdminSwitch() {
        try {
            if(devicePolicyManager.isAdminActive(adminComponent)) {
                adminSwitch.setChecked(true);
            } else {
                adminSwitch.setChecked(false);
            }
        } catch (Exception exception) {
            logger.showError(baseContext, "ER", "ActUninstall",
                 "inizialize_swtchpermissionadmin", exception.getMessage()
            );
        }
    }

    /**
     * The banner's visibility follows the load result: shown on success, hidden on failure.
     */
    private void initAds() {
        try {
            /* Set listener */
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    /* Show view */
                    adView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    /* Hide view */
                    adView.setVisibility(View.GONE);
                }
            });

            /* Create the adRequest */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /* Initialize variables */
                    AdRequest adRequest =
                        new AdRequest.Builder().build();
                    /* Load */
                    adView.loadAd(adRequest);
                }
            }, 3000);
        } catch (Exception exception) {
            logger.showError(baseContext, "ER", "ActUninstall",
                 "inizialize_adbanner", exception.getMessage()
            );
        }
    }

    /**
     * Called after the overlay settings screen returns. SrvMain is stopped if it is running and
     * then always started, so it runs as a fresh instance. SrvAccessibility is only started when
     * it is not already running.
     */
    private void restartServices() {
        try {
            /* Initialize variables */
            Intent intent = new Intent(baseContext, SrvMain.class);
            /* Check */
            if(isServiceRunning(SrvMain.class)) {
                /* Stop service */
                stopService(intent);
            }
            /* Start service */
            startService(intent);

            /* Initialize variables */
            intent = new Intent(baseContext, SrvAccessibility.class);
            /* Check */
            if(!isServiceRunning(SrvAccessibility.class)) {
                /* Start service */
                startService(intent);
            }
        } catch (Exception exception) {
            logger.showError(baseContext, "ER", "ActUninstall",
                 "restart_service", exception.getMessage()
            );
        }
    }

    /* Overriders */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each menu branch has its own try, so a failing intent does not skip closing the drawer.
        // Some branches swallow the failure silently, while the email branch shows a toast.
        try {
            /* Get id */
            int id = menuItem.getItemId();
            if (id == R.id.mn_blacklist_lytactuninstall) {
                try {
                    Intent intent = new Intent(baseContext, ActBlacklist.class);
                    startActivity(intent);
                } catch (Exception exception) {
                }
            } else if (id == R.id.mn_web_lytactuninstall) {
                try {
                    Intent browseIntent = new Intent();
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.setData(
                        Uri.parse("http://appdeveloper.example/"));
                    startActivity(browseIntent);
                } catch (Exception exception) {
                }
            } else if (id == R.id.mn_email_lytactuninstall) {
                try {
                    Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"contact@appdeveloper.example"});
                    emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT, baseContext.getResources()
                        .getString(R.string.str_emailsubject_lytmenu));
                    // The share sheet is shown only when at least one app can handle the intent.
                    // Otherwise the bare intent is started, which throws when nothing handles it
                    // and leads to the error toast below.
                    Intent chooser = Intent.createChooser(
                        emailIntent, baseContext.getResources()
                            .getString(R.string.str_emailtitle_lytmenu));
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    } else {
                        startActivity(emailIntent);
                    }
                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.str_emailerror_lytmenu),
                        Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.mn_pro_lytactuninstall) {
                // Tries the store app's market scheme first. If no app handles it, startActivity
                // throws and the catch opens the same listing over https in a browser.
                try {
                    Intent browseIntent = new Intent();
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse(
                        "market://details?id=com.solvitix.tassistivepro"));
                    startActivity(browseIntent);
                } catch (Exception exception) {
                    Intent browseIntent = new Intent();
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.solvitix.tassistivepro"));
                    startActivity(browseIntent);
                }
            } else if (id == R.id.mn_rate_lytactuninstall) {
                try {
                    Intent browseIntent = new Intent();
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse(
                        "market://details?id=com.solvitix.tassistive"));
                    startActivity(browseIntent);
                } catch (Exception exception) {
                    Intent browseIntent = new Intent();
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.solvitix.tassistive"));
                    startActivity(browseIntent);
                }
            } else if (id == R.id.mn_share_lytactuninstall) {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                        baseContext.getResources()
                            .getString(R.string.str_sharemessage_lytmenu));
                    shareIntent.setType("text/plain");
                    // Same rule as the email branch: use the chooser when a handler exists,
                    // otherwise start the intent directly, with any failure ignored.
                    Intent chooser = Intent.createChooser(
                        shareIntent, baseContext.getResources()
                        .getString(R.string.str_sharetitle_lytmenu));
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    } else {
                        startActivity(shareIntent);
                    }
                } catch (Exception exception) { }
            } else if (id == R.id.mn_apps_lytactuninstall) {
                // Same market-then-https fallback as above, pointed at the developer's listing
                // page.
                try {
                    Intent browseIntent = new Intent();
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse("market://dev?id=1234567890123456789"));
                    startActivity(browseIntent);
                } catch (Exception exception) {
                    Intent browseIntent = new Intent();
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse(
                        "https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(browseIntent);
                }
            } else if (id == R.id.mn_privacy_lytactuninstall) {
                try {
                    Intent browseIntent = new Intent();
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse(
                "https://appdeveloper.example/privacy-policy/"));
                    startActivity(browseIntent);
                } catch (Exception exception) { }
            }

            /* Close drawer */
            drawerLayout.closeDrawer(Gravity.START);
        } catch (Exception exception) {
            logger.showError(baseContext, "ER",
                 "ActUninstall", "onNavigationItemSelected",
                 exception.getMessage()
            );
        }
        // Returning true marks the tapped item as the selected item in the drawer.
        return true;
    }

    /**
     * resultCode is not checked, because both branches reread the actual state from the system.
     * Request codes other than 101 and 103 are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {
        switch (requestCode) {
            case 101:
            try {
                    updateOverlaySwitch();
                    restartServices();
                } catch (Exception exception) {
                    logger.showError(baseContext, "ER",
                     "ActUninstall", "onActivityResult",
                     exception.getMessage()
                 );
                }
                break;
            case 103:
            try {
                updateAdminSwitch();
            } catch (Exception exception) {
                logger.showError(baseContext, "ER",
                  "ActUninstall", "onActivityResult",
                  exception.getMessage()
                );
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open drawer and only leaves the screen when the drawer is
            // already closed.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                /* Close the drawer */
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                /* Super click */
                super.onBackPressed();
            }
        } catch (Exception exception) {
            logger.showError(baseContext, "ER",
                 "ActUninstall", "onBackPressed",
                 exception.getMessage()
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Super start */
        super.onCreate(savedInstanceState);
        // Must come before initViews, since findViewById only finds views once this layout is set.
        setContentView(R.layout.lytactuninstall);

        /* Initialize process */
        try {
            // Order matters: the views and logger are bound first, the drawer and initial states
            // are set next, and the touch and click listeners are attached last.
            initViews();
            initDrawer();
            initListeners();
        } catch (Exception exception) {
            logger.showError(baseContext, "ER",
                 "ActUninstall", "onCreate",
                 exception.getMessage()
            );
        }
    }

    /**
     * The banner is paused before super.onPause, and it is resumed in onResume.
     */
    @Override
    public void onPause() {
        try {
            /* Pause the banner */
            adView.pause();
        } catch (Exception exception) {
            logger.showError(baseContext, "ER",
                 "ActUninstall", "onPause",
                 exception.getMessage()
            );
        }
        /* Super pause */
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            /* Destroy the banner */
            adView.destroy();
        } catch (Exception exception) {
            logger.showError(baseContext, "ER",
                 "ActUninstall", "onDestroy",
                 exception.getMessage()
            );
        }
        /* Super destroy */
        super.onDestroy();
    }

    /**
     * Rereads both permissions, because they can change in system settings while this screen is in
     * the background. Then it resumes the banner paused in onPause.
     */
    @Override
    public void onResume() {
        /* Super resume */
        super.onResume();
        try {
            /* Update values of views */
            updateOverlaySwitch();
            updateAdminSwitch();
            /* Resume the banner */
            adView.resume();
        } catch (Exception exception) {
            logger.showError(baseContext, "ER",
                 "ActUninstall", "onResume",
                 exception.getMessage()
            );
        }
    }

    /**
     * Also refreshes the switches when the screen becomes visible again, before onResume runs.
     */
    @Override
    public void onStart() {
        /* Super start */
        super.onStart();
        try {
            /* Update values of views */
            updateOverlaySwitch();
            updateAdminSwitch();
        } catch (Exception exception) {
            logger.showError(baseContext, "ER",
                 "ActUninstall", "onStart",
                 exception.getMessage()
            );
        }
    }
}
