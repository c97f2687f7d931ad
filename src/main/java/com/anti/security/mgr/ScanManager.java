/*
 * Keeps the last scan's results in a process-wide singleton and offers a check, a reader and a fix
 * for each kind of problem. scan() fills virusApps and, for a security scan, works out a security
 * level by testing categories from most to least severe. Every other check queries live state
 * (packages, content providers, the clipboard, files, global settings) each time it runs, so its
 * answer can change between calls. Lasting user choices, such as the white list, trusted apps, the
 * viewed clipboard text and declined cards, are kept in SecuritySettings. problemCount is only
 * stored here and is set by callers. The context comes from MyApp, so nothing here works before
 * MyApp.onCreate has run.
 */
package com.anti.security.mgr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.anti.security.entity.AppEntity;
import com.dr.avl.DALConstants;
import com.dr.avl.VirusEngine;
import com.dr.avl.entity.info.AppInfo;
import com.dr.avl.entity.info.VirusEntity;
import com.obvivik.security.guardian.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ns.CleanupTask;
import ns.CommonUtils;
import ns.FileUtils;
import ns.SecuritySettings;

/**
 * The scan results and their fixes. It asks MyApp for the context each time.
 */
public class ScanManager {

    public enum SpecailScanType {
        LOCK_STATE, LOCKER_USAGE_STATE, USAGE_PERMISSION_GUID
    }

    /**
     * An app counts as a privacy risk if it requests any one of these permissions.
     */
    private static final List<String> PRIVACY_PERMISSIONS = Arrays.asList(
            "android.permission.READ_CONTACTS", "android.permission.READ_SMS",
            "android.permission.READ_CALL_LOG", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    /**
     * History is read from and deleted in the browser bookmarks provider. HISTORY_SELECTION picks
     * rows whose bookmark column is 0, the provider's marker for history entries as opposed to
     * saved bookmarks.
     */
    private static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    private static final Uri SEARCHES_URI = Uri.parse("content://browser/searches");
    private static final String HISTORY_SELECTION = "bookmark = ?";
    private static final String[] HISTORY_ARGS = {"0"};

    private static ScanManager instance;

    /**
     * Keyed by package name after a security scan and by file path after a deep scan.
     * LinkedHashMap keeps the order in which items were found.
     */
    private Map<String, AppInfo> virusApps = new LinkedHashMap<>();
    private VirusEntity.SecurityLevel securityLevel;
    private int problemCount;

    /**
     * Synchronized so that two threads making the first call at once still share one instance.
     */
    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    private Context context() {
        return MyApp.getAppContext();
    }

    private ContentResolver resolver() {
        return context().getContentResolver();
    }

    private SecuritySettings settings() {
        return SecuritySettings.getInstance();
    }

    /**
     * Looks for viruses: in the installed apps for a security scan, in the files under external
     * storage for a deep scan. A security scan also stores the level it found.
     */
    public void scan(AppEntity.ProcessType type) {
        // A fresh map is built and swapped in at the end, so no entry from the previous scan
        // survives.
        Map<String, AppInfo> found = new LinkedHashMap<>();
        Set<String> whiteList = settings().getWhiteList();
        if (type == AppEntity.ProcessType.SECURITY_SCAN) {
            for (PackageInfo info : userPackages(0)) {
                // The white list is checked against the package name here and against the bare
                // file name in a deep scan, the same string ignoreVirus stores.
                if (!whiteList.contains(info.packageName) && VirusEngine.isInfected(info.applicationInfo.sourceDir)) {
                    found.put(info.packageName, new AppInfo(info.packageName, null, DALConstants.AppType.VIRUS));
                }
            }
        } else {
            for (File file : filesUnder(Environment.getExternalStorageDirectory())) {
                if (!whiteList.contains(file.getName()) && VirusEngine.isInfected(file.getPath())) {
                    found.put(file.getPath(), new AppInfo(file.getName(), file.getPath(), DALConstants.AppType.VIRUS));
                }
            }
        }
        // Either kind of scan replaces the previous result, so a deep scan drops the apps that a
        // security scan found.
        virusApps = found;

        // The first branch that matches sets the level. For example, junk files alone give
        // OPTIMIZABLE, while junk files plus unseen clipboard text give RISK. A deep scan leaves
        // the stored level unchanged.
        if (type == AppEntity.ProcessType.SECURITY_SCAN) {
            if (shouldShowAppLockOne() || shouldShowAppLockTwo() || shouldShowUsageGuide()
                    || !settings().isProtectionEnabled() || hasVirus() || hasVulnerability()) {
                setSecurityLevel(VirusEntity.SecurityLevel.DANGER);
            } else if (hasPrivacyRisk() || hasBrowsingHistory() || hasSearchHistory() || hasClipboardData()) {
                setSecurityLevel(VirusEntity.SecurityLevel.RISK);
            } else if (hasGarbage()) {
                setSecurityLevel(VirusEntity.SecurityLevel.OPTIMIZABLE);
            } else {
                setSecurityLevel(VirusEntity.SecurityLevel.SAFETY);
            }
        }
    }

    public VirusEntity.SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(VirusEntity.SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
    }

    public int getProblemCount() {
        return problemCount;
    }

    public void setProblemCount(int problemCount) {
        this.problemCount = problemCount;
    }

    // ---- viruses

    public boolean hasVirus() {
        return !virusApps.isEmpty();
    }

    public Map<String, AppInfo> getVirusApps() {
        return virusApps;
    }

    /** Drops the virus and deletes its file, if it is one. */
    public void removeVirus(AppInfo app) {
        // Removes by value because the key depends on the scan kind. values().remove drops the
        // first entry equal to app.
        virusApps.values().remove(app);
        // A security scan stores no file path, so only entries from a deep scan point at a file to
        // delete.
        if (FileUtils.exists(app.getFilePath())) {
            FileUtils.delete(app.getFilePath());
        }
    }

    /** White-lists the app, so that later scans leave it out, and drops it. */
    public void ignoreVirus(AppInfo app) {
        // For a deep-scan entry getPackageName is the file name, which is what scan() compares
        // with the white list.
        settings().setWhiteListed(app.getPackageName(), true);
        virusApps.values().remove(app);
    }

    // ---- privacy

    public boolean hasPrivacyRisk() {
        // Runs the full package query on every call.
        return !getPrivacyApps().isEmpty();
    }

    /** The apps that ask for a privacy permission, less those the user trusts. */
    public List<AppInfo> getPrivacyApps() {
        Set<String> trusted = settings().getTrustedApps();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo info : userPackages(PackageManager.GET_PERMISSIONS)) {
            // requestedPermissions is null for an app that requests none. disjoint is false as
            // soon as one privacy permission is shared.
            if (!trusted.contains(info.packageName) && info.requestedPermissions != null
                    && !Collections.disjoint(Arrays.asList(info.requestedPermissions), PRIVACY_PERMISSIONS)) {
                apps.add(new AppInfo(info.packageName, null, null));
            }
        }
        return apps;
    }

