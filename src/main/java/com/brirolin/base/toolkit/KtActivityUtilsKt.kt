/*
 * Activity helpers that test whether an Activity can still be used and that finish it after
 * setting a cancelled or OK result, with optional result data.
 */
@file:JvmName("KtActivityUtilsKt")

package com.brirolin.base.toolkit

import android.app.Activity
import android.content.Intent

fun Activity.valid(): Boolean {
    return !(this.isDestroyed || this.isFinishing )
}


fun Activity.finishCancel() {
    setResult(Activity.RESULT_CANCELED)
    finish()
}

fun Activity.finishOk() {
    setResult(Activity.RESULT_OK)
    finish()
}


fun Activity.finishOk(data: Intent) {
    setResult(Activity.RESULT_OK, data)
    finish()
}
