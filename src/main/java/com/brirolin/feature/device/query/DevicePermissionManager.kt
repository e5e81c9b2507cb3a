/*
 * Keeps a process-wide, uuid-keyed memory cache of share-permission results for shared devices and
 * answers permission checks from it. Single-device requests flow ensure/refresh → query, which
 * first checks for a session mock config, then reuses an in-flight request or calls
 * DevicePermissionQuery with a timeout and writes successful results to the cache. List requests
 * in refresh(list) send one batch call, use a generation counter to drop results that a newer call
 * or clearMemoryCache has overtaken, and prune cache and mock entries for uuids no longer listed.
 * The can* checks read getEffectivePermission through getRestrictionData; missing, unresolved or
 * legacy data always counts as allowed. All of this shares one set of state (cache, mockConfigs,
 * mockEnabled, inflight and the generation counter), and clearMemoryCache resets all of it
 * together.
 */
package com.brirolin.feature.device.query

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.response.RxResponse
import com.tg.appcommon.android.TGApplicationBase
import com.tg.data.bean.DeviceItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * 设备权限统一查询与缓存入口
 *
 * 作用：
 * 1. 提供子设备权限查询（单次/批量）；
 * 2. 提供权限查询结果的内存缓存读取；
 * 3. 统一输出 Observable + RxResponse 给 UI / Feature 侧。
 *
 * 不在这里做什么：
 * - 不直接负责“弹Toast / 跳转页面”；
 * - 不做页面级 UI 逻辑，只给“布尔权限 + 数据”。
 */
object DevicePermissionManager {

    const val TAG = "DevicePermission"

    /**
     * Applies to both the single and the batch request; when it expires, the TimeoutException
     * reaches onErrorReturn, and the caller gets full-access data instead of an error.
     */
    private const val REQUEST_TIMEOUT_SECONDS = 3L
    const val TARGET_TYPE_BIND = 1              // 主设备
    const val TARGET_TYPE_PRE_BIND = 2          // 传感设备
    /**
     * When no positive bind id can be found, requests and built data use type 1 with id 1.
     */
    private const val FALLBACK_TARGET_TYPE = TARGET_TYPE_BIND
    private const val FALLBACK_TARGET_ID = 1L

    /**
     * These preference keys are never written here, only removed, so mock state lives purely in
     * memory.
     */
    private const val LEGACY_SP_MOCK_PREFIX = "device_permission_mock_"
    private const val LEGACY_SP_MOCK_ENABLED = "device_permission_mock_enabled"
    private const val EXTRA_DEVICE_ITEM = "ext_device_info"

    /**
     * 缓存单个设备权限结果
     *
     * @param data 权限数据（targetType/targetId/uuid/permissions，失败时会是一份“全开放兜底数据”）。
     * @param updatedAtMs 缓存写入时间（`SystemClock.elapsedRealtime()`）。
     * @param fromMock 当前缓存是否来自设备级 mock。
     */
    data class CacheEntry(
        val data: DeviceSharePermissionData,
        val updatedAtMs: Long,
        val fromMock: Boolean
    )

    // uuid -> CacheEntry，作为当前 App 生命周期内的真正缓存源
    private val cache = ConcurrentHashMap<String, CacheEntry>()
    // uuid -> Mock 配置（设备级）
    private val mockConfigs = ConcurrentHashMap<String, DeviceSharePermissionMockConfig>()
    // 是否启用“读取缓存时使用 Mock 数据”，仅控制缓存读取，不控制写入。
    @Volatile
    private var mockEnabled = false
    // uuid -> Observable（按 uuid 复用并发请求，减少重复网络调用）
    private val inflight = ConcurrentHashMap<String, Observable<RxResponse<DeviceSharePermissionData>>>()
    // 每次批量请求或清除内存缓存时递增，用于丢弃过期的批量权限结果。
    private val deviceListRequestGeneration = AtomicLong(0)

    /**
     * 是否需要走权限接口（只对子设备生效）
     *
     * 主设备没有子设备权限概念，没必要发权限接口。
     */
    @JvmStatic
    fun shouldRequest(item: DeviceItem?): Boolean {
        // Null and non-shared devices give false; refresh, ensure and prefetch use this to answer
        // without any network call.
        return item != null && item.isShare
    }

    /**
     * 权限预览 Debug 入口 Intent。
     */
    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun buildDebugIntent(context: Context, deviceItem: DeviceItem): Intent {
        // The debug activity is looked up by name at runtime, so a build that lacks it throws
        // ClassNotFoundException, which @Throws exposes to Java callers.
        val debugActivityClass = Class.forName("com.tg.app.activity.device.permission.DevicePermissionDebugActivity")
        val intent = Intent(context, debugActivityClass)
        intent.putExtra(EXTRA_DEVICE_ITEM, deviceItem)
        return intent
    }

