/*
 * Settings screen for a floating button and its pop-up menu. It reads every option from
 * SettingsStore and shows it in labels, switches, color swatches and a live menu preview, then
 * writes changes back through a set of reusable dialogs. onCreate has to run initViews first,
 * because that creates the store, the logger, the views and all dialogs. It then measures the
 * screen, migrates old sizes, derives the size limits and defaults, fills the layout and attaches
 * the listeners, in that order. The shared field pendingTarget records which setting or which of
 * the nine action slots the open dialog edits; handlers branch on it and then clear it. After each
 * saved change the handlers restart SrvMain and re-check the overlay and accessibility
 * permissions, the action, app and icon-style lists are built only on first use, and ads load on
 * delayed timers.
 */
package com.solvitix.tassistive;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.ListViewCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own navigation-drawer item listener, which is why initDrawerAndLayout passes
 * this to the NavigationView.
 */
public class ActMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Clickable labels of the settings rows. Each description label and its value label open the
     * same dialog, so initClickListeners gives both of them the same handler.
     */
    TextView bttBackgroundStyleDesc, bttIconStyleDesc, bttBackgroundColorDesc, bttIconColorDesc, bttOpacityDesc, bttSizeDesc, bttIconStyle;
    /**
     * Same pairing for the menu rows: each description label and its value label (alignment,
     * opacity, size) open one shared dialog.
     */
    TextView mnAlignDesc, mnBackgroundColorDesc, mnIconsColorDesc, mnOpacityDesc, mnSizeDesc, mnAlign, mnOpacity, mnSize;

    /**
     * Value labels for the floating button. They show the background style name, the opacity as a
     * percentage and the size in pixels, and are rewritten by the update methods after every save.
     */
    TextView bttBackgroundStyle, bttOpacity, bttSize;
    /**
     * Color swatches. Each shows a bordered circle filled with a stored color string, and tapping
     * one opens the pro dialog rather than any color editor.
     */
    ImageView bttBackgroundColorImage, bttIconColorImage, mnBackgroundColorImage, mnIconsColorImage;
    /**
     * Switches mirror 0/1 settings. They react to clicks, not to check-state changes, so the
     * setChecked calls made while loading the screen never write anything back to the store.
     */
    SwitchCompat bttEnableSwitch, bttSoundSwitch, bttVibrateSwitch, mnSoundSwitch, mnVibrateSwitch;
    /**
     * Preview of the pop-up menu. It is sized to the stored menu size and painted with the menu
     * background color and opacity by initMnPreview.
     */
    RelativeLayout mnPreviewLayout;
    /**
     * The nine action slots inside the preview. Each shows either an installed app's icon or a
     * tinted action icon, and tapping one opens the action/app chooser for that slot.
     */
    Button actionButton1, actionButton2, actionButton3, actionButton4, actionButton5, actionButton6, actionButton7, actionButton8, actionButton9;
    /**
     * Menu icon tint as a parsed color int. It is read once in initViews, and every slot icon
     * built afterwards is tinted with this value.
     */
    int mnIconsColor;

    /**
     * Every dialog below follows one pattern. A builder creates the AlertDialog once in initViews,
     * an inflated layout is set as its view, and the same dialog object is shown and dismissed
     * again and again.
     */
    AlertDialog.Builder permissionDialogBuilder;
    AlertDialog permissionDialog;
    LayoutInflater permissionInflater;
    View permissionDialogView;
    Button permissionOkButton;

    AlertDialog.Builder opacityDialogBuilder;
    AlertDialog opacityDialog;
    LayoutInflater opacityInflater;
    View opacityDialogView;
    /**
     * Seekbar progress 0 to 9 stands for opacity 10% to 100% in steps of 10.
     */
    AppCompatSeekBar opacitySeekBar;
    TextView opacityDescText;
    Button opacityOkButton;

    AlertDialog.Builder sizeDialogBuilder;
    AlertDialog sizeDialog;
    LayoutInflater sizeInflater;
    View sizeDialogView;
    /**
     * Size seekbar progress counts 5-pixel steps above the current minimum. Its max is reset each
     * time the dialog opens, because the button and the menu use different ranges.
     */
    AppCompatSeekBar sizeSeekBar;
    TextView sizeDescText;
    Button sizeOkButton;
    /**
     * Size limits in pixels, derived from the screen by initFirstStartDefaults. iconSize is the
     * side of each slot button in the preview: a quarter of the menu size, rounded to a multiple
     * of 5.
     */
    int bttSizeMin, bttSizeMax, mnSizeMin, mnSizeMax, iconSize;

    AlertDialog.Builder backgroundStyleDialogBuilder;
    AlertDialog backgroundStyleDialog;
    LayoutInflater backgroundStyleInflater;
    View backgroundStyleView;
    AppCompatRadioButton circleStyleRadio, squareStyleRadio;
    Button backgroundStyleOkButton;

    AlertDialog.Builder alignDialogBuilder;
    AlertDialog alignDialog;
    LayoutInflater alignInflater;
    View alignView;
    /**
     * The vertical choice (center, top, bottom) and the horizontal choice (center, left, right)
     * are each stored as codes 0, 1 and 2 in that order.
     */
    AppCompatRadioButton verticalCenterRadio, horizontalCenterRadio, topAlignRadio, bottomAlignRadio, leftAlignRadio, rightAlignRadio;
    Button alignOkButton;

    AlertDialog.Builder actionDialogBuilder;
    AlertDialog actionDialog;
    LayoutInflater actionInflater;
    View actionView;
    ListViewCompat actionList;
    /**
     * Adapter over the sorted action names and their matching icons, built on first use by
     * populateActionList.
     */
    ActionListAdapter actionAdapter;

    AlertDialog.Builder appDialogBuilder;
    AlertDialog appDialog;
    LayoutInflater appInflater;
    View appView;
    ListViewCompat appList;
    /**
     * Adapter over appNames and appIcons, created once by populateAppList.
     */
    AppListAdapter appAdapter;
    /**
     * Fixed capacity of 21 actions. The fill and match loops in populateActionList index 0 to 20,
     * so adding an action means growing this array together with those loops, the click mapping
     * and getActionIconRes.
     */
    String[] actionNames = new String[21];
    /**
     * Drawable ids kept at the same indexes as actionNames after sorting, so row i shows a name
     * and its icon together.
     */
    Integer[] actionIcons = new Integer[21];
    /**
     * Room for 28 icon styles, indexed 0 to 27. The style code saved on selection is the position
     * where a name was filled in, not where it ends up after sorting.
     */
    String[] iconStyleNames = new String[28];
    Integer[] iconStyleIcons = new Integer[28];
    /**
     * Labels and icons of launchable apps. They are sized in loadLaunchableApps after duplicates
     * are removed, so index i matches launcherActivities.get(i).
     */
    String[] appNames;
    Drawable[] appIcons;
    AlertDialog.Builder actionAppDialogBuilder;
    AlertDialog actionAppDialog;
    LayoutInflater actionAppInflater;
    View actionAppView;
    /**
     * Buttons of the chooser shown when a slot is tapped: pick an app, pick an action, or clear
     * the slot.
     */
    Button actionAppChooseAppButton, actionAppChooseActionButton, actionAppRemoveButton;

    AlertDialog.Builder iconStyleDialogBuilder;
    AlertDialog iconStyleDialog;
    LayoutInflater iconStyleInflater;
    View iconStyleView;
    ListViewCompat iconStyleList;
    IconStyleAdapter iconStyleAdapter;

    AlertDialog.Builder proDialogBuilder;
    AlertDialog proDialog;
    LayoutInflater proInflater;
    View proView;
    /**
     * Sends the user to the pro edition's store listing. Every color swatch opens this dialog.
     */
    Button proOkButton;


    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;

    /**
     * Names what the open dialog will change: "bttassistiveopacity", "mnassistiveopacity",
     * "bttassistivesize", "mnassistivesize", or "bttactionapp1" to "bttactionapp9". Handlers
     * compare it by exact string and reset it to empty after saving. A handler whose string
     * matches none of these saves nothing but still closes its dialog.
     */
    String pendingTarget;

    Intent launcherIntent;
    /**
     * Launcher activities sorted by label, with adjacent entries of the same package removed. The
     * app list click handler reads package names from this list by position.
     */
    List<ResolveInfo> launcherActivities;
    /**
     * Each flag is set only after its list was built without error, so a failed build is tried
     * again the next time its dialog opens.
     */
    boolean appsLoaded, actionsLoaded, iconStylesLoaded;

    /**
     * Context used for every settings read and write and for every error report.
     */
    Context appContext;

    /**
     * Receives every caught exception with a tag naming the step that failed; nothing in this
     * class rethrows.
     */
    ErrorNotifier logger;
    SettingsStore settings;

    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Display size in pixels, zero until initScreenSize fills it.
     */
    int screenWidth, screenHeight;

    /**
     * Stored value meaning on. Any other stored value, 0 included, is treated as off by the switch
     * and style readers.
     */
    final int settingOn = 1;

    /**
     * Sets the menu sound switch from its stored flag. setChecked does not fire the click listener
     * that writes the flag, so loading the screen leaves the setting unchanged.
     */
    private void initMnSoundSwitch()
    {
        try
        {
            if (settings.getMnSound(appContext) == settingOn)
            {
                mnSoundSwitch.setChecked(true);
            }
            else
            {
                mnSoundSwitch.setChecked(false);
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_swtchmnassistivesound", ex.getMessage());
        }
    }
    /**
     * Same as the sound switch, for the menu vibration flag.
     */
    private void initMnVibrateSwitch()
    {
        try
        {
            if (settings.getMnVibrate(appContext) == settingOn)
            {
                mnVibrateSwitch.setChecked(true);
            }
            else
            {
                mnVibrateSwitch.setChecked(false);
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_swtchmnassistivevibrate", ex.getMessage());
        }
    }
    /**
     * Redraws the whole menu preview from stored settings. It makes the square the menu size,
     * paints a rounded background in the menu color and applies the menu opacity as alpha. It then
     * sizes each of the nine slots to iconSize and reloads its icon. iconSize must already be
     * current, so after a menu size change initIconSize runs first. For example, a 650 px menu
     * gives 160 px slots.
     */
    private void initMnPreview()
    {
        try
        {
            // The stored size is in pixels and is used for both sides, so the preview is always
            // square.
            int mnSize = settings.getMnSize(appContext);
            ViewGroup.LayoutParams layoutParameters = mnPreviewLayout.getLayoutParams();
            layoutParameters.height = mnSize;
            layoutParameters.width = mnSize;
            mnPreviewLayout.setLayoutParams(layoutParameters);

            GradientDrawable bubbleDrawable = new GradientDrawable();
            // parseColor throws on a malformed stored color. The catch below then skips the rest
            // of the method, so the slots keep their old size and icons.
            bubbleDrawable.setColor(Color.parseColor(settings.getMnBackgroundColor(appContext)));
            bubbleDrawable.setShape(GradientDrawable.RECTANGLE);
            // The corner radius is given in pixels, not density-independent units, so the rounding
            // looks smaller on denser screens.
            bubbleDrawable.setCornerRadius(16);
            // setBackground exists only from API 16. Older devices use setBackgroundDrawable, and
            // every background set in this class follows the same split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                mnPreviewLayout.setBackground(bubbleDrawable);
            }
            else
            {
                mnPreviewLayout.setBackgroundDrawable(bubbleDrawable);
            }
            // The opacity dialog saves values from 0.1 to 1.0, and these apply directly as view
            // alpha.
            mnPreviewLayout.setAlpha(settings.getMnOpacity(appContext));

            // Each slot gets its square size before its icon is loaded. The nine blocks differ
            // only in which button and which init method they use.
            ViewGroup.LayoutParams actionButton1LayoutParameters = actionButton1.getLayoutParams();
            actionButton1LayoutParameters.height = iconSize;
            actionButton1LayoutParameters.width = iconSize;
            actionButton1.setLayoutParams(actionButton1LayoutParameters);
            initBttAction1Button();
            ViewGroup.LayoutParams actionButton2LayoutParameters = actionButton2.getLayoutParams();
            actionButton2LayoutParameters.height = iconSize;
            actionButton2LayoutParameters.width = iconSize;
            actionButton2.setLayoutParams(actionButton2LayoutParameters);
            initBttAction2Button();
            ViewGroup.LayoutParams actionButton3LayoutParameters = actionButton3.getLayoutParams();
            actionButton3LayoutParameters.height = iconSize;
            actionButton3LayoutParameters.width = iconSize;
            actionButton3.setLayoutParams(actionButton3LayoutParameters);
            initBttAction3Button();
            ViewGroup.LayoutParams actionButton4LayoutParameters = actionButton4.getLayoutParams();
            actionButton4LayoutParameters.height = iconSize;
            actionButton4LayoutParameters.width = iconSize;
            actionButton4.setLayoutParams(actionButton4LayoutParameters);
            initBttAction4Button();
            ViewGroup.LayoutParams actionButton5LayoutParameters = actionButton5.getLayoutParams();
            actionButton5LayoutParameters.height = iconSize;
            actionButton5LayoutParameters.width = iconSize;
            actionButton5.setLayoutParams(actionButton5LayoutParameters);
            initBttAction5Button();
            ViewGroup.LayoutParams actionButton6LayoutParameters = actionButton6.getLayoutParams();
            actionButton6LayoutParameters.height = iconSize;
            actionButton6LayoutParameters.width = iconSize;
            actionButton6.setLayoutParams(actionButton6LayoutParameters);
            initBttAction6Button();
            ViewGroup.LayoutParams actionButton7LayoutParameters = actionButton7.getLayoutParams();
            actionButton7LayoutParameters.height = iconSize;
            actionButton7LayoutParameters.width = iconSize;
            actionButton7.setLayoutParams(actionButton7LayoutParameters);
            initBttAction7Button();
            ViewGroup.LayoutParams actionButton8LayoutParameters = actionButton8.getLayoutParams();
            actionButton8LayoutParameters.height = iconSize;
            actionButton8LayoutParameters.width = iconSize;
            actionButton8.setLayoutParams(actionButton8LayoutParameters);
            initBttAction8Button();
            ViewGroup.LayoutParams actionButton9LayoutParameters = actionButton9.getLayoutParams();
            actionButton9LayoutParameters.height = iconSize;
            actionButton9LayoutParameters.width = iconSize;
            actionButton9.setLayoutParams(actionButton9LayoutParameters);
            initBttAction9Button();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_rltmnassistivepreview", ex.getMessage());
        }
    }
    /**
     * Loads slot 1's icon as the button background. With the slot's app flag on, the stored
     * package's launcher icon is used untinted. Otherwise the stored action code is mapped by
     * getActionIconRes, decoded and tinted with the menu icon color. A cleared slot stores code 0,
     * which maps to the add icon.
     */
    private void initBttAction1Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            // Sample size 1 decodes the bitmap at full resolution; the button then stretches the
            // drawable to its own size.
            options.inSampleSize = 1;
            if (settings.getBttActionApp1(appContext) == settingOn)
            {
                try
                {
                    // getApplicationIcon throws NameNotFoundException when no package by that name
                    // is installed, and that sends control to the fallback below.
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp1(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton1.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton1.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        // SRC_ATOP keeps the bitmap's alpha and replaces its color, so the icon
                        // takes the menu icon color whatever color it was drawn in.
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton1.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton1.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        // Only reached when the fallback icon itself fails; the slot then keeps
                        // the background it had before.
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp1", ex2.getMessage());
                    }
                }
            }
            else
            {
                // Codes 1 to 21 follow the fill order of populateActionList plus one. Any other
                // code, including 0 for a cleared slot, yields the add icon.
                int actionIcon = getActionIconRes(settings.getBttAction1(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton1.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton1.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            // Reached when reading the settings or decoding in the action branch fails; the slot
            // keeps its previous background.
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp1", ex.getMessage());
        }
    }
    /**
     * Same steps as initBttAction1Button for slot 2. It reads getBttActionApp2, getBttApp2 and
     * getBttAction2, and logs under its own slot tag.
     */
    private void initBttAction2Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (settings.getBttActionApp2(appContext) == settingOn)
            {
                try
                {
                    // A package saved earlier may have been uninstalled since; the catch below
                    // handles that by showing the tinted empty-action icon.
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp2(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton2.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton2.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton2.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton2.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp2", ex2.getMessage());
                    }
                }
            }
            else
            {
                // A stored action code outside 1 to 21 shows the add icon rather than failing.
                int actionIcon = getActionIconRes(settings.getBttAction2(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton2.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton2.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp2", ex.getMessage());
        }
    }
    /**
     * Slot 3 version of the icon loader, driven by getBttActionApp3, getBttApp3 and getBttAction3.
     */
    private void initBttAction3Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The app flag decides the mode: on means an app's own icon, anything else means an
            // action icon tinted with mnIconsColor.
            if (settings.getBttActionApp3(appContext) == settingOn)
            {
                try
                {
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp3(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton3.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton3.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton3.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton3.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp3", ex2.getMessage());
                    }
                }
            }
            else
            {
                int actionIcon = getActionIconRes(settings.getBttAction3(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton3.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton3.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp3", ex.getMessage());
        }
    }
    /**
     * Slot 4 version of the icon loader, driven by the fourth slot's app flag, package name and
     * action code.
     */
    private void initBttAction4Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (settings.getBttActionApp4(appContext) == settingOn)
            {
                try
                {
                    // App icons are used as loaded, without the color filter, so they keep their
                    // own colors in the preview.
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp4(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton4.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton4.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton4.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton4.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp4", ex2.getMessage());
                    }
                }
            }
            else
            {
                int actionIcon = getActionIconRes(settings.getBttAction4(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton4.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton4.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp4", ex.getMessage());
        }
    }
    /**
     * Slot 5 version of the icon loader, reading the fifth slot's app flag, package name and
     * action code.
     */
    private void initBttAction5Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (settings.getBttActionApp5(appContext) == settingOn)
            {
                try
                {
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp5(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton5.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton5.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton5.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton5.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp5", ex2.getMessage());
                    }
                }
            }
            else
            {
                int actionIcon = getActionIconRes(settings.getBttAction5(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton5.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton5.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp5", ex.getMessage());
        }
    }
    /**
     * Slot 6 version of the icon loader, using getBttActionApp6, getBttApp6 and getBttAction6.
     */
    private void initBttAction6Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (settings.getBttActionApp6(appContext) == settingOn)
            {
                try
                {
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp6(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton6.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton6.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton6.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton6.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp6", ex2.getMessage());
                    }
                }
            }
            else
            {
                int actionIcon = getActionIconRes(settings.getBttAction6(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton6.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton6.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp6", ex.getMessage());
        }
    }
    /**
     * Slot 7 version of the icon loader, using the seventh slot's three settings.
     */
    private void initBttAction7Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (settings.getBttActionApp7(appContext) == settingOn)
            {
                try
                {
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp7(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton7.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton7.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton7.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton7.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp7", ex2.getMessage());
                    }
                }
            }
            else
            {
                int actionIcon = getActionIconRes(settings.getBttAction7(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton7.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton7.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp7", ex.getMessage());
        }
    }
    /**
     * Slot 8 version of the icon loader, using the eighth slot's three settings.
     */
    private void initBttAction8Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (settings.getBttActionApp8(appContext) == settingOn)
            {
                try
                {
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp8(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton8.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton8.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton8.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton8.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp8", ex2.getMessage());
                    }
                }
            }
            else
            {
                int actionIcon = getActionIconRes(settings.getBttAction8(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton8.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton8.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp8", ex.getMessage());
        }
    }
    /**
     * Slot 9 version of the icon loader. Any change to the loader's logic has to be repeated in
     * all nine copies.
     */
    private void initBttAction9Button()
    {
        BitmapFactory.Options options = null;
        try
        {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (settings.getBttActionApp9(appContext) == settingOn)
            {
                try
                {
                    Drawable appIcon = getPackageManager().getApplicationIcon(settings.getBttApp9(appContext));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        actionButton9.setBackground(appIcon);
                    }
                    else
                    {
                        actionButton9.setBackgroundDrawable(appIcon);
                    }
                }
                catch (Exception ex)
                {
                    // The chosen app is gone: show the empty action icon instead
                    try
                    {
                        Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), R.drawable.icn_action_none, options);
                        Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                        bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            actionButton9.setBackground(bitmapDrawable);
                        }
                        else
                        {
                            actionButton9.setBackgroundDrawable(bitmapDrawable);
                        }
                    }
                    catch (Exception ex2)
                    {
                        logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp9", ex2.getMessage());
                    }
                }
            }
            else
            {
                int actionIcon = getActionIconRes(settings.getBttAction9(appContext));
                Bitmap bitmapAction = BitmapFactory.decodeResource(getResources(), actionIcon, options);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapAction);
                bitmapDrawable.setColorFilter(mnIconsColor, PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    actionButton9.setBackground(bitmapDrawable);
                }
                else
                {
                    actionButton9.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_bttactionapp9", ex.getMessage());
        }
    }
    /**
     * Reads the display size in pixels for the current orientation, so either value can be the
     * shorter side. initFirstStartDefaults compares them to find it.
     */
    private void initScreenSize()
    {
        try
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_screensize", ex.getMessage());
        }
    }
    /**
     * Derives the size ranges from the shorter screen side and writes default sizes the first
     * time. Worked example for a 1080x1920 screen: maxSize 1080; button default 135, range 65 to
     * 360; menu default 650, range 430 to 1080; icon size 160. The ranges are recomputed on every
     * start and are never stored.
     */
    private void initFirstStartDefaults()
    {
        try
        {
            // maxSize is the shorter side rounded down to a multiple of 5, so the limits do not
            // depend on how the device is held.
            int maxSize = 0;
            if (screenWidth <= screenHeight)
            {
                maxSize = (screenWidth / 5) * 5;
            }
            else
            {
                maxSize = (screenHeight / 5) * 5;
            }

            // A stored size of 0 means never set. Only then is the default written, so a size the
            // user chose survives later starts.
            if (settings.getBttSize(appContext) == 0)
            {
                // Integer division happens before rounding: maxSize / 8 truncates, then dividing
                // by 5.0 and Math.round snaps to the nearest multiple of 5. With maxSize 1080:
                // 1080/8 = 135, 135/5.0 = 27, so the default is 135 px.
                int defaultSize = (int) (Math.round((maxSize / 8) / 5.0) * 5);
                settings.setBttSize(appContext, defaultSize);
            }
            // Button range: 1080/16 = 67, and 67/5.0 = 13.4 rounds to 13, giving a minimum of 65.
            // For the maximum, 1080/3 = 360 and 360/5.0 = 72, giving 360.
            bttSizeMin = (int) (Math.round((maxSize / 16) / 5.0) * 5);
            bttSizeMax = (int) (Math.round((maxSize / 3) / 5.0) * 5);

            if (settings.getMnSize(appContext) == 0)
            {
                // The menu default is three fifths of maxSize: 216*3 = 648, and 648/5.0 = 129.6
                // rounds to 130, so 650 px.
                int defaultSize = (int) (Math.round(((maxSize / 5) * 3) / 5.0) * 5);
                settings.setMnSize(appContext, defaultSize);
            }
            // The menu range runs from two fifths (432, which rounds to 430 px) up to the whole
            // shorter side (1080 px).
            mnSizeMin = (int) (Math.round(((maxSize / 5) * 2) / 5.0) * 5);
            mnSizeMax = maxSize;

            // Runs after the menu default is stored, so iconSize is never derived from an unset
            // size of 0.
            initIconSize();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_firststart", ex.getMessage());
        }
    }
    /**
     * The slot size is a quarter of the menu size snapped to a multiple of 5. For 650: 650/4 = 162
     * by integer division, and 162/5.0 = 32.4 rounds to 32, so 160 px.
     */
    private void initIconSize()
    {
        try
        {
            iconSize = (int) (Math.round((settings.getMnSize(appContext) / 4) / 5.0) * 5);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_mnassistiveiconssize", ex.getMessage());
        }
    }
    /**
     * Shows the pending opacity as a percentage. Progress p means (p+1)*10 %, built by appending
     * "0%" to p+1, so progress 6 reads "70%".
     */
    private void updateOpacitySeekText()
    {
        try
        {
            int value = opacitySeekBar.getProgress() + 1;
            String desc = String.valueOf(value) + "0%";
            opacityDescText.setText(desc);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_opacitytxtdesc", ex.getMessage());
        }
    }
    /**
     * Shows the size the seekbar would save: progress times 5 plus the minimum of the range
     * pendingTarget names. With the button minimum at 65, progress 14 reads "135px". For any other
     * pendingTarget the label is emptied.
     */
    private void updateSizeSeekText()
    {
        try
        {
            int value = sizeSeekBar.getProgress() * 5;
            String desc = "";
            // showSizeDialog sets pendingTarget before calling setMax and setProgress, so this
            // callback already sees the right range while the dialog is opening.
            if (pendingTarget.equals("bttassistivesize"))
            {
                desc = String.valueOf(value + bttSizeMin) + "px";
            }
            else if (pendingTarget.equals("mnassistivesize"))
            {
                desc = String.valueOf(value + mnSizeMin) + "px";
            }
            sizeDescText.setText(desc);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_sizetxtdesc", ex.getMessage());
        }
    }
    /**
     * Checks the radio for the stored background style (1 is square, anything else circle) before
     * showing, so the dialog opens on the saved value.
     */
    private void showBackgroundStyleDialog()
    {
        try
        {
            if (settings.getBttBackgroundStyle(appContext) == settingOn)
            {
                circleStyleRadio.setChecked(false);
                squareStyleRadio.setChecked(true);
            }
            else
            {
                circleStyleRadio.setChecked(true);
                squareStyleRadio.setChecked(false);
            }
            backgroundStyleDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_backgroundstyledialog", ex.getMessage());
        }
    }
    /**
     * Checks the radios that match the stored vertical and horizontal codes before showing.
     * Unknown codes fall back to center, the same default that updateMnAlignText uses.
     */
    private void showAlignDialog()
    {
        try
        {
            switch (settings.getMnAlignVertical(appContext))
            {
                case 0:
                    verticalCenterRadio.setChecked(true);
                    topAlignRadio.setChecked(false);
                    bottomAlignRadio.setChecked(false);
                    break;
                case 1:
                    verticalCenterRadio.setChecked(false);
                    topAlignRadio.setChecked(true);
                    bottomAlignRadio.setChecked(false);
                    break;
                case 2:
                    verticalCenterRadio.setChecked(false);
                    topAlignRadio.setChecked(false);
                    bottomAlignRadio.setChecked(true);
                    break;
                default:
                    verticalCenterRadio.setChecked(true);
                    topAlignRadio.setChecked(false);
                    bottomAlignRadio.setChecked(false);
                    break;
            }
            switch (settings.getMnAlignHorizontal(appContext))
            {
                case 0:
                    horizontalCenterRadio.setChecked(true);
                    leftAlignRadio.setChecked(false);
                    rightAlignRadio.setChecked(false);
                    break;
                case 1:
                    horizontalCenterRadio.setChecked(false);
                    leftAlignRadio.setChecked(true);
                    rightAlignRadio.setChecked(false);
                    break;
                case 2:
                    horizontalCenterRadio.setChecked(false);
                    leftAlignRadio.setChecked(false);
                    rightAlignRadio.setChecked(true);
                    break;
                default:
                    horizontalCenterRadio.setChecked(true);
                    leftAlignRadio.setChecked(false);
                    rightAlignRadio.setChecked(false);
                    break;
            }
            alignDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_aligndialog", ex.getMessage());
        }
    }
    /**
     * Shown for every color option; its OK button opens the pro edition's store page.
     */
    private void showProDialog()
    {
        try
        {
            proDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_prodialog", ex.getMessage());
        }
    }
    /**
     * Stops a running SrvMain before starting it, so a fresh instance is created after every saved
     * change; if it was not running, it is simply started. The accessibility service is started
     * only when it is not already running, and it is never stopped here.
     */
    private void restartService()
    {
        try
        {
            Intent serviceIntent = new Intent(appContext, SrvMain.class);

            if (isServiceRunning(SrvMain.class))
            {
                stopService(serviceIntent);
            }
            startService(serviceIntent);

            Intent accessibilityIntent = new Intent(appContext, SrvAccessibility.class);
            // The same running-services check decides whether the accessibility service needs
            // starting.
            if (!isServiceRunning(SrvAccessibility.class))
            {
                startService(accessibilityIntent);
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "restart_service", ex.getMessage());
        }
    }
    /**
     * Opens the permission dialog when either the overlay or the accessibility permission is
     * missing. Saved changes call this too, so the dialog keeps coming back until both are
     * granted.
     */
    private void checkPermissions()
    {
        try
        {
            if (!hasOverlayPermission() || !hasAccessibilityPermission())
            {
                permissionDialog.show();
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "check_permission", ex.getMessage());
        }
    }
    /**
     * Before API 23 drawing overlays needs no runtime grant, so the result stays true. From API 23
     * it mirrors Settings.canDrawOverlays, and any failure counts as not granted.
     */
    private boolean hasOverlayPermission()
    {
        boolean hasPermission = true;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (!Settings.canDrawOverlays(appContext))
                {
                    hasPermission = false;
                }
            }
        }
        catch (Exception ex)
        {
            hasPermission = false;
            logger.showError(appContext, "ER", "ActMain", "check_permissionoverlay", ex.getMessage());
        }
        return hasPermission;
    }
    private boolean hasAccessibilityPermission()
    {
        boolean hasPermission = true;
        try
        {
            // Enabled services are listed as "package/fully.qualified.ClassName". For a top-level
            // class, getCanonicalName gives the same dotted name that appears there.
            final String service = getPackageName() + "/" + SrvAccessibility.class.getCanonicalName();

            // A device where accessibility was never turned on has no such setting: that is off,
            // not a failure.
            int accessibilityEnabled = Settings.Secure.getInt(appContext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            // The secure setting separates its entries with ':', and the splitter walks them one
            // at a time.
            TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
            // Even if this app's entry is listed, the result is false unless the global
            // accessibility switch reads 1.
            if (accessibilityEnabled == 1)
            {
                String settingValue = Settings.Secure.getString(appContext.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null)
                {
                    colonSplitter.setString(settingValue);
                    while (colonSplitter.hasNext())
                    {
                        String accessibilityService = colonSplitter.next();
                        // Entries are compared case-insensitively, so a listing that differs only
                        // in letter case still counts as enabled.
                        if (accessibilityService.equalsIgnoreCase(service))
                        {
                            // Returns early with hasPermission still true; every other path falls
                            // through to false below.
                            return hasPermission;
                        }
                    }
                }
            }
            hasPermission = false;
        }
        catch (Exception ex)
        {
            hasPermission = false;
            logger.showError(appContext, "ER", "ActMain", "check_permissionaccessibility", ex.getMessage());
        }
        return hasPermission;
    }
    /**
     * Queries activities that answer MAIN with the LAUNCHER category and sorts them by application
     * label. Adjacent entries of the same package are dropped, so an app whose activities sort
     * together appears once. It also sizes appNames and appIcons for the final count;
     * populateAppList has to run next to fill them.
     */
    private void loadLaunchableApps()
    {
        try
        {
            launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherActivities = getPackageManager().queryIntentActivities(launcherIntent, PackageManager.GET_META_DATA);
            // The comparator orders by String.compareTo, which compares character codes, so labels
            // starting with an upper-case letter sort before lower-case ones.
            Collections.sort(launcherActivities, new Comparator<ResolveInfo>()
            {
                public int compareByLabel(ResolveInfo resolveInfo1, ResolveInfo resolveInfo2)
                {
                    // Both labels are loaded from the package manager on every comparison; they
                    // are not cached.
                    return resolveInfo1.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString().compareTo(resolveInfo2.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                }

                @Override
                public int compare(ResolveInfo resolveInfo1, ResolveInfo resolveInfo2)
                {
                    return compareByLabel(resolveInfo1, resolveInfo2);
                }
            });
            // Drop consecutive entries of the same package from the sorted list. After a removal
            // the next entry has moved into place i, so i is checked again.
            String previousPackage = "";
            for (int i = 0; i < launcherActivities.size(); i++)
            {
                String currentPackage = launcherActivities.get(i).activityInfo.packageName;
                if (previousPackage.equals(currentPackage))
                {
                    launcherActivities.remove(i);
                    i--;
                }
                previousPackage = currentPackage;
            }
            // Allocated after the removals, so these arrays line up index for index with
            // launcherActivities.
            appNames = new String[launcherActivities.size()];
            appIcons = new Drawable[launcherActivities.size()];
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_applist", ex.getMessage());
        }

    }
    /**
     * Fills the label and icon for each entry of launcherActivities, attaches a new adapter to the
     * app list and marks the apps as loaded. If loadLaunchableApps failed, launcherActivities is
     * null, the exception is caught here and appsLoaded stays false.
     */
    private void populateAppList()
    {
        try
        {
            for (int i = 0; i < launcherActivities.size(); i++)
            {
                ResolveInfo launcherActivity = launcherActivities.get(i);

                appNames[i] = launcherActivity.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                appIcons[i] = launcherActivity.activityInfo.applicationInfo.loadIcon(getPackageManager());
            }
            appAdapter = new AppListAdapter(ActMain.this, appNames, appIcons);
            appList.setAdapter(appAdapter);
            appAdapter.notifyDataSetChanged();
            appsLoaded = true;
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "inizialize_apparray", "run", ex.getMessage());
        }
    }
    /**
     * Records which opacity the dialog edits and sets the seekbar to the stored value. For opacity
     * 0.7: 0.7*10 - 1 = 6, which rounds to progress 6. An unknown code leaves progress 0, which
     * reads as 10%.
     */
    private void showOpacityDialog(String buttonCode)
    {
        try
        {
            // Set before setProgress, because the seekbar's change callback and the OK handler
            // both read it.
            pendingTarget = buttonCode;
            int value = 0;
            if (buttonCode.equals("bttassistiveopacity"))
            {
                value = Math.round((settings.getBttOpacity(appContext) * 10)-1);
            }
            else if (buttonCode.equals("mnassistiveopacity"))
            {
                value = Math.round((settings.getMnOpacity(appContext) * 10)-1);
            }
            opacitySeekBar.setProgress(value);
            opacityDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_opacitydialog", ex.getMessage());
        }
    }
    /**
     * Scans the running services for one whose class name equals the given class's binary name.
     * From API 26 the list holds only the caller's own services; both classes checked here are in
     * this app's package. Any failure returns false, which makes restartService start the service.
     */
    private boolean isServiceRunning(Class<?> serviceClass)
    {
        boolean serviceRunning = false;
        try
        {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every entry rather than a capped number.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            {
                if (serviceClass.getName().equals(service.service.getClassName()))
                {
                    serviceRunning = true;
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "check_service", ex.getMessage());
        }
        return serviceRunning;
    }
    /**
     * Builds the action list once: 21 localized names are filled in a fixed order and sorted, then
     * each sorted name gets its icon by comparing it with the same strings again. Fill position
     * plus one is the action code that the click handler saves and getActionIconRes reads. All
     * three places must keep that order. If two names shared the same text, both rows would get
     * the first matching icon.
     */
    private void populateActionList()
    {
        try
        {
            actionNames[0] = getResources().getString(R.string.str_descscreenoff_actionlytdialog);
            actionNames[1] = getResources().getString(R.string.str_deschomebutton_actionlytdialog);
            actionNames[2] = getResources().getString(R.string.str_descrecentapps_actionlytdialog);
            actionNames[3] = getResources().getString(R.string.str_descexpandnotification_actionlytdialog);
            actionNames[4] = getResources().getString(R.string.str_descsearch_actionlytdialog);
            actionNames[5] = getResources().getString(R.string.str_descaudiolevels_actionlytdialog);
            actionNames[6] = getResources().getString(R.string.str_desctogglewifi_actionlytdialog);
            actionNames[7] = getResources().getString(R.string.str_desctogglebluetooth_actionlytdialog);
            actionNames[8] = getResources().getString(R.string.str_desctogglesync_actionlytdialog);
            actionNames[9] = getResources().getString(R.string.str_desctogglerotation_actionlytdialog);
            actionNames[10] = getResources().getString(R.string.str_desctoggleaudio_actionlytdialog);
            actionNames[11] = getResources().getString(R.string.str_descbackbutton_actionlytdialog);
            actionNames[12] = getResources().getString(R.string.str_descsettings_actionlytdialog);
            actionNames[13] = getResources().getString(R.string.str_descpowermenu_actionlytdialog);
            actionNames[14] = getResources().getString(R.string.str_descsplitscreen_actionlytdialog);
            actionNames[15] = getResources().getString(R.string.str_descbrightness_actionlytdialog);
            actionNames[16] = getResources().getString(R.string.str_descflashlight_actionlytdialog);
            actionNames[17] = getResources().getString(R.string.str_descbrightnessmode_actionlytdialog);
            actionNames[18] = getResources().getString(R.string.str_descscreenshot_actionlytdialog);
            actionNames[19] = getResources().getString(R.string.str_descgps_actionlytdialog);
            actionNames[20] = getResources().getString(R.string.str_descnfc_actionlytdialog);
            // Only the names are sorted. Icons are then looked up by name rather than by index,
            // because the sort moves the entries.
            Arrays.sort(actionNames);
            // The bound 20 must stay equal to the array length minus one.
            for (int i = 0; i <= 20; i++)
            {
                if (actionNames[i].equals(getResources().getString(R.string.str_descscreenoff_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_screenoff;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_deschomebutton_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_homebutton;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descrecentapps_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_recentapps;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descexpandnotification_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_expandnotification;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descsearch_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_search;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descaudiolevels_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_audio;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_desctogglewifi_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_wifion;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_desctogglebluetooth_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_bluetoothon;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_desctogglesync_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_syncon;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_desctogglerotation_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_rotationon;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_desctoggleaudio_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_audionormal;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descbackbutton_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_backbutton;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descsettings_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_settings;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descpowermenu_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_power;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descsplitscreen_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_splitscreen;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descbrightness_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_brightnessmedium;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descflashlight_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_flashon;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descbrightnessmode_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_brightnessauto;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descscreenshot_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_screenshot;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descgps_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_gps;
                }
                else if (actionNames[i].equals(getResources().getString(R.string.str_descnfc_actionlytdialog)))
                {
                    actionIcons[i] = R.drawable.icn_action_nfc;
                }
            }
            // The adapter receives the sorted arrays, so list row i shows actionNames[i]; the item
            // click handler reads the same index.
            actionAdapter = new ActionListAdapter(ActMain.this, actionNames, actionIcons);
            actionList.setAdapter(actionAdapter);
            actionAdapter.notifyDataSetChanged();
            // Set last, so any failure above leaves the list to be built again the next time the
            // dialog opens.
            actionsLoaded = true;
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "inizialize_actionarray", "run", ex.getMessage());
        }
    }
    /**
     * Same scheme for the 28 floating-button icon styles. Names are filled in code order 0 to 27,
     * sorted, and matched back to drawables by name. The click handler and updateIconStyleText
     * convert between names and the same codes, with 0 as the fallback.
     */
    private void populateIconStyleList()
    {
        try
        {
            iconStyleNames[0] = getResources().getString(R.string.str_descstar_actionlytdialog);
            iconStyleNames[1] = getResources().getString(R.string.str_desccircle1_actionlytdialog);
            iconStyleNames[2] = getResources().getString(R.string.str_desccircle2_actionlytdialog);
            iconStyleNames[3] = getResources().getString(R.string.str_descsquare1_actionlytdialog);
            iconStyleNames[4] = getResources().getString(R.string.str_descsquare2_actionlytdialog);
            iconStyleNames[5] = getResources().getString(R.string.str_descsandroid1_actionlytdialog);
            iconStyleNames[6] = getResources().getString(R.string.str_descsandroid2_actionlytdialog);
            iconStyleNames[7] = getResources().getString(R.string.str_descsapps1_actionlytdialog);
            iconStyleNames[8] = getResources().getString(R.string.str_descsapps2_actionlytdialog);
            iconStyleNames[9] = getResources().getString(R.string.str_descsapps3_actionlytdialog);
            iconStyleNames[10] = getResources().getString(R.string.str_descbubbles1_actionlytdialog);
            iconStyleNames[11] = getResources().getString(R.string.str_descbubbles2_actionlytdialog);
            iconStyleNames[12] = getResources().getString(R.string.str_descexplore_actionlytdialog);
            iconStyleNames[13] = getResources().getString(R.string.str_descfinger_actionlytdialog);
            iconStyleNames[14] = getResources().getString(R.string.str_descheart1_actionlytdialog);
            iconStyleNames[15] = getResources().getString(R.string.str_descheart2_actionlytdialog);
            iconStyleNames[16] = getResources().getString(R.string.str_descidea_actionlytdialog);
            iconStyleNames[17] = getResources().getString(R.string.str_descinfinite_actionlytdialog);
            iconStyleNames[18] = getResources().getString(R.string.str_descman1_actionlytdialog);
            iconStyleNames[19] = getResources().getString(R.string.str_descman2_actionlytdialog);
            iconStyleNames[20] = getResources().getString(R.string.str_descmenu1_actionlytdialog);
            iconStyleNames[21] = getResources().getString(R.string.str_descmenu2_actionlytdialog);
            iconStyleNames[22] = getResources().getString(R.string.str_descpuzzle_actionlytdialog);
            iconStyleNames[23] = getResources().getString(R.string.str_descsmartphone_actionlytdialog);
            iconStyleNames[24] = getResources().getString(R.string.str_descsmile1_actionlytdialog);
            iconStyleNames[25] = getResources().getString(R.string.str_descsmile2_actionlytdialog);
            iconStyleNames[26] = getResources().getString(R.string.str_descworld1_actionlytdialog);
            iconStyleNames[27] = getResources().getString(R.string.str_descworld2_actionlytdialog);
            // Sorting gives an alphabetical list in the current language, while the codes stay
            // tied to the fill order above.
            Arrays.sort(iconStyleNames);

            // The bound 27 must stay equal to iconStyleNames.length minus one.
            for (int i = 0; i <= 27; i++)
            {
                if (iconStyleNames[i].equals(getResources().getString(R.string.str_descstar_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_star;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_desccircle1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_circle1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_desccircle2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_circle2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsquare1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_square1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsquare2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_square2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsandroid1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_android1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsandroid2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_android2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsapps1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_apps1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsapps2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_apps2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsapps3_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_apps3;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descbubbles1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_bubbles1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descbubbles2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_bubbles2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descexplore_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_explore;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descfinger_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_finger;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descheart1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_heart1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descheart2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_heart2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descidea_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_idea;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descinfinite_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_infinite;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descman1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_man1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descman2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_man2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descmenu1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_menu1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descmenu2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_menu2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descpuzzle_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_puzzle;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsmartphone_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_smartphone;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsmile1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_smile1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsmile2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_smile2;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descworld1_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_world1;
                }
                else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descworld2_actionlytdialog)))
                {
                    iconStyleIcons[i] = R.drawable.icn_bttassistive_world2;
                }
            }

            // Row i shows iconStyleNames[i], which the style click handler converts back to a
            // code.
            iconStyleAdapter = new IconStyleAdapter(ActMain.this, iconStyleNames, iconStyleIcons);
            iconStyleList.setAdapter(iconStyleAdapter);
            iconStyleAdapter.notifyDataSetChanged();
            iconStylesLoaded = true;
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "inizialize_iconstylearray", "run", ex.getMessage());
        }
    }
    /**
     * Builds the action list on first use only; later openings reuse the adapter.
     */
    private void showActionDialog()
    {
        try
        {
            if (!actionsLoaded)
            {
                populateActionList();
            }
            actionDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_actiondialog", ex.getMessage());
        }

    }
    /**
     * The app list is queried once for each activity instance, so apps installed while the screen
     * is open appear only after it is recreated.
     */
    private void showAppDialog()
    {
        try
        {
            if (!appsLoaded)
            {
                loadLaunchableApps();
                populateAppList();
            }
            appDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_appdialog", ex.getMessage());
        }
    }
    /**
     * Opened by a slot tap once pendingTarget names the slot; the three buttons inside act on that
     * slot.
     */
    private void showActionAppDialog()
    {
        try
        {
            actionAppDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_actionappdialog", ex.getMessage());
        }
    }
    /**
     * Builds the icon style list on first use, then shows it.
     */
    private void showIconStyleDialog()
    {
        try
        {
            if (!iconStylesLoaded)
            {
                populateIconStyleList();
            }
            iconStyleDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_iconstyledialog", ex.getMessage());
        }
    }
    /**
     * Shows the banner only once an ad has loaded and hides it when loading fails. The request is
     * posted 3000 ms after setup on a Handler created on the UI thread, so it runs on that thread.
     */
    private void initAdBanner()
    {
        try
        {
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    adView.setVisibility(View.GONE);
                }
            });

            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }, 3000);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_adbanner", ex.getMessage());
        }
    }
    private void initInterstitialAd()
    {
        try
        {
            // When an interstitial loads, it is shown at once and the launch counter returns to 0,
            // so the next one needs another four starts.
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    if (interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                        settings.setAdCount(appContext, 0);
                    }
                }
            });

            // Ten seconds after setup the stored launch counter goes up by one. Only when it
            // exceeds 3 is an ad requested: starts 1 to 3 only count, and the fourth loads an ad.
            // Until an ad loads, the counter keeps climbing and every later start tries again.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    int adCount = settings.getAdCount(appContext) + 1;
                    settings.setAdCount(appContext, adCount);
                    if (adCount > 3)
                    {
                        // The ad unit id is assigned before loadAd, which needs it.
                        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                }
            }, 10000);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_adinterstitial", ex.getMessage());
        }
    }
    /**
     * Opens the size dialog on the stored value of the chosen target, measured in 5-pixel steps
     * above that target's minimum. For a button range of 65 to 360 and a stored 135 px, progress
     * is (135-65)/5 = 14 and max is (360-65)/5 = 59. An unknown code leaves both at 0.
     */
    private void showSizeDialog(String buttonCode)
    {
        try
        {
            pendingTarget = buttonCode;
            int progress = 0;
            int max = 0;
            if (pendingTarget.equals("bttassistivesize"))
            {
                // A stored size below the minimum gives a negative progress, which the seekbar
                // clamps to 0.
                progress = (settings.getBttSize(appContext) - bttSizeMin) / 5;
                max = (bttSizeMax - bttSizeMin) / 5;
            }
            else if (pendingTarget.equals("mnassistivesize"))
            {
                progress = (settings.getMnSize(appContext) - mnSizeMin) / 5;
                max = (mnSizeMax - mnSizeMin) / 5;
            }
            // Max is set before progress, because the seekbar clamps progress to its current max;
            // the other order could cut the value down to the previous range's max.
            sizeSeekBar.setMax(max);
            sizeSeekBar.setProgress(progress);
            sizeDialog.show();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "show_sizedialog", ex.getMessage());
        }
    }
    /**
     * Maps a stored action code to its drawable. Codes 1 to 21 follow the fill order of
     * populateActionList; any other code, including 0 for an empty slot, keeps the add icon.
     */
    private int getActionIconRes(int bttActionCode)
    {
        int iconRes = R.drawable.icn_action_add;
        switch (bttActionCode)
        {
            case 1:
                iconRes = R.drawable.icn_action_screenoff;
                break;
            case 2:
                iconRes = R.drawable.icn_action_homebutton;
                break;
            case 3:
                iconRes = R.drawable.icn_action_recentapps;
                break;
            case 4:
                iconRes = R.drawable.icn_action_expandnotification;
                break;
            case 5:
                iconRes = R.drawable.icn_action_search;
                break;
            case 6:
                iconRes = R.drawable.icn_action_audio;
                break;
            case 7:
                iconRes = R.drawable.icn_action_wifion;
                break;
            case 8:
                iconRes = R.drawable.icn_action_bluetoothon;
                break;
            case 9:
                iconRes = R.drawable.icn_action_syncon;
                break;
            case 10:
                iconRes = R.drawable.icn_action_rotationon;
                break;
            case 11:
                iconRes = R.drawable.icn_action_audionormal;
                break;
            case 12:
                iconRes = R.drawable.icn_action_backbutton;
                break;
            case 13:
                iconRes = R.drawable.icn_action_settings;
                break;
            case 14:
                iconRes = R.drawable.icn_action_power;
                break;
            case 15:
                iconRes = R.drawable.icn_action_splitscreen;
                break;
            case 16:
                iconRes = R.drawable.icn_action_brightnessmedium;
                break;
            case 17:
                iconRes = R.drawable.icn_action_flashon;
                break;
            case 18:
                iconRes = R.drawable.icn_action_brightnessauto;
                break;
            case 19:
                iconRes = R.drawable.icn_action_screenshot;
                break;
            case 20:
                iconRes = R.drawable.icn_action_gps;
                break;
            case 21:
                iconRes = R.drawable.icn_action_nfc;
                break;
        }
        return iconRes;
    }
    /**
     * Creates the shared helpers and binds every view and dialog. It runs first in onCreate
     * because every later step reads these fields. appContext, logger and settings are assigned
     * before anything that can throw, so the catch can still report. Each dialog is created empty
     * and given an inflated layout, and initClickListeners wires the buttons found inside later.
     */
    private void initViews()
    {
        try
        {
            // The base context is the context for every settings and error call in this class.
            appContext = getBaseContext();

            logger = new ErrorNotifier();
            settings = new SettingsStore();

            toolbar = (Toolbar)findViewById(R.id.tlbr_lytactmain);
            drawerLayout = (DrawerLayout) findViewById(R.id.drwlyt_lytactmain);
            navigationView = (NavigationView) findViewById(R.id.nvgdrw_lytactmain);
            adView = (AdView)findViewById(R.id.adview_lytactmain);
            // The interstitial object is only created here; its listener and loading are set up in
            // initInterstitialAd.
            interstitialAd = new InterstitialAd(this);
            screenWidth = 0;
            screenHeight = 0;

            bttEnableSwitch = (SwitchCompat)findViewById(R.id.swtchbttassistiveenable_lytactmain);
            bttBackgroundStyle = (TextView)findViewById(R.id.txtbttassistivebackgroundstyle_lytactmain);
            bttBackgroundStyleDesc = (TextView) findViewById(R.id.txtbttassistivebackgroundstyledesc_lytactmain);
            bttBackgroundColorImage = (ImageView)findViewById(R.id.imgvwbttassistivebackgroundcolor_lytactmain);
            bttBackgroundColorDesc = (TextView)findViewById(R.id.txtbttassistivebackgroundcolordesc_lytactmain);

            bttIconStyle = (TextView)findViewById(R.id.txtbttassistiveiconstyle_lytactmain);
            bttIconStyleDesc = (TextView) findViewById(R.id.txtbttassistiveiconstyledesc_lytactmain);
            bttIconColorImage = (ImageView)findViewById(R.id.imgvwbttassistiveiconcolor_lytactmain);
            bttIconColorDesc = (TextView)findViewById(R.id.txtbttassistiveiconcolordesc_lytactmain);

            bttOpacityDesc = (TextView)findViewById(R.id.txtbttassistiveopacitydesc_lytactmain);
            bttOpacity = (TextView)findViewById(R.id.txtbttassistiveopacity_lytactmain);
            bttSizeDesc = (TextView)findViewById(R.id.txtbttassistivesizedesc_lytactmain);
            bttSize = (TextView)findViewById(R.id.txtbttassistivesize_lytactmain);
            bttSoundSwitch = (SwitchCompat)findViewById(R.id.swtchbttassistivesound_lytactmain);
            bttVibrateSwitch = (SwitchCompat)findViewById(R.id.swtchbttassistivevibrate_lytactmain);

            mnAlignDesc = (TextView)findViewById(R.id.txtmnassistivealigndesc_lytactmain);
            mnAlign = (TextView)findViewById(R.id.txtmnassistivealign_lytactmain);
            mnBackgroundColorImage = (ImageView)findViewById(R.id.imgvwmnassistivebackgroundcolor_lytactmain);
            mnBackgroundColorDesc = (TextView)findViewById(R.id.txtmnassistivebackgroundcolordesc_lytactmain);
            mnIconsColorImage = (ImageView)findViewById(R.id.imgvwmnassistiveiconscolor_lytactmain);
            mnIconsColorDesc = (TextView)findViewById(R.id.txtmnassistiveiconscolordesc_lytactmain);

            mnOpacityDesc = (TextView)findViewById(R.id.txtmnassistiveopacitydesc_lytactmain);
            mnOpacity = (TextView)findViewById(R.id.txtmnassistiveopacity_lytactmain);
            mnSizeDesc = (TextView)findViewById(R.id.txtmnassistivesizedesc_lytactmain);
            mnSize = (TextView)findViewById(R.id.txtmnassistivesize_lytactmain);
            mnSoundSwitch = (SwitchCompat)findViewById(R.id.swtchmnassistivesound_lytactmain);
            mnVibrateSwitch = (SwitchCompat)findViewById(R.id.swtchmnassistivevibrate_lytactmain);
            mnPreviewLayout = (RelativeLayout)findViewById(R.id.rltmnassistivepreview_lytactmain);
            actionButton1 = (Button) findViewById(R.id.bttactionapp1_lytactmain);
            actionButton2 = (Button) findViewById(R.id.bttactionapp2_lytactmain);
            actionButton3 = (Button) findViewById(R.id.bttactionapp3_lytactmain);
            actionButton4 = (Button) findViewById(R.id.bttactionapp4_lytactmain);
            actionButton5 = (Button) findViewById(R.id.bttactionapp5_lytactmain);
            actionButton6 = (Button) findViewById(R.id.bttactionapp6_lytactmain);
            actionButton7 = (Button) findViewById(R.id.bttactionapp7_lytactmain);
            actionButton8 = (Button) findViewById(R.id.bttactionapp8_lytactmain);
            actionButton9 = (Button) findViewById(R.id.bttactionapp9_lytactmain);
            // Parsed once. A malformed stored color throws here, and the catch then skips all
            // dialog setup below, leaving those fields null.
            mnIconsColor = Color.parseColor(settings.getMnIconsColor(appContext));

            devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(this, ClsAdmin.class);

            permissionDialogBuilder = new AlertDialog.Builder(this);
            // create() is called before setView, so the builder carries no content and each dialog
            // receives its layout directly.
            permissionDialog = permissionDialogBuilder.create();
            permissionInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, because setView makes the dialog the view's container.
            permissionDialogView = permissionInflater.inflate(R.layout.permission_lytdialog, null);
            permissionOkButton = (Button)permissionDialogView.findViewById(R.id.bttok_permissionlytdialog);
            permissionDialog.setView(permissionDialogView);

            opacityDialogBuilder = new AlertDialog.Builder(this);
            opacityDialog = opacityDialogBuilder.create();
            opacityInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            opacityDialogView = opacityInflater.inflate(R.layout.opacity_lytdialog, null);
            opacitySeekBar = (AppCompatSeekBar)opacityDialogView.findViewById(R.id.skbr_opacitylytdialog);
            opacityDescText = (TextView)opacityDialogView.findViewById(R.id.txtdesc_opacitylytdialog);
            opacityOkButton = (Button)opacityDialogView.findViewById(R.id.bttok_opacitylytdialog);
            opacityDialog.setView(opacityDialogView);

            sizeDialogBuilder = new AlertDialog.Builder(this);
            sizeDialog = sizeDialogBuilder.create();
            sizeInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sizeDialogView = sizeInflater.inflate(R.layout.size_lytdialog, null);
            sizeSeekBar = (AppCompatSeekBar)sizeDialogView.findViewById(R.id.skbr_sizelytdialog);
            sizeDescText = (TextView)sizeDialogView.findViewById(R.id.txtdesc_sizelytdialog);
            sizeOkButton = (Button)sizeDialogView.findViewById(R.id.bttok_sizelytdialog);
            sizeDialog.setView(sizeDialogView);
            // The size limits stay 0 until initFirstStartDefaults computes them from the screen.
            bttSizeMin = 0;
            bttSizeMax = 0;
            mnSizeMin = 0;
            mnSizeMax = 0;
            iconSize = 0;

            backgroundStyleDialogBuilder = new AlertDialog.Builder(this);
            backgroundStyleDialog = backgroundStyleDialogBuilder.create();
            backgroundStyleInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            backgroundStyleView = backgroundStyleInflater.inflate(R.layout.backgroundstyle_lytdialog, null);
            circleStyleRadio = (AppCompatRadioButton)backgroundStyleView.findViewById(R.id.rdbttcircle_backgroundstylelytdialog);
            squareStyleRadio = (AppCompatRadioButton)backgroundStyleView.findViewById(R.id.rdbttsquare_backgroundstylelytdialog);
            backgroundStyleOkButton = (Button)backgroundStyleView.findViewById(R.id.bttok_backgroundstylelytdialog);
            backgroundStyleDialog.setView(backgroundStyleView);

            alignDialogBuilder = new AlertDialog.Builder(this);
            alignDialog = alignDialogBuilder.create();
            alignInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            alignView = alignInflater.inflate(R.layout.align_lytdialog, null);
            verticalCenterRadio = (AppCompatRadioButton)alignView.findViewById(R.id.rdbttverticalcenter_alignlytdialog);
            horizontalCenterRadio = (AppCompatRadioButton)alignView.findViewById(R.id.rdbtthorizontalcenter_alignlytdialog);
            topAlignRadio = (AppCompatRadioButton)alignView.findViewById(R.id.rdbtttop_alignlytdialog);
            bottomAlignRadio = (AppCompatRadioButton)alignView.findViewById(R.id.rdbttbottom_alignlytdialog);
            leftAlignRadio = (AppCompatRadioButton)alignView.findViewById(R.id.rdbttleft_alignlytdialog);
            rightAlignRadio = (AppCompatRadioButton)alignView.findViewById(R.id.rdbttright_alignlytdialog);
            alignOkButton = (Button)alignView.findViewById(R.id.bttok_alignlytdialog);
            alignDialog.setView(alignView);

            actionDialogBuilder = new AlertDialog.Builder(this);
            actionDialog = actionDialogBuilder.create();
            actionInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            actionView = actionInflater.inflate(R.layout.action_lytdialog, null);
            actionList = (ListViewCompat)actionView.findViewById(R.id.lst_actionlytdialog);
            actionDialog.setView(actionView);

            appDialogBuilder = new AlertDialog.Builder(this);
            appDialog = appDialogBuilder.create();
            appInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appView = appInflater.inflate(R.layout.app_lytdialog, null);
            appList = (ListViewCompat)appView.findViewById(R.id.lst_applytdialog);
            appDialog.setView(appView);

            actionAppDialogBuilder = new AlertDialog.Builder(this);
            actionAppDialog = actionAppDialogBuilder.create();
            actionAppInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            actionAppView = actionAppInflater.inflate(R.layout.actionapp_lytdialog, null);
            actionAppChooseAppButton = (Button)actionAppView.findViewById(R.id.bttapp_actionapplytdialog);
            actionAppChooseActionButton = (Button)actionAppView.findViewById(R.id.bttaction_actionapplytdialog);
            actionAppRemoveButton = (Button)actionAppView.findViewById(R.id.bttremove_actionapplytdialog);
            actionAppDialog.setView(actionAppView);

            iconStyleDialogBuilder = new AlertDialog.Builder(this);
            iconStyleDialog = iconStyleDialogBuilder.create();
            iconStyleInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            iconStyleView = iconStyleInflater.inflate(R.layout.iconstyle_lytdialog, null);
            iconStyleList = (ListViewCompat)iconStyleView.findViewById(R.id.lst_iconstylelytdialog);
            iconStyleDialog.setView(iconStyleView);

            proDialogBuilder = new AlertDialog.Builder(this);
            proDialog = proDialogBuilder.create();
            proInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            proView = proInflater.inflate(R.layout.pro_lytdialog, null);
            proOkButton = (Button)proView.findViewById(R.id.bttok_prolytdialog);
            proDialog.setView(proView);

            // No dialog target yet, and none of the lazily built lists exist.
            pendingTarget = "";
            appsLoaded = false;
            actionsLoaded = false;
            iconStylesLoaded = false;
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_var", ex.getMessage());
        }
    }
    /**
     * Connects the toolbar and drawer, pushes every stored setting into its view, draws the menu
     * preview and schedules both ads. It runs after initFirstStartDefaults, because the preview
     * uses iconSize and the size labels read the defaults written there.
     */
    private void initDrawerAndLayout()
    {
        try
        {
            setSupportActionBar(toolbar);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.str_nvgopen_lytmenu, R.string.str_nvgclose_lytmenu);
            drawerLayout.addDrawerListener(drawerToggle);
            // syncState makes the toolbar's toggle icon match whether the drawer is currently
            // open.
            drawerToggle.syncState();
            navigationView.setNavigationItemSelectedListener(this);

            initBttEnableSwitch();
            updateBackgroundStyleText();
            updateBttBackgroundColor();
            updateIconStyleText();
            updateBttIconColor();
            updateBttOpacityText();
            updateBttSizeText();
            initBttSoundSwitch();
            initBttVibrateSwitch();
            updateMnAlignText();
            updateMnBackgroundColor();
            updateMnIconsColor();
            updateMnOpacityText();
            updateMnSizeText();
            initMnSoundSwitch();
            initMnVibrateSwitch();
            // The preview comes after the labels; it also loads all nine slot icons, so it depends
            // on mnIconsColor and iconSize.
            initMnPreview();
            initAdBanner();
            initInterstitialAd();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_layout", ex.getMessage());
        }
    }
    /**
     * Attaches every listener. Save handlers follow one order: write the setting, refresh its
     * label or preview, dismiss the dialog, restart the service, then re-check permissions. A slot
     * edit takes two steps: the slot tap sets pendingTarget and opens the chooser, and the chosen
     * list's item handler writes the slot, redraws it and clears pendingTarget.
     */
    private void initClickListeners()
    {
        try
        {
            bttEnableSwitch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // When the click listener runs, isChecked already holds the new state.
                        if (bttEnableSwitch.isChecked())
                        {
                            settings.setBttEnable(appContext, 1);
                            // Only the on state checks permissions; both states restart the
                            // service below.
                            checkPermissions();
                        }
                        else
                        {
                            settings.setBttEnable(appContext, 0);
                        }
                        restartService();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "swtchbttassistiveenable", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttBackgroundStyleDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showBackgroundStyleDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistivebackgroundstyledesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttBackgroundStyle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showBackgroundStyleDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistivebackgroundstyle", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            // Color options open the pro dialog instead of an editor, for both the button's and
            // the menu's swatches and labels.
            bttBackgroundColorDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showProDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistivebackgroundcolordesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttIconStyleDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showIconStyleDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistiveiconstyledesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttIconStyle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showIconStyleDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistiveiconstyle", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttBackgroundColorImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showProDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "imgvwbttassistivebackgroundcolor", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttIconColorDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showProDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistiveiconcolordesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttIconColorImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showProDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "imgvwbttassistiveiconcolor", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttOpacityDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The code string selects which stored opacity is loaded now and which one
                        // the OK button saves later.
                        showOpacityDialog("bttassistiveopacity");
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistiveopacitydesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttOpacity.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showOpacityDialog("bttassistiveopacity");
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistiveopacitydesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttSizeDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The code string selects the button's size range for the seekbar, its
                        // label and the save.
                        showSizeDialog("bttassistivesize");
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistivesizedesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttSize.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showSizeDialog("bttassistivesize");
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtbttassistivesizedesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttSoundSwitch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (bttSoundSwitch.isChecked())
                        {
                            // Enabling sound also offers the permission dialog. Unlike the enable
                            // switch, sound and vibration changes do not restart the service.
                            settings.setBttSound(appContext, 1);
                            checkPermissions();
                        }
                        else
                        {
                            settings.setBttSound(appContext, 0);
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "swtchbttassistivesound", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            bttVibrateSwitch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (bttVibrateSwitch.isChecked())
                        {
                            // Same pattern as sound: the flag is stored, and the permission check
                            // runs only when vibration is turned on.
                            settings.setBttVibrate(appContext, 1);
                            checkPermissions();
                        }
                        else
                        {
                            settings.setBttVibrate(appContext, 0);
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "swtchbttassistivevibrate", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnAlignDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The alignment dialog serves only the menu; both alignment labels open
                        // it.
                        showAlignDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtmnassistivealigndesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnAlign.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showAlignDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtmnassistivealign", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnBackgroundColorDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showProDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtmnassistivebackgroundcolordesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnBackgroundColorImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showProDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "imgvwmnassistivebackgroundcolor", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnIconsColorDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showProDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtmnassistiveiconscolordesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnIconsColorImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showProDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "imgvwmnassistiveiconscolor", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnOpacityDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The menu opacity uses the same dialog, told apart from the button only
                        // by this code string.
                        showOpacityDialog("mnassistiveopacity");
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtmnassistiveopacitydesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnOpacity.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showOpacityDialog("mnassistiveopacity");
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtmnassistiveopacitydesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnSizeDesc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The menu size uses the same seekbar dialog with the menu's range.
                        showSizeDialog("mnassistivesize");
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtmnassistivesizedesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnSize.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showSizeDialog("mnassistivesize");
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "txtmnassistivesizedesc", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnSoundSwitch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (mnSoundSwitch.isChecked())
                        {
                            // The menu sound and vibration switches store their flags exactly like
                            // the button's switches, without restarting the service.
                            settings.setMnSound(appContext, 1);
                            checkPermissions();
                        }
                        else
                        {
                            settings.setMnSound(appContext, 0);
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "swtchmnassistivesound", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            mnVibrateSwitch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (mnVibrateSwitch.isChecked())
                        {
                            settings.setMnVibrate(appContext, 1);
                            checkPermissions();
                        }
                        else
                        {
                            settings.setMnVibrate(appContext, 0);
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "swtchmnassistivevibrate", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            // Converts the seekbar to an opacity and saves it for the target named in
            // pendingTarget. For an unknown target nothing is saved, but the dialog still closes
            // and the service still restarts.
            opacityOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Progress 0 to 9 becomes 0.1 to 1.0; progress 6 gives 7/10.0 = 0.7.
                        float opacity = (opacitySeekBar.getProgress() + 1) / 10.0f;
                        if (pendingTarget.equals("bttassistiveopacity"))
                        {
                            // The target is cleared in each branch that saves, so the next dialog
                            // opening starts from its own code.
                            pendingTarget = "";
                            settings.setBttOpacity(appContext, opacity);
                            updateBttOpacityText();
                        }
                        else if (pendingTarget.equals("mnassistiveopacity"))
                        {
                            pendingTarget = "";
                            settings.setMnOpacity(appContext, opacity);
                            updateMnOpacityText();
                            // Only the menu has a preview on this screen, so it is redrawn to show
                            // the new alpha.
                            initMnPreview();
                        }
                        opacityDialog.dismiss();
                        restartService();
                        checkPermissions();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "opacitybttok", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            sizeOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (pendingTarget.equals("bttassistivesize"))
                        {
                            pendingTarget = "";
                            // Inverse of showSizeDialog: progress 14 with a minimum of 65 saves
                            // 14*5 + 65 = 135 px.
                            int size = (sizeSeekBar.getProgress() * 5) + bttSizeMin;
                            settings.setBttSize(appContext, size);
                            updateBttSizeText();
                        }
                        else if (pendingTarget.equals("mnassistivesize"))
                        {
                            pendingTarget = "";
                            int size = (sizeSeekBar.getProgress() * 5) + mnSizeMin;
                            settings.setMnSize(appContext, size);
                            updateMnSizeText();
                            // iconSize is recomputed before the preview is redrawn, since the
                            // preview sizes its slots from it.
                            initIconSize();
                            initMnPreview();
                        }
                        sizeDialog.dismiss();
                        restartService();
                        checkPermissions();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "sizebttok", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            backgroundStyleOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Circle saves 0 and square saves 1, the codes that
                        // showBackgroundStyleDialog and updateBackgroundStyleText read. If neither
                        // radio is checked, nothing is stored.
                        if (circleStyleRadio.isChecked())
                        {
                            settings.setBttBackgroundStyle(appContext, 0);
                        }
                        else if (squareStyleRadio.isChecked())
                        {
                            settings.setBttBackgroundStyle(appContext, 1);
                        }
                        updateBackgroundStyleText();
                        backgroundStyleDialog.dismiss();
                        restartService();
                        checkPermissions();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "backgroundstylebttok", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            alignOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Vertical codes are 0 center, 1 top and 2 bottom; 0 is kept if no radio
                        // is checked.
                        int verticalAlign = 0;
                        if (verticalCenterRadio.isChecked())
                        {
                            verticalAlign = 0;
                        }
                        else if (topAlignRadio.isChecked())
                        {
                            verticalAlign = 1;
                        }
                        else if (bottomAlignRadio.isChecked())
                        {
                            verticalAlign = 2;
                        }
                        // Horizontal codes are 0 center, 1 left and 2 right, with the same
                        // fallback to 0.
                        int horizontalAlign = 0;
                        if (horizontalCenterRadio.isChecked())
                        {
                            horizontalAlign = 0;
                        }
                        else if (leftAlignRadio.isChecked())
                        {
                            horizontalAlign = 1;
                        }
                        else if (rightAlignRadio.isChecked())
                        {
                            horizontalAlign = 2;
                        }
                        // Both codes are written together, then the label is rebuilt from the
                        // stored values.
                        settings.setMnAlignVertical(appContext, verticalAlign);
                        settings.setMnAlignHorizontal(appContext, horizontalAlign);
                        updateMnAlignText();
                        alignDialog.dismiss();
                        restartService();
                        checkPermissions();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "alignbttok", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            // Only progress changes matter. The label is refreshed for user drags and for the
            // setProgress call made when the dialog opens.
            opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser)
                {
                    try
                    {
                        updateOpacitySeekText();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "opacityskbr", "setOnSeekBarChangeListener", ex.getMessage());
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }
            });

            // Same as the opacity seekbar, but the label also depends on which size range
            // pendingTarget selects.
            sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                {
                    try
                    {
                        updateSizeSeekText();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "sizeskbr", "setOnSeekBarChangeListener", ex.getMessage());
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }
            });

            // Remembers the slot before the chooser opens; all three chooser buttons and both
            // lists read this value.
            actionButton1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        pendingTarget = "bttactionapp1";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp1", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            actionButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Each slot sets its own name; the list handlers compare against these
                        // exact strings.
                        pendingTarget = "bttactionapp2";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp2", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            actionButton3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        pendingTarget = "bttactionapp3";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp3", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            actionButton4.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        pendingTarget = "bttactionapp4";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp4", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            actionButton5.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        pendingTarget = "bttactionapp5";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp5", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            actionButton6.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The slot names run from bttactionapp1 to bttactionapp9, one for each
                        // preview button.
                        pendingTarget = "bttactionapp6";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp6", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            actionButton7.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        pendingTarget = "bttactionapp7";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp7", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            actionButton8.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        pendingTarget = "bttactionapp8";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp8", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            actionButton9.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        pendingTarget = "bttactionapp9";
                        showActionAppDialog();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "bttactionapp9", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            // Turns the tapped row's name back into an action code by comparing it with each
            // resource string; the codes match getActionIconRes. The pending slot is then switched
            // to action mode (app flag 0), its code is saved, and its icon is redrawn. If no name
            // matched, code 0 is saved and the slot shows the add icon.
            actionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    try
                    {
                        int actionCode = 0;
                        // Position i indexes the sorted actionNames, the same array the adapter
                        // displays.
                        if (actionNames[i].equals(getResources().getString(R.string.str_descscreenoff_actionlytdialog)))
                        {
                            actionCode = 1;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_deschomebutton_actionlytdialog)))
                        {
                            actionCode = 2;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descrecentapps_actionlytdialog)))
                        {
                            actionCode = 3;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descexpandnotification_actionlytdialog)))
                        {
                            actionCode = 4;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descsearch_actionlytdialog)))
                        {
                            actionCode = 5;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descaudiolevels_actionlytdialog)))
                        {
                            actionCode = 6;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_desctogglewifi_actionlytdialog)))
                        {
                            actionCode = 7;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_desctogglebluetooth_actionlytdialog)))
                        {
                            actionCode = 8;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_desctogglesync_actionlytdialog)))
                        {
                            actionCode = 9;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_desctogglerotation_actionlytdialog)))
                        {
                            actionCode = 10;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_desctoggleaudio_actionlytdialog)))
                        {
                            actionCode = 11;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descbackbutton_actionlytdialog)))
                        {
                            actionCode = 12;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descsettings_actionlytdialog)))
                        {
                            actionCode = 13;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descpowermenu_actionlytdialog)))
                        {
                            actionCode = 14;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descsplitscreen_actionlytdialog)))
                        {
                            actionCode = 15;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descbrightness_actionlytdialog)))
                        {
                            actionCode = 16;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descflashlight_actionlytdialog)))
                        {
                            actionCode = 17;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descbrightnessmode_actionlytdialog)))
                        {
                            actionCode = 18;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descscreenshot_actionlytdialog)))
                        {
                            actionCode = 19;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descgps_actionlytdialog)))
                        {
                            actionCode = 20;
                        }
                        else if (actionNames[i].equals(getResources().getString(R.string.str_descnfc_actionlytdialog)))
                        {
                            actionCode = 21;
                        }

                        // Only the slot named by pendingTarget changes. With no slot pending,
                        // nothing is saved, but the dialog still closes and the service restarts.
                        if (pendingTarget.equals("bttactionapp1"))
                        {
                            settings.setBttActionApp1(appContext, 0);
                            settings.setBttAction1(appContext, actionCode);
                            initBttAction1Button();
                        }
                        else if (pendingTarget.equals("bttactionapp2"))
                        {
                            settings.setBttActionApp2(appContext, 0);
                            settings.setBttAction2(appContext, actionCode);
                            initBttAction2Button();
                        }
                        else if (pendingTarget.equals("bttactionapp3"))
                        {
                            settings.setBttActionApp3(appContext, 0);
                            settings.setBttAction3(appContext, actionCode);
                            initBttAction3Button();
                        }
                        else if (pendingTarget.equals("bttactionapp4"))
                        {
                            settings.setBttActionApp4(appContext, 0);
                            settings.setBttAction4(appContext, actionCode);
                            initBttAction4Button();
                        }
                        else if (pendingTarget.equals("bttactionapp5"))
                        {
                            settings.setBttActionApp5(appContext, 0);
                            settings.setBttAction5(appContext, actionCode);
                            initBttAction5Button();
                        }
                        else if (pendingTarget.equals("bttactionapp6"))
                        {
                            settings.setBttActionApp6(appContext, 0);
                            settings.setBttAction6(appContext, actionCode);
                            initBttAction6Button();
                        }
                        else if (pendingTarget.equals("bttactionapp7"))
                        {
                            settings.setBttActionApp7(appContext, 0);
                            settings.setBttAction7(appContext, actionCode);
                            initBttAction7Button();
                        }
                        else if (pendingTarget.equals("bttactionapp8"))
                        {
                            settings.setBttActionApp8(appContext, 0);
                            settings.setBttAction8(appContext, actionCode);
                            initBttAction8Button();
                        }
                        else if (pendingTarget.equals("bttactionapp9"))
                        {
                            settings.setBttActionApp9(appContext, 0);
                            settings.setBttAction9(appContext, actionCode);
                            initBttAction9Button();
                        }
                        // Cleared whether or not a slot matched, so the next slot tap starts
                        // clean.
                        pendingTarget = "";
                        actionDialog.dismiss();
                        restartService();
                        checkPermissions();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "actionlst", "setOnItemClickListener", ex.getMessage());
                    }
                }
            });

            // Stores the tapped app's package name for the pending slot and switches the slot to
            // app mode (flag 1); the slot's init method then shows that package's icon.
            appList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    try
                    {
                        // Position i matches launcherActivities because the adapter's arrays were
                        // filled in the same order.
                        String appName = launcherActivities.get(i).activityInfo.applicationInfo.packageName;
                        if (pendingTarget.equals("bttactionapp1"))
                        {
                            settings.setBttActionApp1(appContext, 1);
                            settings.setBttApp1(appContext, appName);
                            initBttAction1Button();
                        }
                        else if (pendingTarget.equals("bttactionapp2"))
                        {
                            settings.setBttActionApp2(appContext, 1);
                            settings.setBttApp2(appContext, appName);
                            initBttAction2Button();
                        }
                        else if (pendingTarget.equals("bttactionapp3"))
                        {
                            settings.setBttActionApp3(appContext, 1);
                            settings.setBttApp3(appContext, appName);
                            initBttAction3Button();
                        }
                        else if (pendingTarget.equals("bttactionapp4"))
                        {
                            settings.setBttActionApp4(appContext, 1);
                            settings.setBttApp4(appContext, appName);
                            initBttAction4Button();
                        }
                        else if (pendingTarget.equals("bttactionapp5"))
                        {
                            settings.setBttActionApp5(appContext, 1);
                            settings.setBttApp5(appContext, appName);
                            initBttAction5Button();
                        }
                        else if (pendingTarget.equals("bttactionapp6"))
                        {
                            settings.setBttActionApp6(appContext, 1);
                            settings.setBttApp6(appContext, appName);
                            initBttAction6Button();
                        }
                        else if (pendingTarget.equals("bttactionapp7"))
                        {
                            settings.setBttActionApp7(appContext, 1);
                            settings.setBttApp7(appContext, appName);
                            initBttAction7Button();
                        }
                        else if (pendingTarget.equals("bttactionapp8"))
                        {
                            settings.setBttActionApp8(appContext, 1);
                            settings.setBttApp8(appContext, appName);
                            initBttAction8Button();
                        }
                        else if (pendingTarget.equals("bttactionapp9"))
                        {
                            settings.setBttActionApp9(appContext, 1);
                            settings.setBttApp9(appContext, appName);
                            initBttAction9Button();
                        }
                        // The target is cleared after the save, as in the action list handler.
                        pendingTarget = "";
                        appDialog.dismiss();
                        restartService();
                        checkPermissions();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "applst", "setOnItemClickListener", ex.getMessage());
                    }
                }
            });

            // Converts the tapped style name back to its code, 0 to 27 in fill order, and saves
            // it. The label is refreshed, and the service restarts so the floating button can use
            // the new style.
            iconStyleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    try
                    {
                        int iconStyleCode = 0;
                        if (iconStyleNames[i].equals(getResources().getString(R.string.str_descstar_actionlytdialog)))
                        {
                            iconStyleCode = 0;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_desccircle1_actionlytdialog)))
                        {
                            iconStyleCode = 1;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_desccircle2_actionlytdialog)))
                        {
                            iconStyleCode = 2;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsquare1_actionlytdialog)))
                        {
                            iconStyleCode = 3;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsquare2_actionlytdialog)))
                        {
                            iconStyleCode = 4;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsandroid1_actionlytdialog)))
                        {
                            iconStyleCode = 5;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsandroid2_actionlytdialog)))
                        {
                            iconStyleCode = 6;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsapps1_actionlytdialog)))
                        {
                            iconStyleCode = 7;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsapps2_actionlytdialog)))
                        {
                            iconStyleCode = 8;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsapps3_actionlytdialog)))
                        {
                            iconStyleCode = 9;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descbubbles1_actionlytdialog)))
                        {
                            iconStyleCode = 10;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descbubbles2_actionlytdialog)))
                        {
                            iconStyleCode = 11;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descexplore_actionlytdialog)))
                        {
                            iconStyleCode = 12;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descfinger_actionlytdialog)))
                        {
                            iconStyleCode = 13;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descheart1_actionlytdialog)))
                        {
                            iconStyleCode = 14;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descheart2_actionlytdialog)))
                        {
                            iconStyleCode = 15;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descidea_actionlytdialog)))
                        {
                            iconStyleCode = 16;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descinfinite_actionlytdialog)))
                        {
                            iconStyleCode = 17;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descman1_actionlytdialog)))
                        {
                            iconStyleCode = 18;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descman2_actionlytdialog)))
                        {
                            iconStyleCode = 19;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descmenu1_actionlytdialog)))
                        {
                            iconStyleCode = 20;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descmenu2_actionlytdialog)))
                        {
                            iconStyleCode = 21;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descpuzzle_actionlytdialog)))
                        {
                            iconStyleCode = 22;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsmartphone_actionlytdialog)))
                        {
                            iconStyleCode = 23;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsmile1_actionlytdialog)))
                        {
                            iconStyleCode = 24;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descsmile2_actionlytdialog)))
                        {
                            iconStyleCode = 25;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descworld1_actionlytdialog)))
                        {
                            iconStyleCode = 26;
                        }
                        else if (iconStyleNames[i].equals(getResources().getString(R.string.str_descworld2_actionlytdialog)))
                        {
                            iconStyleCode = 27;
                        }
                        // A name that matched nothing saves 0, which updateIconStyleText shows as
                        // the first style.
                        settings.setBttIconStyle(appContext, iconStyleCode);
                        updateIconStyleText();
                        iconStyleDialog.dismiss();
                        restartService();
                        checkPermissions();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "iconstylelst", "setOnItemClickListener", ex.getMessage());
                    }
                }
            });

            // The app list is shown first and the chooser dismissed after. pendingTarget is not
            // touched, so the list handler still knows the slot.
            actionAppChooseAppButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showAppDialog();
                        actionAppDialog.dismiss();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "actionappbttapp", "onClick", ex.getMessage());
                    }
                }
            });

            // Same hand-over for actions: the action list opens with pendingTarget still naming
            // the slot.
            actionAppChooseActionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        showActionDialog();
                        actionAppDialog.dismiss();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "actionappbttaction", "onClick", ex.getMessage());
                    }
                }
            });

            // Clears the pending slot by setting both its app flag and its action code to 0;
            // getActionIconRes shows code 0 as the add icon.
            actionAppRemoveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (pendingTarget.equals("bttactionapp1"))
                        {
                            settings.setBttActionApp1(appContext, 0);
                            settings.setBttAction1(appContext, 0);
                            initBttAction1Button();
                        }
                        else if (pendingTarget.equals("bttactionapp2"))
                        {
                            settings.setBttActionApp2(appContext, 0);
                            settings.setBttAction2(appContext, 0);
                            initBttAction2Button();
                        }
                        else if (pendingTarget.equals("bttactionapp3"))
                        {
                            settings.setBttActionApp3(appContext, 0);
                            settings.setBttAction3(appContext, 0);
                            initBttAction3Button();
                        }
                        else if (pendingTarget.equals("bttactionapp4"))
                        {
                            settings.setBttActionApp4(appContext, 0);
                            settings.setBttAction4(appContext, 0);
                            initBttAction4Button();
                        }
                        else if (pendingTarget.equals("bttactionapp5"))
                        {
                            settings.setBttActionApp5(appContext, 0);
                            settings.setBttAction5(appContext, 0);
                            initBttAction5Button();
                        }
                        else if (pendingTarget.equals("bttactionapp6"))
                        {
                            settings.setBttActionApp6(appContext, 0);
                            settings.setBttAction6(appContext, 0);
                            initBttAction6Button();
                        }
                        else if (pendingTarget.equals("bttactionapp7"))
                        {
                            settings.setBttActionApp7(appContext, 0);
                            settings.setBttAction7(appContext, 0);
                            initBttAction7Button();
                        }
                        else if (pendingTarget.equals("bttactionapp8"))
                        {
                            settings.setBttActionApp8(appContext, 0);
                            settings.setBttAction8(appContext, 0);
                            initBttAction8Button();
                        }
                        else if (pendingTarget.equals("bttactionapp9"))
                        {
                            settings.setBttActionApp9(appContext, 0);
                            settings.setBttAction9(appContext, 0);
                            initBttAction9Button();
                        }
                        pendingTarget = "";
                        actionAppDialog.dismiss();
                        restartService();
                        checkPermissions();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "actionappbttremove", "onClick", ex.getMessage());
                    }
                }
            });

            // Opens the system screen for each missing permission with its own request code: 101
            // for overlay and 105 for accessibility. onActivityResult uses these codes to check
            // again. If both are missing, both screens start, the second on top of the first.
            permissionOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (!hasOverlayPermission())
                        {
                            // The package URI opens this app's own overlay entry. This branch runs
                            // only from API 23, where the action exists, because
                            // hasOverlayPermission is always true before that.
                            Intent overlayIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(overlayIntent, 101);
                        }
                        if (!hasAccessibilityPermission())
                        {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivityForResult(intent, 105);
                        }
                        permissionDialog.dismiss();
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "permissionbttok", "setOnClickListener", ex.getMessage());
                    }
                }
            });

            // Tries the store app's market URI first. If no activity handles it, startActivity
            // throws, and the same listing opens as a web page.
            proOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        proDialog.dismiss();
                        try
                        {
                            Intent goToMarket = new Intent();
                            goToMarket.setAction(Intent.ACTION_VIEW);
                            goToMarket.setData(Uri.parse("market://details?id=com.solvitix.tassistivepro"));
                            startActivity(goToMarket);
                        }
                        catch (Exception ex)
                        {
                            Intent goToWebPage = new Intent();
                            goToWebPage.setAction(Intent.ACTION_VIEW);
                            goToWebPage.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solvitix.tassistivepro"));
                            startActivity(goToWebPage);
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.showError(appContext, "ER", "probttok", "setOnClickListener", ex.getMessage());
                    }
                }
            });
        }
        catch(Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_click", ex.getMessage());
        }
    }
    /**
     * Sets the enable switch from the stored flag; only the value 1 shows it as on.
     */
    private void initBttEnableSwitch()
    {
        try
        {
            if (settings.getBttEnable(appContext) == settingOn)
            {
                bttEnableSwitch.setChecked(true);
            }
            else
            {
                bttEnableSwitch.setChecked(false);
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_swtchbttassistiveenable", ex.getMessage());
        }
    }
    /**
     * Shows the square style name when the stored style is 1, and the circle name for any other
     * value.
     */
    private void updateBackgroundStyleText()
    {
        try
        {
            if (settings.getBttBackgroundStyle(appContext) == settingOn)
            {
                bttBackgroundStyle.setText(getResources().getString(R.string.str_squaredesc_backgroundstylelytdialog));
            }
            else
            {
                bttBackgroundStyle.setText(getResources().getString(R.string.str_circledesc_backgroundstylelytdialog));

            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_txtbttassistivebackgroundstyle", ex.getMessage());
        }
    }
    /**
     * Draws a 200 px circle filled with the stored color and outlined by a 10 px ring in a fixed
     * color; all four swatches are drawn this way. A malformed color string throws in parseColor,
     * and the swatch keeps its previous image.
     */
    private void updateBttBackgroundColor()
    {
        try
        {
            String bubbleColor = settings.getBttBackgroundColor(appContext);
            GradientDrawable drawableCircle = new GradientDrawable();
            drawableCircle.setShape(GradientDrawable.OVAL);
            drawableCircle.setColor(Color.parseColor(bubbleColor));
            drawableCircle.setSize(200, 200);
            drawableCircle.setStroke(10, Color.parseColor("#13747D"));
            bttBackgroundColorImage.setImageDrawable(drawableCircle);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_imgvwbttassistivebackgroundcolor", ex.getMessage());
        }
    }
    /**
     * Maps the stored style code 0 to 27 to its name. Unknown codes show the first style, matching
     * the code saved when a row matches nothing.
     */
    private void updateIconStyleText()
    {
        try
        {
            String iconStyleValueString = "";
            int iconStyle = settings.getBttIconStyle(appContext);
            switch (iconStyle)
            {
                case 0:
                    iconStyleValueString = getResources().getString(R.string.str_descstar_actionlytdialog);
                    break;
                case 1:
                    iconStyleValueString = getResources().getString(R.string.str_desccircle1_actionlytdialog);
                    break;
                case 2:
                    iconStyleValueString = getResources().getString(R.string.str_desccircle2_actionlytdialog);
                    break;
                case 3:
                    iconStyleValueString = getResources().getString(R.string.str_descsquare1_actionlytdialog);
                    break;
                case 4:
                    iconStyleValueString = getResources().getString(R.string.str_descsquare2_actionlytdialog);
                    break;
                case 5:
                    iconStyleValueString = getResources().getString(R.string.str_descsandroid1_actionlytdialog);
                    break;
                case 6:
                    iconStyleValueString = getResources().getString(R.string.str_descsandroid2_actionlytdialog);
                    break;
                case 7:
                    iconStyleValueString = getResources().getString(R.string.str_descsapps1_actionlytdialog);
                    break;
                case 8:
                    iconStyleValueString = getResources().getString(R.string.str_descsapps2_actionlytdialog);
                    break;
                case 9:
                    iconStyleValueString = getResources().getString(R.string.str_descsapps3_actionlytdialog);
                    break;
                case 10:
                    iconStyleValueString = getResources().getString(R.string.str_descbubbles1_actionlytdialog);
                    break;
                case 11:
                    iconStyleValueString = getResources().getString(R.string.str_descbubbles2_actionlytdialog);
                    break;
                case 12:
                    iconStyleValueString = getResources().getString(R.string.str_descexplore_actionlytdialog);
                    break;
                case 13:
                    iconStyleValueString = getResources().getString(R.string.str_descfinger_actionlytdialog);
                    break;
                case 14:
                    iconStyleValueString = getResources().getString(R.string.str_descheart1_actionlytdialog);
                    break;
                case 15:
                    iconStyleValueString = getResources().getString(R.string.str_descheart2_actionlytdialog);
                    break;
                case 16:
                    iconStyleValueString = getResources().getString(R.string.str_descidea_actionlytdialog);
                    break;
                case 17:
                    iconStyleValueString = getResources().getString(R.string.str_descinfinite_actionlytdialog);
                    break;
                case 18:
                    iconStyleValueString = getResources().getString(R.string.str_descman1_actionlytdialog);
                    break;
                case 19:
                    iconStyleValueString = getResources().getString(R.string.str_descman2_actionlytdialog);
                    break;
                case 20:
                    iconStyleValueString = getResources().getString(R.string.str_descmenu1_actionlytdialog);
                    break;
                case 21:
                    iconStyleValueString = getResources().getString(R.string.str_descmenu2_actionlytdialog);
                    break;
                case 22:
                    iconStyleValueString = getResources().getString(R.string.str_descpuzzle_actionlytdialog);
                    break;
                case 23:
                    iconStyleValueString = getResources().getString(R.string.str_descsmartphone_actionlytdialog);
                    break;
                case 24:
                    iconStyleValueString = getResources().getString(R.string.str_descsmile1_actionlytdialog);
                    break;
                case 25:
                    iconStyleValueString = getResources().getString(R.string.str_descsmile2_actionlytdialog);
                    break;
                case 26:
                    iconStyleValueString = getResources().getString(R.string.str_descworld1_actionlytdialog);
                    break;
                case 27:
                    iconStyleValueString = getResources().getString(R.string.str_descworld2_actionlytdialog);
                    break;
                default:
                    iconStyleValueString = getResources().getString(R.string.str_descstar_actionlytdialog);
                    break;
            }
            bttIconStyle.setText(iconStyleValueString);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_txtbttassistiveiconstyle", ex.getMessage());
        }
    }
    /**
     * Same swatch drawing as the background color, filled with the button's icon color.
     */
    private void updateBttIconColor()
    {
        try
        {
            String iconColor = settings.getBttIconColor(appContext);
            GradientDrawable drawableCircle = new GradientDrawable();
            drawableCircle.setShape(GradientDrawable.OVAL);
            drawableCircle.setColor(Color.parseColor(iconColor));
            drawableCircle.setSize(200, 200);
            drawableCircle.setStroke(10, Color.parseColor("#13747D"));
            bttIconColorImage.setImageDrawable(drawableCircle);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_imgvwbttassistiveiconcolor", ex.getMessage());
        }
    }
    /**
     * Shows the stored fraction as a whole percentage: 0.7 becomes round(70.0) = 70, shown as
     * "70%".
     */
    private void updateBttOpacityText()
    {
        try
        {
            int opacityValue = Math.round(settings.getBttOpacity(appContext)*100);
            bttOpacity.setText(String.valueOf(opacityValue) + "%");
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_txtbttassistiveopacity", ex.getMessage());
        }
    }
    /**
     * The stored size is already in pixels and is shown as is.
     */
    private void updateBttSizeText()
    {
        try
        {
            int bubbleSize = settings.getBttSize(appContext);
            bttSize.setText(String.valueOf(bubbleSize) + "px");
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_txtbttassistivesize", ex.getMessage());
        }
    }
    /**
     * Sets the button sound switch from its flag; any value other than 1 shows it off.
     */
    private void initBttSoundSwitch()
    {
        try
        {
            if (settings.getBttSound(appContext) == settingOn)
            {
                bttSoundSwitch.setChecked(true);
            }
            else
            {
                bttSoundSwitch.setChecked(false);
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_swtchbttassistivesound", ex.getMessage());
        }
    }
    /**
     * Sets the button vibration switch from its flag in the same way.
     */
    private void initBttVibrateSwitch()
    {
        try
        {
            if (settings.getBttVibrate(appContext) == settingOn)
            {
                bttVibrateSwitch.setChecked(true);
            }
            else
            {
                bttVibrateSwitch.setChecked(false);
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_swtchbttassistivevibrate", ex.getMessage());
        }
    }
    /**
     * Builds "vertical | horizontal" from the two stored codes, with unknown codes treated as
     * center. For example, vertical 1 and horizontal 2 show the top and right strings joined by "
     * | ".
     */
    private void updateMnAlignText()
    {
        try
        {
            int mnVerticalAlign = settings.getMnAlignVertical(appContext);
            int mnHorizontalAlign = settings.getMnAlignHorizontal(appContext);

            String verticalAlignText = "";
            switch (mnVerticalAlign)
            {
                case 0:
                    verticalAlignText = getResources().getString(R.string.str_centerdesc_alignlytdialog);
                    break;
                case 1:
                    verticalAlignText = getResources().getString(R.string.str_topdesc_alignlytdialog);
                    break;
                case 2:
                    verticalAlignText = getResources().getString(R.string.str_bottomdesc_alignlytdialog);
                    break;
                default:
                    verticalAlignText = getResources().getString(R.string.str_centerdesc_alignlytdialog);
                    break;
            }
            String horizontalAlignText = "";
            switch (mnHorizontalAlign)
            {
                case 0:
                    horizontalAlignText = verticalAlignText + " | " + getResources().getString(R.string.str_centerdesc_alignlytdialog);
                    break;
                case 1:
                    horizontalAlignText = verticalAlignText + " | " + getResources().getString(R.string.str_leftdesc_alignlytdialog);
                    break;
                case 2:
                    horizontalAlignText = verticalAlignText + " | " + getResources().getString(R.string.str_rightdesc_alignlytdialog);
                    break;
                default:
                    horizontalAlignText = verticalAlignText + " | " + getResources().getString(R.string.str_centerdesc_alignlytdialog);
                    break;
            }
            mnAlign.setText(horizontalAlignText);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_txtmnassistivealign", ex.getMessage());
        }
    }
    /**
     * Swatch for the menu background color, the same color initMnPreview paints behind the slots.
     */
    private void updateMnBackgroundColor()
    {
        try
        {
            String backgroundColor = settings.getMnBackgroundColor(appContext);
            GradientDrawable drawableCircle = new GradientDrawable();
            drawableCircle.setShape(GradientDrawable.OVAL);
            drawableCircle.setColor(Color.parseColor(backgroundColor));
            drawableCircle.setSize(200, 200);
            drawableCircle.setStroke(10, Color.parseColor("#13747D"));
            mnBackgroundColorImage.setImageDrawable(drawableCircle);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_imgvwmnassistivebackgroundcolor", ex.getMessage());
        }
    }
    /**
     * Swatch for the menu icon color. The slot tint comes from the mnIconsColor field, which is
     * read once in initViews.
     */
    private void updateMnIconsColor()
    {
        try
        {
            String iconsColor = settings.getMnIconsColor(appContext);
            GradientDrawable drawableCircle = new GradientDrawable();
            drawableCircle.setShape(GradientDrawable.OVAL);
            drawableCircle.setColor(Color.parseColor(iconsColor));
            drawableCircle.setSize(200, 200);
            drawableCircle.setStroke(10, Color.parseColor("#13747D"));
            mnIconsColorImage.setImageDrawable(drawableCircle);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_imgvwmnassistiveiconscolor", ex.getMessage());
        }
    }
    /**
     * The menu opacity is shown as a percentage, in the same way as the button's.
     */
    private void updateMnOpacityText()
    {
        try
        {
            int opacityValue = Math.round(settings.getMnOpacity(appContext)*100);
            mnOpacity.setText(String.valueOf(opacityValue) + "%");
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_txtmnassistiveopacity", ex.getMessage());
        }
    }
    private void updateMnSizeText()
    {
        try
        {
            int menuSize = settings.getMnSize(appContext);
            mnSize.setText(String.valueOf(menuSize) + "px");
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "inizialize_txtmnassistivesize", ex.getMessage());
        }
    }
    /**
     * Handles drawer menu items. It opens the blacklist and uninstall screens, external pages and
     * store listings, or starts share and email. Launch failures are swallowed, except that email
     * shows a toast, and the drawer closes afterwards.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        try
        {
            Intent goToWebPage;
            int id = menuItem.getItemId();
            if (id == R.id.mn_blacklist_lytactmain)
            {
                try
                {
                    // Both in-app screens are started with the base context; any failure to start
                    // them is ignored.
                    Intent goToActBlacklist = new Intent(appContext, ActBlacklist.class);
                    startActivity(goToActBlacklist);
                }
                catch (Exception ex)
                {
                    //Do nothing
                }
            }
            else if (id == R.id.mn_uninstall_lytactmain)
            {
                try
                {
                    Intent goToActUninstall = new Intent(appContext, ActUninstall.class);
                    startActivity(goToActUninstall);
                }
                catch (Exception ex)
                {
                    //Do nothing
                }
            }
            else if (id == R.id.mn_web_lytactmain)
            {
                try
                {
                    goToWebPage = new Intent();
                    goToWebPage.setAction(Intent.ACTION_VIEW);
                    goToWebPage.setData(Uri.parse("http://appdev.example/"));
                    startActivity(goToWebPage);
                }
                catch (Exception ex)
                {
                    //Do nothing
                }
            }
            else if (id == R.id.mn_email_lytactmain)
            {
                try
                {
                    // Builds an email with a fixed recipient and a localized subject, to be sent
                    // through a chooser.
                    Intent sendEmail = new Intent();
                    sendEmail.setAction(Intent.ACTION_SEND);
                    sendEmail.setType("message/rfc822");
                    sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{ "contact@appdev.example" });
                    sendEmail.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.str_emailsubject_lytmenu));
                    Intent emailIntent = Intent.createChooser(sendEmail, appContext.getResources().getString(R.string.str_emailtitle_lytmenu));
                    // resolveActivity checks the plain intent. If some app can send it, the
                    // chooser is shown; otherwise the plain intent is started, which throws, and
                    // the catch shows the error toast.
                    if (sendEmail.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(emailIntent);
                    }
                    else
                    {
                        startActivity(sendEmail);
                    }
                }
                catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_emailerror_lytmenu), Toast.LENGTH_SHORT).show();
                }
            }
            else if (id == R.id.mn_pro_lytactmain)
            {
                try
                {
                    // Same store-app-then-web fallback as the pro dialog's OK button.
                    Intent goToMarket = new Intent();
                    goToMarket.setAction(Intent.ACTION_VIEW);
                    goToMarket.setData(Uri.parse("market://details?id=com.solvitix.tassistivepro"));
                    startActivity(goToMarket);
                }
                catch (Exception ex)
                {
                    goToWebPage = new Intent();
                    goToWebPage.setAction(Intent.ACTION_VIEW);
                    goToWebPage.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solvitix.tassistivepro"));
                    startActivity(goToWebPage);
                }
            }
            else if (id == R.id.mn_rate_lytactmain)
            {
                try
                {
                    // Opens this app's own listing, again falling back to the web page when no
                    // store app handles the URI.
                    Intent goToMarket = new Intent();
                    goToMarket.setAction(Intent.ACTION_VIEW);
                    goToMarket.setData(Uri.parse("market://details?id=com.solvitix.tassistive"));
                    startActivity(goToMarket);
                }
                catch (Exception ex)
                {
                    goToWebPage = new Intent();
                    goToWebPage.setAction(Intent.ACTION_VIEW);
                    goToWebPage.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solvitix.tassistive"));
                    startActivity(goToWebPage);
                }
            }
            else if (id == R.id.mn_share_lytactmain)
            {
                try
                {
                    // Shares a localized text through a chooser. It uses the same resolveActivity
                    // test as email, but a failure here is silent.
                    Intent sendLink = new Intent();
                    sendLink.setAction(Intent.ACTION_SEND);
                    sendLink.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.str_sharemessage_lytmenu));
                    sendLink.setType("text/plain");
                    Intent linkIntent = Intent.createChooser(sendLink, appContext.getResources().getString(R.string.str_sharetitle_lytmenu));
                    if (sendLink.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(linkIntent);
                    }
                    else
                    {
                        startActivity(sendLink);
                    }
                }
                catch (Exception ex)
                {
                    //Do nothing
                }
            }
            else if (id == R.id.mn_apps_lytactmain)
            {
                try
                {
                    // Opens the developer page in the store app, falling back to the web version.
                    Intent goToMarket = new Intent();
                    goToMarket.setAction(Intent.ACTION_VIEW);
                    goToMarket.setData(Uri.parse("market://dev?id=0000000000000000000"));
                    startActivity(goToMarket);
                }
                catch (Exception ex)
                {
                    goToWebPage = new Intent();
                    goToWebPage.setAction(Intent.ACTION_VIEW);
                    goToWebPage.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(goToWebPage);
                }
            }
            else if (id == R.id.mn_privacy_lytactmain)
            {
                try
                {
                    goToWebPage = new Intent();
                    goToWebPage.setAction(Intent.ACTION_VIEW);
                    goToWebPage.setData(Uri.parse("https://appdev.example/privacy-policy/"));
                    startActivity(goToWebPage);
                }
                catch (Exception ex)
                {
                    //Do Nothing
                }
            }

            // The drawer closes after any item, including ones whose launch failed.
            drawerLayout.closeDrawer(Gravity.START);
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "onNavigationItemSelected", ex.getMessage());
        }

        // Returning true tells the NavigationView to show the item as selected.
        return true;
    }
    /**
     * Checks again the permission whose settings screen just closed, identified by the request
     * code the permission dialog used, and restarts the service only if it is now granted. The
     * result code is not used, because the permission is read directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            switch (requestCode)
            {
                case 101:
                    // restart the service only once the overlay permission is granted
                    if (hasOverlayPermission())
                    {
                        restartService();
                    }
                    break;
                case 105:
                    // restart the service only once the accessibility service is enabled
                    if (hasAccessibilityPermission())
                    {
                        restartService();
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "onActivityResult", ex.getMessage());
        }
    }
    /**
     * Back first closes an open drawer; only a closed drawer lets the activity handle back
     * normally.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            if (drawerLayout.isDrawerOpen(Gravity.START))
            {
                drawerLayout.closeDrawer(Gravity.START);
            }
            else
            {
                super.onBackPressed();
            }
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "onBackPressed", ex.getMessage());
        }
    }
    /**
     * Pauses the banner before the activity itself pauses.
     */
    @Override
    protected void onPause()
    {
        try
        {
            // The banner pauses, resumes and is destroyed with the screen.
            adView.pause();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "onPause", ex.getMessage());
        }
        super.onPause();
    }
    /**
     * Resumes the banner after the activity resumes, the reverse of onPause.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            adView.resume();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "onResume", ex.getMessage());
        }
    }
    /**
     * Releases the banner before the activity is destroyed. If that throws, the error is reported
     * and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy()
    {
        try
        {
            adView.destroy();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "onDestroy", ex.getMessage());
        }
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews, whose findViewById calls look views up in
        // it.
        setContentView(R.layout.lytactmain);
        try
        {
            initViews();
            // initFirstStartDefaults below needs the measured screen size.
            initScreenSize();
            // One-time migration: round stored sizes down to multiples of 5
            if (settings.getToVersion16(appContext) == 0)
            {
                if (settings.getBttSize(appContext) > 0)
                {
                    // Integer division rounds down, so a stored 137 becomes 135, which fits the
                    // 5-pixel steps of the size dialog.
                    int newSize = (settings.getBttSize(appContext) / 5)*5;
                    settings.setBttSize(appContext, newSize);
                }
                if (settings.getMnSize(appContext) > 0)
                {
                    int  newSize = (settings.getMnSize(appContext) / 5)*5;
                    settings.setMnSize(appContext, newSize);
                }
                // Storing the flag makes the migration run once; later starts skip it.
                settings.setToVersion16(appContext, 1);
            }
            // Runs after the migration, so defaults are written only for sizes that are still 0.
            initFirstStartDefaults();
            initDrawerAndLayout();
            initClickListeners();
            // The permission dialog is offered on every start while something is missing, and the
            // service is restarted with the settings just loaded.
            checkPermissions();
            restartService();
        }
        catch (Exception ex)
        {
            logger.showError(appContext, "ER", "ActMain", "onCreate", ex.getMessage());
        }
    }
}
