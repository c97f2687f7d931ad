/*
 * Lists the apps ScanManager flags for privacy permissions. The page is rebuilt in onResume, so
 * after the system uninstall screen returns, the list is queried again and drops removed apps. A
 * tap sends ACTION_DELETE for that package, and "Trust all" trusts the listed apps and returns 55.
 */
package com.obvivik.security.guardian.act;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.anti.security.mgr.ScanManager;
import com.dr.avl.entity.info.AppInfo;
import com.obvivik.security.guardian.R;

import java.util.ArrayList;
import java.util.List;

import ns.BaseActivity;

/**
 * 隐私应用: the apps that ask for privacy permissions. A tap uninstalls one; "Trust all" trusts
 * them and returns 55.
 */
public class UninstallAppActivity extends BaseActivity {

    private static final int RESULT_TRUSTED = 55;

    @Override
    protected void onResume() {
        super.onResume();
        final ScanManager scanManager = ScanManager.getInstance();
        // Kept in list order so that a row's position indexes its package name in the item click
        // handler.
        final List<String> packageNames = new ArrayList<>();
        for (AppInfo app : scanManager.getPrivacyApps()) {
            packageNames.add(app.getPackageName());
        }
        ListView list = showListPage(R.string.privacy_message, packageNames, R.string.privacy_trust, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // processPrivacy queries again, so it trusts the apps present at the moment of the
                // tap.
                scanManager.processPrivacy();
                setResult(RESULT_TRUSTED);
                finish();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a URI of the form "package:" plus the name, which ACTION_DELETE uses to
                // pick the app to uninstall.
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageNames.get(position))));
            }
        });
    }
}
