package com.ixdevex.icam.core.common.util

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The list position helpers: a staggered grid answers with the first or last item across all its spans. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecyclerViewExtTest {

    @Test
    fun aStaggeredGridGivesItsFirstAndLastItemAcrossTheSpans() {
        val manager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        list.layoutManager = manager
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit

            override fun getItemCount() = 7
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 1000)

        // Seven rows over three columns: the columns start with 0, 1, 2 and end with 6, 4, 5.
        assertEquals(0, manager.findFirstCompletelyVisibleItemPosition())
        assertEquals(6, manager.findLastCompletelyVisibleItemPosition())
        assertEquals(6, manager.findLastVisibleItemPosition())
    }
}
