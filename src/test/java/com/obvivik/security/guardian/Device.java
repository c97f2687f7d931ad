/*
 * Test helper for Robolectric's fake device. It writes files, registers fake packages with the
 * shadow package manager, fills the browser provider and clipboard, and switches USB debugging and
 * usage access. It then starts the scan result page and reads its header and rows. Tests call the
 * setup methods first, then startResult or openResult, which runs ScanManager.scan before building
 * the page. Last, they advance the main looper with idle so that posted steps run.
 */
package com.obvivik.security.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.anti.security.adapter.ScanResultAdapter;
import com.anti.security.constant.Constant;
import com.anti.security.entity.AppEntity;
import com.anti.security.event.ScanResultEvent;
import com.anti.security.mgr.ScanManager;
import com.obvivik.security.guardian.act.ResultSafetyActivity;
import com.obvivik.security.guardian.act.ScanResultActivity;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import browser.BrowserProvider;
import ns.SecuritySettings;

/**
 * Test helper: puts the device in the state a user would have it, and reads the result page.
 */
final class Device {

    /**
     * Text written into fake APKs and files; the tests expect anything that contains it to be
     * reported as a trojan.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    static Context context() {
        // The Robolectric application that every helper and the code under test share.
        return RuntimeEnvironment.getApplication();
    }

    /** Nothing to report: protection on, the app lock card declined, usage access granted. */
    static void quiet() {
        // Protection is enabled and the LOCK_STATE card declined, so neither finding appears;
        // dangerListIsFixedRowByRow skips this call and gets both rows.
        SecuritySettings.getInstance().setProtectionEnabled(true);
        ScanManager.getInstance().setSpecialScanState(ScanManager.SpecailScanType.LOCK_STATE, false);
    }

    static void installApp(String packageName, String apkText, String... permissions) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The APK is a real file under the files dir holding apkText, so the scan can read that
        // content through sourceDir.
        info.applicationInfo.sourceDir = write(context().getFilesDir(), packageName + ".apk", apkText).getPath();
        // These are the permissions the privacy check sees, such as READ_SMS or CAMERA in the
        // tests.
        info.requestedPermissions = permissions;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // Creates missing directories, so names like "b/c.apk" work.
        file.getParentFile().mkdirs();
        // ISO-8859-1 maps each character to one byte, so the file bytes equal the text;
        // "0123456789" makes a 10-byte file.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    static void addHistory(String url, String search) {
        // Registers BrowserProvider under the "browser" authority, so the content URIs below
        // resolve to it.
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        ContentValues bookmark = new ContentValues();
        bookmark.put("url", url);
        // The bookmark column is set to 0, and the tests expect such a row to count as browsing
        // history.
        bookmark.put("bookmark", 0);
        context().getContentResolver().insert(Uri.parse("content://browser/bookmarks"), bookmark);
        ContentValues values = new ContentValues();
        values.put("search", search);
        // One search entry, which the tests expect to show as a SEARCH row.
        context().getContentResolver().insert(Uri.parse("content://browser/searches"), values);
    }

    /**
     * Sets a plain-text primary clip with an empty label, which the tests expect to produce a
     * CLIPBOARD finding.
     */
    static void copy(String text) {
        ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    static void setUsbDebugging(int on) {
        // 1 turns debugging on, which the tests expect to yield a VULNERABILITY row, and 0 turns
        // it off.
        Settings.Global.putInt(context().getContentResolver(), Settings.Global.ADB_ENABLED, on);
    }

    /** The settings screen that grants usage access is there, and access is granted or not. */
    static void setUsageAccess(boolean granted) {
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "UsageAccessSettings";
        // Registering the settings screen makes CommonUtils.isUsageAccessAvailable true. The
        // app-ops mode set next is what isUsageAccessGranted reads: MODE_ALLOWED when granted,
        // MODE_IGNORED when not.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), screen);
        ((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    static ScanResultActivity openResult(AppEntity.ProcessType type) {
        return startResult(type).get();
    }

    static ActivityController<ScanResultActivity> startResult(AppEntity.ProcessType type) {
        // The scan runs before the page starts, so the page opens on ScanManager's current
        // results.
        ScanManager.getInstance().scan(type);
        Intent intent = new Intent(context(), ScanResultActivity.class).putExtra(Constant.ProcessKey.ProcessType, type);
        // setup() drives the page through create, start, resume and becoming visible.
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup();
    }

    static void idle(long millis) {
        // Advances the main looper's clock and runs every task due in that span, so delays such as
        // the 500 ms usage check or the 250 ms row removal elapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Once no row is left, the exit animation opens the safe page and the page finishes. */
    static void assertEndsOnSafePage(Activity page) {
        // Idles 2000 ms so that pending removals and the exit step have run before the checks.
        idle(2000);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ResultSafetyActivity.class.getName(), started.getComponent().getClassName());
        // The safe page is expected to arrive without a "scanState" extra.
        assertNull(started.getStringExtra("scanState"));
        assertTrue(page.isFinishing());
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static ScanResultAdapter.ResultViewHolder row(Activity page, int position) {
        RecyclerView list = page.findViewById(R.id.result_desc);
        // Null for a position that is not currently laid out.
        return (ScanResultAdapter.ResultViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** The row types, read from the titles the page shows. */
    static List<String> rows(Activity page) {
        // result_titles and result_types are parallel arrays, so a row titled titles[i] maps to
        // types[i].
        List<String> titles = Arrays.asList(page.getResources().getStringArray(R.array.result_titles));
        String[] types = page.getResources().getStringArray(R.array.result_types);
        List<String> rows = new ArrayList<>();
        int count = ((RecyclerView) page.findViewById(R.id.result_desc)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // A title missing from result_titles gives index -1, and the array access throws.
            rows.add(types[titles.indexOf(row(page, i).titleView.getText().toString())]);
        }
        return rows;
    }

    /** Counts the HandleDatas events posted while registered. */
    public static class Events {
        /**
         * Counts the events delivered while this instance is registered with an EventBus.
         */
        int handleDatas;

        @Subscribe
        public void onHandleDatas(ScanResultEvent.HandleDatas event) {
            handleDatas++;
        }
    }
}
