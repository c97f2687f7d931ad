/*
 * Reuses the BrowsingHistoryActivity flow, swapping in the message, data source, clear call and
 * result code 44.
 */
package com.obvivik.security.guardian.act;

import com.anti.security.mgr.ScanManager;
import com.obvivik.security.guardian.R;

import java.util.List;

/**
 * 搜索记录: lists the search history; "Clear" deletes it and returns 44.
 */
public class SearchHistoryActivity extends BrowsingHistoryActivity {

    @Override
    protected int getMessageId() {
        return R.string.search_message;
    }

    @Override
    protected List<String> getHistory() {
        return ScanManager.getInstance().getSearchHistory();
    }

    @Override
    protected void clearHistory() {
        ScanManager.getInstance().clearSearchHistory();
    }

    @Override
    protected int getResultCode() {
        return 44;
    }
}
