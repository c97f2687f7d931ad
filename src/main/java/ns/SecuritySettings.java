/*
 * Process-wide settings store with one instance; every read and write goes to the
 * "security_settings" SharedPreferences of the context that MyApp returns. Flags and timestamps
 * are single keys. The whitelist, trusted apps and locked apps are string sets, updated by
 * reading, copying, changing and writing in putInSet. Writes use apply, so a read right after sees
 * the new value while the disk write finishes later.
 */
package ns;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvivik.security.guardian.MyApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, kept in SharedPreferences of the current application.
 */
public class SecuritySettings {

    private static final String WHITE_LIST = "white_list";
    private static final String TRUSTED_APPS = "trusted_apps";
    private static final String LOCKED_APPS = "locked_apps";

    /**
     * Eager singleton that holds no state of its own, so all state is in the preferences file.
     */
    private static final SecuritySettings INSTANCE = new SecuritySettings();

    public static SecuritySettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // Fetched on every call, so MyApp's context must be available before any setting is
        // touched.
        return MyApp.getAppContext().getSharedPreferences("security_settings", Context.MODE_PRIVATE);
    }

    public boolean isProtectionEnabled() {
        return prefs().getBoolean("protection", false);
    }

    public void setProtectionEnabled(boolean enabled) {
        prefs().edit().putBoolean("protection", enabled).apply();
    }

    public boolean isAppLockGuided() {
        return prefs().getBoolean("app_lock_guided", false);
    }

    public void setAppLockGuided(boolean guided) {
        prefs().edit().putBoolean("app_lock_guided", guided).apply();
    }

    public void setAppLockOneTime(long time) {
        prefs().edit().putLong("app_lock_one_time", time).apply();
    }

    public void setAppLockTwoTime(long time) {
        prefs().edit().putLong("app_lock_two_time", time).apply();
    }

    /** A special scan card is shown until the user declines it (false). */
    public boolean getSpecialScanState(String type) {
        // The key is "special_" plus the type, so type "X" uses "special_X"; a key never written
        // reads true.
        return prefs().getBoolean("special_" + type, true);
    }

    public void setSpecialScanState(String type, boolean state) {
        prefs().edit().putBoolean("special_" + type, state).apply();
    }

    /** The clipboard text that the user has already seen on the result page. */
    public String getViewedClipboard() {
        // Null until something has been stored.
        return prefs().getString("viewed_clipboard", null);
    }

    public void setViewedClipboard(String text) {
        prefs().edit().putString("viewed_clipboard", text).apply();
    }

    /** Apps ignored by the virus scan. */
    public Set<String> getWhiteList() {
        return getSet(WHITE_LIST);
    }

    public void setWhiteListed(String packageName, boolean listed) {
        putInSet(WHITE_LIST, packageName, listed);
    }

    /** Apps the user trusts with privacy permissions. */
    public Set<String> getTrustedApps() {
        return getSet(TRUSTED_APPS);
    }

    public void setTrusted(String packageName) {
        // Only adds; no method here removes a trusted app.
        putInSet(TRUSTED_APPS, packageName, true);
    }

    public boolean isAppLocked(String packageName) {
        return getSet(LOCKED_APPS).contains(packageName);
    }

    public void setAppLocked(String packageName, boolean locked) {
        putInSet(LOCKED_APPS, packageName, locked);
    }

    private Set<String> getSet(String key) {
        // Copied because the set from getStringSet must not be modified; callers get their own
        // set, and changes to it do not persist.
        return new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
    }

    private void putInSet(String key, String value, boolean present) {
        Set<String> set = getSet(key);
        if (present) {
            set.add(value);
        } else {
            set.remove(value);
        }
        // Saving a new set object, not the stored one, is what lets the changed contents be
        // written. Adding a value already present, or removing one that is absent, writes the same
        // contents back.
        prefs().edit().putStringSet(key, set).apply();
    }
}
