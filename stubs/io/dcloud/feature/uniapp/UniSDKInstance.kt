/*
 * Stand-in for the uni-app runtime's UniSDKInstance: the page instance that components belong to.
 */
package io.dcloud.feature.uniapp

import android.content.Context

open class UniSDKInstance(val context: Context)
