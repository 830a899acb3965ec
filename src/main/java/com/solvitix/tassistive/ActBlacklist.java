/*
 * Keeps a user-managed list of installed app packages in the local SQLite table "tassistive" and
 * shows it with each app's label and icon. The user adds a launcher app by picking it from a
 * dialog and removes one with a long press. onCreate calls initVariables, initLayout,
 * initListeners and then checkPermission in that order, because the later steps use the views and
 * dialogs that initVariables looks up. Every change to the table sets the sync flag in
 * SettingsStore, reloads the list, restarts SrvMain and checks that SrvAccessibility is enabled in
 * the system accessibility settings. The picker list is built lazily on the first tap of the add
 * button, and appsLoaded guards it.
 */
package com.solvitix.tassistive;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActBlacklist extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Value passed to setAppsSyncBlacklist each time this screen changes the table: on add, on
     * delete, and when rows for uninstalled packages are pruned.
     */
    final int syncPending = 1;

    Context context;
    ErrorNotifier errorLogger;
    SettingsStore prefs;

    /**
     * Becomes true only after loadAppArray completes, so the picker list and its icons are built
     * at most once per activity instance.
     */
    boolean appsLoaded;
    /**
     * One {package name, display label} pair per installed row, sorted by label. Row k matches
     * position k of the on-screen list. The array is null when the table is empty.
     */
    String[][] blacklistEntries;
    /**
     * appLabels and appIcons are parallel to launcherActivities after its duplicates are removed,
     * so picker position i maps to launcherActivities.get(i).
     */
    String[] appLabels;

    /**
     * Parallel to blacklistEntries once that array is sorted.
     */
    Drawable[] blacklistIcons;
    Drawable[] appIcons;

    LayoutInflater appInflater, permissionInflater;

    View permissionDialogView, appDialogView;

    Intent launcherIntent;

    /**
     * Launcher activities sorted by application label. Only one entry per package is kept, and
     * this app's own package is left out.
     */
    List<ResolveInfo> launcherActivities;

    Toolbar toolbar;

    DrawerLayout drawerLayout;
    NavigationView navigationView;

    ListViewCompat blacklistList, appDialogList;

    AppListAdapter appDialogAdapter, blacklistAdapter;

    AlertDialog appDialog, permissionDialog;

    AlertDialog.Builder appDialogBuilder, permissionDialogBuilder;

    ImageButton addButton;

    Button permissionOkButton;

    ActionBarDrawerToggle drawerToggle;

    AdView adView;


    // FUNZIONI

    // Controllo servizio in esecuzione
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Scans every running service (the limit is Integer.MAX_VALUE) and matches by fully
        // qualified class name. If the lookup throws, the error is reported and false is returned.
        boolean result = false;
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "check_service", e.getMessage());
        }
        return result;
    }

    // Inizializzazione Variabili
    private void initVariables() {
        try {
            // Base context used for the database, SettingsStore and error reports throughout the
            // screen.
            context = getBaseContext();

            errorLogger = new ErrorNotifier();
            prefs = new SettingsStore();

            toolbar = (Toolbar) findViewById(R.id.tlbr_lytactblacklist);
            drawerLayout = (DrawerLayout) findViewById(R.id.drwlyt_lytactblacklist);
            navigationView = (NavigationView) findViewById(R.id.nvgdrw_lytactblacklist);
            blacklistList = (ListViewCompat) findViewById(R.id.lstapps_lytactblacklist);
            addButton = (ImageButton) findViewById(R.id.imgbttadd_lytactblacklist);

            appDialogBuilder = new AlertDialog.Builder(this);
            // The dialog is created first and its view is attached afterwards. appDialogView is
            // kept so that loadAppArray can give appDialogList its adapter later.
            appDialog = appDialogBuilder.create();
            appInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appDialogView = appInflater.inflate(R.layout.app_lytdialog, null);
            appDialogList = (ListViewCompat) appDialogView.findViewById(R.id.lst_applytdialog);
            appDialog.setView(appDialogView);

            permissionDialogBuilder = new AlertDialog.Builder(this);
            // Same pattern for the permission dialog: its inflated view supplies the OK button
            // that initListeners wires up.
            permissionDialog = permissionDialogBuilder.create();
            permissionInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            permissionDialogView = permissionInflater.inflate(R.layout.permission_lytdialog, null);
            permissionOkButton = (Button) permissionDialogView.findViewById(R.id.bttok_permissionlytdialog);
            permissionDialog.setView(permissionDialogView);

            // Starting at false means the first tap on the add button builds the picker list.
            appsLoaded = false;

            adView = (AdView) findViewById(R.id.adview_lytactblacklist);
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "inizialize_var", e.getMessage());
        }
    }

    // Inizializzazione Layout
    private void initLayout() {
        try {
            setSupportActionBar(toolbar);

            // Links the toolbar's navigation icon to the drawer. syncState makes the icon match
            // whether the drawer is currently open or closed.
            drawerToggle = new ActionBarDrawerToggle(ActBlacklist.this, drawerLayout, toolbar, R.string.str_nvgopen_lytmenu, R.string.str_nvgclose_lytmenu);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

            navigationView.setNavigationItemSelectedListener(this);

            // Both calls need addButton and blacklistList, which initVariables must already have
            // found.
            initAddButtonImage();
            loadBlacklist();

            initAds();
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "inizialize_layout", e.getMessage());
        }
    }

    // Inizializzazione Clic
    private void initListeners() {
        try {
            // The picker is loaded on demand here rather than in onCreate.
            addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        showAppDialog();
                    } catch (Exception e) {
                        errorLogger.showError(context, "ER", "imgbttadd", "onClick", e.getMessage());
                    }
                }
            });

            blacklistList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Rows are deleted by package name, not by id.
                        new DbManager().deleteRow(context, blacklistEntries[i][0]);

                        prefs.setAppsSyncBlacklist(context, syncPending);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_delete_lytactblacklist), Toast.LENGTH_SHORT).show();

                        // Reloading first realigns blacklistEntries with the table, so a later
                        // long press cannot hit a stale index. The services are then restarted,
                        // and the permission dialog appears if accessibility is off.
                        loadBlacklist();
                        restartServices();
                        checkPermission();
                    } catch (Exception e) {
                        errorLogger.showError(context, "ER", "lstapps", "setOnItemLongClickListener", e.getMessage());
                    }
                    return true;
                }
            });

            appDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        boolean exists = false;
                        // The package name comes from launcherActivities at the tapped position,
                        // which is the same order used to fill appLabels.
                        String value = launcherActivities.get(i).activityInfo.applicationInfo.packageName;

                        // blacklistEntries is null when the table is empty, so there is nothing to
                        // compare against. If the package is already listed, no row is added and
                        // the flag is left unchanged, but the dialog still closes and the list
                        // reloads.
                        if (blacklistEntries != null) {
                            for(int j=0; j < blacklistEntries.length; j++) {
                                if (blacklistEntries[j][0].equals(value)){
                                    exists = true;
                                    break;
                                }
                            }
                        }

                        if (!exists) {
                            new DbManager().addRow(context, value);
                            prefs.setAppsSyncBlacklist(context, syncPending);
                        }

                        appDialog.dismiss();
                        loadBlacklist();
                        restartServices();
                        checkPermission();
                    } catch (Exception e) {
                        errorLogger.showError(context, "ER", "applst", "setOnItemClickListener", e.getMessage());
                    }
                }
            });

            permissionOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Request code 105 is matched in onActivityResult, which restarts the
                        // services if accessibility is on when the user returns.
                        if (!isAccessibilityEnabled()) {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivityForResult(intent, 105);
                        }

                        permissionDialog.dismiss();
                    } catch (Exception e) {
                        errorLogger.showError(context, "ER", "permissionbttok", "setOnClickListener", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "inizialize_click", e.getMessage());
        }
    }

    // Inizializzazione immagine pulsante Aggiungi
    private void initAddButtonImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the icon at full resolution, with no downscaling.
            options.inSampleSize = 1;

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_add,options);
            addButton.setImageBitmap(bmp);
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "inizialize_imgbttadd", e.getMessage());
        }
    }

    // Caricamento lista Blacklist
    private void loadBlacklist() {
        // Works in two passes. The first pass counts rows whose package is still installed and
        // deletes the rest. The second fills arrays of exactly that size. For rows a, b and c
        // where b was uninstalled, installedCount is 2 and b is deleted, so the second query
        // returns a and c.
        try {
            DbHelper dbHelper = new DbHelper(context);
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            // Rows are ordered by package name. The final display order comes from the label sort
            // further down.
            Cursor cursor = database.query("tassistive", new String[] { "id as _id", "packagename" }, null, null, null, null, "packagename ASC");
            cursor.moveToFirst();

            String packageName = "";
            int installedCount = 0;
            String[] blacklistLabels;

            int i=0;
            // Resetting to null means an empty table leaves blacklistEntries null, which the
            // picker's duplicate check depends on.
            blacklistEntries = null;
            blacklistIcons = null;

            if (cursor.getCount() > 0) {
                // The loop is bounded by the row count and advances with moveToNext, so every row
                // is visited once.
                while (i < cursor.getCount()) {
                    boolean deleteEntry = false;
                    try {
                        packageName = cursor.getString(1);
                        // getApplicationInfo throws when the package is not installed. That
                        // exception is what marks the row for deletion.
                        getPackageManager().getApplicationInfo(packageName, 0);
                        installedCount++;
                    } catch (Exception e1) {
                        deleteEntry = true;
                    }

                    // Rimozione delle app non più installate
                    if (deleteEntry) {
                        new DbManager().deleteRow(context, packageName);
                        // Pruning uninstalled packages also counts as a change to the list, so the
                        // sync flag is set here too.
                        prefs.setAppsSyncBlacklist(context, syncPending);
                    }

                    try {
                        cursor.moveToNext();
                    } catch (Exception e1) { }
                    i++;
                }
                cursor.close();

                // The arrays are sized to the installed count, not to the row count of the first
                // query.
                blacklistEntries = new String[installedCount][2];
                blacklistIcons = new Drawable[installedCount];
                blacklistLabels = new String[installedCount];

                // A fresh query is needed here because the first pass deleted rows. It returns
                // only the remaining rows, so the first installedCount of them fill the arrays.
                Cursor innerCursor = database.query("tassistive", new String[] { "id as _id", "packagename" }, null, null, null, null, "packagename ASC");
                innerCursor.moveToFirst();

                for (int k=0; k < installedCount; k++) {
                    try {

                        blacklistEntries[k][0] = innerCursor.getString(1);
                        ApplicationInfo blacklistInfo = getPackageManager().getApplicationInfo(blacklistEntries[k][0], 0);
                        blacklistEntries[k][1] = getPackageManager().getApplicationLabel(blacklistInfo).toString();
                    } catch (Exception e) {
                        // A package removed since the first pass keeps its name as label, so the
                        // row is not left empty.
                        blacklistEntries[k][1] = blacklistEntries[k][0];
                    }

                    try {
                        innerCursor.moveToNext();
                    } catch (Exception e) {
                    }
                }
                innerCursor.close();

                // String.compareTo is case-sensitive, so labels starting with an uppercase letter
                // sort before lowercase ones. For example, "Zoom" comes before "alarm".
                Arrays.sort(blacklistEntries, new Comparator<String[]>() {
                    @Override
                    public int compare(final String[] entry1, final String[] entry2) {
                        final String app1 = entry1[1];
                        final String app2 = entry2[1];
                        return app1.compareTo(app2);
                    }
                });

                // Icons and labels are read only after the sort, so blacklistIcons[k] and
                // blacklistLabels[k] stay aligned with blacklistEntries[k].
                for (int k=0; k < installedCount; k++) {
                    try {
                        ApplicationInfo blacklistInfo = getPackageManager().getApplicationInfo(blacklistEntries[k][0], 0);
                        blacklistIcons[k] = getPackageManager().getApplicationIcon(blacklistInfo);
                        blacklistLabels[k] = blacklistEntries[k][1];
                    } catch (Exception e1) { }
                }

                dbHelper.close();
            } else {
                cursor.close();
                dbHelper.close();
                blacklistList.setAdapter(null);
                return;
            }

            // The adapter receives labels and icons in blacklistEntries order, which keeps
            // long-press positions aligned with package names.
            blacklistAdapter = new AppListAdapter(this, blacklistLabels, blacklistIcons);
            blacklistList.setAdapter(blacklistAdapter);
            blacklistAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "inizialize_lstappsblacklist", e.getMessage());
        }
    }

    // Caricamento lista App lanciabili
    private void loadLauncherApps() {
        try {
            // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that appear in the
            // device's app launcher.
            launcherIntent = new Intent(Intent.ACTION_MAIN,null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            launcherActivities = getPackageManager().queryIntentActivities(launcherIntent, PackageManager.GET_META_DATA);
            Collections.sort(launcherActivities,
                    new Comparator<ResolveInfo>() {
                        @Override
                        public int compare(ResolveInfo resolveInfo, ResolveInfo resolveInfo2) {
                            // Each comparison loads both labels from the PackageManager, so
                            // sorting costs two label loads per comparison.
                            return resolveInfo.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString().compareTo(resolveInfo2.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                        }
                    });

            String previousPackage = "";

            // Rimozione dei doppioni e di questa app
            for (int l=0; l < launcherActivities.size(); l++) {
                String value = launcherActivities.get(l).activityInfo.packageName;
                if (previousPackage.equals(value) || value.equals("com.solvitix.tassistive")) {
                    launcherActivities.remove(l);
                    l--;
                }
                previousPackage = value;
            }

            // The arrays are sized after duplicates are removed, so their length equals
            // launcherActivities.size().
            appLabels = new String[launcherActivities.size()];
            appIcons = new Drawable[launcherActivities.size()];
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "inizialize_applist", e.getMessage());
        }
    }

    // Caricamento dati App lanciabili
    private void loadAppArray() {
        try {
            ResolveInfo info;

            // The arrays are filled in launcherActivities order, keeping picker position i equal
            // to list index i.
            for (int i=0; i < launcherActivities.size(); i++ ) {
                info = launcherActivities.get(i);
                appLabels[i] = info.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                appIcons[i] = info.activityInfo.applicationInfo.loadIcon(getPackageManager());
            }

            appDialogAdapter = new AppListAdapter(this, appLabels, appIcons);
            appDialogList.setAdapter(appDialogAdapter);
            appDialogAdapter.notifyDataSetChanged();

            // This is reached only if every label and icon loaded. After a failure, the next tap
            // on the add button tries the whole build again.
            appsLoaded = true;
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "inizialize_apparray", "run", e.getMessage());
        }
    }

    // Mostra App Avvio
    private void showAppDialog() {
        try {
            // Once built, the picker list is reused for later opens during this activity instance
            // and is not queried again.
            if (!appsLoaded) {
                loadLauncherApps();
                loadAppArray();
            }

            appDialog.show();
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "show_appdialog", e.getMessage());
        }
    }

    // Riavvio Servizi
    private void restartServices() {
        try {
            // SrvMain is stopped when it is running and then started, so it always goes through a
            // fresh start. SrvAccessibility is only started when it is not already running.
            Intent srvMain = new Intent(context, SrvMain.class);
            if (isServiceRunning(SrvMain.class)) {
                stopService(srvMain);
            }
            startService(srvMain);

            Intent srvAccessibility = new Intent(context, SrvAccessibility.class);
            if (!isServiceRunning(SrvAccessibility.class)) {
                startService(srvAccessibility);
            }
        } catch (Exception e) {
            errorLogger.showError(context, "ER",  "ActBlacklist", "restart_service", e.getMessage());
        }
    }

    // Controllo stato automatismo Accessibilità
    private void checkPermission() {
        try {
            // Shows the explanation dialog only when this app's accessibility service is not
            // enabled. Its OK button opens the system accessibility settings.
            if (!isAccessibilityEnabled()) {
                permissionDialog.show();
            }
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "check_permission", e.getMessage());
        }
    }

    // Controllo automatismo Accessibility
    private boolean isAccessibilityEnabled() {
        boolean result = false;
        try {
            // Builds an entry in the "package/class" form used by ENABLED_ACCESSIBILITY_SERVICES,
            // a colon-separated list, for example
            // "com.solvitix.tassistive/com.solvitix.tassistive.SrvAccessibility". Entries are
            // compared ignoring case.
            String service =  getPackageName() + "/" + SrvAccessibility.class.getCanonicalName();
            // A device where accessibility was never turned on has no such setting: that is off,
            // not a failure.
            int accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(':');
            // The list of services is read only when accessibility as a whole is switched on.
            // Otherwise the result stays false.
            if (accessibilityEnabled == 1) {
                String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    stringSplitter.setString(settingValue);
                    while (stringSplitter.hasNext()) {
                        String accessibilityService = stringSplitter.next();
                        if (accessibilityService.equalsIgnoreCase(service)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "check_permissionaccessibility", e.getMessage());
        }

        return result;
    }

    // Inizializzazione AdMob
    private void initAds() {
        try {
            // The banner is shown only after an ad loads and is hidden when a load fails.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adView.setVisibility(View.GONE);
                }
            });

            // The first ad request is sent 3000 ms after layout setup, posted on a Handler created
            // on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }, 3000);
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "inizialize_adbanner", e.getMessage());
        }
    }


    // EVENTI

    // Validazione Menu
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        try {
            // Each branch has its own try, so a failed launch does not skip closing the drawer
            // below.
            int id = menuItem.getItemId();

            if (id == R.id.mn_uninstall_lytactblacklist) {
                try {
                    Intent goToActUninstall = new Intent(context,ActUninstall.class);
                    startActivity(goToActUninstall);
                } catch (Exception e) { }
            } else if (id == R.id.mn_web_lytactblacklist) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://developer.example/"));
                    startActivity(intent);
                } catch (Exception e) { }
            } else if (id == R.id.mn_email_lytactblacklist) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@developer.example" });
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.str_emailsubject_lytmenu));
                    Intent apriEmail = Intent.createChooser(intent, context.getResources().getString(R.string.str_emailtitle_lytmenu));
                    // When some app can handle the send intent, the chooser is shown. Otherwise
                    // the plain intent is started, which throws, and the toast is shown instead.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(apriEmail);
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_emailerror_lytmenu), Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.mn_pro_lytactblacklist) {
                // The market scheme is tried first. If no app handles it, startActivity throws and
                // the same page is opened over https.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.solvitix.tassistivepro"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solvitix.tassistivepro"));
                    startActivity(intent);
                }
            } else if (id == R.id.mn_rate_lytactblacklist) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.solvitix.tassistive"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solvitix.tassistive"));
                    startActivity(intent);
                }
            } else if (id == R.id.mn_share_lytactblacklist) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.str_sharemessage_lytmenu));
                    intent.setType("text/plain");
                    Intent apriShare = Intent.createChooser(intent, context.getResources().getString(R.string.str_sharetitle_lytmenu));
                    // The same chooser pattern as the email item, except that a failure here is
                    // silently ignored.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(apriShare);
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) { }
            } else if (id == R.id.mn_apps_lytactblacklist) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://dev?id=DEVELOPER_ID"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    startActivity(intent);
                }
            } else if (id == R.id.mn_privacy_lytactblacklist) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://developer.example/privacy-policy/"));
                    startActivity(intent);
                } catch (Exception e) { }
            }

            // The drawer closes after any item, whether or not its action succeeded. Returning
            // true marks the item as selected.
            drawerLayout.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "onNavigationItemSelected", e.getMessage());
        }
        return true;
    }

    // Risultato Activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 105, the accessibility settings screen, is handled. Other results are
        // ignored.
        switch (requestCode) {
            case 105:
                try {
                    if (isAccessibilityEnabled()) {
                        restartServices();
                    }
                } catch (Exception e) {
                    errorLogger.showError(context, "ER", "ActBlacklist", "onActivityResult", e.getMessage());
                }
                break;
        }
    }

    // Gestione tasto Back
    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open drawer and only finishes the activity when the drawer is
            // already closed.
            if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "onBackPressed", e.getMessage());
        }
    }


    @Override
    protected void onPause() {
        try {
            // The banner pauses, resumes and is destroyed with the screen.
            adView.pause();
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "onPause", e.getMessage());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // super runs first on resume, but last on pause and destroy, so the banner is handled
        // while the activity is still active.
        super.onResume();
        try {
            adView.resume();
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "onResume", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            adView.destroy();
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "onDestroy", e.getMessage());
        }
        super.onDestroy();
    }

    // ON-CREATE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initVariables, since every findViewById there reads from
        // it.
        setContentView(R.layout.lytactblacklist);

        try {
            initVariables();
            initLayout();
            initListeners();

            // The check runs at startup, so the dialog appears right away if the accessibility
            // service is off.
            checkPermission();
        } catch (Exception e) {
            errorLogger.showError(context, "ER", "ActBlacklist", "onCreate", e.getMessage());
        }
    }
}
