/*
 * Launches each WeChat callback activity with the extra "code" = "c1" and checks that it finishes
 * during create. Sign-in returns RESULT_OK with the code, and pay returns RESULT_CANCELED.
 */
package com.dordebex.teacher.wxapi

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXCallbackActivityTest {
    /**
     * Asserts that the activity is finishing right after create, then returns its shadow so the
     * set result can be read.
     */
    private fun start(c: Class<out Activity>) =
        Robolectric.buildActivity(c, Intent().putExtra("code", "c1")).create().get().also { assertTrue(it.isFinishing) }.let { shadowOf(it) }

    @Test fun signInFinishesWithWhatWeChatSent() {
        val a = start(WXEntryActivity::class.java)
        assertEquals(Activity.RESULT_OK, a.resultCode)
        assertEquals("c1", a.resultIntent.getStringExtra("code"))
    }

    @Test fun payFinishesUnpaid() {
        val a = start(WXPayEntryActivity::class.java)
        // Pay ends cancelled even though a code was given.
        assertEquals(Activity.RESULT_CANCELED, a.resultCode)
    }
}