    /**
     * 后台预取设备权限
     *
     * 对每个子设备强制刷新一次；内部不关心结果，只是写缓存。
     */
    @JvmStatic
    fun prefetch(context: Context?, deviceList: List<DeviceItem>?) {
        if (deviceList == null) return
        // Each shared device gets its own forced request, so inflight reuse is skipped. The empty
        // handlers discard the result and keep an error from going unhandled. The subscription is
        // not kept, so it cannot be disposed.
        deviceList
            .filter { shouldRequest(it) }
            .forEach { refresh(context, it).subscribe({}, {}) }
    }

    /**
     * 强制实时刷新单个设备权限（仅子设备）
     *
     * 规则：
     * - 主设备：直接返回“全开放兜底权限”；
     * - 子设备：忽略缓存，强制请求接口并回写缓存；
     * - 缺少目标信息 / 请求失败：返回“全开放兜底权限”，保证页面可继续使用。
     */
    @JvmStatic
    fun refresh(context: Context?, item: DeviceItem?): Observable<RxResponse<DeviceSharePermissionData>> {
        // Null and own devices get full access at once, with no cache read or write.
        if (!shouldRequest(item)) {
            return Observable.just(success(fullAccess(item)))
        }
        // shouldRequest has already rejected null; this check lets the compiler treat item as
        // non-null below.
        if (item == null) {
            return Observable.just(failed("device is null"))
        }
        Log.d(TAG, "[refresh-network] uuid=${item.uuid}, bypass memory cache")
        // 强制刷新永远直接走网络，避免被内存缓存短路。
        return query(context, item, true)
    }

    /**
     * 查询设备权限（会优先读内存缓存）
     *
     * 优先级：
     * 1. 主设备：直接返回全开放兜底权限。
     * 2. forceRefresh=true：直接走网络请求。
     * 3. 若内存无缓存，则直接走网络请求。
     * 4. 若内存有缓存，优先直接返回缓存（不走网络）。
     */
    @JvmStatic
    fun ensure(context: Context?, item: DeviceItem?, forceRefresh: Boolean): Observable<RxResponse<DeviceSharePermissionData>> {
        if (!shouldRequest(item)) {
            return Observable.just(success(fullAccess(item)))
        }
        if (item == null) {
            return Observable.just(failed("device is null"))
        }
        // getCached hides entries written by mock while the mock switch is off, so such an entry
        // counts as a miss here and leads to a query.
        val cached = getCached(item)
        if (!forceRefresh && cached != null) {
            Log.d(TAG, "[cache-hit] ensure uuid=${item.uuid}, ageMs=${cacheAgeMs(item)}, isLegacy=${cached.isLegacy}")
            return Observable.just(success(cached))
        }
        if (forceRefresh) {
            Log.d(TAG, "[force-refresh] ensure uuid=${item.uuid}, ignore cache and request now")
        }
        // On a cache miss forceRefresh is false, so query may still hand back an already running
        // request for the same uuid. When it is true, query starts a new request.
        return query(context, item, forceRefresh)
    }

