/*
 * Lists the white-listed names from preferences. A tap takes that name off the white list and
 * rebuilds the page.
 */
package com.obvivik.security.guardian.act;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvivik.security.guardian.R;

import java.util.ArrayList;
import java.util.List;

import ns.BaseActivity;

/**
 * 白名单: the apps the virus scan ignores. A tap takes one off the list.
 */
public class WhiteListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showApps();
    }

    private void showApps() {
        // Copied into a list so that row positions map to fixed names while this page is shown.
        final List<String> apps = new ArrayList<>(preferences.getWhiteList());
        showListPage(R.string.white_list_message, apps, 0, null).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preferences.setWhiteListed(apps.get(position), false);
                // The page is rebuilt so the removed name disappears and positions match the list
                // again.
                showApps();
            }
        });
    }
}
