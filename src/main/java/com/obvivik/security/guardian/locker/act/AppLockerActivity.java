/*
 * Lists every app that has a launcher entry, marks the locked ones, and toggles an app's lock when
 * it is tapped. The lock set lives in SecuritySettings, reached through BaseActivity's preferences
 * field. Each tap saves the new state and then rebuilds the whole page from it.
 */
package com.obvivik.security.guardian.locker.act;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvivik.security.guardian.R;

import java.util.ArrayList;
import java.util.List;

import ns.BaseActivity;

/**
 * 应用锁: the launchable apps. A tap locks or unlocks one.
 */
public class AppLockerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on super.onCreate having already set preferences.
        showApps();
    }

    private void showApps() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // packageNames and rows are filled together, so a row's list position is also the index of
        // its package, and the click handler depends on that.
        final List<String> packageNames = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (ResolveInfo info : getPackageManager().queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // An app with several launcher activities is listed once, and this app's own package
            // is never listed.
            if (!packageNames.contains(packageName) && !packageName.equals(getPackageName())) {
                packageNames.add(packageName);
                rows.add(preferences.isAppLocked(packageName) ? getString(R.string.app_locked, packageName) : packageName);
            }
        }
        showListPage(R.string.app_locker_message, rows, 0, null).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = packageNames.get(position);
                preferences.setAppLocked(packageName, !preferences.isAppLocked(packageName));
                // Rebuilding reloads every row, so the locked label matches the state just saved.
                showApps();
            }
        });
    }
}
