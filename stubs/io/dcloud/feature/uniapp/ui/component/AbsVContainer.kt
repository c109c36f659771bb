/*
 * Stand-in for the uni-app runtime's AbsVContainer: the parent component of a component.
 */
package io.dcloud.feature.uniapp.ui.component

open class AbsVContainer<T>
