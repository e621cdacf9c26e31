package com.jd.onekey.ui;

import com.jd.pub.BaseActivity;

/**
 * 功能界面（本界面的功能不在这部分代码中）
 */
public class SplitImage extends BaseActivity {
}
