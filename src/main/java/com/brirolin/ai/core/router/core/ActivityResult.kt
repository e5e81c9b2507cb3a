package com.brirolin.ai.core.router.core

import android.content.Intent

/**
 * What a launched destination handed back.
 */
data class ActivityResult(val resultCode: Int, val data: Intent?)
