/*
 * Deletes .xlog files whose name carries a date more than EXPIRED_DAY days old, in each directory
 * passed to execute. Each name is split on "__" and the second part is parsed as a yyyyMMdd date.
 * The file's age against a single reading of the clock decides deletion, and every step is logged
 * through TGLog.
 */
package com.brirolin.module.log

import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.tg.appcommon.android.TGLog
import java.io.File

internal object XLogCleaner {

    private const val TAG = "XLogCleaner_"

    var EXPIRED_DAY = 2
    /**
     * Computed from EXPIRED_DAY on each read, so later assignments to EXPIRED_DAY move the
     * threshold; 2 days gives 172,800,000 ms.
     */
    private val expiredMillis get() = EXPIRED_DAY * 24 * 60 * 60 * 1000L

    private fun isXlogFile(file: File?): Boolean {
        return file?.name?.endsWith(".xlog") ?: false
    }

    private fun hasXlogSuffix(file: File?): Boolean {
        return file?.name?.endsWith(".xlog") ?: false
    }

    /**
     * 执行清理任务
     *
     * @param dirList 要清理的目录list
     */
    @JvmStatic
    fun execute(dirList: List<File>) {
        // Read once, so every file in every directory is aged against the same instant.
        val currentMillis = System.currentTimeMillis()
        TGLog.i(
            TAG,
            "[execute] currentMillis  = $currentMillis (${currentMillis.asTime()})"
        )
        TGLog.i(TAG, "[execute]     EXPIRED_DAY  = $EXPIRED_DAY")

        dirList.forEach {
            TGLog.i(TAG, "[execute] handle dir = ${it.name}")
            if (!it.exists()) {
                TGLog.i(TAG, "[execute]     not exist.")
                return@forEach
            }

            // Only names ending in .xlog pass. A null result from listFiles, as for an unreadable
            // path or a non-directory, is treated like an empty list.
            val files = it.listFiles { file -> isXlogFile(file) }
            if ((files?.size ?: 0) == 0) {
                TGLog.i(TAG, "[execute]     no log.")
                return@forEach
            }

            files?.forEach { f ->
                TGLog.i(TAG, "[execute]         handle file: ${f.name}")
                val splits = f.name.split("__")
                // Only names with exactly one "__" are dated; a name such as a__b__c splits into
                // three parts and is left untouched.
                if (splits.size == 2) {
                    // logMillis holds the file's age in milliseconds, not a timestamp. A parse
                    // result of zero or below leaves it at 0, so the file counts as fresh.
                    var logMillis = DateUtil.string2Millis(splits[1], "yyyyMMdd")
                        .let { timeMillis ->
                            var diff = 0L
                            if (timeMillis > 0) {
                                diff = currentMillis - timeMillis
                            }
                            diff
                        }

                    val expiredLocalDay = logMillis * 1.0 / (24 * 60 * 60 * 1000L)
                    // The comparison is strictly greater: with EXPIRED_DAY = 2, an age of 3 days
                    // (259,200,000 ms) exceeds 172,800,000 and is deleted, while exactly 2 days is
                    // kept.
                    if (logMillis > expiredMillis) {
                        TGLog.i(
                            TAG,
                            "[execute]             EXPIRED for $expiredLocalDay days"
                        )
                        // runCatching stops a thrown SecurityException from aborting the loop; the
                        // logged Result shows false when delete fails without throwing.
                        val deleteRet = runCatching {
                            f.delete()
                        }
                        TGLog.i(TAG, "[execute]                 deleteRet = $deleteRet")
                    } else {
                        TGLog.i(TAG, "[execute]             not expired, keep.")
                    }
                } else {
                    TGLog.i(
                        TAG, "[execute]             split not match"
                    )
                }
            }

            TGLog.i(TAG, "[execute]    sub of dir (after clean) -> ${it.name}")
            it.listFiles { file -> hasXlogSuffix(file) }.forEach { f ->
                TGLog.i(TAG, "[execute]     |_______ ${f.name}")
            }
        }
    }
}