    /**
     * 批量刷新子设备权限（设备列表入口）
     *
     * 输出：
     * - `map(uuid -> DeviceSharePermissionData)`
     * - 缺少结果的设备会自动补全为全开放权限，保证 API 结果完整可用。
     *
     * 特殊策略：
     * - 每次设备列表请求都强制走批量权限接口（不复用“单设备查询”的 inflight）。
     * - 若出现“设备已不在当前列表清单”，会主动清除其内存缓存与设备级 Mock。
     * - 列表为空时调用 [clearMemoryCache] 清理。
     */
    @JvmStatic
    fun refresh(context: Context?, deviceList: List<DeviceItem>?): Observable<RxResponse<Map<String, DeviceSharePermissionData>>> {
        // Example: [A, B, A, C with blank uuid] becomes [A, B]; distinctBy keeps the first item
        // for each uuid.
        val list = deviceList.orEmpty()
            .filter { item -> !item.uuid.isNullOrBlank() }
            .distinctBy { it.uuid }
        if (list.isEmpty()) {
            // clearMemoryCache also bumps the generation, so any earlier list request still
            // running is treated as stale when it returns.
            clearMemoryCache("device-list-empty")
            return Observable.just(mapSuccess(emptyMap()))
        }
        // Example: call 5 is still waiting when call 6 starts; call 5's map then sees 5 != 6 and
        // returns an empty map, so only call 6 writes the cache.
        val requestGeneration = deviceListRequestGeneration.incrementAndGet()
        val currentUuidSet = list.map { it.uuid }.toSet()
        // 若设备已不在当前列表中，主动清除内存缓存/设备级 Mock。
        cache.keys.filterNot { it in currentUuidSet }.forEach { cache.remove(it) }
        mockConfigs.keys.filterNot { it in currentUuidSet }.forEach { mockConfigs.remove(it) }
        // Every listed device is sent, even one without a resolvable target, by pairing it with
        // the fixed (1, 1) target.
        val payloads = list.map { item ->
            Pair(
                item,
                resolveTarget(item) ?: DevicePermissionTarget(FALLBACK_TARGET_TYPE, FALLBACK_TARGET_ID)
            )
        }
        val requestUuids = list.joinToString(",") { item -> item.uuid }
        Log.d(TAG, "[list-request] uuids=$requestUuids, count=${list.size}")
        return DevicePermissionQuery.queryPermission(payloads)
            .timeout(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .map { response ->
                if (requestGeneration != deviceListRequestGeneration.get()) {
                    Log.d(
                        TAG,
                        "[list-result-stale] generation=$requestGeneration, latest=${deviceListRequestGeneration.get()}, " +
                            "ignore response uuids=$requestUuids"
                    )
                    // A stale call answers with an empty map instead of the response, so it cannot
                    // overwrite cache entries that the newer call will fill.
                    return@map mapSuccess(emptyMap())
                }
                // A null content starts from an empty map, so every device below falls back to
                // full access. Any uuids the server returned beyond the request remain in the
                // output.
                val resultMap = (response.content ?: emptyMap()).toMutableMap()
                // mock 优先：设备级 mock 开启时，强制用本地权限结果覆盖接口返回。
                payloads.forEach { (item, target) ->
                    val mockConfig = readMockConfig(context, item)
                    val mockedPermissionData = mockConfig?.let {
                        buildPermissionData(item, it.permissions, target, it.isLegacy)
                    }
                    // Precedence is mock, then the server entry, then full access with the
                    // resolved target; for example, with the switch off and no server entry for B,
                    // B gets full access with B's target.
                    val finalData = mockedPermissionData ?: resultMap[item.uuid] ?: fullAccess(
                        item,
                        targetType = target.targetType,
                        targetId = target.targetId
                    )
                    // Every requested uuid is therefore present in the result map.
                    resultMap[item.uuid] = finalData
                    // 主设备不写入权限内存缓存。
                    if (item.isShare && (response.isSuccess || mockConfig != null)) {
                        // A failed response without mock leaves any earlier cache entry for that
                        // uuid untouched. The fromMock flag records whether the entry came from
                        // mock, so getCached can hide it later.
                        cache[item.uuid] = CacheEntry(finalData, SystemClock.elapsedRealtime(), mockConfig != null)
                        Log.d(
                            TAG,
                            "[memory-cache-update] source=device-list, uuid=${item.uuid}, isLegacy=${finalData.isLegacy}, " +
                                "permissions=${JSON.toJSONString(finalData.permissions)}"
                        )
                    }
                }
                mapSuccess(resultMap)
            }
            .onErrorReturn { throwable ->
                Log.d(
                    TAG,
                    "[list-error] uuids=$requestUuids, keep existing memory cache, error=${throwable.message}"
                )
                // Also reached on timeout. Each device gets full access in the answer, but nothing
                // is written to or removed from the cache on this path.
                payloads
                    .associate { (item, target) ->
                        item.uuid to fullAccess(
                            item,
                            targetType = target.targetType,
                            targetId = target.targetId
                        )
                    }
                    .let { mapSuccess(it) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 清除当前内存中的设备权限缓存
     *
     * - 清除 App 内存缓存、进行中的请求
     * - 同时清除设备级 Mock 配置并关闭 Mock 开关
     */
    @JvmStatic
    fun clearMemoryCache(reason: String) {
        // The bump comes first, so list requests started before the clear are discarded as stale
        // when they complete.
        deviceListRequestGeneration.incrementAndGet()
        cache.clear()
        mockConfigs.clear()
        mockEnabled = false
        // After this, the next query starts a new request instead of reusing one; requests already
        // running are not disposed and keep emitting to their subscribers.
        inflight.clear()
        Log.d(TAG, "[memory-cache-clear] reason=$reason")
    }

    /**
     * 对外暴露“仅从内存取缓存”的方法
     */
    @JvmStatic
    fun getCached(uuid: String?): DeviceSharePermissionData? {
        // A null uuid means no lookup at all.
        if (uuid == null) return null
        val entry = cache[uuid] ?: return null
        // Mock-written entries stay in the map but are invisible while the switch is off; turning
        // it back on makes them visible again.
        if (entry.fromMock && !isMockEnabled(TGApplicationBase.getApplicationContext())) return null
        return entry.data
    }

    /**
     * Delegates by uuid; a null item behaves like a null uuid.
     */
    @JvmStatic
    fun getCached(item: DeviceItem?): DeviceSharePermissionData? = getCached(item?.uuid)

    /**
     * 是否已经为设备解析过权限（缓存已命中）。
     */
    @JvmStatic
    fun hasResolved(item: DeviceItem?): Boolean = getCached(item) != null

    /**
     * 获取设备最终生效权限（Mock 优先、缓存兜底）。
     *
     * 规则：
     * - 主设备固定返回“全开放兜底权限”；
     * - 子设备在 mock 开启时优先返回设备级 mock；
     * - 其次返回已解析缓存；
     * - 若当前处于 mock 关闭状态，不读取会话内 mock 缓存，直接进入“待获取”分支。
     */
    @JvmStatic
    fun getEffectivePermission(item: DeviceItem?): DeviceSharePermissionData? {
        // A null item has no effective permission, so logState prints null for it.
        if (item == null) return null
        // Own devices always get full access, whatever the cache holds.
        if (!item.isShare) return fullAccess(item)
        val context = TGApplicationBase.getApplicationContext()
        // With the switch on, the stored mock config is rebuilt into data on every call and wins
        // over the cache, even over an entry a later network response wrote.
        readMockConfig(context, item)?.let { mockConfig ->
            val target = resolveTarget(item)
            return buildPermissionData(item, mockConfig.permissions, target, mockConfig.isLegacy)
        }
        // The visibility rule is the same as in getCached: a mock-written entry counts as absent
        // while the switch is off.
        val cachedEntry = cache[item.uuid]
        return when {
            cachedEntry == null -> null
            cachedEntry.fromMock && !isMockEnabled(TGApplicationBase.getApplicationContext()) -> null
            else -> cachedEntry.data
        }
    }

    /**
     * 读取“真实受限”的权限数据（不含 legacy fallback）。
     *
     * 语义：
     * - 只有接口显式返回或 mock 明确配置后，才返回 permissions；
     * - 接口失败兜底（isLegacy=true）时一律视为“未拿到权限”，对外表现等同全开放。
     */
    private fun getRestrictionData(item: DeviceItem?): DeviceSharePermissionData? {
        if (item == null || !item.isShare) return null
        val effective = getEffectivePermission(item) ?: return null
        // Legacy data is the fallback used when a response is invalid, so it is reported as no
        // restriction, for example isLegacy=true with playback=false still allows playback.
        return if (effective.isLegacy) null else effective
    }

    /**
     * 是否命中了“真实权限记录”（接口返回成功，或用户手动保存的 mock）。
     */
    @JvmStatic
    fun hasExplicitPermissionRecord(item: DeviceItem?): Boolean {
        // True only when a shared device has non-legacy data visible from mock or cache.
        if (item == null || !item.isShare) return false
        val effective = getEffectivePermission(item) ?: return false
        return !effective.isLegacy
    }

    /**
     * 是否允许查看视频回放。
     *
     * 规则：
     * - 主设备：允许；
     * - 子设备：缺失权限记录时按兜底开放；
     * - 子设备：明确返回权限时，按 `playback` 判断。
     */
    @JvmStatic
    fun canPlayback(item: DeviceItem?): Boolean {
        // Null here covers null item, own device, unresolved device and legacy data, and each of
        // them allows playback; a null item is therefore allowed by this check.
        val restrictionData = getRestrictionData(item) ?: return true
        val permissions = restrictionData.permissions
        return permissions == null || permissions.playback
    }

    /**
     * 是否允许实时预览。
     *
     * 规则：
     * - 主设备：允许；
     * - 子设备：仅当明确返回 `livePreview=false` 时拒绝；
     * - 权限缺失（含接口失败兜底）一律放行。
     */
    @JvmStatic
    fun canLivePreview(item: DeviceItem?): Boolean {
        // Same resolution as canPlayback; only the livePreview flag of non-legacy data can deny.
        val restrictionData = getRestrictionData(item) ?: return true
        val permissions = restrictionData.permissions
        return permissions == null || permissions.livePreview
    }

    /**
     * 是否允许设备设置入口。
     *
     * 规则：
     * - 主设备：允许；
     * - 子设备：仅当明确返回 `deviceSetting=false` 时拒绝；
     * - 权限缺失（含接口失败兜底）一律放行。
     */
    @JvmStatic
    fun canDeviceSetting(item: DeviceItem?): Boolean {
        // A null item is denied here, unlike canPlayback, where getRestrictionData turns it into
        // allowed.
        if (item == null) return false
        if (!item.isShare) return true
        val restrictionData = getRestrictionData(item) ?: return true
        // Non-legacy data without a permissions object still allows.
        val permissions = restrictionData.permissions ?: return true
        return permissions.deviceSetting
    }

    /**
     * 通知设置入口的权限判定。
     *
     * 规则：
     * - 主设备：允许；
     * - 子设备：同时满足 `deviceSetting=true` 且 `alarmPush=true` 才允许；
     * - 接口失败时会以 `isLegacy=true` 兜底数据返回，这里按“全开放”处理。
     */
    @JvmStatic
    fun canNotificationSetting(item: DeviceItem?): Boolean {
        if (item == null) return false
        if (!item.isShare) return true
        val restrictionData = getRestrictionData(item) ?: return true
        // Both flags must be true; for example, deviceSetting=true with alarmPush=false denies.
        return restrictionData.permissions.deviceSetting && restrictionData.permissions.alarmPush
    }

    /**
     * 是否允许告警推送使用该设备。
     *
     * 关键点：
     * - 该判定仅在“明确返回权限”时生效；
     * - 接口失败兜底（`isLegacy=true`）按全开放处理，不拦截。
     */
    @JvmStatic
    fun canAlarmPush(item: DeviceItem?): Boolean {
        // A null item is allowed here, unlike canNotificationSetting.
        val restrictionData = getRestrictionData(item) ?: return true
        val permissions = restrictionData.permissions
        return permissions == null || permissions.alarmPush
    }

    /**
     * 按 uuid 从内存缓存判断是否允许告警推送；无缓存或 legacy 兜底时按全开放处理。
     */
    @JvmStatic
    fun canAlarmPush(uuid: String?): Boolean {
        // Reads only getCached, so a stored mock config is seen only through the cache entry
        // saveMockPermission or query wrote; a missing, hidden or legacy entry allows.
        val cached = getCached(uuid) ?: return true
        return cached.isLegacy || cached.permissions.alarmPush
    }

    /**
     * 按权限结果过滤允许告警推送的设备列表。
     */
    @JvmStatic
    fun filterAlarmPushDevices(deviceList: List<DeviceItem>?): List<DeviceItem> {
        // A null list is treated as empty.
        val source = deviceList.orEmpty()
        if (source.isEmpty()) return emptyList()
        // 只过滤“明确返回权限且 alarmPush=false”的设备；权限拉不到时按全开放处理。
        val filtered = source.filter { canAlarmPush(it) }
        Log.d(TAG, "filterAlarmPushDevices origin=${source.size}, filtered=${filtered.size}")
        // The kept devices stay in their original order.
        return filtered
    }

    /**
     * 从设备列表中找出允许告警推送的首个设备。
     */
    @JvmStatic
    fun findFirstAlarmPushDevice(deviceList: List<DeviceItem>?): DeviceItem? {
        // Null when the list is empty or every device is denied.
        return filterAlarmPushDevices(deviceList).firstOrNull()
    }

    /**
     * 是否允许云台控制。
     *
     * 规则：
     * - 主设备：允许；
     * - 子设备：仅当明确返回 `ptzControl=false` 时拒绝；
     * - 权限缺失（含接口失败兜底）一律放行。
     */
    @JvmStatic
    fun canPtzControl(item: DeviceItem?): Boolean {
        // Same resolution as canPlayback; only ptzControl=false on non-legacy data denies.
        val restrictionData = getRestrictionData(item) ?: return true
        val permissions = restrictionData.permissions
        return permissions == null || permissions.ptzControl
    }

    /**
     * 是否允许视频对讲。
     *
     * 规则：
     * - 主设备：允许；
     * - 子设备：仅当明确返回 `videoTalk=false` 时拒绝；
     * - 权限缺失（含接口失败兜底）一律放行。
     */
    @JvmStatic
    fun canVideoTalk(item: DeviceItem?): Boolean {
        // Same resolution as canPlayback; only videoTalk=false on non-legacy data denies.
        val restrictionData = getRestrictionData(item) ?: return true
        val permissions = restrictionData.permissions
        return permissions == null || permissions.videoTalk
    }

    /**
     * 清除设备级 mock 配置及该设备的权限缓存，并移除旧版 SP 中的 mock 记录。
     */
    @JvmStatic
    fun clearMockPermission(context: Context?, deviceItem: DeviceItem) {
        val ctx = context ?: TGApplicationBase.getApplicationContext()
        mockConfigs.remove(deviceItem.uuid)
        PreferenceUtil.remove(ctx, LEGACY_SP_MOCK_PREFIX + deviceItem.uuid)
        // The cache entry goes too, so the next ensure for this device goes to the network instead
        // of returning mock-built data.
        cache.remove(deviceItem.uuid)
        Log.d(TAG, "clearMockPermission uuid=${deviceItem.uuid}")
    }

    /**
     * 读取设备级 mock 权限（进程内有效，不写入 SP）
     * 仅在“离线模式”开启后生效。
     */
    @JvmStatic
    fun readMockPermission(context: Context?, item: DeviceItem?): DeviceSharePermissions? {
        // Null when the switch is off or no config is stored for the device.
        return readMockConfig(context, item)?.permissions
    }

    /**
     * 读取设备级 mock 配置（进程内有效，不写入 SP）
     * 仅在“离线模式”开启后生效。
     */
    @JvmStatic
    fun readMockConfig(context: Context?, item: DeviceItem?): DeviceSharePermissionMockConfig? {
        // The global switch gates every mock read except readStoredMockConfig.
        if (!isMockEnabled(context)) return null
        return readStoredMockConfig(context, item)
    }

    /**
     * 读取设备级 mock 配置（忽略 mock 开关）。
     */
    @JvmStatic
    fun readStoredMockConfig(context: Context?, item: DeviceItem?): DeviceSharePermissionMockConfig? {
        // Reads the map directly, whatever the switch; the context argument is not read.
        if (item == null) return null
        return mockConfigs[item.uuid]
    }

    /**
     * 保存设备级 mock 配置并立即写入当前内存缓存（会话内有效，进程重启丢失）。
     */
    @JvmStatic
    fun saveMockPermission(
        context: Context?,
        deviceItem: DeviceItem,
        permissions: DeviceSharePermissions,
        isLegacy: Boolean
    ) {
        val ctx = context ?: TGApplicationBase.getApplicationContext()
        // mock 仅作为会话级调试数据，读取时受全局开关控制，写入不受开关影响。
        val mockConfig = DeviceSharePermissionMockConfig(
            permissions = permissions,
            isLegacy = isLegacy
        )
        // Replaces any earlier config for the same uuid.
        mockConfigs[deviceItem.uuid] = mockConfig
        PreferenceUtil.remove(ctx, LEGACY_SP_MOCK_PREFIX + deviceItem.uuid)

        val target = resolveTarget(deviceItem)
        val data = buildPermissionData(deviceItem, mockConfig.permissions, target, mockConfig.isLegacy)
        // Written even while the switch is off; fromMock=true keeps getCached from returning it
        // until the switch is turned on.
        cache[deviceItem.uuid] = CacheEntry(data, SystemClock.elapsedRealtime(), true)
        Log.d(
            TAG,
            "saveMockPermission uuid=${deviceItem.uuid}, isLegacy=${mockConfig.isLegacy}, " +
                "permissions=${JSON.toJSONString(data.permissions)}"
        )
    }

    /**
     * 查询是否启用“离线模式”
     */
    @JvmStatic
    fun isMockEnabled(context: Context?): Boolean {
        // Returns the in-memory flag without reading the context, so it starts as false in each
        // process and is also reset by clearMemoryCache.
        return mockEnabled
    }

    /**
     * 设置“离线模式”（mock 开关）
     * 开启后 ensure/refresh 优先使用设备级 mock 配置；
     * 关闭时缓存读取会忽略由 mock 写入的缓存。
     */
    @JvmStatic
    fun setMockEnabled(context: Context?, enabled: Boolean) {
        val ctx = context ?: TGApplicationBase.getApplicationContext()
        // The field is @Volatile, so checks on other threads see the new value.
        mockEnabled = enabled
        PreferenceUtil.remove(ctx, LEGACY_SP_MOCK_ENABLED)
        Log.d(TAG, "setMockEnabled enabled=$enabled")
    }

    /**
     * 打印单个设备最终权限状态（用于调试排查）
     */
    @JvmStatic
    fun logState(prefix: String, item: DeviceItem?) {
        // Uses the same mock-then-cache resolution as the permission checks, so the log shows what
        // they would see.
        val effective = getEffectivePermission(item)
        Log.d(
            TAG,
            "$prefix uuid=${item?.uuid}, share=${item?.isShare}, permission=${JSON.toJSONString(effective)}"
        )
    }

    /**
     * A null target gives the fixed (1, 1) pair; uuid comes from the item as given.
     */
    private fun buildPermissionData(
        item: DeviceItem,
        permissions: DeviceSharePermissions,
        target: DevicePermissionTarget?,
        isLegacy: Boolean
    ): DeviceSharePermissionData {
        return DeviceSharePermissionData(
            targetType = target?.targetType ?: FALLBACK_TARGET_TYPE,
            targetId = target?.targetId ?: FALLBACK_TARGET_ID,
            uuid = item.uuid,
            permissions = permissions,
            isLegacy = isLegacy
        )
    }

    /**
     * 当前缓存年龄（毫秒）。
     *
     * 说明：用于日志观察“缓存是否新鲜”。
     */
    private fun cacheAgeMs(item: DeviceItem): Long {
        // -1 marks a missing entry. Elapsed realtime is monotonic since boot, so changes to the
        // wall clock do not distort the age.
        val entry = cache[item.uuid] ?: return -1L
        return SystemClock.elapsedRealtime() - entry.updatedAtMs
    }

    /**
     * 解析查询目标：优先 bind_pre（传感设备），其次 bind（主设备），
     * 再从扩展字段中查找，都没有时使用固定兜底目标。
     */
    private fun resolveTarget(item: DeviceItem): DevicePermissionTarget? {
        // Example: bind_pre.id=7 gives (2, 7); a bind_pre with id 0 falls through to the bind
        // check.
        item.bind_pre?.id?.takeIf { it > 0L }?.let { return DevicePermissionTarget(TARGET_TYPE_PRE_BIND, item.bind_pre?.id ?: 0L) }
        item.bind?.id?.takeIf { it > 0L }?.let { return DevicePermissionTarget(TARGET_TYPE_BIND, item.bind?.id ?: 0L) }

        // Sources are searched in this order, ext_attrs first, and the first source holding a
        // positive value decides.
        val ext = parseJson(item.ext_attrs)
        val attrs = parseJson(item.attrs)
        val basic = item.deviceBasicResp
        val basicAttrs = parseJson(basic?.extraAttributes)
        val sources = listOf(ext, attrs, basicAttrs)

        // Any positive pre-bind key in any source selects type 2, and the same search then
        // supplies its id.
        val targetType = if (findLong(sources, "bind_pre.id", "bindPre.id", "bind_pre_id", "bindPreId") > 0) {
            TARGET_TYPE_PRE_BIND
        } else {
            FALLBACK_TARGET_TYPE
        }

        val targetId = if (targetType == TARGET_TYPE_PRE_BIND) {
            findLong(sources, "bind_pre.id", "bindPre.id", "bind_pre_id", "bindPreId")
        } else {
            // Example: ext_attrs {"bind":{"id":"42"}} matches path bind.id, the string "42" parses
            // to 42, and the target is (1, 42).
            findLong(sources, "bind.id", "bindId", "bind_id", "shareTargetId", "targetId")
        }

        // A non-positive id gives the fixed fallback pair, so a request can still be sent.
        if (targetId <= 0) {
            Log.d(TAG, "resolveTarget fallback uuid=${item.uuid}, targetType=$FALLBACK_TARGET_TYPE, targetId=$FALLBACK_TARGET_ID")
            return DevicePermissionTarget(FALLBACK_TARGET_TYPE, FALLBACK_TARGET_ID)
        }

        return DevicePermissionTarget(targetType, targetId)
    }

    /**
     * 解析 JSON 字符串为 JSONObject（用于从扩展字段读取真实 bind 信息）。
     */
    private fun parseJson(text: String?): JSONObject? {
        // A null or empty text gives null, and findLong then skips that source.
        if (text.isNullOrEmpty()) return null
        return try {
            // Any parse exception, for malformed text for example, turns into null instead of
            // failing the target lookup.
            JSON.parseObject(text)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 从 JSON 中按“候选 key”查找 long 值。
     */
    private fun findLong(sources: List<JSONObject?>, vararg keys: String): Long {
        // The loop runs over sources first and keys second; the return inside the inline forEach
        // exits findLong itself.
        sources.forEach { json ->
            if (json == null) return@forEach
            for (key in keys) {
                val value = readPath(json, key)
                // Zero or negative values count as absent, so the next key is tried.
                if (value > 0L) return value
            }
        }
        return 0L
    }

    /**
     * 支持 path 解析（如 bind.id / data.bind.id）。
     */
    private fun readPath(json: JSONObject, path: String): Long {
        var current: Any? = json
        // For example "bind_pre.id" becomes ["bind_pre", "id"], so a flat key that itself contains
        // a dot cannot be matched.
        val parts = path.split(".")
        for (part in parts) {
            // Reaching a non-object before the last part ends the lookup with 0.
            if (current !is JSONObject) return 0L
            current = current[part] ?: return 0L
        }
        // Numbers are truncated (12.9 gives 12); strings must parse as whole longs, so "12.9" or
        // "abc" give 0.
        return when (current) {
            is Number -> current.toLong()
            is String -> current.toLongOrNull() ?: 0L
            else -> 0L
        }
    }

    /**
     * 单设备查询入口（带缓存 + inflight 复用）
     *
     * 设计点：
     * - fan-out 模式：同时只允许同一 uuid 发起一个网络请求；
     * - errorReturn 兜底：请求失败返回全开放，避免 UI 空白；
     * - timeout：防止请求悬挂（3s）。
     */
    private fun query(context: Context?, item: DeviceItem, forceRefresh: Boolean): Observable<RxResponse<DeviceSharePermissionData>> {
        // An enabled mock answers even a forced refresh without a network call and caches its data
        // with fromMock=true.
        val mockConfig = readMockConfig(context, item)
        if (mockConfig != null) {
            val target = resolveTarget(item)
            val data = buildPermissionData(item, mockConfig.permissions, target, mockConfig.isLegacy)
            cache[item.uuid] = CacheEntry(data, SystemClock.elapsedRealtime(), true)
            Log.d(
                TAG,
                "query mock-hit uuid=${item.uuid}, targetType=${data.targetType}, targetId=${data.targetId}, isLegacy=${data.isLegacy}"
            )
            return Observable.just(success(data))
        }
        val target = resolveTarget(item) ?: run {
            Log.d(TAG, "query target-missing uuid=${item.uuid}, fallback full access")
            return Observable.just(success(fullAccess(item)))
        }
        // Only non-forced calls reuse a running request; a forced call builds a new one and
        // replaces the map entry.
        if (!forceRefresh) {
            val running = inflight[item.uuid]
            if (running != null) {
                Log.d(TAG, "[inflight-hit] uuid=${item.uuid}, reuse running request")
                return running
            }
        }
        val source = DevicePermissionQuery.queryPermission(item, target)
            .timeout(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .map { response ->
                if (response.isSuccess) {
                    // A non-success response passes through unchanged and is not replaced by full
                    // access; the cache is left as it was.
                    val data = response.content
                    if (data != null) {
                        // Legacy data is cached too; getRestrictionData later treats it as no
                        // restriction.
                        cache[item.uuid] = CacheEntry(data, SystemClock.elapsedRealtime(), false)
                        Log.d(
                            TAG,
                            "[memory-cache-update] source=single-request, uuid=${item.uuid}, isLegacy=${data.isLegacy}, " +
                                "permissions=${JSON.toJSONString(data.permissions)}"
                        )
                        if (data.isLegacy) {
                            Log.d(
                                TAG,
                                "[fallback] uuid=${item.uuid}, permission response invalid; " +
                                    "use legacy full access, no second request, data=${JSON.toJSONString(response.content)}"
                            )
                        } else {
                            Log.d(
                                TAG,
                                "[success] uuid=${item.uuid}, permission response parsed, data=${JSON.toJSONString(response.content)}"
                            )
                        }
                    }
                }
                response
            }
            .onErrorReturn {
                Log.d(TAG, "query failed uuid=${item.uuid}, keep existing memory cache, error=${it.message}")
                // Network errors and timeouts become a success carrying full access for the
                // resolved target; the existing cache entry is kept.
                success(fullAccess(item, target.targetType, target.targetId))
            }
            .doFinally { inflight.remove(item.uuid) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .replay(1)
            .refCount()
        // Registered before anyone subscribes; replay(1).refCount() shares one upstream call among
        // concurrent subscribers and replays its result to late ones while any remain. doFinally
        // drops the entry when the upstream ends or is disposed.
        inflight[item.uuid] = source
        Log.d(TAG, "query start uuid=${item.uuid}, targetType=${target.targetType}, targetId=${target.targetId}, force=$forceRefresh")
        return source
    }

    /**
     * 全开放权限（用于主设备或接口失败兜底）。
     */
    private fun fullAccess(item: DeviceItem?, targetType: Int = TARGET_TYPE_BIND, targetId: Long = FALLBACK_TARGET_ID): DeviceSharePermissionData {
        // The defaults give target (1, 1) unless the caller passes a resolved target.
        return DeviceSharePermissionData.fullAccess(targetType = targetType, targetId = targetId, uuid = item?.uuid)
    }

    /**
     * createSuccess is cast to the typed response that the public Observables carry.
     */
    @Suppress("UNCHECKED_CAST")
    private fun success(data: DeviceSharePermissionData): RxResponse<DeviceSharePermissionData> =
        RxResponse.createSuccess(data) as RxResponse<DeviceSharePermissionData>

    @Suppress("UNCHECKED_CAST")
    private fun failed(message: String): RxResponse<DeviceSharePermissionData> =
        RxResponse.createFailed<DeviceSharePermissionData>(message)

    @Suppress("UNCHECKED_CAST")
    private fun mapSuccess(data: Map<String, DeviceSharePermissionData>): RxResponse<Map<String, DeviceSharePermissionData>> =
        RxResponse.createSuccess(data) as RxResponse<Map<String, DeviceSharePermissionData>>
}
