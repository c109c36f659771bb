/*
 * Stand-in for the uni-app runtime's AbsComponentData: what the page gives a component it creates.
 */
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>
