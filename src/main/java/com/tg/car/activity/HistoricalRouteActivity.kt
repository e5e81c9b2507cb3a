/*
 * Shows a paged list of drive records for the device whose uuid arrives in the launch intent.
 * onCreate reads the uuid, sets up the RecyclerView with an end-of-list scroll listener, and
 * requests the first page. After that, each onLoadMore from the listener requests the next page.
 * Every result goes into the shared routes list that the adapter is built over, and mPage advances
 * only when a page returns records. The no-records view is shown or hidden depending on whether
 * routes holds anything.
 */
package com.tg.car.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.BaseActivity
import com.zaldefen.view.RecyclerViewSpaceItemDecoration
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.onClicked
import com.tg.car.adapter.MapDriveRecordAdapter
import com.tg.car.databinding.ActivityHistoricalRouteBinding
import com.tg.car.listener.EndlessRecyclerOnScrollListener
import com.tg.data.http.entity.AllDriveRecord
import com.tg.data.http.entity.DriveRecord
import com.tg.mapex.helper.MapHelper

open class HistoricalRouteActivity : BaseActivity() {
    private val binding by lazy {
        ActivityHistoricalRouteBinding.inflate(layoutInflater)
    }

    override fun initView() {

    }

    /**
     * Stays empty if the launch intent lacks the extra, and the request is then sent with the
     * empty value.
     */
    private var uuid: String = ""

    companion object {
        private const val ARGS_UUID = "args_uuid"

        @JvmStatic
        fun start(activity: Activity, uuid: String) {
            activity.run {
                startActivity(Intent(this, HistoricalRouteActivity::class.java).apply {
                    putExtra(ARGS_UUID, uuid)
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Keeps the current value when the extra is absent.
        uuid = intent.getStringExtra(ARGS_UUID) ?: uuid

        supportActionBar?.hide()

        StatusBarUtil.setStatusBarTransparent(this)

        // Attaches the adapter and load-more listener before the first request is made.
        setupRv()

        binding.back.onClicked {
            finish()
        }

        // The first load passes false, so a successful result replaces routes instead of appending
        // to it.
        getRecordList(false)
    }

    private fun setupRv() {
        with(binding.recordList) {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                RecyclerViewSpaceItemDecoration(
                    DimenUtil.dp2px(
                        context,
                        10f
                    )
                )
            )
            // Reading routeAdapter here creates it lazily over the shared routes list.
            adapter = routeAdapter

            addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore() {
                    // Each load-more request asks for whatever page mPage currently holds.
                    getRecordList(true)
                }
            })
        }

    }


    internal fun showNoDriveRecode(visible: Boolean) {
        binding.noDriveRecode.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Next page to request; it starts at 1 and advances only on a non-empty success, so a failed
     * or empty page is asked for again on the next load-more.
     */
    internal var mPage = 1
    internal val routes = mutableListOf<DriveRecord>()
    internal val routeAdapter by lazy {
        MapDriveRecordAdapter(routes, this)
    }

    /**
     * Requests page mPage with size 10; e.g. the first call asks for page 1, and if 10 records
     * come back, mPage becomes 2 and the next load-more asks for page 2.
     */
    private fun getRecordList(isLoadMore: Boolean) {
        MapHelper.getDriveRecordList(
            isLoadMore, uuid, mPage, 10,
            object : MapHelper.MapListener<AllDriveRecord>() {
                override fun onError(errorCode: Int, errorInfo: String) {
                    super.onError(errorCode, errorInfo)
                   // A failed request shows the no-records view only when no records are listed.
                   if (routes.isEmpty()) showNoDriveRecode(true)
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(result: AllDriveRecord?) {
                    val items = result?.items
                    // A null result or empty items changes nothing: routes, mPage and the
                    // no-records view all stay as they were.
                    if (!items.isNullOrEmpty()) {
                        if (!isLoadMore) {
                            // A refresh drops the old records so the page replaces them.
                            routes.clear()
                        }
                        mPage++
                        routes.addAll(items)
                        if (routes.isNotEmpty()) {
                            showNoDriveRecode(false)
                            // A full notify is used because the list may have been cleared and
                            // refilled in one step.
                            routeAdapter.notifyDataSetChanged()
                        } else {
                            showNoDriveRecode(true)
                        }
                    }
                }
            }
        )
    }
}
