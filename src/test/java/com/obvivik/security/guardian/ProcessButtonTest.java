/*
 * Drives the result page's process button through each kind of finding and follows the page until
 * it hands over to the safe page. Each test sets up the fake device through Device, opens the page
 * and clicks process. It then advances the main looper in steps, checking which rows are left,
 * what the header says and what ScanManager now reports. Rows are handled one after another with
 * delays between them, so the idle amounts and their order are what the assertions depend on.
 * Starting an uninstall or settings screen pauses the sequence until a result is fed back with
 * receiveResult.
 */
package com.obvivik.security.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anti.security.adapter.ScanResultAdapter;
import com.anti.security.entity.AppEntity;
import com.anti.security.mgr.ScanManager;
import com.obvivik.security.guardian.act.ScanResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import ns.SecuritySettings;

@RunWith(RobolectricTestRunner.class)
public class ProcessButtonTest {

    /**
     * The same singleton the page uses, so its getters show what processing has cleared.
     */
    private final ScanManager scanManager = ScanManager.getInstance();

    private static void process(Activity page) {
        page.findViewById(R.id.btn_process).performClick();
    }

    private static void assertHeader(Activity page, String state, String problems) {
        assertEquals(state, Device.text(page, R.id.tv_result_state));
        assertEquals(problems, Device.text(page, R.id.tv_result_problems));
    }

    @Test
    public void riskListIsCleanedRowByRow() throws Exception {
        Device.quiet();
        Device.addHistory("http://example.com", "weather");
        Device.copy("card 1234");
        File junk = Device.write(Device.context().getCacheDir(), "a.tmp", "0123456789");
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        assertEquals(Arrays.asList("BROWSING", "SEARCH", "CLIPBOARD", "GARBAGE", "VIRUS", "PERMISSION"), Device.rows(page));
        // The header shows four problems for these six rows, and the test pins both values.
        assertHeader(page, "Risk", "4 problems");
        ProgressBar browsingProgress = Device.row(page, 0).progressBar;

        process(page);
        // 400 ms lets the first row, browsing history, fill its progress bar and clear.
        Device.idle(400);
        assertEquals(100, browsingProgress.getProgress());
        assertTrue(scanManager.getBrowsingHistory().isEmpty());
        assertHeader(page, "Risk", "3 problems");

        // Polls in 10 ms steps until garbage cleaning has removed the file, rather than waiting a
        // fixed delay.
        while (junk.exists()) {
            Device.idle(10);
        }
        // By the time the junk is gone, the search and clipboard rows have been handled too.
        assertTrue(scanManager.getSearchHistory().isEmpty());
        assertFalse(scanManager.hasClipboardData());
        assertEquals("Optimizable", Device.text(page, R.id.tv_result_state));
        // Row 0 is now the garbage row, since the rows before it have been removed.
        TextView junkSize = ((ScanResultAdapter.CleanViewHolder) Device.row(page, 0)).sizeView;
        Device.idle(400);
        // After a further 400 ms, the freed size shows as formatSize(0), which is "0 B".
        assertEquals("0 B", junkSize.getText().toString());
        Device.assertEndsOnSafePage(page);
    }

