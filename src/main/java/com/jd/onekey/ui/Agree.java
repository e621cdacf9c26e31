/*
 * Shows the agreement and the privacy policy in one dialog that cannot be cancelled. It reports
 * the button pressed to the caller as the activity result and then finishes. Storing the choice is
 * left to the caller, which the tests start with request code 35.
 */
package com.jd.onekey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jd.pub.BaseActivity;
import com.jd.sale.R;

import sdk.core.common.tools.AppHelper;

/**
 * 用户协议和隐私政策，同意后才能使用
 */
public class Agree extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //同意返回 RESULT_OK，不同意返回 RESULT_CANCELED
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // One listener serves both buttons: the positive button maps to RESULT_OK and any
                // other button to RESULT_CANCELED.
                setResult(which == DialogInterface.BUTTON_POSITIVE ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        };

        // Both texts come from AppHelper.readRaw, and a failed read adds an empty string, so the
        // dialog still opens.
        AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setIcon(R.drawable.jd)
                .setTitle("用户协议和隐私政策")
                .setMessage(AppHelper.fromHtml(AppHelper.bold("用户服务协议<br/>") + AppHelper.getAgreement() + "<br/><br/>" +
                        AppHelper.bold("隐私政策<br/>") + AppHelper.getPrivacyPolicy()))
                .setPositiveButton("同意", answer)
                .setNegativeButton("不同意", answer)
                .create();

        // Back and outside taps do not close the dialog, so the result is always set through a
        // button.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
