/*
 * Accessibility service that, in the shown code, only publishes itself in
 * AppHelper.accessibilityService while bound. AppHelper.isServiceEnabled tests that field, and the
 * event callbacks do nothing.
 */
package com.jd.onekey.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import sdk.core.common.tools.AppHelper;

/**
 * 无障碍服务：连接后登记到 AppHelper，供主界面检测和退出时关闭（微信中的自动操作不在这部分代码中）
 */
public class AssistService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The test helper connectService calls this method by reflection to act like the system
        // enabling the service.
        AppHelper.accessibilityService = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared on unbind so isServiceEnabled turns false once the service is switched off.
        AppHelper.accessibilityService = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