    @Test
    public void dangerListIsFixedRowByRow() throws Exception {
        // No Device.quiet() call here, so the app lock card and the protection row appear as well.
        Device.installApp("com.example.trojan", "apk " + Device.EICAR);
        Device.installApp("com.example.spy", "apk", "android.permission.READ_SMS");
        // USB debugging on produces the VULNERABILITY row.
        Device.setUsbDebugging(1);
        Device.write(Device.context().getCacheDir(), "a.tmp", "0123456789");
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        assertEquals(Arrays.asList("APPLOCK_ONE", "PROTECTION", "TROJAN", "VULNERABILITY", "PRIVACY", "GARBAGE"), Device.rows(page));
        assertHeader(page, "Danger", "6 problems");

        process(page);
        // After 600 ms the app lock and protection rows are done and the trojan's uninstall screen
        // has started; the page then waits for its result.
        Device.idle(600);
        assertFalse(scanManager.shouldShowAppLockOne());
        assertTrue(SecuritySettings.getInstance().isProtectionEnabled());
        assertHeader(page, "Danger", "4 problems");
        Intent uninstall = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.trojan", uninstall.getDataString());

        // The package is removed before RESULT_OK comes back, as it would be after a real
        // uninstall.
        shadowOf(Device.context().getPackageManager()).deletePackage("com.example.trojan");
        shadowOf(page).receiveResult(uninstall, Activity.RESULT_OK, null);
        Device.idle(800);
        assertFalse(scanManager.hasVirus());
        // Vulnerability is now row 0, and its progress bar is captured before that row completes.
        ProgressBar vulnerabilityProgress = ((ScanResultAdapter.VulnerabilityViewHolder) Device.row(page, 0)).progressBar;
        Device.idle(400);
        assertEquals(100, vulnerabilityProgress.getProgress());
        assertFalse(scanManager.hasVulnerability());
        // Once the trojan and the vulnerability are fixed, the header drops to Risk with two
        // problems.
        assertHeader(page, "Risk", "2 problems");

        Device.idle(300);
        // After 300 more ms, the privacy row has been cleared.
        assertTrue(scanManager.getPrivacyApps().isEmpty());
        assertEquals("Optimizable", Device.text(page, R.id.tv_result_state));
        Device.assertEndsOnSafePage(page);
    }

    @Test
    public void trojanStillInstalledIsSkipped() throws Exception {
        Device.quiet();
        Device.installApp("com.example.trojan", "apk " + Device.EICAR);
        Device.installApp("com.example.spy", "apk", "android.permission.CAMERA");
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);

        process(page);
        // Cancelling the uninstall leaves the trojan installed.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Device.idle(1000);
        assertTrue(scanManager.getPrivacyApps().isEmpty());
        // Processing still moves past the trojan to privacy, and only the trojan row stays.
        assertEquals(Collections.singletonList("TROJAN"), Device.rows(page));
    }

    @Test
    public void usageCardsAskForUsageAccess() {
        Device.quiet();
        // Usage access is denied, which brings up the usage row.
        Device.setUsageAccess(false);
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        assertEquals(Arrays.asList("USEAGE", "PERMISSION"), Device.rows(page));
        // Declining the dialog ends the flow on the safe page and turns the usage guide off for
        // later scans.
        process(page);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.assertEndsOnSafePage(page);
        assertFalse(scanManager.shouldShowUsageGuide());

        // Re-enables the guide, so the second page shows the usage row again.
        scanManager.setSpecialScanState(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, true);
        page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        process(page);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog opens the usage-access settings after a short delay.
        Device.idle(10);
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        Device.setUsageAccess(true);
        // 600 ms passes the 500 ms check that requestUsageAccess schedules, now with access
        // granted.
        Device.idle(600);
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Returning from settings starts the result page again before this one ends on the safe
        // page.
        assertEquals(ScanResultActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Device.assertEndsOnSafePage(page);

        // With the usage guide declined and app lock already guided, the second app lock card
        // takes the usage row's place.
        SecuritySettings.getInstance().setAppLockGuided(true);
        Device.setUsageAccess(false);
        scanManager.setSpecialScanState(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
        page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        assertEquals(Arrays.asList("APPLOCK_TWO", "PERMISSION"), Device.rows(page));
        process(page);
        // Cancelling the started screen is enough to retire the second app lock card.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(scanManager.shouldShowAppLockTwo());
        Device.assertEndsOnSafePage(page);
    }

    @Test
    public void deepScanDeletesEachInfectedFile() throws Exception {
        Device.quiet();
        // Two infected files, one of them nested under b/, and each gets its own TROJAN_FILE row.
        File first = Device.write(Environment.getExternalStorageDirectory(), "a.apk", Device.EICAR);
        File second = Device.write(Environment.getExternalStorageDirectory(), "b/c.apk", Device.EICAR);
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.DEEP_SCAN);
        assertEquals(Arrays.asList("TROJAN_FILE", "TROJAN_FILE", "PERMISSION"), Device.rows(page));

        process(page);
        Device.assertEndsOnSafePage(page);
        assertFalse(first.exists() || second.exists());
        // DeepScanStats writes this line under the "Stats" tag once every file has been handled.
        assertTrue(ShadowLog.getLogsForTag("Stats").toString().contains("deep_scan_all_processed"));
    }
}
