package com.ixdevex.icam.core.common.util

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Returns defaultPosition when nothing qualifies or the manager type is unhandled.
 */
fun RecyclerView.LayoutManager.findFirstCompletelyVisibleItemPosition(defaultPosition: Int = -1): Int {
    // Staggered grids report one position per span; this takes the smallest, e.g. [4, 2, 5] gives
    // 2. Spans with no such item are skipped; none at all falls back to the default.
    val position: Int = when (this) {
        is GridLayoutManager -> findFirstCompletelyVisibleItemPosition()
        is LinearLayoutManager -> findFirstCompletelyVisibleItemPosition()
        is StaggeredGridLayoutManager -> findFirstCompletelyVisibleItemPositions(null).filter { it != RecyclerView.NO_POSITION }.minOrNull() ?: RecyclerView.NO_POSITION
        else -> RecyclerView.NO_POSITION
    }

    return if (position == RecyclerView.NO_POSITION) defaultPosition else position
}

/**
 * Same fallback rules as findFirstCompletelyVisibleItemPosition; staggered grids take the smallest position across spans.
 */
fun RecyclerView.LayoutManager.findFirstVisibleItemPosition(defaultPosition: Int = -1): Int {
    val position: Int = when (this) {
        is GridLayoutManager -> findFirstVisibleItemPosition()
        is LinearLayoutManager -> findFirstVisibleItemPosition()
        is StaggeredGridLayoutManager -> findFirstVisibleItemPositions(null).filter { it != RecyclerView.NO_POSITION }.minOrNull() ?: RecyclerView.NO_POSITION
        else -> RecyclerView.NO_POSITION
    }

    return if (position == RecyclerView.NO_POSITION) defaultPosition else position
}

/**
 * Same fallback rules as findFirstCompletelyVisibleItemPosition; staggered grids take the largest position across spans.
 */
fun RecyclerView.LayoutManager.findLastCompletelyVisibleItemPosition(defaultPosition: Int = -1): Int {
    val position: Int = when (this) {
        is GridLayoutManager -> findLastCompletelyVisibleItemPosition()
        is LinearLayoutManager -> findLastCompletelyVisibleItemPosition()
        is StaggeredGridLayoutManager -> findLastCompletelyVisibleItemPositions(null).filter { it != RecyclerView.NO_POSITION }.maxOrNull() ?: RecyclerView.NO_POSITION
        else -> RecyclerView.NO_POSITION
    }

    return if (position == RecyclerView.NO_POSITION) defaultPosition else position
}

/**
 * Same fallback rules as findFirstCompletelyVisibleItemPosition; staggered grids take the largest position across spans.
 */
fun RecyclerView.LayoutManager.findLastVisibleItemPosition(defaultPosition: Int = -1): Int {
    val position: Int = when (this) {
        is GridLayoutManager -> findLastVisibleItemPosition()
        is LinearLayoutManager -> findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> findLastVisibleItemPositions(null).filter { it != RecyclerView.NO_POSITION }.maxOrNull() ?: RecyclerView.NO_POSITION
        else -> RecyclerView.NO_POSITION
    }

    return if (position == RecyclerView.NO_POSITION) defaultPosition else position
}
