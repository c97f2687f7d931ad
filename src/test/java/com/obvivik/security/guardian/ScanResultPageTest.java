/*
 * Robolectric tests of the scan result page's summary. They check which rows a security or deep
 * scan lists and in what order, and the header's state text, problem count and color. They also
 * check the switch to the safe page when nothing is found, the HandleDatas event posted on
 * leaving, the entries written under the Stats log tag and the toolbar title that appears when the
 * header collapses. Each test prepares device state through Device, opens ScanResultActivity for
 * one scan type and reads its views by id.
 */
package com.obvivik.security.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.anti.security.entity.AppEntity;
import com.obvivik.security.guardian.act.ResultSafetyActivity;
import com.obvivik.security.guardian.act.ScanResultActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanResultPageTest {

    private static int background(View view) {
        // This works only while the view's background is a plain ColorDrawable; any other drawable
        // makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void securityScanShowsEveryFindingUnderTheDangerHeader() throws Exception {
        Device.installApp("com.example.trojan", "apk " + Device.EICAR);
        Device.installApp("com.example.spy", "apk", "android.permission.READ_CONTACTS");
        Device.setUsbDebugging(1);
        Device.copy("card 1234");
        Device.write(Device.context().getCacheDir(), "thumbs/a.bin", "0123456789");
        Device.addHistory("http://example.com", "weather");
        // Usage access off adds USEAGE, so together with the setup above every kind of
        // security-scan row shows at once.
        Device.setUsageAccess(false);

        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);

        // The order here is the page's fixed row order, not the order in which the findings were
        // set up.
        assertEquals(Arrays.asList("APPLOCK_ONE", "USEAGE", "PROTECTION", "TROJAN", "VULNERABILITY", "PRIVACY",
                "BROWSING", "SEARCH", "CLIPBOARD", "GARBAGE"), Device.rows(page));
        assertEquals("Danger", Device.text(page, R.id.tv_result_state));
        assertEquals("Danger", Device.text(page, R.id.toobar_title));
        // Ten rows give "10 problems"; this scan lists no PERMISSION row.
        assertEquals("10 problems", Device.text(page, R.id.tv_result_problems));
        assertEquals(page.getResources().getColor(R.color.red_main), background(page.findViewById(R.id.app_bar)));
        // Row 3 is TROJAN, whose detail is the infected package name.
        assertEquals("com.example.trojan", Device.row(page, 3).detailView.getText().toString());
        // Row 9 is GARBAGE, and the ten-character cache file gives "10 B".
        assertEquals("10 B", Device.row(page, 9).detailView.getText().toString());
        // Row 6 is BROWSING, and the one URL added gives "1 records".
        assertEquals("1 records", Device.row(page, 6).detailView.getText().toString());
    }

    @Test
    public void nothingFoundOpensTheSafePage() {
        Device.quiet();
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);

        // With no findings the page starts the safe page with scanState "safe" and finishes itself
        // instead of listing rows.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ResultSafetyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("safe", started.getStringExtra("scanState"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void deepScanFlagsInfectedFilesAndPrivacyApps() throws Exception {
        Device.quiet();
        Device.write(Environment.getExternalStorageDirectory(), "Download/game.apk", Device.EICAR);
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.DEEP_SCAN);
        assertEquals(Arrays.asList("TROJAN_FILE", "PERMISSION"), Device.rows(page));
        assertEquals("Danger", Device.text(page, R.id.tv_result_state));
        // Two rows but "1 problems": PERMISSION is listed without being counted.
        assertEquals("1 problems", Device.text(page, R.id.tv_result_problems));

        // Removing the file and installing a CAMERA app leaves only a privacy finding, which
        // lowers the state to Risk and turns the header yellow.
        new File(Environment.getExternalStorageDirectory(), "Download/game.apk").delete();
        Device.installApp("com.example.spy", "apk", "android.permission.CAMERA");
        page = Device.openResult(AppEntity.ProcessType.DEEP_SCAN);
        assertEquals(Arrays.asList("PRIVACY", "VIRUS"), Device.rows(page));
        assertEquals("Risk", Device.text(page, R.id.tv_result_state));
        assertEquals("1 problems", Device.text(page, R.id.tv_result_problems));
        assertEquals(page.getResources().getColor(R.color.yellow_main), background(page.findViewById(R.id.app_bar)));
    }

    @Test
    public void backPostsHandleDatasAndCloses() {
        // Device.Events counts the HandleDatas events posted on the default bus. It is
        // unregistered in finally so that later tests on the shared bus don't feed it.
        Device.Events events = new Device.Events();
        EventBus.getDefault().register(events);
        try {
            ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
            ((Toolbar) page.findViewById(R.id.toolbar)).getChildAt(1).performClick();
            assertTrue(page.isFinishing());
            // Child 1 of the toolbar is taken as its navigation button; tapping it must close the
            // page and post exactly one event.
            assertEquals(1, events.handleDatas);

            page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(page.isFinishing());
            // The count is cumulative, so the back key's event makes it 2.
            assertEquals(2, events.handleDatas);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void statisticsAreLogged() throws Exception {
        Device.installApp("com.example.trojan", "apk " + Device.EICAR);
        // startResult hands back the controller so the test can destroy the page itself before
        // reading the log.
        ActivityController<ScanResultActivity> controller = Device.startResult(AppEntity.ProcessType.SECURITY_SCAN);
        ScanResultActivity page = controller.get();
        // Row 2 is TROJAN here, and its button logs source and action codes together with the
        // package list.
        Device.row(page, 2).actionButton.performClick();
        page.findViewById(R.id.btn_process).performClick();
        RecyclerView list = page.findViewById(R.id.result_desc);
        list.smoothScrollBy(0, 10);
        // Scrolling and the wait let the page record which item kinds were on screen:
        // REAL_TIME_PROTECTION and TORJAN.
        Device.idle(1000);
        controller.destroy();

        // The whole log list is also the assertion message, so a failure prints every Stats entry.
        String log = ShadowLog.getLogsForTag("Stats").toString();
        assertTrue(log, log.contains("scan_result_shown"));
        assertTrue(log, log.contains("scan_result_process_click"));
        assertTrue(log, log.contains("scan_result_trojan source=0 action=0 [com.example.trojan]"));
        assertTrue(log, log.contains("scan_result_items_viewed [REAL_TIME_PROTECTION, TORJAN]"));
    }

    @Test
    public void collapsingTheHeaderShowsTheToolbarTitle() {
        ScanResultActivity page = Device.openResult(AppEntity.ProcessType.SECURITY_SCAN);
        AppBarLayout appBar = page.findViewById(R.id.app_bar);
        View title = page.findViewById(R.id.toobar_title);
        View topContent = page.findViewById(R.id.ll_top_content);

        appBar.setExpanded(false, false);
        // The header collapses without animation, and the wait lets the page react to the new
        // offset before the title and alpha are read.
        Device.idle(100);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(0f, topContent.getAlpha(), 0.001f);

        appBar.setExpanded(true, false);
        Device.idle(100);
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals(1f, topContent.getAlpha(), 0.001f);
    }
}
