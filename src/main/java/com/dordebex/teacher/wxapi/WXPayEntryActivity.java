/*
 * Declares no members, so all its behavior is inherited unchanged from AbsWXPayCallbackActivity.
 */
package com.dordebex.teacher.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity  extends AbsWXPayCallbackActivity {
}
