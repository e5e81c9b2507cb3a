/*
 * Sorts scan results by the supplied comparator first, and only when it reports a tie falls back
 * to descending signal level, so equally ranked networks list strongest first.
 */
package com.tg.app.activity.wifi

import android.net.wifi.ScanResult

import java.util.Comparator

/**
 * 先用传入的 priorityCmp 比较；结果相同时按 level 降序。
 */
class LevelTieBreakComparator(
    private val priorityCmp: Comparator<ScanResult>,
) : Comparator<ScanResult> {
    override fun compare(o1: ScanResult, o2: ScanResult): Int {
        val c = priorityCmp.compare(o1, o2)
        if (c != 0) return c
        // 同级时按信号强度降序
        return compareValues(o2.level, o1.level)
    }
}
