/*
 * Holds an immutable snapshot of what the pet feeder homepage shows: device name, feeding figures,
 * highlight service, message tags, service icons, messages, and dialog, loading and error flags.
 * Every field has a default, so the bare constructor gives the state before any data arrives, and
 * updates come from building a new copy.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.ixdevex.icam.data.device_feed.model.LastLeftover
import com.ixdevex.icam.feat.device.model.MessageTagState
import com.tg.data.http.entity.IconEntranceBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.data.http.entity.PopWindowBean

/**
 * The leftover, cover and pop-up ad stay null until a value exists, while totalFeedAmount shows a
 * dash instead of an empty string.
 */
data class PetFeederHomepageUiState(
  val deviceName: String = "",
  val nextFeedTimeData: NextFeedTimeData = NextFeedTimeData(),
  val totalFeedAmount: String = "-",
  val lastLeftOver: LastLeftover? = null,
  val cover: String? = null,
  val highlightStatus: HighlightServiceStatus = HighlightServiceStatus(),
  val highlightVideoUrl: String = "",
  val serviceShow: Boolean = false,
  val title: String = "",
  val content: String = "",
  val buttonText: String = "",
  val messageTags: List<MessageTagState> = emptyList(),
  val deviceServices: List<IconEntranceBean> = emptyList(),
  val message: List<MessageDataBean.ItemsBean> = emptyList(),
  val isFetched: Boolean = false,
  val isLoading: Boolean = false,
  val loadingCount: Int = 0,
  val deviceInfoDialogShowing: Boolean = false,
  val popUpAd: PopWindowBean? = null,
  val isShowErrorView: Boolean = false,
  // Set by the loaders; nothing on the page reads them yet.
  val isDeviceOffline: Boolean = false,
  val taskListUnavailable: Boolean = false,
)
