/*
 * Tests the cloudauth bridge against the face-verification stub: availability, meta info, and the
 * answers of a verification. verify() asserts that the callback is not called during
 * startVerificationByJs. The callback must fire only after the main looper is idled, exactly once,
 * with a single CloudAuthResult argument.
 */
package uts.sdk.modules.qianrenCloudauth

import com.alipay.face.api.ZIMFacade
import io.dcloud.uts.UTSAndroid
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.JsCallback
import testutil.idleMain
import testutil.startHost

@RunWith(RobolectricTestRunner::class)
class CloudauthTest {
    @Before fun host() = startHost()

    private fun verify(): CloudAuthResult {
        val cb = JsCallback()
        startVerificationByJs("cid-7", cb)
        assertTrue(cb.calls.isEmpty())
        idleMain()
        return cb.calls.single().single() as CloudAuthResult
    }

    @Test fun available() = assertTrue(isAvailableByJs())

    /**
     * Expects the meta info JSON to carry the package name of the app under test.
     */
    @Test fun metaInfoNamesThisApp() =
        assertEquals("com.dordebex.teacher", JSONObject(getMetaInfoByJs()).getString("packageName"))

    @Test fun verificationAnswersOnMainThread() {
        val r = verify()
        // The stub's verify always answers CODE_NOT_PASSED, with the certify id in its reason and
        // SUB_CODE_NO_SERVICE as its sub-code. The result must pass all three through.
        assertEquals(ZIMFacade.CODE_NOT_PASSED, r.code)
        assertTrue(r.reason.contains("cid-7"))
        assertEquals(ZIMFacade.SUB_CODE_NO_SERVICE, r.subCode)
    }

    @Test fun failedStartAnswersMinusOne() {
        // With no app context the start must fail. The test expects code -1 and subCode
        // SDK_START_FAILED instead of the stub's answer.
        UTSAndroid.setAppContext(null)
        val r = verify()
        assertEquals(-1, r.code)
        assertEquals("SDK_START_FAILED", r.subCode)
    }
}
