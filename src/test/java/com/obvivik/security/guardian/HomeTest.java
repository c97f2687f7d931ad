/*
 * Checks the home page: the scan button starts the result page for a security scan, and the deep
 * scan button starts it for a deep scan. It also checks that the status line rebuilds from
 * ScanManager when a HandleDatas event is posted.
 */
package com.obvivik.security.guardian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.anti.security.constant.Constant;
import com.anti.security.entity.AppEntity;
import com.anti.security.event.ScanResultEvent;
import com.anti.security.mgr.ScanManager;
import com.dr.avl.entity.info.VirusEntity;
import com.obvivik.security.guardian.act.MainActivity;
import com.obvivik.security.guardian.act.ScanResultActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void scanButtonsOpenTheResultPageAndTheStatusFollowsHandleDatas() {
        // quiet() turns off the protection and app lock findings; with clipboard text present, the
        // level asserted below is RISK.
        Device.quiet();
        Device.copy("a password");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btn_scan).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppEntity.ProcessType.SECURITY_SCAN, started.getSerializableExtra(Constant.ProcessKey.ProcessType));
        // Asserted with no idle, so the scan started by the click must finish before performClick
        // returns.
        assertEquals(VirusEntity.SecurityLevel.RISK, ScanManager.getInstance().getSecurityLevel());

        main.findViewById(R.id.btn_deep_scan).performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(AppEntity.ProcessType.DEEP_SCAN, started.getSerializableExtra(Constant.ProcessKey.ProcessType));

        // Sets the count directly instead of scanning, so the status text below comes only from
        // the event.
        ScanManager.getInstance().setProblemCount(3);
        EventBus.getDefault().post(new ScanResultEvent.HandleDatas());
        // Read with no idle after post, so the page must update while post delivers the event.
        assertEquals("Last scan: RISK, 3 problems", Device.text(main, R.id.tv_status));
    }
}
