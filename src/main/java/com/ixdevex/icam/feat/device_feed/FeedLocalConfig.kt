/*
 * Injectable holder of the last selected feed amount, read and written through an MMKV delegate
 * given 1 as its fallback.
 */
package com.ixdevex.icam.feat.device_feed

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates

import javax.inject.Inject

class FeedLocalConfig @Inject constructor() {

    var oldSelectedAmount: Int by MMKVDelegates("feed_old_selected_amount", 1)

}
