/*
 * Extension properties read the orientation currently held in the resources' configuration of an
 * Activity, Fragment or View, and extension functions ask an Activity to lock or release its
 * screen orientation. Reads compare against Configuration.ORIENTATION_* values, while requests
 * take ActivityInfo.SCREEN_ORIENTATION_* values, so the two sets of constants are not
 * interchangeable. Every Fragment request is forwarded to the host activity through
 * setOrientation.
 */
package com.ixdevex.icam.core.base.ktx

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Reports the orientation the configuration holds now, which can differ from a value just
 * requested through setOrientation until the resulting configuration change is applied.
 */
val Activity.orientation: Int
    get() = this.resources.configuration.orientation

val Activity.isLandscape: Boolean
    get() = Configuration.ORIENTATION_LANDSCAPE == this.resources.configuration.orientation

val Activity.isPortrait: Boolean
    get() = Configuration.ORIENTATION_PORTRAIT == this.resources.configuration.orientation

/**
 * True only when the configuration reports ORIENTATION_UNDEFINED; a call to
 * requestOrientationUnspecified does not make this true.
 */
val Activity.isUnspecified: Boolean
    get() = Configuration.ORIENTATION_UNDEFINED == this.resources.configuration.orientation


@SuppressLint("SourceLockedOrientationActivity")
fun Activity.requestOrientationPortrait() {
    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
}

fun Activity.requestOrientationLandscape() {
    setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
}

fun Activity.requestOrientationUnspecified() {
    setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
}

/**
 * Writes requestedOrientation, which expects an ActivityInfo.SCREEN_ORIENTATION_* value; the
 * platform may then apply a configuration change to the activity.
 */
fun Activity.setOrientation(orientation: Int) {
    requestedOrientation = orientation
}

/**
 * Fragment.resources goes through the fragment's context, so these reads need the fragment to be
 * attached.
 */
val Fragment.orientation: Int
    get() = this.resources.configuration.orientation

val Fragment.isLandscape: Boolean
    get() = Configuration.ORIENTATION_LANDSCAPE == this.resources.configuration.orientation

val Fragment.isPortrait: Boolean
    get() = Configuration.ORIENTATION_PORTRAIT == this.resources.configuration.orientation

val Fragment.isUnspecified: Boolean
    get() = Configuration.ORIENTATION_UNDEFINED == this.resources.configuration.orientation

@SuppressLint("SourceLockedOrientationActivity")
fun Fragment.requestOrientationPortrait() {
    // A null activity means the fragment is detached, and the request is silently dropped.
    activity?.requestOrientationPortrait()
}

fun Fragment.requestOrientationLandscape() {
    activity?.requestOrientationLandscape()
}

fun Fragment.requestOrientationUnspecified() {
    activity?.requestOrientationUnspecified()
}

fun Fragment.setOrientation(orientation: Int) {
    activity?.setOrientation(orientation)
}

val View.isLandscape: Boolean
    get() = Configuration.ORIENTATION_LANDSCAPE == this.resources.configuration.orientation

val View.isPortrait: Boolean
    get() = Configuration.ORIENTATION_PORTRAIT == this.resources.configuration.orientation

val View.isUnspecified: Boolean
    get() = Configuration.ORIENTATION_UNDEFINED == this.resources.configuration.orientation
