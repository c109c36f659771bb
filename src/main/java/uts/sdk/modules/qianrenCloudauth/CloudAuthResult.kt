/*
 * Verification result holding the SDK's code, reason and sub-code, each marked non-null.
 */
package uts.sdk.modules.qianrenCloudauth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CloudAuthResult (
    @JsonNotNull
    var code: Number,
    @JsonNotNull
    var reason: String,
    @JsonNotNull
    var subCode: String,
): UTSObject() {
}
