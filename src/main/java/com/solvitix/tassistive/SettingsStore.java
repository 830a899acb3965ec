/*
 * Reads and writes the app's persisted settings in one private SharedPreferences file named
 * "Settings". Getters and setters are keyed by fixed strings and cover the Btt and Mn settings,
 * nine string app slots, nine int action slots and nine int action-app slots, portrait and
 * landscape coordinates, and a few counters and flags. Every public method first calls
 * openPreferences, which stores the file handle in the shared prefs field. Getters then read one
 * key with a hard-coded default, and setters write one key through an editor finished with apply.
 * Exceptions caught inside the try blocks go to a new ErrorNotifier, labelled with get_ or set_
 * plus the key name. A getter and setter pair is tied only by its key string and value type, so
 * both must match exactly.
 */
package com.solvitix.tassistive;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps no setting values in fields of its own; each call reopens the same named file. Separate
 * instances therefore see the same stored values, because Android hands back one cached
 * SharedPreferences object per file name within a process.
 */
public class SettingsStore {
    /**
     * Reassigned by openPreferences at the start of every public method. Getters read from it
     * after their try block, so a getter uses whatever handle the latest open left here.
     */
    SharedPreferences prefs;
    /**
     * Replaced by a fresh ErrorNotifier each time an exception is caught; it is only read inside
     * the catch block that assigned it.
     */
    ErrorNotifier errorLogger;

