/*
 * Robolectric tests of what each row of the scan result page does when it is tapped, fixed or
 * ignored. Each test sets up device state through Device, opens ScanResultActivity for one scan
 * type and acts on a row taken from Device.row. It then follows the dialog or page that the row
 * opens and compares Device.rows with the rows that should remain. openStarted builds a started
 * page from the intent the result page queued, and returnTo takes that same intent off the queue
 * to hand back a result code, so returnTo must follow the tap that started something. Cleared
 * state is checked on the ScanManager instance.
 */
package com.obvivik.security.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.ListView;

import com.anti.security.constant.Constant;
import com.anti.security.entity.AppEntity;
import com.anti.security.event.ScanResultEvent;
import com.anti.security.mgr.ScanManager;
import com.dr.avl.entity.info.VirusEntity;
import com.obvivik.security.guardian.act.BrowsingHistoryActivity;
import com.obvivik.security.guardian.act.ResultSafetyActivity;
import com.obvivik.security.guardian.act.ScanResultActivity;
import com.obvivik.security.guardian.act.SearchHistoryActivity;
import com.obvivik.security.guardian.act.UninstallAppActivity;
import com.obvivik.security.guardian.act.VulnerabilityDetailsActivity;
import com.obvivik.security.guardian.act.WhiteListActivity;
import com.obvivik.security.guardian.locker.act.AppLockerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import ns.SecuritySettings;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    /**
     * The assertions on this field, such as the empty privacy list after the uninstall page, count
     * on it being the same manager the pages change.
     */
    private final ScanManager scanManager = ScanManager.getInstance();

    /** Starts the page that the result page opened last, as the system would. */
    private static <T extends Activity> T openStarted(Activity page, Class<T> type) {
        // Peeking leaves the intent queued, so a later returnTo can still take it and answer the
        // result page's request with it.
        Intent intent = shadowOf(page).peekNextStartedActivity();
        // Fails early when the tap started some other page, such as a settings screen, instead of
        // the expected one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the new page has filled its list before the
        // caller reads it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void returnTo(Activity page, int resultCode) {
        // getNextStartedActivity removes the intent the page started last, and receiveResult
        // answers the request made with it; calling this when nothing was started fails.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), resultCode, null);
        // The page refreshes its rows after a result, and the wait lets that finish before
        // Device.rows or Device.row is read.
        Device.idle(400);
    }

    private static ListView list(Activity page) {
        return page.findViewById(R.id.list);
    }

    /** Taps the first row, checks the history page's entry, clears it and checks the result code. */
    private static void clearHistoryFromFirstRow(Activity page, Class<? extends Activity> type, String entry, int resultCode) {
        // The caller arranges that row 0 is the history row for the given page type.
        Device.row(page, 0).itemView.performClick();
        Activity history = openStarted(page, type);
        assertEquals(entry, list(history).getItemAtPosition(0));
        // btn_action clears the history, and the result code it sets is the one the caller later
        // passes to returnTo.
        history.findViewById(R.id.btn_action).performClick();
        assertEquals(resultCode, shadowOf(history).getResultCode());
    }

    private static AlertDialog tapAndGetDialog(Activity page, int position) {
        Device.row(page, position).itemView.performClick();
        // Returns the last dialog shown, not necessarily a new one from this tap;
        // cleanRowsShowWhatIsCleaned relies on that when it compares two taps with assertSame.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void privacyRowOpensTheAppsToUninstallOrTrust() throws Exception {
        Device.quiet();
        Device.installApp("com.example.spy", "apk", "android.permission.READ_CONTACTS");
        Device.addHistory("http://example.com", "weather");
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);

        // Row 0 is PRIVACY here, ahead of the two history rows added above.
        Device.row(page, 0).itemView.performClick();
        // This app is installed while the uninstall page is open, so it must show up when the user
        // comes back, even after a cancel.
        Device.installApp("com.example.mic", "apk", "android.permission.RECORD_AUDIO");
        returnTo(page, Activity.RESULT_CANCELED);
        // Row 0 now names com.example.mic, so a cancelled return still rescans the privacy apps.
        assertTrue(Device.row(page, 0).detailView.getText().toString().contains("com.example.mic"));

        page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        Device.row(page, 0).itemView.performClick();
        UninstallAppActivity apps = openStarted(page, UninstallAppActivity.class);
        // The uninstall page gets the scan type as a serializable extra under
        // Constant.ProcessKey.ProcessType.
        assertEquals(AppEntity.ProcessType.SECURITY_SCAN, apps.getIntent().getSerializableExtra(Constant.ProcessKey.ProcessType));
        // Two rows: the spy app with READ_CONTACTS and the mic app with RECORD_AUDIO.
        assertEquals(2, list(apps).getCount());
        list(apps).performItemClick(null, 0, 0);
        // Tapping an app asks the system to delete it with ACTION_DELETE. The test never carries
        // that out, so both packages stay installed.
        assertEquals(Intent.ACTION_DELETE, shadowOf(apps).getNextStartedActivity().getAction());
        apps.findViewById(R.id.btn_action).performClick();
        // The uninstall page finishes with code 55 after btn_action, and the privacy list is
        // already empty at that point.
        assertEquals(55, shadowOf(apps).getResultCode());
        assertTrue(scanManager.getPrivacyApps().isEmpty());

        // Passing 55 back drops the PRIVACY row, while the two history rows and VIRUS stay.
        returnTo(page, 55);
        assertEquals(Arrays.asList("BROWSING", "SEARCH", "VIRUS"), Device.rows(page));
    }

    @Test
    public void historyRowsOpenTheHistoryToClear() {
        Device.quiet();
        Device.addHistory("http://example.com", "weather");
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        // The browsing history page sets 33 after clearing; once 33 is returned, BROWSING is gone
        // and SEARCH leads.
        clearHistoryFromFirstRow(page, BrowsingHistoryActivity.class, "http://example.com", 33);
        assertFalse(scanManager.hasBrowsingHistory());
        returnTo(page, 33);
        assertEquals(Arrays.asList("SEARCH", "VIRUS", "PERMISSION"), Device.rows(page));

        page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        // The reopened page has SEARCH first, and clearing it with 44 leaves no finding, so the
        // page ends on the safe page.
        clearHistoryFromFirstRow(page, SearchHistoryActivity.class, "weather", 44);
        assertFalse(scanManager.hasSearchHistory());
        returnTo(page, 44);
        Device.assertEndsOnSafePage(page);
    }

    @Test
    public void cleanRowsShowWhatIsCleaned() throws Exception {
        Device.quiet();
        Device.copy("card 1234");
        // Ten characters make ten bytes of junk, which the garbage dialog below shows as "10 B".
        File junk = Device.write(Device.context().getCacheDir(), "a.tmp", "0123456789");
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);

        AlertDialog dialog = tapAndGetDialog(page, 0);
        // The first row is CLIPBOARD, and its dialog quotes the copied text after a line break.
        assertEquals("The clipboard holds:\ncard 1234", shadowOf(dialog).getMessage().toString());
        // Tapping the same row again gives the very same dialog object, not a new one.
        assertSame(dialog, tapAndGetDialog(page, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button clears the clipboard, and the wait lets the page drop CLIPBOARD
        // before the rows are read.
        Device.idle(300);
        assertFalse(scanManager.hasClipboardData());
        assertEquals(Arrays.asList("GARBAGE", "VIRUS", "PERMISSION"), Device.rows(page));

        page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        // GARBAGE leads the reopened page, since the clipboard is now empty.
        dialog = tapAndGetDialog(page, 0);
        assertEquals("10 B of junk files will be deleted.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(300);
        assertFalse(junk.exists());
        Device.assertEndsOnSafePage(page);
    }

    @Test
    public void rowButtonsFixTheirRow() throws Exception {
        // The package content carries Device.EICAR, the marker the virus engine looks for, which
        // gives the TROJAN row.
        Device.installApp("com.example.trojan", "apk " + Device.EICAR);
        Device.setUsbDebugging(1);
        // A launcher activity for com.example.game gives the app locker one app to list; it is
        // locked near the end of this test.
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        shadowOf(Device.context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), game);
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        // Row indices below follow this list as fixed rows drop out: index 1 is PROTECTION, then
        // TROJAN, then VULNERABILITY.
        assertEquals(Arrays.asList("APPLOCK_ONE", "PROTECTION", "TROJAN", "VULNERABILITY", "PERMISSION"), Device.rows(page));

        Device.row(page, 1).actionButton.performClick();
        Device.idle(300);
        // Fixing PROTECTION turns real-time protection on and removes the row, so TROJAN moves to
        // index 1.
        assertTrue(SecuritySettings.getInstance().isProtectionEnabled());

        Device.row(page, 1).actionButton.performClick();
        // The TROJAN button starts an uninstall for the infected package, given as a package: URI.
        assertEquals("package:com.example.trojan", shadowOf(page).peekNextStartedActivity().getDataString());
        // The test removes the package itself, as the system would after the user confirms, before
        // handing back RESULT_OK.
        shadowOf(Device.context().getPackageManager()).deletePackage("com.example.trojan");
        returnTo(page, Activity.RESULT_OK);
        Device.idle(400);
        assertEquals(Arrays.asList("APPLOCK_ONE", "VULNERABILITY", "PERMISSION"), Device.rows(page));

        Device.row(page, 1).actionButton.performClick();
        VulnerabilityDetailsActivity details = openStarted(page, VulnerabilityDetailsActivity.class);
        details.findViewById(R.id.btn_action).performClick();
        // The details page finishes with 111 after btn_action.
        assertEquals(111, shadowOf(details).getResultCode());
        returnTo(page, 111);
        // This is checked after returnTo, where the result page handles code 111.
        assertFalse(scanManager.hasVulnerability());

        Device.row(page, 0).actionButton.performClick();
        AppLockerActivity locker = openStarted(page, AppLockerActivity.class);
        list(locker).performItemClick(null, 0, 0);
        // Tapping the listed game locks it, and the row then reads with a (locked) suffix.
        assertEquals("com.example.game (locked)", list(locker).getItemAtPosition(0));
        returnTo(page, Activity.RESULT_OK);
        // Once APPLOCK_ONE is gone, only PERMISSION is left. It is not counted as a problem, so
        // the page ends on the safe page.
        Device.assertEndsOnSafePage(page);

        File infected = Device.write(Environment.getExternalStorageDirectory(), "a.apk", Device.EICAR);
        page = Device.openResult(AppEntity.ProcessType.DEEP_SCAN);
        // In a deep scan the infected file's row button deletes the file at once, without starting
        // a page, leaving only PERMISSION.
        Device.row(page, 0).actionButton.performClick();
        assertFalse(infected.exists());
        assertEquals(Collections.singletonList("PERMISSION"), Device.rows(page));
    }

    @Test
    public void usageRowButtonsRecordTheAnswer() {
        Device.quiet();
        // With the app lock already guided, the lock row appears as APPLOCK_TWO.
        SecuritySettings.getInstance().setAppLockGuided(true);
        Device.setUsageAccess(false);
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        assertEquals(Arrays.asList("APPLOCK_TWO", "USEAGE", "PERMISSION"), Device.rows(page));

        Device.row(page, 1).actionButton.performClick();
        // The settings intent is taken off the queue here so that its result can be sent once
        // access is granted.
        Intent settings = shadowOf(page).getNextStartedActivity();
        Device.idle(1000);
        Device.setUsageAccess(true);
        Device.idle(500);
        // After access is granted, the page starts ScanResultActivity again on its own to bring
        // itself back. The two waits give it time to notice the change.
        assertEquals(ScanResultActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Answering the settings request makes the page refresh, after which USEAGE is gone.
        shadowOf(page).receiveResult(settings, Activity.RESULT_OK, null);
        Device.idle(400);
        assertEquals(Arrays.asList("APPLOCK_TWO", "PERMISSION"), Device.rows(page));

        // Access is taken away again, so the APPLOCK_TWO answer below is recorded whatever the
        // access state.
        Device.setUsageAccess(false);
        Device.row(page, 0).actionButton.performClick();
        returnTo(page, Activity.RESULT_OK);
        assertFalse(scanManager.shouldShowAppLockTwo());
        Device.assertEndsOnSafePage(page);
    }

    @Test
    public void ignoredRowsStayOutOfLaterScansAndTheWhiteListTakesThemBack() throws Exception {
        Device.quiet();
        SecuritySettings.getInstance().setAppLockGuided(true);
        Device.setUsageAccess(false);
        Device.installApp("com.example.trojan", "apk " + Device.EICAR);
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        assertEquals(Arrays.asList("APPLOCK_TWO", "USEAGE", "TROJAN", "PERMISSION"), Device.rows(page));

        // Ignoring row 2 before row 1 keeps row 1 pointing at USEAGE, because removing a later row
        // does not shift earlier ones; so no wait is needed between the two taps.
        Device.row(page, 2).ignoreButton.performClick();
        Device.row(page, 1).ignoreButton.performClick();
        Device.idle(300);
        // After the wait only APPLOCK_TWO and PERMISSION remain, so row 0 is APPLOCK_TWO.
        Device.row(page, 0).ignoreButton.performClick();
        Device.idle(300);
        scanManager.scan(AppEntity.ProcessType.SECURITY_SCAN);
        // A fresh scan skips the ignored trojan and reports SAFETY.
        assertEquals(VirusEntity.SecurityLevel.SAFETY, scanManager.getSecurityLevel());

        page.findViewById(R.id.rl_white_list).performClick();
        WhiteListActivity whiteList = openStarted(page, WhiteListActivity.class);
        assertEquals("com.example.trojan", list(whiteList).getItemAtPosition(0));
        // The white list holds the ignored trojan package, and tapping it removes it from the
        // list, so the next scan reports the virus again.
        list(whiteList).performItemClick(null, 0, 0);
        assertEquals(0, list(whiteList).getCount());
        scanManager.scan(AppEntity.ProcessType.SECURITY_SCAN);
        assertTrue(scanManager.hasVirus());
    }

    @Test
    public void safePageClosesOnHideSafeResultActivity() {
        ResultSafetyActivity safe = Robolectric.buildActivity(ResultSafetyActivity.class).setup().get();
        assertEquals("Your device is safe.", Device.text(safe, R.id.tv_message));
        EventBus.getDefault().post(new ScanResultEvent.HideSafeResultActivity());
        // finish has already been called by the time post returns.
        assertTrue(safe.isFinishing());
    }
}
