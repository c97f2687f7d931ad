/*
 * Home screen. Each scan button runs ScanManager.scan on the main thread and then opens
 * ScanResultActivity with the scan kind as an extra. The status line shows the stored level and
 * problem count and is redrawn whenever a HandleDatas event is posted on EventBus.
 */
package com.obvivik.security.guardian.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.anti.security.constant.Constant;
import com.anti.security.entity.AppEntity;
import com.anti.security.event.ScanResultEvent;
import com.anti.security.mgr.ScanManager;
import com.dr.avl.entity.info.VirusEntity;
import com.obvivik.security.guardian.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ns.BaseActivity;

/**
 * 首页: the last scan's level and problem count, and the two scans.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.tv_status);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.btn_deep_scan).setOnClickListener(this);
        // Registered after statusView is set, so an event can't arrive before there is a view to
        // update.
        EventBus.getDefault().register(this);
        refreshStatus();
    }

    @Override
    public void onClick(View view) {
        AppEntity.ProcessType type = view.getId() == R.id.btn_scan
                ? AppEntity.ProcessType.SECURITY_SCAN : AppEntity.ProcessType.DEEP_SCAN;
        // The scan finishes before the result page opens, so that page finds the results already
        // filled in.
        ScanManager.getInstance().scan(type);
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra(Constant.ProcessKey.ProcessType, type);
        startActivity(intent);
    }

    @Subscribe
    public void onScanResultChanged(ScanResultEvent.HandleDatas event) {
        refreshStatus();
    }

    /** No level means nothing is left to fix. */
    private void refreshStatus() {
        ScanManager scanManager = ScanManager.getInstance();
        VirusEntity.SecurityLevel level = scanManager.getSecurityLevel();
        statusView.setText(getString(R.string.home_status,
                level == null ? VirusEntity.SecurityLevel.SAFETY : level, scanManager.getProblemCount()));
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from holding or calling a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