    /**
     * Loads the "Settings" file from the given Context into prefs. Repeated calls return the same
     * cached object with its in-memory values, so they do not reread the disk each time.
     * Exceptions are reported here and not rethrown, so the calling method carries on after a
     * failed open.
     */
    private void openPreferences(Context context) {
        try {
            // The file name must stay "Settings" here: any other name opens a different, empty
            // file, and every getter would then fall back to its default. MODE_PRIVATE limits the
            // file to this app's own user ID.
            prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        } catch (Exception e) {
            // The open_settings label separates failures during the open from the per-key labels
            // used by the public methods.
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "open_settings", e.getMessage());
        }
    }

    /**
     * Returns the string stored in app slot 5, or the empty-string default when nothing is stored.
     * Under SharedPreferences rules, putString with null removes the key, so setBttApp5(context,
     * null) also leads back to the default.
     */
    public String getBttApp5(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            // Labels pair get_ or set_ with the exact key name, so a report names the key
            // involved; keep label and key in step if either is renamed.
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp5", e.getMessage());
        }
        // This read sits outside the try. An exception thrown by getString, such as
        // ClassCastException when the key holds a non-string value, reaches the caller rather than
        // the notifier.
        return prefs.getString("bttassistiveapp5", "");
    }

    /**
     * Stores the int later read by getBttSound, whose default is 1. No range check is made, so any
     * int is kept as given.
     */
    public void setBttSound(Context context, int value) {
        try {
            openPreferences(context);
            // edit() starts a fresh editor on each call, and the change stays invisible to readers
            // until apply() runs on that editor.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistivesound", value);
            // apply() updates the shared in-memory map at once and writes the file in the
            // background. A getBttSound call right afterwards already sees the new value, while
            // the disk copy catches up later.
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistivesound", e.getMessage());
        }
    }

    /**
     * Slot 6 of the string app slots, read the same way as slot 5. It also returns the empty
     * default after setBttApp6(context, null) removes the key.
     */
    public String getBttApp6(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp6", e.getMessage());
        }
        return prefs.getString("bttassistiveapp6", "");
    }

    /**
     * Writes the key getBttVibrate reads. Storing 0 overrides that getter's default of 1, because
     * a stored key always wins over the fallback.
     */
    public void setBttVibrate(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistivevibrate", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistivevibrate", e.getMessage());
        }
    }

    /**
     * Reads slot 7 exactly as setBttApp7 stored it. The content is not validated here.
     */
    public String getBttApp7(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp7", e.getMessage());
        }
        return prefs.getString("bttassistiveapp7", "");
    }

    /**
     * Saves the int read by getBttBlacklist, default 0. The key bttassistiveblacklist is separate
     * from the appssyncblacklist key used by setAppsSyncBlacklist, so the two never overwrite each
     * other.
     */
    public void setBttBlacklist(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveblacklist", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveblacklist", e.getMessage());
        }
    }

    /**
     * Slot 8 of the string app slots; it stays empty until setBttApp8 stores a value.
     */
    public String getBttApp8(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp8", e.getMessage());
        }
        return prefs.getString("bttassistiveapp8", "");
    }

    /**
     * Stores the Mn horizontal alignment value read by getMnAlignHorizontal. The vertical value
     * has its own key, so the two axes change independently.
     */
    public void setMnAlignHorizontal(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mnassistivealignhorizontal", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_mnassistivealignhorizontal", e.getMessage());
        }
    }

    /**
     * Last of the nine string slots. Reading slot 9 does not depend on any of slots 1 to 8 having
     * been set.
     */
    public String getBttApp9(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp9", e.getMessage());
        }
        return prefs.getString("bttassistiveapp9", "");
    }

    /**
     * Writes mnassistivealignvertical. A later getMnAlignVertical returns this value instead of
     * its default of 0.
     */
    public void setMnAlignVertical(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mnassistivealignvertical", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_mnassistivealignvertical", e.getMessage());
        }
    }

    /**
     * Returns the stored enable value, or 1 when the key is absent. On a fresh install this reads
     * 1 and stays 1 until setBttEnable writes something else.
     */
    public int getBttEnable(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveenable", e.getMessage());
        }
        return prefs.getInt("bttassistiveenable", 1);
    }

    /**
     * Writes the value getMnSize returns. The Btt and Mn sizes live under different keys, so this
     * never changes what getBttSize reads.
     */
    public void setMnSize(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mnassistivesize", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_mnassistivesize", e.getMessage());
        }
    }

    /**
     * Btt background style, 0 when unset. The background colour is a separate string key read by
     * getBttBackgroundColor, so style and colour change independently.
     */
    public int getBttBackgroundStyle(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivebackgroundstyle", e.getMessage());
        }
        return prefs.getInt("bttassistivebackgroundstyle", 0);
    }

    /**
     * Stores the Mn sound value under its own key, independent of bttassistivesound. Writing 0
     * here changes getMnSound from its default of 1 to 0.
     */
    public void setMnSound(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mnassistivesound", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_mnassistivesound", e.getMessage());
        }
    }

    /**
     * Returns the colour as text in the hash-prefixed hex form its default shows, not as a parsed
     * int. A caller needs to convert the string itself before using it as a colour value, for
     * example with android.graphics.Color.parseColor.
     */
    public String getBttBackgroundColor(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivebackgroundcolor", e.getMessage());
        }
        return prefs.getString("bttassistivebackgroundcolor", "#0ABFBC");
    }

    /**
     * Writes the key read by getMnVibrate. Like the other setters, a failed open or write is
     * reported once, and the method returns without retrying.
     */
    public void setMnVibrate(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("mnassistivevibrate", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_mnassistivevibrate", e.getMessage());
        }
    }

    /**
     * Reads the Btt icon style, 0 when the key is absent; setBttIconStyle writes the same key.
     */
    public int getBttIconStyle(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveiconstyle", e.getMessage());
        }
        return prefs.getInt("bttassistiveiconstyle", 0);
    }

    /**
     * Stores the int that getAppsSyncBlacklist reads back, default 0.
     */
    public void setAppsSyncBlacklist(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("appssyncblacklist", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_appssyncblacklist", e.getMessage());
        }
    }

    /**
     * Icon colour text with "#FFFFFF" as its default. Like the background colour, it stays a plain
     * string here.
     */
    public String getBttIconColor(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveiconcolor", e.getMessage());
        }
        return prefs.getString("bttassistiveiconcolor", "#FFFFFF");
    }

    /**
     * Overwrites the stored count with value; there is no increment operation. Advancing it means
     * reading and writing back: a stored 4 becomes 5 after setAdCount(context, getAdCount(context)
     * + 1).
     */
    public void setAdCount(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("adcount", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_adcount", e.getMessage());
        }
    }

    /**
     * Returns a float, 0.8f when unset. This key must only ever be written with putFloat, as
     * setBttOpacity does, because SharedPreferences throws ClassCastException when getFloat meets
     * a key stored as another type.
     */
    public float getBttOpacity(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveopacity", e.getMessage());
        }
        return prefs.getFloat("bttassistiveopacity", 0.8f);
    }

    /**
     * Stores an int under toversion16. getToVersion16 returns 0 until this has been called.
     */
    public void setToVersion16(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("toversion16", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_toversion16", e.getMessage());
        }
    }

    /**
     * Btt size value, 0 until setBttSize stores one.
     */
    public int getBttSize(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivesize", e.getMessage());
        }
        return prefs.getInt("bttassistivesize", 0);
    }

    /**
     * Defaults to 1, as do getMnSound, getBttVibrate and getMnVibrate, so all four read 1 on a
     * fresh install.
     */
    public int getBttSound(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivesound", e.getMessage());
        }
        return prefs.getInt("bttassistivesound", 1);
    }

    /**
     * Reads the value written by setBttVibrate, or 1 if that has never happened.
     */
    public int getBttVibrate(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivevibrate", e.getMessage());
        }
        return prefs.getInt("bttassistivevibrate", 1);
    }

    /**
     * Returns 0 when unset, the same default getAppsSyncBlacklist uses for its own separate key.
     */
    public int getBttBlacklist(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveblacklist", e.getMessage());
        }
        return prefs.getInt("bttassistiveblacklist", 0);
    }

    /**
     * Horizontal alignment for Mn, 0 by default.
     */
    public int getMnAlignHorizontal(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_mnassistivealignhorizontal", e.getMessage());
        }
        return prefs.getInt("mnassistivealignhorizontal", 0);
    }

    /**
     * Vertical counterpart to getMnAlignHorizontal, also 0 by default, so the pair reads 0 and 0
     * on a fresh install.
     */
    public int getMnAlignVertical(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_mnassistivealignvertical", e.getMessage());
        }
        return prefs.getInt("mnassistivealignvertical", 0);
    }

    /**
     * Mn background colour as text, "#000000" when unset, kept under a key separate from the Btt
     * background colour.
     */
    public String getMnBackgroundColor(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_mnassistivebackgroundcolor", e.getMessage());
        }
        return prefs.getString("mnassistivebackgroundcolor", "#000000");
    }

    /**
     * The key spells icons in the plural, unlike bttassistiveiconcolor. Any writer must use this
     * exact spelling, or this getter keeps returning its default.
     */
    public String getMnIconsColor(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_mnassistiveiconscolor", e.getMessage());
        }
        return prefs.getString("mnassistiveiconscolor", "#FFFFFF");
    }

    /**
     * Float read with a 0.8f default and written by setMnOpacity with putFloat. An int stored
     * under this key would make getFloat throw at the return outside the try.
     */
    public float getMnOpacity(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_mnassistiveopacity", e.getMessage());
        }
        return prefs.getFloat("mnassistiveopacity", 0.8f);
    }

    /**
     * Returns 0 until setMnSize has run.
     */
    public int getMnSize(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_mnassistivesize", e.getMessage());
        }
        return prefs.getInt("mnassistivesize", 0);
    }

    /**
     * Returns 1 when mnassistivesound is absent.
     */
    public int getMnSound(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_mnassistivesound", e.getMessage());
        }
        return prefs.getInt("mnassistivesound", 1);
    }

    /**
     * Reads mnassistivevibrate, 1 when unset.
     */
    public int getMnVibrate(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_mnassistivevibrate", e.getMessage());
        }
        return prefs.getInt("mnassistivevibrate", 1);
    }

    /**
     * Returns the int saved by setAppsSyncBlacklist, or 0.
     */
    public int getAppsSyncBlacklist(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_appssyncblacklist", e.getMessage());
        }
        return prefs.getInt("appssyncblacklist", 0);
    }

    /**
     * Starts at 0 on a fresh install and changes only through setAdCount.
     */
    public int getAdCount(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_adcount", e.getMessage());
        }
        return prefs.getInt("adcount", 0);
    }

    /**
     * Returns 0 until setToVersion16 stores a value. A result of 0 can mean either "never set" or
     * "explicitly set to 0", and the two cannot be told apart here.
     */
    public int getToVersion16(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_toversion16", e.getMessage());
        }
        return prefs.getInt("toversion16", 0);
    }

    /**
     * Landscape X, 0 when unset. Portrait and landscape coordinates use four separate keys, so
     * saving one orientation leaves the other orientation's pair untouched.
     */
    public int getBttPositionLandscapeX(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivepositionlandscapex", e.getMessage());
        }
        return prefs.getInt("bttassistivepositionlandscapex", 0);
    }

    /**
     * Stores the float as given with no clamping. A value such as 1.5f is saved and returned
     * unchanged by getBttOpacity.
     */
    public void setBttOpacity(Context context, float value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("bttassistiveopacity", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveopacity", e.getMessage());
        }
    }

    /**
     * Saves only X; Y needs its own call. The two keys are committed by two separate editors, so a
     * reader between the calls sees the new X with the old Y.
     */
    public void setBttPositionLandscapeX(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistivepositionlandscapex", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistivepositionlandscapex", e.getMessage());
        }
    }

    /**
     * Stores the string for slot 1. Passing null removes the key, after which getBttApp1 returns
     * the empty default again.
     */
    public void setBttApp1(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp1", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp1", e.getMessage());
        }
    }

    /**
     * Landscape Y, 0 when unset; it pairs with getBttPositionLandscapeX.
     */
    public int getBttPositionLandscapeY(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivepositionlandscapey", e.getMessage());
        }
        return prefs.getInt("bttassistivepositionlandscapey", 0);
    }

    /**
     * Stores the Mn opacity float unclamped under mnassistiveopacity, which getMnOpacity reads
     * back.
     */
    public void setMnOpacity(Context context, float value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("mnassistiveopacity", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_mnassistiveopacity", e.getMessage());
        }
    }

    /**
     * Writes landscape Y alone. Write it together with setBttPositionLandscapeX so the stored pair
     * describes one point.
     */
    public void setBttPositionLandscapeY(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistivepositionlandscapey", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistivepositionlandscapey", e.getMessage());
        }
    }

    /**
     * Stores the slot 2 string; null removes the key, as with slot 1.
     */
    public void setBttApp2(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp2", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp2", e.getMessage());
        }
    }

    /**
     * Portrait X, 0 when unset, kept apart from the landscape keys.
     */
    public int getBttPositionPortraitX(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivepositionportraitx", e.getMessage());
        }
        return prefs.getInt("bttassistivepositionportraitx", 0);
    }

    /**
     * Writes portrait X. It does not touch portrait Y or either landscape coordinate.
     */
    public void setBttPositionPortraitX(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistivepositionportraitx", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistivepositionportraitx", e.getMessage());
        }
    }

    /**
     * Stores the slot 3 string, read back by getBttApp3.
     */
    public void setBttApp3(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp3", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp3", e.getMessage());
        }
    }

    /**
     * Portrait Y, 0 by default; on a fresh install the portrait pair reads 0 and 0.
     */
    public int getBttPositionPortraitY(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistivepositionportraity", e.getMessage());
        }
        return prefs.getInt("bttassistivepositionportraity", 0);
    }

    /**
     * Writes portrait Y through its own editor and apply, separate from the X write.
     */
    public void setBttPositionPortraitY(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistivepositionportraity", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistivepositionportraity", e.getMessage());
        }
    }

    /**
     * Stores the slot 4 string; later reads go through getBttApp4.
     */
    public void setBttApp4(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp4", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp4", e.getMessage());
        }
    }

    /**
     * Int action-app value for slot 1, 0 when unset. It lives under bttassistiveactionapp1, a key
     * separate from both bttassistiveapp1 and bttassistiveaction1.
     */
    public int getBttActionApp1(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp1", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp1", 0);
    }

    /**
     * Writes slot 1's action-app int. It has no effect on the string in app slot 1 or on action
     * slot 1.
     */
    public void setBttActionApp1(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp1", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp1", e.getMessage());
        }
    }

    /**
     * Stores the slot 5 string; getBttApp5 earlier in the class reads it.
     */
    public void setBttApp5(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp5", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp5", e.getMessage());
        }
    }

    /**
     * Slot 2 action-app int, defaulting to 0 like all nine action-app slots.
     */
    public int getBttActionApp2(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp2", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp2", 0);
    }

    /**
     * Writes slot 2's action-app int.
     */
    public void setBttActionApp2(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp2", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp2", e.getMessage());
        }
    }

    /**
     * Stores the slot 6 string.
     */
    public void setBttApp6(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp6", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp6", e.getMessage());
        }
    }

    /**
     * Slot 3 action-app int, 0 when unset.
     */
    public int getBttActionApp3(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp3", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp3", 0);
    }

    /**
     * Writes slot 3's action-app int under bttassistiveactionapp3.
     */
    public void setBttActionApp3(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp3", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp3", e.getMessage());
        }
    }

    /**
     * Stores the slot 7 string, which getBttApp7 returns unchanged.
     */
    public void setBttApp7(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp7", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp7", e.getMessage());
        }
    }

    /**
     * Slot 4 action-app int, 0 when unset.
     */
    public int getBttActionApp4(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp4", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp4", 0);
    }

    /**
     * Writes slot 4's action-app int.
     */
    public void setBttActionApp4(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp4", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp4", e.getMessage());
        }
    }

    /**
     * Stores the slot 8 string.
     */
    public void setBttApp8(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp8", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp8", e.getMessage());
        }
    }

    /**
     * Slot 5 action-app int, 0 when unset.
     */
    public int getBttActionApp5(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp5", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp5", 0);
    }

    /**
     * Writes slot 5's action-app int.
     */
    public void setBttActionApp5(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp5", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp5", e.getMessage());
        }
    }

    /**
     * Stores the slot 9 string, the last of the nine app slots.
     */
    public void setBttApp9(Context context, String value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bttassistiveapp9", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveapp9", e.getMessage());
        }
    }

    /**
     * Slot 6 action-app int, 0 when unset.
     */
    public int getBttActionApp6(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp6", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp6", 0);
    }

    /**
     * Writes slot 6's action-app int.
     */
    public void setBttActionApp6(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp6", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp6", e.getMessage());
        }
    }

    /**
     * Slot 7 action-app int, 0 when unset.
     */
    public int getBttActionApp7(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp7", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp7", 0);
    }

    /**
     * Writes slot 7's action-app int.
     */
    public void setBttActionApp7(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp7", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp7", e.getMessage());
        }
    }

    /**
     * Slot 8 action-app int, 0 when unset.
     */
    public int getBttActionApp8(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp8", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp8", 0);
    }

    /**
     * Writes slot 8's action-app int.
     */
    public void setBttActionApp8(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp8", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp8", e.getMessage());
        }
    }

    /**
     * Slot 9 action-app int, 0 when unset.
     */
    public int getBttActionApp9(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveactionapp9", e.getMessage());
        }
        return prefs.getInt("bttassistiveactionapp9", 0);
    }

    /**
     * Writes slot 9's action-app int, the last key in the bttassistiveactionapp series.
     */
    public void setBttActionApp9(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveactionapp9", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveactionapp9", e.getMessage());
        }
    }

    /**
     * Returns the action value for slot 1, or 11 if none is stored. Each of the nine action slots
     * has its own fallback: 11, 7, 8, 3, 2, 12, 5, 14 and 1 for slots 1 to 9. Unlike the
     * action-app slots, an unset action slot does not read as 0.
     */
    public int getBttAction1(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction1", e.getMessage());
        }
        // Changing this literal changes the result only for installs with no saved slot 1 value;
        // installs that already stored one keep it.
        return prefs.getInt("bttassistiveaction1", 11);
    }

    /**
     * After setBttAction1(context, 4), getBttAction1 returns 4 instead of 11, and it keeps doing
     * so until another value is written.
     */
    public void setBttAction1(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction1", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction1", e.getMessage());
        }
    }

    /**
     * Slot 2 action value, 7 when unset.
     */
    public int getBttAction2(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction2", e.getMessage());
        }
        return prefs.getInt("bttassistiveaction2", 7);
    }

    /**
     * Writes slot 2; a stored value replaces the default of 7 for later reads.
     */
    public void setBttAction2(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction2", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction2", e.getMessage());
        }
    }

    /**
     * Slot 3 action value, 8 when unset.
     */
    public int getBttAction3(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction3", e.getMessage());
        }
        return prefs.getInt("bttassistiveaction3", 8);
    }

    /**
     * Writes slot 3 under bttassistiveaction3.
     */
    public void setBttAction3(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction3", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction3", e.getMessage());
        }
    }

    /**
     * Slot 4 action value, 3 when unset.
     */
    public int getBttAction4(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction4", e.getMessage());
        }
        return prefs.getInt("bttassistiveaction4", 3);
    }

    /**
     * Writes slot 4; storing 3 gives the same reads as leaving it unset.
     */
    public void setBttAction4(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction4", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction4", e.getMessage());
        }
    }

    /**
     * Slot 5 action value, 2 when unset.
     */
    public int getBttAction5(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction5", e.getMessage());
        }
        return prefs.getInt("bttassistiveaction5", 2);
    }

    /**
     * Writes slot 5 under bttassistiveaction5.
     */
    public void setBttAction5(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction5", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction5", e.getMessage());
        }
    }

    /**
     * Slot 6 action value, 12 when unset.
     */
    public int getBttAction6(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction6", e.getMessage());
        }
        return prefs.getInt("bttassistiveaction6", 12);
    }

    /**
     * Writes slot 6; no range check is made on value.
     */
    public void setBttAction6(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction6", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction6", e.getMessage());
        }
    }

    /**
     * Slot 7 action value, 5 when unset.
     */
    public int getBttAction7(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction7", e.getMessage());
        }
        return prefs.getInt("bttassistiveaction7", 5);
    }

    /**
     * Writes slot 7 under bttassistiveaction7.
     */
    public void setBttAction7(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction7", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction7", e.getMessage());
        }
    }

    /**
     * Slot 8 action value, 14 when unset.
     */
    public int getBttAction8(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction8", e.getMessage());
        }
        return prefs.getInt("bttassistiveaction8", 14);
    }

    /**
     * Writes slot 8; later getBttAction8 calls see it at once through the in-memory map.
     */
    public void setBttAction8(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction8", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction8", e.getMessage());
        }
    }

    /**
     * Slot 9 action value, 1 when unset, the smallest of the nine action defaults.
     */
    public int getBttAction9(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveaction9", e.getMessage());
        }
        return prefs.getInt("bttassistiveaction9", 1);
    }

    /**
     * Writes slot 9, the last of the bttassistiveaction keys.
     */
    public void setBttAction9(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveaction9", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveaction9", e.getMessage());
        }
    }

    /**
     * Returns the slot 1 string, or the empty default when setBttApp1 has never run or was passed
     * null.
     */
    public String getBttApp1(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp1", e.getMessage());
        }
        return prefs.getString("bttassistiveapp1", "");
    }

    /**
     * Writing 0 makes getBttEnable return 0 instead of its default of 1. The value survives
     * restarts once apply's background write has reached the file.
     */
    public void setBttEnable(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveenable", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveenable", e.getMessage());
        }
    }

    /**
     * Returns the slot 2 string or the empty default.
     */
    public String getBttApp2(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp2", e.getMessage());
        }
        return prefs.getString("bttassistiveapp2", "");
    }

    /**
     * Writes the style int read by getBttBackgroundStyle; the colour key is untouched.
     */
    public void setBttBackgroundStyle(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistivebackgroundstyle", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistivebackgroundstyle", e.getMessage());
        }
    }

    /**
     * Returns the slot 3 string or the empty default.
     */
    public String getBttApp3(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp3", e.getMessage());
        }
        return prefs.getString("bttassistiveapp3", "");
    }

    /**
     * Writes the icon style int; getBttIconStyle reads it back, with 0 as the default.
     */
    public void setBttIconStyle(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistiveiconstyle", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistiveiconstyle", e.getMessage());
        }
    }

    /**
     * Returns the slot 4 string or the empty default.
     */
    public String getBttApp4(Context context) {
        try {
            openPreferences(context);
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "get_bttassistiveapp4", e.getMessage());
        }
        return prefs.getString("bttassistiveapp4", "");
    }

    /**
     * Writes the Btt size read by getBttSize. The Mn size key stays as it was.
     */
    public void setBttSize(Context context, int value) {
        try {
            openPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bttassistivesize", value);
            editor.apply();
        } catch (Exception e) {
            errorLogger = new ErrorNotifier();
            errorLogger.showError(context, "ER", "ClsSettings", "set_bttassistivesize", e.getMessage());
        }
    }
}
