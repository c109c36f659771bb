/*
 * Builds a CameraTestViewComponent on stub host objects. It checks that viewID and cornerRadius
 * set before createView reach the built view, and that later updates still reach it. The view must
 * carry the id as its tag and clip to an outline rounded by the radius.
 */
package uts.sdk.modules.tuikitAtomicX

import android.graphics.Outline
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraTestViewComponentTest {
    @Test fun propsReachTheViewBeforeAndAfterItIsBuilt() {
        val c = CameraTestViewComponent(UniSDKInstance(RuntimeEnvironment.getApplication()), AbsVContainer<Any>(), AbsComponentData<Any>())
        c.updateProp("viewID", "v1")
        c.updateProp("cornerRadius", 8)
        val view = c.createView()
        // Gives the view a size, so the outline provider has bounds to round.
        view.layout(0, 0, 100, 50)
        val outline = Outline()
        // Asks the view's outline provider to refill outline, then compares the tag, the radius
        // and clipping.
        val check = { id: String, radius: Float ->
            view.outlineProvider.getOutline(view, outline)
            assertEquals(id, view.tag)
            assertEquals(radius, outline.radius, 0f)
            assertTrue(view.clipToOutline)
        }
        check("v1", 8f)
        c.updateProp("viewID", "v2")
        // Radius 8 arrives as an Int and 12.5 as a Double. The prop is expected to accept either
        // number type and give 8f and 12.5f.
        c.updateProp("cornerRadius", 12.5)
        check("v2", 12.5f)
    }
}
