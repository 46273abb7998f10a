/*
 * Picks one of two values, treating a null Boolean as false.
 */
package cn.ixsarex.view

fun <T> Boolean?.matchValue(valueTrue: T, valueFalse: T): T = if (this == true) valueTrue else valueFalse
