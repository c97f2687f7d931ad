/*
 * Builds a list page with BaseActivity.showListPage from four hook methods; "Clear" erases the
 * history, sets the result code and closes the page. SearchHistoryActivity overrides the hooks to
 * reuse this flow for search history.
 */
package com.obvivik.security.guardian.act;

import android.os.Bundle;
import android.view.View;

import com.anti.security.mgr.ScanManager;
import com.obvivik.security.guardian.R;

import java.util.List;

import ns.BaseActivity;

/**
 * 浏览记录: lists the browsing history; "Clear" deletes it and returns 33.
 */
public class BrowsingHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The history is read once, at creation, and is not refreshed while the page stays open.
        showListPage(getMessageId(), getHistory(), R.string.history_clear, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
                // The result code tells the opener which history was cleared: 33 here, 44 from
                // SearchHistoryActivity.
                setResult(getResultCode());
                finish();
            }
        });
    }

    protected int getMessageId() {
        return R.string.browsing_message;
    }

    protected List<String> getHistory() {
        return ScanManager.getInstance().getBrowsingHistory();
    }

    protected void clearHistory() {
        ScanManager.getInstance().clearBrowsingHistory();
    }

    protected int getResultCode() {
        return 33;
    }
}
