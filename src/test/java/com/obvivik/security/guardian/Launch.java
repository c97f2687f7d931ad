/*
 * Smoke run that prints what the result page shows after a security scan started from the home
 * page. It asserts nothing, so its value is the console output.
 */
package com.obvivik.security.guardian;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.anti.security.adapter.ScanResultAdapter;
import com.obvivik.security.guardian.act.MainActivity;
import com.obvivik.security.guardian.act.ScanResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import browser.BrowserProvider;

/**
 * Starts the app in Robolectric: the home page, "Scan", and what the result page shows.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Registered before the home page starts, so the browser queries made by the scan resolve
        // to this provider.
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_scan).performClick();

        // Builds the page from the exact intent the home page started, not through
        // Device.startResult.
        ScanResultActivity page = Robolectric.buildActivity(ScanResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        System.out.println("Result page: " + Device.text(page, R.id.tv_result_state) + ", " + Device.text(page, R.id.tv_result_problems));
        RecyclerView rows = page.findViewById(R.id.result_desc);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            ScanResultAdapter.ResultViewHolder row = Device.row(page, i);
            // Each line holds the title, the detail and the row's button text in brackets.
            System.out.println("  " + row.titleView.getText() + "  " + row.detailView.getText() + "  [" + row.actionButton.getText() + "]");
        }
    }
}
