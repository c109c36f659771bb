/*
 * Stand-in for the uni-app runtime's UTSObject, the base of UTS classes; JSON.stringify writes its
 * fields.
 */
package io.dcloud.uts

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

open class UTSObject
