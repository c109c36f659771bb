/*
 * Stand-in for the uni-app runtime's WeChat sign-in feature: the base of the activity that WeChat
 * starts after a sign-in. Signing in is not rebuilt here; the activity hands what WeChat's intent
 * carries back as its result and finishes.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
