/*
 * Keeps a paged device list for the current account and exposes it both as LiveData state for the
 * UI and as Rx observables for the chat device list provider interface. Every page load goes
 * through request(), which records one pending Request, runs the query on the io scheduler and
 * delivers the result on resultScheduler. A response is applied only while its Request is still
 * pending and its generation and account scope still match. cancelPending bumps the generation and
 * fails the pending result, so refreshes, removals, account switches and clearing all invalidate
 * work that is still in flight. startRuntime creates the startup sync helper, which is then fed
 * service snapshots, preconnection syncs and refresh triggers after successful loads.
 */
package com.tg.app.device_list

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.flutter.engine.FeatureFlutterEngineManager
import com.brirolin.flutter.navigation.ChatDeviceListProvider
import com.brirolin.flutter.navigation.ChatDeviceListSnapshot
import com.tg.app.helper.TGGlobalConfigHelper
import com.tg.appcommon.android.TGApplicationBase
import com.tg.data.bean.DeviceItem
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.AsyncSubject
import java.util.concurrent.CancellationException

/**
 * Each dependency is a constructor parameter so the paged query, the account scope lookup and the
 * delivery scheduler can be swapped out; by default results arrive on the Android main thread.
 */
class DeviceListViewModel @JvmOverloads constructor(
    private val query: (Int, Int) -> Observable<RxResponse<DevicePaginationResp>> =
        { page, pageSize -> DeviceQuery.queryMultipleFull(page, pageSize, null) },
    private val accountScope: () -> String = {
        FeatureFlutterEngineManager.currentChatAccountScope(
            TGApplicationBase.getApplicationContext()
        )
    },
    private val resultScheduler: Scheduler = AndroidSchedulers.mainThread()
) : ViewModel(), ChatDeviceListProvider {

    // Describes one in-flight page query; generation is copied from the view model when the
    // Request is created and is compared again when its response arrives.
    class Request(
        val page: Int,
        val generation: Long,
        val preserveLoadedDevices: Boolean
    ) {
        /**
         * An AsyncSubject emits only its last value, and only on completion, but it replays that
         * value to late subscribers, so several callers can share one request.
         */
        val result: AsyncSubject<ChatDeviceListSnapshot> = AsyncSubject.create()
        var subscription: Disposable? = null
    }

    private val mutableState = MutableLiveData(
        DeviceListState(ChatDeviceListSnapshot(accountScope.invoke()))
    )
    val state: LiveData<DeviceListState> = mutableState

    // The non-null assertion holds because the LiveData is created with an initial value and every
    // assignment in this class sets a non-null state.
    val current: DeviceListState
        get() = mutableState.value!!

    // At most one request is tracked; request() overwrites this, and the callbacks of an
    // overwritten request then fail isCurrent.
    private var pending: Request? = null
    private var generation = 0L
    // Set when refreshLoadedDevicePages is called while a later page is loading, so the refresh
    // runs once that request succeeds or fails.
    private var refreshLoadedPagesPending = false
    var startupSync: DeviceListStartupSync? = null
        private set

    fun startRuntime(context: Context) {
        // Repeated calls do nothing once the sync helper exists.
        if (startupSync != null) return
        // Fire-and-forget fetch of the global config; the result is not awaited here.
        TGGlobalConfigHelper.getInstance().getGlobalConfigFromServer(null)
        startupSync = DeviceListStartupSync(
            context = context,
            accountScope = accountScope,
            loadedDevices = { current.snapshot.devices },
            onDeviceUpdated = { sp ->
                val existing = current.snapshot.devices.firstOrNull {
                    it.uuid.equals(sp.uuid, ignoreCase = true)
                }
                if (existing != null) {
                    // The Gson round trip builds a new DeviceItem, so the row already held in the
                    // snapshot is not mutated in place; updateDevice then swaps it in and bumps
                    // the revision.
                    val updated: DeviceItem =
                        Gson().fromJson(Gson().toJson(existing), DeviceItem::class.java)
                    updated.password = sp.password
                    updated.tg_relay = sp.tg_relay
                    updated.tgwebrtc2 = sp.tgwebrtc2
                    updated.gps_model = sp.gps_model
                    updated.spName = sp.spName
                    updateDevice(updated)
                }
            }
        )
        // If a page was loaded before the runtime started, the refresh is triggered here;
        // otherwise it happens after the first page-1 load.
        if (current.snapshot.initialized) {
            startupSync?.refresh(current.snapshot.total)
        }
    }

    fun ensureLoaded(): Observable<ChatDeviceListSnapshot> = getDeviceList(forceRefresh = false)

    fun enterDeviceTab(): Boolean {
        checkAccount()
        if (current.hasEnteredDeviceTab) return false
        mutableState.value = current.copy(hasEnteredDeviceTab = true)
        return true
    }

    fun enableAdvertising(): Boolean {
        checkAccount()
        if (current.snapshot.advertisingEnabled) return false
        mutableState.value = current.copy(
            snapshot = current.snapshot.copy(
                advertisingEnabled = true,
                revision = ChatDeviceListSnapshot.nextRevision()
            )
        )
        return true
    }

    override fun getDeviceList(forceRefresh: Boolean): Observable<ChatDeviceListSnapshot> {
        checkAccount()
        val existing = current.snapshot
        if (!forceRefresh && existing.initialized) return Observable.just(existing)

        // Only a pending first-page request can be shared with this caller.
        val active = pending
        // A non-forced caller joins any pending page-1 request. A forced refresh does not join one
        // started by refreshLoadedDevicePages; it cancels it and issues a plain first-page load
        // instead.
        if (active != null && active.page == 1 && !(forceRefresh && active.preserveLoadedDevices)) {
            return active.result.hide()
        }
        if (forceRefresh) cancelPending("Device list refreshed")
        return request(page = 1)
    }

    override fun getNextDeviceListPage(): Observable<ChatDeviceListSnapshot> {
        checkAccount()
        // Any pending request is shared, even a page-1 refresh, so concurrent calls never start
        // two loads.
        pending?.let { return it.result.hide() }
        val existing = current.snapshot
        if (!existing.initialized) return request(page = 1)
        if (!existing.hasMore) return Observable.just(existing)
        // For example, with pageIndex 2 the next request asks for page 3.
        return request(page = existing.pageIndex + 1)
    }

    override fun removeDevice(uuid: String) {
        if (uuid.isBlank()) return
        checkAccount()
        val snapshot = current.snapshot
        val nextDevices = snapshot.devices.filterNot { it.uuid.equals(uuid, ignoreCase = true) }
        // Cancelling first keeps an in-flight page from putting the removed device back into the
        // list.
        cancelPending("Device removed")
        // Total is decremented even when the uuid was not among the loaded rows, with a floor of
        // 0. The uuid stays in removedDeviceUuids until a later load returns it again.
        mutableState.value = current.copy(
            snapshot = snapshot.copy(
                devices = nextDevices,
                total = (snapshot.total - 1).coerceAtLeast(0),
                revision = ChatDeviceListSnapshot.nextRevision(),
                removedDeviceUuids = (snapshot.removedDeviceUuids + uuid).distinct()
            ),
            loading = false,
            refreshing = false,
            loadingMore = false
        )
        // Reloads the first page to resync with the server; both results and errors are ignored
        // here.
        getDeviceList(forceRefresh = true).subscribe({}, {})
    }

    /**
     * Updates only already loaded rows; does not re-query the list.
     */
    override fun updateDevice(device: DeviceItem) {
        checkAccount()
        val snapshot = current.snapshot
        // Unknown devices are ignored, so this never adds rows.
        if (snapshot.devices.none { it.uuid.equals(device.uuid, ignoreCase = true) }) return
        mutableState.value = current.copy(
            snapshot = snapshot.copy(
                devices = snapshot.devices.map { item ->
                    if (item.uuid.equals(device.uuid, ignoreCase = true)) device else item
                },
                revision = ChatDeviceListSnapshot.nextRevision()
            )
        )
    }

    override fun onCleared() {
        cancelPending("Device list destroyed")
        startupSync?.close()
    }

    /** Reloads all already loaded pages with a single first-page request. */
    fun refreshLoadedDevicePages() {
        checkAccount()
        val active = pending
        if (active != null) {
            // A pending page-1 request already reloads the list, so the call is dropped; a
            // later-page request instead defers it.
            if (active.page > 1) refreshLoadedPagesPending = true
            return
        }
        val loaded = current.snapshot.devices.size
        // Rounds up to whole pages: 23 loaded rows give (23 + 9) / 10 = 3, so the size is 30; 0
        // rows give 0, which is raised to 1 page of 10.
        val pageSize = ((loaded + PAGE_SIZE - 1) / PAGE_SIZE).coerceAtLeast(1) * PAGE_SIZE
        request(page = 1, pageSize = pageSize, preserveLoadedDevices = loaded > 0)
            .subscribe({}, {})
    }

    private fun request(
        page: Int,
        pageSize: Int = PAGE_SIZE,
        preserveLoadedDevices: Boolean = false
    ): Observable<ChatDeviceListSnapshot> {
        val request = Request(
            page = page,
            generation = generation,
            preserveLoadedDevices = preserveLoadedDevices
        )
        pending = request
        val previous = current
        // loading means no snapshot has been initialized yet, refreshing means page 1 is being
        // reloaded over existing data, and loadingMore means a later page is loading.
        mutableState.value = previous.copy(
            loading = !previous.snapshot.initialized,
            refreshing = page == 1 && previous.snapshot.initialized,
            loadingMore = page > 1,
            error = null
        )

        // defer runs the query only on subscription, on the io thread. take(1) keeps only the
        // first response, and an empty stream becomes an error so the subject always terminates.
        request.subscription = Observable.defer { query(page, pageSize) }
            .subscribeOn(Schedulers.io())
            .observeOn(resultScheduler)
            .take(1)
            .switchIfEmpty(Observable.error(IllegalStateException("Empty device response")))
            .subscribe(
                { response ->
                    if (!isCurrent(request)) {
                        // The request is stale but still pending, which means the generation or
                        // account no longer matches, so checkAccount resets the state.
                        if (pending == request) checkAccount()
                        return@subscribe
                    }
                    val content = response.content
                    if (!response.isSuccess || content == null) {
                        fail(request, IllegalStateException(response.errorMsg ?: "Device query failed"))
                        return@subscribe
                    }
                    startupSync?.observeServiceSnapshots(content.devices ?: emptyList())
                    val live = current.snapshot
                    // A plain first-page load replaces the list; later pages and preserving
                    // refreshes merge onto the rows currently shown.
                    val base = if (page == 1 && !preserveLoadedDevices) {
                        emptyList()
                    } else {
                        live.devices
                    }
                    val loaded = merge(base, content.devices ?: emptyList())
                    val total = (content.total ?: loaded.size).coerceAtLeast(0)
                    // When preserving, pageIndex is rounded up from the row count, e.g. 23 rows
                    // give page 3, and it never drops below the live value. An empty page stops
                    // paging unless the load was a preserving refresh.
                    val nextSnapshot = live.copy(
                        devices = loaded,
                        total = total,
                        pageIndex = if (preserveLoadedDevices) {
                            maxOf(live.pageIndex, (loaded.size + PAGE_SIZE - 1) / PAGE_SIZE)
                        } else {
                            page
                        },
                        initialized = true,
                        hasMore = (preserveLoadedDevices || !content.devices.isNullOrEmpty()) &&
                                loaded.size < total,
                        revision = ChatDeviceListSnapshot.nextRevision(),
                        removedDeviceUuids = live.removedDeviceUuids.filterNot { removed ->
                            loaded.any { it.uuid.equals(removed, ignoreCase = true) }
                        }
                    )
                    // Clearing pending before publishing lets observers of the new state start
                    // another request straight away.
                    pending = null
                    // listRevision grows only on successful loads, and preserveLoadedDevices tells
                    // observers which kind of load produced the list.
                    mutableState.value = current.copy(
                        snapshot = nextSnapshot,
                        loading = false,
                        refreshing = false,
                        loadingMore = false,
                        error = null,
                        listRevision = current.listRevision + 1L,
                        preserveLoadedDevices = preserveLoadedDevices
                    )
                    // The favorite list is used only after a fresh first page, not after appends
                    // or preserving refreshes.
                    startupSync?.syncPreconnections(
                        useFavoriteList = page == 1 && !preserveLoadedDevices
                    )
                    if (page == 1) startupSync?.refresh(total)
                    // onComplete is what makes the AsyncSubject deliver the snapshot.
                    request.result.onNext(nextSnapshot)
                    request.result.onComplete()
                    // Runs a refresh deferred while this page was loading.
                    refreshLoadedPagesIfPending()
                },
                { error ->
                    if (isCurrent(request)) {
                        fail(request, error)
                    } else if (pending == request) {
                        checkAccount()
                    }
                }
            )
        // hide stops callers from pushing values into the shared subject.
        return request.result.hide()
    }

    private fun checkAccount() {
        val currentScope = accountScope.invoke()
        // Compares the live account scope with the one the snapshot was built for; on mismatch all
        // state for the old account is dropped.
        if (currentScope == current.snapshot.accountScope) {
            return
        }
        cancelPending("Account changed")
        startupSync?.reset()
        mutableState.value = DeviceListState(ChatDeviceListSnapshot(currentScope))
    }

    private fun cancelPending(reason: String) {
        // Raising the generation makes isCurrent reject every response from requests created
        // before this call.
        generation += 1
        refreshLoadedPagesPending = false
        val active = pending
        pending = null
        // Dispose the old transport and fail its subscribers with a cancellation.
        active?.subscription?.dispose()
        active?.result?.onError(CancellationException(reason))
    }

    private fun isCurrent(request: Request): Boolean {
        // A response counts only if it belongs to the tracked request, no cancel happened since it
        // was created, and the account did not change.
        return pending === request &&
            request.generation == generation &&
            current.snapshot.accountScope == accountScope.invoke()
    }

    private fun fail(request: Request, error: Throwable) {
        // Only the loading flags and error change, so the last good snapshot stays visible.
        pending = null
        mutableState.value = current.copy(
            loading = false,
            refreshing = false,
            loadingMore = false,
            error = error
        )
        request.result.onError(error)
        // A deferred refresh still runs after a failed later-page load.
        refreshLoadedPagesIfPending()
    }

    private fun refreshLoadedPagesIfPending() {
        if (!refreshLoadedPagesPending) return
        refreshLoadedPagesPending = false
        refreshLoadedDevicePages()
    }

    // Rows are keyed by their trimmed, lowercased uuid, or by id when the uuid is blank. A later
    // duplicate replaces the earlier value but keeps its position, so a refreshed row stays where
    // it was.
    private fun merge(
        left: List<DeviceItem>,
        right: List<DeviceItem>
    ): List<DeviceItem> = linkedMapOf<String, DeviceItem>().apply {
        (left + right).forEach { item ->
            val key = item.uuid.orEmpty().trim().lowercase().let {
                if (it.isNotEmpty()) "uuid:$it" else "id:${item.id}"
            }
            put(key, item)
        }
    }.values.toList()

    companion object {
        // Rows per page; it is also used to turn row counts into page numbers when rounding.
        const val PAGE_SIZE = 10
    }
}