    /** Trusts the privacy apps now listed. */
    public void processPrivacy() {
        // Queries the list again at call time, so it trusts what is installed now, not what a page
        // showed earlier.
        for (AppInfo app : getPrivacyApps()) {
            settings().setTrusted(app.getPackageName());
        }
    }

    public void processAppPrivacy() {
        processPrivacy();
    }

    // ---- browser history

    public boolean hasBrowsingHistory() {
        return !getBrowsingHistory().isEmpty();
    }

    public List<String> getBrowsingHistory() {
        return queryColumn(BOOKMARKS_URI, "url", HISTORY_SELECTION, HISTORY_ARGS);
    }

    public void clearBrowsingHistory() {
        resolver().delete(BOOKMARKS_URI, HISTORY_SELECTION, HISTORY_ARGS);
    }

    public boolean hasSearchHistory() {
        return !getSearchHistory().isEmpty();
    }

    public List<String> getSearchHistory() {
        return queryColumn(SEARCHES_URI, "search", null, null);
    }

    public void clearSearchHistory() {
        resolver().delete(SEARCHES_URI, null, null);
    }

    private List<String> queryColumn(Uri uri, String column, String selection, String[] args) {
        List<String> values = new ArrayList<>();
        // The cursor is null when the provider can't be queried, and the method then returns an
        // empty list.
        Cursor cursor = resolver().query(uri, new String[]{column}, selection, args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    values.add(cursor.getString(0));
                }
            } finally {
                // Closed in finally so the cursor is released even if reading throws.
                cursor.close();
            }
        }
        return values;
    }

    // ---- clipboard

    /** Text on the clipboard that the user has not yet seen on the result page. */
    public boolean hasClipboardData() {
        String text = getClipboardData();
        // For example, while the clipboard still holds the text saved by onClipboardViewed, this
        // is false until the text changes.
        return !TextUtils.isEmpty(text) && !text.equals(settings().getViewedClipboard());
    }

    public String getClipboardData() {
        ClipData clip = clipboard().getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first clip item is read. coerceToText turns non-text items, such as a URI, into
        // text.
        CharSequence text = clip.getItemAt(0).coerceToText(context());
        return text == null ? null : text.toString();
    }

    public void clearClipboard() {
        // Sets an empty plain-text clip instead of removing the clip. That reads back as an empty
        // string, so hasClipboardData becomes false.
        clipboard().setPrimaryClip(ClipData.newPlainText("", ""));
    }

    public void onClipboardViewed() {
        settings().setViewedClipboard(getClipboardData());
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    // ---- junk files

    public boolean hasGarbage() {
        return !garbageFiles().isEmpty();
    }

    /**
     * Walks the directories again on each call, so the total can differ from the set that
     * cleanGarbage later removes.
     */
    public long getGarbageSize() {
        long size = 0;
        for (File file : garbageFiles()) {
            size += file.length();
        }
        return size;
    }

    public void cleanGarbage() {
        // Copies the set into a list for CleanupTask. run() is called directly, so the work
        // happens on the caller's thread.
        new CleanupTask(new ArrayList<>(garbageFiles())).run();
    }

    /** Every file in the app's cache dirs, and the .tmp and .log files under external storage. */
    private Set<File> garbageFiles() {
        // The external cache dir lies under external storage, so a .log file there is found twice.
        // The set keeps one copy, so its size is not counted twice.
        Set<File> files = new LinkedHashSet<>(filesUnder(context().getCacheDir()));
        files.addAll(filesUnder(context().getExternalCacheDir()));
        for (File file : filesUnder(Environment.getExternalStorageDirectory())) {
            if (file.getName().endsWith(".tmp") || file.getName().endsWith(".log")) {
                files.add(file);
            }
        }
        return files;
    }

    // ---- USB debugging

    public boolean hasVulnerability() {
        // An ADB_ENABLED value of 1 means USB debugging is on. A missing setting reads as 0.
        return Settings.Global.getInt(resolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public void fixVulnerability() {
        // Writing a Settings.Global value needs the WRITE_SECURE_SETTINGS permission. Without it,
        // putInt throws SecurityException.
        Settings.Global.putInt(resolver(), Settings.Global.ADB_ENABLED, 0);
    }

    // ---- protection, app lock and usage access cards

    public void enableProtection() {
        settings().setProtectionEnabled(true);
    }

    /** false means the user declined the card: later scans leave it out. */
    public void setSpecialScanState(SpecailScanType type, boolean state) {
        // Stored under the enum name, for example "LOCK_STATE".
        settings().setSpecialScanState(type.name(), state);
    }

    public boolean shouldShowAppLockOne() {
        // The first app-lock card shows until app lock has been guided and the second shows only
        // after guidance. Example: guided, no usage access and both flags true make
        // shouldShowAppLockTwo and shouldShowUsageGuide both true.
        return !settings().isAppLockGuided() && settings().getSpecialScanState(SpecailScanType.LOCK_STATE.name());
    }

    public boolean shouldShowAppLockTwo() {
        return settings().isAppLockGuided() && !CommonUtils.isUsageAccessGranted(context())
                && settings().getSpecialScanState(SpecailScanType.LOCKER_USAGE_STATE.name());
    }

    public boolean shouldShowUsageGuide() {
        return !CommonUtils.isUsageAccessGranted(context())
                && settings().getSpecialScanState(SpecailScanType.USAGE_PERMISSION_GUID.name());
    }

    // ---- helpers

    /** The installed apps that are not system apps, this one left out. */
    private List<PackageInfo> userPackages(int flags) {
        List<PackageInfo> packages = new ArrayList<>();
        for (PackageInfo info : context().getPackageManager().getInstalledPackages(flags)) {
            // The flag test drops system apps and the name test drops this app. Entries with no
            // applicationInfo are skipped.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(context().getPackageName())) {
                packages.add(info);
            }
        }
        return packages;
    }

    private static List<File> filesUnder(File dir) {
        List<File> files = new ArrayList<>();
        // listFiles returns null for a null dir, for a path that is not a directory, or for one
        // that can't be read, and the result is then an empty list. Recursion goes as deep as the
        // directory tree.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files.addAll(filesUnder(child));
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }
}
