/*
 * Stand-in for the uni-app runtime's WeChat pay feature: the base of the activity that WeChat starts
 * after a payment. Billing is not rebuilt here, so whatever WeChat's intent says, the activity
 * finishes unpaid (cancelled).
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
