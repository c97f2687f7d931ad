/*
 * Shows the safe message with an empty list and no button, and closes itself when a
 * HideSafeResultActivity event is posted.
 */
package com.obvivik.security.guardian.act;

import android.os.Bundle;

import com.anti.security.event.ScanResultEvent;
import com.obvivik.security.guardian.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;

import ns.BaseActivity;

/**
 * 安全页: the device is safe.
 */
public class ResultSafetyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes 0 and null for the button text and its listener.
        showListPage(R.string.safe_message, Collections.<String>emptyList(), 0, null);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onHide(ScanResultEvent.HideSafeResultActivity event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from holding or calling a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
